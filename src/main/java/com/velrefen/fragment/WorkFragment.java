package com.velrefen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velrefen.R;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.ShipReportActivity;
import com.velrefen.activity.VoyageManagementActivity;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.WorkNumberMessage;
import com.velrefen.model.request.WorkNumberResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.ToastUitl;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import uk.co.imallan.jellyrefresh.JellyRefreshLayout;
import uk.co.imallan.jellyrefresh.PullToRefreshLayout;

/**
 * Work tab. It shows the plan and report counts from the work-number request, and its report rows
 * open ShipReportActivity.
 */
public class WorkFragment extends Fragment implements View.OnClickListener {
    private TextView loadingText;
    @ViewInject(R.id.ll_manage)
    LinearLayout ll_manage;
    @ViewInject(R.id.ll_s_report)
    LinearLayout ll_ship_report;
    @ViewInject(R.id.rl_manage)
    RelativeLayout rl_manage;
    @ViewInject(R.id.rl_s_report)
    RelativeLayout rl_s_report;
    @ViewInject(R.id.ll_test)
    LinearLayout ll_test;
    @ViewInject(R.id.txt_report)
    TextView txt_report;
    @ViewInject(R.id.txt_f_number)
    TextView txt_number;
    /**
     * Stays false until onCreateView runs, so setUserVisibleHint does not reload before any view
     * exists.
     */
    private boolean isload = false;
    @ViewInject(R.id.fragment_message_count)
    public TextView reportRemind;
    @ViewInject(R.id.fragment_refresh_view)
    JellyRefreshLayout refreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isload = true;
        View workView = inflater.inflate(R.layout.fragment_work, container, false);
        // Injection must run before the listeners are set, because the annotated fields stay unset
        // until this call.
        x.view().inject(this, workView);
        ll_manage.setOnClickListener(this);
        ll_ship_report.setOnClickListener(this);
        rl_s_report.setOnClickListener(this);
        rl_manage.setOnClickListener(this);
        ll_test.setOnClickListener(this);
        //初始化刷新layout及刷新提示textview
        View loadingView = View.inflate(getContext(), R.layout.layout_refresh_view, null);
        loadingText = (TextView) loadingView.findViewById(R.id.loading_text);
        // A custom loading view replaces the default one so loadingText can show refresh progress
        // and the result.
        refreshLayout.setLoadingView(loadingView);
        refreshLayout.setPullToRefreshListener(new PullToRefreshLayout.PullToRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadingText.setText(R.string.text_refreshing);
                getData();
            }
        });
        return workView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Data is first requested at creation. onResume and visibility changes request it again,
        // so one screen can send several requests.
        getData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint may be called before onCreateView, and the flag skips the reload
        // until the view is built.
        if (isload) {
            getData();
        }
    }

    /**
     * Requests counts for the user stored under "user_id", using an empty id when none is stored.
     * Without a network nothing is sent and no refresh state is changed.
     */
    public void getData() {
        if (AndroidUtil.isNetWorkAvailable(getActivity())) {
            BaseRequesParams params = new BaseRequesParams(HttpConstant.getWorkNumber(SharedPreferencesUtils.getString(getActivity(), "user_id", "")));
            try {
                x.http().get(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        WorkNumberResponse workNumberResponse = GsonUtil.getObject(s, WorkNumberResponse.class);
                        if (null != workNumberResponse) {
                            // The error code is compared as a string. "0" fills the counts, and
                            // any other value shows the server's message.
                            if (workNumberResponse.getErrorCode().equals("0")) {
                                WorkNumberMessage workNumberMessage = workNumberResponse.getR();
                                if (null != workNumberMessage) {
                                    if (!AndroidUtil.isEmptyJsonStr(workNumberMessage.getReportcount())) {
                                        txt_report.setText(workNumberMessage.getReportcount());
                                    }
                                    if (!AndroidUtil.isEmptyJsonStr(workNumberMessage.getPlancount())) {
                                        txt_number.setText(workNumberMessage.getPlancount());
                                    }
                                }
                            } else {
                                ToastUitl.showToastCenter(workNumberResponse.getErrorMessage());
                            }
                            // The unread badge is checked even when the error code is not "0". It
                            // is only ever switched on here; hiding is left to
                            // setReportmindeAtMain(false).
                            WorkNumberMessage unreadMessage = workNumberResponse.getR();
                            if (null != unreadMessage && null != unreadMessage.getReport_unread_count()
                                    && !unreadMessage.getReport_unread_count().equals("0"))
                                reportRemind.setVisibility(View.VISIBLE);
                        }
                        // Stops the spinner at once. onFinished then schedules the result text and
                        // a second stop.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onCancelled(CancelledException e) {

                    }

                    @Override
                    public void onFinished() {
                        // Always passes true, so the success text appears even after onError.
                        refreshEnd(true);
                    }
                });
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both rows of each pair act alike. rl_s_report also passes DateUtil.getMorningTime() as
        // "morningTime".
        switch (view.getId()) {
            case R.id.ll_manage:
            case R.id.rl_manage:
                startActivity(new Intent(getActivity(), VoyageManagementActivity.class));
                break;

            case R.id.ll_s_report:
                Intent ll_shipReportPage = new Intent();
                ll_shipReportPage.setClass(getActivity(), ShipReportActivity.class);
                startActivity(ll_shipReportPage);
                // Opening the report list clears the badge both in this fragment and in the host
                // activity.
                setReportmindeAtMain(false);
                setReport(false);
                break;
            case R.id.rl_s_report:
                Intent shipReportPage = new Intent();
                shipReportPage.setClass(getActivity(), ShipReportActivity.class);
                shipReportPage.putExtra("morningTime", DateUtil.getMorningTime());
                startActivity(shipReportPage);
                setReportmindeAtMain(false);
                setReport(false);
                break;
        }
    }

    private void refreshEnd(final boolean success) {
        // The text changes after 1 s and the layout hides 1 s after that, so a refresh closes
        // about 2 s after onFinished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (success)
                    loadingText.setText(R.string.fragment_message_refresh_success);
                else
                    loadingText.setText(R.string.fragment_message_refresh_error);
                hideRefreshLayout();
            }
        }, 1000);
    }

    private void hideRefreshLayout() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * 修改MainActvity中小红点的显示
     *
     * @param isRemind 是否有新消息
     */
    private void setReport(boolean isRemind) {
        // The host must be MainActivity, or the cast throws ClassCastException. A detached
        // fragment gets null here.
        MainActivity activity = (MainActivity) getActivity();
        activity.setReportRemind(isRemind);
    }

    /**
     * true shows the badge. false uses GONE, which also removes it from the layout.
     */
    public void setReportmindeAtMain(boolean reportmind) {
        if (reportmind) {
            reportRemind.setVisibility(View.VISIBLE);
        } else {
            reportRemind.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment returns to the foreground, such as after
        // ShipReportActivity closes, so counts and badge catch up.
        getData();
    }
}
