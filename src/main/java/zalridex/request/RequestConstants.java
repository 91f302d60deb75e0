/*
 * Keys and values stored in a request's extras map, with helpers that test them. Each helper calls
 * equals on the constant, so a missing key or any other value reads as false.
 */
package zalridex.request;

import java.util.Map;

public class RequestConstants {

    public static final String DATA_SOURCE_KEY = "RequestConstants.data_source";

    public static final String DATA_SOURCE_SERVER = "RequestConstants.server";

    public static final String DATA_SOURCE_CACHE = "RequestConstants.cache";

    public static final String AUTO_CANCEL_PENDING_REQUEST_KEY = "RequestConstants.auto_cancel_pending_request_key";

    public static final String AUTO_CANCEL_PENDING_REQUEST_YES = "RequestConstants.auto_cancel_pending_request_yes";

    public static final String REQUEST_CUSTOM_TIME_OUT = "RequestConstants.request_custom_time_out";

    public static final String ABORT_ON_SAME_TAG_KEY = "RequestConstants.abort_on_same_tag";

    public static final String ABORT_ON_SAME_TAG_YES = "RequestConstants.abort_on_same_tag_yes";


    public static final String REQUEST_SOURCE_NAME = "RequestConstants.request_source_name";

    /**
     * True only when the result was marked as coming from the server; cache-marked or unmarked
     * results give false.
     */
    public static boolean isFromServer(Map<String, String> extra) {
        return DATA_SOURCE_SERVER.equals(extra.get(DATA_SOURCE_KEY));
    }

    /**
     * Checked by EllaTask.fetchData to cancel earlier requests with the same non-zero tag before
     * starting.
     */
    public static boolean shouldAutoCancelPendingRequest(Map<String, String> extra) {
        return AUTO_CANCEL_PENDING_REQUEST_YES.equals(
                extra.get(AUTO_CANCEL_PENDING_REQUEST_KEY));
    }

    /**
     * Checked by EllaTask.fetchData to drop the new request when the data source already holds
     * that tag.
     */
    public static boolean shouldAbortOnSameTag(Map<String, String> extra) {
        return ABORT_ON_SAME_TAG_YES.equals(extra.get(ABORT_ON_SAME_TAG_KEY));
    }
}
