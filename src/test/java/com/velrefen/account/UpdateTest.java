/*
 * Checks the manual update check, the download service and the install of the downloaded package
 * against the test server. progress reads the notification with id -100 that UpdateService is
 * expected to post, progressText gives its text or null once it is gone, and apk is the file the
 * download writes under the app's system file path. download starts UpdateService directly with a
 * download URL, while the offer test reuses the service intent that the update dialog asked for. A
 * download is installed only if it is signed like the installed app, which the last test sets up
 * through the shadow package manager before downloading.
 */
package com.velrefen.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.service.UpdateService;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.Utils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** L2 manual update check, L3 download and install. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AccountTestBase {

    private static Notification progress() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(-100);
    }

    private static String progressText() {
        Notification n = progress();
        // Returns null when the notification has been removed, so tests can assert that it is
        // gone.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static File apk() {
        return new File(AndroidUtil.getSystemFilePath(RuntimeEnvironment.getApplication()), "zaltanix.apk");
    }

    private UpdateService download() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class)
                .putExtra("app_update_url", server.url() + "/download/velrefen-2.1.4.apk");
        return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void upToDateSaysThereIsNoNewerVersion() {
        MainActivity main = personalTab("13800000001", "alice123");
        // The personal tab sends one 010009 check by itself; waiting for it keeps the manual check
        // as the second request.
        waitUntil(() -> server.requests("010009").size() == 1);
        main.findViewById(R.id.fragment_check_update).performClick();
        waitUntil(() -> string(R.string.toast_no_latest_version).equals(toast()));

        assertEquals(2, server.requests("010009").size());
        // v is compared as one whole pipe-separated string, so any change to its parts or their
        // order fails this test.
        assertEquals("2.1.4|0|1|zh", server.requests("010009").get(1).params.get("v"));
    }

    @Test
    public void newerVersionIsOfferedAndAForeignPackageIsNotInstalled() {
        MainActivity main = personalTab("13800000001", "alice123");
        waitUntil(() -> server.requests("010009").size() == 1);
        // The server state is changed under the state's own lock because the server also uses it.
        // Raising the version above the app's makes the next check offer an update.
        synchronized (server.state()) {
            server.state().appVersion.appVersion = "2.2.0";
        }
        main.findViewById(R.id.fragment_check_update).performClick();
        waitUntil(() -> dialogWith(R.id.message_resend_send) != null);
        Dialog offer = dialogWith(R.id.message_resend_send);
        assertEquals(string(R.string.text_new_version), ((TextView) offer.findViewById(R.id.alert_dialog_content)).getText().toString());
        offer.findViewById(R.id.message_resend_send).performClick();
        assertEquals(string(R.string.text_download_background), toast());

        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(server.url() + "/download/velrefen-2.1.4.apk", start.getStringExtra("app_update_url"));
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The downloaded archive has no package info with a matching signature, so the download
        // must end with the failure text, leave no apk file and start no install.
        waitUntil(() -> string(R.string.text_download_failed).equals(progressText()));
        assertFalse(apk().exists());
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void offWifiTheConfirmButtonStartsTheDownload() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.showUpdateNetworkDialog(screen, server.url() + "/download/velrefen-2.1.4.apk");
        Dialog dialog = dialogWith(R.id.message_resend_send);
        // The confirm button is found by its text rather than its id, so the test does not depend
        // on which of the two buttons holds the confirm text.
        for (int id : new int[]{R.id.message_resend_cancel, R.id.message_resend_send}) {
            TextView button = dialog.findViewById(id);
            if (button.getText().toString().equals(string(R.string.text_update_confirm))) {
                button.performClick();
            }
        }
        Intent start = shadowOf(screen).getNextStartedService();
        assertEquals(server.url() + "/download/velrefen-2.1.4.apk", start.getStringExtra("app_update_url"));
    }

    @Test
    public void packageSignedLikeTheAppIsInstalled() throws Exception {
        // The installed package and the archive at the apk path get the same signature.
        // setPackageArchiveInfo ties the archive's info to that path, so the service finds it when
        // it checks the downloaded file.
        Signature own = new Signature("0a0b0c0d");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.velrefen").signatures = new Signature[]{own};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.velrefen";
        archive.signatures = new Signature[]{own};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk().getAbsolutePath(), archive);

        UpdateService service = download();
        waitUntil(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must hold exactly the body the server sent.
        assertEquals("Update package 2.1.4", new String(Files.readAllBytes(apk().toPath())));
        // The progress notification must be gone once the install starts.
        assertNull(progress());
    }
}
