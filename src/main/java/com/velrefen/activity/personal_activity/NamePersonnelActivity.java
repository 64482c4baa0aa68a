/*
 * Shows an edit box prefilled from the incoming "name" extra and opens the keyboard on it. The
 * complete button trims the text and rejects blank input with a toast; otherwise it stores the
 * text under USER_NAME through SharedPreferencesUtils and finishes. The back arrow finishes
 * without saving. initView runs first in onCreate because every later step uses the views it looks
 * up.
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
 * Edits the name passed in as the "name" extra; only a non-blank entry lets the complete button
 * close the screen, and it is stored as the user's name, which PersonalDataActivity shows.
 */
public class NamePersonnelActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView appBack;
    private TextView nameActivityComplete;
    /**
     * Last trimmed entry, set by submit; the final local in onCreate shadows it and does not fill
     * it.
     */
    private String  name;
    private EditText nameActivityEdittext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_namepersonnel);
        initView();
        Intent intent = getIntent();
        final String name = intent.getStringExtra("name");
        nameActivityEdittext.setText(name);
        showSoftInputFromWindow(this,nameActivityEdittext);

    }

    /**
     * Focuses the given box and sets the window's soft input state to always visible, so the
     * keyboard appears as the screen opens.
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
            case R.id.name_activity_complete:
                submit();
                break;
            case R.id.app_back:
                NamePersonnelActivity.this.finish();
        }
    }
    private void initView() {
        appBack = (ImageView) findViewById(R.id.app_back);
        nameActivityComplete = (TextView) findViewById(R.id.name_activity_complete);
        nameActivityEdittext = (EditText) findViewById(R.id.name_activity_edittext);
        appBack.setOnClickListener(this);
        nameActivityComplete.setOnClickListener(this);
    }

    private void submit() {
        // validate
        name = nameActivityEdittext.getText().toString().trim();
        // Input of only whitespace trims to empty and is rejected; the screen stays open for
        // another try.
        if (TextUtils.isEmpty(name)) {
            VdsAgent.showToast(Toast.makeText(this, "不能为空,请重新填写名字", Toast.LENGTH_SHORT));
            return;
        }
        // The name is stored exactly as trimmed, with no length or character checks.
        SharedPreferencesUtils.setString(this, SharedPreferencesUtils.USER_NAME, name);
        NamePersonnelActivity.this.finish();



    }
}
