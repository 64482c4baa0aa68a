/*
 * Home screen with four fragment pages in a NoScrollViewPager, switched by the bottom navigation
 * bar. onCreate refreshes notice-area data at most once an hour. onStart fetches the work-reminder
 * count, clears vendor notifications and badges, registers for EventBus and rate-limits a
 * no-network alert. EventBus handlers save incoming messages to the user database, then refresh
 * the message page if it is showing, or else raise an unread badge drawn over the message tab.
 * Work reminders toggle a dot on the work tab and tell the work fragment; registration in onStart
 * is paired with unregistration in onStop.
 */
package com.velrefen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.fragment.DynamicFragment;
import com.velrefen.fragment.MessageFragment;
import com.velrefen.fragment.PersonalFragment;
import com.velrefen.fragment.WorkFragment;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.SyncMessageAssistant;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.request.WorkNumberResponse;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.model.websocket.NewGroupMessages;
import com.velrefen.model.websocket.NewMessages;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DataCacheUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.NetWorkUtil;
import com.velrefen.util.NoticeAreaUtil;
import com.velrefen.util.OSUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.velrefen.view.NoScrollViewPager;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainActivity extends BaseAppCompatActivity {

    private static final String TAG = "MainActivity";
    // 角标最长显示至99
    private static final int MAX_BADGE = 99;
    //    用户最大同步区域信息的时间
    private static final int MAX_AREA_SYNC_TIME = 1 * 60 * 60 * 1000;
    @ViewInject(R.id.navigation)
    private BottomNavigationView navigation;
    @ViewInject(R.id.main_activity_viewpager)
    private NoScrollViewPager viewPager;
    /**
     * 未读消息
     */
    private TextView noneReadMessage = null;
    /**
     * Dot over the work tab, inflated by the BaseMsg handler on the first reminder and afterwards
     * only shown or hidden.
     */
    private View workRemindDot;//工作提醒
    /**
     * Set by the adapter; the event handlers call initData on it when page 1 is the current page.
     */
    private MessageFragment messageFragment = null;
    private boolean hasNewData;//是否存在新数据
    /**
     * 当前未读角标
     */
    private int currentBadge = 0;
    /**
     * Menu ids map to fixed pages 0 to 3, which must match the adapter's positions; returning true
     * lets the bar mark the item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_dynamic:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.navigation_message:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.navigation_report:  //工作
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.navigation_personal:
                    viewPager.setCurrentItem(3);
                    break;
                default:
            }
            return true;
        }
    };
    /**
     * Assigned by the adapter when page 2 is created or restored; setReportRemind and the BaseMsg
     * handler call into it.
     */
    private WorkFragment workFragment;

    @Override
    protected void initLayout() {
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        initViewPager();

        // Storage write permission is requested with request code 0 whenever it is not granted
        // when the layout is set up.
        if (getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        }

        //检查app升级
        if (Utils.shouldCheckUpdate(this)) {
            // From API 26 installing a downloaded package needs the install-unknown-apps
            // permission, so its current state is passed; older versions pass true.
            if(Build.VERSION.SDK_INT >= 26) {
                Utils.appUpdate(this, getPackageManager().canRequestPackageInstalls(), "id");
            }else {
                Utils.appUpdate(this, true, "id");
            }
        }
    }

    @Override
    protected int getView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the stored user id, null before any login, and hands it to crash reporting. If
        // more than MAX_AREA_SYNC_TIME ms have passed since last_area_update_time, it saves the
        // new time and asks NoticeAreaUtil to update. The default of 0 means the first run always
        // updates. The time is saved before the update starts, so a failed update still waits
        // another hour.
        super.onCreate(savedInstanceState);

        // 上次更新区域信息的时间
        long lastAreaUpdateTime = SharedPreferencesUtils.getLong(MainApplication.getContext(), "last_area_update_time", 0L);
        // 当前时间
        long currentTime = System.currentTimeMillis();
        // 当前登录的用户
        String currentUserId = SharedPreferencesUtils.getString(MainActivity.this, "user_id", null);
        // 更新崩溃监控所需的用户id
        CrashReport.setUserId(currentUserId);

        // 距上次同步超过限制时间，则更新区域信息
        if (currentTime - lastAreaUpdateTime > MAX_AREA_SYNC_TIME) {
            // 存储最新更新时间
            SharedPreferencesUtils.setLong(MainApplication.getContext(), "last_area_update_time", currentTime);
            // 更新地址信息
            NoticeAreaUtil.update(currentUserId, lastAreaUpdateTime, new SyncListener() {
                // The update's outcome is ignored here; both callbacks are empty.
                @Override
                public void onEnd() {

                }


                @Override
                public void onError(String error) {

                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        //检测工作提醒
        getReportRemindCount();

        // 小米手机，当切换到前台时，清除当前显示的通知栏
        if (OSUtil.isMIUI()) {
            MiPushClient.clearNotification(this);
        }

        // 华为手机，当切换到前台时，清除当前应用角标数
        if(OSUtil.isEMUI()){
            // Passing 0 clears the app's launcher badge count.
            AndroidUtil.setBadgeOfHuaWei(this,0);
        }

        //刷新页面
        EventBus.getDefault().register(this);
        // 用户id
        String userId = getIntent().getStringExtra("user_id");

        // onStart runs each time the screen becomes visible, so the same user_id extra from the
        // launching intent is passed to the message page again on every return.
        if (AndroidUtil.isNotEmpty(userId)) {
            FragmentAdapter fragmentAdapter = (FragmentAdapter) viewPager.getAdapter();
            MessageFragment messageFragment = (MessageFragment) fragmentAdapter.getItem(1);
            messageFragment.setUser(userId);
        }

        // 网络状态，若无网络，提示
        long lastNetworkAlertTime = SharedPreferencesUtils.getLong(this, "last_network_alert_time", 0L);
        // 当前时间
        long currentTime = System.currentTimeMillis();
        // 距上次提醒超过10分钟，则再次检查并提醒
        if (currentTime - lastNetworkAlertTime > 10 * 60 * 1000) {
            // 存储最新提醒时间
            SharedPreferencesUtils.setLong(this, "last_network_alert_time", currentTime);
            // 没有网络连接
            if (!NetWorkUtil.isNetWorkAvailable(this) && !NetWorkUtil.isWifi(this)) {
                // Alerts only when both checks report no connection, and at most once per 600,000
                // ms (10 minutes); the time is saved whether or not the alert is shown.
                Utils.noneNetworkAlert(this);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Positions 0 to 3 are fixed. For positions 1 and 2, getItem also stores the new instance in
     * messageFragment or workFragment, which the event handlers and setReportRemind call into;
     * instantiateItem stores the page the pager holds, also one it restored after a recreation
     * without calling getItem. Position 1 is made once, so onStart sets the user on the page the
     * pager shows. Any other position returns null.
     */
    private class FragmentAdapter extends FragmentStatePagerAdapter {

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new DynamicFragment();
                case 1:
                    if (messageFragment == null) {
                        messageFragment = new MessageFragment();
                    }
                    return messageFragment;
                case 2: {
                    workFragment = new WorkFragment();
                    return workFragment;
                }
                case 3:
                    return new PersonalFragment();
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                messageFragment = (MessageFragment) fragment;
            } else if (position == 2) {
                workFragment = (WorkFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Stores count as currentBadge, which the event handlers add to, and shows it on the message
     * tab. The badge view is inflated only when the first positive count arrives, so a count of 0
     * before that creates nothing. Later, 150 shows 99+ and 0 hides the existing badge.
     */
    public void setUnReadMessageCount(int count) {
        this.currentBadge = count;
        String MAX_BADGE_TEXT = "99+";

        String newCount = String.valueOf(count);
        String badge = count > MAX_BADGE ? MAX_BADGE_TEXT : newCount;

        if (noneReadMessage != null) {// 如果未读数已经初始化

            if (count > 0) {
                noneReadMessage.setText(badge);
                noneReadMessage.setVisibility(View.VISIBLE);
            } else {// 未读数为0，则不显示
                noneReadMessage.setVisibility(View.GONE);
            }

        } else {// 首次登录，未读数未初始化
            if (count > 0) {
                // Child 0 of the navigation view is cast to its menu view, and item 1 in it is the
                // message tab, matching page 1.
                BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigation.getChildAt(0);
                BottomNavigationItemView messageMenu = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(1);
                View badgeView = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge, bottomNavigationMenuView, false);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // 窗口宽度 / 底部导航栏菜单个数 = 每个底部导航栏菜单的宽度
                // 半个菜单宽度 + 8dp位置，即可放到图标右上角
                params.setMarginStart((AndroidUtil.getWindowWidth(this) / bottomNavigationMenuView.getChildCount()) / 2 + AndroidUtil.dip2px(this, 8));
                params.topMargin = AndroidUtil.dip2px(this, 5);
                noneReadMessage = badgeView.findViewById(R.id.menu_badge);
                noneReadMessage.setText(badge);
                noneReadMessage.setLayoutParams(params);
                // Added to the tab's item view, so the badge is laid out over that menu item.
                messageMenu.addView(badgeView);
            }
        }
    }

    private void initViewPager() {
        viewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
        // With only four pages, a limit of 4 keeps every page attached once created, so the
        // fragment fields stay usable while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
    }

    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, pairing the register in onStart, so events arriving
        // while the screen is hidden are not handled.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // A press outside the double-click window only shows a hint; a quick second press goes to
        // the home screen instead of finishing, so this activity stays in its task.
        if (!AndroidUtil.isFastDoubleClick()) {
            Toast.makeText(this, R.string.toast_click_exit, Toast.LENGTH_SHORT).show();
        }else{
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    /**
     * EventBus picks the handler by parameter type, so each of the three newMessages overloads
     * receives only its own event class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMessages(NewGroupMessages newGroupMessages) {
        List<DbGroupMessage> messages = newGroupMessages.getMessages();

        if (AndroidUtil.isNotEmpty(messages)) {

            // 保存到数据库
            try {
                // Saved before the page refresh; a save failure is only logged, and the refresh or
                // badge update still happens.
                DBHelper.getDbManager().save(messages);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // 消息列表位置
            int messagePosition = 1;

            // When the message page is showing it refreshes. Otherwise a new_message flag is
            // cached and the badge grows by the batch size, so badge 3 with 2 new messages becomes
            // 5.
            if (viewPager.getCurrentItem() == messagePosition) {
                messageFragment.initData();
            } else {
                DataCacheUtil.setBooleanMap("new_message", true);
                setUnReadMessageCount(currentBadge + newGroupMessages.getMessages().size());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setcount(SyncMessageAssistant syncMessageAssistant) {
        // 消息列表位置
        int messagePosition = 1;

        // Each SyncMessageAssistant event adds exactly one to the badge, whatever it carries, and
        // sets no new_message flag.
        if (viewPager.getCurrentItem() == messagePosition) {
            messageFragment.initData();
        } else {
            setUnReadMessageCount(currentBadge + 1);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMessages(NewMessages newMessages) {
        Log.i(TAG, "addMessage: 新增数据");
        List<DbMessage> messages = newMessages.getMessages();

        if (AndroidUtil.isNotEmpty(messages)) {

            // 保存到数据库
            try {
                // Same flow as the group handler, with DbMessage rows: save, then refresh the page
                // or add the batch size to the badge.
                DBHelper.getDbManager().save(messages);
            } catch (DbException e) {
                e.printStackTrace();
            }

            // 消息列表位置
            int messagePosition = 1;

            if (viewPager.getCurrentItem() == messagePosition) {
                messageFragment.initData();
            } else {
                DataCacheUtil.setBooleanMap("new_message", true);
                setUnReadMessageCount(currentBadge + newMessages.getMessages().size());
            }
        }
    }

    //新的工作消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMessages(BaseMsg msg) {
        // The dot is made once; a later reminder shows it again.
        if (workRemindDot == null) {
            BottomNavigationMenuView bottomNavigationMenuView = (BottomNavigationMenuView) navigation.getChildAt(0);
            // Item 2 of the menu view is the work tab, matching page 2.
            BottomNavigationItemView messageMenu = (BottomNavigationItemView) bottomNavigationMenuView.getChildAt(2);
            View badgeView = LayoutInflater.from(this).inflate(R.layout.layout_menu_badge, bottomNavigationMenuView, false);

            // Fixed 20 by 20 px, unlike the wrap-content message badge, and no text is set, so it
            // draws as a dot.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            // 窗口宽度 / 底部导航栏菜单个数 = 每个底部导航栏菜单的宽度
            // 半个菜单宽度 + 8dp位置，即可放到图标右上角
            params.setMarginStart((AndroidUtil.getWindowWidth(this) / bottomNavigationMenuView.getChildCount()) / 2 + AndroidUtil.dip2px(this, 8));
            params.topMargin = AndroidUtil.dip2px(this, 5);
            workRemindDot = badgeView.findViewById(R.id.menu_badge);
            workRemindDot.setLayoutParams(params);
            messageMenu.addView(badgeView);
        }
        workRemindDot.setVisibility(View.VISIBLE);
        // The work fragment is told only when its page is the current one.
        if (viewPager.getCurrentItem() == 2) {
            workFragment.setReportmindeAtMain(true);
        }

    }

    ///设置工作下面的提醒
    public void setReportRemind(boolean recordRemind) {
        // If the dot does not exist yet, the BaseMsg handler creates and shows it; the branch
        // below then sets the visibility asked for.
        if (workRemindDot == null) {
            newMessages(new BaseMsg());
        }
        if (recordRemind) {
            workRemindDot.setVisibility(View.VISIBLE);
            workFragment.setReportmindeAtMain(true);
        } else {
            workRemindDot.setVisibility(View.GONE);
            workFragment.setReportmindeAtMain(false);
        }
    }

    //获取工作提醒的情况
    private void getReportRemindCount() {
        // The user id defaults to an empty string when none is stored.
        BaseRequesParams requesParams = new BaseRequesParams(HttpConstant.getWorkNumber(SharedPreferencesUtils.getString(this, "user_id", "")));
        x.http().get(requesParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                WorkNumberResponse workNumberResponse = GsonUtil.getObject(result, WorkNumberResponse.class);
                if (workNumberResponse != null) {
                    // Any unread count other than the exact string 0 turns the reminder on (a
                    // count of 3 shows the dot), while 0 hides it; errors and cancellation leave
                    // the dot unchanged.
                    if (workNumberResponse.getR().getReport_unread_count().equals("0")) {
                        setReportRemind(false);
                    } else {
                        setReportRemind(true);
                    }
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
}
