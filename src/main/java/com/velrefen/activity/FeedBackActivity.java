/*
 * Collects feedback from four preset checkboxes and a free-text field, and posts it to the
 * feedback endpoint together with user details from preferences and device details from Build.
 * Checkbox and text changes both switch the submit button on or off, and the last such event
 * decides. Submitting disables the button, and the success or error callback re-enables it and
 * shows a result dialog.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class FeedBackActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher {

    @ViewInject(R.id.edtext)
    private EditText edittext;
    @ViewInject(R.id.check_1)
    private CheckBox check_1;
    @ViewInject(R.id.check_2)
    private CheckBox check_2;
    @ViewInject(R.id.check_3)
    private CheckBox check_3;
    @ViewInject(R.id.check_4)
    private CheckBox check_4;
    @ViewInject(R.id.iv_1)
    private ImageView iv_1;
    @ViewInject(R.id.iv_2)
    private ImageView iv_2;
    @ViewInject(R.id.iv_3)
    private ImageView iv_3;
    @ViewInject(R.id.iv_4)
    private ImageView iv_4;
    @ViewInject(R.id.btn_feed)
    private Button btn_feed;

    @ViewInject(R.id.number_text)
    private TextView numberText;

    @ViewInject(R.id.app_back)
    private ImageView app_back;

    @Override
    protected int getView() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected void initLayout() {
        btn_feed.setOnClickListener(this);
        app_back.setOnClickListener(this);
        check_1.setOnCheckedChangeListener(this);
        check_2.setOnCheckedChangeListener(this);
        check_3.setOnCheckedChangeListener(this);
        check_4.setOnCheckedChangeListener(this);
        edittext.addTextChangedListener(this);
    }

    @Override
    protected void initData() {
    }

    /**
     * Each checkbox first recomputes whether submitting is allowed, then recolours itself and
     * shows or hides its marker image. The pairs are check_1 with iv_1, check_2 with iv_4, check_3
     * with iv_2 and check_4 with iv_3.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.check_1:
                submitIsEnbale();
                setColor(check_1, isChecked, iv_1);
                break;
            case R.id.check_2:
                submitIsEnbale();
                setColor(check_2, isChecked, iv_4);
                break;
            case R.id.check_3:
                submitIsEnbale();
                setColor(check_3, isChecked, iv_2);
                break;
            case R.id.check_4:
                submitIsEnbale();
                setColor(check_4, isChecked, iv_3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_back:
                FeedBackActivity.this.finish();
                break;
            case R.id.btn_feed:
                // Disabled before posting so repeated taps do not send twice; onSuccess or onError
                // enables it again.
                btn_feed.setEnabled(false);
                submitFeed();
                break;
            default:
                break;
        }
    }

    private void submitFeed() {
        // The presets are joined in the order 1, 4, 2, 3, and an unchecked box still adds a bare
        // comma, except the last. Example: only check_2 checked with text "B" gives ",,B,"; all
        // four give "A,D,B,C".
        String feed_1 = check_1.isChecked() ? check_1.getText() + "," : ",";
        String feed_4 = check_4.isChecked() ? check_4.getText() + "," : ",";
        String feed_2 = check_2.isChecked() ? check_2.getText() + "," : ",";
        String feed_3 = check_3.isChecked() ? check_3.getText() + "," : "";
        String data = feed_1 + feed_4 + feed_2 + feed_3;

        // Sent even when empty, since a checked box alone enables submitting.
        String content = edittext.getText().toString();

        String phone = SharedPreferencesUtils.getString(this, "user_mobile");
        String name = SharedPreferencesUtils.getString(this, "user_company_name");

        String appName = getString(R.string.app_name);
        String phoneSystem = Build.VERSION.RELEASE;
        String phoneBrand = Build.MODEL;
        String phoneManufacturer = Build.MANUFACTURER;

        // Joined with pipes: mobile, company name, app name, OS release and device model.
        String head = phone + "|" + name + "|" + appName + "|" + phoneSystem + "|" + phoneBrand;
        BaseRequesParams per = new BaseRequesParams(HttpConstant.sendFeedBack());
        per.addBodyParameter("v", head);// 用户与设备信息
        per.addBodyParameter("preset_problem", data);//选项
        per.addBodyParameter("other_problem", content); //自定义

        org.xutils.x.http().post(per, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Shows the result dialog; getDialog returns null without one if the screen is
                // already finishing.
                getDialog(getString(R.string.feed_successful));
                btn_feed.setEnabled(true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                getDialog(getString(R.string.feed_fail));
                btn_feed.setEnabled(true);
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
     * Checked boxes take the title colour and show their marker; unchecked ones use the other
     * colour and hide it.
     */
    private void setColor(CheckBox check, boolean isChecked, final ImageView img) {
        if (isChecked) {
            check.setTextColor(getResources().getColor(R.color.colorPrimaryTitle));
            img.setVisibility(View.VISIBLE);
        } else {
            check.setTextColor(getResources().getColor(R.color.login_agreement));
            img.setVisibility(View.GONE);
        }

    }

    /**
     * The dialog cannot be cancelled by back or an outside tap; only its button dismisses it. A
     * screen already closed by back, while the request ran, shows none.
     */
    private Dialog getDialog(String msg) {
        if (isFinishing()) {
            return null;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.dailog_lost_connection, null);
        TextView messageText = (TextView) view.findViewById(R.id.textView);
        messageText.setText(msg);
        dialog.setContentView(view);
        // The background is set after setContentView, because the window is used through the
        // dialog.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
        dialog.setCancelable(false);
        VdsAgent.showDialog(dialog);
        view.findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Enabled when at least one box is checked; the text field's state is not considered here.
     */
    private void submitIsEnbale() {
        boolean checkedOne = check_1.isChecked();
        boolean checkedTwo = check_2.isChecked();
        boolean checkedThree = check_3.isChecked();
        boolean checkedFour = check_4.isChecked(); 
        if (checkedOne || checkedTwo || checkedThree ||checkedFour) {
            btn_feed.setEnabled(true);
        } else {
            btn_feed.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the current length against 200, e.g. "37/200".
        numberText.setText(s.length() + "/200");
        // Enabled by any non-empty text, whatever the checkboxes show, and disabled when the text
        // is cleared, even if boxes are checked.
        if (s.length() > 0) {
            btn_feed.setEnabled(true);
        } else {
            btn_feed.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
