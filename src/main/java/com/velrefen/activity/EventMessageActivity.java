/*
 * Shows the locally stored conversation with one ship's contact and lets the user send it text and
 * voice messages. initData reads the ship from the intent, marks its unread rows as read, and
 * loads the newest page from the database; scrolling to the top prepends older pages. Outgoing
 * messages are saved locally and sent over the shared WebSocket client. EventBus events, received
 * only between onStart and onStop, bring new messages, read receipts and send confirmations back
 * into the adapter's list. Each sent or receipted message carries a flag made of a type prefix
 * plus a UUID, and a later confirmation finds its row by that flag.
 */
package com.velrefen.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velrefen.R;
import com.velrefen.adapter.message.ShipEventMessageAdapter;
import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.ship.UserShip;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.model.websocket.Confirmation;
import com.velrefen.model.websocket.NewMessages;
import com.velrefen.model.websocket.NewReadReceipts;
import com.velrefen.model.websocket.message.Communication;
import com.velrefen.model.websocket.message.CommunicationReceipt;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.IdWorker;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.velrefen.util.record.RecordButton;
import com.velrefen.websocket.WebSocketClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as click listener, text watcher and recording callback; the three TextWatcher callbacks
 * and start/cancel are empty, so only stop and nonePermission react to the record button.
 */
public class EventMessageActivity extends BaseAppCompatActivity implements View.OnClickListener, TextWatcher, RecordButton.RecordingEvent {
    /**
     * 每页的分页大小
     */
    private static final int PAGE_SIZE = 15;

    @ViewInject(R.id.layout_message_input_bar)
    private LinearLayout inputBar;

    @ViewInject(R.id.activity_title)
    private TextView title;

    @ViewInject(R.id.activity_event_list)
    private ListView listView;

    @ViewInject(R.id.activity_event_none_record)
    private TextView txtEmpty;

    @ViewInject(R.id.bar_edit_text)
    private EditText editInput;

    @ViewInject(R.id.activity_event_dial)
    private ImageView btnDial;

    @ViewInject(R.id.bar_edit_send)
    private TextView btnSend;

    @ViewInject(R.id.bar_edit_voice)
    private RecordButton btnVoice;

    @ViewInject(R.id.bar_edit_type)
    private ImageView btnType;

    private static final String TAG = "EventActivity";

    /**
     * Logged-in user's id from shared preferences; used as the sender of outgoing messages and as
     * the "to" filter when marking rows read.
     */
    private String userId;

    /**
     * Read from preferences using the ship's user name as the key, defaulting to empty; only
     * passed on to the adapter.
     */
    private String captainName;

    /**
     * Title text, chosen in initData as the Chinese name, else the English name, else the MMSI.
     */
    private String shipName;

    /**
     * 输入类型（0为文本，1为语音）
     */
    private int inputType = 0;

    /**
     * 分页
     */
    private int page = 0;

    /**
     * 船舶信息
     */
    private UserShip userShip = null;

    /**
     * 船舶联系人手机号
     */
    private String phone = null;

    /**
     * Built on the first showData call and kept afterwards; its item list is the displayed data,
     * which the event handlers change in place.
     */
    private ShipEventMessageAdapter adapter = null;

    @Override
    protected int getView() {
        return R.layout.activity_event_message_record;
    }

    @Override
    protected void initLayout() {
        // Registers this activity for the record button's callbacks, so a finished recording
        // arrives in stop.
        btnVoice.addEvent(this);
    }

