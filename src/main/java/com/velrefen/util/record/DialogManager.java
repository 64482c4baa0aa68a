/*
 * Shows and updates a recording overlay dialog with an icon, a voice level image and a text label.
 * showRecordingDialog builds a new dialog each time and binds its three views. The state methods
 * change which views are visible and what they show, but only while that dialog is showing.
 * dimissDialog drops the dialog, so later updates do nothing until it is shown again.
 */
package com.velrefen.util.record;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;

public class DialogManager {
    private Context mContext;
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLable;

    public DialogManager(Context context) {
        this.mContext = context;
    }

    /**
     * Each call replaces mDialog and the view references without dismissing any dialog that was
     * already shown.
     */
    public void showRecordingDialog() {
        mDialog = new Dialog(mContext, R.style.dialog_recording);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.layout_recorder_dialog, null);
        mDialog.setContentView(view);

        mIcon = view.findViewById(R.id.id_recorder_dialog_icon);
        mVoice = view.findViewById(R.id.id_recorder_dialog_voice);
        mLable = view.findViewById(R.id.id_recorder_dialog_label);

        // The dialog is shown through the VdsAgent call rather than by calling show directly.
        VdsAgent.showDialog(mDialog);
    }

    public void recording() {
        // Guarding on isShowing makes each update a no-op after dismissal or before the first
        // show.
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.mipmap.ic_recording);
            mLable.setText(R.string.communication_send_voice_cancel_1);
        }
    }

    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            // Hides the level image so that only the cancel icon and cancel text remain.
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);


            mIcon.setImageResource(R.mipmap.ic_recording_cancel);
            mLable.setText(R.string.communication_send_voice_cancel_2);
        }
    }

    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            // The short-recording warning also hides the level image.
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);

            mIcon.setImageResource(R.mipmap.ic_voice_too_short);
            mLable.setText(R.string.communication_send_voice_short);
        }
    }

    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Nulled only when the dialog was showing; an unshown dialog stays referenced.
            mDialog = null;
        }
    }

    public void setLabel(String text) {
        if (mDialog != null && mDialog.isShowing()) {
            mLable.setText(text);
        }
    }

    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // The level picks a mipmap by name, so level 3 loads ic_recording_v3; getIdentifier
            // returns 0 if no such resource exists.
            int resId = mContext.getResources().getIdentifier("ic_recording_v" + level, "mipmap", mContext.getPackageName());
            mVoice.setImageResource(resId);
        }
    }
}
