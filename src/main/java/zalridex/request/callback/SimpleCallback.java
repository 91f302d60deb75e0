/*
 * TransferCallback whose input and output types are the same, so transform returns the response
 * unchanged; the constructors only pass the view and optional progress listener upward.
 */
package zalridex.request.callback;

import androidx.annotation.NonNull;

import zalridex.base.EllaView;
import zalridex.base.IProgress;

public abstract class SimpleCallback<T> extends TransferCallback<T, T> {
	public SimpleCallback() {
	}

	public SimpleCallback(EllaView ellaView) {
		super(ellaView);
	}

	public SimpleCallback(EllaView ellaView, IProgress progressListener) {
		super(ellaView, progressListener);
	}

	@NonNull
	@Override
	public T transform(@NonNull T data) {
		return data;
	}

}
