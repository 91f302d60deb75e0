/*
 * A request Error whose code is always BUSINESS_ERROR; the envelope's own business code is kept
 * apart as a string.
 */
package zalridex.base.error;

/**
 * An envelope whose code is not the success code. busiCode is the envelope's business code.
 */
public class BusinessError extends Error {

    /**
     * Negative, so it stays apart from HTTP status codes and from ErrorFactory's -1000 and -1001.
     */
    public static final int BUSINESS_ERROR = -2000;

    private String mBusiCode;

    public BusinessError(String busiCode, String message, String response) {
        super(BUSINESS_ERROR, message, response);
        mBusiCode = busiCode;
    }

    public String getBusiCode() {
        return mBusiCode;
    }
}