    @Override
    protected void initData() {
        // The ship passed by the caller; its MMSI scopes every query and its contact is the
        // recipient of every sent message.
        this.userShip = (UserShip) getIntent().getSerializableExtra("ship_info");
        if (userShip != null) {
            phone = userShip.getMobile();
            // Without a mobile number the dial button is hidden, since dial passes this number to
            // the call dialog.
            if (AndroidUtil.isEmpty(phone)) {
                btnDial.setVisibility(View.GONE);
            }
            // Without a contact the input bar is hidden, because that contact becomes the "to" of
            // each outgoing message.
            if (AndroidUtil.isEmpty(userShip.getContact())) {
                inputBar.setVisibility(View.GONE);
            }
        }

        userId = SharedPreferencesUtils.getString(this, "user_id");
        shipName = AndroidUtil.isEmpty(userShip.getShipNameZH()) ? userShip.getShipNameEN() : userShip.getShipNameZH();
        // Example: with both names empty, the title falls back to the MMSI.
        shipName = AndroidUtil.isEmpty(shipName) ? userShip.getMmsi() : shipName;
        title.setText(shipName);
        captainName = SharedPreferencesUtils.getString(this, userShip.getUserName(), "");
        // Runs before showData, so the rows loaded next already have is_read set to true in the
        // database.
        setMessageRead();
        showData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; events posted while the screen is stopped are not
        // added to this list.
        EventBus.getDefault().register(this);
    }

