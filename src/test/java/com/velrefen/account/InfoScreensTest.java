/*
 * Checks the read-only screens: the agreement link loads a page under the StubServer's URL, the
 * unavailable-number link opens its help screen, About shows the version after sign-in, and the
 * chat's no-signal bar leads to the network-unavailable screen. Each test reaches its screen
 * through next() from the screen that started it, then closes it with that screen's back control.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.AboutUsActivity;
import com.velrefen.activity.AgreementActivity;
import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.LoginUnavailableActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.MessageActivity;
import com.velrefen.activity.NetworkUnavailableActivity;
import com.velrefen.db.DBHelper;
import com.velrefen.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A4 agreement, A5 "number unavailable" help, L5 About, L6 network-unavailable help. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AccountTestBase {

    @Test
    public void agreementLinkLoadsTheAgreementPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_agreement).performClick();
        AgreementActivity page = next(login, AgreementActivity.class);

        WebView web = page.findViewById(R.id.agreement_webView);
        // The page URL is built from the configured server address, so it starts with this test's
        // server URL.
        assertEquals(server.url() + "/iotshore/useragreement.html", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.agreement_app_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void unavailableLinkOpensItsHelpScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_unavailable).performClick();
        LoginUnavailableActivity help = next(login, LoginUnavailableActivity.class);

        help.findViewById(R.id.login_unavailable_back).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void aboutShowsTheVersion() {
        MainActivity main = personalTab("13800000001", "alice123");
        main.findViewById(R.id.fragment_about_us).performClick();
        AboutUsActivity about = next(main, AboutUsActivity.class);

        // Compared as displayed, including the V prefix.
        assertEquals("V2.1.4", ((TextView) about.findViewById(R.id.about_us_version_name)).getText().toString());
        tap(about, R.id.back_icon_box);
        assertTrue(about.isFinishing());
    }

    @Test
    public void chatsNoSignalBarOpensTheNetworkUnavailableScreenWhichCloses() throws Exception {
        // The sign-in's sync fills the local database that the next query reads.
        signIn("13800000001", "alice123");
        // The second seeded user, passed to the chat as its partner.
        User bob = DBHelper.getDbManager().selector(User.class).where("user_id", "=", "1002").findFirst();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
                .putExtra("user_info", bob).putExtra("user_id", "1001");
        // Built directly with the partner and own id as extras, so the chat has no controller in
        // next()'s map and is not paused when covered.
        MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // performClick fires the listener whether or not the bar is visible.
        chat.findViewById(R.id.text_none_signal).performClick();
        NetworkUnavailableActivity screen = next(chat, NetworkUnavailableActivity.class);
        // The title's left view acts as back and finishes the screen.
        screen.findViewById(R.id.activity_title_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
