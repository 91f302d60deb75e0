/*
 * Checks the cache against a mock server through EllaTask.fetchData. It tests that a server
 * success is stored on disk and that a clean cache then answers alone. It also tests that a newly
 * enabled cache is dirty and gives its stored value before the server's, that list pages append or
 * replace, and what happens when writing is off, when the key is null and when the type is
 * unknown.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import zalridex.request.cache.CacheCenter;
import zalridex.request.cache.CacheParam;
import zalridex.request.cache.SimpleGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class CacheTest extends ServerTest {

    @Test
    public void aServerSuccessIsStoredAndACleanCacheAnswersAlone() {
        enqueue(envelope("{\"name\":\"x\"}"));
        // Each callback is an anonymous subclass, so its type argument (Foo here) stays in the
        // class and can be read for the cache.
        Recorder<Foo> first = fetch(cached("c1"), new Recorder<Foo>() {}, 1);
        assertTrue(RequestConstants.isFromServer(first.extras.get(0)));
        // the MD5 of the generator's key "get:c1"
        File stored = new File(RuntimeEnvironment.getApplication().getCacheDir(),
                "request_cache/50e7eed3d88260ecdab96a95c853acca");
        // The write runs later on the disk thread; waiting for the file keeps the second fetch
        // from racing it.
        idleUntil(stored::exists);

        Recorder<Foo> second = fetch(cached("c1"), new Recorder<Foo>() {}, 1);

        assertEquals("x", second.data.get(0).name);
        assertFalse(RequestConstants.isFromServer(second.extras.get(0)));
        // The second fetch never reached the server.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aRebuiltCacheReadsTheDiskAndStaysDirtyUntilTheServerAnswers() {
        enqueue(envelope("{\"name\":\"a\"}"));
        TestParams params = cached("c2");
        fetch(params, new Recorder<Foo>() {}, 1);
        // Dropping the registered cache means the next fetch starts from a newly enabled, and so
        // dirty, cache while the file still holds a.
        CacheCenter.disableCache(params.cache.getCacheKey(params));
        // The 500 ms header delay lets the disk answer arrive first, so the two results come in a
        // fixed order.
        server.enqueue(new MockResponse().setBody(envelope("{\"name\":\"b\"}"))
                .setHeadersDelay(500, java.util.concurrent.TimeUnit.MILLISECONDS));

        Recorder<Foo> dirty = fetch(cached("c2"), new Recorder<Foo>() {}, 2);

        assertEquals("a", dirty.data.get(0).name);
        assertFalse(RequestConstants.isFromServer(dirty.extras.get(0)));
        assertEquals("b", dirty.data.get(1).name);
        assertTrue(RequestConstants.isFromServer(dirty.extras.get(1)));

        CacheCenter.disableCache(params.cache.getCacheKey(params));
        enqueue(envelope("{\"name\":\"c\"}"));
        TestParams discard = cached("c2");
        discard.cache.setDiscardDirtyCache(true);

        Recorder<Foo> fresh = fetch(discard, new Recorder<Foo>() {}, 1);

        assertEquals(Collections.singletonList("c"), names(fresh.data));
        // The discarding fetch gave only the server's c; three requests reached the server in all.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aListCacheAppendsPagesOrReplacesThem() {
        enqueue(envelope("[{\"name\":\"a\"}]"));
        enqueue(envelope("[{\"name\":\"b\"}]"));
        enqueue(envelope("[{\"name\":\"c\"}]"));
        // Reads are off and nothing is cleared, so each page is appended, giving [a] and then [a,
        // b].
        fetch(page("c3", false), new Recorder<List<? extends Foo>>() {}, 1);
        fetch(page("c3", false), new Recorder<List<? extends Foo>>() {}, 1);

        // A clean cache answers alone, so this read uses none of the enqueued responses.
        Recorder<List<? extends Foo>> appended = fetch(cached("c3"), new Recorder<List<? extends Foo>>() {}, 1);
        // With clearing on, the stored list is replaced by [c].
        fetch(page("c3", true), new Recorder<List<? extends Foo>>() {}, 1);
        Recorder<List<? extends Foo>> replaced = fetch(cached("c3"), new Recorder<List<? extends Foo>>() {}, 1);

        assertEquals(Arrays.asList("a", "b"), names(appended.data.get(0)));
        assertEquals(Collections.singletonList("c"), names(replaced.data.get(0)));
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void noWriteStoresNothingAndANullKeyOrNoTypeMeansNoCache() {
        enqueue(envelope("{\"name\":\"a\"}"));
        enqueue(envelope("{\"name\":\"b\"}"));
        TestParams noWrite = cached("c4");
        noWrite.cache.setWriteToCache(false);
        fetch(noWrite, new Recorder<Foo>() {}, 1);
        assertFalse(CacheCenter.isDirtyCache(noWrite.cache.getCacheKey(noWrite)));

        // Nothing was stored, so the read misses and the server answers.
        Recorder<Foo> miss = fetch(cached("c4"), new Recorder<Foo>() {}, 1);
        assertTrue(RequestConstants.isFromServer(miss.extras.get(0)));

        enqueue(envelope("{\"name\":\"c\"}"));
        TestParams noKey = get("/none");
        // A generator that returns null gives no cache key, and the fetch still succeeds without a
        // cache.
        noKey.cache = new CacheParam(params -> null);
        assertNotNull(fetch(noKey, new Recorder<Foo>() {}, 1).data.get(0));

        // Without braces the Recorder's type argument is erased, so fetchData throws at once,
        // before any request.
        IllegalArgumentException noType = assertThrows(IllegalArgumentException.class,
                () -> EllaTask.fetchData(null, cached("c5"), new Recorder<Foo>()));
        assertEquals("can not get type for cache", noType.getMessage());
    }

    private TestParams cached(String key) {
        TestParams params = get("/cached");
        params.cache = new CacheParam(new SimpleGenerator("get", key, null));
        return params;
    }

    private TestParams page(String key, boolean clearBeforeUpdate) {
        TestParams params = cached(key);
        // Pages skip the read, so every page fetch goes to the server.
        params.cache.setReadFromCache(false).setClearBeforeUpdate(clearBeforeUpdate);
        return params;
    }

    private static <T> Recorder<T> fetch(TestParams params, Recorder<T> callback, int results) {
        EllaTask.fetchData(null, params, callback);
        return callback.await(results);
    }

    private static List<String> names(List<? extends Foo> foos) {
        return foos.stream().map(foo -> foo.name).collect(java.util.stream.Collectors.toList());
    }
}
