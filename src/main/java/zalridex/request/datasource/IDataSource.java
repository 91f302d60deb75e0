/*
 * Contract for a backend that runs a request described by Params, reports through the Request
 * callback, and cancels by tag.
 */
package zalridex.request.datasource;

import zalridex.request.Params;
import zalridex.request.Request;
import zalridex.request.response.ResponseListener;

public interface IDataSource {

	void setResponseListener(ResponseListener responseListener);

	void request(Params params, Request<Object> callback);

	void cancel(Object tag);

	boolean haveSameTag(Object tag);
}
