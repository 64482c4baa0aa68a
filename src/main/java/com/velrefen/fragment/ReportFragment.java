/*
 * Shows the current user's voyages on one page, drawing at most one plan-stage voyage and one
 * voyage in execution from a local voyage table. Each start reads the table, skipping rows with
 * status "9", and fills the page. A request started when the view is created fetches the user's
 * voyage list, merges it into the table by voyage id, re-reads the table and redraws if the page
 * is visible. The field voyagePlanList holds the last list read and is the local side of the next
 * merge. The two view holders are created on the first voyage of each kind and dropped when the
 * list turns empty.
 */
package com.velrefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.activity.ReportDetailActivity;
import com.velrefen.adapter.report.ReportSelectAdapter;
import com.velrefen.constant.HttpConstant;
import com.velrefen.constant.VoyagePlanStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SimpleCallback;
import com.velrefen.model.report.ReportSelect;
import com.velrefen.model.report.VoyageList;
import com.velrefen.model.report.VoyagePlan;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.NetWorkUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.imallan.jellyrefresh.JellyRefreshLayout;

/**
 *航次动态页面
 */
public class ReportFragment extends Fragment {
    private static final String TAG = "ReportFragment";

    /**
     * Shown only when there is no voyage to list; setVoyageLayout and setNoneVoyageLayout always
     * switch it and refreshLayout to opposite visibility.
     */
    @ViewInject(R.id.fragment_report_none_plan)
    private LinearLayout noneVoyage;
    @ViewInject(R.id.fragment_report_refresh_view)
    private JellyRefreshLayout refreshLayout;

    /**
     * Looked up by id before injection and filled in onStart through setTitle.
     */
    private TextView title;
    /**
     * Null until a plan-stage voyage is first drawn, and set back to null whenever the list is
     * empty, so the next drawing injects a fresh holder from the current view.
     */
    private ViewHolderPlan viewHolderPlan;
    private ViewHolderExec viewHolderExec;

    /**
     * Stays false until the host calls setUserVisibleHint(true); while false, server results are
     * merged into the table but not drawn.
     */
    private boolean isVisibleToUser = false;
    //用户ID
    private String userId;
    //航次列表
    private List<VoyagePlan> voyagePlanList;

    /**
     * Views of the plan-stage block; its fields are bound by x.view().inject against the
     * fragment's root view when showVoyageData meets the first voyage whose status is START or
     * PLAN.
     */
    static class ViewHolderPlan {
        //航次名称，状态
        @ViewInject(R.id.report_plan_name)
        TextView reportPlanName;
        @ViewInject(R.id.report_plan_status)
        TextView reportPlanStatus;
        //航次航路
        @ViewInject(R.id.report_plan_voyage)
        TextView reportPlanVoyage;
        //航次船东
        @ViewInject(R.id.report_plan_owner)
        TextView reportPlanOwner;
        //航次货物
        @ViewInject(R.id.report_plan_cargo)
        TextView reportPlanCargo;
        //航次运量
        @ViewInject(R.id.report_plan_weight)
        TextView reportPlanWeight;
        //计划航次模块，其他模块
        @ViewInject(R.id.fragment_report_plan)
        LinearLayout parentView;

    }

