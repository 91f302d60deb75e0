/*
 * Hook that receives a context and a URL to act on.
 */
package zalridex.request.intercept;

import android.content.Context;

public interface IInterceptor {
	void intercept(Context context, String url);
}
