/*
 * Downloads an update APK from the URL in the starting intent, shows its progress in one
 * notification, and installs the file only when its signing certificates match the installed
 * app's. onStartCommand stores the URL and posts the first notification before the download
 * begins. showProgress is then called again from the download callbacks, each time replacing the
 * same notification. A file whose signatures differ is deleted, and the notification switches to a
 * failure message.
 */
package com.velrefen.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.velrefen.R;
import com.velrefen.application.MainApplication;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.Http.BaseRequesParams;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.xutils.common.Callback;
import org.xutils.x;

public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    /**
     * Set on each start command and read by both showProgress and startDownload.
     */
    private String url;
    /**
     * Assigned inside showProgress; onSuccess relies on the first showProgress call in
     * onStartCommand having set it before cancelling.
     */
    private NotificationManager notificationManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        url = intent.getStringExtra("app_update_url");
        showProgress(0, false);
        startDownload();
        // Not restarted after the process dies: a sticky restart would pass a null intent.
        return START_NOT_STICKY;
    }

    private void showProgress(int progress, boolean isError) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MainApplication.getContext().getPackageName())
                .setContentTitle(getString(R.string.text_update_info))
                .setChannelId(MainApplication.getContext().getPackageName())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true)
                .setAutoCancel(false)
                .setContentText(String.valueOf(progress) + "%");
        // The branches pick one text: an empty URL replaces the percent with a system-error
        // message, an error shows the download-failed text, and only a normal update adds a 0 to
        // 100 progress bar.
        if (AndroidUtil.isEmpty(url)) {
            builder.setContentText(getString(R.string.toast_system_error));
        } else if (isError) {
            builder.setContentText(getString(R.string.text_download_failed));
        } else {
            builder.setProgress(100, progress, false);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26. The id matches the one given to the builder, and creating a
        // channel that already exists with the same values changes nothing, so repeating this on
        // every update is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(MainApplication.getContext().getPackageName(), TAG, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed id makes each call replace the previous notification, and setOnlyAlertOnce keeps
        // those updates silent after the first.
        notificationManager.notify(-100, builder.build());
    }

    private void startDownload() {
        BaseRequesParams params = new BaseRequesParams(url);
        String fileName = AndroidUtil.getSystemFilePath(this) + "/zaltanix.apk";
        File file = new File(fileName);
        // With setAutoRename(false), the download reuses the name zaltanix.apk, so any earlier
        // file is removed first.
        if (file.exists()) {
            file.delete();
        }
        params.setSaveFilePath(AndroidUtil.getSystemFilePath(this) + "/zaltanix.apk");
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Log.i(TAG, "onLoading: total-" + total + ";current-" + current);
                // Float division avoids integer truncation to 0 before the multiply: 500 of 2000
                // bytes gives 0.25 * 100 = 25 percent.
                showProgress((int) (((float) current / total) * 100), false);
            }

            @Override
            public void onSuccess(File result) {
                // Checked before install, so a package signed by a different certificate is never
                // handed to the installer.
                if (!hasSameSignatures(result)) {
                    if (result != null && result.exists()) {
                        result.delete();
                    }
                    showProgress(0, true);
                    return;
                }
                showProgress(100, false);
                AndroidUtil.installApp(UpdateService.this, result);
                notificationManager.cancel(-100);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                showProgress(0, true);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Returns true only when the archive's signatures and the installed app's signatures form
     * equal sets, so order and duplicates don't matter. A missing file, an unreadable archive, an
     * archive with no signatures or missing package info all give false.
     */
    private boolean hasSameSignatures(File apk) {
        if (apk == null || !apk.exists()) {
            return false;
        }
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed == null || installed.signatures == null) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
