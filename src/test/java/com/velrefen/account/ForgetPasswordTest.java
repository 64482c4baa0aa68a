/*
 * Covers the forgotten-password flow against the StubServer. The code screen requests an SMS code,
 * checks it with the server and passes the phone and code to the set screen, which saves a new
 * password. Helpers read the issued code under the server's lock and tap Get code until its
 * success toast shows. Further tests cover the image-code dialog on a repeated request, the
 * 60-second countdown, the server's rate-limit message, and the local checks on phone length, code
 * length and password rules.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrefen.R;
import com.velrefen.activity.ForgetPwdCodeActivity;
import com.velrefen.activity.ForgetPwdSetActivity;
import com.velrefen.activity.LoginActivity;
import com.velrefen.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A6 forgotten password: SMS code, image code, new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest extends AccountTestBase {

    /**
     * The seeded account that the first test expects to sign in as user 1002.
     */
    private static final String PHONE = "13800000002";

    private String smsCode() {
        // The server state is shared with its request threads, so reads hold its lock.
        synchronized (server.state()) {
            return server.state().smsCode(PHONE);
        }
    }

    private static ForgetPwdCodeActivity codeScreen() {
        return Robolectric.buildActivity(ForgetPwdCodeActivity.class).setup().get();
    }

    private static void getCode(ForgetPwdCodeActivity screen) {
        tap(screen, R.id.forget_pwd_get_code);
        // The success toast appears only after the server has answered.
        waitUntil(() -> string(R.string.forget_pwd_toast_code_success).equals(toast()));
    }

    @Test
    public void codeFromTheServerSetsANewPasswordThatLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd).performClick();
        ForgetPwdCodeActivity screen = next(login, ForgetPwdCodeActivity.class);
        Button getCode = screen.findViewById(R.id.forget_pwd_get_code);
        type(screen, R.id.forget_pwd_account, PHONE);
        getCode(screen);
        // The countdown starts at 60 as soon as the code is sent, shown in the button text.
        assertEquals(String.format(string(R.string.forget_pwd_text_time_left), "60"), getCode.getText().toString());

        // The code the server actually issued, so the check passes.
        type(screen, R.id.forget_pwd_auth_code, smsCode());
        tap(screen, R.id.forget_pwd_next_step);
        waitUntil(screen::isFinishing);
        // The 800308 check sends phone and code joined by a vertical bar in its v parameter.
        assertEquals(PHONE + "|" + smsCode(), server.requests("800308").get(0).params.get("v"));
        ForgetPwdSetActivity set = next(screen, ForgetPwdSetActivity.class);
        type(set, R.id.forget_pwd_new, "newpass1");
        type(set, R.id.forget_pwd_confirm, "newpass1");
        tap(set, R.id.forget_pwd_submit);
        waitUntil(set::isFinishing);

        assertEquals(string(R.string.forget_pwd_toast_success), toast());
        // On success the set screen stores the phone as the saved account.
        assertEquals(PHONE, SharedPreferencesUtils.getString(set, "user_account", ""));
        // The new password works for a full sign-in, which ends on the main screen with the seeded
        // id.
        assertEquals("1002", SharedPreferencesUtils.getString(signIn(PHONE, "newpass1"), "user_id", ""));
    }

    @Test
    public void aRepeatedRequestShowsTheImageCodeDialogFirst() {
        ForgetPwdCodeActivity screen = codeScreen();
        type(screen, R.id.forget_pwd_account, PHONE);
        // The first request succeeds without an image code; the second tap makes the server ask
        // for one, so the dialog opens.
        getCode(screen);
        tap(screen, R.id.forget_pwd_get_code);
        waitUntil(() -> dialogWith(R.id.image_code_input) != null);
        Dialog dialog = dialogWith(R.id.image_code_input);
        EditText input = dialog.findViewById(R.id.image_code_input);

        // A wrong code shows the error line at once and keeps the dialog open.
        input.setText("zzzz");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.image_code_error).getVisibility());
        // The refresh button is also subject to the double-tap guard.
        pause();
        dialog.findViewById(R.id.image_code_refresh).performClick();
        // One refresh request means the server has replaced this phone's image code.
        waitUntil(() -> server.requests("refreshImageCode").size() == 1);
        String second;
        synchronized (server.state()) {
            second = server.state().imageCodes.get(PHONE);
        }
        // the new code is taken once the refresh's answer has reached the dialog
        waitUntil(() -> {
            // Typing triggers the dialog's check on every pass; the dialog closes itself when the
            // code matches.
            input.setText(second);
            return !dialog.isShowing();
        });
        // Three 80030B requests but only two SMS codes sent: the first request, one refused for
        // lacking an image code, and one with the refreshed code.
        waitUntil(() -> server.requests("80030B").size() == 3 && string(R.string.forget_pwd_toast_code_success).equals(toast()));
        // The third request carries the refreshed image code in its code parameter.
        assertEquals(second, server.requests("80030B").get(2).params.get("code"));
        synchronized (server.state()) {
            assertEquals(2, server.state().smsCodes.get(PHONE).size());
        }
    }

    @Test
    public void countdownEndsWithTheButtonEnabledAgain() {
        ForgetPwdCodeActivity screen = codeScreen();
        Button getCode = screen.findViewById(R.id.forget_pwd_get_code);
        type(screen, R.id.forget_pwd_account, PHONE);
        getCode(screen);

        // After 30 of the 60 seconds the countdown still shows on the button.
        later(30);
        assertNotEquals(string(R.string.button_get_auth_code), getCode.getText().toString());
        // 31 more seconds make 61, past the 60-second countdown, so the button text and state are
        // restored.
        later(31);
        assertEquals(string(R.string.button_get_auth_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void tooManyCodesStopsTheCountdownAndShowsTheServersMessage() {
        // Five codes sent beforehand put the phone at the server's limit, so the app's request is
        // refused.
        synchronized (server.state()) {
            for (int i = 0; i < 5; i++) {
                server.state().sendSmsCode(PHONE);
            }
        }
        ForgetPwdCodeActivity screen = codeScreen();
        Button getCode = screen.findViewById(R.id.forget_pwd_get_code);
        type(screen, R.id.forget_pwd_account, PHONE);
        tap(screen, R.id.forget_pwd_get_code);
        // Any toast here is the server's answer to the refused request.
        waitUntil(() -> toast() != null);

        assertEquals("Too many codes requested, try again in an hour", toast());
        // The refusal leaves the button as it was before any countdown.
        assertEquals(string(R.string.button_get_auth_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void cuttingTheCodeBelowFourDigitsDisablesNextAgain() {
        ForgetPwdCodeActivity screen = codeScreen();
        type(screen, R.id.forget_pwd_account, PHONE);
        // Four digits enable Next; cutting to three disables it again, while Get code stays
        // enabled.
        type(screen, R.id.forget_pwd_auth_code, "4821");
        type(screen, R.id.forget_pwd_auth_code, "482");
        assertFalse(screen.findViewById(R.id.forget_pwd_next_step).isEnabled());
        assertTrue(screen.findViewById(R.id.forget_pwd_get_code).isEnabled());
    }

    @Test
    public void phoneCodeAndPasswordChecksShowTheirMessages() {
        ForgetPwdCodeActivity screen = codeScreen();
        // Seven digits are too short to enable Get code.
        type(screen, R.id.forget_pwd_account, "1380000");
        assertFalse(screen.findViewById(R.id.forget_pwd_get_code).isEnabled());
        type(screen, R.id.forget_pwd_account, PHONE);
        assertTrue(screen.findViewById(R.id.forget_pwd_get_code).isEnabled());
        // Next needs four code digits: three keep it off, four turn it on.
        type(screen, R.id.forget_pwd_auth_code, "123");
        assertFalse(screen.findViewById(R.id.forget_pwd_next_step).isEnabled());
        type(screen, R.id.forget_pwd_auth_code, "1234");
        assertTrue(screen.findViewById(R.id.forget_pwd_next_step).isEnabled());
        // 1234 was never issued, so the server refuses it and the screen stays open.
        tap(screen, R.id.forget_pwd_next_step);
        waitUntil(() -> toast() != null);
        assertEquals("The verification code is wrong or has expired", toast());
        assertFalse(screen.isFinishing());

        // Opened directly with the extras the code screen passes, so the password checks are
        // tested alone.
        Intent intent = new Intent(screen, ForgetPwdSetActivity.class)
                .putExtra("forget_pwd_account", PHONE).putExtra("forget_pwd_code", "1234");
        ForgetPwdSetActivity set = Robolectric.buildActivity(ForgetPwdSetActivity.class, intent).setup().get();
        // Three characters fail the length check before the match check.
        type(set, R.id.forget_pwd_new, "abc");
        type(set, R.id.forget_pwd_confirm, "abc");
        tap(set, R.id.forget_pwd_submit);
        assertEquals(string(R.string.reset_pwd_hint_new), toast());
        // Confirm is typed first and differs from the new password, so the mismatch message shows.
        type(set, R.id.forget_pwd_confirm, "abcdeg");
        type(set, R.id.forget_pwd_new, "abcdef");
        tap(set, R.id.forget_pwd_submit);
        assertEquals(string(R.string.reset_pwd_toast_diff_pwd), toast());
        // Both local failures stop before any 800309 request is sent.
        assertTrue(server.requests("800309").isEmpty());
    }
}
