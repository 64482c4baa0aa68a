/*
 * Login screen: it fills in the last saved account, checks that both fields are filled, and sends
 * the credentials with an xUtils HTTP GET. When the response carries user info, loginCallback
 * points DBHelper at that user's database and saves the token and profile in shared preferences.
 * It then sets analytics user variables, starts the WebSocket heartbeat, and opens
 * SyncDataActivity before finishing. The login button is disabled from the request until a
 * callback runs. The loading dialog field is shared between doLogin and the callbacks that dismiss
 * it. Login starts from the button or from the Done action on the password field.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.model.UserInfo;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.request.LoginResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.velrefen.websocket.WebSocketClient;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Handles the login, forgot-password and phone-unavailable clicks; the first leads into doLogin,
 * the others open their own screens.
 */
public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    @ViewInject(R.id.login_account)
    private EditText editAccount;
    @ViewInject(R.id.login_password)
    private EditText editPassword;
    @ViewInject(R.id.login_button)
    private Button buttonLogin;
    @ViewInject(R.id.login_agreement)
    private TextView login_agreement;
    /**
     * Loading dialog shown by doLogin once the network check passes; stays null until the first
     * such attempt, and is dismissed by onError and by every branch of loginCallback.
     */
    private Dialog dialog = null;
    /**
     * Account read from preferences in initLayout, as an empty string when none was saved; doLogin
     * compares it with the typed account to decide whether to reset the message sync time.
     */
    private String lastUserAccount = null;

    @Override
    protected int getView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initLayout() {
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));
        AndroidUtil.showInput(editAccount);
        login_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, AgreementActivity.class));
            }
        });

        // Returning false leaves the Done action unconsumed, so the editor's default handling
        // still runs after doLogin.
        editPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                return false;
            }
        });

        // 获取上次登录用户账号
        lastUserAccount = SharedPreferencesUtils.getString(this, "user_account", "");
        // Only a non-empty saved account is filled in, so on first launch the field keeps what the
        // layout gives it.
        if(!TextUtils.isEmpty(lastUserAccount)) {
            editAccount.setText(lastUserAccount);
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        // The analytics agent is told of every click before the double-click guard, so it also
        // sees clicks that are then ignored.
        VdsAgent.onClick(this, view);
        // A click that AndroidUtil reports as a fast double click does nothing for any of the
        // three ids.
        if (!AndroidUtil.isFastDoubleClick()) {
            switch (view.getId()) {
                // 登录
                case R.id.login_button:
                    doLogin();
                    break;
                // 忘记密码
                case R.id.login_forget_pwd:
                    startActivity(new Intent(this, ForgetPwdCodeActivity.class));
                    break;
                // 手机号不可用
                case R.id.login_unavailable:
                    startActivity(new Intent(this, LoginUnavailableActivity.class));
                    break;
            }
        }
    }

    /**
     * 调用登录
     */
    public void doLogin() {
        String account = editAccount.getText().toString();
        final String password = editPassword.getText().toString();

        // Account is checked before password, so only the first empty field is reported and no
        // request is sent.
        if (AndroidUtil.isEmpty(account)) {
            Toast.makeText(this, R.string.toast_none_account_input, Toast.LENGTH_SHORT).show();
        } else if (AndroidUtil.isEmpty(password)) {
            Toast.makeText(this, R.string.toast_none_password_input, Toast.LENGTH_SHORT).show();
        } else {
            // Saved before the network check, so even an offline or failed attempt becomes the
            // prefilled account on the next visit.
            SharedPreferencesUtils.setString(LoginActivity.this, "user_account", account);
            // 设置页面变量公司类型, growingIO
            GrowingIO.getInstance().setPageVariable(this,"company_type","");

            // Disabled to block repeat submits; the offline branch and the success, error and
            // cancel callbacks enable it again.
            buttonLogin.setEnabled(false);
            if (AndroidUtil.isNetWorkAvailable(LoginActivity.this)) {
                // 设置growingIO用户ID,GIO后台查看用户信息
                GrowingIO.getInstance().setUserId(account);
                //登出
                GrowingIO.getInstance().clearUserId();
                // Kept in the field so the asynchronous callbacks can dismiss it later.
                dialog = Utils.showLoadingView(this, getString(R.string.text_login_text_2));

                // 若是切换账号，则更新上次消息拉取时间，使再次登录时，拉取全部数据，而不是增量数据
                if (!account.equals(lastUserAccount)) {
                    // lastUserAccount is an empty string when nothing was saved, so a first login
                    // also resets the time to 0 and fetches everything.
                    SharedPreferencesUtils.setLong(this, "last_message_update_time", 0L);
                }

                // 登录接口
                BaseRequesParams params = new BaseRequesParams(HttpConstant.getLogin(LoginActivity.this, account, password));
                try {
                    // The result arrives asynchronously in the callbacks below; doLogin returns
                    // right after the request is queued.
                    x.http().get(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // Button enabled before parsing; the dialog is left for loginCallback,
                            // which dismisses it on each outcome.
                            buttonLogin.setEnabled(true);
                            loginCallback(result);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // Network or server failure: a generic failure toast, and the dialog
                            // closes so the user can retry.
                            Toast.makeText(LoginActivity.this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
                            buttonLogin.setEnabled(true);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            Toast.makeText(LoginActivity.this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
                            buttonLogin.setEnabled(true);
                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                } catch (Exception e) {
                    // Only exceptions thrown while the get call itself runs land here; later
                    // failures come through onError.
                    e.printStackTrace();
                    Log.d(TAG, "doLogin: try失败");
                    Toast.makeText(this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, R.string.toast_connect_network, Toast.LENGTH_SHORT).show();
                buttonLogin.setEnabled(true);
            }
        }
    }

    /**
     * 登录返回处理
     * @param response 返回信息
     */
    private void loginCallback(String response) {
        // A null result means the body could not be turned into a LoginResponse and is shown as a
        // generic failure in the last branch.
        final LoginResponse loginResponse = GsonUtil.getObject(response, LoginResponse.class);
        if (loginResponse != null) {
            UserInfo userInfo = loginResponse.getUserInfo();
            // A response without user info counts as a rejected login, and the server's error
            // message is shown as the toast.
            if (userInfo != null) {

                // 设置当前DBHelper的用户名,以切换数据库
                DBHelper.setTag(userInfo.getId());

                // 存储Token
                SharedPreferencesUtils.setString(LoginActivity.this, "token", userInfo.getTokenId());
                // 存储userid

                SharedPreferencesUtils.setString(LoginActivity.this, "user_id", userInfo.getId());
                // 存储用户名
                SharedPreferencesUtils.setString(LoginActivity.this, "user_name", userInfo.getName());
                // 存储职务
                SharedPreferencesUtils.setString(LoginActivity.this, "user_position", userInfo.getPosition());
                // 存储部门
                SharedPreferencesUtils.setString(LoginActivity.this, "user_department", userInfo.getDepartment());
                // 存储电话
                SharedPreferencesUtils.setString(LoginActivity.this, "user_mobile", userInfo.getMobile());
                // 存储头像
                String headImage = AndroidUtil.isNotEmpty(userInfo.getHeadImage()) ? userInfo.getHeadImage() : "";
                // A missing head image is stored as an empty string rather than the raw value from
                // the response.
                SharedPreferencesUtils.setString(LoginActivity.this, "user_head_image", headImage);
                // 存储公司名称
                SharedPreferencesUtils.setString(LoginActivity.this, "user_company_name", userInfo.getCompanyName());
                // 存储公司id
                SharedPreferencesUtils.setString(LoginActivity.this, "user_company_id", userInfo.getNewCompanyId());


                // From here on the login counts as a success: analytics user id and profile
                // variables follow.
                Toast.makeText(this,R.string.toast_login_success,Toast.LENGTH_SHORT).show();
                // 按照 GIO 后台定义好的属性，设置登录用户的用户 ID
                GrowingIO growingIO = GrowingIO.getInstance();
                growingIO.setUserId(userInfo.getId());
                growingIO.setPeopleVariable("loginUserId", userInfo.getId());
                growingIO.setPeopleVariable("user_name", userInfo.getName());
                growingIO.setPeopleVariable("company_id", userInfo.getCompanyId());
                growingIO.setPeopleVariable("pay_type", userInfo.getPayType());
                growingIO.setPeopleVariable("authorised_fleet_no", userInfo.getAuthorisedFleetNo());
                growingIO.setPeopleVariable("actual_fleet_no", userInfo.getActualFleetNo());
                growingIO.setPeopleVariable("start_date", userInfo.getStartDate());
                growingIO.setPeopleVariable("expiry_date", userInfo.getExpireDate());

                // Dismissed before the database read and navigation so the dialog does not outlive
                // this screen.
                if (dialog != null) {
                    dialog.dismiss();
                }
                //find max updateTime
                DbMessage dbMessage = null;
                try {
                    // In xUtils, orderBy with true sorts update_time descending, so findFirst
                    // returns the newest stored message or null for an empty table.
                    dbMessage = DBHelper.getDbManager().selector(DbMessage.class).orderBy("update_time", true).findFirst();
                } catch (DbException e) {
                    // A query failure is only logged; dbMessage stays null and the time falls back
                    // to 0 as for an empty table.
                    e.printStackTrace();
                }
                long updateTime;
                if (dbMessage != null) {
                    updateTime = dbMessage.getUpdateTime().getTime();
                } else {
                    // 0 stands for no stored messages.
                    updateTime = 0;
                }

                // 连接WebSocket
                WebSocketClient.getInstance().startHeartbeat();

                if (Math.abs(System.currentTimeMillis() - updateTime) >= 0) {
                    //either start sync，or refresh main activity
                    startActivity(new Intent(this, SyncDataActivity.class));
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                }
                // Finishing removes the login screen from the back stack, so back from the next
                // screen does not return here.
                finish();
            } else {
                Log.i(TAG, "loginCallback: 登录失败"+loginResponse.getErrorMessage());
                Toast.makeText(this, loginResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(this, R.string.toast_login_fail, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


}
