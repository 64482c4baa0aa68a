/*
 * Shows a voyage detail screen whose info panels and start and end voyage controls are arranged by
 * setPageType. initLayout prepares a rotating loading animation. initData reads a VoyagePlan from
 * the intent extra report_info and calls showData, which applies page type 0.
 */
package com.velrefen.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.model.report.VoyagePlan;

import org.xutils.view.annotation.ViewInject;

public class ReportDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    @ViewInject(R.id.activity_title)
    private TextView activityTitle;
    @ViewInject(R.id.button_start_voyage)
    private LinearLayout buttonStartVoyage;
    @ViewInject(R.id.loading_start)
    private ImageView startLoading;
    @ViewInject(R.id.button_end_voyage)
    private LinearLayout buttonEndVoyage;
    @ViewInject(R.id.loading_end)
    private ImageView endLoading;

    @ViewInject(R.id.text_report_agent_name)
    private TextView textReportAgentName;
    @ViewInject(R.id.text_report_agent_contact)
    private TextView textReportAgentContact;
    @ViewInject(R.id.text_report_owner)
    private TextView textReportOwner;
    @ViewInject(R.id.text_report_route)
    private TextView textReportRoute;
    @ViewInject(R.id.text_report_weight)
    private TextView textReportWeight;
    @ViewInject(R.id.text_report_cargo)
    private TextView textReportCargo;
    @ViewInject(R.id.text_report_voyage_plan)
    private TextView textReportVoyagePlan;
    @ViewInject(R.id.text_report_arrival_time)
    private TextView textReportArrivalTime;
    @ViewInject(R.id.text_report_total_distance)
    private TextView textReportTotalDistance;
    @ViewInject(R.id.text_report_total_time)
    private TextView textReportTotalTime;
    @ViewInject(R.id.text_report_remains)
    private TextView textReportRemains;
    @ViewInject(R.id.text_report_status)
    private TextView textReportStatus;
    @ViewInject(R.id.text_report_arrival)
    private TextView textReportArrival;
    @ViewInject(R.id.button_report)
    private LinearLayout buttonReport;
    @ViewInject(R.id.voyage_info_order)
    private LinearLayout voyageInfoOrder;
    @ViewInject(R.id.voyage_info_none_plan)
    private LinearLayout voyageInfoNonePlan;
    @ViewInject(R.id.voyage_info_plan)
    private LinearLayout voyageInfoPlan;
    @ViewInject(R.id.button_operate_record)
    private LinearLayout operateRecord;
    private VoyagePlan voyagePlan;
    private Animation loadingAnimation;

    @Override
    protected void initLayout() {
        // The linear interpolator makes the spinner turn at constant speed. Cases 3 and 4 of
        // setPageType start this animation, so it must be loaded before they run.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_image_alawys);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        loadingAnimation.setInterpolator(linearInterpolator);
    }

    @Override
    protected void initData() {
        voyagePlan = (VoyagePlan) getIntent().getSerializableExtra("report_info");
       showData();
    }

    /*
     * 展示各种动画和页面效果
     */
    private void showData() {
        //发航计划
        setPageType(0);
    }
    /*
     * 设置页面类型
     */
    private void setPageType(int type) {
        // Each case sets only the views it names, and the rest keep their last visibility. For
        // example, going from 0 to 2 leaves the no-plan panel visible because case 2 does not
        // touch it. Values outside 0 to 5 change nothing.
        switch (type) {
            // No plan yet: the start button shows with the disabled background, which changes only
            // its drawable, not its enabled state.
            case 0:
                //显示运货信息 展示记录按钮
                voyageInfoOrder.setVisibility(View.VISIBLE);
                operateRecord.setVisibility(View.VISIBLE);
                //显示无航次计划
                voyageInfoNonePlan.setVisibility(View.VISIBLE);
                voyageInfoPlan.setVisibility(View.GONE);
                //开始航次
                buttonStartVoyage.setVisibility(View.VISIBLE);
                buttonStartVoyage.setBackgroundResource(R.drawable.button_blue_bg_rec_disable);
                //不显示结束航次
                buttonEndVoyage.setVisibility(View.GONE);
                break;
            // Plan present: the plan panel replaces the no-plan panel, and the start button gets
            // the normal background.
            case 1:
                //显示运货信息 展示记录按钮
                voyageInfoOrder.setVisibility(View.VISIBLE);
                operateRecord.setVisibility(View.VISIBLE);
                //显示航次计划
                voyageInfoNonePlan.setVisibility(View.GONE);
                voyageInfoPlan.setVisibility(View.VISIBLE);
                //开始航次
                buttonStartVoyage.setVisibility(View.VISIBLE);
                buttonEndVoyage.setVisibility(View.GONE);
                buttonStartVoyage.setBackgroundResource(R.drawable.button_blue_bg_rec);
                break;
            // Voyage running: the end and report buttons show, and the end spinner started by case
            // 4 is stopped and hidden.
            case 2:
                //显示信息 展示记录按钮 展示填写航次报告按钮
                voyageInfoOrder.setVisibility(View.VISIBLE);
                voyageInfoPlan.setVisibility(View.VISIBLE);
                buttonStartVoyage.setVisibility(View.GONE);
                buttonEndVoyage.setVisibility(View.VISIBLE);
                endLoading.clearAnimation();
                endLoading.setVisibility(View.GONE);
                buttonReport.setVisibility(View.VISIBLE);
                operateRecord.setVisibility(View.VISIBLE);
                break;
            // Start in progress: the spinner on the start button rotates, and the button takes the
            // disabled background.
            case 3:
                //显示信息和记录按钮
                voyageInfoOrder.setVisibility(View.VISIBLE);
                voyageInfoPlan.setVisibility(View.VISIBLE);
                //显示和播放加载动画 开始航次按钮
                buttonStartVoyage.setVisibility(View.VISIBLE);
                startLoading.setVisibility(View.VISIBLE);
                startLoading.startAnimation(loadingAnimation);
                buttonStartVoyage.setBackgroundResource(R.drawable.button_blue_bg_rec_disable);
                //不显示结束航次
                buttonEndVoyage.setVisibility(View.GONE);
                break;
            case 4:
                //显示信息和记录按钮
                voyageInfoOrder.setVisibility(View.VISIBLE);
                voyageInfoPlan.setVisibility(View.VISIBLE);
                //显示和播放加载动画 结束航次按钮
                buttonStartVoyage.setVisibility(View.GONE);
                buttonEndVoyage.setVisibility(View.VISIBLE);
                endLoading.setVisibility(View.VISIBLE);
                // Uses the same loadingAnimation instance as the start spinner in case 3.
                endLoading.startAnimation(loadingAnimation);
                break;
            // Report view: both voyage buttons are hidden while the info panels stay shown.
            case 5:
                //显示航次报告
                voyageInfoOrder.setVisibility(View.VISIBLE);
                voyageInfoPlan.setVisibility(View.VISIBLE);
                buttonStartVoyage.setVisibility(View.GONE);
                buttonEndVoyage.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected int getView() {
        return R.layout.activity_report_detail;
    }
}
