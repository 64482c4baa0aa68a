/*
 * Shows an edit box prefilled from the incoming "post" extra, with the keyboard forced open. The
 * complete button trims the text and, unless it is blank, starts PersonalDataActivity with it as
 * the "DUTY" extra and finishes. Unlike the other edit screens shown, nothing is written to
 * SharedPreferencesUtils here. The back arrow just finishes.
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

public class DutyPersonnelActivity  extends AppCompatActivity implements View.OnClickListener {
    private ImageView appBack;
    private TextView dutyActivityComplete;
    private EditText dutyActivityEdittext;
    /**
     * Trimmed text from the last submit; it is set only in submit.
     */
    private String duty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duty_personnel);
        initView();
        Intent intent = getIntent();
        // Read under the key "post", while the result goes out under "DUTY"; a missing extra gives
        // null, which setText shows as an empty box.
        String post = intent.getStringExtra("post");
        dutyActivityEdittext.setText(post);
        showSoftInputFromWindow(this,dutyActivityEdittext);

    }
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    private void initView() {
        appBack = (ImageView) findViewById(R.id.app_back);
        dutyActivityComplete = (TextView) findViewById(R.id.duty_activity_complete);
        dutyActivityEdittext = (EditText) findViewById(R.id.duty_activity_edittext);

        appBack.setOnClickListener(this);
        dutyActivityComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.app_back:
                finish();
                break;
            case R.id.duty_activity_complete:
                submit();
                break;
        }


    }
    private void submit() {
        // validate
        duty = dutyActivityEdittext.getText().toString().trim();
        // Text of only spaces trims to empty and is rejected here with a toast, leaving the screen
        // open.
        if (TextUtils.isEmpty(duty)) {
            VdsAgent.showToast(Toast.makeText(this, "不能为空,请重新填写职务", Toast.LENGTH_SHORT));
            return;
        }
        // A new PersonalDataActivity instance is started rather than a result being returned, so
        // the value reaches it only through this extra.
        Intent intent = new Intent(this, PersonalDataActivity.class);
        intent.putExtra("DUTY", duty);
        startActivity(intent);
        finish();
    }

}
