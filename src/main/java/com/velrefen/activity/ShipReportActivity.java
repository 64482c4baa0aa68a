/*
 * Shows a paged list of ship reports that can be pulled to refresh and scrolled to load more. The
 * list is filtered by a ship (mmsi), a report status (genre id) and an optional time taken from
 * the launching intent. The shared flag refreshFlg and the counter page decide whether getData
 * asks for page 1 and replaces the list or asks for the next page and appends to it. Each filter
 * bar tap fetches its options, puts an "all" entry at position 0 and shows a popup. Picking an
 * entry stores the filter and reloads from page 1. The activity registers with EventBus in
 * onCreate and unregisters in onDestroy, so a delete event received while it lives also reloads
 * from page 1.
 */
package com.velrefen.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.recycler_adapter.ShipListAdapter;
import com.velrefen.adapter.recycler_adapter.ShipReportNewAdapter;
import com.velrefen.adapter.recycler_adapter.TemplateListAdapter;
import com.velrefen.constant.HttpConstant;
import com.velrefen.interfaces.ShipStateAdapterListener;
import com.velrefen.model.ShipListMessage;
import com.velrefen.model.ShipReportMessage;
import com.velrefen.model.TemplateListMessage;
import com.velrefen.model.eventbus.DeleteReportEventMessage;
import com.velrefen.model.report.ShipListReport;
import com.velrefen.model.request.ShipReportResponse;
import com.velrefen.model.request.TemplateListResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.zyyoona7.lib.EasyPopup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as the click listener for the back button and the two filter bars, and sends all three
 * through the switch in onClick.
 */
