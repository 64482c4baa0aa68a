/*
 * Shows a paged voyage list for the user id stored in shared preferences, filtered by a voyage
 * state and a ship, and fetches it with xUtils HTTP GETs whose JSON is parsed by GsonUtil.
 * Pull-to-refresh, a filter pick and a VoyageRefreshEventMessage all set refreshFlg and call
 * getData, which asks for page 1. Load-more clears refreshFlg and asks for the page held in
 * `page`. The two filters live in selectStateId and selectMmsi and go with every list request. Two
 * popups share one layout: the state list is built locally once, and the ship list is fetched
 * again each time its popup opens.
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
import com.velrefen.adapter.recycler_adapter.ShipStateAdapter;
import com.velrefen.adapter.recycler_adapter.VoyageManagementListAdapter;
import com.velrefen.constant.HttpConstant;
import com.velrefen.interfaces.ShipStateAdapterListener;
import com.velrefen.model.PopMessage;
import com.velrefen.model.ShipListMessage;
import com.velrefen.model.VoyageManagementListMessage;
import com.velrefen.model.eventbus.VoyageRefreshEventMessage;
import com.velrefen.model.report.ShipListReport;
import com.velrefen.model.request.VoyageMesResponse;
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
 * Clicks on back, the ship filter and the state filter all come to onClick, so those views must
 * have this activity set as their listener in initLayout.
 */
public class VoyageManagementActivity extends BaseAppCompatActivity implements View.OnClickListener {
    @ViewInject(R.id.recyclerview)
    private XRecyclerView recyclerview;
    @ViewInject(R.id.loading_text)
    private TextView loadingText;
    @ViewInject(R.id.activity_none_ship)
    TextView activity_none_ship;
    @ViewInject(R.id.app_back)
    private ImageView app_back;

