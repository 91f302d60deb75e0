/*
 * Checks that a request bound to a transitionKey moves the page kept by Transition.get for that
 * key through its states. The states run loading, then cache, content or error. A key of 0 binds
 * nothing. A failure soon after content is reached does not move the page to error. Each watched
 * key gets an interceptor that records the states it reaches, in order.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zalridex.base.transition.StateInterceptor;
import zalridex.base.transition.Transition;
import zalridex.request.cache.CacheParam;
import zalridex.request.cache.SimpleGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

public class TransitionTest extends ServerTest {

    /**
     * The expected states of a page, as recorded by the watching interceptor below.
     */
    private static final int LOADING = Integer.MAX_VALUE - 1;
    private static final int CONTENT = Integer.MAX_VALUE - 2;
    private static final int CACHE = Integer.MAX_VALUE - 3;
    private static final int ERROR = Integer.MAX_VALUE;

    @Test
    public void aRequestsStatesMoveItsPage() {
        List<Integer> page = watch(101);
        List<Integer> failedPage = watch(102);
        List<Integer> noPage = watch(0);
        enqueue(envelope("\"a\""));
        server.enqueue(new MockResponse().setResponseCode(500));
        enqueue(envelope("\"c\""));

        fetch(bound(101, "cached"), 1);
        fetch(bound(102, "failed"), 1);
        fetch(bound(0, "unbound"), 1);
        // The cached page's last change and the failed page's error can come after finish, so the
        // looper runs until all of them are in.
        idleUntil(() -> page.size() == 3 && failedPage.size() == 2);
        fetch(bound(101, "cached"), 1);

        // On both fetches the cached page went to loading and then cache. Only the first fetch
        // also reached content before the check. The second is checked after its first finish.
        assertEquals(Arrays.asList(LOADING, CACHE, CONTENT, LOADING, CACHE), page);
        assertEquals(Arrays.asList(LOADING, ERROR), failedPage);
        // transitionKey 0 binds no page, so its interceptor records nothing.
        assertTrue(noPage.isEmpty());
    }

    @Test
    public void aFailureWithinASecondOfContentLeavesThePageOnContent() throws Exception {
        List<Integer> page = watch(201);
        answerWithPaths();

        Recorder<String> success = new Recorder<String>() {};
        EllaTask.fetchData(null, bound(201, "success"), success);
        Recorder<String> failure = new Recorder<String>() {};
        EllaTask.fetchData(null, bound(201, "failure"), failure);
        success.await(1);
        failure.await(1);
        idleUntil(() -> states("failure").contains("6"));
        // Both requests raised loading. The failure came within a second of content, so the page
        // stayed on content.
        assertEquals(Arrays.asList(LOADING, LOADING, CONTENT), page);

        // Waiting past one second makes the next failure move the page again.
        Thread.sleep(1100);
        // This failure comes more than a second after content, so the page goes through loading to
        // error.
        fetch(bound(201, "failure"), 1);
        idleUntil(() -> page.size() == 5);
        assertEquals(Arrays.asList(CONTENT, LOADING, ERROR), page.subList(2, 5));
    }

    private static List<Integer> watch(int key) {
        List<Integer> states = Collections.synchronizedList(new ArrayList<>());
        Transition.get(key).addInterceptor(new StateInterceptor() {
            public boolean beforeTransition(int oldState, int newState) {
                // Returning false lets each transition go ahead, as the recorded states show.
                return false;
            }

            public void afterTransition(int currentState) {
                states.add(currentState);
            }
        });
        return states;
    }

    private TestParams bound(int transitionKey, String uniqueKey) {
        TestParams params = get("/" + uniqueKey);
        params.transitionKey = transitionKey;
        params.uniqueKey = uniqueKey;
        // Only the "cached" key gets a cache, so only that page passes through the cache state.
        if (uniqueKey.equals("cached")) {
            params.cache = new CacheParam(new SimpleGenerator("page", "1", null));
        }
        return params;
    }

    private static void fetch(TestParams params, int results) {
        Recorder<String> callback = new Recorder<String>() {};
        EllaTask.fetchData(null, params, callback);
        callback.await(results);
    }
}
