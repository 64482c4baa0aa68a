/*
 * Runs the one-to-one chat screen between the signed-in user and the contact passed in the intent.
 * It loads local history, pages in older rows when the list reaches the top, and sends text or
 * recorded voice messages. Each message is saved as a DbMessage row first and then put on
 * SendMessageQueue as a JSON or byte packet tagged with the row's flag. EventBus handlers for new
 * messages, confirmations, failures and read receipts find adapter rows by that flag or by message
 * id. Subscriptions last only from onStart to onStop, so onRestart reads from the database
 * whatever arrived meanwhile.
 */
package com.velrefen.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.velrefen.R;
import com.velrefen.adapter.message.CommunicationAdapter;
import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.NetworkStatus;
import com.velrefen.model.User;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.model.websocket.Confirmation;
import com.velrefen.model.websocket.MessageFailed;
import com.velrefen.model.websocket.NewMessages;
import com.velrefen.model.websocket.NewReadReceipts;
import com.velrefen.model.websocket.message.Communication;
import com.velrefen.model.websocket.message.CommunicationReceipt;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.IdWorker;
import com.velrefen.util.NetWorkUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;
import com.velrefen.util.record.RecordButton;
import com.velrefen.websocket.WebSocketClient;
import com.velrefen.websocket.queue.QueueMessage;
import com.velrefen.websocket.queue.SendMessageQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;

/**
 *
 *@describe 消息聊天界面
 */

public class MessageActivity extends BaseAppCompatActivity implements View.OnClickListener, TextWatcher, RecordButton.RecordingEvent {
    /**
     * Page size for local history. Page 0 is the 30 newest messages; each older page skips the
     * rows already shown, so messages sent or received meanwhile do not shift it.
     */
    private final static int MAX_PAGE_SIZE = 30;
    /**
     * Generates the message ids for typed text in save(); the voice path in stop() takes its id
     * from IdWorker.getId() instead.
     */
    private static final IdWorker ID_WORKER = new IdWorker(4L);

    /**
     * Id of the signed-in user, read from the "user_id" extra; it is the from side of every
     * outgoing row and the to side when incoming rows are marked read.
     */
    private String userId;
    /**
     * The contact from the "user_info" extra; its getUserId() is the other side of every query and
     * filter in this class.
     */
    private User user;
    private static final String TAG = "MessageActivity";
    private CommunicationAdapter communicationAdapter;

    @ViewInject(R.id.activity_title)
    private TextView titleText;
    @ViewInject(R.id.activity_message_list)
    private ListView listView;
    @ViewInject(R.id.bar_edit_text)
    private EditText editInput;
    @ViewInject(R.id.bar_edit_send)
    private TextView btnSend;
    @ViewInject(R.id.activity_message_none_record)
    private TextView emptyText;

    /**
     * 0 while the text box and send button are shown, 1 while the record button is shown; the
     * bar_edit_type click toggles it.
     */
    private int inputType = 0;
    @ViewInject(R.id.bar_edit_type)
    private ImageView btnType;
    @ViewInject(R.id.bar_edit_voice)
    private RecordButton btnVoice;
    @ViewInject(R.id.text_none_signal)
    private TextView noneNetwork;

    @ViewInject(R.id.activity_title_left)
    private ImageView imageView;

    /**
     * getMessage only compares this with 0: page 0 starts at offset 0, and any later page starts
     * at the adapter's current row count.
     */
    private int currentPage = 0;

    @Override
    protected int getView() {
        return R.layout.activity_message;
    }

