/*
 * Shows an edit box prefilled from the incoming "department" extra, with the keyboard forced open.
 * The back arrow closes without saving. The complete button trims the text and rejects a blank
 * entry with a toast, keeping the screen open; otherwise it writes the text through
 * SharedPreferencesUtils under USER_DEPARTMENT and finishes. onCreate must call initView before
 * touching the edit box, because the views are null until then.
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
 * Edits the department passed in as the "department" extra; only a non-blank entry lets the
 * complete button close the screen, and it is stored as the user's department, which
 * PersonalDataActivity shows.
 */
public class DepartmentPersonnelActivity  extends AppCompatActivity implements View.OnClickListener {
    private ImageView appBack;
    private TextView departmentActivityComplete;
    private EditText departmentActivityEdittext;
    /**
     * Holds the trimmed text from the last submit; the local of the same name in onCreate does not
     * set it.
     */
    private String department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_personnel);
        initView();
        Intent intent = getIntent();
        String department = intent.getStringExtra("department");
        departmentActivityEdittext.setText(department);
        // Runs after setText, so the box already holds the old value when it takes focus.
        showSoftInputFromWindow(this,departmentActivityEdittext);

    }

    /**
     * Makes the box focusable, focuses it and sets the window's soft input state to always
     * visible, so the keyboard opens with the screen.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


    private void initView() {
        appBack = (ImageView) findViewById(R.id.app_back);
        departmentActivityComplete = (TextView) findViewById(R.id.department_activity_complete);
        departmentActivityEdittext = (EditText) findViewById(R.id.department_activity_edittext);

        appBack.setOnClickListener(this);
        departmentActivityComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {

            case R.id.department_activity_complete:
                submit();
                break;
            case R.id.app_back:
                DepartmentPersonnelActivity.this.finish();
        }


    }
    private void submit() {
        // validate
        department = departmentActivityEdittext.getText().toString().trim();
        // Blank input, including text of only spaces since it was trimmed, stops here and the
        // activity stays open.
        if (TextUtils.isEmpty(department)) {
            VdsAgent.showToast(Toast.makeText(this, "不能为空,请重新填写部门", Toast.LENGTH_SHORT));
            return;
        }
        // Saved only after validation; the finish below returns to whatever screen started this
        // one.
        SharedPreferencesUtils.setString(this, SharedPreferencesUtils.USER_DEPARTMENT, department);
        DepartmentPersonnelActivity.this.finish();
    }

}
