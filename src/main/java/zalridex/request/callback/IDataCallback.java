/*
 * Request callback that converts raw response data of type T into A, then receives a success,
 * business-error or general-error result, each with the response extras.
 */
package zalridex.request.callback;

import androidx.annotation.NonNull;

import zalridex.base.error.BusinessError;
import zalridex.request.Request;

import java.util.Map;

public interface IDataCallback<T, A> extends Request<T> {

	@NonNull
	A transform(@NonNull T data);

	void onSuccess(@NonNull A data, Map<String, String> extras);

	void onBusiError(BusinessError error, Map<String, String> extras);

	@Override
	void onError(zalridex.base.error.Error error, Map<String, String> extras);
}