    /**
     * Views of the execution block, bound the same way on the first voyage with any other status;
     * voyageInfo is the tap target that opens the detail page and reportTypeList shows the choices
     * built by getReportType.
     */
    static class ViewHolderExec {
        //航次名称，状态
        @ViewInject(R.id.report_exec_name)
        TextView reportExecName;
        @ViewInject(R.id.report_exec_status)
        TextView reportExecStatus;
        //航次航路
        @ViewInject(R.id.report_exec_voyage)
        TextView reportExecVoyage;
        //航次船东
        @ViewInject(R.id.report_exec_owner)
        TextView reportExecOwner;
        //航次货物
        @ViewInject(R.id.report_exec_cargo)
        TextView reportExecCargo;
        //航次运量
        @ViewInject(R.id.report_exec_weight)
        TextView reportExecWeight;
        //最新航次动态
        @ViewInject(R.id.report_exec_report_list)
        LinearLayout latestReport;
        //航次动态的布局
        @ViewInject(R.id.fragment_report_exec)
        LinearLayout parentView;
        @ViewInject(R.id.fragment_report_exec_info)
        LinearLayout voyageInfo;
        @ViewInject(R.id.fragment_report_select)
        HorizontalListView reportTypeList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        View view = inflater.inflate(R.layout.fragment_report
                , container, false);
        title = (TextView) view.findViewById(R.id.fragment_title);
        // Binds noneVoyage and refreshLayout now; the view holders are injected later against
        // getView(), which only works once this view has been returned.
        x.view().inject(this, view);
        // userId must be read before getServerData, which builds the request URL from it; a
        // missing preference gives null.
        userId = SharedPreferencesUtils.getString(getContext(), "user_id", null);
        // The first request passes no callback, so its result reaches the page only through the
        // table merge in onSuccess.
        getServerData(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the page redraws it from the table without
        // waiting for the network.
        setTitle();
        initLayout();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initLayout() {
        // Kept in the field because syncLocalVoyage compares the next server list against it.
        voyagePlanList = initLocalReport();
        showVoyageData(voyagePlanList);
    }

    /**
     * Reads every stored voyage whose status is not "9", ordered by the status column; on any
     * database error it prints the trace and returns null, which leads to the no-voyage layout
     * like an empty list.
     */
    private List<VoyagePlan> initLocalReport() {
        try {
            List<VoyagePlan> list = DBHelper.getDbManager().selector(VoyagePlan.class)
                    .where("status", "!=", "9")
                    .orderBy("status", true)
                    .findAll();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the voyage list for userId and the stored company id, which is an empty string if
     * unset. An optional callback gets the raw response string before parsing, or error() on
     * failure; success is reported even when the body parses to null. Parsing, merging and drawing
     * all happen inside onSuccess.
     */
    public void getServerData(final SimpleCallback simpleCallback) {
        NetWorkUtil.getCurrentNetWork(getContext());
        String companyId = SharedPreferencesUtils.getString(getContext(), "user_company_id", "");
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getTemplateList(userId, companyId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (simpleCallback != null) {
                    simpleCallback.success(result);
                }
                VoyageList voyageList =
                        GsonUtil.getObject(result, VoyageList.class);
                Log.d(TAG, "onSuccess: 列表请求成功");
                // A body that parses to null leaves the table and the page untouched, while a
                // parsed but empty list still reaches syncLocalVoyage and marks every stored
                // voyage with status "9".
                if (voyageList != null) {
                    List<VoyagePlan> voyagePlanList = voyageList.getVoyagePlanList();
                    // The field takes the merged table contents, not the raw server list, so
                    // voyages dropped by the server are already filtered out.
                    ReportFragment.this.voyagePlanList = syncLocalVoyage(voyagePlanList);
                    // The merged list is always stored, but drawn only while the page is visible
                    // and attached; onStart draws it from the table anyway.
                    if (isVisibleToUser && isAdded()) {
                        showVoyageData(ReportFragment.this.voyagePlanList);
                    }
                } else {
                    Log.d(TAG, "onSuccess: 返回了空的列表信息");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Failures only log and notify the callback; the page keeps whatever the table
                // last showed.
                Log.d(TAG, "onError: 请求失败" + ex.getMessage());
                if (simpleCallback != null) {
                    simpleCallback.error();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }


    private void getLatestReport() {

    }

    /**
     * Merges the server list into the local table by voyage id and returns the table's new
     * contents. Example: the field holds A and B, the server sends A and C; A is updated with the
     * server's data under A's local autoId, B is rewritten with status "9", C is inserted, and the
     * re-read returns A and C. A database error stops the merge partway, but the table is still
     * re-read and returned.
     */
    private List<VoyagePlan> syncLocalVoyage(List<VoyagePlan> newList) {
        try {
            // A null or empty server list marks every local voyage deleted and returns null, so
            // the caller shows the "no voyage" layout.
            if (AndroidUtil.isEmpty(newList)) {
                WhereBuilder whereBuilder = WhereBuilder.b("status", "!=", "9");
                DBHelper.getDbManager().update(VoyagePlan.class, whereBuilder
                        , new KeyValue("status", "9"));
                return null;
            }
            if (AndroidUtil.isNotEmpty(voyagePlanList)) {
                List<VoyagePlan> updatePlan = new ArrayList
                        <VoyagePlan>();
                List<VoyagePlan> insertPlan = new ArrayList
                        <VoyagePlan>();
                for (VoyagePlan localVoyage : voyagePlanList) {
                    boolean sync = false;
                    TASK:
                    for (VoyagePlan serverVoyage : newList) {
                        if (localVoyage.getVoyageId().equals(serverVoyage.getVoyageId())) {
                            //找到相应的航次id去匹配
                            serverVoyage.setAutoId(localVoyage.getAutoId());
                            // The server object now carries the local autoId, so the batch update
                            // writes its data into the existing row.
                            updatePlan.add(serverVoyage);
                            sync = true;
                            break TASK;
                        }
                    }
                    if (!sync) {
                        //本地的航次没有操作，但是在服务器没有，需要更新为删除状态
                        localVoyage.setStatus("9");
                        updatePlan.add(localVoyage);
                    }
                }
                // One batch update writes both kinds of entry: matched voyages with the server's
                // fields and unmatched local ones with status "9".
                DBHelper.getDbManager().update(updatePlan);
                // updatePlan holds one entry per local voyage, so any server voyage whose id is
                // not found there is new to the table.
                for (VoyagePlan serverVoyage : newList) {
                    boolean insert = true;
                    TASK:
                    for (VoyagePlan localVoyage : updatePlan) {
                        if (localVoyage.getVoyageId().equals(serverVoyage.getVoyageId())) {
                            insert = false;
                            break TASK;
                        }
                    }
                    if (insert) {
                        //增加差集
                        insertPlan.add(serverVoyage);
                    }
                }
                if (AndroidUtil.isNotEmpty(insertPlan)) {
                    DBHelper.getDbManager().saveBindingId(insertPlan);
                }
            } else {
                // With nothing loaded locally to compare against, the whole server list is
                // inserted.
                DBHelper.getDbManager().saveBindingId(newList);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Re-reading applies the status filter and ordering, so the returned list matches what
        // onStart would draw.
        return initLocalReport();
    }

    /**
     * Each voyage with status START or PLAN is written into the single plan block and every other
     * voyage into the single exec block, so when several voyages share a block, the last one in
     * the list is the one left on screen and behind its tap. Every voyage must have a non-null
     * status, since equals is called on it.
     */
    private void showVoyageData(List<VoyagePlan> voyagePlanList) {
        if (AndroidUtil.isEmpty(voyagePlanList)) {
            setNoneVoyageLayout();
            viewHolderPlan = null;
            viewHolderExec = null;
        } else {
            setVoyageLayout();
            // The plan block shows again only if a plan voyage is still in the list.
            if (viewHolderPlan != null) {
                viewHolderPlan.parentView.setVisibility(View.GONE);
            }
            for (VoyagePlan voyagePlan : voyagePlanList) {
                String status = voyagePlan.getStatus();
                if (status.equals(VoyagePlanStatus.START) || status.equals(VoyagePlanStatus.PLAN)) {
                    //计划航次信息
                    if (viewHolderPlan == null) {
                        viewHolderPlan = new ViewHolderPlan();
                        // Injection needs getView(), so this can only run after onCreateView has
                        // returned the layout.
                        x.view().inject(viewHolderPlan, this.getView());
                    }
                    showPlanView(voyagePlan);
                } else {
                    //执行航次，并结束航次
                    if (viewHolderExec == null) {
                        viewHolderExec = new ViewHolderExec();
                        x.view().inject(viewHolderExec, this.getView());
                    }
                    showExecView(voyagePlan);
                }
            }
        }
    }

    /**
     * Fills the plan block from one voyage: PLAN gets the ready-plan label and style, and any
     * other status reaching here, which is START, gets the ready-exec one.
     */
    private void showPlanView(final VoyagePlan voyagePlan) {
        viewHolderPlan.reportPlanName.setText(String.format(getString(R.string
                .text_voyage_item_voyage_name_), voyagePlan.getVoyageName()));
        //根据状态显示Style
        if (voyagePlan.getStatus().equals(VoyagePlanStatus.PLAN)) {
            viewHolderPlan.reportPlanStatus.setText(R.string.text_voyage_status_ready_plan);
            viewHolderPlan.reportPlanStatus.setBackgroundResource(R.drawable.bg_voyage_plan);
            viewHolderPlan.reportPlanStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_plan_text));
        } else {
            viewHolderPlan.reportPlanStatus.setText(R.string.text_voyage_status_ready_exec);
            viewHolderPlan.reportPlanStatus.setBackgroundResource(R.drawable.bg_voyage_start);
            viewHolderPlan.reportPlanStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_start_text));
        }
        //航次航路
        viewHolderPlan.reportPlanVoyage.setText(String.format(getString(R.string
                .text_voyage_item_route_), voyagePlan.getRoute()));
        viewHolderPlan.reportPlanOwner.setText(String.format(getString(R.string
                .text_voyage_item_owner_), voyagePlan.getOwner()));
        viewHolderPlan.reportPlanCargo.setText(String.format(getString(R.string
                .text_voyage_item_things_), voyagePlan.getCargoType()));
        viewHolderPlan.reportPlanWeight.setText(String.format(getString(R.string
                .text_voyage_item_weight_), voyagePlan.getWeight()));

        // Made visible last, since showVoyageData hides the block before the loop.
        viewHolderPlan.parentView.setVisibility(View.VISIBLE);
        // A new listener replaces the old one on each call, so a tap opens the voyage drawn most
        // recently, passed whole under "report_info".
        viewHolderPlan.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                intent.putExtra("report_info", voyagePlan);
                startActivity(intent);
            }
        });
    }

    /**
     * Maps the status to label, background and text color: EMPTY and FULL share the ready-plan
     * label with the cargo-status style, LOAD and UNLOAD share a background but differ in label,
     * ANCHOR and BERTH have their own styles, and any other status falls back to the EMPTY and
     * FULL look.
     */
    private void showExecView(final VoyagePlan voyagePlan) {
        viewHolderExec.reportExecName.setText(String.format(getString(R.string
                .text_voyage_item_voyage_name_), voyagePlan.getVoyageName()));
        String status = voyagePlan.getStatus();
        if (status.equals(VoyagePlanStatus.EMPTY) || status.equals(VoyagePlanStatus.FULL)) {
            viewHolderExec.reportExecStatus.setText(R.string.text_voyage_status_ready_plan);
            viewHolderExec.reportExecStatus.setBackgroundResource(R.drawable.bg_voyage_cargo_status);
            viewHolderExec.reportExecStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_cargo_status_text));
        } else if (status.equals(VoyagePlanStatus.ANCHOR)) {
            viewHolderExec.reportExecStatus.setText(R.string.text_voyage_status_anchor);
            viewHolderExec.reportExecStatus.setBackgroundResource(R.drawable.bg_voyage_anchor);
            viewHolderExec.reportExecStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_anchor_text));
        } else if (status.equals(VoyagePlanStatus.LOAD) || status.equals(VoyagePlanStatus.UNLOAD)) {
            int statusText = status.equals(VoyagePlanStatus.LOAD) ? R.string.text_voyage_status_load :
                    R.string.text_voyage_status_unload;
            viewHolderExec.reportExecStatus.setText(statusText);
            viewHolderExec.reportExecStatus.setBackgroundResource(R.drawable.bg_voyage_cargo_status);
            viewHolderExec.reportExecStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_load_status_text));
        } else if (status.equals(VoyagePlanStatus.BERTH)) {
            viewHolderExec.reportExecStatus.setText(R.string.text_voyage_status_berth);
            viewHolderExec.reportExecStatus.setBackgroundResource(R.drawable.bg_voyage_berth);
            viewHolderExec.reportExecStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_berth_text));
        } else {
            viewHolderExec.reportExecStatus.setText(R.string.text_voyage_status_ready_plan);
            viewHolderExec.reportExecStatus.setBackgroundResource(R.drawable.bg_voyage_cargo_status);
            viewHolderExec.reportExecStatus.setTextColor(getResources()
                    .getColor(R.color.bg_voyage_cargo_status_text));
        }

        //航次航路
        viewHolderExec.reportExecVoyage.setText(String.format(getString(R.string
                .text_voyage_item_route_), voyagePlan.getRoute()));
        viewHolderExec.reportExecOwner.setText(String.format(getString(R.string
                .text_voyage_item_owner_), voyagePlan.getOwner()));
        viewHolderExec.reportExecCargo.setText(String.format(getString(R.string
                .text_voyage_item_things_), voyagePlan.getCargoType()));
        viewHolderExec.reportExecWeight.setText(String.format(getString(R.string
                .text_voyage_item_weight_), voyagePlan.getWeight()));
        viewHolderExec.parentView.setVisibility(View.VISIBLE);

        //初始化报告类型列表
        getReportType();

        // Unlike the plan block, the listener sits on the info section rather than on parentView;
        // it opens the same detail page with this voyage.
        viewHolderExec.voyageInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(getActivity(), ReportDetailActivity.class);
                intent.putExtra("report_info", voyagePlan);
                startActivity(intent);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newVoyagePlan() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newOrder() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startVoyage() {

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endVoyage() {

    }

    /**
     * Builds five report types in the order start, noon, sail, anchor, berth, each with 1 as third
     * argument, and sets a fresh adapter on the exec block's horizontal list on every call. It
     * reads viewHolderExec without a check, so it must run after that holder is injected, as it
     * does from showExecView.
     */
    private void getReportType() {
        List<ReportSelect> list = new ArrayList<>();
        ReportSelect start = new ReportSelect(getString(R.string.text_voyage_report_type_start)
                , R.mipmap.ic_report_start, 1);
        ReportSelect noon = new ReportSelect(getString(R.string.text_voyage_report_type_noon)
                , R.mipmap.ic_report_noon, 1);
        ReportSelect sail = new ReportSelect(getString(R.string.text_voyage_report_type_sail)
                , R.mipmap.ic_report_sail, 1);
        ReportSelect anchor = new ReportSelect(getString(R.string.text_voyage_report_type_anchor)
                , R.mipmap.ic_report_anchor, 1);
        ReportSelect berth = new ReportSelect(getString(R.string.text_voyage_report_type_berth)
                , R.mipmap.ic_report_port, 1);
        list.add(start);
        list.add(noon);
        list.add(sail);
        list.add(anchor);
        list.add(berth);
        // the constructor already adds the list
        ReportSelectAdapter adapter = new ReportSelectAdapter(getActivity(), list);
        viewHolderExec.reportTypeList.setAdapter(adapter);
        viewHolderExec.reportTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
            }
        });
    }

    private void setVoyageLayout() {
        noneVoyage.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Besides swapping the two layouts, it hides both blocks and drops their holders, so a later
     * non-empty list injects them again from the current view.
     */
    private void setNoneVoyageLayout() {
        noneVoyage.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        if (viewHolderPlan != null) {
            viewHolderPlan.parentView.setVisibility(View.GONE);
            viewHolderPlan = null;
        }
        if (viewHolderExec != null) {
            viewHolderExec.parentView.setVisibility(View.GONE);
            viewHolderExec = null;
        }
    }

    /**
     * It reads title, so it must not be called before onCreateView has found that view.
     */
    public void setTitle() {
        title.setText(R.string.title_report);
    }

    /**
     * The flag is only read when a server response arrives; becoming visible does not redraw the
     * page by itself.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }
}
