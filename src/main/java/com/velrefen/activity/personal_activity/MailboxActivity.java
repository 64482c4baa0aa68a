/*
 * Shows an edit box prefilled from the incoming "mailbox" extra, focuses it and keeps the keyboard
 * open. When the trimmed text is not blank, the complete button stores it under USER_EMAIL through
 * SharedPreferencesUtils and finishes; the back arrow finishes without saving. No format check is
 * made, so any non-blank text is accepted.
 */
package com.velrefen.activity.personal_activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.util.SharedPreferencesUtils;

/**
 * Edits the mailbox passed in as the "mailbox" extra; only a non-blank entry lets the complete
 * button close the screen, and it is stored as the user's email, which PersonalDataActivity shows.
 */
public class MailboxActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView appBack;
    private TextView mailboxActivityComplete;
    private EditText mailboxActivityEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);
        initView();
        Intent intent = getIntent();
        // A missing extra yields null, which leaves the box empty.
        String mailbox = intent.getStringExtra("mailbox");
        mailboxActivityEdittext.setText(mailbox);
        showSoftInputFromWindow(this,mailboxActivityEdittext);


    }

    /**
     * Focus is requested on the box and the window's soft input state is set to always visible, so
     * the keyboard opens with the screen.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.mailbox_activity_complete:
                submit();
                break;
            // Back is the last case, so no break is needed after finish.
            case R.id.app_back:
                MailboxActivity.this.finish();
        }
    }
    private void initView() {
        appBack = (ImageView) findViewById(R.id.app_back);
        mailboxActivityComplete = (TextView) findViewById(R.id.mailbox_activity_complete);
        mailboxActivityEdittext=(EditText) findViewById(R.id.mailbox_activity_edittext);
        appBack.setOnClickListener(this);
        mailboxActivityComplete.setOnClickListener(this);
    }

    private void submit() {
        // validate
        if (TextUtils.isEmpty(mailboxActivityEdittext.getText().toString().trim())) {
            VdsAgent.showToast(Toast.makeText(this, "不能为空,请重写填写邮箱", Toast.LENGTH_SHORT));
            return;
        }
            SharedPreferencesUtils.setString(this, SharedPreferencesUtils.USER_EMAIL, mailboxActivityEdittext.getText().toString().trim());
            finish();

    }
}
