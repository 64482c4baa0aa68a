/*
 * Runs the first step of password recovery: the user enters a phone number, asks the server for an
 * auth code, then submits that code to be checked. Two text watchers copy the inputs into phone
 * and code and enable the buttons only when the phone passes AndroidUtil.isPhoneNumber and the
 * code has four characters. getCode may get back an image code instead; showImageCodeDialog then
 * asks for it, and a correct entry calls getCode again with it. A 60-second CountDownTimer held in
 * timer relabels the get-code button. A successful checkCode passes phone and code on to
 * ForgetPwdSetActivity.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.request.BaseResponse;
import com.velrefen.model.request.GetAuthCodeResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.view.ImageCodeView;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForgetPwdCodeActivity extends BaseAppCompatActivity {
    private static final String TAG = "ForgetPwdCodeActivity";
    @ViewInject(R.id.back)
    private TextView back;
    @ViewInject(R.id.forget_pwd_account)
    private EditText editPhone;
    @ViewInject(R.id.forget_pwd_auth_code)
    private EditText editCode;
    @ViewInject(R.id.forget_pwd_get_code)
    private Button btnGetCode;
    @ViewInject(R.id.forget_pwd_next_step)
    private Button btnNext;
    /**
     * Image-code dialog, built on first need and reused afterwards; null until then.
     */
    private Dialog dialog = null;
    /**
     * Latest phone text, copied in by the phone watcher and read by all three requests.
     */
    private String phone = "";
    /**
     * Latest auth-code text from the code watcher; its length of four is one of the conditions for
     * enabling the next-step button.
     */
    private String code = "";
    /**
     * Expected image code from the last server reply; the dialog's watcher compares typed input
     * against it.
     */
    private String imageCode = "";
    /**
     * The running resend countdown, or null when none runs; countDown starts a new one only while
     * it is null.
     */
    private CountDownTimer timer = null;
    /**
     * Views injected from the dialog layout; created together with dialog, so it is non-null
     * whenever dialog is.
     */
    private ImageCodeHolder imageCodeHolder;

    @Override
    protected int getView() {
        return R.layout.activity_forget_pwd_code;
    }

    @Override
    protected void initLayout() {
        /*设置状态栏颜色*/
        Window window = getWindow();
        // This flag is required for setStatusBarColor to take effect, so the two calls go
        // together.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.white));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tests the fresh editable text rather than phone, which is only updated at the
                // end; typing a valid phone after a four-character code also enables next-step.
                if(AndroidUtil.isPhoneNumber(editable.toString())) {
                    btnGetCode.setEnabled(true);
                    if(timer == null) {
                        btnGetCode.setEnabled(true);
                    }
                    if(code.length() == 4) {
                        btnNext.setEnabled(true);
                    }
                }
                else {
                    btnGetCode.setEnabled(false);
                }
                // Stored after the checks so the code watcher and the requests see the current
                // phone.
                phone = editable.toString();
            }
        });
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Relies on the stored phone, so next-step turns on only when a valid phone is
                // already entered; e.g. "1234" enables it, "123" disables it.
                if(AndroidUtil.isPhoneNumber(phone) && editable.length() == 4) {
                    btnNext.setEnabled(true);
                }
                else {
                    btnNext.setEnabled(false);
                }
                code = editable.toString();
            }
        });
    }

    /**
     * Dispatches clicks by view id; the get-code button sends a null image code, so the first
     * request carries none.
     */
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget_pwd_get_code:
                getCode(null);
                break;
            case R.id.forget_pwd_next_step:
                checkCode();
                break;
        }
    }

    /**
     * Requests an auth code for phone, with imageCode null on the first try and the confirmed
     * image code when retried from the dialog.
     */
    public void getCode(String imageCode) {
        if(!AndroidUtil.isNetWorkAvailable(this)) {
            VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_connect_network, Toast.LENGTH_SHORT));
            return;
        }
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getAuthCode(phone, imageCode));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The countdown starts on every successful HTTP reply, before the body is parsed,
                // including replies that ask for an image code or report an error.
                countDown();
                Log.i(TAG, "onSuccess: 获取验证码-" + result);
                GetAuthCodeResponse response = GsonUtil.getObject(result, GetAuthCodeResponse.class);
                if (response != null) {
                    // A non-empty code in the reply means image verification is needed: it becomes
                    // the expected image code and the dialog opens, with no toast.
                    if(AndroidUtil.isNotEmpty(response.getCode())) {
                        ForgetPwdCodeActivity.this.imageCode = response.getCode();
                        showImageCodeDialog();
                        return;
                    }
                    // No error code means the auth code was sent.
                    if (AndroidUtil.isEmpty(response.getErrorCode())) {
                        VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.forget_pwd_toast_code_success, Toast.LENGTH_SHORT));
                    }
                    else {
                        // On error code 608 the countdown is cancelled and cleared and the label
                        // restored, re-enabling the button only for a valid phone; the server's
                        // message is shown in every error case.
                        if("608".equals(response.getErrorCode())) {
                            timer.cancel();
                            timer = null;
                            btnGetCode.setText(R.string.button_get_auth_code);
                            if(AndroidUtil.isPhoneNumber(phone)) {
                                btnGetCode.setEnabled(true);
                            }
                        }
                        VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT));
                    }
                }
                else {
                    VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request shows a failure toast and re-enables the button so the user can
                // retry.
                VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.forget_pwd_toast_code_fail, Toast.LENGTH_SHORT));
                btnGetCode.setEnabled(true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                btnGetCode.setEnabled(true);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Fetches a new image code for the same phone, from the dialog's image or refresh button;
     * unlike getCode it starts no countdown, and a reply with neither code nor error counts as
     * failure.
     */
    public void refreshImageCode() {
        if(!AndroidUtil.isNetWorkAvailable(this)) {
            VdsAgent.showToast(Toast.makeText(this, R.string.toast_connect_network, Toast.LENGTH_SHORT));
            return;
        }
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getRefreshImageCode(phone));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: 获取验证码-" + result);
                GetAuthCodeResponse response = GsonUtil.getObject(result, GetAuthCodeResponse.class);
                if (response != null) {
                    if(AndroidUtil.isNotEmpty(response.getCode())) {
                        // With the dialog already showing, showImageCodeDialog only redraws the
                        // code, so the typed input is kept.
                        imageCode = response.getCode();
                        showImageCodeDialog();
                        return;
                    }
                    if (AndroidUtil.isEmpty(response.getErrorCode())) {
                        VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.forget_pwd_toast_code_fail, Toast.LENGTH_SHORT));
                    }
                    else {
                        VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT));
                    }
                }
                else {
                    VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.forget_pwd_toast_code_fail, Toast.LENGTH_SHORT));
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
     * Verifies the code with the server; phone and code are joined by "|", e.g. phone "P" and code
     * "1234" give "P|1234".
     */
    public void checkCode() {
        if(!AndroidUtil.isNetWorkAvailable(this)) {
            VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_connect_network, Toast.LENGTH_SHORT));
            return;
        }
        String param = phone + "|" + code;
        BaseRequesParams params = new BaseRequesParams(HttpConstant.checkCode(param));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "onSuccess: 校验验证码-" + result);
                BaseResponse response = GsonUtil.getObject(result, BaseResponse.class);
                if (response != null) {
                    Log.d(TAG, "onSuccess: " + response.getErrorCode());
                    // Error code "0" means the code is valid; phone and code go to
                    // ForgetPwdSetActivity under the extra keys it reads, and this screen finishes
                    // so back does not return here.
                    if (response.getErrorCode().equals("0")) {
                        Intent intent = new Intent(ForgetPwdCodeActivity.this, ForgetPwdSetActivity.class);
                        intent.putExtra("forget_pwd_account", phone);
                        intent.putExtra("forget_pwd_code", code);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, response.getErrorMessage(), Toast.LENGTH_SHORT));
                    }
                }
                else {
                    VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server failure shows the generic system-error toast.
                VdsAgent.showToast(Toast.makeText(ForgetPwdCodeActivity.this, R.string.toast_system_error, Toast.LENGTH_SHORT));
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
     * 60000 ms in 1000 ms ticks; the label shows whole seconds by integer division, e.g. 59500 ms
     * left shows "59".
     */
    private void countDown() {
        // Keeps a repeated success from starting a second timer while one is running.
        if(timer == null) {
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btnGetCode.setText(String.format(getString(R.string.forget_pwd_text_time_left), String.valueOf(millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Clearing timer lets the next successful request start a fresh countdown.
                    timer = null;
                    btnGetCode.setText(R.string.button_get_auth_code);
                    if(AndroidUtil.isPhoneNumber(phone)) {
                        btnGetCode.setEnabled(true);
                    }
                }
            }.start();
        }
    }

    /**
     * Three cases: if the dialog is showing, only the drawn code changes; if it exists but is
     * hidden, it is shown again; if it does not exist, it is built first. Showing also clears the
     * error label and the input.
     */
    private void showImageCodeDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                imageCodeHolder.imageCodeView.setCode(imageCode);
            }
            else {
                if (dialog == null) {
                    dialog = new Dialog(this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    View imageCodeView = View.inflate(this, R.layout.layout_image_code, null);
                    imageCodeHolder = new ImageCodeHolder();
                    // Binds the holder's annotated fields to views in the inflated dialog layout.
                    x.view().inject(imageCodeHolder, imageCodeView);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
                    imageCodeHolder.editImage.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            String code = editable.toString();
                            // Compares only when the typed length matches the expected length,
                            // e.g. a four-character code at the fourth character; a case-sensitive
                            // match dismisses the dialog and retries getCode with the image code,
                            // a mismatch shows the error label, and any other length hides it.
                            if(code.length() == imageCode.length()) {
                                if(code.equals(imageCode)) {
                                    dialog.dismiss();
                                    getCode(imageCode);
                                }
                                else {
                                    imageCodeHolder.txtError.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                imageCodeHolder.txtError.setVisibility(View.GONE);
                            }
                        }
                    });
                    dialog.setContentView(imageCodeView);
                    imageCodeHolder.imageCodeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            refreshImageCode();
                        }
                    });
                    imageCodeHolder.btnRefresh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            refreshImageCode();
                        }
                    });
                }
                // The code is drawn after showing; clearing the input then runs the watcher on
                // empty text, which hides the error label because imageCode is non-empty here.
                VdsAgent.showDialog(dialog);
                imageCodeHolder.imageCodeView.setCode(imageCode);
                imageCodeHolder.txtError.setVisibility(View.GONE);
                imageCodeHolder.editImage.setText("");
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Holds the dialog's views; fields are filled by x.view().inject in showImageCodeDialog.
     */
    private class ImageCodeHolder {
        @ViewInject(R.id.image_code_view)
        public ImageCodeView imageCodeView;
        @ViewInject(R.id.image_code_refresh)
        public ImageView btnRefresh;
        @ViewInject(R.id.image_code_input)
        public EditText editImage;
        @ViewInject(R.id.image_code_error)
        public TextView txtError;
    }
}
