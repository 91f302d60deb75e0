/*
 * Decides interception by matching one static accepted code, and hands out a handler that records
 * each code it receives in shared static state.
 */
package zalridex.request.processor;

import zalridex.request.intercept.IInterceptor;

/**
 * The caller's class that ResponseHandler looks up by name: it takes one business code.
 */
public class Interceptor {

    public static String acceptedCode;
    public static String handledCode;

    public static boolean shouldIntercept(String busiCode) {
        // A null busiCode throws here, while a null acceptedCode never matches.
        return busiCode.equals(acceptedCode);
    }

    public static IInterceptor createHandler() {
        return (context, code) -> handledCode = code;
    }
}