    /**
     * Loads the page selected by the current page value; getDataFromLocal already catches query
     * errors and returns null.
     */
    private void showData() {
        try {
            List<DbMessage> messages = getDataFromLocal();
            this.showData(messages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请拨打电话的权限
     */
    private void applyDialPermission() {
        // Request code 1 is the one onRequestPermissionsResult matches to call dial again.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only one permission is requested, so only the first result is checked; request code 0
        // from nonePermission takes no action here.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dial();
        }
    }

    /**
     * Returns one page in display order, or null when the query throws. The query sorts by
     * send_time descending; page 0 takes the PAGE_SIZE newest rows and each older page skips the
     * rows already shown, so messages sent or received meanwhile do not shift it. The rows are
     * then reversed so the oldest is on top.
     */
    private List<DbMessage> getDataFromLocal() {
        // Example: with 15 rows shown and page 1, offset 15 returns rows 16 to 30 counted from the
        // newest, which are reversed and prepended by the scroll listener.
        try {
            // 查询出消息
            List<DbMessage> messages = DBHelper.getDbManager()
                    .selector(DbMessage.class).where("mmsi", "=", userShip.getMmsi())
                    .orderBy("send_time", true).limit(EventMessageActivity.PAGE_SIZE).offset(page == 0 ? 0 : adapter.getCount())
                    .findAll();
            // 反转数据
            Collections.reverse(messages);
            return messages;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On the first call this builds the adapter, attaches the empty view and, for an empty first
     * page, returns before scrolling or adding the scroll listener. Later calls only replace the
     * adapter's data.
     */
    private void showData(List<DbMessage> data) {
        if (adapter != null) {
            adapter.resetDataSource(data);
        } else {
            adapter = new ShipEventMessageAdapter(this, userId, userShip.getUserName(), captainName, shipName, userShip.getHeadImage(), userShip.getMmsi(), data);
            adapter.setOnResendListener(new OnMessageResend());
            listView.setAdapter(adapter);
            listView.setEmptyView(txtEmpty);
            if (AndroidUtil.isEmpty(data)) {
                return;
            }
        }
        // Moves to the last row, the newest message, since rows are ordered oldest first.
        listView.setSelection(this.adapter.getCount() - 1);
        // 显示上拖历史消息
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll-state change while the first row is visible, so each such
                // change loads the next older page.
                if (listView.getFirstVisiblePosition() == 0) {
                    page = page + 1;
                    List<DbMessage> tmp = getDataFromLocal();
                    if (tmp != null) {
                        // Number of older rows prepended; selecting that index keeps the row that
                        // was on top before at the top. Example: 15 older rows make the old first
                        // row index 15.
                        int pos = tmp.size();
                        //将原先列表的值添加到新的列表里面
                        List<DbMessage> items = adapter.getItemList();
                        // Older rows come first, then the current ones, keeping the oldest-on-top
                        // order.
                        tmp.addAll(items);
                        adapter.resetDataSource(tmp);
                        listView.setSelection(pos);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * 点击发送事件
     */
    private void onSendClick(String content) {
        try {
            // The caller already checked for empty text; this second check shows the toast here as
            // well.
            if (!TextUtils.isEmpty(content)) {
                Date sendDate = new Date();
                DbMessage dbMessage = new DbMessage(content);
                dbMessage.setTo(userShip.getContact());
                dbMessage.setFrom(userId);
                dbMessage.setSendTime(sendDate);
                // 发送中
                dbMessage.setStatus(MessageStatus.QUEUE);
                dbMessage.setMmsi(userShip.getMmsi());
                // The row is shown first; sendMessage then sets msgId and flag on this same
                // object, so the listed item carries the flag onConfirmation searches for.
                adapter.addDataItem(dbMessage);
                //刷新ListView
                listView.setSelection(this.adapter.getCount() - 1);
                sendMessage(dbMessage);
            } else {
                Toast.makeText(this, R.string.toast_message_none_input, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onSendClick: 发送数据异常", ex);
        }
    }

    /**
     * 发送文本消息，保存本地数据库
     *
     * @param dbMessage message
     */
    public void sendMessage(DbMessage dbMessage) {
        // The text is wrapped as Communication JSON, which becomes the content of the outer
        // BaseMsg.
        Communication communication = new Communication();
        communication.setContent(dbMessage.getContent());
        // 发送回执标识前缀
        String flag = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
        //拼装前端数据
        BaseMsg baseMsg = new BaseMsg();
        baseMsg.setFromId(dbMessage.getFrom());
        baseMsg.setToId(dbMessage.getTo());
        baseMsg.setContent(GsonUtil.toJson(communication, true));
        baseMsg.setMsgType(Constant.SocketPackageType.MESSAGE_PACKAGE);
        baseMsg.setContentType(Constant.MessageType.STRING);
        baseMsg.setTag(flag);

        // msgId and flag are set before the save so the stored row holds them.
        dbMessage.setMsgId(IdWorker.getId());
        dbMessage.setFlag(flag);
        // Clears the input only once the message is built from it.
        editInput.setText(null);
        //更新数据
        try {
            // A failed save is only printed; the message is still sent.
            DBHelper.getDbManager().save(dbMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Sent only once saved, since the server's confirmation looks the row up by its flag.
        WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(baseMsg, true));
    }

    /**
     * 设置消息已读
     */
    private void setMessageReadReceipt(List<DbMessage> dbMessages, String flag) {
        // Every row receives the same flag and read=true in memory only; their ids go, as strings,
        // into one COMMUNICATION_RECEIPT packet tagged with that flag. A null or empty list sends
        // nothing.
        if (AndroidUtil.isNotEmpty(dbMessages)) {
            List<CommunicationReceipt> receiptList = new ArrayList<>();
            for (DbMessage db : dbMessages) {
                db.setFlag(flag);
                db.setRead(true);
                receiptList.add(new CommunicationReceipt(db.getMsgId() + ""));
            }
            String msg = GsonUtil.toJson(receiptList);
            BaseMsg baseMsg = new BaseMsg();
            baseMsg.setTag(flag);
            baseMsg.setContent(msg);
            baseMsg.setMsgType(Constant.SocketPackageType.MESSAGE_PACKAGE);
            // 已读回执
            baseMsg.setContentType(Constant.MessageType.COMMUNICATION_RECEIPT);
            WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(baseMsg, true));
        }
    }

    /**
     * Marks every unread row sent to this user for this ship as read locally. When the network is
     * available, it also selects the rows whose read state has not been reported, stamps them with
     * a new receipt flag and sends one receipt for them. Without a network those rows stay
     * unstamped.
     */
    private void setMessageRead() {
        try {
            WhereBuilder builder = WhereBuilder.b("mmsi", "=", userShip.getMmsi())
                    .and("to", "=", userId)
                    .and("is_read", "=", false);
            DBHelper.getDbManager().update(DbMessage.class, builder, new KeyValue("is_read", true));
            //判断网络连接，发送已读回执
            if (AndroidUtil.isNetWorkAvailable(EventMessageActivity.this)) {
                WhereBuilder updateBuilder = WhereBuilder.b("mmsi", "=", userShip.getMmsi())
                        .and("to", "=", userId)
                        .and("is_update_read", "=", false);
                // 已读回执标识前缀
                String flag = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();

                // Selected before the flag update so the list holds the same rows that are stamped
                // next.
                List<DbMessage> dbMessages = DBHelper.getDbManager().selector(DbMessage.class).where(updateBuilder).findAll();

                DBHelper.getDbManager().update(DbMessage.class, updateBuilder, new KeyValue("flag", flag));
                if (AndroidUtil.isNotEmpty(dbMessages)) {
                    setMessageReadReceipt(dbMessages, flag);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_edit_send:
                // Empty text only shows a toast; nothing is added to the list.
                String text = editInput.getText().toString();
                if (AndroidUtil.isEmpty(text)) {
                    Toast.makeText(EventMessageActivity.this, R.string.communication_send_none_input, Toast.LENGTH_SHORT).show();
                } else {
                    onSendClick(text);
                }
                break;

            case R.id.activity_title_back:
                this.finish();
                break;
            case R.id.bar_edit_type:
                // The icon switches to the other mode's symbol; mode 1 hides the text field and
                // Send and shows the record button.
                if (inputType == 0) {
                    btnType.setImageResource(R.mipmap.ic_message_text);
                    editInput.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    btnVoice.setVisibility(View.VISIBLE);
                    inputType = 1;
                } else {
                    btnType.setImageResource(R.mipmap.ic_message_voice);
                    btnVoice.setVisibility(View.GONE);
                    editInput.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                    inputType = 0;
                }
                break;
            case R.id.activity_event_dial:
                dial();
                break;
            default:
                break;
        }
    }

    /**
     * 拨打电话
     */
    private void dial() {
        //判断拨打电话是否获得权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // After a grant, onRequestPermissionsResult calls dial again, which then opens the
            // call dialog.
            applyDialPermission();
        } else {
            //弹出拨打电话界面
            Utils.showDialAlert(this, phone);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Delivered on the main thread, so the adapter and list can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMessage(NewMessages message) {
        Log.i(TAG, "addMessage: 新增数据");
        // Only this ship's rows are shown and receipted; the others are stored as they came.
        List<DbMessage> dbMessages = new ArrayList<>();
        // One receipt flag for the whole batch, stored on every row of this ship.
        String flag = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
        if (AndroidUtil.isNotEmpty(message.getMessages())) {
            for (DbMessage db : message.getMessages()) {
                // Only this ship's rows are marked read and listed. Example: in a batch of three
                // where two belong to this ship, all three are saved and two are shown and
                // receipted.
                if (userShip.getMmsi().equals(db.getMmsi())) {
                    db.setRead(true);
                    // is_update_read stays false, so setMessageRead picks these rows up again if
                    // the receipt is not reported.
                    db.setUpdateRead(false);
                    db.setFlag(flag);
                    dbMessages.add(db);
                }
                //更新数据到本地数据库
                try {
                    // Saved inside the loop, one row at a time; a failure is printed and the loop
                    // goes on.
                    DBHelper.getDbManager().saveOrUpdate(db);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            /* 更新一批数据 */
            adapter.addDataItems(dbMessages);
            adapter.notifyDataSetChanged();

            //发送已读回执
            setMessageReadReceipt(dbMessages, flag);
            //移动到列表底部
            listView.setSelection(this.adapter.getCount() - 1);
        }
    }

    /**
     * Only rows already in the list are updated, in memory; the ids are Long values compared
     * through contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receipt(NewReadReceipts receipt) {
        List<Long> receipts = receipt.getReceipts();
        if (AndroidUtil.isNotEmpty(receipts)) {
            List<DbMessage> dbMessages = adapter.getItemList();
            for (DbMessage db : dbMessages) {
                if (receipts.contains(db.getMsgId())) {
                    db.setRead(true);
                    db.setUpdateRead(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scans from the end, where the newest rows are, and replaces only the first row whose flag
     * equals the tag with the confirmation's object. Tags without the COMMUNICATION prefix are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmation(Confirmation confirmation) {
        String tag = confirmation.getTag();
        if (tag.startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
            List<DbMessage> dbMessages = adapter.getItemList();
            for (int i = dbMessages.size() - 1; i >= 0; i--) {
                if (dbMessages.get(i).getFlag().equals(confirmation.getTag())) {
                    dbMessages.set(i, (DbMessage) confirmation.getObject());
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Re-sends a failed recording under its own flag. Nothing happens while the socket is
     * disconnected, or when the file is gone.
     */
    class OnMessageResend implements ShipEventMessageAdapter.OnResend {

        @Override
        public void onResend(DbMessage message) {
            // For voice rows the content holds the recording's absolute path, set in stop.
            File file = new File(message.getContent());
            if (!WebSocketClient.getInstance().isConnect() || !file.exists()) {
                return;
            }
            // QUEUE is shown at once and stored through saveOrUpdate before the upload.
            message.setStatus(MessageStatus.QUEUE);
            adapter.notifyDataSetChanged();
            try {
                DBHelper.getDbManager().saveOrUpdate(message);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Reuses the row's original flag, so the later confirmation replaces this same row.
            WebSocketClient.getInstance().sendMsg(GenerateByteUtil.getBytes(new UpLoadVoiceReport(message.getFrom(),
                    message.getTo(), "", message.getFlag(), file.getName(), String.valueOf(message.getType()),
                    AndroidUtil.fileToBytes(file))));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops voice playback so audio does not continue after the screen leaves the foreground.
        EventBus.getDefault().unregister(this);
        adapter.stopPlayVoice();
    }

    /**
     * 没有录音权限
     */
    @Override
    public void nonePermission() {
        Toast.makeText(EventMessageActivity.this, R.string.communication_send_none_permission, Toast.LENGTH_SHORT).show();
        //申请录音权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    @Override
    public void start() {

    }

    @Override
    public void cancel() {

    }

    /**
     * A finished recording is always saved locally. It is uploaded only while the socket is
     * connected, and otherwise saved as failed, to be resent from the list.
     */
    @Override
    public void stop() {
        // A null file means the recording produced nothing; a toast is shown and nothing is saved.
        File file = btnVoice.getFile();
        if (file == null) {
            //语音文件不存在，提示错误文件并返回
            Toast.makeText(this, R.string.communication_send_voice_record_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        String flag = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
        //封装数据
        DbMessage dbMessage = new DbMessage(file.getName());
        dbMessage.setTo(userShip.getContact());
        dbMessage.setFrom(userId);
        //语音消息
        dbMessage.setType(Constant.MessageType.VOICE);
        dbMessage.setContent(file.getAbsolutePath());
        dbMessage.setRead(false);
        dbMessage.setUpdateRead(false);
        // When disconnected the row is saved as failed (5), so a reload shows it failed too.
        dbMessage.setStatus(WebSocketClient.getInstance().isConnect() ? MessageStatus.QUEUE : MessageStatus.SEND_FAIL);
        // msgId and flag are set before the save, as for text messages.
        dbMessage.setMsgId(IdWorker.getId());
        dbMessage.setFlag(flag);
        dbMessage.setMmsi(userShip.getMmsi());
        Date sendDate = new Date();
        dbMessage.setSendTime(sendDate);
        dbMessage.setUpdateTime(sendDate);
        //更新数据
        try {
            DBHelper.getDbManager().save(dbMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }

        //判断是否服务器连接，连接发送语音，否则仅将消息记录到本地的数据库
        if (WebSocketClient.getInstance().isConnect()) {
            UpLoadVoiceReport voiceReport = new UpLoadVoiceReport(dbMessage.getFrom(), dbMessage.getTo(), "",
                    flag, file.getName(), String.valueOf(dbMessage.getType()), AndroidUtil.fileToBytes(file));

            //发送数据
            WebSocketClient.getInstance().sendMsg(GenerateByteUtil.getBytes(voiceReport));
        }
        // Added to the list after the save and send, so the row shows the status chosen above.
        adapter.addDataItem(dbMessage);
    }
}
