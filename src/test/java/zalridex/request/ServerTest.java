/*
 * Base for the request tests. Each test gets a fresh MockWebServer, an initialised CacheCenter and
 * a state listener, and teardown resets the static hooks tests may set. The helpers build
 * TestParams aimed at the server, wrap data in the JSON envelope that JsonParser reads through the
 * Envelope annotations, and script answers by path. Recorder logs the callback events, and
 * idleUntil runs the Robolectric main looper until a condition holds, which is how posted
 * callbacks and states get delivered.
 */
package zalridex.request;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zalridex.base.IProgress;
import zalridex.base.error.BusinessError;
import zalridex.request.cache.CacheCenter;
import zalridex.request.cache.CacheParam;
import zalridex.request.callback.SimpleCallback;
import zalridex.request.callback.UICallback;
import zalridex.request.parser.JsonParser;
import zalridex.request.parser.Parser;
import zalridex.request.parser.annotation.BusiCode;
import zalridex.request.parser.annotation.Code;
import zalridex.request.parser.annotation.Data;
import zalridex.request.parser.annotation.Extra;
import zalridex.request.parser.annotation.Message;
import zalridex.request.processor.Interceptor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local server, a caller's Params, envelope and callback, and the request states heard.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected MockWebServer server;
    /**
     * Each entry is "uniqueKey:state". The list is shared with the listener and is only touched
     * under its own lock.
     */
    protected final List<String> states = new ArrayList<>();
    /**
     * States can arrive from threads other than the test's, hence the lock.
     */
    private final RequestStateListener stateListener = (uniqueKey, state) -> {
        synchronized (states) {
            states.add(uniqueKey + ":" + state);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new MockWebServer();
        server.start();
        // The cache needs the Robolectric application context before any cached fetch.
        CacheCenter.init(RuntimeEnvironment.getApplication());
        RequestStateManager.registerListener(stateListener);
    }

    @After
    public void stopServer() throws Exception {
        // Data source, error interceptor and accepted code are static. Resetting them here keeps
        // one test's settings out of the next.
        RequestStateManager.unregisterListener(stateListener);
        EllaTask.setDataSource(null);
        UICallback.setErrorInterceptor(null);
        Interceptor.acceptedCode = null;
        server.shutdown();
    }

    /**
     * Strips the "uniqueKey:" prefix, so "key:4" yields "4". Including the colon keeps "key" from
     * matching entries of a key such as "keyX".
     */
    protected List<String> states(String uniqueKey) {
        List<String> result = new ArrayList<>();
        synchronized (states) {
            for (String state : states) {
                if (state.startsWith(uniqueKey + ":")) {
                    result.add(state.substring(uniqueKey.length() + 1));
                }
            }
        }
        return result;
    }

    protected void enqueue(String body) {
        server.enqueue(new MockResponse().setBody(body));
    }

    /**
     * Each answer's data is the request's path; a path under /slow is answered after two seconds,
     * and one under /fail with status 500 after 500 ms.
     */
    protected void answerWithPaths() {
        // A dispatcher answers each request as it comes, instead of from the enqueue queue.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.startsWith("/fail")) {
                    return new MockResponse().setResponseCode(500)
                            .setHeadersDelay(500, TimeUnit.MILLISECONDS);
                }
                // For /fast the body is {"code":0,"data":"/fast","time":"t1"}, so a String
                // callback receives the path.
                MockResponse response = new MockResponse().setBody(envelope("\"" + path + "\""));
                return path.startsWith("/slow") ? response.setHeadersDelay(2, TimeUnit.SECONDS) : response;
            }
        });
    }

    protected static String envelope(String data) {
        // Code 0 matches the @Code success value of Envelope, and "t1" fills the serverTime extra.
        return "{\"code\":0,\"data\":" + data + ",\"time\":\"t1\"}";
    }

    protected TestParams get(String path) {
        TestParams params = new TestParams();
        // server.url resolves the path, query included, against the server's host and port.
        params.url = server.url(path).toString();
        return params;
    }

    /**
     * Runs the main looper until done, as an app's running main thread would.
     */
    protected static void idleUntil(BooleanSupplier done) {
        // A ten-second limit turns a result that never comes into a test failure instead of a
        // hang.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Runs the tasks posted to the main looper so far, then sleeps briefly to let
            // background work advance.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Maps envelope keys onto JsonParser's roles: success code "0", message, payload, business
     * code, and time exposed as the serverTime extra.
     */
    public static class Envelope {
        @Code(code = "0")
        String code;
        @Message
        String msg;
        @Data
        Object data;
        @BusiCode
        String busiCode;
        @Extra(name = "serverTime")
        String time;
    }

    public static class Foo {
        public String name;
    }

    /**
     * Defaults to GET, tag 0 and uniqueKey "key". Tests overwrite the public fields before
     * fetching.
     */
    public static class TestParams implements Params {
        public final List<String> raw = new ArrayList<>();
        public String url;
        public Map<String, String> params = new HashMap<>();
        public String jsonParams;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, File> files = new HashMap<>();
        public HttpMethod method = HttpMethod.GET;
        /**
         * The parser's hook appends each raw body to raw, which lets tests compare what was
         * received.
         */
        public JsonParser parser = new JsonParser(raw::add);
        public CacheParam cache;
        public int tag;
        public String uniqueKey = "key";
        public Map<String, String> extras = new HashMap<>();
        public int transitionKey;
        public int requestDataFormat;

        public TestParams() {
            // Every request parses against Envelope unless a test sets another enclosing class.
            parser.setEncloseClass(Envelope.class);
        }

        public String url() { return url; }
        public Map<String, String> params() { return params; }
        public String jsonParams() { return jsonParams; }
        public Map<String, String> headers() { return headers; }
        public Map<String, File> files() { return files; }
        public HttpMethod method() { return method; }
        public Parser parser() { return parser; }
        public CacheParam cache() { return cache; }
        public int tag() { return tag; }
        public String uniqueKey() { return uniqueKey; }
        public Map<String, String> extras() { return extras; }
        public int transitionKey() { return transitionKey; }
        public int requestDataFormat() { return requestDataFormat; }
    }

    /**
     * Records each event, and the data, extras and error it came with. A subclass fixes T.
     */
    public static class Recorder<T> extends SimpleCallback<T> {
        /**
         * These lists are unsynchronised. They are written from callbacks, which record checks are
         * on the main thread, and read by the test once await returns.
         */
        public final List<String> events = new ArrayList<>();
        public final List<T> data = new ArrayList<>();
        public final List<Map<String, String>> extras = new ArrayList<>();
        /**
         * Holds the error from the latest onError or onBusiError.
         */
        public zalridex.base.error.Error error;
        /**
         * Starts true and is AND-ed on every event, so a single off-main-thread callback makes it
         * false for good.
         */
        public boolean onMainThread = true;

        public Recorder() {
        }

        public Recorder(IProgress progress) {
            // Passes null for the first argument and hands the progress listener to
            // SimpleCallback.
            super(null, progress);
        }

        @Override
        public void onStart() {
            record("start");
        }

        @Override
        public void onSuccess(T data, Map<String, String> extras) {
            this.data.add(data);
            // The extras map is copied, so later changes by the caller do not alter what was
            // recorded.
            this.extras.add(new HashMap<>(extras));
            record("success");
        }

        @Override
        public void onError(zalridex.base.error.Error error, Map<String, String> extras) {
            this.error = error;
            record("error");
        }

        @Override
        public void onBusiError(BusinessError error, Map<String, String> extras) {
            this.error = error;
            record("busi");
        }

        @Override
        public void onFinish() {
            record("finish");
        }

        private void record(String event) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add(event);
        }

        /**
         * Runs the main looper until onFinish has come count times in all.
         */
        public Recorder<T> await(int count) {
            // Counts finish events rather than successes, because a cancelled request hears only
            // start and finish.
            idleUntil(() -> events.stream().filter("finish"::equals).count() >= count);
            return this;
        }
    }
}
