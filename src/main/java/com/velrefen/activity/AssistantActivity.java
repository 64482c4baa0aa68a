/*
 * Lists system messages. The list is fetched from the server starting at the oldest of the two
 * newest locally stored update times, and more pages are appended by passing the last item's
 * msg_id. EventBus registration in initLayout lets SyncMessageAssistant events refresh the list,
 * and that registration is undone in onDestroy. Each load, each event and each restart also sends
 * a read receipt through SendMessageQueue and clears the static unread count.
 */
package com.velrefen.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.AssistantAdapter;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.Constant;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.model.AssistantLoadingMore;
import com.velrefen.model.SyncMessageAssistant;
import com.velrefen.model.SyncMessageAssistantList;
import com.velrefen.model.SyncMessages;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.websocket.queue.QueueMessage;
import com.velrefen.websocket.queue.SendMessageQueue;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 系统消息列表
 */
public class AssistantActivity extends BaseAppCompatActivity implements
        XRecyclerView.LoadingListener, View.OnClickListener {

    //页面头部布局
    //后退
    private ImageView back;

    //没有消息时提示
    private TextView content_null;

    //可加载更多view
    private XRecyclerView rcl;

    //消息列表
    private List<SyncMessageAssistantList> messagges;

    //消息列表适配器
    private AssistantAdapter adapter;

    /**
     * Read from shared preferences in initLayout and null when no value is stored. It is used in
     * every request URL and as the receipt's sender id.
     */
    private String user_id;

    @Override
    protected int getView() {
        return R.layout.activity_assistant;
    }

    @Override
    protected void initLayout() {

        // Registration happens before the first fetch, so refresh events that arrive while the
        // request runs are still received.
        EventBus.getDefault().register(this);
        initView();
        // user_id must be set before getAssistanctList builds its URL, which is why it is read
        // before that call.
        user_id = SharedPreferencesUtils.getString(this, "user_id", null);
        try {
            getAssistanctList();
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initData() {
        // Runs after initLayout, so the receipt carries the user_id already loaded.
        setMessageReadReceipt();
    }

    /**
     * 接收消息
     *
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshAssistant(SyncMessageAssistant message) {
        // Called on the main thread, so the list reload and the receipt happen on the UI thread.
        try {
            getAssistanctList();
            setMessageReadReceipt();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表
     */
    public void getAssistanctList() throws DbException {
        // Builds a new list before the request. The adapter is only replaced when a response has
        // messages.
        messagges = new ArrayList<>();
        // findFirst on a descending update_time order gives the newest row of each table, or null
        // when the table is empty.
        DbMessage maxM = DBHelper.getDbManager().selector(DbMessage.class).orderBy("update_time", true).findFirst();
        DbGroupMessage maxG = DBHelper.getDbManager().selector(DbGroupMessage.class).orderBy("update_time", true).findFirst();
        long messageTime = 0;
        long groupTime = 0;
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.DAY_OF_MONTH, -5);
        // Five days before now, in epoch milliseconds, used when a table has no row or the newest
        // row has no update time.
        long fiveDaysAgo = instance.getTime().getTime();
        if (maxM == null || maxM.getUpdateTime() == null) {
            messageTime = fiveDaysAgo;
        } else {
            messageTime = maxM.getUpdateTime().getTime();
        }
        if (maxG == null || maxG.getUpdateTime() == null) {
            groupTime = fiveDaysAgo;
        } else {
            groupTime = maxG.getUpdateTime().getTime();
        }
        // Takes the older of the two times so neither table misses messages. For example, a
        // message time of 10:00 and a group time of 08:00 syncs from 08:00.
        long updateTime = messageTime > groupTime ? groupTime : messageTime;
        String url = HttpConstant.getSyncMessage(user_id, updateTime);
        BaseRequesParams params = new BaseRequesParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SyncMessages syncMessages = GsonUtil.getObject(result, SyncMessages.class);

                // A response that parses to null or has no results shows the empty hint and leaves
                // any existing adapter in place.
                if (syncMessages == null || syncMessages.getResults() == null) {
                    content_null.setVisibility(View.VISIBLE);
                    return;
                }
                // Reads the assistant message list inside results; a results object without an
                // assistant section is not checked here.
                messagges = syncMessages.getResults().getSyncMessageAssistant().getMessages();
                if (messagges.size() > 0) {
                    // Each successful non-empty response replaces the adapter, so earlier appended
                    // pages are dropped.
                    adapter = new AssistantAdapter(AssistantActivity.this, messagges);
                    content_null.setVisibility(View.GONE);
                    rcl.setAdapter(adapter);
                    rcl.setLayoutManager(new LinearLayoutManager(
                            AssistantActivity.this));
                } else {
                    content_null.setVisibility(View.VISIBLE);
                }
            }

            // Failure and cancellation leave the screen unchanged.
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

    /**
     * 初始化页面布局控件
     */
    private void initView() {

        rcl = findViewById(R.id.rcl);
        content_null = findViewById(R.id.content_null);
        back = findViewById(R.id.back_icon_box);
        back.setOnClickListener(this);

        // Only load-more is used; pull-to-refresh is turned off, and onRefresh just ends any
        // refresh.
        rcl.setLoadingMoreEnabled(true);
        rcl.setPullRefreshEnabled(false);
        rcl.setLoadingListener(this);
    }

    /**
     * 加载更多数据
     */
    private void loadingMore() {
        try {
            // With no adapter or an empty list there is no last msg_id to page from, so nothing is
            // requested.
            if (adapter == null || adapter.getLists() == null || adapter.getLists().size() == 0) {
                return;
            }

            // Uses the last adapter position as the cursor. With 20 items, index 19's msg_id is
            // sent.
            int i = adapter.getItemCount() - 1;
            SyncMessageAssistantList lastItem = adapter.getLists().get(i);
            String url = HttpConstant.getAssistant(user_id, lastItem.getMsg_id());

            BaseRequesParams params = new BaseRequesParams(url);
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    AssistantLoadingMore assistantLoadMore = GsonUtil.getObject(result, AssistantLoadingMore.class);
                    if (assistantLoadMore == null) {
                        return;
                    }
                    // An empty or missing page appends nothing. onFinished still ends the loading
                    // state.
                    if (assistantLoadMore.getR() == null || assistantLoadMore.getR().size() == 0) {
                        return;
                    }
                    List<SyncMessageAssistantList> ls = assistantLoadMore.getR();
                    // New items are added after the current ones, so the next load-more pages from
                    // the new last item.
                    adapter.additems(ls);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure, loadMoreComplete is called here and again in onFinished.
                    rcl.loadMoreComplete();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    rcl.loadMoreComplete();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {

        rcl.refreshComplete();
    }

    @Override
    public void onLoadMore() {
        loadingMore();
    }

    /**
     * 设置系统消息已读回执
     */
    private void setMessageReadReceipt() {
        //清除未读消息数量
        MainApplication.ASSISTANT_UNREAD_COUNT = 0;

        //发送回执
        BaseMsg msg = new BaseMsg();
        msg.setFromId(user_id);
        // A notification package with the communication-receipt content type marks the system
        // messages as read for this user.
        msg.setMsgType(Constant.SocketPackageType.NOTIFICATION_PACKAGE);
        msg.setContentType(Constant.MessageType.COMMUNICATION_RECEIPT);
        QueueMessage queueMessage = new QueueMessage();
        queueMessage.setStr(GsonUtil.toJson(msg, true));
        // The response key is the receipt flag followed by a fresh UUID, so each queued receipt
        // can be matched on its own.
        String uuid = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
        queueMessage.setRespStr(uuid);
        long timeSec = System.currentTimeMillis();
        // Stamps the queue entry with the current time in milliseconds.
        queueMessage.setTime(timeSec);
        SendMessageQueue.getInstance().addMessage(queueMessage);
    }

    @Override
    public void onClick(View view) {
        // The back icon is the only view given this listener, so any click here closes the screen.
        VdsAgent.onClick(this, view);
        //返回
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initLayout.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen reloads the list and sends a new read receipt, the same as a
        // refresh event.
        try {
            getAssistanctList();
            setMessageReadReceipt();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
