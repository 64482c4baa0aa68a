/*
 * Runs the chat screen of one group, whose id arrives in the launching intent. It pages the
 * group's stored messages into a list adapter, sends text and recorded voice through the shared
 * socket send queue, and shows the group ship's voyage state fetched over HTTP. Outgoing and
 * incoming rows are saved through the database manager and tagged with a flag string. The send
 * queue carries that flag as its response key, and the confirmation and failure events delivered
 * on the main thread are matched back to list rows by it. Typing '@' opens a member picker whose
 * result becomes "@name " mentions, kept in a map until the next send; a checkbox adds the captain
 * as a satellite recipient.
 */
package com.velrefen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.adapter.message.GroupCommunicationAdapter;
import com.velrefen.constant.Constant;
import com.velrefen.constant.HttpConstant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.NetworkStatus;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroup;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbGroupUser;
import com.velrefen.model.request.ShipVoyageResponse;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.model.websocket.Confirmation;
import com.velrefen.model.websocket.MessageFailed;
import com.velrefen.model.websocket.NewGroupMessages;
import com.velrefen.model.websocket.NewGroupReadReceipts;
import com.velrefen.model.websocket.message.AtUser;
import com.velrefen.model.websocket.message.Communication;
import com.velrefen.model.websocket.message.CommunicationReceipt;
import com.velrefen.model.websocket.message.UpLoadVoiceReport;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.DateUtil;
import com.velrefen.util.GenerateByteUtil;
import com.velrefen.util.GroupReadStatusUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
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
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Acts as its own text watcher for the input box and as the record button's event sink; both are
 * wired up in initLayout.
 */
public class GroupMessageActivity extends BaseAppCompatActivity implements TextWatcher, RecordButton.RecordingEvent {

    private static final String TAG = "GroupMessageActivity";
    /**
     * Request code for the member picker; onActivityResult only handles results carrying it, and
     * the same value 0 is also passed to requestPermissions for the microphone.
     */
    private static final int AT_REQUEST_CODE = 0;
    @ViewInject(R.id.activity_message_list)
    private ListView listView;
    @ViewInject(R.id.activity_title)
    private TextView txtTitle;
    @ViewInject(R.id.activity_message_voyage_status)
    private TextView txtStatus;
    @ViewInject(R.id.activity_message_voyage_view)
    private View voyageView;
    @ViewInject(R.id.activity_message_dest_port)
    private TextView txtDestPort;
    @ViewInject(R.id.activity_message_departure_port)
    private TextView txtDepartPort;
    @ViewInject(R.id.activity_message_view_sail)
    private View txtSail;
    @ViewInject(R.id.activity_message_view_stop)
    private TextView voyageStop;
    @ViewInject(R.id.activity_message_voyage_time)
    private TextView txtUpdateTime;
    @ViewInject(R.id.bar_edit_type)
    private ImageView btnType;
    @ViewInject(R.id.bar_edit_text)
    private EditText editInput;
    @ViewInject(R.id.bar_edit_func)
    private View viewFunc;
    @ViewInject(R.id.bar_edit_check_sat)
    private CheckBox checkSat;
    @ViewInject(R.id.bar_edit_voice)
    private RecordButton btnVoice;
    @ViewInject(R.id.bar_edit_btn_at)
    private TextView btnAt;
    @ViewInject(R.id.bar_edit_send)
    private TextView btnSend;
    @ViewInject(R.id.text_none_signal)
    private TextView noneNetwork;

    /**
     * Rows per page; onRestart also reloads one page of this size when the list is empty.
     */
    private static final int MAX_PAGE_SIZE = 30;

    //聊天内容Adapter
    private GroupCommunicationAdapter adapter;

    public static final char SPACE = ' ';
    public static final char AT = '@';
    /**
     * Number of older pages already prepended; only the scroll listener advances it, and onRestart
     * resets it to 0 when the list is empty.
     */
    private int page = 0;
    /**
     * 0 while the text box and send button show, 1 while the record button replaces them; toggled
     * by the input-type button.
     */
    private int inputType = 0;
    private InputMethodManager imm;
    private String userId;
    private DbGroup dbGroup;
    /**
     * The User whose user_id equals the group's user id; its id and name drive the satellite
     * mention and the satId sent with a message.
     */
    private User captain;
    private long groupId;
    /**
     * Every stored member row keyed by user id, loaded once in initData and handed to the adapter;
     * the query that fills it has no group condition.
     */
    private Map<String,DbGroupUser> dbGroupUserMap = new HashMap<>(16);
    /**
     * Mentions picked for the current draft, user id to display name. A value set to null marks a
     * mention deleted from the text, and getToUserString empties the map when a message is sent.
     */
    private Map<String, String> atUserMap = new HashMap<>();
    /**
     * Group name, shown as the title and passed to the adapter.
     */
    private String shipName = "";

