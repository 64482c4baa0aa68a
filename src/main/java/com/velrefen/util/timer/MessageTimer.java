/*
 * Keeps the local message database in step with the server. syncMessage asks the server for
 * everything since the earlier of the newest direct-message and group-message update times, then
 * updateMessage and updateGroupMessage insert messages not yet stored and refresh the read flags
 * of unread ones. New rows come from type-specific builders chosen by the numeric message type,
 * are saved through the xUtils database manager, and are announced on EventBus when a subscriber
 * is registered. init() reads the user id and creates the instance whose executor startTimer()
 * schedules and stop() shuts down, while the userMmsi cache is shared by the builders within one
 * update pass.
 */
package com.velrefen.util.timer;

import android.util.Log;
import android.util.LongSparseArray;

import com.velrefen.application.MainApplication;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.SyncMessage;
import com.velrefen.model.SyncMessageAssistant;
import com.velrefen.model.SyncMessageAssistantList;
import com.velrefen.model.SyncMessages;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbGroupMessageStatus;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.ship.UserShip;
import com.velrefen.model.websocket.NewGroupMessages;
import com.velrefen.model.websocket.NewMessages;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.Http.BaseRequesParams;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class MessageTimer {
    private static final String TAG = "MessageTimer";
    /**
     * Set only by init() and read when building the sync URL, so syncMessage needs init() to have
     * run with a stored id.
     */
    private static String userId;
    /**
     * Instance used by stop(); init() replaces it each time a non-empty user id is stored and
     * otherwise leaves it as it was.
     */
    private static MessageTimer timer;
    /**
     * Executor running the periodic sync; null, shut down or terminated means startTimer() may
     * create a new one.
     */
    private ScheduledExecutorService service = null;

    /**
     * Used both as the timer period in seconds and as the number of days in syncMessage's fallback
     * window.
     */
    private static final int INTERVAL = 5;

    /**
     * Server flags are compared by calling equals on this constant, so null or any other value
     * counts as false; the at-mention flag is compared with it too.
     */
    private static final String MESSAGE_READ = "1";

    /**
     * Contact-to-mmsi map filled lazily by getUserMmsi and set back to null when each update pass
     * ends, so the next pass rereads the ship table.
     */
    private Map<String, String> userMmsi = null;//用户mmsi

    private MessageTimer() {
    }

    /**
     * If the stored id is empty, this returns whatever instance an earlier call made (null on
     * first use), although the static userId is still overwritten with the new value.
     */
    public static MessageTimer init() {
        userId = SharedPreferencesUtils.getString(MainApplication.getContext(), "user_id", null);
        if(AndroidUtil.isNotEmpty(userId))
            timer = new MessageTimer();
        return timer;
    }


    /**
     * 开启一个定时器，每5s调一次
     */
    private void startTimer() {
        // This check keeps repeated calls from stacking a second schedule on a live executor, and
        // after stop() it builds a fresh executor.
        if (service == null || service.isShutdown() || service.isTerminated()) {
            service = Executors.newSingleThreadScheduledExecutor();
            // The first run starts at once (delay 0) and then repeats every INTERVAL seconds; a
            // single-thread executor never runs two ticks at the same time.
            service.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The catch matters: with scheduleAtFixedRate, an exception escaping run()
                    // would cancel all later executions.
                    try {
                        syncMessage(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 0L, INTERVAL, TimeUnit.SECONDS);
        }
    }

    /**
     * 同步服务器端消息
     */
    public void syncMessage(final SyncListener listener) throws Exception {
        // A true second argument sorts descending, so findFirst returns the row with the latest
        // update_time, or null when the table is empty.
        DbMessage lastMessage = DBHelper.getDbManager().selector(DbMessage.class)
                .orderBy("update_time", true).findFirst();

        DbGroupMessage lastGroupMessage = DBHelper.getDbManager().selector(DbGroupMessage.class)
                .orderBy("update_time", true).findFirst();

        // Fallback start used when a table is empty or its newest row has no update time: five
        // days before now.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1 * INTERVAL);
        long interval = calendar.getTime().getTime();
        long msgTime = lastMessage != null&&lastMessage.getUpdateTime() != null
                ? lastMessage.getUpdateTime().getTime() : interval;
        long groupMsgTime = lastGroupMessage != null&&lastGroupMessage.getUpdateTime() != null
                ? lastGroupMessage.getUpdateTime().getTime() : interval;
        // The earlier time is sent so that neither kind of message is skipped. For example,
        // msgTime 9000 and groupMsgTime 7000 give 7000, so direct messages between 7000 and 9000
        // come back again and updateMessage matches them by id.
        long minTime = msgTime > groupMsgTime ? groupMsgTime : msgTime;

        String url = HttpConstant.getSyncMessage(userId, minTime);
        BaseRequesParams params = new BaseRequesParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // onResponse fires before parsing, so it only signals that the server answered;
                // onEnd marks the end of local processing.
                if(listener!=null)
                    listener.onResponse();
                // A null parse result or null results take the else branch, which still ends the
                // listener.
                SyncMessages messages = GsonUtil.getObject(result, SyncMessages.class);
                if (messages != null && messages.getResults() != null) {

                    SyncMessageAssistant syncMessageAssistant = messages.getResults().getSyncMessageAssistant();
                    if (syncMessageAssistant != null
                            && AndroidUtil.isNotEmpty(syncMessageAssistant.getMessages())) {
                        // Only the first assistant entry is kept, along with the unread count, in
                        // application-wide fields; its type is stored as a string.
                        int unreadCount = syncMessageAssistant.getUnReadCound();
                        SyncMessageAssistantList data = syncMessageAssistant.getMessages().get(0);
                        String content = data.getContent();
                        int msgType = data.getMsg_type();

                        MainApplication.ASSISTANT_MESSAGE = content;
                        MainApplication.ASSISTANT_UNREAD_COUNT = unreadCount;
                        MainApplication.CONTENT_TYPE = ""+msgType;
                    }
                    List<SyncMessage> syncMessages = messages.getResults().getMessages();
                    List<SyncMessage> syncGroupMessages = messages.getResults().getGroupMessages();
                    // Both update methods catch their own DbException, so onEnd is still reached
                    // when a database write fails.
                    if (AndroidUtil.isNotEmpty(syncMessages))
                        updateMessage(syncMessages);
                    if (AndroidUtil.isNotEmpty(syncGroupMessages))
                        updateGroupMessage(syncGroupMessages);
                    if (listener != null)
                        listener.onEnd();

                } else{
                    // 同步结果为空
                    if(listener != null)
                        listener.onEnd();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener != null)
                    listener.onError(null);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                if (listener != null)
                    listener.onError(null);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 更新服务器端消息到客户端
     */
    private void updateMessage(List<SyncMessage> syncMessages) {
        List<DbMessage> message = new ArrayList<>();//新消息
        List<DbMessage> updateMsg = new ArrayList<>();//需要更新的消息

        // Ids that are not numeric are left out of the query and skipped again in the loop below,
        // so such messages are dropped.
        List<Long> msgIds = new ArrayList<>();//获得所有id
        for(SyncMessage syncMsg:syncMessages){
            if (AndroidUtil.isNumber(syncMsg.getMessageId())){
                msgIds.add(Long.valueOf(syncMsg.getMessageId()));
                Log.d(TAG, "updateMessage: "+syncMsg.getContent()+syncMsg.getMessageId());

            }

        }
        try {
            // Loads all already-stored rows in one IN query and indexes them by msg_id, which
            // avoids one query per incoming message.
            LongSparseArray<DbMessage> messageSparse = new LongSparseArray<DbMessage>();
            List<DbMessage> messageList = DBHelper.getDbManager().selector(DbMessage.class).where("msg_id", "in", msgIds).findAll();
            if (AndroidUtil.isNotEmpty(messageList)){
                for (DbMessage mes : messageList){
                    messageSparse.put(mes.getMsgId(), mes);
                }
            }
            // Lookups use the map built before the loop, so an id repeated within one batch and
            // not yet stored produces two new entries.
            for (SyncMessage syncMsg : syncMessages) {
                if (AndroidUtil.isNumber(syncMsg.getMessageId())) {

                    DbMessage dbMessage = messageSparse.get(Long.valueOf(syncMsg.getMessageId()));
                    // Unknown id: a row is built from the message type, and null results (unlisted
                    // type, non-numeric send time, parse failure) are dropped.
                    if(dbMessage == null){

                        DbMessage newMessage = getNewMessage( syncMsg);
                        if (newMessage != null)
                            message.add(newMessage);
                    }else{
                        // Rows already read locally are left as they are, so the server cannot
                        // turn them back to unread; an unread row is rewritten even when the
                        // server still reports it unread.
                        if (!dbMessage.isRead()){
                            boolean isRead = MESSAGE_READ.equals(syncMsg.getIsRead());
                            dbMessage.setRead(isRead);
                            dbMessage.setUpdateRead(isRead);
                            // Stamping the local clock moves the newest update_time, so the next
                            // syncMessage starts from this moment rather than from a server time.
                            dbMessage.setUpdateTime(new Date());

                            updateMsg.add(dbMessage);

                        }
                    }



                }
            }
            // Rows are saved before the event is posted, so subscribers can read them from the
            // database; no event is posted when nobody subscribes.
            if (AndroidUtil.isNotEmpty(message)) {
                DBHelper.getDbManager().saveOrUpdate(message);
                NewMessages msgs = new NewMessages(message);
                if (EventBus.getDefault().hasSubscriberForEvent(NewMessages.class)) {
                    EventBus.getDefault().post(msgs);
                }
            }
            if (AndroidUtil.isNotEmpty(updateMsg)) {
                DBHelper.getDbManager().update(updateMsg);
            }


        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            // Cleared on every exit, including after a DbException, so ship data loaded in this
            // pass is not reused by the next one.
            if (userMmsi != null)
                userMmsi = null;
        }
    }

    /**
     * 更新服务器端群聊消息
     */
    private void updateGroupMessage(List<SyncMessage> syncMessages) {
        List<DbGroupMessage> message = new ArrayList<>();
        List<DbGroupMessage> updateList = new ArrayList<>();
        List<Long> msgIds = new ArrayList<>();

        // Same id filtering as updateMessage: ids that are not numeric are neither queried nor
        // processed.
        for(SyncMessage syncMessage : syncMessages){
            if (AndroidUtil.isNumber(syncMessage.getMessageId()))
            msgIds.add(Long.valueOf(syncMessage.getMessageId()));
        }
        try {
            List<DbGroupMessage> groupMessages = DBHelper.getDbManager().selector(DbGroupMessage.class).where("msg_id", "in", msgIds).findAll();
            LongSparseArray<DbGroupMessage> array = new LongSparseArray<DbGroupMessage>();
            if (AndroidUtil.isNotEmpty(groupMessages)){
                for (DbGroupMessage groupMessage : groupMessages){
                    array.put(groupMessage.getMsgId(), groupMessage);
                }
            }

            for (SyncMessage msg : syncMessages) {
                if (AndroidUtil.isNumber(msg.getMessageId())) {




                    // Matched against the rows loaded before the loop, as in updateMessage, so
                    // repeated new ids within a batch each yield a row.
                    DbGroupMessage dbMessage = array.get(Long.valueOf(msg.getMessageId()));
                    if(dbMessage == null){

                        DbGroupMessage newMessage = getNewGroupMessage(msg);
                        if (newMessage != null)
                            message.add(newMessage);
                    }else{
                        // Unlike updateMessage, only updateRead and the update time change here;
                        // the row's read flag stays false.
                        if(!dbMessage.isRead()){
                            dbMessage.setUpdateRead(MESSAGE_READ.equals(msg.getIsRead()));
                            dbMessage.setUpdateTime(new Date());
                            updateList.add(dbMessage);
                        }

                    }
                }
            }
            // The group rows are saved first and then announced as one NewGroupMessages event, but
            // only when a subscriber exists.
            if (AndroidUtil.isNotEmpty(message)) {
                DBHelper.getDbManager().saveOrUpdate(message);
                NewGroupMessages msgs = new NewGroupMessages(message);
                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                    EventBus.getDefault().post(msgs);
                }
            }

            if (AndroidUtil.isNotEmpty(updateList)) {{
                DBHelper.getDbManager().update(updateList);
            }

            }


            //新建消息数据状态表
            boolean tableExist = DBHelper.getDbManager().getTable(DbGroupMessageStatus.class).tableIsExist();
            // This runs after the message writes on each group pass that gets this far, and an
            // earlier DbException skips it; the table is created by raw SQL from
            // DbGroupMessageStatus.createTable() only when missing.
            if (!tableExist) {
                DBHelper.getDbManager().getDatabase().execSQL(DbGroupMessageStatus.createTable());
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (userMmsi != null)
                userMmsi = null;
        }
    }

    /**
     * The ship mmsi of an event's sender, from ts_ship; read once per sync and cleared when the
     * sync ends.
     */
    private String getUserMmsi(String from) {
        // A DbException leaves the map empty but not null, so every later lookup in the same pass
        // returns null without querying again.
        if (userMmsi == null) {
            userMmsi = new HashMap<>();
            try {
                List<UserShip> ships = DBHelper.getDbManager().selector(UserShip.class).findAll();
                if (AndroidUtil.isNotEmpty(ships)) {
                    for (UserShip ship : ships) {
                        // When several ships share a contact, HashMap keeps the one read last.
                        userMmsi.put(ship.getContact(), ship.getMmsi());
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return userMmsi.get(from);
    }

    /**
     * 根据通信格式新建数据库message实例
     */
    private DbMessage getNewMessage(SyncMessage syncMessage) {
        DbMessage newMessage = null;
        String msgTypeStr = syncMessage.getMsgType();
        // Types 4 to 7 share the port call builder and keep their own numeric type; a non-numeric
        // or unlisted type such as 1, 2 or 10 leaves the result null.
        if (AndroidUtil.isNumber(msgTypeStr)) {
            int type = Integer.valueOf(msgTypeStr);
            switch (type) {
                case 0:
                    newMessage = newMessageMsg(syncMessage);
                    break;
                case 3:
                    newMessage = newVoiceMsg(syncMessage);
                    break;
                case 4:
                    newMessage = newPortCallMsg(syncMessage);
                    break;
                case 5:
                    newMessage = newPortCallMsg(syncMessage);
                    break;
                case 6:
                    newMessage = newPortCallMsg(syncMessage);
                    break;
                case 7:
                    newMessage = newPortCallMsg(syncMessage);
                    break;
                case 8:
                    newMessage = newPositionReportMsg(syncMessage);
                    break;
                case 9:
                    newMessage = newAlertReportMsg(syncMessage);
                    break;
            }
        }
        return newMessage;
    }

    /**
     * 单聊文本消息
     */
    private DbMessage newMessageMsg(SyncMessage syncMessage) {
        try {
            DbMessage message = new DbMessage();
            // The caller has already checked that the id is numeric, but a value too large for
            // long still throws here and the catch returns null.
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            // Both read and updateRead follow the server flag, whereas the report builders force
            // updateRead to true.
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(isRead);
            message.setType(0);
            message.setTitle(null);
            message.setContent(syncMessage.getContent());
            message.setFooter(null);
            message.setMmsi(null);
            message.setImage(null);
            // The send time must be epoch milliseconds as a number string: "1500" becomes a Date
            // 1.5 seconds after the epoch, and a non-numeric value drops the message.
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 语音消息体构造
     */
    private DbMessage newVoiceMsg(SyncMessage syncMessage) {
        try {
            DbMessage message = new DbMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(isRead);
            message.setType(3);
            message.setTitle(null);
            // A limit of -1 keeps trailing empty parts. For "u~v.amr", url becomes "u" and content
            // becomes the recording path plus "/v.amr"; parts after the second are ignored,
            // content and url stay unset without a "~", and null content throws into the catch.
            String[] strings = syncMessage.getContent().split("~", -1);
            if(strings.length>=2){
                String fileName = strings[1];
                String path = Utils.getRecordingPath(MainApplication.getContext()) + "/" + fileName;
                message.setContent(path);
                message.setUrl(strings[0]);//路径
            }

            message.setFooter(null);
            message.setMmsi(null);
            message.setImage(null);
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 靠港消息构造
     */
    private DbMessage newPortCallMsg(SyncMessage syncMessage) {
        try {
            DbMessage message = new DbMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            // updateRead is forced true whatever the server reports, while read still follows the
            // server flag.
            message.setUpdateRead(true);
            // Keeps the server's own type (4 to 7) instead of a fixed constant, because several
            // types share this builder.
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            message.setAutoAnalyse(true);
            // Looks up the sender in the per-pass cache; the result is null when no ship row lists
            // this contact.
            message.setMmsi(getUserMmsi(syncMessage.getFromId()));
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());
            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 位置上报消息构造
     */
    private DbMessage newPositionReportMsg(SyncMessage syncMessage) {
        // Built like the port call message except that autoAnalyse is never set.
        try {
            DbMessage message = new DbMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(true);
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            message.setMmsi(getUserMmsi(syncMessage.getFromId()));
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());

            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 报警信息体构造
     */
    private DbMessage newAlertReportMsg(SyncMessage syncMessage) {
        // Same fields and rules as the position report builder; only the dispatch case that
        // reaches it differs.
        try {
            DbMessage message = new DbMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(true);
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            message.setMmsi(getUserMmsi(syncMessage.getFromId()));
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());

            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *根据通信格式新建数据库messageGroup实例
     */
    private DbGroupMessage getNewGroupMessage(SyncMessage syncMessage) {
        // Same type mapping as getNewMessage, but it feeds the group builders, which also carry
        // the group id.
        DbGroupMessage newMessage = null;
        String msgTypeStr = syncMessage.getMsgType();
        if (AndroidUtil.isNumber(msgTypeStr)) {
            int type = Integer.valueOf(msgTypeStr);
            switch (type) {
                case 0:
                    newMessage = newGroupMessageMsg(syncMessage);
                    break;
                case 3:
                    newMessage = newGroupVoiceMsg(syncMessage);
                    break;
                case 4:
                    newMessage = newGroupPortCallMsg(syncMessage);
                    break;
                case 5:
                    newMessage = newGroupPortCallMsg(syncMessage);
                    break;
                case 6:
                    newMessage = newGroupPortCallMsg(syncMessage);
                    break;
                case 7:
                    newMessage = newGroupPortCallMsg(syncMessage);
                    break;
                case 8:
                    newMessage = newGroupPositionReportMsg(syncMessage);
                    break;
                case 9:
                    newMessage = newGroupAlertReportMsg(syncMessage);
                    break;
            }
        }
        return newMessage;
    }

    /**
     * 构造群聊文本消息
     */
    private DbGroupMessage newGroupMessageMsg(SyncMessage syncMessage) {
        try {
            DbGroupMessage message = new DbGroupMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            message.setGroupId(syncMessage.getGroupId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(isRead);
            message.setType(0);
            message.setTitle(null);
            message.setContent(syncMessage.getContent());
            message.setFooter(null);
            message.setMmsi(null);
            message.setImage(null);
            // The at-mention flag is true only when the server's isAt equals the same "1" constant
            // used for the read flag.
            message.setAt(MESSAGE_READ.equals(syncMessage.getIsAt()));
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));


            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造群聊语音消息
     */
    private DbGroupMessage newGroupVoiceMsg(SyncMessage syncMessage) {
        try {
            DbGroupMessage message = new DbGroupMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            message.setGroupId(syncMessage.getGroupId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(isRead);
            message.setType(3);
            message.setTitle(null);
            // Same "~" split as newVoiceMsg: the first part becomes the download url and the
            // second becomes a file name under the recording directory.
            String[] strings = syncMessage.getContent().split("~", -1);
            if(strings.length>=2){
                String fileName = strings[1];
                String path = Utils.getRecordingPath(MainApplication.getContext()) + "/" + fileName;
                message.setContent(path);
                message.setUrl(strings[0]);//路径
            }
            message.setFooter(null);
            message.setMmsi(null);
            message.setImage(null);
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造靠港消息
     */
    private DbGroupMessage newGroupPortCallMsg(SyncMessage syncMessage) {
        // Unlike the direct port call builder, this sets no mmsi and no autoAnalyse flag;
        // updateRead is still forced true.
        try {
            DbGroupMessage message = new DbGroupMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            message.setGroupId(syncMessage.getGroupId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(true);
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());

            message.setUpdateTime(new Date());


            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 群聊通知
     */
    private void newGroupNotifyAreaMsg(SyncMessage syncMessage) {
        // Builds, saves and announces one row on its own instead of returning it to a batch, so
        // the batch id lookup is bypassed.
        List<DbGroupMessage> message = new ArrayList<>();
        DbGroupMessage groupMessage = new DbGroupMessage();
        // Returns before any parsing when the id is not numeric; the type parse below is outside
        // any try, so a non-numeric type throws to the caller.
        if (!AndroidUtil.isNumber(syncMessage.getMessageId()))
            return;
        groupMessage.setMsgId(Long.valueOf(syncMessage.getMessageId()));
        groupMessage.setGroupId(syncMessage.getGroupId());
        groupMessage.setFrom(syncMessage.getFromId());
        groupMessage.setTo(syncMessage.getToId());
        groupMessage.setType(Integer.valueOf(syncMessage.getMsgType()));
        groupMessage.setRead(MESSAGE_READ.equals(syncMessage.getIsRead()));
        groupMessage.setUpdateRead(true);

        groupMessage.setTitle(null);
        groupMessage.setFooter(null);
        groupMessage.setMmsi(null);
        if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
            return;
        groupMessage.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
        groupMessage.setContent(syncMessage.getContent());
        message.add(groupMessage);
        if (AndroidUtil.isNotEmpty(message)) {
            // A save failure is caught and printed, and the event is then skipped because posting
            // comes after the save.
            try {
                DBHelper.getDbManager().saveOrUpdate(message);
                List<DbGroupMessage> messages = new ArrayList<>();
                messages.add(message.get(message.size()-1));
                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                    EventBus.getDefault().post(messages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 构造群聊位置上报消息
     */
    private DbGroupMessage newGroupPositionReportMsg(SyncMessage syncMessage) {
        // Group report builders leave mmsi unset, unlike their direct-message counterparts, and
        // force updateRead to true.
        try {
            DbGroupMessage message = new DbGroupMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            message.setGroupId(syncMessage.getGroupId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(true);
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());

            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构造群聊报警消息
     */
    private DbGroupMessage newGroupAlertReportMsg(SyncMessage syncMessage) {
        // Built the same way as the group position report: server type kept, updateRead forced
        // true, and content set only after the send time passes.
        try {
            DbGroupMessage message = new DbGroupMessage();
            message.setMsgId(Long.valueOf(syncMessage.getMessageId()));
            message.setFrom(syncMessage.getFromId());
            message.setTo(syncMessage.getToId());
            message.setGroupId(syncMessage.getGroupId());
            boolean isRead = MESSAGE_READ.equals(syncMessage.getIsRead());
            message.setRead(isRead);
            message.setUpdateRead(true);
            message.setType(Integer.valueOf(syncMessage.getMsgType()));
            message.setTitle(null);

            message.setFooter(null);
            message.setImage(null);
            if(!AndroidUtil.isNumber(syncMessage.getSendTime()))
                return null;
            message.setSendTime(new Date(Long.valueOf(syncMessage.getSendTime())));
            message.setContent(syncMessage.getContent());

            message.setUpdateTime(new Date());
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Works on the static instance only; shutdown lets a sync already in progress finish but stops
     * further runs, and nulling the field lets startTimer build a new executor.
     */
    public static void stop() {
        Log.i(TAG, "init: 关闭同步消息定时器");
        if (timer != null) {
            if (timer.service != null && !timer.service.isShutdown() && !timer.service.isTerminated()) {
                timer.service.shutdown();
                timer.service=null;
            }
        }
    }

    public MessageTimer start() {
        return this;
    }
}
