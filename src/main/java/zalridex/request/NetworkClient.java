/*
 * Owns one OkHttpClient with 30-second connect, read and write timeouts, and makes calls from it.
 * cancel and haveSameTag both scan the client's dispatcher, queued calls first and then running
 * ones, and compare each request's tag with equals.
 */
package zalridex.request;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * One OkHttpClient, with its calls found again by their request tag.
 */
public class NetworkClient {

    /**
     * getTimeoutSeconds reports this constant, the same value the Builder sets on the client.
     */
    private static final int TIMEOUT_SECONDS = 30;

    private OkHttpClient mClient;

    private NetworkClient(OkHttpClient client) {
        mClient = client;
    }

    public Call newCall(okhttp3.Request request) {
        return mClient.newCall(request);
    }

    public int getTimeoutSeconds() {
        return TIMEOUT_SECONDS;
    }

    /**
     * Cancels every queued and running call whose request tag equals tag.
     */
    public void cancel(Object tag) {
        for (Call call : callsWithTag(tag)) {
            call.cancel();
        }
    }

    public boolean haveSameTag(Object tag) {
        return !callsWithTag(tag).isEmpty();
    }

    /**
     * tag must not be null, because equals is called on it. The dispatcher's lists are copied
     * first, so calls that start or end during the scan do not disturb it.
     */
    private List<Call> callsWithTag(Object tag) {
        Dispatcher dispatcher = mClient.dispatcher();
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        List<Call> result = new ArrayList<>();
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                result.add(call);
            }
        }
        return result;
    }

    public static class Builder {

        /**
         * Each build makes a new OkHttpClient, so clients from separate builds share no dispatcher
         * and cannot find or cancel each other's calls.
         */
        public NetworkClient build() {
            return new NetworkClient(new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build());
        }
    }
}
