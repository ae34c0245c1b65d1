/*
 * Runs the feedback screen under Robolectric and checks what reaches ReplacementServer. The first
 * test checks that submitting empty text records nothing. It then checks that filled text is
 * posted, the activity finishes and the success toast shows. The second test takes the network
 * away and waits for the failure toast. Work posted from the network threads only runs when the
 * main looper is idled, so every step idles it or polls through waitFor.
 */
package com.zalvilor.android.keyboard.colorkey;

import static com.zalvilor.android.keyboard.market.MarketTestSupport.setNetwork;
import static com.zalvilor.android.keyboard.market.MarketTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zalvilor.android.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacementserver.ReplacementServer;

/** J10: the feedback form. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @After
    public void tearDown() {
        // Runs after each test, so a server started in one test does not stay up into the next.
        ReplacementServer.stop();
    }

    @Test
    public void refusesEmptyTextThenPostsFilledOneAndSaysSo() throws Exception {
        ReplacementServer.start();
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        activity.findViewById(R.id.report_question_container).performClick();
        // Idling for a second lets work posted with a delay of up to that long run before the
        // submit button and soft keyboard are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View submit = activity.findViewById(R.id.submit_btn);
        assertEquals(View.VISIBLE, submit.getVisibility());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());

        submit.performClick();
        // If the empty submit did start a request on another thread, the pause and idle give it
        // time to arrive, so the empty-list check below has meaning.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReplacementServer.feedback().isEmpty());

        ((EditText) activity.findViewById(R.id.feedback_content)).setText("The space key is too small");
        submit.performClick();
        // Finishing the activity is taken as the sign that the post has completed; waitFor polls
        // for it for up to 20 seconds.
        waitFor(() -> activity.isFinishing());
        assertEquals("The space key is too small", ReplacementServer.feedback().get(0).get("o"));
        assertEquals(activity.getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failureSaysSo() throws Exception {
        // Clearing the active network makes the send fail without the server being started.
        setNetwork(null);
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        activity.findViewById(R.id.report_question_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("Hello");
        activity.findViewById(R.id.submit_btn).performClick();
        String failure = activity.getString(R.string.feedback_send_failure);
        // The failure toast appears only after the attempt returns to the main looper, so it is
        // polled for rather than asserted once.
        waitFor(() -> failure.equals(ShadowToast.getTextOfLatestToast()));
    }
}
