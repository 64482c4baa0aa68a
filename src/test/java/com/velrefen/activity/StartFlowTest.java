/*
 * Follows the app from the splash screen. A first launch goes to the three-page guide and from its
 * last page to login; a later launch with no stored user goes straight to login. The login screen
 * must refuse a missing account or password without sending anything. routeFromSplash builds the
 * splash screen, runs the main looper two seconds ahead and returns the intent the splash started,
 * which each route test inspects.
 */
package com.velrefen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.velrefen.AppTestBase;
import com.velrefen.R;
import com.velrefen.util.SharedPreferencesUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** From the launcher: splash, first-run guide and the login screen's own checks. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest extends AppTestBase {

    private static Intent routeFromSplash() {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Idling for two seconds runs main-looper messages due within that time; the splash must
        // have finished and started its next screen by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsTheGuideWhoseLastPageOpensLogin() {
        Intent next = routeFromSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_flipper);
        assertEquals(3, pager.getAdapter().getCount());
        // After moving to the third page and idling, the children are searched for one with a
        // click listener, because a ViewPager's child order need not match page order; if several
        // have one, the last found is clicked.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                lastPage = pager.getChildAt(i);
            }
        }
        assertNotNull(lastPage);
        lastPage.performClick();

        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterLaunchWithNoStoredUserOpensLogin() {
        // Setting is_first_user to true makes the splash skip the guide.
        SharedPreferencesUtils.setBoolean(RuntimeEnvironment.getApplication(), "is_first_user", true);
        Intent next = routeFromSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginChecksAccountThenPasswordAndSendsNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.login_button);

        button.performClick();
        assertEquals(login.getString(R.string.toast_none_account_input), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.login_account)).setText("13800000001");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        button.performClick();
        assertEquals(login.getString(R.string.toast_none_password_input), ShadowToast.getTextOfLatestToast());

        // Nothing was sent: the account is stored only once a request starts, and the button stays enabled.
        assertNull(SharedPreferencesUtils.getString(login, "user_account", null));
        assertTrue(button.isEnabled());
    }
}