    @Override
    protected void initLayout() {

        listView.setEmptyView(emptyText);
        imageView.setOnClickListener(this);
        noneNetwork.setOnClickListener(this);
        // Registers this activity for the record button's permission, start, cancel and stop
        // callbacks.
        btnVoice.addEvent(this);

        // Sets the offline banner once here; later changes come through NetworkStatus events.
        initSignal();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events reach this screen only while it is visible; onStop unregisters. The network alert
        // below is throttled: the time is saved whenever more than 600000 ms have passed, online
        // or not, so a check 4 minutes after an online check shows nothing even if offline.
        EventBus.getDefault().register(this);
        //获取上次提醒时间
        long lastAlertTime = SharedPreferencesUtils.getLong(this, "last_network_alert_time", 0L);
        //获取当前时间
        long currentTime = System.currentTimeMillis();
        //检测时间是否大于10分钟,如果大于弹出网络异常提示框
        if (currentTime - lastAlertTime > 10 * 60 * 1000) {
            //保存当前时间
            SharedPreferencesUtils.setLong(this, "last_network_alert_time", currentTime);
            //检测网络是否可用
            if (!NetWorkUtil.isNetWorkAvailable(this)) {
                //如果网络不可用提醒用户
                Utils.noneNetworkAlert(this);
            }
        }

    }

