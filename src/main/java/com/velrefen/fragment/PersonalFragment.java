/*
 * A personal-account screen fragment that loads its layout, binds its views by annotation and
 * sends the taps on its rows to onClick, which switches on the view id. Each onStart refills the
 * name, company and rounded avatar from shared preferences and stores the user id in userId. The
 * logout request reads that id. A successful logout request, or an OK result from the
 * reset-password screen, leads to exit(). exit() clears the stored user, resets counters in
 * MainApplication, opens the login screen and finishes the host activity. The update check first
 * needs storage permission, which it requests with code 24.
 */
package com.velrefen.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.velrefen.R;
import com.velrefen.activity.AboutUsActivity;
import com.velrefen.activity.FeedBackActivity;
import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.NotifySettingActivity;
import com.velrefen.activity.ResetPwdActivity;
import com.velrefen.activity.personal_activity.PersonalDataActivity;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.HttpConstant;
import com.velrefen.interfaces.SimpleCallback;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.velrefen.websocket.WebSocketClient;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的
 */

public class PersonalFragment extends Fragment implements View.OnClickListener {


    @ViewInject(R.id.fragment_personal_data)
    private LinearLayout fragmentPersonalData;

    @ViewInject(R.id.fragment_user_name)
    private TextView userName;

    @ViewInject(R.id.fragment_user_campany)
    private TextView usercampany;

    @ViewInject(R.id.fragment_about_us)
    private LinearLayout aboutUs;

    @ViewInject(R.id.fragment_check_update)
    private LinearLayout checkUpdate;

    @ViewInject(R.id.fragment_head_image)
    private ImageView headImage;

    @ViewInject(R.id.fragment_exit)
    private LinearLayout exit;

    @ViewInject(R.id.fragment_reset_password)
    private LinearLayout fragmentResetPwd;

    @ViewInject(R.id.fragment_notify_setting)
    private LinearLayout notifySetting;

    @ViewInject(R.id.fragment_feed)
    private LinearLayout fragment_feed;

