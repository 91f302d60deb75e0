/*
 * Runs requests over OkHttp through a NetworkClient, turning Params into a GET with query
 * parameters or a POST with a form, JSON or multipart body. Each call is enqueued with a
 * ResponseHandler that carries the parser, request callback, extras, key, tag and the previously
 * set response listener. A main-looper Handler enforces an optional per-request timeout shorter
 * than the client's: it cancels the call when a delayed message fires.
 */
package zalridex.request.datasource;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import zalridex.base.IProgress;
import zalridex.request.HttpMethod;
import zalridex.request.NetworkClient;
import zalridex.request.Params;
import zalridex.request.Request;
import zalridex.request.RequestConstants;
import zalridex.request.RequestState;
import zalridex.request.RequestStateManager;
import zalridex.request.response.ResponseHandler;
import zalridex.request.response.ResponseListener;
import zalridex.request.util.ProgressRequestBody;
import zalridex.request.util.UrlFormatter;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RemoteDataSource implements IDataSource {

	private NetworkClient mClient;
	private Handler mHandler;
	private ResponseListener mResponseListener;

	public RemoteDataSource() {
		// cancels the call carried by the message once a custom timeout expires
		mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				Call call = (Call) msg.obj;
				call.cancel();
				return true;
			}
		});

		mClient = new NetworkClient.Builder().build();
	}

	@Override
	public void setResponseListener(ResponseListener responseListener) {
		mResponseListener = responseListener;
	}

	@Override
	public void request(final Params params, final Request<Object> request) {
		if (mClient == null) {
			throw new RuntimeException("RemoteDataSource is not ready");
		}
		// The state change is recorded before the request is built, so it is reported even when
		// the method is unsupported.
		RequestStateManager.stateChanged(params.uniqueKey(), RequestState.REQUEST_QUERY_SERVER_START);
		ResponseHandler callback = new ResponseHandler(params.parser(), request, params.extras(), params.uniqueKey(), params.tag(), mResponseListener);
		okhttp3.Request okRequest = null;

		// Only GET and POST are built; any other method leaves okRequest null and fails with error
		// -1.
		if (params.method() == HttpMethod.GET) {
			okRequest = getBuilder(params)
					.url(UrlFormatter.appendParams(params.url(), params.params())).build();
		} else if (params.method() == HttpMethod.POST) {
			okRequest = getBuilder(params).url(params.url())
					.post(getFormBody(params, params.files(), request.getProgress())).build();
		}

		if (okRequest != null) {
			Call call = mClient.newCall(okRequest);
			call.enqueue(callback);
			try{
				// The custom timeout is read as whole seconds and can only shorten the client
				// timeout: with "5" and a 30-second client, the call is cancelled after 5000 ms;
				// "0", negative values, or values at or above the client timeout schedule nothing.
				String customTimeOut = params.extras().get(RequestConstants.REQUEST_CUSTOM_TIME_OUT);
				if(customTimeOut != null) {
					int timeOut = Integer.parseInt(customTimeOut);
					if(timeOut > 0 && timeOut < mClient.getTimeoutSeconds()){
						Message message = mHandler.obtainMessage(0, call);
						// Multiplying by 1000L keeps the millisecond delay in long arithmetic.
						mHandler.sendMessageDelayed(message, timeOut * 1000L);
					}
				}
			} catch (NumberFormatException e){
				e.printStackTrace();
			}
		} else {
			request.onError(new zalridex.base.error.Error(-1, "unknown method:" + params.method()), params.extras());
		}
	}

	private okhttp3.Request.Builder getBuilder(Params params) {
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
		// Headers are copied only when a map is present, while the Params tag is attached to every
		// built request.
		if (params.headers() != null) {
			Headers.Builder hb = new Headers.Builder();
			for (Map.Entry<String, String> entry : params.headers().entrySet()) {
				hb.add(entry.getKey(), entry.getValue());
			}
			builder.headers(hb.build());
		}
		builder.tag(params.tag());
		return builder;
	}

	private RequestBody getFormBody(Params params, Map<String, File> files, IProgress progressListener) {
		// files must be non-null; an empty map selects a form or JSON body, and otherwise a
		// multipart form is built.
		if (files.isEmpty()) {
			// The form format sends url-encoded fields. Any other value sends jsonParams as a JSON body.
			if (params.requestDataFormat() == Params.REQUEST_DATA_FORMAT_FORM) {
				FormBody.Builder builder = new FormBody.Builder();
				for (Map.Entry<String, String> entry : params.params().entrySet()) {
					// Entries with a null key or value are dropped instead of being sent.
					if(entry.getKey() != null && entry.getValue() != null) {
						builder.add(entry.getKey(), entry.getValue());
					}
				}
				return builder.build();
			} else {
				return RequestBody.create(
						MediaType.parse("application/json; charset=utf-8"),
						params.jsonParams());
			}
		} else {
			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.params().entrySet()) {
				if(entry.getKey() != null && entry.getValue() != null)
					builder.addFormDataPart(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, File> entry : files.entrySet()) {
				File file = entry.getValue();
				// Each file becomes an octet-stream part named by its map key, carrying the file
				// name and wrapped so the upload reports to the request's progress listener.
				builder.addFormDataPart(entry.getKey(), file.getName(), ProgressRequestBody.getRequestBody(RequestBody
						.create(MediaType.parse("application/octet-stream"), file), progressListener, file.getPath()));
			}
			return builder.build();
		}
	}

	@Override
	public void cancel(Object tag) {
		mClient.cancel(tag);
	}

	@Override
	public boolean haveSameTag(Object tag) {
		return mClient.haveSameTag(tag);
	}
}
