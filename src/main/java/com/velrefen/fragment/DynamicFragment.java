/*
 * Lists ship messages for the saved user, fetched from the server, and opens the map activity from
 * them. A fetch runs on resume, on becoming visible, and on pull-to-refresh, each only when the
 * network is up. The fetch parses the response into a report and hands a non-empty list to
 * showData. showData builds the adapter once and only swaps its data afterwards. Loading more is
 * finished at once, so the whole list comes from one request.
 */
package com.velrefen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velrefen.R;
import com.velrefen.activity.MapActivity;
import com.velrefen.adapter.dynamic.DynamicXRecyclerView;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.DynamicMessage;
import com.velrefen.model.report.DynamicReport;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.ToastUitl;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 船舶信息
 */

public class DynamicFragment extends com.velrefen.base.BaseFragment implements View.OnClickListener,
        XRecyclerView.LoadingListener{
    private static final String TAG = "DynamicFragment";

    @ViewInject(R.id.fragment_btn_map)
    private ImageView btnMap;

    @ViewInject(R.id.xrecyclerView)
    private XRecyclerView xRecyclerView;

    @ViewInject(R.id.fragment_btn_search)
    private ImageView btnSearch;

    /**
     * Null until the first non-empty response arrives; its presence decides whether showData
     * builds the list or only replaces its data.
     */
    private DynamicXRecyclerView recyclerViewadapter;

    private Dialog dialog;
    /**
     * Read once when the activity is created; it is an empty string if no user id was ever saved.
     */
    private String userId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The injected views must already be bound here, or these calls throw.
        btnMap.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        xRecyclerView.setLoadingListener(this);

        userId = SharedPreferencesUtils.getString(getActivity(),"user_id","");
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_dynamic;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AndroidUtil.isNetWorkAvailable(getContext())){
            // The visibility callback below can also start a fetch, so a page that resumes while
            // visible may send two requests.
            getDataFromServer(false);
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);
        //布局可见
        if (isVisible && AndroidUtil.isNetWorkAvailable(getContext())){
            getDataFromServer(false);
        }
    }

    private void getDataFromServer(boolean isLoadMore) {
        // Checked again because onRefresh and the callers above are not the only way in, and
        // without a network the user gets a centered toast instead of a silent failure.
        if (!AndroidUtil.isNetWorkAvailable(getActivity())){
            ToastUitl.showToastCenter(getString(R.string.text_network_unavailable));
            return;
        }

        BaseRequesParams params = new BaseRequesParams(HttpConstant.getShipDynamicUrl(userId));
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                DynamicReport dynamicReport = GsonUtil.getObject(result,DynamicReport.class);
                // A null parse result or an empty list leaves whatever the list already shows.
                if (dynamicReport != null && AndroidUtil.isNotEmpty(dynamicReport.getR())){
                    showData(dynamicReport.getR());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.d(TAG, "onError: " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Ends a pull-to-refresh after every answer, a failed or empty one included.
                xRecyclerView.refreshComplete();
            }
        });
    }

    private void showData(List<DynamicMessage> list) {
        // An empty list changes nothing, so old rows stay on screen.
        if (list.size() > 0) {
            if (recyclerViewadapter == null) {
                // Built only once; the adapter, the layout manager and the click listener all stay
                // for the life of this fragment's adapter field.
                recyclerViewadapter = new DynamicXRecyclerView(getActivity(), list);
                xRecyclerView.setAdapter(recyclerViewadapter);
                xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                recyclerViewadapter.setOnItemColickListener(new DynamicXRecyclerView.onItemColickListener() {
                    @Override
                    public void onClick(DynamicMessage dynamicMessage) {
                        //传给地图activity
                        Intent intent = new Intent(getActivity(),MapActivity.class);
                        // The clicked ship's identifier travels under the key the map activity
                        // reads to focus on that ship.
                        intent.putExtra("mmsi",dynamicMessage.getMmsi());
                        startActivity(intent);
                    }
                });
            } else {
                recyclerViewadapter.resetData(list);
                // This ends a pull-to-refresh that fetched new data; onFinished ends every other.
                xRecyclerView.refreshComplete();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.fragment_btn_map :
                startActivity(new Intent(getActivity(),MapActivity.class));
                break;
            case R.id.fragment_btn_search :
                Intent intent = new Intent(getActivity(),MapActivity.class);
                // The search request goes both as an intent extra and as a stored preference flag.
                intent.putExtra("search",true);
                SharedPreferencesUtils.setBoolean(getActivity(),"map_search_ship",true);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (!AndroidUtil.isNetWorkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.nointent, Toast.LENGTH_SHORT).show();
            // Without this the refresh header would keep spinning, because no request and so no
            // onFinished follows.
            xRecyclerView.refreshComplete();
        } else {
            getDataFromServer(false);//得到最新数据
        }
    }

    @Override
    public void onLoadMore() {
        // No paging exists, so the footer is dismissed right away.
        xRecyclerView.loadMoreComplete();
    }
}
