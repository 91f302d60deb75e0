/*
 * Receives a state code for the request with the given unique key.
 */
package zalridex.request;

public interface RequestStateListener {

    void onRequestStateChanged(String uniqueKey, int state);

}