    /**
     * Refreshed from preferences on every setData call and later used to build the logout URL;
     * null when no user id is stored.
     */
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_personal, container, false);
        // Must come before the setOnClickListener calls below, since it fills the fields they
        // dereference.
        x.view().inject(this, rootView);
        aboutUs.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        headImage.setOnClickListener(this);
        notifySetting.setOnClickListener(this);
        fragment_feed.setOnClickListener(this);
        exit.setOnClickListener(this);
        fragmentResetPwd.setOnClickListener(this);
        fragmentPersonalData.setOnClickListener(this);
        // Sets the analytics page variable "company_id" to an empty string for the host activity.
        GrowingIO.getInstance().setPageVariable(getActivity(), "company_id", "");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so preference values changed while another
        // screen was on top show when this one returns.
        setData();
    }

    @SuppressLint("CheckResult")
    private void setData() {
        // With no stored user id the whole block is skipped, and the views keep whatever text they
        // already showed.
        userId = SharedPreferencesUtils.getString(getActivity(), "user_id", null);
        if (AndroidUtil.isNotEmpty(userId)) {
            userName.setText(SharedPreferencesUtils.getString(getActivity(), "user_name", ""));
            usercampany.setText(SharedPreferencesUtils.getString(getActivity(), "user_company_name", ""));
            String imgUrl = SharedPreferencesUtils.getString(getActivity(), "user_head_image", null);
            if (AndroidUtil.isNotEmpty(imgUrl)) {
                // Corner radius is 10 pixels; the default head image shows while loading and when
                // no URL is stored the view keeps its current image.
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10))
                        .placeholder(R.drawable.icon_default_head_image);
                Glide.with(this).load(imgUrl).apply(options).into(headImage);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 logs out; this path clears local state without
        // sending the exit request or closing the WebSocket.
        if (resultCode == Activity.RESULT_OK && requestCode == RESET_PWD_CODE) {
            exit();
        }
    }


    /**
     * Request code shared by startActivityForResult in onClick and the check in onActivityResult.
     */
    private static final int RESET_PWD_CODE = 1;

    @Override
    public void onClick(View view) {
        // The analytics hook sees every click before the switch, including ids with no case.
        VdsAgent.onClick(this, view);
        Intent intent;
        Toast toast;
        switch (view.getId()) {
            case R.id.fragment_personal_data://个人信息
                intent = new Intent(getActivity(), PersonalDataActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_about_us://关于我们
                intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_exit://退出服务
                // Only the success callback of the exit alert acts; error() is empty.
                Utils.showExitAlert(getActivity(), new SimpleCallback() {
                    @Override
                    public void success(String result) {
                        if (AndroidUtil.isNetWorkAvailable(getContext())) {
                            // POSTs to the exit endpoint for the current userId, which may be null
                            // if onStart found no stored id.
                            BaseRequesParams params = new BaseRequesParams(HttpConstant.exit(userId));
                            x.http().post(params, new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    // The socket is closed and local data cleared only after the
                                    // server reports success; onError, onCancelled and onFinished
                                    // are empty, so a failed request leaves the user signed in
                                    // with no message.
                                    WebSocketClient.getInstance().disConnect();
                                    exit();
                                }

                                /**
                                 * 该方法在网络请求抛出异常时会回调.
                                 * @param ex    异常对象
                                 * @param isOnCallback  是否在请求回调时抛出的异常.
                                 */
                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {

                                }

                                /**
                                 * 主动调用取消请求的回调方法.
                                 */
                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                /**
                                 * 网络请求之后的finally回调, 不论是否出错.
                                 */
                                @Override
                                public void onFinished() {

                                }
                            });

                        } else {
                            // With no network no request is sent and nothing local is cleared.
                            Toast toast = Toast.makeText(getContext(), R.string.nointent, Toast.LENGTH_SHORT);
                            VdsAgent.showToast(toast);
                        }
                    }

                    @Override
                    public void error() {

                    }
                });
                break;
            case R.id.fragment_reset_password://重置密码
                if (AndroidUtil.isNetWorkAvailable(getActivity())) {
                    intent = new Intent(getActivity(), ResetPwdActivity.class);
                    // The fragment's own startActivityForResult sends the result back to this
                    // fragment's onActivityResult.
                    startActivityForResult(intent, RESET_PWD_CODE);
                } else {
                    toast = Toast.makeText(getActivity(), R.string.toast_connect_network, Toast.LENGTH_SHORT);
                    VdsAgent.showToast(toast);
                }
                break;
            //通知设置
            case R.id.fragment_notify_setting:
                intent = new Intent(getActivity(), NotifySettingActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_feed://反馈
                intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
                break;
            case R.id.fragment_check_update://版本更新
                // The loading dialog opens before any check, so every branch below must dismiss
                // it.
                final Dialog dialog = Utils.showLoadingView(getActivity(), getString(R.string.text_check_update));
                PackageManager pkManager = getActivity().getPackageManager();

                // Asks the package manager whether this app holds storage write permission.
                int result = pkManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getActivity().getPackageName());
                //检查权限是否打开
                if (result != PackageManager.PERMISSION_GRANTED) {
                    dialog.dismiss();
                    // Code 24 is matched in onRequestPermissionsResult, which only shows a toast;
                    // the update check does not resume, so the user must tap again.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            24);
                } else {
                    if (AndroidUtil.isNetWorkAvailable(getActivity())) {
                        // The arguments true and "botton" are passed through as they stand; both
                        // success and error only dismiss the dialog.
                        Utils.checkAppUpdate(getActivity(), true, "botton", new SimpleCallback() {
                            @Override
                            public void success(String result) {
                                dialog.dismiss();
                            }

                            @Override
                            public void error() {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        dialog.dismiss();
                        toast = Toast.makeText(getActivity(), R.string.toast_connect_network, Toast.LENGTH_SHORT);
                        VdsAgent.showToast(toast);
                    }
                }
                break;
        }
    }

    /**
     * Sets user_id, user_position and user_name to null, resets the unread count and message
     * globals, then opens login and closes the host activity.
     */
    private void exit() {
        Context context = getContext();
        SharedPreferencesUtils.setString(context, "user_id", null);
        SharedPreferencesUtils.setString(context, "user_position", null);
        SharedPreferencesUtils.setString(context, "user_name", null);
        // Static fields hold this data for the whole process, so they are cleared by hand here.
        MainApplication.ASSISTANT_UNREAD_COUNT = 0;
        MainApplication.CONTENT_TYPE = "";
        MainApplication.ASSISTANT_MESSAGE = "";
        // Login is started while the host activity is still alive; finish() follows so back does
        // not return to the logged-out screen.
        login();
        getActivity().finish();
    }

    private void login() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * 权限申请回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 24 is the code used by the update-check permission request in onClick.
        if (requestCode == 24) {
            // An empty grantResults array, as for an interrupted request, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast toast = Toast.makeText(getContext(), getString(R.string.persion_sussful), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            } else {
                Toast toast = Toast.makeText(getContext(), getString(R.string.persion_fail), Toast.LENGTH_SHORT);
                VdsAgent.showToast(toast);
            }
        }
    }
}
