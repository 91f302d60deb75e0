/*
 * Wraps an IDataCallback so its lifecycle events run on the main thread and successful results
 * reach the cache first. The wrapped callback's transform runs on whichever thread delivers the
 * response. Start, success and failure then run inline when already on the main looper, and are
 * handed to AppExecutors.mainThread otherwise. Every success and error path ends in onFinish.
 * After mark(true), start, success and failure are dropped, but finish still reaches the wrapped
 * callback.
 */
package zalridex.request.callback;

import android.os.Looper;

import androidx.annotation.NonNull;

import zalridex.base.IProgress;
import zalridex.base.error.BusinessError;
import zalridex.base.helper.AppExecutors;
import zalridex.request.Request;
import zalridex.request.cache.CacheCenter;
import zalridex.request.cache.CacheParam;

import java.util.List;
import java.util.Map;

public final class UICallback<T, A> implements IDataCallback<T, A> {

	private IDataCallback<T, A> mCallback;
	private String mCacheKey;
	private volatile boolean canceled;
	private CacheParam mCacheParam;

	public UICallback(IDataCallback<T, A> callback, String cacheKey, CacheParam param) {
		mCacheKey = cacheKey;
		mCallback = callback;
		mCacheParam = param;
		onStart();
	}

	@Override
	public void mark(boolean cancel) {
		// Cancellation is sticky: after mark(true), a later mark(false) cannot undo it.
		if (!canceled) {
			canceled = cancel;
		}
	}

	@Override
	public void onStart() {
		post(new Start(mCallback));
		// When already canceled, no start is delivered but finish is, so the wrapped callback
		// still gets a closing event.
		if (canceled) {
			onFinish();
		}
	}

	@Override
	public void onRequestSuccess(@NonNull T response, Map<String, String> extras) {
		// An empty list counts as no data: it is reported as error -3000 instead of success, and
		// nothing is cached.
		if (response instanceof List && ((List<?>) response).isEmpty()){
			onError(new zalridex.base.error.Error(-3000), extras);
		} else {
			A data = mCallback.transform(response);
			// mCacheParam is read only when there is a cache key, so it must be non-null then; the
			// entry is marked non-dirty even when writing is disabled.
			if(mCacheKey != null) {
				if (mCacheParam.writeToCache()) {
					CacheCenter.update(mCacheKey, data, mCacheParam.clearBeforeUpdate());
				}
				CacheCenter.markNonDirty(mCacheKey);
			}
			onSuccess(data, extras);
		}

	}

	@Override
	@NonNull
	public A transform(@NonNull T data) {
		return null;
	}

	@Override
	public void onSuccess(@NonNull A data, Map<String, String> extras) {
		postSuccess(data, extras);
	}

	@Override
	public void onBusiError(BusinessError error, Map<String, String> extras) {
	}

	@Override
	public void onError(zalridex.base.error.Error error, Map<String, String> extras) {
		postError(error, extras);
	}

	@Override
	public void onFinish() {
		// Bypasses post, so the finish event is delivered even after cancellation.
		AppExecutors.mainThread(new Finish(mCallback));
	}

	@Override
	public IProgress getProgress() {
		return mCallback.getProgress();
	}

	@Override
	public Request getOriginalRequest() {
		return mCallback.getOriginalRequest();
	}

	private void postSuccess(A data, Map<String, String> extras) {
		post(new Success<T, A>(mCallback, data, extras));
		onFinish();
	}

	/**
	 * Static, so one interceptor is shared by every UICallback instance.
	 */
	private static ErrorInterceptor sErrorInterceptor;

	public static void setErrorInterceptor(ErrorInterceptor errorInterceptor) {
		sErrorInterceptor = errorInterceptor;
	}

	private void postError(zalridex.base.error.Error error, Map<String, String> extras) {
		// If the interceptor returns true, the wrapped callback sees no failure, yet onFinish
		// still runs.
		if (sErrorInterceptor == null || !sErrorInterceptor.intercept(error)) {
			post(new Fail(error, extras, mCallback));
		}
		onFinish();
	}

	private void post(Runnable action) {

		if (canceled) {
			return;
		}
		// Runs inline when already on the main thread; from any other thread the action is
		// dispatched through AppExecutors.
		if (Looper.getMainLooper() != Looper.myLooper()) {
			AppExecutors.mainThread(action);
		} else {
			action.run();
		}
	}

	private static class Start implements Runnable {

		private IDataCallback mCallback;

		public Start(IDataCallback dataCallback) {
			mCallback = dataCallback;
		}

		@Override
		public void run() {
			mCallback.onStart();
		}
	}

	private static class Success<T, A> implements Runnable {

		private IDataCallback<T, A> mCallback;
		private Map<String, String> mExtras;
		private A data;

		public Success(IDataCallback<T, A> dataCallback, A data, Map<String, String> extras) {
			mCallback = dataCallback;
			mExtras = extras;
			this.data = data;
		}

		@Override
		public void run() {
			mCallback.onSuccess(data, mExtras);
		}
	}

	private static class Fail implements Runnable {

		private zalridex.base.error.Error mError;
		private Map<String, String> extras;
		private IDataCallback mCallback;

		public Fail(zalridex.base.error.Error error, Map<String, String> extras, IDataCallback callback) {
			mError = error;
			this.extras = extras;
			mCallback = callback;
		}

		@Override
		public void run() {
			// Business errors go to onBusiError; every other Error goes to onError.
			if (mError instanceof BusinessError) {
				mCallback.onBusiError((BusinessError) mError, extras);
			} else {
				mCallback.onError(mError, extras);
			}
		}
	}

	private static class Finish implements Runnable {
		private IDataCallback mCallback;

		public Finish(IDataCallback callback) {
			mCallback = callback;
		}

		@Override
		public void run() {
			mCallback.onFinish();
		}
	}
}