public class ShipReportActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.app_back)
    ImageView app_back;
    @ViewInject(R.id.activity_none_ship)
    TextView activity_none_ship;
    @ViewInject(R.id.report_recyclerview)
    XRecyclerView report_recyclerview;

    /**
     * Shared with the adapter built in initData; getData clears, fills and appends to this same
     * list and then notifies the adapter, so it must not be replaced by a new list once the
     * adapter holds it.
     */
    private List<ShipReportMessage> datas;
    private ShipReportNewAdapter adapter;

    /**
     * Next page number for load-more. It stays 0 until a refresh that returns rows sets it to 2,
     * and it rises by one after each load-more that returns rows; a refresh always sends 1
     * whatever this holds.
     */
    private int page;

    /**
     * Holds the loading dialog most recently created; the callbacks dismiss whatever dialog this
     * field points to when they run.
     */
    private Dialog dialog;
    /**
     * Read by getData when it builds a request: true asks for page 1 and replaces the list, false
     * asks for page and appends. Every caller sets it just before calling getData.
     */
    private boolean refreshFlg;

    @ViewInject(R.id.ll_ship_out)
    LinearLayout ll_ship_out;
    @ViewInject(R.id.ll_state)
    LinearLayout ll_state;
    @ViewInject(R.id.ll_ship)
    LinearLayout ll_ship;

    @ViewInject(R.id.txt_ship)
    TextView txt_ship;
    @ViewInject(R.id.txt_state)
    TextView txt_state;
    //mmsi
    private String selectMmsi = "";
    //报告状态
    private String selectStateId = "";
    //数据返回条数
    private int pageSize = 10;
    //父页面传递的参数
    private long morningTime;

    @Override
    protected int getView() {
        return R.layout.activity_ship_report;
    }

    @Override
    protected void initLayout() {
        // All three views share this activity as listener; onClick tells them apart by view id.
        app_back.setOnClickListener(this);
        ll_ship.setOnClickListener(this);
        ll_state.setOnClickListener(this);
        // Missing extra reads as 0, which getTimeParam() turns into an empty time parameter.
        morningTime = getIntent().getLongExtra("morningTime", 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering needs the public @Subscribe method onMessageEvent below; the unregister in
        // onDestroy ends delivery once the activity is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // The list is created before the adapter because the adapter is given this exact instance.
        datas = new ArrayList<>();
        adapter = new ShipReportNewAdapter(this, datas);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        layoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        report_recyclerview.setLayoutManager(layoutmanager);
        report_recyclerview.setAdapter(adapter);
        report_recyclerview.setPullRefreshEnabled(true);
        // Load-more starts enabled, and getData turns it off or on again depending on how many
        // rows each page returns.
        report_recyclerview.setLoadingMoreEnabled(true);
        // Each callback sets refreshFlg before getData, because getData reads the flag to pick the
        // page number and whether to replace or append.
        report_recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshFlg = true;
                getData();
            }

            @Override
            public void onLoadMore() {
                refreshFlg = false;
                getData();
            }
        });

        //船舶搜索
        initShipListPop();
        //报告状态搜索
        initTemplateListPop();
        // The first load shows the loading dialog and asks for page 1, replacing the empty list.
        dialog = Utils.showLoadingView(this, getString(R.string.dialog_txt_get_data));
        refreshFlg = true;
        getData();

    }

    private ShipListAdapter shipListadapter;
    private List<ShipListMessage> shipLists;
    private EasyPopup shipListPop;
    private RecyclerView shipListRecycler;
    /**
     * True while the ship popup is shown. getShipList sets it when it shows the popup and the
     * dismiss listener clears it, so a tap on the ship bar toggles between fetching and closing.
     */
    private boolean shipListPopTag;

    private void initShipListPop() {
        shipLists = new ArrayList<>();
        shipListPopTag = false;
        shipListPop = new EasyPopup(getApplicationContext());
        shipListPop.setContentView(R.layout.view_ship_state_pop)
                .setFocusAndOutsideEnable(true)//是否可以获取焦点
                .setWidth(AndroidUtil.getWindowWidth(this))//宽
                .setBackgroundDimEnable(true)//背景是否变暗
                .setDimValue(0.5f) //变暗的透明度
                .setDimColor(Color.BLACK)//变暗的背景颜色
                .setDimView(report_recyclerview)
                .setHeight(AndroidUtil.getWindowHeight(this) / 2 - 100);//高
        shipListPop.createPopup();
        // Also runs when the popup closes from an outside touch, so the next tap on the ship bar
        // fetches and opens again instead of trying to close it.
        shipListPop.setOnDismissListener(() -> shipListPopTag = false);
        shipListadapter = new ShipListAdapter(this, shipLists);
        // Position 0 is the "all" entry that getShipList puts first; choosing it restores the
        // default label, while any other entry shows its ship name.
        shipListadapter.setOnItemClickListener(position -> {
            dimissShipListPop();
            if (position == 0) {
                txt_ship.setText(R.string.voyage_btn_ship);
                txt_ship.setTextColor(getResources().getColor(R.color.voyage_name));
            } else {
                // Falls back to the English name when the ship name is empty.
                txt_ship.setText(AndroidUtil.isEmpty(shipLists.get(position).getName()) ? "" + shipLists.get(position).getName_en() : shipLists.get(position).getName());
                txt_ship.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            // Takes the mmsi of the chosen entry, which is "" for the "all" entry at position 0,
            // so that choice sends an empty ship filter.
            selectMmsi = "" + shipLists.get(position).getMmsi();
            //调用接口，搜索
            refreshFlg = true;
            dialog = Utils.showLoadingView(ShipReportActivity.this, getString(R.string.dialog_txt_get_data));
            getData();
        });
        // The list view is looked up in the content view of the popup created above and given the
        // ship adapter.
        shipListRecycler = shipListPop.getContentView().findViewById(R.id.pop_recyclerview);
        shipListRecycler.setLayoutManager(new LinearLayoutManager(this));
        shipListRecycler.setAdapter(shipListadapter);
    }

    private TemplateListAdapter templateListAdapter;
    private List<TemplateListMessage> templateStates;
    private EasyPopup templatePop;
    private RecyclerView templateRecycler;
    /**
     * Works for the status popup the same way shipListPopTag works for the ship popup.
     */
    private boolean templatePopTag;

    private void initTemplateListPop() {
        templateStates = new ArrayList<>();
        templatePopTag = false;
        templatePop = new EasyPopup(getApplicationContext());
        templatePop.setContentView(R.layout.view_ship_state_pop)
                .setFocusAndOutsideEnable(true)//是否可以获取焦点
                .setWidth(AndroidUtil.getWindowWidth(this))//宽
                .setBackgroundDimEnable(true)//背景是否变暗
                .setDimValue(0.5f) //变暗的透明度
                .setDimColor(Color.BLACK)//变暗的背景颜色
                .setDimView(report_recyclerview)
                .setHeight(AndroidUtil.getWindowHeight(this) / 2 - 100);//高
        templatePop.createPopup();
        // Clearing the flag on any dismissal keeps the next tap on the status bar fetching instead
        // of closing.
        templatePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                templatePopTag = false;
            }
        });

        templateListAdapter = new TemplateListAdapter(this, templateStates);
        templateListAdapter.setOnItemClickListener(new ShipStateAdapterListener() {
            @Override
            public void onItemClick(int position) {
                dimissTemplateListPop();
                // Position 0 is the "all" entry that getTemplateList puts first; it restores the
                // default status label.
                if (position == 0) {
                    txt_state.setText(R.string.ship_btn_state);
                    txt_state.setTextColor(getResources().getColor(R.color.voyage_name));
                } else {
                    txt_state.setText("" + templateStates.get(position).getName());
                    txt_state.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                // Stores the genre id of the chosen entry, which is "" for the "all" entry, then
                // reloads from page 1 below.
                selectStateId = "" + templateStates.get(position).getGenre_id();
                //调用接口，搜索
                refreshFlg = true;
                dialog = Utils.showLoadingView(ShipReportActivity.this, getString(R.string.dialog_txt_get_data));
                getData();
            }
        });
        templateRecycler = templatePop.getContentView().findViewById(R.id.pop_recyclerview);
        templateRecycler.setLayoutManager(new LinearLayoutManager(this));
        templateRecycler.setAdapter(templateListAdapter);
    }

    private void dimissShipListPop() {
        // The popups are built in initData, so this check covers a call before that has run.
        if (shipListPop != null) {
            shipListPop.dismiss();
        }
    }

    private void dimissTemplateListPop() {
        if (templatePop != null) {
            templatePop.dismiss();
        }
    }

    /**
     * Fetches one page using the current filters. On success the result replaces or extends
     * `datas` according to refreshFlg when the request was sent. Every path ends by dismissing
     * the dialog and stopping both refresh and load-more indicators.
     */
    private void getData() {
        if (AndroidUtil.isNetWorkAvailable(this)) {
            // A refresh sends page 1, and a load-more sends the stored page. For example, after a
            // refresh returns rows page is 2, so the next load-more asks for page 2 and, if rows
            // come back, leaves page at 3.
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getShipReportList(SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""),
                    refreshFlg ? 1 : page, pageSize, selectMmsi, selectStateId, getTimeParam()));
            // the reply is taken as what the request was sent as, also after a later refresh began
            final boolean refresh = refreshFlg;
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // An unparsable reply gives a null response and takes the last branch of
                        // this callback, which stops both indicators and shows a toast.
                        ShipReportResponse response = GsonUtil.getObject(result, ShipReportResponse.class);
                        if (response != null) {
                            // Only error code "0" counts as success; any other code shows the
                            // message the server sent with it.
                            if (response.getErrorCode().equals("0")) {
                                if (response.getR() != null && response.getR().size() > 0) {
                                    if (refresh) {
                                        // Page 1 has just been loaded, so the next load-more must
                                        // ask for page 2.
                                        page = 2;
                                        datas.clear();
                                        datas.addAll(response.getR());
                                        adapter.notifyDataSetChanged();
                                        report_recyclerview.refreshComplete();
                                        // Hides the empty-list text that an earlier empty refresh
                                        // may have shown.
                                        activity_none_ship.setVisibility(View.GONE);
                                    } else {
                                        // The page number only advances when rows arrive, so a
                                        // load-more that returns nothing asks for the same page
                                        // next time.
                                        page++;
                                        datas.addAll(response.getR());
                                        adapter.notifyDataSetChanged();
                                        report_recyclerview.loadMoreComplete();
                                    }
                                    // A page shorter than pageSize rows is taken as the last one, which
                                    // turns load-more off. A full page turns it back on, e.g.
                                    // after a filter change.
                                    if (response.getR().size() < pageSize) {
                                        report_recyclerview.setLoadingMoreEnabled(false);
                                    } else {
                                        report_recyclerview.setLoadingMoreEnabled(true);
                                    }
                                } else {
                                    // A present but empty row list on a refresh clears the list
                                    // and shows the empty text; on a load-more the current rows
                                    // stay.
                                    if (response.getR() != null) {
                                        //有数据，但是为空
                                        if (refresh) {
                                            datas.clear();
                                            adapter.notifyDataSetChanged();
                                            activity_none_ship.setVisibility(View.VISIBLE);

                                        }
                                        // An empty list has 0 rows, which is less than pageSize
                                        // (10), so this always turns load-more off here.
                                        if (response.getR().size() < pageSize) {
                                            report_recyclerview.setLoadingMoreEnabled(false);
                                        }
                                    } else {
                                        // A success code with no row list at all is shown as a
                                        // load error, and the current rows are kept.
                                        showToast(getString(R.string.get_error));
                                    }

                                }
                            } else {
                                showToast(response.getErrorMessage());
                            }
                        } else {
                            report_recyclerview.loadMoreComplete();
                            report_recyclerview.refreshComplete();
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.get_error));
                        }
                        // Branches above that do not stop the indicators leave that to onFinished,
                        // which xUtils calls after onSuccess, onError or onCancelled.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        report_recyclerview.loadMoreComplete();
                        report_recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        report_recyclerview.loadMoreComplete();
                        report_recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinished() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        report_recyclerview.loadMoreComplete();
                        report_recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without a network no request is sent; the list stays as it is and the user is asked
            // to connect.
            if (dialog != null) {
                dialog.dismiss();
            }
            report_recyclerview.loadMoreComplete();
            report_recyclerview.refreshComplete();
            adapter.notifyDataSetChanged();
            showToast(getString(R.string.toast_connect_network));
        }

    }

    private void getShipList() {
        // The dialog is shown before the network check, so both branches below have to dismiss it.
        dialog = Utils.showLoadingView(ShipReportActivity.this, getString(R.string.dialog_txt_get_data));
        if (AndroidUtil.isNetWorkAvailable(this)) {
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getShipList());
            // The user id stored in shared preferences is sent as parameter "v".
            params.addBodyParameter("v", SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""));
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ShipListReport response = GsonUtil.getObject(result, ShipListReport.class);
                        // A null response or any error code other than "0" shows a generic error
                        // toast, and the popup stays closed.
                        if (response != null && response.getErrorCode().equals("0")) {
                            // A success reply with no ship list shows nothing and gives no
                            // message.
                            if (response.getR() != null) {
                                shipLists.clear();

                                // The "all" entry with an empty mmsi is put first so that position
                                // 0 in the popup means no ship filter, as the item click handler
                                // expects.
                                ShipListMessage all = new ShipListMessage();
                                all.setMmsi("");
                                all.setName(getString(R.string.ship_all));
                                shipLists.add(all);

                                shipLists.addAll(response.getR());
                                // Marks as selected each entry whose mmsi equals the current
                                // filter; with the filter "" that is the "all" entry.
                                for (int i = 0; i < shipLists.size(); i++) {
                                    if (selectMmsi.equals(shipLists.get(i).getMmsi())) {
                                        shipLists.get(i).setSelectTag(true);
                                    } else {
                                        shipLists.get(i).setSelectTag(false);
                                    }
                                }
                                shipListadapter.notifyDataSetChanged();
                                // The flag is set before the popup is shown so the next tap on the
                                // ship bar closes it instead of fetching again.
                                shipListPopTag = true;
                                // 弹窗显示在锚点下方，水平居中
                                shipListPop.showAtAnchorView(ll_ship_out,
                                        2, 0, 0, 0);
                            }
                        } else {
                            showToast(getString(R.string.toast_system_error));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    // Cancellation needs no handling here because onFinished still dismisses the
                    // dialog.
                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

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
            // Without a network this only removes the dialog, with no toast, and the popup stays
            // closed.
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    private void getTemplateList() {
        dialog = Utils.showLoadingView(ShipReportActivity.this, getString(R.string.dialog_txt_get_data));

        if (AndroidUtil.isNetWorkAvailable(this)) {
            // The company id and the user id are both read from shared preferences to build the
            // status list request.
            String user_company_id = SharedPreferencesUtils.getString(this, "user_company_id");
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getTemplateList(SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""), user_company_id));
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        TemplateListResponse response = GsonUtil.getObject(result, TemplateListResponse.class);
                        if (response != null && response.getErrorCode().equals("0")) {
                            if (response.getR() != null) {
                                templateStates.clear();

                                // The "all" entry with an empty genre id is put first so that
                                // position 0 means no status filter, matching the item click
                                // handler.
                                TemplateListMessage all = new TemplateListMessage();
                                all.setGenre_id("");
                                all.setName(getString(R.string.ship_all));
                                templateStates.add(all);

                                templateStates.addAll(response.getR());
                                for (int i = 0; i < templateStates.size(); i++) {
                                    // Marks as selected each entry whose genre id equals the
                                    // current status filter; with the filter "" that is the "all"
                                    // entry.
                                    if (selectStateId.equals(templateStates.get(i).getGenre_id())) {
                                        templateStates.get(i).setSelectTag(true);
                                    } else {
                                        templateStates.get(i).setSelectTag(false);
                                    }
                                }
                                templateListAdapter.notifyDataSetChanged();
                                // Set before showing so the next tap on the status bar closes the
                                // popup.
                                templatePopTag = true;
                                // 弹窗显示在锚点下方，水平居中
                                templatePop.showAtAnchorView(ll_ship_out,
                                        2, 0, 0, 0);
                            }
                        } else {
                            showToast(getString(R.string.toast_system_error));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Every request ends here, so the dialog created at the start of this
                        // method is dismissed even after an error.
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
        }

    }


    /**
     * Every toast in this activity goes through this helper, which shows it with
     * VdsAgent.showToast.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    @Override
    public void onClick(View v) {
        // VdsAgent receives each click before the activity handles it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.app_back:
                finish();
                break;
            case R.id.ll_ship:
                //船名
                if (!AndroidUtil.isFastDoubleClick()) {
                    // Only one filter popup is open at a time; the status popup closes before the
                    // ship popup toggles.
                    dimissTemplateListPop();
                    if (shipListPopTag) {
                        dimissShipListPop();
                    } else
                        getShipList();
                }
                break;
            case R.id.ll_state:
                //状态
                if (!AndroidUtil.isFastDoubleClick()) {
                    // The ship popup closes before the status popup toggles.
                    dimissShipListPop();
                    if (templatePopTag) {
                        dimissTemplateListPop();
                    } else
                        getTemplateList();
                }
                break;
        }
    }

    /**
     * Runs on the main thread because it changes the list and its views. It reloads from page 1
     * with no loading dialog, so the deleted report disappears from the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeleteReportEventMessage message) {
        refreshFlg = true;
        getData();
    }

    private String getTimeParam() {
        // A time of 0, which is also what the activity gets when the intent has no extra, sends an
        // empty time parameter; any other value is sent as its decimal digits.
        if (morningTime != 0) {
            return "" + morningTime;
        } else {
            return "";
        }
    }
}
