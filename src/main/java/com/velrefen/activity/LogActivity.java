/*
 * Shows a lost-connection dialog as soon as it opens and, on the dialog's button, logs the user
 * out locally. The web socket is disconnected before the dialog appears. The dialog can't be
 * dismissed with back or outside taps, so the button is the only way on.
 */
package com.velrefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.application.MainApplication;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.websocket.WebSocketClient;

public class LogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        showLostConnectionDialog();
    }
    public void showLostConnectionDialog() {
        WebSocketClient.getInstance().disConnect();
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.dailog_lost_connection, null);
        View btn = view.findViewById(R.id.btn);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
        dialog.setCancelable(false);
        VdsAgent.showDialog(dialog);
        // Clears the app-wide assistant counters and the saved user id, position and name. It then
        // opens LoginActivity in a new task that replaces the existing one, so back cannot return
        // to the old screens.
        btn.setOnClickListener(v -> {
            MainApplication.ASSISTANT_UNREAD_COUNT = 0;
            MainApplication.CONTENT_TYPE = "";
            MainApplication.ASSISTANT_MESSAGE = "";

            SharedPreferencesUtils.setString(LogActivity.this, "user_id", null);
            SharedPreferencesUtils.setString(LogActivity.this, "user_position", null);
            SharedPreferencesUtils.setString(LogActivity.this, "user_name", null);
            dialog.dismiss();

            Intent intent = new Intent(LogActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
