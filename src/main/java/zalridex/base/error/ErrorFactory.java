/*
 * Turns a failed call into an Error. A SocketTimeoutException becomes TIMEOUT_ERROR and any other
 * IOException becomes NETWORK_ERROR, both keeping the exception's message; an HTTP status becomes
 * the code itself, with no message.
 */
package zalridex.base.error;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Errors for failed calls: a timeout, any other network failure, or an HTTP status.
 */
public class ErrorFactory {

    /**
     * Negative codes cannot collide with the positive HTTP statuses that getError(int) passes
     * through.
     */
    public static final int NETWORK_ERROR = -1000;

    public static final int TIMEOUT_ERROR = -1001;

    public static Error getError(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return new Error(TIMEOUT_ERROR, e.getMessage());
        }
        return getNetworkError(e);
    }

    public static Error getNetworkError(IOException e) {
        return new Error(NETWORK_ERROR, e.getMessage());
    }

    public static Error getError(int httpCode) {
        return new Error(httpCode);
    }
}
