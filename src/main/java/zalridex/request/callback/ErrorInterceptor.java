/*
 * Implementations return true from intercept to keep an error from reaching callbacks.
 */
package zalridex.request.callback;

@SuppressWarnings("WeakerAccess")
public interface ErrorInterceptor {
	boolean intercept(zalridex.base.error.Error error);
}
