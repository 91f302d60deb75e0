/*
 * Drives single fetches through EllaTask against the local server and checks both the request sent
 * and the callback events. Covers GET query and header building, form, JSON and multipart POST
 * bodies, and typed parsing of the envelope's data into objects, lists or strings. Also covers the
 * error codes each kind of failure yields, business errors, and the hooks that let a caller
 * swallow failures. Each test queues its answers before fetching, so the server replies in that
 * order.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zalridex.base.IProgress;
import zalridex.base.error.BusinessError;
import zalridex.base.error.ErrorFactory;
import zalridex.request.callback.UICallback;
import zalridex.request.parser.annotation.Code;
import zalridex.request.parser.annotation.Data;
import zalridex.request.processor.Interceptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class RequestPathTest extends ServerTest {

    @Test
    public void getSendsParamsAndHeadersAndDeliversTheTypedPayloadOnTheMainThread() throws Exception {
        enqueue(envelope("{\"name\":\"x\"}"));
        TestParams params = get("/foo?x=1");
        // The value "a b" is encoded as a+b and appended after the URL's own x=1, while the
        // null-valued parameter is left out entirely (see the expected path).
        params.params.put("q", "a b");
        params.params.put("skipped", null);
        params.headers.put("X-Token", "t");
        Recorder<Foo> callback = new Recorder<Foo>() {};

        EllaTask.fetchData(null, params, callback);
        callback.await(1);

        RecordedRequest request = server.takeRequest();
        assertEquals("/foo?x=1&q=a+b", request.getPath());
        assertEquals("t", request.getHeader("X-Token"));
        assertEquals(Arrays.asList("start", "success", "finish"), callback.events);
        assertTrue(callback.onMainThread);
        assertEquals("x", callback.data.get(0).name);
        // The envelope's time field is marked @Extra(name = "serverTime"), so "t1" reaches the
        // extras under that name next to the from-server marker.
        assertTrue(RequestConstants.isFromServer(callback.extras.get(0)));
        assertEquals("t1", callback.extras.get(0).get("serverTime"));
        // The parser's hook saved the raw body, unchanged, into params.raw.
        assertEquals(Collections.singletonList(envelope("{\"name\":\"x\"}")), params.raw);
        // States come in on their own, so the main looper is run until all three arrive. 1, 4 and
        // 5 is the success sequence.
        idleUntil(() -> states("key").size() == 3);
        assertEquals(Arrays.asList("1", "4", "5"), states("key"));
    }

    @Test
    public void theCallbackTypeGivesListsAndStrings() {
        enqueue(envelope("[{\"name\":\"a\"},{\"name\":\"b\"}]"));
        enqueue(envelope("\"plain\""));
        Recorder<List<Foo>> list = new Recorder<List<Foo>>() {};
        Recorder<String> string = new Recorder<String>() {};

        EllaTask.fetchData(null, get("/list"), list);
        list.await(1);
        EllaTask.fetchData(null, get("/string"), string);
        string.await(1);

        // A List<Foo> callback type makes the data array parse element by element, and the second
        // element's name is "b".
        assertEquals("b", list.data.get(0).get(1).name);
        assertEquals("plain", string.data.get(0));
    }

    @Test
    public void postSendsFormFieldsOrJson() throws Exception {
        enqueue(envelope("\"ok\""));
        enqueue(envelope("\"ok\""));
        TestParams form = get("/form");
        form.method = HttpMethod.POST;
        form.params.put("a", "1");
        TestParams json = get("/json");
        json.method = HttpMethod.POST;
        json.requestDataFormat = Params.REQUEST_DATA_FORMAT_JSON;
        json.jsonParams = "{\"a\":1}";

        EllaTask.fetchData(null, form, new Recorder<String>() {});
        // takeRequest blocks until the form POST arrives, so the JSON request taken later is known
        // to be the second one.
        RecordedRequest formRequest = server.takeRequest();
        EllaTask.fetchData(null, json, new Recorder<String>() {});

        assertEquals("POST", formRequest.getMethod());
        assertEquals("a=1", formRequest.getBody().readUtf8());
        RecordedRequest jsonRequest = server.takeRequest();
        assertEquals("{\"a\":1}", jsonRequest.getBody().readUtf8());
        // Only the prefix is compared, since the header may carry a charset after the media type.
        assertTrue(jsonRequest.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void postWithFilesSendsMultipartAndReportsProgress() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "hello".getBytes());
        String body = envelope("\"ok\"");
        enqueue(body);
        TestParams params = get("/upload");
        params.method = HttpMethod.POST;
        params.params.put("a", "1");
        params.files.put("file", file);
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        IProgress progress = (path, current, total) -> {
            // Only the final call for each path is kept, so the list shows one entry per transfer.
            if (current == total) {
                heard.add(path + ":" + total);
            }
        };
        Recorder<String> callback = new Recorder<String>(progress) {};

        EllaTask.fetchData(null, params, callback);
        callback.await(1);

        String sent = server.takeRequest().getBody().readUtf8();
        assertTrue(sent.contains("name=\"a\"") && sent.contains("filename=\"" + file.getName() + "\"")
                && sent.contains("hello"));
        // The upload reports the file's path with its 5 bytes of "hello". The download follows
        // with a null path and the body's full length as its total.
        assertEquals(Arrays.asList(file.getPath() + ":5", "null:" + body.length()), heard);
        assertEquals(Collections.singletonList("ok"), callback.data);
    }

    @Test
    public void failuresReachOnErrorWithTheirCodes() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // An HTTP 500 surfaces with 500 as its error code.
        assertEquals(500, fail("/http").error.getCode());
        idleUntil(() -> states("key").size() == 3);
        // 1, 4, 6 is the failure sequence, in contrast with 1, 4, 5 on success.
        assertEquals(Arrays.asList("1", "4", "6"), states("key"));

        enqueue("not json");
        // A body that is not JSON fails with -1300.
        assertEquals(-1300, fail("/text").error.getCode());
        for (String data : new String[] {"null", "{}"}) {
            enqueue(envelope(data));
            // Both a null data value and an empty object count as empty data, giving -3000.
            assertEquals(-3000, fail("/empty").error.getCode());
        }
        enqueue("{\"code\":0}");
        // An envelope with no data key at all also gives -3000.
        assertEquals(-3000, fail("/missing").error.getCode());
        enqueue(envelope("[]"));
        // An empty array for a List callback is empty data as well.
        assertEquals(-3000, fail("/list", new Recorder<List<Foo>>() {}).error.getCode());
        enqueue(envelope("\"text\""));
        // A string where a Foo object is expected fails to parse, giving -1300.
        assertEquals(-1300, fail("/shape", new Recorder<Foo>() {}).error.getCode());

        server.shutdown();
        // With the server shut down the connection is refused, which maps to
        // ErrorFactory.NETWORK_ERROR.
        assertEquals(ErrorFactory.NETWORK_ERROR, fail("/refused").error.getCode());
    }

    @Test
    public void theFirstDataKeyPresentIsRead() {
        enqueue(envelope("\"x\""));
        TestParams params = get("/keys");
        // The body carries only a "data" key, so the unmatched result field is skipped and data is
        // read.
        params.parser.setEncloseClass(TwoKeyEnvelope.class);
        Recorder<String> callback = new Recorder<String>() {};

        EllaTask.fetchData(null, params, callback);
        callback.await(1);

        assertEquals(Collections.singletonList("x"), callback.data);
    }

    public static class TwoKeyEnvelope {
        @Code(code = "0")
        String code;
        @Data
        Object result;
        @Data
        Object data;
    }

    @Test
    public void aBusinessErrorGoesToOnBusiErrorOnly() {
        // A code other than "0" with a busiCode turns into a BusinessError carrying busiCode B7
        // and message "bad".
        enqueue("{\"code\":1,\"msg\":\"bad\",\"busiCode\":\"B7\"}");
        Recorder<String> callback = new Recorder<String>() {};

        EllaTask.fetchData(null, get("/busi"), callback);
        callback.await(1);

        assertEquals(Arrays.asList("start", "busi", "finish"), callback.events);
        assertEquals("B7", ((BusinessError) callback.error).getBusiCode());
        assertEquals("bad", callback.error.getMessage());
    }

    @Test
    public void theCallerCanTakeFailures() {
        List<String> failures = Collections.synchronizedList(new ArrayList<>());
        EllaTask.setResponseListener((method, from, type) -> failures.add(method + " " + from + " " + type));
        // The interceptor returns true for code 500, which keeps that failure from reaching
        // onError.
        UICallback.setErrorInterceptor(error -> error.getCode() == 500);
        Interceptor.acceptedCode = "B9";
        server.enqueue(new MockResponse().setResponseCode(500));
        enqueue("{\"code\":1,\"busiCode\":\"B9\"}");
        TestParams http = get("/http");
        http.extras.put("method", "load");

        Recorder<String> swallowed = new Recorder<String>() {};
        EllaTask.fetchData(null, http, swallowed);
        swallowed.await(1);
        Recorder<String> intercepted = new Recorder<String>() {};
        EllaTask.fetchData(null, get("/busi"), intercepted);
        intercepted.await(1);

        assertEquals(Arrays.asList("start", "finish"), swallowed.events);
        assertEquals(Arrays.asList("start", "finish"), intercepted.events);
        // The Interceptor recorded the B9 it accepted, so that business error never reached
        // onBusiError.
        assertEquals("B9", Interceptor.handledCode);
        // The response listener heard only the HTTP failure, formatted from the "load" method
        // extra, the source and the failure type. The intercepted business error did not reach it.
        assertEquals(Collections.singletonList("load HTTP 500"), failures);
    }

    private Recorder<?> fail(String path) {
        return fail(path, new Recorder<String>() {});
    }

    /**
     * Waits for one finish and asserts the start, error, finish sequence, so each call site only
     * checks the code.
     */
    private Recorder<?> fail(String path, Recorder<?> callback) {
        EllaTask.fetchData(null, get(path), callback);
        callback.await(1);
        assertEquals(Arrays.asList("start", "error", "finish"), callback.events);
        return callback;
    }
}
