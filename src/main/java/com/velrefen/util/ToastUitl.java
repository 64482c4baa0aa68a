/*
 * Shows toasts from anywhere in the app through shared Toast instances built on the application
 * context. The text overloads reuse one toast, so a new message replaces the text and duration of
 * the toast on screen instead of queueing behind it. showToastCenter keeps a second toast with a
 * custom centered layout.
 */
package com.velrefen.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.application.MainApplication;

public class ToastUitl {

    private static Toast toast = null;

    private static Toast toast2 = null;

    /**
     * Only the first call creates the toast; later calls just update it, so every plain show
     * method goes through this one shared instance.
     */
    private static Toast initToast(CharSequence text, int duration) {
        if (toast == null) {
            toast = Toast.makeText(MainApplication.getContext(), text, duration);
        } else {
            toast.setText(text);
            toast.setDuration(duration);
        }
        return toast;
    }

    public static void showShort(CharSequence text) {
        VdsAgent.showToast(initToast(text, Toast.LENGTH_SHORT));
    }

    public static void showShort(int resId) {
        VdsAgent.showToast(initToast(MainApplication.getContext().getResources().getText(resId), Toast.LENGTH_SHORT));
    }

    public static void showLong(CharSequence text) {
        VdsAgent.showToast(initToast(text, Toast.LENGTH_LONG));
    }

    public static void showLong(int resId) {
        VdsAgent.showToast(initToast(MainApplication.getContext().getResources().getText(resId), Toast.LENGTH_LONG));
    }

    public static void show(CharSequence text, int duration) {
        VdsAgent.showToast(initToast(text, duration));
    }

    /**
     * The passed context only resolves the string; the toast itself still comes from the
     * application context.
     */
    public static void show(Context context, int resId, int duration) {
        VdsAgent.showToast(initToast(context.getResources().getText(resId), duration));
    }

    public static Toast showToastCenter(String message) {
        if (toast2 == null) {
            toast2 = new Toast(MainApplication.getContext());
        }
        // A fresh view is inflated on every call and replaces the previous one on the reused
        // toast2; a null or empty message shows blank text.
        View view = LayoutInflater.from(MainApplication.getContext()).inflate(R.layout.view_toast_custom, null);
        TextView mTextView = view.findViewById(R.id.toast_custom_tv);
        if (TextUtils.isEmpty(message)) {
            mTextView.setText("");
        } else {
            mTextView.setText(message);
        }
        toast2.setView(view);
        toast2.setGravity(Gravity.CENTER, 0, 0);
        VdsAgent.showToast(toast2);
        return toast2;
    }
}
