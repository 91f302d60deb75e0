/*
 * Checks how tags and extras decide the fate of concurrent requests, with answers scripted by path
 * so /slow is still pending while later fetches are made. Cancelling a tag ends only that tag's
 * request. Auto-cancel replaces the pending request of the tag. Abort-on-same-tag drops the new
 * request except at tag 0. A numeric custom timeout ends a slow request early. Every fetch gets
 * its own uniqueKey so its states can be read apart.
 */
package zalridex.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class TagRulesTest extends ServerTest {

    @Before
    public void answer() {
        answerWithPaths();
    }

    @Test
    public void cancelEndsThePendingRequestOfThatTagWithFinishOnly() {
        // Cancelling first clears anything left under tag 7 before the test's own request is made.
        EllaTask.cancel(7);
        Recorder<String> cancelled = fetch("/slow", 7, "slow");
        Recorder<String> other = fetch("/other", 8, "other");

        // The /slow request for tag 7 is still pending here, while tag 8 is untouched.
        EllaTask.cancel(7);

        cancelled.await(1);
        other.await(1);
        assertEquals(Arrays.asList("start", "finish"), cancelled.events);
        assertEquals(Collections.singletonList("/other"), other.data);
        // The cancelled request still reaches state 6, the same final state a failed request
        // reaches.
        idleUntil(() -> states("slow").contains("6"));
    }

    @Test
    public void autoCancelReplacesThePendingRequestOfThatTag() {
        Recorder<String> first = fetch("/slow", 9, "first");
        // Same tag 9 with auto-cancel: the first request is cut to start and finish, and this one
        // gets the data.
        Recorder<String> second = fetch("/fast", 9, "second",
                RequestConstants.AUTO_CANCEL_PENDING_REQUEST_KEY,
                RequestConstants.AUTO_CANCEL_PENDING_REQUEST_YES);

        first.await(1);
        second.await(1);
        assertEquals(Arrays.asList("start", "finish"), first.events);
        assertEquals(Collections.singletonList("/fast"), second.data);
    }

    @Test
    public void abortOnSameTagDropsTheNewRequestUnlessTheTagIsZero() {
        Recorder<String> first = fetch("/slow", 10, "first");
        Recorder<String> dropped = fetch("/fast", 10, "dropped",
                RequestConstants.ABORT_ON_SAME_TAG_KEY, RequestConstants.ABORT_ON_SAME_TAG_YES);
        // With tag 0 the abort rule does not apply, so both untagged requests run even though the
        // first is still slow.
        Recorder<String> untagged = fetch("/slow", 0, "untagged");
        Recorder<String> kept = fetch("/fast", 0, "kept",
                RequestConstants.ABORT_ON_SAME_TAG_KEY, RequestConstants.ABORT_ON_SAME_TAG_YES);

        first.await(1);
        untagged.await(1);
        kept.await(1);
        // The dropped request never calls its callback, and only state 1 is reported for it.
        assertTrue(dropped.events.isEmpty());
        assertEquals(Collections.singletonList("1"), states("dropped"));
        assertEquals(Collections.singletonList("/slow"), first.data);
        assertEquals(Collections.singletonList("/fast"), kept.data);
    }

    @Test
    public void aCustomTimeoutCancelsASlowAnswerAndANonNumberIsIgnored() {
        // A timeout of "1", shorter than the two-second /slow delay, ends the request with start
        // and finish only.
        Recorder<String> timedOut = fetch("/slow", 0, "timedOut",
                RequestConstants.REQUEST_CUSTOM_TIME_OUT, "1");
        Recorder<String> ignored = fetch("/slow", 0, "ignored",
                RequestConstants.REQUEST_CUSTOM_TIME_OUT, "x");

        // Moves the main looper's clock forward one second, which is when the timeout is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        timedOut.await(1);
        assertEquals(Arrays.asList("start", "finish"), timedOut.events);
        ignored.await(1);
        // "x" is not a number, so no timeout is set and the slow answer arrives normally.
        assertEquals(Collections.singletonList("/slow"), ignored.data);
    }

    private Recorder<String> fetch(String path, int tag, String uniqueKey, String... extra) {
        TestParams params = get(path);
        params.tag = tag;
        params.uniqueKey = uniqueKey;
        // Extras come as key, value pairs, so an odd count would overrun the array.
        for (int i = 0; i < extra.length; i += 2) {
            params.extras.put(extra[i], extra[i + 1]);
        }
        Recorder<String> callback = new Recorder<String>() {};
        EllaTask.fetchData(null, params, callback);
        return callback;
    }
}
