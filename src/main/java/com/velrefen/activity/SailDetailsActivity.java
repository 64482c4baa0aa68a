/*
 * Shows the details of one sail record and lets the user start or end the trip, approve or reject
 * it, and open its map. The record id comes from the INTENT_SAIL_ID intent extra. initData
 * prepares the reusable time dialog and then calls getData, which fills the views, stores mmsi and
 * mapUrl, and sets which buttons show for the record's status. A start tap first asks the server
 * through judgeSail and only then opens the time dialog. An end tap opens the dialog directly, and
 * the confirm callback sends the time to startSail or endSail according to timeDialogFlg. Every
 * request shows a loading view held in the shared dialog field, and each successful change posts a
 * refresh event and reloads the details through getData.
 */
package com.velrefen.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.SailDetailsMessage;
import com.velrefen.model.eventbus.VoyageRefreshEventMessage;
import com.velrefen.model.request.BaseResponse;
import com.velrefen.model.request.JudgeSailRequest;
import com.velrefen.model.request.SailDetailsResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @describe 航行通告详情
 */
public class SailDetailsActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Fields marked with ViewInject are bound by xUtils view injection to the ids in the layout
     * returned by getView.
     */
    @ViewInject(R.id.app_back)
    ImageView app_back;
    @ViewInject(R.id.activity_title)
    TextView activity_title;

    /**
     * Port and cargo labels are written by getData only when the server value is non-empty, so
     * otherwise they keep their layout text.
     */
    @ViewInject(R.id.txt_examine_start)
    TextView txt_examine_start;
    @ViewInject(R.id.txt_examine_end)
    TextView txt_examine_end;
    @ViewInject(R.id.txt_caro_name)
    TextView txt_caro_name;
    @ViewInject(R.id.txt_caro_type)
    TextView txt_caro_type;

    /**
     * Map preview, loaded by setWebview only when the record's mapFlag is true; layout_map is
     * hidden when it is false.
     */
    @ViewInject(R.id.webview_map)
    WebView webview_map;
    @ViewInject(R.id.layout_map)
    LinearLayout layout_map;


    /**
     * Status label, whose text and colour getData picks from the status code, for example "2" uses
     * state_bg_ing.
     */
    @ViewInject(R.id.txt_type)
    TextView txt_type;
    @ViewInject(R.id.txt_time_start)
    TextView txt_time_start;
    @ViewInject(R.id.txt_time_end)
    TextView txt_time_end;

    /**
     * Reviewer name, review info and opinion, each filled by getData only when the server sends a
     * non-empty value.
     */
    @ViewInject(R.id.txt_auditing_name)
    TextView txt_auditing_name;
    @ViewInject(R.id.txt_auditing)
    TextView txt_auditing;
    @ViewInject(R.id.txt_auditing_opinion)
    TextView txt_auditing_opinion;
    /**
     * Reject and approve buttons: they set auditingTag to 0 or 1 and open the opinion dialog with
     * the matching title.
     */
    @ViewInject(R.id.txt_n)
    TextView txt_n;
    @ViewInject(R.id.txt_y)
    TextView txt_y;
    /**
     * Bottom bar holding the start and end buttons; getData shows it for status "0" to "2" and
     * hides it for "3" and "4".
     */
    @ViewInject(R.id.rl_bottom)
    RelativeLayout rl_bottom;

    @ViewInject(R.id.rl_start)
    RelativeLayout rl_start;
    @ViewInject(R.id.rl_end)
    RelativeLayout rl_end;

    /**
     * Opens SailMapActivity with the mapUrl built in getData.
     */
    @ViewInject(R.id.web_btn)
    RelativeLayout web_btn;

    /**
     * ll_auditing holds the review details; ll_waiting_auditing appears only for status "0", while
     * the start and end buttons are hidden.
     */
    @ViewInject(R.id.ll_auditing)
    LinearLayout ll_auditing;
    @ViewInject(R.id.ll_waiting_auditing)
    LinearLayout ll_waiting_auditing;

    /**
     * Loading view shared by every request; each request assigns a new one here, and its
     * onFinished dismisses whatever view the field holds at that moment.
     */
    private Dialog dialog = null;
    /**
     * Created again on every showAuditingDialog call and dismissed by the confirm and cancel ids
     * handled in onClick.
     */
    private Dialog auditingDialog = null;
    /**
     * A single instance built in initData and reused for both start and end; showStartSailDialog
     * swaps its title and button text before each show.
     */
    private StartSailDialog startSailDialog = null;
    private String type;
    /**
     * Last detail record received; replaced on each successful getData whose response carries one.
     */
    private SailDetailsMessage message;

    /**
     * These three point at the views of the most recent auditing dialog; setAuditing reads the
     * opinion from et_dialog.
     */
    private View auditingView;
    private TextView txt_dialog_title;
    private EditText et_dialog;

    /**
     * Review result sent by setAuditing: 0 after tapping txt_n, 1 after tapping txt_y.
     */
    private int auditingTag;

    /**
     * True when the time dialog was opened to start the trip, false when opened to end it; read by
     * the confirm callback.
     */
    private boolean timeDialogFlg;

    /**
     * Intent extra key for the sail id; startSail, endSail, setAuditing and getData each read the
     * id from getIntent() with this key.
     */
    public static String INTENT_SAIL_ID = "INTENT_SAIL_ID";
    private String intent_sail_id;

    /**
     * Empty until getData receives a non-empty mmsi; judgeSail sends this value, so a start tap
     * before the details load sends an empty string.
     */
    private String mmsi = "";

    /**
     * Full-map address passed to SailMapActivity; it stays empty unless a loaded record has
     * mapFlag set.
     */
    private String mapUrl = "";

    @Override
    protected int getView() {
        return R.layout.activity_sail_details;
    }

    /**
     * Wires the click handlers and reads the intent extras; this runs before initData, so the
     * extras are available when getData first runs.
     */
    @Override
    protected void initLayout() {
        // The inline map is disabled; the interactive map opens in SailMapActivity through
        // web_btn.
        webview_map.setEnabled(false);
        app_back.setOnClickListener(this);
        rl_start.setOnClickListener(this);
        rl_end.setOnClickListener(this);
        txt_n.setOnClickListener(this);
        txt_y.setOnClickListener(this);
        web_btn.setOnClickListener(this);
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        intent_sail_id = intent.getStringExtra("INTENT_SAIL_ID");
    }

    @Override
    protected void initData() {
        // The time dialog is created before getData, so its confirm listener exists before any
        // button can be shown.
        startSailDialog = new StartSailDialog(this);
        // builds its views now, so the first end dialog already gets its own title and button
        startSailDialog.create();
        startSailDialog.setOnConfirmClickListener(new StartSailDialog.onConfirmClickListener() {
            @Override
            public void getClickTime(long time) {
                // timeDialogFlg was set by the last showStartSailDialog call, so the same dialog
                // can serve both the start and the end action.
                if (timeDialogFlg) {
                    startSail(time);
                } else {
                    endSail(time);
                }
            }
        });
        // First load of the details; the later loads come from the success paths of startSail,
        // endSail and setAuditing.
        getData();
    }

    @Override
    public void onClick(View v) {
        // Passes the click to VdsAgent before handling it here.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.app_back:
                finish();
                break;
            case R.id.rl_start:
                // isFastDoubleClick drops repeated taps; start does not open the dialog itself but
                // first checks with the server through judgeSail.
                if (!AndroidUtil.isFastDoubleClick()) {
                    judgeSail();
                }
                break;
            case R.id.rl_end:
                if (!AndroidUtil.isFastDoubleClick()) {
                    // End opens the time dialog straight away with flag false, with no server
                    // check first.
                    showStartSailDialog(false);
                }
                break;
            case R.id.txt_n:
                if (!AndroidUtil.isFastDoubleClick()) {
                    // The tag is set before the dialog opens because setAuditing reads it only
                    // later, when the confirm button is tapped.
                    auditingTag = 0;
                    showAuditingDialog(false);
                }
                break;
            case R.id.txt_y:
                if (!AndroidUtil.isFastDoubleClick()) {
                    auditingTag = 1;
                    showAuditingDialog(true);
                }
                break;
            // Confirm in the opinion dialog: closes it first, then sends the review with the
            // current auditingTag and the opinion text.
            case R.id.btn_aud_y:
                if (!AndroidUtil.isFastDoubleClick()) {
                    if (auditingDialog != null) {
                        auditingDialog.dismiss();
                    }
                    setAuditing();
                }
                break;
            case R.id.btn_aud_n:
                // Cancel only dismisses, so it needs no double-click guard.
                if (auditingDialog != null) {
                    auditingDialog.dismiss();
                }
                break;

            case R.id.web_btn:
                if (!AndroidUtil.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    intent.setClass(this, SailMapActivity.class);
                    // Passes mapUrl as it stands, which is an empty string if the details have not
                    // loaded or the record has no map.
                    intent.putExtra(SailMapActivity.INTENT_SAIL_MAP_URL, mapUrl);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 显示审核 弹框
     */
    private void showAuditingDialog(boolean flag) {
        // A new dialog and layout are built on every call, so the opinion field always starts
        // empty and et_dialog points at the new field.
        auditingDialog = new Dialog(SailDetailsActivity.this, R.style.ActionSheetDialogStyle);
        auditingView = LayoutInflater.from(SailDetailsActivity.this).inflate(R.layout.dialog_auditing, null);
        auditingDialog.setContentView(auditingView);

        txt_dialog_title = auditingView.findViewById(R.id.txt_dialog_title);
        et_dialog = auditingView.findViewById(R.id.et_dialog);

        // true gives the approve title, false the reject title; the value sent to the server comes
        // from auditingTag, not from this flag.
        if (flag) {
            txt_dialog_title.setText(R.string.dialog_auditing_title_y);
        } else {
            txt_dialog_title.setText(R.string.dialog_auditing_title_n);
        }

        auditingDialog.getWindow();

        // Shows the dialog through VdsAgent.showDialog.
        VdsAgent.showDialog(auditingDialog);
    }

    /**
     * 显示 开始出行结束出行的弹窗
     */
    private void showStartSailDialog(boolean flag) {
        // Stores the mode before showing, because the confirm callback in initData reads it only
        // after the user picks a time.
        timeDialogFlg = flag;
        // Start uses dialog_start_sail_title_y with dialog_start_sail_btn_y, and end uses
        // dialog_start_sail_title_n with dialog_end_sail_btn_y.
        if (flag) {
            startSailDialog.setTitleName(getResources().getString(R.string.dialog_start_sail_title_y));
            startSailDialog.setConfirmBtnName(getResources().getString(R.string.dialog_start_sail_btn_y));
        } else {
            startSailDialog.setTitleName(getResources().getString(R.string.dialog_start_sail_title_n));
            startSailDialog.setConfirmBtnName(getResources().getString(R.string.dialog_end_sail_btn_y));
        }
        if (startSailDialog != null) {
            VdsAgent.showDialog(startSailDialog);
        }
    }

    /**
     * @describe 初始化地图
     */
    private void setWebview(String url) {
        // Turns off zooming and makes the page fit the view width, then loads the given map URL.
        WebSettings webSettings = webview_map.getSettings();

        webSettings.setBuiltInZoomControls(false);//关闭内置缩放控件
        webSettings.setSupportZoom(false);//设置是否支持缩放
        webSettings.setDisplayZoomControls(false); //隐藏webview缩放按钮
        // setUseWideViewPort and setLoadWithOverviewMode below make the page honour its viewport
        // tag and zoom out to fit the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设置布局适应
        //支持viewport
        webSettings.setUseWideViewPort(true);
        //缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);

        //保存密码
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        //启用JavaScript
        webSettings.setJavaScriptEnabled(true);

        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        //允许Http和Https混合内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, hence the LOLLIPOP check; compatibility
            // mode lets some http resources load inside an https page.
            webview_map.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Having a WebViewClient keeps links that the map page follows inside this WebView instead
        // of handing them to another app.
        webview_map.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                // 证书有问题时按系统默认处理，停止加载
                super.onReceivedSslError(view, handler, error);
            }
        });
        // Loads the URL through VdsAgent.loadUrl on the map WebView.
        VdsAgent.loadUrl(webview_map, url);
    }

    /**
     * Asks the server whether this user and ship may start a trip, using mmsi from getData, and
     * opens the start time dialog only when the answer allows it.
     */
    private void judgeSail() {
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        // Without a network, the loading view shown just above is dismissed at once and a toast
        // asks the user to connect.
        if (AndroidUtil.isNetWorkAvailable(this)) {

            BaseRequesParams baseParams = new BaseRequesParams(HttpConstant.judgeSail(
                    SharedPreferencesUtils.getString(this.getApplicationContext(), "user_id", ""),
                    mmsi));
            try {
                x.http().get(baseParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        JudgeSailRequest message = GsonUtil.getObject(s, JudgeSailRequest.class);
                        // If the response cannot be parsed into JudgeSailRequest, nothing is
                        // shown; onFinished still dismisses the loading view.
                        if (message != null) {
                            if (message.getErrorCode().equals("0")) {
                                if (message.getR() != null) {
                                    // A plan id that is non-null, not empty and not the literal
                                    // text "null" counts as an existing plan, so only a tip toast
                                    // appears; for example, planID "null" opens the start dialog.
                                    if (message.getR().getPlanID() != null && !message.getR().getPlanID().equals("") && !message.getR().getPlanID().equals("null")) {
                                        showToast(getString(R.string.sail_detail_tips));
                                    } else {
                                        showStartSailDialog(true);
                                    }
                                } else {
                                    // Error code "0" with no result object shows the server's
                                    // error message instead of opening the dialog.
                                    showToast(message.getErrorMessage());
                                }
                            } else {
                                showToast(message.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // onFinished runs after success, error or cancel, so the loading view
                        // closes on every outcome of a sent request.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast(getString(R.string.toast_connect_network));
        }
    }

    /**
     * Sends the start time chosen in the dialog, a long taken straight from the confirm callback,
     * with the user id and the sail id from the intent.
     */
    private void startSail(long time) {
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        if (AndroidUtil.isNetWorkAvailable(this)) {

            BaseRequesParams baseParams = new BaseRequesParams(HttpConstant.startSail(
                    SharedPreferencesUtils.getString(this.getApplicationContext(), "user_id", ""),
                    this.getIntent().getStringExtra(INTENT_SAIL_ID),
                    time));
            x.http().get(baseParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    BaseResponse message = GsonUtil.getObject(s, BaseResponse.class);
                    // Only error code "0" counts as success; a parsed response with another code
                    // shows its message, and an unparsable one shows the generic error text.
                    if (message != null && message.getErrorCode().equals("0")) {
                        if (dialog != null) {
                            // Dismisses its own loading view first, because getData below assigns
                            // a new one to the shared dialog field.
                            dialog.dismiss();
                        }
                        // Posts a VoyageRefreshEventMessage to the default EventBus for any
                        // subscriber, then reloads this screen so the status and buttons change.
                        EventBus.getDefault().post(new VoyageRefreshEventMessage(true));
                        getData();
                        showToast(getString(R.string.success));
                    } else if (message != null) {
                        showToast(message.getErrorMessage());
                    } else {
                        showToast(getString(R.string.error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showToast(getString(R.string.toast_system_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast(getString(R.string.toast_connect_network));
        }
    }

    /**
     * Same flow as startSail, but it calls the end endpoint with the time chosen in the dialog
     * opened with flag false.
     */
    private void endSail(long time) {
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        if (AndroidUtil.isNetWorkAvailable(this)) {

            BaseRequesParams baseParams = new BaseRequesParams(HttpConstant.endSail(
                    SharedPreferencesUtils.getString(this.getApplicationContext(), "user_id", ""),
                    this.getIntent().getStringExtra(INTENT_SAIL_ID),
                    time));
            x.http().get(baseParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    BaseResponse message = GsonUtil.getObject(s, BaseResponse.class);
                    // Success needs a parsed response with error code "0"; then it dismisses,
                    // posts the refresh event, shows a toast and reloads the details.
                    if (message != null && message.getErrorCode().equals("0")) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        EventBus.getDefault().post(new VoyageRefreshEventMessage(true));
                        showToast(getString(R.string.success));
                        getData();
                    } else if (message != null) {
                        showToast(message.getErrorMessage());
                    } else {
                        showToast(getString(R.string.error));
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    showToast(getString(R.string.toast_system_error));
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast(getString(R.string.toast_connect_network));
        }
    }

    /**
     * Sends the review result: auditingTag (0 reject, 1 approve) and the opinion text from the
     * last auditing dialog.
     */
    private void setAuditing() {
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        if (AndroidUtil.isNetWorkAvailable(this)) {

            BaseRequesParams baseParams = new BaseRequesParams(HttpConstant.setAuditing(
                    SharedPreferencesUtils.getString(this.getApplicationContext(), "user_id", ""),
                    this.getIntent().getStringExtra(INTENT_SAIL_ID),
                    auditingTag,
                    et_dialog != null ? "" + et_dialog.getText().toString().trim() : ""));
            try {
                x.http().get(baseParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        BaseResponse message = GsonUtil.getObject(s, BaseResponse.class);
                        // On error code "0", the steps match startSail: dismiss, post the refresh
                        // event, show a toast and reload.
                        if (message != null && message.getErrorCode().equals("0")) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            EventBus.getDefault().post(new VoyageRefreshEventMessage(true));
                            showToast(getString(R.string.success));
                            getData();
                        } else if (message != null) {
                            showToast(message.getErrorMessage());
                        } else {
                            showToast(getString(R.string.error));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast(getString(R.string.toast_connect_network));
        }
    }


    /**
     * 获取详情信息
     */
    private void getData() {
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        if (AndroidUtil.isNetWorkAvailable(this)) {

            BaseRequesParams baseParams = new BaseRequesParams(HttpConstant.getSailDetails(
                    SharedPreferencesUtils.getString(this.getApplicationContext(), "user_id", ""),
                    this.getIntent().getStringExtra(INTENT_SAIL_ID)));
            try {
                x.http().get(baseParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        SailDetailsResponse detailsResponse = GsonUtil.getObject(s, SailDetailsResponse.class);
                        if (detailsResponse != null) {
                            if (detailsResponse.getErrorCode().equals("0")) {
                                // The result object replaces message; if it is null, no view
                                // changes and only the loading view is dismissed.
                                message = detailsResponse.getR();
                                if (message != null) {

                                    // mmsi, title and status are updated only when isEmptyJsonStr
                                    // rejects the value, so earlier values stay when the server
                                    // omits them.
                                    if (!AndroidUtil.isEmptyJsonStr(message.getMmsi())) {
                                        mmsi = message.getMmsi();
                                    }
                                    if (!AndroidUtil.isEmptyJsonStr(message.getName())) {
                                        activity_title.setText(message.getName() + "");
                                    }

                                    if (!AndroidUtil.isEmptyJsonStr(message.getStatus())) {
                                        // Status picks the label and which parts show: "0" shows
                                        // the waiting panel and hides start, end and review; "1"
                                        // shows start and review; "2" shows end and review; "3"
                                        // and "4" hide the bottom bar.
                                        switch (message.getStatus()) {
                                            case "0":
                                                txt_type.setText(R.string.route_details_type_waiting_auditing);
                                                txt_type.setTextColor(getResources().getColor(R.color.sail_details_type_ready));
                                                ll_auditing.setVisibility(View.GONE);//审核
                                                rl_bottom.setVisibility(View.VISIBLE);//底部按钮
                                                rl_start.setVisibility(View.GONE);//开始出行
                                                rl_end.setVisibility(View.GONE);//结束出行
                                                ll_waiting_auditing.setVisibility(View.VISIBLE);//待审核成功
                                                break;
                                            case "1":
                                                txt_type.setText(R.string.route_details_type_waiting_start);
                                                txt_type.setTextColor(getResources().getColor(R.color.sail_details_type_ready));
                                                ll_auditing.setVisibility(View.VISIBLE);//审核
                                                rl_bottom.setVisibility(View.VISIBLE);//底部按钮
                                                rl_start.setVisibility(View.VISIBLE);//开始出行
                                                rl_end.setVisibility(View.GONE);//结束出行
                                                ll_waiting_auditing.setVisibility(View.GONE);//待审核成功
                                                break;
                                            // For "2", ll_waiting_auditing is not touched, so it
                                            // keeps whatever visibility it had before.
                                            case "2":
                                                txt_type.setText(R.string.route_details_type_waiting_ing);
                                                txt_type.setTextColor(getResources().getColor(R.color.state_bg_ing));
                                                ll_auditing.setVisibility(View.VISIBLE);//审核
                                                rl_bottom.setVisibility(View.VISIBLE);//底部按钮
                                                rl_start.setVisibility(View.GONE);//开始出行
                                                rl_end.setVisibility(View.VISIBLE);//结束出行
                                                break;
                                            // Cases "3" and "4" change only the label, review
                                            // panel and bottom bar, and any other status leaves
                                            // every view as it was.
                                            case "3":
                                                txt_type.setText(R.string.route_details_type_waiting_end);
                                                txt_type.setTextColor(getResources().getColor(R.color.state_bg_end));
                                                ll_auditing.setVisibility(View.VISIBLE);//审核
                                                rl_bottom.setVisibility(View.GONE);//底部按钮
                                                break;
                                            case "4":
                                                txt_type.setText(R.string.route_details_type_waiting_refuse);
                                                txt_type.setTextColor(getResources().getColor(R.color.state_bg_refuse));
                                                ll_auditing.setVisibility(View.VISIBLE);//审核
                                                rl_bottom.setVisibility(View.GONE);//底部按钮
                                                break;

                                        }
                                    }

                                    if (!AndroidUtil.isEmpty(message.getDeparturePort())) {
                                        txt_examine_start.setText(message.getDeparturePort());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getArrivalPort())) {
                                        txt_examine_end.setText(message.getArrivalPort());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getCargoName())) {
                                        txt_caro_name.setText(message.getCargoName());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getCargoType())) {
                                        txt_caro_type.setText(message.getCargoType());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getsTime())) {
                                        // Start and end times are formatted by DateUtil with the
                                        // pattern "MM-dd HH:mm", so the label shows month-day
                                        // hour:minute with no year.
                                        txt_time_start.setText(DateUtil.getDate2UTCTime2(message.getsTime()
                                                , "MM-dd HH:mm"));
                                    }
                                    if (!AndroidUtil.isEmpty(message.geteTime())) {
                                        txt_time_end.setText(DateUtil.getDate2UTCTime2(message.geteTime()
                                                , "MM-dd HH:mm"));
                                    }

                                    // Two map addresses are built: mapUrl always passes "1" as its
                                    // last argument, while the inline preview passes the real
                                    // status; for status "3", the preview gets "3" and
                                    // SailMapActivity gets "1".
                                    if (message.isMapFlag()) {
                                        mapUrl = HttpConstant.getMapWebUrl(
                                                SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""),
                                                message.getId(),
                                                "1"
                                        );
                                        String url = HttpConstant.getMapWebUrl(
                                                SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""),
                                                message.getId(),
                                                message.getStatus()
                                        );

                                        // Logs the preview URL under the tag 地图URL before loading
                                        // it.
                                        Log.d("地图URL", "onSuccess: " + url);
                                        setWebview(url);
                                    } else {
                                        // Records without a map hide the whole map block.
                                        layout_map.setVisibility(View.GONE);
                                    }

                                    if (!AndroidUtil.isEmpty(message.getReviewer())) {
                                        txt_auditing_name.setText(message.getReviewer());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getReviewInfo())) {
                                        txt_auditing.setText(message.getReviewInfo());
                                    }
                                    if (!AndroidUtil.isEmpty(message.getReviewOpinion())) {
                                        txt_auditing_opinion.setText(message.getReviewOpinion());
                                    }
                                }
                            } else {
                                // A non-"0" code shows the server's error message and leaves the
                                // current views unchanged.
                                showToast(detailsResponse.getErrorMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                // Only exceptions thrown while starting the request land here; failures during the
                // request reach onError.
                e.printStackTrace();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showToast(getString(R.string.toast_connect_network));
        }
    }

    /*
     * Toast 提示
     * */
    private void showToast(String msg) {
        // Short toast shown through VdsAgent.showToast, used for every message on this screen.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }
}
