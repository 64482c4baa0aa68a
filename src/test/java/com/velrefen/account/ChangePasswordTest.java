/*
 * Drives the password change from the Personal tab against the StubServer. With the right old
 * password the reset screen finishes, and feeding its result back to the main screen signs the
 * user out, after which the new password logs in. A wrong old password leaves both screens open
 * and shows the server's message. fill types one value into both new-password fields, so only the
 * old-password check can fail.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrefen.R;
import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.ResetPwdActivity;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A7 change the password from the Personal tab. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest extends AccountTestBase {

    private static void fill(Activity screen, String old, String password) {
        type(screen, R.id.reset_pwd_old, old);
        type(screen, R.id.reset_pwd_new, password);
        type(screen, R.id.reset_pwd_confirm, password);
        tap(screen, R.id.reset_pwd_submit);
    }

    @Test
    public void newPasswordSignsOutAndThenLogsIn() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_reset_password).performClick();
        // Peeks without consuming, so next() still finds this start; the request intent is needed
        // to route the result back.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        ResetPwdActivity reset = next(main, ResetPwdActivity.class);
        fill(reset, "alice123", "alice456");
        waitUntil(reset::isFinishing);
        assertEquals(string(R.string.reset_pwd_toast_success), toast());

        // The reset screen's result code and data are handed to the main screen by hand, as built
        // activities do not pass results to each other.
        shadowOf(main).receiveResult(request, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertTrue(main.isFinishing());
        // The stored user_id is gone, so signing out cleared the saved login.
        assertTrue(AndroidUtil.isEmpty(SharedPreferencesUtils.getString(main, "user_id", null)));
        next(main, LoginActivity.class);
        // 1001 is the id the server's seed gives this account.
        assertEquals("1001", SharedPreferencesUtils.getString(signIn("13800000001", "alice456"), "user_id", ""));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_reset_password).performClick();
        ResetPwdActivity reset = next(main, ResetPwdActivity.class);
        // An empty old password is refused on the device with a hint toast.
        fill(reset, "", "alice456");
        assertEquals(string(R.string.reset_pwd_hint_old), toast());
        fill(reset, "alice999", "alice456");
        // Exactly one 800307 request shows the empty attempt sent nothing; the toast check waits
        // for the server's answer to replace the hint.
        waitUntil(() -> server.requests("800307").size() == 1 && !string(R.string.reset_pwd_hint_old).equals(toast()));

        assertEquals("The old password is wrong", toast());
        assertFalse(reset.isFinishing());
        assertFalse(main.isFinishing());
    }
}
