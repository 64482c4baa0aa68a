/*
 * Screen for changing the user's password. Each of the three fields has a MyTextWatcher that
 * copies its text into oldPwd, newPwd or confirmPwd on every edit, and submit validates those
 * copies rather than the views. Once the checks pass, it sends one GET request built from the
 * stored user id and both passwords, with a loading dialog shown while the request runs. An error
 * code of "0" returns RESULT_OK and finishes the screen.
 */
package com.velrefen.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.request.BaseResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ResetPwdActivity extends BaseAppCompatActivity {
    @ViewInject(R.id.reset_pwd_old)
    private EditText editOld;
    @ViewInject(R.id.reset_pwd_new)
    private EditText editNew;
    @ViewInject(R.id.reset_pwd_confirm)
    private EditText editConfirm;
    @ViewInject(R.id.reset_pwd_submit)
    private Button btnSubmit;

    /**
     * These start empty, so checkSubmit treats a field the user never touched as empty rather than
     * null.
     */
    private String oldPwd = "";
    private String newPwd = "";
    private String confirmPwd = "";
    private String userId;
    private boolean isNewShow;
    private boolean isConfirmShow;

    @Override
    protected int getView() {
        return R.layout.activity_reset_pwd;
    }


    @Override
    protected void initLayout() {
        editOld.addTextChangedListener(new MyTextWatcher(editOld));
        editNew.addTextChangedListener(new MyTextWatcher(editNew));
        editConfirm.addTextChangedListener(new MyTextWatcher(editConfirm));

    }

    @Override
    protected void initData() {
        // Read from SharedPreferences under "user_id"; an empty string is used when nothing is
        // stored.
        userId = SharedPreferencesUtils.getString(this, "user_id", "");
    }

    public void submit() {
        if (!checkSubmit()) return;
        final Dialog dialog = Utils.showLoadingView(this, getString(R.string.reset_pwd_text_loading));
        // Joined as userId|old|new for HttpConstant.alterPass, so a password containing '|' adds
        // extra segments to this string.
        String params = userId + "|" + oldPwd + "|" + newPwd;
        BaseRequesParams baseRequesParams = new BaseRequesParams(HttpConstant.alterPass(params));
        x.http().get(baseRequesParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A non-null response with errorCode "0" succeeds. Any other code shows the
                // server's errorMessage, and a body that fails to parse shows the generic failure
                // toast.
                BaseResponse response = GsonUtil.getObject(result, BaseResponse.class);
                Activity activity = ResetPwdActivity.this;
                if (response != null) {
                    if (response.getErrorCode().equals("0")) {
                        VdsAgent.showToast(Toast.makeText(activity, R.string.reset_pwd_toast_success, Toast.LENGTH_SHORT));
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        VdsAgent.showToast(Toast.makeText(activity, response.getErrorMessage(), Toast.LENGTH_SHORT));
                    }

                } else {
                    VdsAgent.showToast(Toast.makeText(activity, R.string.reset_pwd_toast_fail, Toast.LENGTH_SHORT));
                }
                dialog.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dialog.dismiss();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dialog.dismiss();

            }

            @Override
            public void onFinished() {
                // onFinished also dismisses, so the loading dialog closes whichever callbacks run.
                dialog.dismiss();

            }
        });
    }

    /**
     * Runs the checks in order and stops at the first failure with a toast: network, non-empty old
     * password, new password of at least 6 characters, confirmation of at least 6, then an exact
     * match. For example, a new password of "abc12" fails on length before the match is compared.
     */
    private boolean checkSubmit() {
        if (!AndroidUtil.isNetWorkAvailable(this)) {
            VdsAgent.showToast(Toast.makeText(this, R.string.toast_connect_network, Toast.LENGTH_SHORT));
            return false;
        }
        if (AndroidUtil.isEmpty(oldPwd)) {
            VdsAgent.showToast(Toast.makeText(this, R.string.reset_pwd_hint_old, Toast.LENGTH_SHORT));
            return false;
        }
        if (AndroidUtil.isEmpty(newPwd) || newPwd.length() < 6) {
            VdsAgent.showToast(Toast.makeText(this, R.string.reset_pwd_hint_new, Toast.LENGTH_SHORT));
            return false;
        }
        if (AndroidUtil.isEmpty(confirmPwd) || confirmPwd.length() < 6) {
            VdsAgent.showToast(Toast.makeText(this, R.string.reset_pwd_hint_new, Toast.LENGTH_SHORT));
            return false;
        }
        if (!newPwd.equals(confirmPwd)) {
            VdsAgent.showToast(Toast.makeText(this, R.string.reset_pwd_toast_diff_pwd, Toast.LENGTH_SHORT));

            return false;
        }
        return true;
    }

    /**
     * The submit button runs submit, and top_left closes the screen without sending anything.
     */
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int i = v.getId();
        if (i == R.id.reset_pwd_submit) {
            submit();

        } else if (i == R.id.top_left) {
            finish();

        }
    }

    /**
     * Each instance is bound to one EditText, and afterTextChanged switches on that view's id to
     * pick which password copy to update. A view with any other id updates nothing.
     */
    class MyTextWatcher implements TextWatcher {
        private View v;

        public MyTextWatcher(View view) {
            v = view;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (v.getId()) {
                case R.id.reset_pwd_old:
                    oldPwd = s.toString();
                    break;
                case R.id.reset_pwd_new:
                    newPwd = s.toString();
                    break;
                case R.id.reset_pwd_confirm:
                    confirmPwd = s.toString();
                    break;
            }
        }
    }
}
