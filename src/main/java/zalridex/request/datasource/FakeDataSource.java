/*
 * Data source that never contacts a server: each request fails at once, on the caller's thread,
 * with the ErrorMaker's error and the params' extras. Cancelling does nothing, no tag ever
 * matches, and the response listener is ignored.
 */
package zalridex.request.datasource;

import zalridex.request.Params;
import zalridex.request.Request;
import zalridex.request.response.ResponseListener;

public class FakeDataSource implements IDataSource {

	ErrorMaker mErrorMaker;

	public FakeDataSource(ErrorMaker errorMaker) {
		mErrorMaker = errorMaker;
	}

	@Override
	public void request(Params params, Request<Object> callback) {
		callback.onError(mErrorMaker.makeError(), params.extras());
	}

	@Override
	public void cancel(Object tag) {

	}

	@Override
	public boolean haveSameTag(Object tag) {
		return false;
	}

	@Override
	public void setResponseListener(ResponseListener responseListener) {
		//not use
	}
}
