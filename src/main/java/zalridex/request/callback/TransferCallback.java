/*
 * A base for callbacks: onRequestSuccess passes the raw response through transform and hands the
 * result to onSuccess with the same extras.
 */
package zalridex.request.callback;

import androidx.annotation.NonNull;

import zalridex.base.EllaView;
import zalridex.base.IProgress;
import zalridex.request.Request;

import java.util.Map;

/**
 * A callback that turns the response T into the delivered A. Only transform and onSuccess must be
 * written; the other events do nothing.
 */
public abstract class TransferCallback<T, A> implements IDataCallback<T, A> {

	protected EllaView mEllaView;
	private IProgress mProgressListener;

	public TransferCallback() {
	}

	public TransferCallback(EllaView ellaView) {
		mEllaView = ellaView;
	}

	public TransferCallback(EllaView ellaView, IProgress progressListener) {
		mEllaView = ellaView;
		mProgressListener = progressListener;
	}

	@Override
	public void onRequestSuccess(@NonNull T data, Map<String, String> extras) {
		onSuccess(transform(data), extras);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onError(zalridex.base.error.Error error, Map<String, String> extras) {
	}

	@Override
	public void onBusiError(zalridex.base.error.BusinessError error, Map<String, String> extras) {
	}

	/**
	 * Null unless it was given to the three-argument constructor.
	 */
	@Override
	public IProgress getProgress() {
		return mProgressListener;
	}

	@Override
	public void mark(boolean cancel) {
	}

	/**
	 * The callback itself serves as the request, so wrappers that forward this call reach it.
	 */
	@Override
	public Request getOriginalRequest() {
		return this;
	}
}
