/*
 * Shows a submitted ship report read-only. initData takes the ShipReportMessage from the intent
 * and asks SyncReportTempUtil for the template items of its temp_id. showTemp turns each item into
 * a widget in the write_report_view container and records it in abstractReportViews under the
 * item's integer id. Only after all widgets exist does it request the report detail, because
 * showReportData fills values by looking those ids up in the map, and a value with no registered
 * widget is dropped. Last, setEnabledView(false) is applied to every registered widget.
 */
package com.velrefen.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.constant.HttpConstant;
import com.velrefen.interfaces.SyncListener2;
import com.velrefen.model.ReportDetailMessage;
import com.velrefen.model.ShipReportMessage;
import com.velrefen.model.report.ReportDetailResponse;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.SyncReportTempUtil;
import com.velrefen.view.AbstractReportView;
import com.velrefen.view.LocationView;
import com.velrefen.view.MyEditView;
import com.velrefen.view.OptionsView;
import com.velrefen.view.TextAreaView;
import com.velrefen.view.TimeSelectView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ReadReportActivity extends BaseAppCompatActivity {
    private static final String TAG = "ReadReportActivity";
    @ViewInject(R.id.write_report_view)
    private LinearLayout view;
    @ViewInject(R.id.activity_title)
    private TextView activityTitle;
    @ViewInject(R.id.ll_out)
    LinearLayout ll_out;
    private List<ReportDetailMessage> reportTempItems = null;
    /**
     * Widget per template item id. A coordinate pair puts the same LocationView under both of its
     * ids, so loops over values() reach that view once per id.
     */
    Map<Integer,AbstractReportView> abstractReportViews = new HashMap<>();
    /**
     * Report being viewed: its temp_id selects the template and its id selects the stored values.
     */
    private ShipReportMessage dbReport = null;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void initLayout() {

    }
    @Override
    protected void initData() {
        // Empty string when no user is stored; that value still goes into both requests.
        userId = SharedPreferencesUtils.getString(this, "user_id", "");
        // Expects a ShipReportMessage under "report_info". Without it the error toast shows and
        // nothing is requested.
        dbReport = (ShipReportMessage) getIntent().getSerializableExtra("report_info");
        if (dbReport != null){
           activityTitle.setText(dbReport.getTemp_genre_human());
        }else {
            showToast(getString(R.string.read_report_page_error));
            return;
        }
        getTempFromServer();

    }
    private void getTempFromLocal(List<ReportDetailMessage> reportTempItems){
        this.reportTempItems = reportTempItems;
        showTemp();
    }
    private void getTempFromServer(){
        // temp_id is a string and must hold a decimal integer for parseInt. The list delivered to
        // onEnd becomes reportTempItems and drives showTemp.
        SyncReportTempUtil.syncReportTempItem(userId, Integer.parseInt(dbReport.getTemp_id()), new SyncListener2() {
            @Override
            public void onEnd(List<ReportDetailMessage> list) {
                getTempFromLocal(list);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }
    private void showTemp(){
        // An empty or missing template shows the template error toast and skips the detail
        // request, so no values are loaded.
        if (AndroidUtil.isNotEmpty(reportTempItems)){
            // Declared outside the loop so an open coordinate pair persists across iterations;
            // null means no pair is waiting for its second item.
            LocationView pendingLocation = null;
            for (ReportDetailMessage reportDetailMesage : reportTempItems){
                AbstractReportView widget;
                // Genres not listed here create no widget, so their stored values find no view
                // later and are skipped. Every branch parses getId() with Integer.parseInt, so
                // item ids must be decimal integers.
                switch (reportDetailMesage.getGenre()){
                    case "text":
                    case "integer":
                    case "float":
                        view.addView(getSpace());
                        widget = new MyEditView(this);
                        widget.setEditable(false);
                        ((MyEditView)widget).initView(reportDetailMesage);
                        // A unit turns a name such as Speed into Speed(kn); a null unit appends
                        // nothing.
                        String units = reportDetailMesage.getUnit()==null?"":"("+reportDetailMesage.getUnit()+")";
                        ((MyEditView)widget).setName(reportDetailMesage.getName()+ units, reportDetailMesage.getHints(), Integer.parseInt(reportDetailMesage.getId()));
                        abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        view.addView(widget);
                    break;
                    case "coordinate":
                        // secondOfPair: the previous coordinate item left a LocationView
                        // waiting for its partner. Only the first of a pair creates the view and
                        // adds it to the layout. Pairing counts coordinate items in order, even
                        // when other genres come between them.
                        boolean secondOfPair = pendingLocation!=null;
                        widget = pendingLocation;
                        if(widget==null){
                            widget = new LocationView(this);
                            pendingLocation = (LocationView) widget;
                            ((LocationView)widget).setEnabled(false);
                        }
                        if(!secondOfPair){
                            view.addView(getSpace());
                            view.addView(widget);
                        }

                        // Only the code lon fills the longitude slot; any other code, including
                        // null, fills the latitude slot. Both ids map to the same view, so
                        // setValue later reaches it once with each id.
                        if("lon".equals(reportDetailMesage.getCode())){
                            ((LocationView)widget).setLonName(reportDetailMesage.getName(),null,Integer.parseInt(reportDetailMesage.getId()));
                            abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        }else{
                            ((LocationView)widget).setLatName(reportDetailMesage.getName(),null,Integer.parseInt(reportDetailMesage.getId()));
                            abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        }

                        ((LocationView)widget).setName(reportDetailMesage.getName());
                        // two coordinate items share one view; the next one starts a new view
                        if(secondOfPair){
                            pendingLocation = null;
                        }
                        break;
                    case "datetime":
                        view.addView(getSpace());
                        widget = new TimeSelectView(this);
                        widget.setEditable(false);
                        ((TimeSelectView)widget).setName(reportDetailMesage.getName(), Integer.parseInt(reportDetailMesage.getId()));
                        ((TimeSelectView)widget).setCondition(0, reportDetailMesage.isRequired(), null);
                        abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        view.addView(widget);
                        break;
                    case "option":
                        view.addView(getSpace());
                        widget = new OptionsView(this);
                        widget.setEditable(false);
                        ((OptionsView)widget).setName(reportDetailMesage.getName(), Integer.parseInt(reportDetailMesage.getId()));

                        int default_ = 0;
                        // The default is parsed only when present and not the text null: "2" gives
                        // 2, while null, "" or "null" leave 0.
                        if (reportDetailMesage.getmDefault()!=null && !reportDetailMesage.getmDefault().equals("") && !reportDetailMesage.getmDefault().equals("null")){
                            default_ =  Integer.parseInt(reportDetailMesage.getmDefault());
                        }
                        ((OptionsView)widget).setOptions(default_,reportDetailMesage.getOptions() );
                        abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        view.addView(widget);
                        break;
                    case "textarea":
                        view.addView(getSpace());
                        widget = new TextAreaView(this);
                        widget.setEditable(false);
                        ((TextAreaView)widget).setName(reportDetailMesage.getName(),null, Integer.parseInt(reportDetailMesage.getId()));
                        // Max length is applied only when the length text is non-empty and
                        // numeric, e.g. "200" gives 200; otherwise setMaxLength is not called.
                        if (!AndroidUtil.isEmpty(reportDetailMesage.getLength())&&AndroidUtil.isNumber(reportDetailMesage.getLength())){
                            ((TextAreaView)widget).setMaxLength( Integer.parseInt(reportDetailMesage.getLength()));
                        }
                        abstractReportViews.put(Integer.parseInt(reportDetailMesage.getId()),widget);
                        view.addView(widget);
                        break;
                }

            }
            getReportData();


        }else {
            showToast(getString(R.string.read_report_temp_error));
        }

    }

    /**
     * Full-width 10dp bar in the item_line color, added before each widget (once per coordinate
     * pair) to separate rows.
     */
    private View getSpace() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtil.dip2px(this, 10));
        View space = new View(this);
        space.setLayoutParams(lp);
        space.setBackgroundColor(getResources().getColor(R.color.item_line));
        return space;
    }
    private void getReportData(){
         getDataFromServer();
    }
    private void getDataFromServer() {
        // Joins user id, report id and fixed segments with '|': user u7 and report 42 give
        // u7|42|0|2.1.4|0|1, which HttpConstant.getReportDetail uses for the request address.
        String condition = userId + "|" + dbReport.getId() + "|0|2.1.4|" + "0|" + "1";
        BaseRequesParams params = new BaseRequesParams(HttpConstant.getReportDetail(condition));
        x.http().get(params, new Callback.CommonCallback <String>() {
            @Override
            public void onSuccess(String result) {
                ReportDetailResponse response = GsonUtil.getObject(result, ReportDetailResponse.class);
                // A null parse result or an empty map shows the detail error toast, and
                // showReportData with its setEnabledView(false) call is not reached.
                if (response != null && AndroidUtil.isNotEmpty(response.getMap())) {
                    showReportData(response.getMap());
                }else {
                    showToast(getString(R.string.read_report_detail_error));
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    private void showReportData(Map<String, String> map) {
        // Keys are item ids as text. Non-numeric keys and ids without a widget are skipped, e.g.
        // {"12":"3.5","remark":"x"} sets only widget 12 to 3.5.
        for (String key : map.keySet()){
            if (AndroidUtil.isNumber(key)){
                AbstractReportView abstractReportView = abstractReportViews.get(Integer.valueOf(key));
                if (abstractReportView != null)
                    abstractReportView.setValue(map.get(key),Integer.valueOf(key));
            }
        }
        // Runs after the loop, so widgets that received no value are disabled too.
        setEnabledView(false);
    }

    private void setEnabledView(boolean enable) {
        if (abstractReportViews != null && abstractReportViews.size()>0){
            for (AbstractReportView abstractReportView : abstractReportViews.values()){
                abstractReportView.setEnabledView(enable);
            }
        }
    }


    /**
     * Only the back view closes the screen; the click is handed to VdsAgent first.
     */
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.back){
            finish();
        }
    }

    /**
     * The toast is shown through VdsAgent.showToast instead of calling show() directly.
     */
    private void showToast(String text){
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        VdsAgent.showToast(toast);
    }

    @Override
    protected int getView() {
        return R.layout.activity_write_report;
    }

}
