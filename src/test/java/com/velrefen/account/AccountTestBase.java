/*
 * Short steps shared by the account tests, built on the bases' sign-in, pause and looper helpers.
 * personalTab waits until the Personal tab's view exists; tap advances the clock first so
 * consecutive taps get past the double-tap guard; later moves simulated time forward and runs the
 * main-looper tasks that fell due, which is what drives countdowns.
 */
package com.velrefen.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.velrefen.R;
import com.velrefen.ServerTestBase;
import com.velrefen.activity.MainActivity;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account, settings and update tests. */
abstract class AccountTestBase extends ServerTestBase {

    /** Signs in and switches to the Personal tab. */
    static MainActivity personalTab(String account, String password) {
        MainActivity main = signIn(account, password);
        main.findViewById(R.id.navigation_personal).performClick();
        // The tab's view may attach on a later looper pass, so it is waited for rather than
        // asserted.
        waitUntil(() -> main.findViewById(R.id.fragment_personal_data) != null);
        return main;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void tap(Activity activity, int id) {
        pause();
        activity.findViewById(id).performClick();
    }

    /** Lets the given seconds pass on the clock and runs what fell due. */
    static void later(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String toast() {
        // Null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }
}
