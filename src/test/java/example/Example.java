/*
 * Runs a GET and a POST end to end. A mock server answers every request with a code-0 envelope
 * whose data is an Echo of the method, path and body it received, and each SimpleCallback prints
 * what arrives. The test then waits until both callbacks have finished.
 */
package example;

import com.google.gson.Gson;

import org.junit.Test;

import zalridex.request.EllaTask;
import zalridex.request.HttpMethod;
import zalridex.request.RequestConstants;
import zalridex.request.ServerTest;
import zalridex.request.callback.SimpleCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The README's example, left out of the plain test run: a GET and a POST through
 * EllaTask.fetchData against a local server whose envelope's data echoes the request it got.
 */
public class Example extends ServerTest {

    /**
     * Field names match the JSON keys Gson writes on the server side and reads back into the
     * callback's type.
     */
    public static class Echo {
        String method;
        String path;
        String body;
    }

    @Test
    public void run() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Echo echo = new Echo();
                echo.method = request.getMethod();
                echo.path = request.getPath();
                // An empty body, as for a GET, reads as an empty string.
                echo.body = request.getBody().readUtf8();
                return new MockResponse().setBody("{\"code\":0,\"data\":" + new Gson().toJson(echo) + "}");
            }
        });
        TestParams get = get("/hello");
        get.params.put("name", "world");
        // Built through get and then switched to POST, with the same name parameter.
        TestParams post = get("/greet");
        post.method = HttpMethod.POST;
        post.params.put("name", "world");

        List<String> finished = new ArrayList<>();
        for (TestParams params : Arrays.asList(get, post)) {
            // The anonymous subclass fixes Echo as the type argument of its superclass.
            EllaTask.fetchData(null, params, new SimpleCallback<Echo>() {
                @Override
                public void onSuccess(Echo data, Map<String, String> extras) {
                    System.out.println("onSuccess: " + data.method + " " + data.path + " body=" + data.body
                            + " fromServer=" + RequestConstants.isFromServer(extras));
                }

                @Override
                public void onError(zalridex.base.error.Error error, Map<String, String> extras) {
                    System.out.println("onError: " + error.getCode() + " " + error.getMessage());
                }

                @Override
                public void onFinish() {
                    // params is this pass's own loop variable, so each callback reports its own
                    // URL.
                    System.out.println("onFinish: " + params.url());
                    finished.add(params.url());
                }
            });
        }
        // Callbacks arrive asynchronously, so without this wait the test could end before either
        // one finished.
        idleUntil(() -> finished.size() == 2);
    }
}
