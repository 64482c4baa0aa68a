/*
 * Shows the logged-in user's profile, read from SharedPreferences, and opens an editor screen when
 * the name, department, duty or mailbox row is tapped. initView binds the seven views once, right
 * after the layout is set in onCreate. onStart then fills every text again each time the screen
 * becomes visible. For the duty row, a non-empty "DUTY" extra on the launching intent takes
 * priority over the stored USER_POSITION. onClick passes each editor the text shown on screen, not
 * the stored value, so an extra-supplied duty is what the duty editor receives.
 */
package com.velrefen.activity.personal_activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.SharedPreferencesUtils;

/**
 * Shows the stored profile of the logged-in user; the name, department, duty and mailbox rows
 * open their editors with the shown value. A "DUTY" extra (from DutyPersonnelActivity) replaces
 * the stored duty.
 */
public class PersonalDataActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView appBack;
    private TextView nameText;
    private TextView departmentText;
    private TextView dutyText;
    private TextView mailboxText;
    private TextView mobileText;
    private TextView companyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        // Must stay after setContentView, because findViewById only finds ids in the layout that
        // has already been inflated.
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read again on every start, so the screen follows any stored change.
        nameText.setText(SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_NAME, ""));
        departmentText.setText(SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_DEPARTMENT, ""));
        // getIntent returns the same launching intent on every onStart of this instance. So once a
        // "DUTY" extra is present, it overrides the stored position on every return to the screen.
        // A missing or empty extra falls back to storage.
        String duty = getIntent().getStringExtra("DUTY");
        dutyText.setText(AndroidUtil.isNotEmpty(duty) ? duty
                : SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_POSITION, ""));
        mailboxText.setText(SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_EMAIL, ""));
        mobileText.setText(SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_MOBILE, ""));
        companyText.setText(SharedPreferencesUtils.getString(this, SharedPreferencesUtils.USER_COMPANY_NAME, ""));
    }

    /**
     * Only the back button and four row containers get click listeners. The mobile and company
     * rows have none, so they are display-only.
     */
    private void initView() {
        appBack = (ImageView) findViewById(R.id.app_back);
        nameText = (TextView) findViewById(R.id.personal_data_name_text);
        departmentText = (TextView) findViewById(R.id.personal_data_department_text);
        dutyText = (TextView) findViewById(R.id.personal_data_duty_text);
        mailboxText = (TextView) findViewById(R.id.personal_data_mailbox_text);
        mobileText = (TextView) findViewById(R.id.personal_data_mobile_text);
        companyText = (TextView) findViewById(R.id.personal_data_company_text);

        // Listeners go on the row containers rather than on the text views, so tapping anywhere on
        // a row counts; onClick tells the rows apart by view id.
        appBack.setOnClickListener(this);
        findViewById(R.id.personal_data_name).setOnClickListener(this);
        findViewById(R.id.personal_data_department).setOnClickListener(this);
        findViewById(R.id.personal_data_duty).setOnClickListener(this);
        findViewById(R.id.personal_data_mailbox).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the tracking agent first.
        VdsAgent.onClick(this, v);
        Intent intent;
        // Any id not listed falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.app_back:
                // Back only closes this screen; nothing is written to storage here.
                finish();
                break;
            case R.id.personal_data_name:
                intent = new Intent(this, NamePersonnelActivity.class);
                intent.putExtra("name", nameText.getText().toString());
                startActivity(intent);
                break;
            case R.id.personal_data_department:
                intent = new Intent(this, DepartmentPersonnelActivity.class);
                intent.putExtra("department", departmentText.getText().toString());
                startActivity(intent);
                break;
            // The duty editor receives its value under the key "post", not "duty". The value is
            // the text currently shown, which may have come from the "DUTY" extra rather than
            // storage.
            case R.id.personal_data_duty:
                intent = new Intent(this, DutyPersonnelActivity.class);
                intent.putExtra("post", dutyText.getText().toString());
                startActivity(intent);
                break;
            case R.id.personal_data_mailbox:
                intent = new Intent(this, MailboxActivity.class);
                intent.putExtra("mailbox", mailboxText.getText().toString());
                startActivity(intent);
                break;
        }
    }
}
