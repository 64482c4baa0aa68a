/*
 * Tests the feedback screen against the StubServer. A chosen problem and typed text reach the
 * server and bring an acknowledgement dialog; leaving before the answer shows no dialog; and the
 * send button is enabled only while a problem is checked or text is present. sent() waits for the
 * dialog and then reads the first feedback the server stored.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.FeedBackActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.stubserver.State.Feedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** L4 feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends AccountTestBase {

    private Feedback sent() {
        // The dialog appears only after the server has answered, so the feedback list is filled by
        // then.
        waitUntil(() -> dialogWith(R.id.textView) != null);
        synchronized (server.state()) {
            return server.state().feedback.get(0);
        }
    }

    @Test
    public void chosenProblemAndTextAreSentAndAcknowledged() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_feed).performClick();
        FeedBackActivity feed = next(main, FeedBackActivity.class);
        feed.findViewById(R.id.check_3).performClick();
        type(feed, R.id.edtext, "The map is slow at night");
        tap(feed, R.id.btn_feed);

        Feedback fb = sent();
        // The preset field keeps a comma-separated slot per problem, with only the chosen map
        // problem filled in.
        assertEquals(",,," + string(R.string.layout_feedback_problem_map) + ",", fb.presetProblem);
        assertEquals("The map is slow at night", fb.otherProblem);
        assertEquals("13800000001", fb.userMobile);
        // The company comes from the account's seeded data, not from anything typed on the screen.
        assertEquals("Blue Harbor Shipping", fb.companyName);
        Dialog dialog = dialogWith(R.id.textView);
        assertEquals(string(R.string.feed_successful), ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        // The dialog's own button dismisses it.
        dialog.findViewById(R.id.btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backBeforeTheAnswerShowsNoDialog() {
        // Opened directly, without sign-in and without next(), so no screen is covered.
        FeedBackActivity feed = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        feed.findViewById(R.id.check_1).performClick();
        tap(feed, R.id.btn_feed);
        // Back is tapped while the request is still unanswered; tap's clock step keeps it past the
        // double-tap guard.
        tap(feed, R.id.app_back);
        // the answer's handler enables the button again
        waitUntil(() -> feed.findViewById(R.id.btn_feed).isEnabled());
        // The screen finished before the answer, so the answer opened no success dialog.
        assertNull(dialogWith(R.id.textView));
    }

    @Test
    public void sendStaysOffUntilAProblemIsChosenOrTextTyped() {
        FeedBackActivity feed = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        // No problem checked and no text: disabled.
        assertFalse(feed.findViewById(R.id.btn_feed).isEnabled());
        feed.findViewById(R.id.check_4).performClick();
        assertTrue(feed.findViewById(R.id.btn_feed).isEnabled());
        // A second click unchecks the box and disables sending again.
        feed.findViewById(R.id.check_4).performClick();
        assertFalse(feed.findViewById(R.id.btn_feed).isEnabled());
        type(feed, R.id.edtext, "x");
        assertTrue(feed.findViewById(R.id.btn_feed).isEnabled());
        // The counter shows typed length over a limit of 200: one character gives 1/200.
        assertEquals("1/200", ((TextView) feed.findViewById(R.id.number_text)).getText().toString());
        type(feed, R.id.edtext, "");
        assertFalse(feed.findViewById(R.id.btn_feed).isEnabled());
    }
}
