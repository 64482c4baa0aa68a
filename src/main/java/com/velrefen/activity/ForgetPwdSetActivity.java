/*
 * Runs the second step of password recovery: it takes the phone number and verified code that
 * ForgetPwdCodeActivity sent as intent extras and collects a new password twice. Watchers copy
 * both inputs into newPwd and confirmPwd. submit runs checkSubmit first, then sends phone, code
 * and new password joined by "|". On success the phone is saved as the stored user account and the
 * screen closes.
 */
package com.velrefen.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetPwdSetActivity extends BaseAppCompatActivity {
    private static final String TAG = "ForgetPwdSetActivity";
    @ViewInject(R.id.forget_pwd_new)
    private EditText editNew;
    @ViewInject(R.id.forget_pwd_confirm)
    private EditText editConfirm;

    /**
     * Both passwords start empty, so a submit with no typing fails the length check.
     */
    private String newPwd = "";
    private String confirmPwd = "";
    /**
     * Filled from intent extras in initData; null if the extra was absent.
     */
    private String phone;
    private String code;

    @Override
    protected int getView() {
        return R.layout.activity_forget_set_pwd;
    }

    @Override
    protected void initLayout() {
        /*设置状态栏颜色*/
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.white));

        // The watchers only copy text; all validation waits until submit.
        editConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                confirmPwd = s.toString();
            }
        });
        editNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                newPwd = s.toString();
            }
        });

    }

    @Override
    protected void initData() {
        // Keys must match those put by ForgetPwdCodeActivity.checkCode.
        phone = getIntent().getStringExtra("forget_pwd_account");
        code = getIntent().getStringExtra("forget_pwd_code");
    }

    private void submit() {
        if (!checkSubmit()) {
            return;
        }
        // e.g. phone "P", code "1234" and password "abc123" give "P|1234|abc123".
        String param = phone + "|" + code + "|" + newPwd;
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getUrlNew(HttpConstant.FORGET_SET_PWD, param));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: 设置密码-" + result);
                BaseResponse response = GsonUtil.getObject(result, BaseResponse.class);
                if (response != null) {
                    // Error code "0" means success; the phone is saved under "user_account" before
                    // closing.
                    if (response.getErrorCode().equals("0")) {
                        SharedPreferencesUtils.setString(ForgetPwdSetActivity.this, "user_account", phone);
                        VdsAgent.showToast(Toast.makeText(ForgetPwdSetActivity.this, R.string.forget_pwd_toast_success, Toast.LENGTH_SHORT));
                        finish();
                    }
                    else {
                        VdsAgent.showToast(Toast.makeText(ForgetPwdSetActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT));
                    }
                }
                else {
                    VdsAgent.showToast(Toast.makeText(ForgetPwdSetActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                VdsAgent.showToast(Toast.makeText(ForgetPwdSetActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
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
     * Checks run in order: network, new password length at least 6, confirmation length at least
     * 6, then equality; e.g. "abc123" and "abc124" pass both length checks but fail equality. Both
     * length failures show the same hint.
     */
    private boolean checkSubmit() {
        if(!AndroidUtil.isNetWorkAvailable(this)) {
            VdsAgent.showToast(Toast.makeText(this, R.string.toast_connect_network, Toast.LENGTH_SHORT));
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
     * Dispatches clicks by view id: back closes the screen, the submit button runs submit.
     */
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget_pwd_submit:
                submit();
                break;
        }
    }
}
