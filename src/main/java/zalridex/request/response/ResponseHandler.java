/*
 * Turns an OkHttp call outcome into callbacks on the request. For a successful HTTP status, the
 * body is wrapped in a progress-reporting stream and parsed. A parsed object goes to dispatch. A
 * parse failure, a null result or a null pointer becomes an error, and so do transport failures
 * and non-success statuses. Both dispatch paths mark cancellation, call onFinish and publish a
 * final request state, and only the error path may notify the failure listener.
 */
package zalridex.request.response;

import androidx.annotation.NonNull;

import zalridex.base.error.BusinessError;
import zalridex.base.error.ErrorFactory;
import zalridex.request.Request;
import zalridex.request.RequestConstants;
import zalridex.request.RequestState;
import zalridex.request.RequestStateManager;
import zalridex.request.cache.CacheCenter;
import zalridex.request.intercept.IInterceptor;
import zalridex.request.parser.ParseException;
import zalridex.request.parser.Parser;
import zalridex.request.util.DelegateStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.joor.Reflect;
import org.joor.ReflectException;

public final class ResponseHandler implements Callback {

    private Parser mParser;
    private Request<Object> mRequest;
    /**
     * Changed in place: dispatch adds the data-source entry, and dispatchError attaches the map to
     * the error and reads its "method" entry.
     */
    private Map<String, String> mExtras;

    private String mUniqueKey;
    private ResponseListener mResponseListener;
    /**
     * Holds the error built by the current failure path; dispatchError and shouldIntercept read it
     * rather than taking it as a parameter.
     */
    private zalridex.base.error.Error mError;
    /**
     * Copied onto the error in dispatchError.
     */
    private int tag;

    public ResponseHandler(Parser parser, Request<Object> request,
                           Map<String, String> extras, String uniqueKey, int tag, ResponseListener listener) {
        this.mParser = parser;
        this.mRequest = request;
        this.mExtras = extras;
        this.mUniqueKey = uniqueKey;
        this.mResponseListener = listener;
        this.tag = tag;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        e.printStackTrace();
        mError = ErrorFactory.getError(e);
        dispatchError(call, "EXCEPTION", e.getClass().getSimpleName());
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        if (response.isSuccessful()) {
            try {
                // OkHttp reports -1 when the length is unknown; the value is passed as is to the
                // progress stream and parser.
                long total = response.body().contentLength();
                // Wraps the body so reading it reports progress to the request's progress object.
                InputStream in = DelegateStream.getStream(mRequest.getProgress(), response.body().byteStream(), total, null);
                Object data = mParser.parse(in, mExtras, total);
                // A null parse result is treated as a parse failure with code -3000 and handled by
                // the ParseException branch below.
                if (data == null) {
                    throw new ParseException(new zalridex.base.error.Error(-3000));
                }
                dispatch(call, data);
            } catch (ParseException e) {
                mError = e.getError();
                // The error type is the code as text, so a null result gives "-3000".
                dispatchError(call, "BUSINESS", mError.getCode() + "");
            } catch (NullPointerException e) {
                mError = new zalridex.base.error.Error(-1300);
                dispatchError(call, "BUSINESS", "");
            }
        } else {
            // Closes the unread body before reporting the HTTP status code as the error.
            response.close();
            mError = ErrorFactory.getError(response.code());
            dispatchError(call, "HTTP", response.code() + "");
        }
    }

    private void dispatch(Call call, Object data) {
        // Records cancellation before any request callback runs.
        mRequest.mark(call.isCanceled());
        // Tags this result as coming from the server rather than a cache.
        mExtras.put(RequestConstants.DATA_SOURCE_KEY, RequestConstants.DATA_SOURCE_SERVER);
        mRequest.onRequestSuccess(data, mExtras);
        mRequest.onFinish();
        RequestStateManager.stateChanged(mUniqueKey, RequestState.REQUEST_QUERY_SERVER_SUCCESS);
    }

    private void dispatchError(Call call, String dataType, String errorType) {
        mRequest.mark(call.isCanceled());
        mError.setTag(tag);
        mError.setExtras(mExtras);
        // An intercepted business error skips onError, but onFinish and the failure state still follow.
        if (!shouldIntercept()) {
            // 拦截后不再执行onError
            mRequest.onError(mError, mExtras);
        }
        mRequest.onFinish();
        RequestStateManager.stateChanged(mUniqueKey, RequestState.REQUEST_QUERY_SERVER_FAILURE);
        // The listener is optional and is told only of failures whose extras carry a non-empty
        // "method" entry.
        if (mResponseListener != null) {
            String method = mExtras.get("method");
            if (method != null && !method.isEmpty()) {
                mResponseListener.onResponseFailed(method, dataType, errorType);
            }
        }
    }

    /**
     * Only a BusinessError qualifies. The interceptor class is looked up by name; if it or its
     * static methods are absent, ReflectException yields false and onError runs. When it accepts
     * the business code, the created handler runs with the cache context.
     */
    private boolean shouldIntercept() {
        if (mError instanceof BusinessError) {
            try {
                Reflect interceptor = Reflect.on("zalridex.request.processor.Interceptor");
                boolean shouldIntercept = interceptor.call("shouldIntercept", ((BusinessError) mError).getBusiCode()).get();
                if (shouldIntercept) {
                    IInterceptor handler = interceptor.call("createHandler").get();
                    handler.intercept(CacheCenter.getContext(), ((BusinessError) mError).getBusiCode());
                    return true;
                } else {
                    return false;
                }
            } catch (ReflectException ignored) {
                return false;
            }
        } else {
            return false;
        }
    }
}
