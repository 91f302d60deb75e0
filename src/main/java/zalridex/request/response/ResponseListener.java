/*
 * Callback told of failed responses by the response handler.
 */
package zalridex.request.response;

public interface ResponseListener {
    /**
     * from is the failure category: EXCEPTION, BUSINESS or HTTP.
     */
    void onResponseFailed(String method, String from, String type);
}