    @Override
    protected void initLayout() {
        // Kept for hiding the soft keyboard on back, on the input-type switch and before opening
        // the contacts list.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Intent intent = getIntent();
        editInput.addTextChangedListener(this);
        // -1 when the extra is missing; initData queries the group by this id, so it must be read
        // before initData runs.
        groupId = intent.getLongExtra("group_contacts_id",-1);
        btnVoice.addEvent(this);
        viewFunc.setVisibility(View.VISIBLE);
        // Checking the box types "@" at the cursor and then inserts the captain's name through
        // setAtStr, which drops its own leading "@", so the box gains "@Name ". Because the box is
        // already checked when that "@" is typed, onTextChanged does not open the picker.
        // Unchecking removes the "@Name " text again, which also happens after a send, since
        // sendMessage unchecks the box.
        checkSat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    editInput.getText().insert(editInput.getSelectionStart(),"@");
                    Map<String,String> map = new HashMap<>(16);
                    // Without a captain id or name the box is disabled instead, and the typed "@"
                    // stays in the text.
                    if(captain.getUserId() == null || captain.getName() ==null){
                        checkSat.setEnabled(false);
                    }else {
                        map.put(captain.getUserId(),captain.getName());
                        setAtStr(map);
                        editInput.setFocusable(true);
                        editInput.setFocusableInTouchMode(true);
                        btnSend.setEnabled(true);
                        AndroidUtil.showInput(editInput);
                    }
                }else {
                    String content = editInput.getText().toString();
                    content = content.replace("@"+captain.getName()+" ","");
                    editInput.setText(content);
                }
            }
        });
        // Sets the no-network banner from the current state; later changes arrive through
        // receivedNetworkChange.
        initSignal();
    }

    /**
     * 获取消息以及界面初始化
     */
    @Override
    protected void initData() {
        // Reads the user id from preferences, then the group row, its captain and all member rows.
        // A database error is only logged and loading continues with whatever was read.
        try {
            userId = SharedPreferencesUtils.getString(this, "user_id", "");
            dbGroup = DBHelper.getDbManager().selector(DbGroup.class).where("group_id","=",groupId).findFirst();
            captain = DBHelper.getDbManager().selector(User.class).where("user_id","=",dbGroup.getUserId()).findFirst();
            // A group marked as first entry is passed to Utils.setFirst together with the current
            // user id.
            if(dbGroup.isFirst()){
                Utils.setFirst(userId,dbGroup);
            }
            // A group without an IMEI can't take the satellite mention, so the checkbox is
            // disabled.
            if(AndroidUtil.isEmpty(dbGroup.getImei())){
                checkSat.setEnabled(false);
            }
            List<DbGroupUser>groupUsers = DBHelper.getDbManager().selector(DbGroupUser.class).findAll();
            if(AndroidUtil.isNotEmpty(groupUsers)){
                for(DbGroupUser item : groupUsers){
                    dbGroupUserMap.put(item.getUserId(),item);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        // Falls back to an empty title when no group row was found.
        String name = "";
        if(dbGroup != null){
            name = dbGroup.getGroupName();
        }
        shipName = name;
        txtTitle.setText(name);
        // The voyage request runs asynchronously while getData fills the list from the database.
        initVoyageInfo();

        getData();
    }

    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop means message, receipt, confirmation and
        // network events reach the screen only while it is visible.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onRestart() {
        // Catch-up after the screen was stopped, a period in which no events arrived. With rows
        // shown, every stored row of this group newer than the last shown one is read in ascending
        // send time. With an empty list, the first page is reloaded instead.
        super.onRestart();
        try {
            List<DbGroupMessage> messages;
            if(adapter.getCount()>0){

                DbGroupMessage lastMessage = adapter.getItem(adapter.getCount()-1);
                messages = DBHelper.getDbManager().selector(DbGroupMessage.class)
                        .where("send_time",">",lastMessage.getSendTime())
                        .and("group_id", "=", groupId)
                        .orderBy("send_time", false).findAll();

            } else{
                page = 0;
                messages = getMessage(page,MAX_PAGE_SIZE);
            }

            if (AndroidUtil.isNotEmpty(messages)) {
                // 去掉列表中已显示的消息
                Iterator<DbGroupMessage> it = messages.iterator();
                List<DbGroupMessage> itemList = adapter.getItemList();
                if(itemList == null){
                    itemList = new ArrayList<>();
                }
                while (it.hasNext()) {
                    DbGroupMessage temp = it.next();
                    for (int i = itemList.size()-1; i >= 0 ; i--) {
                        if (temp.getMsgId() == itemList.get(i).getMsgId()) {
                            it.remove();
                            break;
                        }
                    }

                }
                if(AndroidUtil.isNotEmpty(messages)){
                    // 通知刷新消息
                    NewGroupMessages newGroupMessages = new NewGroupMessages();
                    newGroupMessages.setMessages(messages);
                    newGroupMessages.setGroupId(String.valueOf(groupId));
                    newMessages(newGroupMessages);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks stored messages read before building the adapter, then loads page 0 and scrolls to the
     * newest row. The list and its scroll paging are only set up when a user id is stored.
     */
    private void getData() {
        if (AndroidUtil.isNotEmpty(userId)) {
            setMessageRead();
            adapter = new GroupCommunicationAdapter(this,userId,dbGroupUserMap,getMessage(page, MAX_PAGE_SIZE),dbGroup.getMmsi(),shipName,groupId);
            adapter.setOnResendListener(new OnMessageResend());
            adapter.setOnReadStatusClick(new OnReadStatusClick());
            listView.setAdapter(adapter);
            // The last index holds the newest message, since getMessage returns rows oldest first.
            listView.setSelection(adapter.getCount()-1);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // Reaching the top loads the next older page and prepends it.
                    // setSelection(olderCount) keeps the item that was at the top in view. page
                    // only advances when the query returned a list.
                    if(listView.getFirstVisiblePosition() == 0){
                        List<DbGroupMessage> olderMessages = getMessage(page + 1,MAX_PAGE_SIZE);
                        if(olderMessages != null) {
                            page++;
                            int olderCount = olderMessages.size();
                            olderMessages.addAll(adapter.getItemList());
                            adapter.resetDataSource(olderMessages);
                            listView.setSelection(olderCount);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int i, int i1, int i2) {

                }
            });
        }
        // Playing a voice message is what marks it read: the row is saved as read and updated, and
        // a receipt for that message alone goes out under a fresh receipt flag.
        adapter.onVoiceListener(new GroupCommunicationAdapter.onVoiceListener() {
            @Override
            public void onClick(DbGroupMessage message) {
                List<DbGroupMessage>messages = new ArrayList<>();
                message.setRead(true);
                message.setUpdateRead(true);
                messages.add(message);
                String flag = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
                try {
                    DBHelper.getDbManager().saveOrUpdate(message);
                    setMessageReadReceipt(messages,flag);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private List<DbGroupMessage> getMessage(int page, int pageSize) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("group_id","=",groupId);
            // Rows are fetched newest first, paged, then reversed for display. Page 0 takes the 30
            // newest; an older page skips the rows already shown, so messages sent or received
            // meanwhile do not shift it. Returns null if the query throws.
            List<DbGroupMessage> dbMsgs = DBHelper.getDbManager().selector(DbGroupMessage.class)
                    .where(whereBuilder)
                    .orderBy("send_time", true)
                    .limit(pageSize)
                    .offset(page == 0 ? 0 : adapter.getCount())
                    .findAll();
            // Each non-empty page asks GroupReadStatusUtil to sync read states for its ids. When
            // that ends, the adapter redraws and the selected position is restored so the list
            // does not jump.
            List<Long> ids = new ArrayList<>();
            if(AndroidUtil.isNotEmpty(dbMsgs)){
                for (DbGroupMessage item : dbMsgs){
                    ids.add(item.getMsgId());
                }
                GroupReadStatusUtil.syncGroupStatus(ids, userId, new SyncListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        int position = listView.getSelectedItemPosition();
                        adapter.notifyDataSetChanged();
                        listView.setSelection(position);
                    }

                    @Override
                    public void onResponse() {

                    }

                    @Override
                    public void onError(String e) {

                    }
                });
            }
            // Turns the newest-first query into display order, oldest at the top; a page fetched
            // as times t30…t1 is shown as t1…t30.
            Collections.reverse(dbMsgs);
            Log.d(TAG, "getMessage: getMessage"+dbMsgs.size());
            return dbMsgs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新消息为已读
     */
    private void setMessageRead() {
        // Sends receipts for up to 100 unread non-voice rows of this group. The rows are selected
        // before the bulk update, because afterwards none would still match is_read = false. The
        // update then marks every unread row of the group read, the selected ids get the new
        // receipt flag in the database, and the receipt packet carries the same flag. Also rerun
        // when a receipt confirmation arrives.
        try {
            String flag = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
            List<DbGroupMessage> list = DBHelper.getDbManager().selector(DbGroupMessage.class)
                    .where("group_id","=",groupId)
                    .and("is_read", "=", false)
                    .and("type","!=",Constant.MessageType.VOICE)
                    .limit(100).findAll();
            WhereBuilder whereBuilder = WhereBuilder.b("group_id","=",groupId)
                    .and("is_read", "=", false);
            DBHelper.getDbManager().update(DbGroupMessage.class,whereBuilder, new KeyValue("is_read", true));
            if (AndroidUtil.isNotEmpty(list)) {
                List<Long> msgIds = new ArrayList<>();
                for (DbGroupMessage item : list) {
                    msgIds.add(item.getMsgId());
                }
                DBHelper.getDbManager().update(DbGroupMessage.class,WhereBuilder.b("group_id","=",groupId)
                        .and("msg_id", "in", msgIds)
                        .and("type","!=",Constant.MessageType.VOICE), new KeyValue("flag", flag));
                setMessageReadReceipt(list, flag);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 申请录音权限
     */
    public void applyPermission() {
        // Asks for RECORD_AUDIO only when the record button reports no permission; the answer is
        // simply passed to the superclass.
        if (!btnVoice.hasRecordPermission(getPackageManager())) {
            String[] perms = {Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, perms, 0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker result is handled. Its user list becomes an id-to-name map inserted
        // after the "@" the user typed; a missing or wrongly typed extra is caught and logged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AT_REQUEST_CODE) {//@的列表
                try {
                    ArrayList<User> list = (ArrayList<User>) data.getSerializableExtra("at_user_list");
                    if (AndroidUtil.isNotEmpty(list)) {
                        Map<String, String> map = new HashMap<>(16);
                        for (User user : list) {
                            map.put(user.getUserId(), user.getName());
                        }
                        setAtStr(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Ids not listed fall through with no action.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                if(adapter != null){
                    adapter.stopPlayVoice();
                }
                finish();
                break;
            case R.id.bar_edit_send:
                // isFastDoubleClick drops a rapid second tap, and the box is cleared before
                // sending so the same draft can't go out twice.
                if (!AndroidUtil.isFastDoubleClick()) {
                    String content = editInput.getText().toString();
                    if (AndroidUtil.isEmpty(content)) {
                        Toast.makeText(this, R.string.communication_send_none_input, Toast.LENGTH_SHORT).show();
                    } else {
                        editInput.setText(null);
                        onSendClick(content);
                    }
                }
                break;
            case R.id.bar_edit_btn_at://@
                // While the captain mention is checked, the button adds nothing, since a typed "@"
                // would not open the picker then.
                if (!checkSat.isChecked()) {
                    editInput.getText().insert(editInput.getSelectionStart(), String.valueOf(AT));
                }
                break;
            case R.id.bar_edit_type://文字/语音输入切换
                // Switching to voice hides the keyboard and swaps the text box and send button for
                // the record button; switching back restores them without reopening the keyboard.
                if (inputType == 0) {
                    imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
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
            case R.id.activity_message_voyage_view: {
                Intent intent = new Intent(this, MapActivity.class);
                // The map opens for the group's MMSI, with voice playback stopped first.
                intent.putExtra("mmsi", dbGroup.getMmsi());
                if(adapter != null){
                    adapter.stopPlayVoice();
                }
                startActivity(intent);
                break;
            }
            case R.id.activity_group_contacts: {
                Intent intent = new Intent(this, GroupContactsListActivity.class);
                intent.putExtra("group_contacts_id",groupId);
                imm.hideSoftInputFromWindow(editInput.getWindowToken(), 0);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置聊天@列表
     * @param map
     */
    public void setAtStr(Map<String, String> map) {
        // Stores each non-null name in atUserMap and builds "@name " for each. It then inserts the
        // built text minus its first character at the cursor, because the caller has already put
        // an "@" there. Example: {u1: Li, u2: Wang} builds "@Li @Wang " (in map order) and inserts
        // "Li @Wang ".
        StringBuilder atStrBuilder = new StringBuilder();
        if (AndroidUtil.isNotEmpty(map)) {
            for (String key : map.keySet()) {
                if (map.get(key) != null) {
                    atUserMap.put(key, map.get(key));
                    atStrBuilder.append(AT).append(map.get(key)).append(SPACE);
                }
            }
        }
        int start = editInput.getSelectionStart();
        editInput.getText().insert(start, atStrBuilder.toString().substring(1, atStrBuilder.toString().length()));
    }

    /**
     * 发送消息
     * @param content
     */
    private void onSendClick(String content) {
        // Builds the outgoing row: a new id from IdWorker, mentions from getToUserString, status
        // QUEUE, and the user's own message counted as read. It shows the row at the bottom and
        // hands it to sendMessage, which saves and queues it. The COMMUNICATION-prefixed flag is
        // the key that later confirmations and failures are matched by. Exceptions are only
        // logged, and the input has already been cleared by then.
        try {
            if (!TextUtils.isEmpty(content)) {
                Date date = new Date();
                DbGroupMessage dbGroupMessage = new DbGroupMessage(content);
                dbGroupMessage.setMsgId(IdWorker.getId());
                dbGroupMessage.setTo(getToUserString(content));
                dbGroupMessage.setFrom(userId);
                dbGroupMessage.setSendTime(date);
                dbGroupMessage.setStatus(MessageStatus.QUEUE);
                dbGroupMessage.setGroupId(String.valueOf(groupId));
                dbGroupMessage.setType(Constant.MessageType.STRING);
                dbGroupMessage.setRead(true);
                //显示
                adapter.addDataItem(dbGroupMessage);
                String flag = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
                dbGroupMessage.setFlag(flag);
                listView.setSelection(adapter.getCount() - 1);
                sendMessage(dbGroupMessage);
            } else {
                Toast.makeText(this, R.string.communication_send_none_input, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "onSendClick: 发送数据异常", e);
        }
    }

    private String getToUserString(String content) {
        List<AtUser> atUsers = new ArrayList<>();
        if (AndroidUtil.isNotEmpty(atUserMap)) {
            for (String key : atUserMap.keySet()) {
                if (atUserMap.get(key) != null) {
                    if(content.contains("@"+atUserMap.get(key)+" ")) {
                        atUsers.add(new AtUser(key));
                    }
                }
            }
            atUserMap.clear();
        }
        if (AndroidUtil.isEmpty(atUsers)) {
            return "";
        } else {
            return GsonUtil.toJson(atUsers, true);
        }
    }

    /**
     * 通过socket来发送数据
     * @param dbGroupMessage
     */
    private void sendMessage(DbGroupMessage dbGroupMessage) {
        // When connected, wraps the content in Communication JSON inside a group-message BaseMsg
        // whose tag is the row's flag. It sets isAt to 1 when the to-field holds mentions and
        // builds a queue entry that answers to that tag. When disconnected, the row is marked
        // failed and the list redrawn.
        QueueMessage queueMessage = null;
        if(WebSocketClient.getInstance().isConnect()) {
            Communication communication = new Communication();
            communication.setContent(dbGroupMessage.getContent());

            BaseMsg msg = new BaseMsg();
            msg.setFromId(dbGroupMessage.getFrom());
            msg.setToId(dbGroupMessage.getTo());
            msg.setMsgType(Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE);
            msg.setContentType(Constant.MessageType.STRING);
            msg.setTag(dbGroupMessage.getFlag());
            msg.setGroupId(dbGroupMessage.getGroupId());
            msg.setContent(GsonUtil.toJson(communication, true));
            msg.setIsAt(AndroidUtil.isNotEmpty(dbGroupMessage.getTo())?1:0);
            // The captain is sent as satId for this one message only; unchecking the box right
            // away resets it for the next.
            if(checkSat.isChecked()){
                List<AtUser>satUsers = new ArrayList<>();
                satUsers.add(new AtUser(captain.getUserId()));
               msg.setSatId(GsonUtil.toJson(satUsers));
               checkSat.setChecked(false);
            }
            String str = GsonUtil.toJson(msg, true);
            queueMessage = new QueueMessage();
            queueMessage.setStr(str);
            queueMessage.setRespStr(msg.getTag());
            queueMessage.setTime(System.currentTimeMillis());
        }else {
            dbGroupMessage.setStatus(MessageStatus.SEND_FAIL);
            adapter.notifyDataSetChanged();
        }
        // The message is saved whether or not the socket is connected. Offline messages keep
        // status 5 and can be resent later through OnMessageResend. It is queued only once saved,
        // since the server's confirmation looks the row up by its flag.
        try {
            DBHelper.getDbManager().saveOrUpdate(dbGroupMessage);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (queueMessage != null) {
            SendMessageQueue.getInstance().addMessage(queueMessage);
        }
    }

    /**
     * One receipt packet lists every given message id and carries the given flag as both its tag
     * and its response key; each row object also gets that flag. Nothing is sent and no flag is
     * set while the socket is disconnected.
     */
    private void setMessageReadReceipt(List<DbGroupMessage> list,String flag) {
        if(WebSocketClient.getInstance().isConnect()) {
            List<CommunicationReceipt> receiptList = new ArrayList<>();
            for (DbGroupMessage item : list){
                item.setFlag(flag);
                receiptList.add(new CommunicationReceipt(String.valueOf(item.getMsgId())));
            }
            String content = GsonUtil.toJson(receiptList);

            BaseMsg msg = new BaseMsg();
            msg.setTag(flag);
            msg.setFromId(userId);
            msg.setMsgType(Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE);
            msg.setContentType(Constant.MessageType.COMMUNICATION_RECEIPT);
            msg.setContent(content);
            QueueMessage queueMessage = new QueueMessage();
            queueMessage.setStr(GsonUtil.toJson(msg, true));
            queueMessage.setRespStr(msg.getTag());
            queueMessage.setTime(System.currentTimeMillis());
            SendMessageQueue.getInstance().addMessage(queueMessage);
        }
    }

    private void initVoyageInfo() {
        //发送请求获取数据
        String ps = userId + "|" + dbGroup.getMmsi() + "|";
        BaseRequesParams baseRequesParams = new BaseRequesParams(HttpConstant.getUrl(HttpConstant.SHIP_VOYAGE_INFO, ps));
        x.http().get(baseRequesParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ShipVoyageResponse shipVoyageResponse = GsonUtil.getObject(s, ShipVoyageResponse.class);
                if (shipVoyageResponse != null) {
                    showVoyage(shipVoyageResponse.getVoyageResponse());
                } else {
                    voyageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Non-numeric speed or status counts as 0. A reported status 1 with speed under 0.3 becomes 4.
     * Any other status becomes 1 above speed 3, otherwise stays 2 or 3, and otherwise becomes 4.
     * Examples: status 1 at 0.2 gives 4; status 0 at 5 gives 1; status 2 at 1 stays 2; status 0 at
     * 1 gives 4.
     */
    private void showVoyage(ShipVoyageResponse.VoyageResponse voyageResponse) {
        String shipStatus = voyageResponse.getShipStatus();
        float speed;
        if (AndroidUtil.isNumber(voyageResponse.getSpeed())) {
            speed = Float.valueOf(voyageResponse.getSpeed());
        } else {
            speed = 0;
        }
        int status;
        if (AndroidUtil.isNumber(shipStatus)) {
            status = Integer.valueOf(shipStatus);
        } else {
            status = 0;
        }
        if (status == 1) {
            if (speed < 0.3) status = 4;
        } else {
            if (speed > 3) status = 1;
            else if (status != 2 && status != 3) status = 4;
        }
        String content = "";
        // Status 1 shows the port-to-port line with speed, course and draught. Every other status
        // shows the departure line plus a berth (2), anchor (3) or stop (4) line.
        if (status == 1) {
            voyageStop.setVisibility(View.GONE);
            txtSail.setVisibility(View.VISIBLE);
            txtDepartPort.setText(AndroidUtil.isNotEmpty(voyageResponse.getDeparturePortName()) ? voyageResponse.getDeparturePortName() : "");
            txtDestPort.setText(AndroidUtil.isNotEmpty(voyageResponse.getDestPortName()) ? voyageResponse.getDestPortName() : "");
            content = String.format(getString(R.string.group_contacts_voyage_sail),
                    AndroidUtil.isEmpty(voyageResponse.getSpeed()) ? "" : voyageResponse.getSpeed(),
                    AndroidUtil.isEmpty(voyageResponse.getCourse()) ? "" : voyageResponse.getCourse(),
                    AndroidUtil.isEmpty(voyageResponse.getDraught()) ? "" : voyageResponse.getDraught()
            );

            txtStatus.setText(content);
        } else {
            voyageStop.setVisibility(View.VISIBLE);
            txtSail.setVisibility(View.GONE);
            String time = voyageResponse.getDepartureTime();
            String timeStr;
            if (AndroidUtil.isNumber(voyageResponse.getDepartureTime())) {
                // Departure, anchor and position times arrive as numeric strings in seconds and
                // are multiplied by 1000 for Date and millisecond arithmetic; for instance 60
                // becomes 60000 ms.
                timeStr = DateUtil.DateToFormatStr(new Date(Long.valueOf(time) * 1000L), getDatePattern());
            } else timeStr = "";
            content = String.format(getString(R.string.fragment_dynamic_text_start), timeStr + " " + voyageResponse.getDeparturePortName());
            voyageStop.setText(content);
            String portName = voyageResponse.getAnchorPortName();
            String timeContent;
            if (AndroidUtil.isNumber(voyageResponse.getAnchorTime())) {
                // The anchor line is the port name followed by Utils.getDateSub from anchor time
                // to now; without a numeric anchor time, the line has neither port nor duration.
                timeContent = portName + Utils.getDateSub(Long.valueOf(voyageResponse.getAnchorTime()) * 1000L, System.currentTimeMillis());
            } else timeContent = "";
            switch (status) {
                case 2:
                    content = getString(R.string.fragment_dynamic_text_berth_) + timeContent;
                    break;
                case 3:
                    content = getString(R.string.fragment_dynamic_text_anchor_) + timeContent;
                    break;
                case 4:
                    content = getString(R.string.fragment_dynamic_text_stop_) + timeContent;
                    break;
                default:
                    content = "";
                    break;
            }
            txtStatus.setText(content);
        }
        content = "";
        // Without a numeric position time, the update line is cleared.
        if (AndroidUtil.isNumber(voyageResponse.getPosTime())) {
            content = String.format(getString(R.string.group_contacts_voyage_time), Utils.getTimePastStr(this, new Date(Long.valueOf(voyageResponse.getPosTime()) * 1000L)));
        }
        txtUpdateTime.setText(content);
    }
    public void initSignal() {
        // The banner is visible exactly when NetWorkUtil reports no network.
        if(NetWorkUtil.isNetWorkAvailable(this)){
            noneNetwork.setVisibility(View.GONE);
        }else{
            noneNetwork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 没有录音权限时申请权限
     */
    @Override
    public void nonePermission() {
        // Called by the record button when it lacks the recording permission.
        applyPermission();
    }

    /**
     * 开始录音时停止语音播放
     */
    @Override
    public void start() {
        // Stops any playing voice message so that recording and playback don't overlap.
        if(adapter != null){
            adapter.stopPlayVoice();
        }
    }

    /**
     * 录音结束后保存并发送语音消息
     */
    @Override
    public void stop() {
        // A null file from the record button means recording failed. Otherwise the voice row
        // (content = absolute file path, empty to-field, own so read, updateRead false) is saved
        // first. Then, when connected, its file bytes are queued as an UpLoadVoiceReport keyed by
        // its flag. The row is appended to the list in both cases.
        File file = btnVoice.getFile();
        if (file == null) {
            Toast.makeText(this, R.string.communication_send_voice_record_fail, Toast.LENGTH_SHORT).show();
        }else{
            String flag = Constant.ConfirmationFlagType.COMMUNICATION + AndroidUtil.getUUID();
            DbGroupMessage message = new DbGroupMessage(file.getName());
            message.setFrom(userId);
            message.setTo("");
            message.setType(Constant.MessageType.VOICE);
            message.setContent(file.getAbsolutePath());
            message.setRead(true);
            message.setUpdateRead(false);
            // When disconnected the row is saved as failed (5), so a reload shows it failed too.
            message.setStatus(WebSocketClient.getInstance().isConnect() ? MessageStatus.QUEUE : MessageStatus.SEND_FAIL);
            message.setMsgId(IdWorker.getId());
            message.setFlag(flag);
            message.setGroupId(String.valueOf(groupId));
            Date date = new Date();
            message.setSendTime(date);
            message.setUpdateTime(date);
            try {
                DBHelper.getDbManager().save(message);
            } catch (DbException e) {
                e.printStackTrace();
            }
            // Connection is checked again here. If it is down now, only the in-memory row is set
            // failed; the saved row keeps the status chosen above.
            if(WebSocketClient.getInstance().isConnect()){
                UpLoadVoiceReport voiceReport = new UpLoadVoiceReport(
                        message.getFrom(),
                        message.getTo(),
                        String.valueOf(groupId),
                        flag,
                        file.getName(),
                        String.valueOf(message.getType()),
                        AndroidUtil.fileToBytes(file)
                );
                QueueMessage queueMessage = new QueueMessage();
                queueMessage.setTime(System.currentTimeMillis());
                queueMessage.setBytes(GenerateByteUtil.getBytes(voiceReport));
                queueMessage.setRespStr(flag);
                SendMessageQueue.getInstance().addMessage(queueMessage);
            }else{
                message.setStatus(MessageStatus.SEND_FAIL);
            }
            adapter.addDataItem(message);
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    protected int getView() {
        // Layout resource for this screen.
        return R.layout.activity_group_message;
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // An "@" as the first of newly inserted characters opens GroupATListActivity, unless the
        // captain box is checked. Deleting a single character walks back through the text. At each
        // "@" it compares the text between it and the cursor with the picked names; on a match it
        // deletes the whole mention and nulls that entry. Example: deleting the space of "hi @Li "
        // gives "hi @Li" with start 6; the "@" at 3 yields "Li", so 3..6 is removed, leaving "hi
        // ".
        if (count > 0 && AT == charSequence.charAt(start)) {
            if(!checkSat.isChecked()) {
                Intent intent = new Intent(this, GroupATListActivity.class);
                intent.putExtra("group_contacts_id",groupId);
                startActivityForResult(intent, AT_REQUEST_CODE);

            }
        } else if (start > 0 && before == 1) {
            boolean hasAt = false;
            for (int i = start - 1; i >= 0; i--) {
                if (AT == charSequence.charAt(i)) {
                    //得到用户名
                    CharSequence usernameCs = charSequence.subSequence(i + 1, start);
                    if (AndroidUtil.isNotEmpty(atUserMap)) {
                        for (String key : atUserMap.keySet()) {
                            if (atUserMap.get(key) != null && atUserMap.get(key).equals(usernameCs.toString())) {
                                // This deletion fires onTextChanged again with before 3 and count
                                // 0, which takes neither branch.
                                editInput.getText().delete(i, start);
                                atUserMap.put(key, null);
                                hasAt = true;
                                break;
                            }
                        }
                    }
                }
                if (hasAt) {
                    break;
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        if(checkSat.isChecked()){
            String text = editable.toString();
            Log.d(TAG, "afterTextChanged: "+text+"是现实信息");
           if(text == null){
               checkSat.setChecked(false);
           }
        }
    }

    /**
     * 接收新消息
     *
     * @param groupMessages
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newMessages(NewGroupMessages groupMessages) {
        // The user's own messages in the event are neither saved nor flagged here, only shown.
        Log.i(TAG, "addMessage: 新增数据");
        List<DbGroupMessage> list = groupMessages.getMessages();
        String flag = Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT + AndroidUtil.getUUID();
        // Events for other groups are stored as they came. Only messages from other users get the
        // receipt flag. Voice stays unread until played.
        if (AndroidUtil.isNotEmpty(list) && String.valueOf(groupId).equals(groupMessages.getGroupId())) {
            List<DbGroupMessage> receiptList = new ArrayList<>();
            for (DbGroupMessage item : list) {
                if(!item.getFrom().equals(userId)){
                    if (item.getType() != Constant.MessageType.VOICE) {
                        item.setRead(true);
                        item.setUpdateRead(false);
                    }
                    item.setFlag(flag);
                    try {
                        DBHelper.getDbManager().saveOrUpdate(item);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if(item.getType() != Constant.MessageType.VOICE) {
                        receiptList.add(item);
                    }
                }
            }
            // One receipt packet covers all non-voice messages from others. Afterwards all rows,
            // own ones included, are appended and the list scrolls to the newest.
            if (AndroidUtil.isNotEmpty(receiptList)) {
                setMessageReadReceipt(receiptList, flag);
            }
            adapter.addDataItems(list);
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount() - 1);
        } else if (AndroidUtil.isNotEmpty(list)) {
            // For another group the rows are saved unchanged and not shown.
            try {
                DBHelper.getDbManager().save(list);
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedNetworkChange(NetworkStatus networkStatus) {
        initSignal();
    }

    /**
     * 收到已读回执后刷新列表
     * @param groupReadReceipts
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void newReceipt(NewGroupReadReceipts groupReadReceipts) {
        // Only redraws; the event's contents are not read here.
        adapter.notifyDataSetChanged();
    }

    /**
     * 处理发送确认
     * @param confirmation
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void confirmation(Confirmation confirmation) {
        // A COMMUNICATION-tagged confirmation replaces the list row with the matching flag by the
        // object carried in the event, searching from the newest end. A COMMUNICATION_RECEIPT
        // confirmation reruns setMessageRead, which picks up any rows still unread.
        if (confirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
            List<DbGroupMessage> dbGroupMessages = adapter.getItemList();
            for (int i = dbGroupMessages.size() - 1; i >= 0; i--) {
                if (dbGroupMessages.get(i).getFlag().equals(confirmation.getTag())) {
                    DbGroupMessage temp = (DbGroupMessage) confirmation.getObject();
                    dbGroupMessages.set(i, temp);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (confirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT)) {
            setMessageRead();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageFailed(MessageFailed failed) {
        // The newest row carrying the failed flag is marked failed in memory and redrawn; its
        // database row is not touched here.
        List<DbGroupMessage> dbGroupMessages = adapter.getItemList();
        if (AndroidUtil.isNotEmpty(dbGroupMessages)) {
            for (int i = dbGroupMessages.size() - 1; i >= 0; i--) {
                DbGroupMessage m = dbGroupMessages.get(i);
                if (m.getFlag().equals(failed.getTag())) {
                    m.setStatus(MessageStatus.SEND_FAIL);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback so that no voice keeps playing after the screen is gone.
        if(adapter != null){
            adapter.stopPlayVoice();
        }
    }

    /**
     * Returns the date pattern: locales containing "zh" put month/day before the time.
     */
    private String getDatePattern() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        // Language and country are joined, such as en-US or zh-TW, so any Chinese variant matches
        // the first pattern.
        String l = language + "-" + country;
        if (l.contains("zh")) return "MM/dd HH:mm";
        else return "HH:mm dd/MM";
    }



    /**
     * Resend does nothing while disconnected or for other message types. A text message goes back
     * to QUEUE with a new send time and through sendMessage again with its old flag, so the row is
     * saved again and the confirmation still matches. A voice message needs its recorded file to
     * still exist; the upload is rebuilt with the old flag, and the status is saved as QUEUE
     * before queuing.
     */
    class OnMessageResend implements GroupCommunicationAdapter.OnResend{

        @Override
        public void onResend(DbGroupMessage message) {
            if(WebSocketClient.getInstance().isConnect()) {
                if (message.getType() == Constant.MessageType.STRING) {
                    message.setStatus(MessageStatus.QUEUE);
                    adapter.notifyDataSetChanged();
                    Date date = new Date();
                    message.setSendTime(date);
                    sendMessage(message);
                }else if(message.getType() == Constant.MessageType.VOICE){
                    File file = new File(message.getContent());
                    if(!file.exists()){
                        return;
                    }
                    UpLoadVoiceReport voiceReport = new UpLoadVoiceReport(
                            message.getFrom(),
                            message.getTo(),
                            String.valueOf(groupId),
                            message.getFlag(),
                            file.getName(),
                            String.valueOf(message.getType()),
                            AndroidUtil.fileToBytes(file)
                    );
                    QueueMessage queueMessage = new QueueMessage();
                    queueMessage.setTime(System.currentTimeMillis());
                    queueMessage.setBytes(GenerateByteUtil.getBytes(voiceReport));
                    queueMessage.setRespStr(message.getFlag());
                    message.setStatus(MessageStatus.QUEUE);
                    adapter.notifyDataSetChanged();
                    try {
                        DBHelper.getDbManager().saveOrUpdate(message);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    SendMessageQueue.getInstance().addMessage(queueMessage);
                }
            }
        }
    }

    class OnReadStatusClick implements GroupCommunicationAdapter.OnReadStatusClick{

        @Override
        public void showStatus(DbGroupMessage message) {
            // Opens the read-status list for the tapped message's id.
            Intent intent = new Intent(GroupMessageActivity.this,GroupReadStatusActivity.class);
            intent.putExtra("group_msg_id",message.getMsgId());
            startActivity(intent);
        }
    }
}
