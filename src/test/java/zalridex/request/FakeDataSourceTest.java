/*
 * Checks that a FakeDataSource set on EllaTask answers every fetch with whatever error its
 * supplier makes, and never reaches the local server. A plain Error arrives through onError and a
 * BusinessError through onBusiError, each one between start and finish.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import zalridex.base.error.BusinessError;
import zalridex.request.datasource.FakeDataSource;

import java.util.Arrays;

public class FakeDataSourceTest extends ServerTest {

    @Test
    public void everyFetchFailsAtOnceWithTheMakersError() {
        EllaTask.setDataSource(new FakeDataSource(() -> new zalridex.base.error.Error(-9, "fake")));
        EllaTask.setResponseListener((method, from, type) -> {
            throw new AssertionError("unused");
        });
        // Clearing tag 3 first means the abort-on-same-tag extra below finds no pending request
        // with that tag, so this fetch is not dropped.
        EllaTask.cancel(3);
        TestParams params = get("/fake");
        params.tag = 3;
        params.extras.put("method", "load");
        params.extras.put(RequestConstants.ABORT_ON_SAME_TAG_KEY, RequestConstants.ABORT_ON_SAME_TAG_YES);
        Recorder<String> callback = new Recorder<String>() {};

        EllaTask.fetchData(null, params, callback);
        callback.await(1);

        assertEquals(Arrays.asList("start", "error", "finish"), callback.events);
        assertEquals("fake", callback.error.getMessage());

        // Swapping in a second fake source takes effect for the very next fetch, with no other
        // reset needed.
        EllaTask.setDataSource(new FakeDataSource(() -> new BusinessError("B1", "no", null)));
        Recorder<String> business = new Recorder<String>() {};
        EllaTask.fetchData(null, get("/fake"), business);
        business.await(1);

        assertEquals(Arrays.asList("start", "busi", "finish"), business.events);
        // A request count of zero shows that both answers came from the fake source, not over
        // HTTP.
        assertEquals(0, server.getRequestCount());
    }
}