    /**
     * Shares the datas list, so every change to datas must be followed by notifyDataSetChanged.
     */
    private VoyageManagementListAdapter adapter;
    private List<VoyageManagementListMessage> datas;
    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;
    @ViewInject(R.id.txt_state)
    private TextView txt_state;
    /**
     * State filter popup. It is built once in initPop and anchored under ll_ship_out when shown.
     */
    private EasyPopup statePop;
    private RecyclerView stateRecycler;
    /**
     * Fixed state entries. Index 0 has id "" and every other index carries its state id as a
     * string, so a click position maps straight to selectStateId.
     */
    private List<PopMessage> shipStates;
    private EasyPopup shipListPop;
    private RecyclerView shipListRecycler;
    private ShipListAdapter shipListadapter;
    /**
     * Ship entries for the ship popup. Index 0 is always an added entry with mmsi "", and the rest
     * come from the last ship list response.
     */
    private List<ShipListMessage> shipLists;
    @ViewInject(R.id.txt_ship)
    private TextView txt_ship;
    @ViewInject(R.id.ll_ship)
    private LinearLayout ll_ship;
    /**
     * Loading dialog. It is shown for the first load, for filter picks and for opening the ship
     * popup, but not for pull or load-more. Each request path dismisses it after a null check.
     */
    private Dialog dialog = null;
    private int state;
    @ViewInject(R.id.ll_ship_out)
    LinearLayout ll_ship_out;
    /**
     * 下拉刷新
     */
    private boolean refreshFlg;
    /**
     * Next page number for load-more. A successful refresh sets it to 2, and each load-more that
     * returns rows adds 1.
     */
    private int page;
    /**
     * True while the state popup is open. onClick uses it to toggle the popup, and the dismiss
     * listener clears it when the popup closes by any route.
     */
    private boolean statePopTag;
    /**
     * True while the ship popup is open. It is set only after the ship list has loaded and the
     * popup is shown.
     */
    private boolean shipListPopTag;
    /**
     * Ship filter sent as the mmsi parameter. It starts as "", the same value as the ship popup's
     * first entry.
     */
    private String selectMmsi = "";
    /**
     * State filter sent with each list request. It starts as "", the same id as the state popup's
     * first entry.
     */
    private String selectStateId = "";
    /**
     * Page size sent to the server. getData takes a shorter page as the last one.
     */
    private int pageSize = 10;
    private String mmsi = "";
    @Override
    protected int getView() {
        return R.layout.activity_voyage_management;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initLayout() {
        app_back.setOnClickListener(this);
        ll_ship.setOnClickListener(this);
        ll_state.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The first request is a refresh, so it asks for page 1 whatever `page` holds. On success
        // `page` moves to 2.
        page = 1;
        state = 0;
        refreshFlg = true;
        datas = new ArrayList<>();
        adapter = new VoyageManagementListAdapter(this, datas);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(layoutManager);
        recyclerview.setAdapter(adapter);
        recyclerview.setPullRefreshEnabled(true);
        recyclerview.setLoadingMoreEnabled(true);

        // Pull-to-refresh and load-more share getData and differ only in refreshFlg. getData
        // copies that flag per request, so changing it afterwards does not affect a request
        // already sent.
        recyclerview.setLoadingListener(new XRecyclerView.LoadingListener() {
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
        // Both popups dim recyclerview, so they are built after it is set up.
        initPop();
        initShipListPop();
        dialog = Utils.showLoadingView(VoyageManagementActivity.this, getString(R.string.dialog_txt_get_data));
        getData();
    }

    private void initPop() {
        statePopTag = false;
        shipStates = new ArrayList<>();
        PopMessage pAll = new PopMessage();
        pAll.setId("");
        pAll.setName("全部");
        pAll.setSelectTag(true);
        PopMessage p0 = new PopMessage();
        p0.setId("0");
        p0.setName("待审核");
        PopMessage p1 = new PopMessage();
        p1.setId("1");
        p1.setName("待开始");
        PopMessage p2 = new PopMessage();
        p2.setId("2");
        p2.setName("执行中");
        PopMessage p3 = new PopMessage();
        p3.setId("3");
        p3.setName("已完成");
        PopMessage p4 = new PopMessage();
        p4.setId("4");
        p4.setName("已拒绝");
        // The order of this list is what onItemClick positions refer to. The first entry is
        // selected by default, matching selectStateId starting as "".
        shipStates.add(pAll);
        shipStates.add(p0);
        shipStates.add(p1);
        shipStates.add(p2);
        shipStates.add(p3);
        shipStates.add(p4);

        statePop = new EasyPopup(getApplicationContext());
        statePop.setContentView(R.layout.view_ship_state_pop);
        statePop.setFocusAndOutsideEnable(true);
        statePop.setWidth(AndroidUtil.getWindowWidth(this));
        statePop.setBackgroundDimEnable(true);
        statePop.setDimValue(0.5f);
        statePop.setDimColor(Color.BLACK);
        statePop.setDimView(recyclerview);
        // The height is half the window less 100 px. On a 1920 px tall window that gives 1920 / 2
        // - 100 = 860.
        statePop.setHeight(AndroidUtil.getWindowHeight(this) / 2 - 100);
        statePop.createPopup();

        statePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                statePopTag = false;
            }
        });
        final ShipStateAdapter shipStateAdapter = new ShipStateAdapter(this, shipStates);
        // A pick closes the popup, marks only the clicked entry, and shows the default label for
        // position 0 or the state name otherwise. It then stores the id and reloads from page 1
        // behind the loading dialog.
        shipStateAdapter.setOnItemClickListener(new ShipStateAdapterListener() {
            @Override
            public void onItemClick(int position) {
                dimissStatePop();
                for (int i = 0; i < shipStates.size(); i++) {
                    if (position == i) {
                        shipStates.get(i).setSelectTag(true);
                    } else {
                        shipStates.get(i).setSelectTag(false);
                    }
                }
                // Position 0 is the entry with an empty id, so the button text falls back to the
                // default label and colour rather than showing that entry's name.
                if (position == 0) {
                    txt_state.setText(R.string.voyage_btn_state);
                    txt_state.setTextColor(getResources().getColor(R.color.voyage_name));
                } else {
                    txt_state.setText(shipStates.get(position).getName());
                    txt_state.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                shipStateAdapter.notifyDataSetChanged();
                selectStateId = shipStates.get(position).getId();
                refreshFlg = true;
                dialog = Utils.showLoadingView(VoyageManagementActivity.this, getString(R.string.dialog_txt_get_data));
                getData();
            }
        });
        stateRecycler = statePop.getContentView().findViewById(R.id.pop_recyclerview);
        stateRecycler.setLayoutManager(new LinearLayoutManager(this));
        stateRecycler.setAdapter(shipStateAdapter);
    }

    private void initShipListPop() {
        shipLists = new ArrayList<>();
        shipListPopTag = false;
        shipListPop = new EasyPopup(getApplicationContext());
        shipListPop.setContentView(R.layout.view_ship_state_pop);
        shipListPop.setFocusAndOutsideEnable(true);
        shipListPop.setWidth(AndroidUtil.getWindowWidth(this));
        shipListPop.setBackgroundDimEnable(true);
        shipListPop.setDimValue(0.5f);
        shipListPop.setDimColor(Color.BLACK);
        shipListPop.setDimView(recyclerview);
        shipListPop.setHeight(AndroidUtil.getWindowHeight(this) / 2 - 100);
        shipListPop.createPopup();

        // The popup can close by an outside touch as well as by code, so the tag is cleared here
        // and not in dimissShipListPop.
        shipListPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                shipListPopTag = false;
            }
        });

        shipListadapter = new ShipListAdapter(this, shipLists);
        // Unlike the state popup, this listener does not change selectTag. getShipList rebuilds
        // the marks from selectMmsi the next time the popup opens.
        shipListadapter.setOnItemClickListener(new ShipStateAdapterListener() {
            @Override
            public void onItemClick(int position) {
                dimissShipListPop();
                if (position == 0) {
                    txt_ship.setText(R.string.voyage_btn_ship);
                    txt_ship.setTextColor(getResources().getColor(R.color.voyage_name));
                } else {
                    // Shows the name, or the English name when the name is empty.
                    txt_ship.setText(AndroidUtil.isEmpty(shipLists.get(position).getName()) ? "" + shipLists.get(position).getName_en() : shipLists.get(position).getName());
                    txt_ship.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                // Concatenation with "" makes the mmsi a String. The first entry gives "", which
                // is the same as the starting value.
                selectMmsi = "" + shipLists.get(position).getMmsi();
                refreshFlg = true;
                dialog = Utils.showLoadingView(VoyageManagementActivity.this, getString(R.string.dialog_txt_get_data));
                getData();
            }
        });
        shipListRecycler = shipListPop.getContentView().findViewById(R.id.pop_recyclerview);
        shipListRecycler.setLayoutManager(new LinearLayoutManager(this));
        shipListRecycler.setAdapter(shipListadapter);
    }

    /**
     * Null-checked so it can be called from onClick even if the popup was never built.
     */
    private void dimissStatePop() {
        if (statePop != null) {
            statePop.dismiss();
        }
    }

    private void dimissShipListPop() {
        if (shipListPop != null) {
            shipListPop.dismiss();
        }
    }
    /**
     * 数据请求
     */
    private void getData() {
        //联网判断
        if (AndroidUtil.isNetWorkAvailable(this)) {
            // The page sent is 1 on refresh and `page` otherwise. With pageSize 10, a refresh
            // returning 10 rows sets page 2 and keeps load-more on. A later load-more returning 4
            // rows sets page 3 and turns load-more off.
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getVogyageManagementList(SharedPreferencesUtils.getString(getApplicationContext(), "user_id", ""), refreshFlg ? 1 : page, pageSize, selectMmsi, selectStateId));
            // Captured at send time because refreshFlg may change before the callback runs.
            final boolean refresh = refreshFlg;
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        VoyageMesResponse response = GsonUtil.getObject(result, VoyageMesResponse.class);
                        if (response != null) {
                            // Only the error code "0" counts as success. Any other code shows the
                            // server's errorMessage in a toast.
                            if (response.getErrorCode().equals("0")) {
                                if (response.getR() != null && response.getR().size() > 0) {
                                    // The branch follows what this request was sent as, so a
                                    // load-more answered after a later refresh started is still
                                    // added as a page.
                                    if (refresh) {
                                        // A refresh replaces the list and hides the empty-state
                                        // view. The next load-more then asks for page 2.
                                        page = 2;
                                        datas.clear();
                                        datas.addAll(response.getR());
                                        adapter.notifyDataSetChanged();
                                        recyclerview.refreshComplete();
                                        activity_none_ship.setVisibility(View.GONE);
                                    } else {
                                        page = page + 1;
                                        datas.addAll(response.getR());
                                        adapter.notifyDataSetChanged();
                                        recyclerview.loadMoreComplete();
                                    }
                                    // A page shorter than pageSize is taken as the last one, so
                                    // load-more stops. A full page turns it back on.
                                    if (response.getR().size() < pageSize) {
                                        recyclerview.setLoadingMoreEnabled(false);
                                    } else {
                                        recyclerview.setLoadingMoreEnabled(true);
                                    }
                                } else {
                                    // With no rows, a refresh empties the list and shows the
                                    // empty-state view. A load-more whose list is non-null but
                                    // empty (size 0, below pageSize) just turns load-more off.
                                    // Only a null list on either path shows the get_error toast.
                                    if (response.getR() != null && refresh) {
                                        datas.clear();
                                        adapter.notifyDataSetChanged();
                                        activity_none_ship.setVisibility(View.VISIBLE);
                                    } else if (response.getR() != null && response.getR().size() < pageSize) {
                                        recyclerview.setLoadingMoreEnabled(false);
                                    } else {
                                        showToast(getString(R.string.get_error));
                                    }
                                }
                            } else {
                                showToast(response.getErrorMessage());
                            }
                        } else {
                            // A null response means the JSON could not be parsed into
                            // VoyageMesResponse. The pull and load-more indicators are still
                            // stopped so neither stays spinning.
                            recyclerview.loadMoreComplete();
                            recyclerview.refreshComplete();
                            adapter.notifyDataSetChanged();
                            showToast(getString(R.string.get_error));
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        recyclerview.loadMoreComplete();
                        recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                        showToast(getString(R.string.toast_system_error));
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        recyclerview.loadMoreComplete();
                        recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFinished() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        recyclerview.loadMoreComplete();
                        recyclerview.refreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            recyclerview.loadMoreComplete();
            recyclerview.refreshComplete();
            adapter.notifyDataSetChanged();
            showToast(getString(R.string.toast_connect_network));
        }
    }

    /**
     * 数据请求
     */
    private void getShipList() {
        // Opening the ship popup always refetches the ships, so the dialog covers that fetch. It
        // is shown before the network check because the offline branch closes it again.
        dialog = Utils.showLoadingView(VoyageManagementActivity.this, getString(R.string.dialog_txt_get_data));
        //联网判断
        if (AndroidUtil.isNetWorkAvailable(this)) {
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getShipList());
            // The user id goes as the "v" parameter, unlike the list request, which passes it to
            // HttpConstant.
            params.addBodyParameter("v", SharedPreferencesUtils.getString(getApplicationContext(),"user_id",""));
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        ShipListReport response = GsonUtil.getObject(result, ShipListReport.class);
                        // Any non-success outcome, whether an unparsed body or an error code other
                        // than "0", gives the same system error toast, and the popup is not
                        // opened.
                        if (response != null && response.getErrorCode().equals("0")) {
                            if (response.getR() != null) {
                                // The list is rebuilt from scratch each time: the entry with empty
                                // mmsi goes first, then the server ships, so click positions line
                                // up with this order.
                                shipLists.clear();
                                ShipListMessage all = new ShipListMessage();
                                all.setMmsi("");
                                all.setName("全部");
                                shipLists.add(all);
                                shipLists.addAll(response.getR());
                                // Marks the entry whose mmsi equals selectMmsi. When no ship
                                // filter is set, selectMmsi is "" and the first entry is the one
                                // marked.
                                for (int i = 0; i < shipLists.size(); i++) {
                                    if (shipLists.get(i).getMmsi().equals(selectMmsi)) {
                                        shipLists.get(i).setSelectTag(true);
                                    } else {
                                        shipLists.get(i).setSelectTag(false);
                                    }
                                }
                                shipListadapter.notifyDataSetChanged();
                                // The tag is set only here, once the data has loaded. A failed
                                // fetch leaves it false, so the next tap tries again.
                                shipListPopTag = true;
                                shipListPop.showAtAnchorView(ll_ship_out, 2, 0, 0, 0);
                            }
                        } else {
                            showToast(getString(R.string.toast_system_error));
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        showToast(getString(R.string.toast_system_error));
                    }

                    // Left empty. onFinished still dismisses the dialog after a cancel.
                    @Override
                    public void onCancelled(CancelledException cex) {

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
            // Offline, the ship fetch also resets the voyage list's indicators along with its own
            // dialog.
            if (dialog != null) {
                dialog.dismiss();
            }
            recyclerview.loadMoreComplete();
            recyclerview.refreshComplete();
            adapter.notifyDataSetChanged();
            showToast(getString(R.string.toast_connect_network));
        }
    }
    /**
     * toast提示信息
     *
     * @param msg 需要提示的信息
     */
    private void showToast(String msg) {
        // The toast is shown through VdsAgent.showToast rather than by calling show on it.
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    @Override
    public void  onClick(View v) {
        VdsAgent.onClick(this, v);
        if(v.getId()== R.id.app_back){ //返回
            finish();
        }else if(v.getId()==R.id.ll_state){
            // isFastDoubleClick drops quick repeat taps, so one tap cannot open and then close a
            // popup.
            if (!AndroidUtil.isFastDoubleClick()) {
                // Only one filter popup is open at a time. Opening the state popup closes the ship
                // popup first.
                dimissShipListPop();
                if (statePopTag) {
                    dimissStatePop();
                } else {
                    statePopTag = true;
                    // The state list needs no fetch, so the popup opens at once and the tag is set
                    // before showing it.
                    statePop.showAtAnchorView(ll_ship_out, 2, 0, 0, 0);
                }
            }
        }else if(v.getId()==R.id.ll_ship){  //船舶列表点击事件
            if (!AndroidUtil.isFastDoubleClick()) {
                // Closes the state popup, then either closes an open ship popup or fetches ships,
                // and getShipList opens the popup once they arrive.
                dimissStatePop();
                if (shipListPopTag) {
                    dimissShipListPop();
                } else {
                    getShipList();
                }
            }
        }
    }
    /**
     * @param messageEvent 刷新航次数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VoyageRefreshEventMessage messageEvent) {
        // Posted from elsewhere in the app and delivered on the main thread. It reloads page 1
        // with the current filters and shows no loading dialog. It works only between the register
        // in onCreate and the unregister in onDestroy.
        refreshFlg=true;
        getData();
    }
}
