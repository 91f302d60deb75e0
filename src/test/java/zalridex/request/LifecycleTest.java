/*
 * Checks how a host object's lifecycle, dispatched through LifecycleRegistry, shapes the fetches
 * made for it. Destroying a host cuts its own pending request down to start and finish and leaves
 * other hosts and host-less fetches alone. It also marks the host's cache key so the next cached
 * fetch is rebuilt. Start and stop only reach registered listeners, and every result still ends in
 * exactly one finish.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import zalridex.base.lifecycle.LifecycleListener;
import zalridex.base.lifecycle.LifecycleRegistry;
import zalridex.request.cache.CacheCenter;
import zalridex.request.cache.CacheParam;
import zalridex.request.cache.SimpleGenerator;
import zalridex.request.processor.Interceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class LifecycleTest extends ServerTest {

    private final Object host = new Object();

    @Test
    public void aDestroyedHostGetsOnlyFinish() {
        // /slow answers after two seconds, so the destroy below lands while that request is still
        // pending.
        answerWithPaths();
        Recorder<String> destroyed = fetch(host, get("/slow"));
        Recorder<String> otherHost = fetch(new Object(), get("/fast"));
        Recorder<String> noHost = fetch(null, get("/fast"));

        LifecycleRegistry.dispatchDestroy(host);

        destroyed.await(1);
        otherHost.await(1);
        noHost.await(1);
        // The destroyed host's slow answer never reaches onSuccess, but the callback still hears
        // finish.
        assertEquals(Arrays.asList("start", "finish"), destroyed.events);
        assertEquals(Collections.singletonList("/fast"), otherHost.data);
        assertEquals(Collections.singletonList("/fast"), noHost.data);
    }

    @Test
    public void aDestroyedHostsCacheIsBuiltAnewAndDirty() {
        enqueue(envelope("\"a\""));
        enqueue(envelope("\"b\""));
        TestParams params = cached();
        fetch(host, params).await(1);
        String key = params.cache.getCacheKey(params);

        // After the destroy, the key from the first fetch reports its cache as disabled.
        LifecycleRegistry.dispatchDestroy(host);

        assertFalse(CacheCenter.cacheEnabledForKey(key));
        // The new fetch hears the stored "a" and then the server's "b", and each ends in its own
        // finish, hence await(2).
        Recorder<String> rebuilt = fetch(host, cached()).await(2);
        assertEquals(Arrays.asList("a", "b"), rebuilt.data);
    }

    @Test
    public void startAndStopCancelNothingAndEachResultHasOneFinish() {
        List<String> heard = new ArrayList<>();
        LifecycleRegistry.register(host, new LifecycleListener() {
            public void onLifecycleStart() { heard.add("start"); }
            public void onLifecycleStop() { heard.add("stop"); }
            public void onLifecycleDestroy() { heard.add("destroy"); }
        });
        // With B9 accepted by the Interceptor, the third answer's business error is handled there,
        // and /busi sees only start and finish.
        Interceptor.acceptedCode = "B9";
        enqueue(envelope("\"ok\""));
        server.enqueue(new MockResponse().setResponseCode(500));
        enqueue("{\"code\":1,\"busiCode\":\"B9\"}");

        Recorder<String> success = fetch(host, get("/ok"));
        LifecycleRegistry.dispatchStart(host);
        LifecycleRegistry.dispatchStop(host);
        assertEquals(Arrays.asList("start", "success", "finish"), settle(success).events);
        assertEquals(Arrays.asList("start", "error", "finish"), settle(fetch(host, get("/error"))).events);
        assertEquals(Arrays.asList("start", "finish"), settle(fetch(host, get("/busi"))).events);
        // Destroy is never dispatched in this test, so the listener hears only start and stop.
        assertEquals(Arrays.asList("start", "stop"), heard);
    }

    private TestParams cached() {
        TestParams params = get("/cached");
        params.cache = new CacheParam(new SimpleGenerator("life", "1", null));
        return params;
    }

    private static Recorder<String> fetch(Object host, TestParams params) {
        Recorder<String> callback = new Recorder<String>() {};
        EllaTask.fetchData(host, params, callback);
        return callback;
    }

    /**
     * Waits for the result and its last state, after which no more finish is on its way.
     */
    private Recorder<String> settle(Recorder<String> callback) {
        callback.await(1);
        // Each request under uniqueKey "key" reports three states, for example 1, 4 and 5 on
        // success. A count that is a multiple of three means the last request's final state has
        // arrived.
        idleUntil(() -> states("key").size() % 3 == 0);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }
}
