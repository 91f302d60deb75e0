/*
 * Holds a failed request's numeric code, fixed at construction, with an optional message and raw
 * response text. Tag and extras are the only parts that can change later: tag starts at 0 and
 * extras at null until they are set.
 */
package zalridex.base.error;

import java.util.Map;

/**
 * A request failure: a code, with an optional message, raw response, tag and extras.
 */
public class Error {

    private int mCode;
    private String mMessage;
    private String mResponse;
    private int mTag;
    private Map<String, String> mExtras;

    /**
     * The shorter constructors pass null for the message and response they leave out.
     */
    public Error(int code) {
        this(code, null);
    }

    public Error(int code, String message) {
        this(code, message, null);
    }

    public Error(int code, String message, String response) {
        mCode = code;
        mMessage = message;
        mResponse = response;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getResponse() {
        return mResponse;
    }

    public int getTag() {
        return mTag;
    }

    public void setTag(int tag) {
        mTag = tag;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }

    public void setExtras(Map<String, String> extras) {
        mExtras = extras;
    }
}
