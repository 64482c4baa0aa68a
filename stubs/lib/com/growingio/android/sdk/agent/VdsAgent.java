// Stand-in for GrowingIO's VdsAgent (com.growingio.android:vds-android-agent), which is not served.
// The app's bytecode was instrumented so that show()/loadUrl() calls were replaced by these hooks;
// they therefore perform the original action. Click hooks only reported events and do nothing here.
package com.growingio.android.sdk.agent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

public class VdsAgent {

    private VdsAgent() {
    }

    public static void onClick(Object thiz, View view) {
    }

    public static void onClick(Object thiz, DialogInterface dialog, int which) {
    }

    public static void onItemClick(Object thiz, AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onCheckedChanged(Object thiz, CompoundButton button, boolean isChecked) {
    }

    /** Replaces dialog.show(). */
    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    /** Replaces toast.show(). */
    public static void showToast(Toast toast) {
        toast.show();
    }

    /** Replaces webView.loadUrl(url). */
    public static void loadUrl(View webView, String url) {
        ((WebView) webView).loadUrl(url);
    }
}
