/*
 * Wraps an IDataCallback for a host and forwards every event to it, taking the response as Object
 * and casting it to T for the wrapped callback. When the host reaches destroy, the wrapped
 * callback is marked cancelled. When the request finishes, this wrapper unregisters itself from
 * its host in LifecycleRegistry. Lifecycle start and stop are ignored.
 */
package zalridex.request.lifecycle;

import androidx.annotation.NonNull;

import zalridex.base.IProgress;
import zalridex.base.error.BusinessError;
import zalridex.base.lifecycle.LifecycleListener;
import zalridex.base.lifecycle.LifecycleRegistry;
import zalridex.request.Request;
import zalridex.request.callback.IDataCallback;

import java.util.Map;

/**
 * Hands each call on to the wrapped callback, which is cancelled when the host is destroyed.
 */
public class LifecycleRequest<T, A> implements IDataCallback<Object, A>, LifecycleListener {

    private Object mHost;
    private IDataCallback<T, A> mCallback;
    /**
     * The wrapped callback ends a success or an error with its own onFinish.
     */
    private volatile boolean mFinishSent;

    public LifecycleRequest(Object host, IDataCallback<T, A> callback) {
        mHost = host;
        mCallback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onRequestSuccess(@NonNull Object data, Map<String, String> extras) {
        // Set before forwarding, so the flag holds even if the wrapped callback throws.
        mFinishSent = true;
        mCallback.onRequestSuccess((T) data, extras);
    }

    @Override
    public void onError(zalridex.base.error.Error error, Map<String, String> extras) {
        mFinishSent = true;
        mCallback.onError(error, extras);
    }

    /**
     * Passed on only where no success or error came before, as after an intercepted business
     * error. Then the request leaves its host.
     */
    @Override
    public void onFinish() {
        if (!mFinishSent) {
            mCallback.onFinish();
        }
        // Runs on every finish. For a null host, or one already forgotten by dispatchDestroy,
        // LifecycleRegistry finds no list and changes nothing.
        LifecycleRegistry.unregister(mHost, this);
    }

    @Override
    @NonNull
    @SuppressWarnings("unchecked")
    public A transform(@NonNull Object data) {
        return mCallback.transform((T) data);
    }

    @Override
    public void onSuccess(@NonNull A data, Map<String, String> extras) {
        mCallback.onSuccess(data, extras);
    }

    @Override
    public void onBusiError(BusinessError error, Map<String, String> extras) {
        mCallback.onBusiError(error, extras);
    }

    @Override
    public void onStart() {
        mCallback.onStart();
    }

    @Override
    public IProgress getProgress() {
        return mCallback.getProgress();
    }

    @Override
    public void mark(boolean cancel) {
        mCallback.mark(cancel);
    }

    @Override
    public Request getOriginalRequest() {
        return mCallback.getOriginalRequest();
    }

    @Override
    public void onLifecycleStart() {
    }

    @Override
    public void onLifecycleStop() {
    }

    @Override
    public void onLifecycleDestroy() {
        // This only marks the request cancelled; what that stops depends on the wrapped callback's
        // mark.
        mCallback.mark(true);
    }
}
