/*
 * Integer codes reported through RequestStateManager as a request moves from start through the
 * cache query to a server result.
 */
package zalridex.request;

public final class RequestState {

    public static final int REQUEST_START = 1;

    public static final int REQUEST_QUERY_CACHE_START = 2;

    public static final int REQUEST_QUERY_CACHE_END = 3;

    public static final int REQUEST_QUERY_SERVER_START = 4;

    public static final int REQUEST_QUERY_SERVER_SUCCESS = 5;

    public static final int REQUEST_QUERY_SERVER_FAILURE = 6;

}