    /**
     * Catches up after the screen was stopped. With rows shown it reads every stored row newer
     * than the last shown one, oldest first; with none it reloads page 0. Rows already shown are
     * dropped by message id, and the rest go through addMessage, which displays only the contact's
     * rows.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            List<DbMessage> messageList;
            if (communicationAdapter.getCount() > 0) {
                // The last adapter row is the newest, because getMessage returns each page
                // reversed to oldest first.
                DbMessage dbMessage = communicationAdapter.getItem(communicationAdapter.getCount() - 1);
                messageList = DBHelper.getDbManager().selector(DbMessage.class)
                        .where("send_time", ">", dbMessage.getSendTime())
                        .orderBy("send_time", false)
                        .findAll();
            } else {
                currentPage = 0;
                messageList = getMessage(currentPage, MAX_PAGE_SIZE);
            }

            if (AndroidUtil.isNotEmpty(messageList)) {
                Iterator<DbMessage> iterator = messageList.iterator();
                List<DbMessage> itemList = communicationAdapter.getItemList();
                while (iterator.hasNext()) {
                    DbMessage dbMessage = iterator.next();
                    // Scans shown rows from the end, where recent duplicates sit, and removes
                    // through the iterator so the outer loop stays valid.
                    for (int i = itemList.size() - 1; i >= 0; i--) {
                        if (dbMessage.getMsgId() == itemList.get(i).getMsgId()) {
                            iterator.remove();
                            break;
                        }
                    }
                }

                // Checked again because the dedupe may have emptied the list.
                if (AndroidUtil.isNotEmpty(messageList)) {
                    NewMessages newMessages = new NewMessages();
                    newMessages.setMessages(messageList);
                    // Goes through the EventBus handler so catch-up rows get the same filtering,
                    // read marking and receipts as live ones.
                    addMessage(newMessages);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {

        //获取传递过来对方对象信息
        user = getContactUser();

        // Without a contact or the user's id the toast is shown and the screen closes.
        if (user == null) {
            Toast.makeText(this, R.string.toast_message_contacts_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            String userTitleName = user.getName();
            //判断用户类型是否为空
            if (AndroidUtil.isNotEmpty(user.getUserType())) {
                // The title becomes name-type, e.g. name "Ann" with type "Nurse" shows
                // "Ann-Nurse".
                userTitleName = userTitleName + "-" + user.getUserType();
            }
            titleText.setText(userTitleName);
            //设置id
            userId = getIntent().getStringExtra("user_id");
            //判断是否有数据
            if (AndroidUtil.isNotEmpty(userId)){
                // Runs before the first page is read, so the contact's rows already load as read.
                setMessageRead();
                //对方id与名称的对应关系
                Map<String, String> statusMap = new HashMap<>(16);
                // The first page is read with currentPage 0, so getMessage never touches
                // communicationAdapter, which is still null at that point.
                statusMap.put(user.getUserId(), user.getName());
                //创建适配器
                communicationAdapter = new CommunicationAdapter(this, userId, statusMap, getMessage(currentPage, MAX_PAGE_SIZE),
                        SharedPreferencesUtils.getString(this, "user_head_image", ""), user.getHeadImage());
                communicationAdapter.setOnResendListener(new OnMessageResend());

                listView.setAdapter(communicationAdapter);
                int count = communicationAdapter.getCount();
                // Starts at the newest row.
                listView.setSelection(count - 1);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        //滚动到顶部时加载更早的消息
                        if (listView.getFirstVisiblePosition() == 0) {
                            // Runs on every scroll-state change while row 0 is visible. Example:
                            // with 30 rows shown and 12 older ones stored, the 12 are put in front
                            // to make 42, and the selection moves to 12, the row that was on top.
                            // An empty page still bumps currentPage and leaves the list as it was.
                            List<DbMessage> messageList = getMessage(currentPage + 1, MAX_PAGE_SIZE);
                            if (messageList != null) {
                                ++currentPage;
                                int listViewPosition = messageList.size();
                                messageList.addAll(communicationAdapter.getItemList());
                                communicationAdapter.resetDataSource(messageList);
                                listView.setSelection(listViewPosition);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
            }else {
                Toast.makeText(this,R.string.toast_message_user_error,Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

        }
        // Tapping a voice row saves it as read and sends a read receipt for that one row under a
        // fresh COMMUNICATION_RECEIPT tag.
        communicationAdapter.onVoiceListener(new CommunicationAdapter.onVoiceListener() {
            @Override
            public void onClick(DbMessage message) {
                //待发送回执的消息
                List<DbMessage> receiptList = new ArrayList<>();
                //修改消息置为已读
                message.setRead(true);
                //设置发送已读回执
                message.setUpdateRead(true);
                receiptList.add(message);

                //声明标签
                String tagName = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
                try {
                    if (message.isUpdateRead()) {
                        DBHelper.getDbManager().saveOrUpdate(message);
                        setMessageReadReceipt(receiptList, tagName);
                    }

                } catch (DbException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 0 is the RECORD_AUDIO request made in nonePermission.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.persion_sussful, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.persion_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * 获取用户对象
     * */
    private User getContactUser(){
        try{
            // Returns null when the extra is missing or is not a User; initData then shows the
            // contact error and closes.
            return (User) getIntent().getSerializableExtra("user_info");
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 从本地数据库获取
     * */
    private List<DbMessage> getMessage(int pageNumber,int pageSize){
        try{
            // Matches rows in either direction: both from and to are in {userId, contact id}. Rows
            // come newest first with LIMIT pageSize, and later pages skip the adapter's rows, e.g.
            // with 30 shown the next page is rows 31 to 60 by age.
            String[] ids = new String[]{userId, user.getUserId()};
            WhereBuilder whereBuilder = WhereBuilder.b("from", "in", ids).and("to", "in", ids);
            List<DbMessage> dbMessages = DBHelper.getDbManager().selector(DbMessage.class)
                    .where(whereBuilder)
                    .orderBy("send_time",true)
                    .limit(pageSize)
                    .offset(pageNumber == 0 ? 0 : communicationAdapter.getCount())
                    .findAll();
            // Flips the page to oldest first, the adapter's display order.
            Collections.reverse(dbMessages);
            return dbMessages;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Null only when the query throws; the scroll handler skips a null page.
        return null;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_edit_send:
                // Ignores a repeated tap inside AndroidUtil's fast-double-click window.
                if (!AndroidUtil.isFastDoubleClick()) {
                    String input = editInput.getText().toString();
                    if (AndroidUtil.isEmpty(input)) {
                        Toast.makeText(MessageActivity.this, R.string.communication_send_none_input, Toast.LENGTH_SHORT).show();
                    } else {
                        onSendClick(input);
                    }
                }
                break;
            case R.id.bar_edit_type:
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputType == 0) {
                    //更换为键盘图标
                    btnType.setImageResource(R.mipmap.ic_message_text);
                    //切换到录音按钮
                    editInput.setVisibility(View.GONE);
                    btnSend.setVisibility(View.GONE);
                    btnVoice.setVisibility(View.VISIBLE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);

                    inputType = 1;
                } else {

                    //切换为录音图标
                    btnType.setImageResource(R.mipmap.ic_message_voice);
                    //切换到文字输入
                    btnVoice.setVisibility(View.GONE);
                    editInput.setVisibility(View.VISIBLE);
                    btnSend.setVisibility(View.VISIBLE);
                    inputType = 0;
                }
                break;
            case R.id.activity_title_left:
                //关闭音频播放
                if (communicationAdapter != null) {
                    communicationAdapter.stopPlayVoice();
                }
                finish();
            break;
            case R.id.text_none_signal:
                startActivity(new Intent(this, NetworkUnavailableActivity.class));
                break;
            default:
        }
    }

    /**
     * 文字输入框变化监听
     *
     * */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
    /**
     * 发送按钮点击监听
     *
     * @param sendData 发送的数据
     * */
    private void onSendClick(String sendData){
        // Saves first, and shows and queues the row only when the save succeeds, so every row on
        // screen exists in the database. The input is cleared only then, so the text stays for
        // another try after a failed save.
        try{
            if(!TextUtils.isEmpty(sendData)){
                DbMessage dbMessage = save(sendData);
                if(dbMessage != null){
                    updateAndScroll(dbMessage);
                    sendMessage(dbMessage);
                    editInput.setText(null);
                }
            }else{
                Toast.makeText(this, R.string.toast_message_none_input, Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            Log.e(TAG, "onSendClick: 发送数据异常",e);
        }
    }

    private void updateAndScroll(DbMessage dbMessage){
        this.communicationAdapter.addDataItem(dbMessage);
        // The count is taken after the append, so the selection lands on the new last row.
        int listViewPosition = this.communicationAdapter.getCount();
        this.listView.setSelection(listViewPosition - 1);
    }
    /**
     * 保存当前数据
     * */
    private DbMessage save(String sInput){
        // Builds a new text row from the signed-in user to the contact with status QUEUE. Its flag
        // is COMMUNICATION plus a UUID, which later confirmations and failures are matched on.
        Date curDate = new Date();
        DbMessage dbMessage = new DbMessage(sInput);
        dbMessage.setTo(user.getUserId());
        dbMessage.setFrom(userId);
        dbMessage.setSendTime(curDate);
        dbMessage.setStatus(MessageStatus.QUEUE);
        dbMessage.setMsgId(ID_WORKER.nextId());
        String sign = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
        dbMessage.setFlag(sign);

        try {
            DBHelper.getDbManager().save(dbMessage);
        } catch (DbException e) {
            // Null tells onSendClick not to show or send the row.
            return null;
        }
        return dbMessage;
    }
    /**
     * 发送消息
     * */
    private void sendMessage(DbMessage dbMessage){

        // Wraps the text twice: the Communication JSON becomes the BaseMsg content, and the
        // BaseMsg JSON becomes the queued string. Neither the status nor the database changes
        // here, which lets a resend reuse the row.
        Communication communication = new Communication();
        communication.setContent(dbMessage.getContent());

        BaseMsg baseMsg = new BaseMsg();
        baseMsg.setFromId(dbMessage.getFrom());
        baseMsg.setToId(dbMessage.getTo());
        baseMsg.setContent(GsonUtil.toJson(communication, true));
        baseMsg.setMsgType(Constant.SocketPackageType.MESSAGE_PACKAGE);
        baseMsg.setContentType(Constant.MessageType.STRING);
        baseMsg.setTag(dbMessage.getFlag());

        QueueMessage queueMessage = new QueueMessage();
        queueMessage.setStr(GsonUtil.toJson(baseMsg, true));
        queueMessage.setTime(System.currentTimeMillis());
        // The reply to this packet is keyed by the row's flag, the same tag onConfirmation and
        // onMessageFailed look for.
        queueMessage.setRespStr(baseMsg.getTag());

        SendMessageQueue.getInstance().addMessage(queueMessage);
    }
    /**
     * 发送已读回执
     *
     * @param messageList {@link DbMessage} id 待发送回执的消息集合
     * @param tag 制定输出数据标记
     * */
    private void setMessageReadReceipt(List<DbMessage> messageList, String tag){
        // A null or empty list sends nothing. Each row gets the tag and the read flag in memory
        // only; this method writes nothing to the database.
        if(AndroidUtil.isNotEmpty(messageList)){
            List<CommunicationReceipt> receiptList = new ArrayList<>();
            for(DbMessage dbMessage : messageList){
                dbMessage.setFlag(tag);
                dbMessage.setRead(true);
                // One packet carries one receipt per row, each holding only the message id as
                // text; no receiver id is set.
                receiptList.add(new CommunicationReceipt(dbMessage.getMsgId()+""));
            }
            String content = GsonUtil.toJson(receiptList);

            BaseMsg baseMsg = new BaseMsg();
            baseMsg.setTag(tag);
            baseMsg.setFromId(userId);
            baseMsg.setMsgType(Constant.SocketPackageType.MESSAGE_PACKAGE);
            baseMsg.setContentType(Constant.MessageType.COMMUNICATION_RECEIPT);
            baseMsg.setContent(content);

            QueueMessage queueMessage = new QueueMessage();
            queueMessage.setStr(GsonUtil.toJson(baseMsg, true));
            queueMessage.setRespStr(baseMsg.getTag());
            queueMessage.setTime(System.currentTimeMillis());
            SendMessageQueue.getInstance().addMessage(queueMessage);
        }
    }













    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the register call in onStart.
        EventBus.getDefault().unregister(this);
        if (this.communicationAdapter != null) {
            this.communicationAdapter.stopPlayVoice();
        }
    }

    /**
     * Retry for a failed row, handed to the adapter; it does nothing while the socket is
     * disconnected.
     */
    class OnMessageResend implements CommunicationAdapter.OnResend{

        @Override
        public void onResend(DbMessage dbMessage) {
            if (WebSocketClient.getInstance().isConnect()) {
                if (dbMessage.getType() == Constant.MessageType.STRING) {
                    // A text row is resent under its old flag and msgId with a new send time; the
                    // SEND status and the new time change only in memory.
                    dbMessage.setStatus(MessageStatus.SEND);
                    communicationAdapter.notifyDataSetChanged();
                    dbMessage.setSendTime(new Date());
                    sendMessage(dbMessage);
                } else {
                    // Voice rows keep the local file path in content; if the file is gone, the row
                    // is left unchanged.
                    File file = new File(dbMessage.getContent());
                    if (!file.exists()) {
                        return;
                    }

                    UpLoadVoiceReport upLoadVoiceReport = new UpLoadVoiceReport(dbMessage.getFrom(),
                            dbMessage.getTo(), "", dbMessage.getFlag(), file.getName(),
                            String.valueOf(dbMessage.getType()), AndroidUtil.fileToBytes(file));

                    QueueMessage queueMessage = new QueueMessage();
                    queueMessage.setTime(System.currentTimeMillis());
                    queueMessage.setBytes(GenerateByteUtil.getBytes(upLoadVoiceReport));
                    queueMessage.setRespStr(dbMessage.getFlag());

                    // Stores QUEUE status before queuing the same kind of byte packet that stop()
                    // builds.
                    dbMessage.setStatus(MessageStatus.QUEUE);
                    communicationAdapter.notifyDataSetChanged();
                    try {
                        DBHelper.getDbManager().saveOrUpdate(dbMessage);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    SendMessageQueue.getInstance().addMessage(queueMessage);
                }
            }
        }
    }

    @Override
    public void nonePermission() {
        //请求访问语音权限
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 0);
    }

    @Override
    public void start() {
        //关闭音频的播放
        if (communicationAdapter != null) {
            communicationAdapter.stopPlayVoice();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void stop() {
        // Null means the recording produced no file.
        File file = btnVoice.getFile();
        if (file == null) {
            Toast.makeText(MessageActivity.this, R.string.communication_send_voice_record_fail, Toast.LENGTH_SHORT).show();
        } else {
            //生成标记
            String sign = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
            // The constructor's content is the file name, then content is replaced by the absolute
            // path, which resend reads back as a File.
            DbMessage message = new DbMessage(file.getName());
            message.setFrom(userId);
            message.setTo(user.getUserId());
            //语音类型
            message.setType(Constant.MessageType.VOICE);
            //设置语音文件的本地路径
            message.setContent(file.getAbsolutePath());
            message.setRead(false);
            message.setUpdateRead(true);
            // When disconnected the row is saved as failed (5), so a reload shows it failed too.
            message.setStatus(WebSocketClient.getInstance().isConnect() ? MessageStatus.QUEUE : MessageStatus.SEND_FAIL);
            message.setMsgId(IdWorker.getId());
            message.setFlag(sign);

            Date date = new Date();
            message.setSendTime(date);
            message.setUpdateTime(date);
            try {
                // saveBindingId writes the row and sets its generated id on the object.
                DBHelper.getDbManager().saveBindingId(message);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // When disconnected nothing is queued.
            if (!WebSocketClient.getInstance().isConnect()) {
                message.setStatus(MessageStatus.SEND_FAIL);
            } else {
                UpLoadVoiceReport upLoadVoiceReport = new UpLoadVoiceReport(message.getFrom(),
                        message.getTo(), "", sign, file.getName(),
                        String.valueOf(message.getType()), AndroidUtil.fileToBytes(file));
                QueueMessage queueMessage = new QueueMessage();
                queueMessage.setBytes(GenerateByteUtil.getBytes(upLoadVoiceReport));
                queueMessage.setRespStr(sign);
                queueMessage.setTime(System.currentTimeMillis());
                //将数据添加到待发送队列
                SendMessageQueue.getInstance().addMessage(queueMessage);
            }
            // The row is shown whether or not it was queued; unlike updateAndScroll, the list does
            // not scroll.
            communicationAdapter.addDataItem(message);
        }
    }

    /**
     * 将消息置为已读
     */
    private void setMessageRead() {
        // Marks every unread row from the contact to the user as read, online or not.
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("to", "=", userId)
                    .and("from", "=", user.getUserId())
                    .and("is_read", "=", false);
            DBHelper.getDbManager().update(DbMessage.class, whereBuilder, new KeyValue("is_read", true));
           //检测网络是否可用
            if (AndroidUtil.isNetWorkAvailable(this)) {
                //生成标记
                String sign = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
                //获取还未发送已读回执的非语音消息
                WhereBuilder whereBuilder2 = WhereBuilder.b("to", "=", userId)
                        .and("from", "=", user.getUserId())
                        .and("type", "!=", Constant.MessageType.VOICE)
                        .and("is_update_read", "=", false);
                // Online only: selects the contact's non-voice rows with no receipt sent yet, then
                // stores the new tag on those rows so a confirmation for that tag matches them.
                List<DbMessage> messageList = DBHelper.getDbManager().
                        selector(DbMessage.class).where(whereBuilder2).findAll();
                //更新数据库中的标记
                DBHelper.getDbManager().update(DbMessage.class, whereBuilder2, new KeyValue("flag", sign));

                if (AndroidUtil.isNotEmpty(messageList)) {
                    setMessageReadReceipt(messageList, sign);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新网络的显示
     *
     */
    public void initSignal() {
        // The banner shows when offline; tapping it opens NetworkUnavailableActivity.
        if (NetWorkUtil.isNetWorkAvailable(this)) {
            noneNetwork.setVisibility(View.GONE);
        } else {
            noneNetwork.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 添加消息事件
     * @param newMessages 新消息实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMessage(NewMessages newMessages) {
        // Rows of other conversations are stored unread, for the Messages tab, and not shown here.
        List<DbMessage> messageList = new ArrayList<>();
        // Only rows whose sender is the contact go to this screen; other rows, including those
        // with no sender, are just saved.
        for (DbMessage message : newMessages.getMessages()) {
            if (AndroidUtil.isNotEmpty(message.getFrom()) && user.getUserId().equals(message.getFrom())) {
                messageList.add(message);
            } else {
                try {
                    DBHelper.getDbManager().save(message);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        //生成回执标记
        String sign = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
        if (AndroidUtil.isNotEmpty(messageList)) {
            List<DbMessage> receiptList = new ArrayList<>();
            for (DbMessage message : messageList) {
                //检测消息来源
                if (AndroidUtil.isNotEmpty(message.getFrom()) && user.getUserId().equals(message.getFrom())) {
                    // Non-voice rows are marked read with the receipt flag cleared; voice rows
                    // stay unread until tapped, which sends their receipt.
                    if (message.getType() != Constant.MessageType.VOICE) {
                        //将消息设置为已读
                        message.setRead(true);
                        //语音消息不发送已读回执
                        message.setUpdateRead(false);
                    }
                    // Every displayed row gets the batch's receipt tag and is saved, new or
                    // existing.
                    message.setFlag(sign);
                    try {
                        DBHelper.getDbManager().saveOrUpdate(message);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
                // Only non-voice rows are added to this read receipt.
                if (message.getType() != Constant.MessageType.VOICE) {
                    receiptList.add(message);
                }
            }
            // One packet covers the whole batch.
            setMessageReadReceipt(receiptList, sign);
            this.communicationAdapter.addDataItems(messageList);
            communicationAdapter.notifyDataSetChanged();
            listView.setSelection(this.communicationAdapter.getCount() - 1);
        }
    }

    /**
     * 收到消息已读回执
     *
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receipt(NewReadReceipts newReadReceipts){
        // Marks shown rows whose ids appear in the receipts as read and refreshes once; the
        // database is not touched here.
        List<Long> receipts = newReadReceipts.getReceipts();
        if(AndroidUtil.isNotEmpty(receipts)){
            for(DbMessage dbMessage : this.communicationAdapter.getItemList()){
                if(receipts.contains(dbMessage.getMsgId())){
                    dbMessage.setRead(true);
                    dbMessage.setUpdateRead(true);
                }
            }
            communicationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 收到回执
     * @param confirmation 回执实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfirmation(Confirmation confirmation) {
        // Ignores confirmations whose tag lacks the COMMUNICATION prefix.
        if (!confirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
            return;
        }

        List<DbMessage> messageList = this.communicationAdapter.getItemList();
        for (int i = messageList.size() - 1; i >= 0; --i) {
            if (messageList.get(i).getFlag().equals(confirmation.getTag())) {
                // Replaces the newest shown row with this flag by the confirmation's object, so
                // its status comes from there; the cast requires a DbMessage.
                messageList.set(i, (DbMessage) confirmation.getObject());
                this.communicationAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * 发送消息失败事件
     * @param messageFailed 发送失败状态实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageFailed(MessageFailed messageFailed) {
        List<DbMessage> messageList = this.communicationAdapter.getItemList();
        if (AndroidUtil.isNotEmpty(messageList)) {
            for (int i = messageList.size() - 1; i >= 0; --i) {
                DbMessage message = messageList.get(i);
                // Marks the newest shown row with this tag as failed, in memory only.
                if (message.getFlag().equals(messageFailed.getTag())) {
                    message.setStatus(MessageStatus.SEND_FAIL);
                    this.communicationAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 网络状态改变
     * @param networkStatus 网络状态实体
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedNetworkChange(NetworkStatus networkStatus) {
        //更新网络显示
        initSignal();
    }



    @Override
    public void onBackPressed() {
        // Finishes directly; playback is stopped in onStop and onDestroy.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is null when initData returned early.
        if (this.communicationAdapter != null) {
            this.communicationAdapter.stopPlayVoice();
        }
    }
}
