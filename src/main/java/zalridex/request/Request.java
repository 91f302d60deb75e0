/*
 * Callback contract for one request: start, success with non-null data, error, and finish, plus
 * progress, a cancel mark, and the wrapped original request.
 */
package zalridex.request;

import androidx.annotation.NonNull;

import zalridex.base.IProgress;

import java.util.Map;

public interface Request<T> {

    void onStart();

    void onRequestSuccess(@NonNull T data, Map<String, String> extras);

    void onError(zalridex.base.error.Error error, Map<String, String> extras);

    void onFinish();

    IProgress getProgress();

    void mark(boolean cancel);

    Request getOriginalRequest();
}
