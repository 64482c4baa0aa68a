/*
 * Routes each text frame from the websocket client by packet type and, for content packets, by
 * content type. Content-bearing packets are acknowledged, their JSON array content is parsed and
 * turned into DbMessage or DbGroupMessage rows, and then either posted on EventBus for a live
 * screen or saved directly, together with the raw content as DbOriginData. Confirmation packets
 * match a locally stored row by its temporary flag and rewrite it with the server's id and time,
 * or mark rows by flag. Assistant and system packets update static fields on MainApplication and
 * post SyncMessageAssistant. Nothing is returned: all results go to the database, EventBus or
 * those shared static fields.
 */
package com.velrefen.websocket;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velrefen.R;
import com.velrefen.activity.AssistantActivity;
import com.velrefen.activity.LogActivity;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.SyncMessageAssistant;
import com.velrefen.model.User;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbGroupMessageStatus;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.db.DbOriginData;
import com.velrefen.model.ship.UserShip;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.model.websocket.Confirmation;
import com.velrefen.model.websocket.NewGroupMessages;
import com.velrefen.model.websocket.NewGroupReadReceipts;
import com.velrefen.model.websocket.NewMessages;
import com.velrefen.model.websocket.NewReadReceipts;
import com.velrefen.model.websocket.message.AlertReport;
import com.velrefen.model.websocket.message.Communication;
import com.velrefen.model.websocket.message.CommunicationReceipt;
import com.velrefen.model.websocket.message.DownloadVoiceReport;
import com.velrefen.model.websocket.message.PortCall;
import com.velrefen.model.websocket.message.PositionReport;
import com.velrefen.model.websocket.message.SystemMessage;
import com.velrefen.util.ActivityManger;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.UserShipUtil;
import com.velrefen.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * Stateless holder of static handlers; dispatch is the only entry point and every other method is
 * reached through it, mostly via dispatchMsg.
 */
public class WebSocketDispatch {


    /**
     * Parses the packet header, then switches on its message type. Message, notification, group
     * message and group notification packets are first acknowledged and then handed to
     * dispatchMsg. Confirmation packets update stored rows, one code opens the log screen and
     * another is reposted unchanged. Heartbeats and any type not listed are dropped without a
     * reply.
     */
    public static void dispatch(String resp) {
        // An empty or missing frame is ignored before any parsing, so no acknowledgement is sent
        // for it.
        if (AndroidUtil.isNotEmpty(resp)) {
            // Only the header fields are read here; the content stays a JSON string until
            // dispatchMsg parses it by content type.
            BaseMsg baseMsg = GsonUtil.getObject(resp, BaseMsg.class);//包头字符串转对象
            if (baseMsg != null) {
                // A null header, as when the JSON does not parse into BaseMsg, skips the whole
                // switch.
                switch (baseMsg.getMsgType()) {//信息类型
                    // Heartbeats need no reply and carry no data, so they fall straight out of the
                    // switch.
                    case Constant.SocketPackageType.HEARTBEAT_PACKAGE:
                        break;
                    case Constant.SocketPackageType.MESSAGE_PACKAGE://个人
                        // The acknowledgement echoes the packet's msgId and tag and is sent before
                        // the content is parsed, so the server is acknowledged even if parsing or
                        // saving later fails or drops every item.
                        WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(getConfirmMessage(baseMsg.getMsgId(), baseMsg.getTag()), true));
                        dispatchMsg(baseMsg);
                        break;
                    case Constant.SocketPackageType.NOTIFICATION_PACKAGE:
                        WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(getConfirmMessage(baseMsg.getMsgId(), baseMsg.getTag()), true));
                        dispatchMsg(baseMsg);
                        break;
                    case Constant.SocketPackageType.CONFIRMATION://个人确认
                        // The server's confirmation reuses the content type field as the status,
                        // and the tag is the flag a pending outgoing message was stored with.
                        Confirmation confirmation = new Confirmation();
                        confirmation.setTag(baseMsg.getTag());
                        confirmation.setStatus(baseMsg.getContentType());
                        // The COMMUNICATION prefix is tested first, so a tag that also fits
                        // another prefix always takes this branch.
                        if (confirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
                            try {
                                // A non-numeric msgId leaves the row untouched and posts nothing,
                                // because the server id could not be stored.
                                if (AndroidUtil.isNumber(baseMsg.getMsgId())) {//根据id
                                    confirmation.setMsgId(Long.valueOf(baseMsg.getMsgId()));
                                    // The pending row is found by its flag, not by id, because
                                    // until now it has no server id; findFirst means only one row
                                    // is rewritten if several share the flag.
                                    DbMessage dbMessage = DBHelper.getDbManager().selector(DbMessage.class).where("flag", "=", confirmation.getTag()).findFirst();
                                    if (dbMessage != null) {
                                        // The row is deleted and saved again rather than updated
                                        // in place, so the stored copy takes the server's msgId;
                                        // only then is the status moved to UNREAD.
                                        DBHelper.getDbManager().delete(dbMessage);
                                        dbMessage.setMsgId(confirmation.getMsgId());
                                        dbMessage.setStatus(MessageStatus.UNREAD);
                                        if (AndroidUtil.isNumber(baseMsg.getTime())) {//根据时间
                                            // The packet time is epoch milliseconds, for example
                                            // 1000 gives a Date one second after the epoch; a
                                            // non-numeric time keeps the send time set when the
                                            // row was first stored.
                                            dbMessage.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                                        }
                                        // Clearing the flag stops a later confirmation with the
                                        // same tag from matching this row again.
                                        dbMessage.setFlag(null);
                                        // saveBindingId writes the new row and binds any generated
                                        // id back onto the object before it is posted.
                                        DBHelper.getDbManager().saveBindingId(dbMessage);
                                        // The event is built only when a subscriber exists; the
                                        // database has been updated either way, so a screen opened
                                        // later reads the rewritten row.
                                        if (EventBus.getDefault().hasSubscriberForEvent(Confirmation.class)) {
                                            confirmation.setObject(dbMessage);
                                            EventBus.getDefault().post(confirmation);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Any other confirmation tag only sets is_update_read on the rows
                                // carrying that flag, and no event is posted for it.
                                DBHelper.getDbManager().update(DbMessage.class//更新
                                        , WhereBuilder.b("flag", "=", confirmation.getTag())
                                        , new KeyValue("is_update_read", true));//更新read标签
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    // Group packets follow the same acknowledge-then-dispatch order; dispatchMsg
                    // tells them apart from personal ones by this message type.
                    case Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE://群组
                        WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(getConfirmMessage(baseMsg.getMsgId(), baseMsg.getTag()), true));
                        dispatchMsg(baseMsg);
                        break;
                    case Constant.SocketPackageType.GROUP_NOTIFICATION_PACKAGE:
                        WebSocketClient.getInstance().sendMsg(GsonUtil.toJson(getConfirmMessage(baseMsg.getMsgId(), baseMsg.getTag()), true));
                        dispatchMsg(baseMsg);
                        break;
                    case Constant.SocketPackageType.GROUP_CONFIRMATION://群组确认
                        //保存接收信息状态到数据库并返回状态至相应fragment
                        Confirmation groupConfirmation = new Confirmation();
                        // The group flow mirrors the personal one but works on DbGroupMessage rows
                        // and marks the posted event as group.
                        groupConfirmation.setTag(baseMsg.getTag());
                        groupConfirmation.setStatus(baseMsg.getContentType());
                        // As in the personal branch, COMMUNICATION is checked before
                        // COMMUNICATION_RECEIPT, and a tag matching neither prefix changes
                        // nothing.
                        if (groupConfirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
                            try {
                                if (AndroidUtil.isNumber(baseMsg.getMsgId())) {
                                    groupConfirmation.setMsgId(Long.valueOf(baseMsg.getMsgId()));
                                    DbGroupMessage dbMessage = DBHelper.getDbManager().selector(DbGroupMessage.class).where("flag", "=", groupConfirmation.getTag()).findFirst();
                                    if (dbMessage != null) {
                                        // The delete and save with the new msgId and cleared flag
                                        // work as in the personal branch, on the group table.
                                        DBHelper.getDbManager().delete(dbMessage);
                                        dbMessage.setMsgId(groupConfirmation.getMsgId());
                                        dbMessage.setStatus(MessageStatus.UNREAD);
                                        if (AndroidUtil.isNumber(baseMsg.getTime())) {
                                            dbMessage.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                                        }
                                        dbMessage.setFlag(null);
                                        DBHelper.getDbManager().saveBindingId(dbMessage);
                                        if (EventBus.getDefault().hasSubscriberForEvent(Confirmation.class)) {
                                            groupConfirmation.setObject(dbMessage);
                                            // Subscribers share the Confirmation event type, so
                                            // the group marker is what separates this from a
                                            // personal confirmation.
                                            groupConfirmation.setGroup(true);
                                            EventBus.getDefault().post(groupConfirmation);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (groupConfirmation.getTag().startsWith(Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT)) {
                            try {
                                // Rows with this flag get is_update_read set; the event is then
                                // posted without checking for a subscriber, unlike the other
                                // confirmation posts.
                                DBHelper.getDbManager().update(DbGroupMessage.class
                                        , WhereBuilder.b("flag", "=", groupConfirmation.getTag())
                                        , new KeyValue("is_update_read", true));
                                EventBus.getDefault().post(groupConfirmation);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    // Opens LogActivity from whichever activity ActivityManger reports as current.
                    case 88://导出日志
                        Activity activity = ActivityManger.getInstance().getCurrentActivity();
                        // Starting is skipped when LogActivity is already in front, so repeated
                        // packets do not stack copies of it.
                        boolean isRunning = ActivityManger.getInstance().getCurrentActivity().getClass().equals(LogActivity.class);
                        if (!isRunning) {
                            Intent intent = new Intent(activity, LogActivity.class);
                            activity.startActivity(intent);
                        }
                        break;
                    case 90:
                        // The whole header, content still unparsed, is handed to EventBus
                        // subscribers of BaseMsg; nothing is stored and no acknowledgement is
                        // sent.
                        EventBus.getDefault().post(baseMsg);//原样转发
                        break;
                }
            }
        }
    }

    /**
     * 消息内容分发
     */
    private static void dispatchMsg(BaseMsg msg) {
        // Parses the JSON array in the content according to its content type and picks the
        // personal or group builder. Text, voice and receipts choose by the message type; position
        // and alert reports choose by whether a groupId is present. Codes 4 to 7 all go to the
        // assistant handler, and any other content type is ignored.
        List list;
        Gson gson = new Gson();
        // A fresh Gson is made per call and the raw List is typed only by the TypeToken of each
        // case, so every builder receives the element type it expects.
        switch (msg.getContentType()) {
            case 0://文字消息
                // An empty or null array skips both builders, so no rows, origin data or events
                // are produced.
                list = gson.fromJson(msg.getContent(), new TypeToken<List<Communication>>() {
                }.getType());//获取jason格式通信
                if (AndroidUtil.isNotEmpty(list)) {
                    // Only the two group packet types go to the group builder; a personal message
                    // or notification, or any other type, goes to the personal one.
                    if (msg.getMsgType() != Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE && msg.getMsgType() != Constant.SocketPackageType.GROUP_NOTIFICATION_PACKAGE) {//非群组消息
                        newMessageMsg(msg, list);
                    } else {
                        newGroupMessageMsg(msg, list);
                    }
                }
                break;
            case 3://语音下载
                // Voice content lists the files to download; each item becomes a message whose
                // content is a local path and whose url is the source.
                list = gson.fromJson(msg.getContent(), new TypeToken<List<DownloadVoiceReport>>() {
                }.getType());
                if (AndroidUtil.isNotEmpty(list)) {
                    if (msg.getMsgType() != Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE && msg.getMsgType() != Constant.SocketPackageType.GROUP_NOTIFICATION_PACKAGE) {//一对一
                        newVoiceMsg(msg, list);
                    } else {//群组
                        newGroupVoiceMsg(msg, list);
                    }
                }
                break;
            case 4://状态报告和问询
                // Codes 4, 5, 6 and 7 share one handler, which reads the ship status in the
                // content rather than this code to pick the assistant category.
                setAssistantCount(msg);
                break;
            case 5://复式状态报告
                setAssistantCount(msg);
                break;
            case 6://短周期信息
                setAssistantCount(msg);
                break;
            case 7://长周期信息
                setAssistantCount(msg);
                break;
            case 8://位置报告
                list = gson.fromJson(msg.getContent(), new TypeToken<List<PositionReport>>() {
                }.getType());
                if (AndroidUtil.isNotEmpty(list)) {
                    // Here a non-empty groupId, not the message type, decides group handling, so a
                    // personal packet that carries a groupId goes to the group builder.
                    if (AndroidUtil.isNotEmpty(msg.getGroupId())) {
                        newGroupPositionReportMsg(msg, list);
                    } else {
                        newPositionReportMsg(msg, list);
                    }
                }
                break;
            case 9://报警信息
                list = gson.fromJson(msg.getContent(), new TypeToken<List<AlertReport>>() {
                }.getType());
                if (AndroidUtil.isNotEmpty(list)) {
                    if (AndroidUtil.isNotEmpty(msg.getGroupId())) {
                        newGroupAlertReportMsg(msg, list);
                    } else {
                        newAlertReportMsg(msg, list);
                    }
                }
                break;
            case 11://回执
                // Receipts report messages the peer has read; the personal path updates rows by id
                // alone, while the group path also records who read them.
                list = gson.fromJson(msg.getContent(), new TypeToken<List<CommunicationReceipt>>() {
                }.getType());
                if (AndroidUtil.isNotEmpty(list)) {
                    if (msg.getMsgType() != Constant.SocketPackageType.GROUP_MESSAGE_PACKAGE && msg.getMsgType() != Constant.SocketPackageType.GROUP_NOTIFICATION_PACKAGE) {
                        newReceiptMsg(list);
                    } else {//群组
                        newGroupReceiptMsg(msg, list);
                    }
                }
                break;
            case 20://系统通知
                list = gson.fromJson(msg.getContent(), new TypeToken<List<SystemMessage>>() {
                }.getType());
                // Unlike the other cases there is no empty check here; systemNotifyMsg simply
                // loops zero times for an empty list.
                systemNotifyMsg(list);
                break;
        }
    }

    /**
     * 系统通知消息
     * 助手
     * @param list
     */
    private static void systemNotifyMsg(List<SystemMessage> list) {
        // Each system message overwrites the assistant summary and posts its own sync event, so
        // after a list of two the unread count has risen by 2 but the summary holds only the
        // second message's fields.
        for (SystemMessage systemMsg : list) {
            // The summary joins eight fields with "~" in the order mmsi, type, areaId, sendTime,
            // shipName, groupName, typeName, areaName; a null field is appended as the text
            // "null".
            MainApplication.ASSISTANT_MESSAGE = systemMsg.getMmsi() + "~" + systemMsg.getType()
                    + "~" + systemMsg.getAreaId() + "~" + systemMsg.getSendTime()
                    + "~" + systemMsg.getShipName() + "~" + systemMsg.getGroupName()
                    + "~" + systemMsg.getTypeName() + "~" + systemMsg.getAreaName();
            // The counter is shared static state on MainApplication and grows by one per system
            // message.
            MainApplication.ASSISTANT_UNREAD_COUNT += 1;
            // "20" matches the content type of system notifications in dispatchMsg.
            MainApplication.CONTENT_TYPE = "20";
            // The event carries no data; subscribers read the static fields just set.
            EventBus.getDefault().post(new SyncMessageAssistant());
        }
    }

    /**
     * Turns each Communication into an unread personal DbMessage and gathers one DbOriginData per
     * kept item. At the end the batch is posted as NewMessages when anyone subscribes, otherwise
     * saved here; the origin rows are saved in both cases.
     */
    private static void newMessageMsg(BaseMsg baseMsg, List<Communication> list) {
        List<DbMessage> messageList = new ArrayList<>();
        List<DbOriginData> originList = new ArrayList<>();
        Iterator<Communication> iterator = list.iterator();

        // The nested loops keep taking items until the iterator is empty; each loop pass either
        // skips an item or fills and maybe keeps one, and the only exit is the return after the
        // final save or post.
        while(true) {
            while(true) {
                Communication communication;
                DbMessage message;
                do {
                    // The flush runs once, after all items; if no item was kept, nothing is posted
                    // or saved.
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                // With a subscriber the messages are posted and not written here,
                                // so storing them is left to whoever receives the event.
                                if (EventBus.getDefault().hasSubscriberForEvent(NewMessages.class)) {
                                    NewMessages newMessages = new NewMessages(messageList);
                                    EventBus.getDefault().post(newMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                // Origin rows are saved whether or not the messages were posted;
                                // an exception in either step is only printed, so the rest of the
                                // batch is lost silently.
                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    communication = iterator.next();
                    message = new DbMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                // Every item of one packet gets the same msgId, so a list of three Communications
                // yields three messages and three origin rows sharing one id.
                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                // For a personal message the sender's id is also stored as the groupId.
                message.setGroupId(baseMsg.getFromId());
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setContent(communication.getContent());
                message.setFooter(null);
                // The MMSI is looked up from the sender id through UserShipUtil.
                message.setMmsi(UserShipUtil.getUserMmsi(message.getFrom()));
                message.setImage(null);
                // The item is kept only with a numeric packet time; since the time is per packet,
                // either all items are kept or none.
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    message.setUpdateTime(new Date());
                    messageList.add(message);
                    // Each origin row holds the entire raw content string of the packet, not just
                    // this item.
                    originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                }
            }
        }
    }

    /**
     * Builds unread personal voice messages from download reports and flushes them like
     * newMessageMsg: posted as NewMessages when subscribed, otherwise saved, and origin rows saved
     * either way. The same packet-level msgId and time checks decide whether all items are kept or
     * none.
     */
    private static void newVoiceMsg(BaseMsg baseMsg, List<DownloadVoiceReport> list) {
        List<DbMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        Iterator<DownloadVoiceReport> iterator = list.iterator();

        while(true) {
            while(true) {
                DownloadVoiceReport downloadVoiceReport;
                DbMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewMessages.class)) {
                                    NewMessages newMessages = new NewMessages(messageList);
                                    EventBus.getDefault().post(newMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                    if (AndroidUtil.isNotEmpty(messageList.get(messageList.size() - 1).getMmsi())) {
                                        DBHelper.getDbManager().selector(UserShip.class).where("contact_id", "=", baseMsg.getFromId()).findFirst();
                                    } else {
                                        DBHelper.getDbManager().selector(User.class).where("user_id", "=", messageList.get(messageList.size() - 1).getFrom()).findFirst();
                                    }
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    downloadVoiceReport = iterator.next();
                    message = new DbMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                // Voice messages from this builder carry no groupId, unlike personal text
                // messages.
                message.setGroupId(null);
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                // Content holds the local path the file is to be stored at, the app's recording
                // directory plus the report's file name, for example "<recording dir>/a.amr" for a
                // file named a.amr.
                message.setContent(Utils.getRecordingPath(MainApplication.getContext()) + "/" + downloadVoiceReport.getFileName());
                // The download URL is kept separately so the file can be fetched to the path in
                // the content.
                message.setUrl(downloadVoiceReport.getUrl());
                message.setFooter(null);
                message.setMmsi(UserShipUtil.getUserMmsi(message.getFrom()));
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    message.setUpdateTime(new Date());
                    messageList.add(message);
                    originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                }
            }
        }
    }

    /**
     * Collects the numeric message ids from read receipts, marks those personal messages read in
     * one update, then tells any subscriber which ids changed.
     */
    private static void newReceiptMsg(List<CommunicationReceipt> list) {
        List<Long> ids = new ArrayList();
        Iterator<CommunicationReceipt> iterator = list.iterator();

        while(iterator.hasNext()) {
            CommunicationReceipt receipt = iterator.next();
            // Receipts with a non-numeric id are skipped; for example ids "5", "x" and "7" leave
            // the list [5, 7].
            if (AndroidUtil.isNumber(receipt.getMsgId())) {
                ids.add(Long.valueOf(receipt.getMsgId()));
            }
        }

        // When no receipt had a usable id, no update or event happens.
        if (AndroidUtil.isNotEmpty(ids)) {
            try {
                KeyValue statusValue = new KeyValue("is_read", true);
                KeyValue updateValue = new KeyValue("is_update_read", true);
                // One IN clause covers every id, so a single statement updates all matching rows,
                // and ids with no stored row are ignored.
                WhereBuilder where = WhereBuilder.b("msg_id", "in", ids);
                // Both is_read and is_update_read are set, so these rows count as read and as
                // already updated.
                DBHelper.getDbManager().update(DbMessage.class, where, new KeyValue[]{statusValue, updateValue});
                NewReadReceipts receipts = new NewReadReceipts(ids);
                // The database is updated before this check, so the read state is stored even with
                // no subscriber.
                if (EventBus.getDefault().hasSubscriberForEvent(NewReadReceipts.class)) {
                    EventBus.getDefault().post(receipts);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Turns each PositionReport into an unread personal DbMessage whose content is a "~"-joined
     * string, then flushes the batch like the other personal builders. Items are kept only when
     * the packet has a numeric msgId, a numeric time and a non-empty sender.
     */
    private static void newPositionReportMsg(BaseMsg baseMsg, List<PositionReport> list) {
        List<DbMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        Iterator<PositionReport> iterator = list.iterator();

        while(true) {
            while(true) {
                PositionReport positionReport;
                DbMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewMessages.class)) {
                                    NewMessages newMessages = new NewMessages(messageList);
                                    EventBus.getDefault().post(newMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    positionReport = iterator.next();
                    message = new DbMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                // Position messages carry no groupId.
                message.setGroupId(null);
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setFooter(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    // The content string is lon~lat~speed~course~remark~time~type. Blank lon, lat,
                    // speed and course become empty. For example lon 121.5, lat 31.2, speed 10,
                    // course 90, remark "ok", time 1000 and type 1 give
                    // "121.5~31.2~10~90~ok~1000~1". A time that is not a whole number becomes empty.
                    StringBuilder contentBuilder = (new StringBuilder()).append(AndroidUtil.isNotEmpty(positionReport.getLon()) ? positionReport.getLon() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getLat()) ? positionReport.getLat() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getSpeed()) ? positionReport.getSpeed() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getCourse()) ? positionReport.getCourse() : "").append("~").append(positionReport.getRemark()).append("~").append(String.valueOf(positionReport.getTime()).matches("-?\\d+") ? positionReport.getTime() : "").append("~").append(positionReport.getType());
                    message.setContent(contentBuilder.toString());
                    // A report from a packet with no sender id is dropped, because the MMSI is
                    // looked up from that id.
                    if (AndroidUtil.isNotEmpty(baseMsg.getFromId())) {
                        message.setMmsi(UserShipUtil.getUserMmsi(baseMsg.getFromId()));
                        message.setUpdateTime(new Date());
                        messageList.add(message);
                        originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                    }
                }
            }
        }
    }

    /**
     * Turns each AlertReport into an unread personal DbMessage with a "~"-joined content string
     * and flushes the batch like the other personal builders. Items are kept only with a numeric
     * packet msgId, a numeric time and a non-empty sender.
     */
    private static void newAlertReportMsg(BaseMsg baseMsg, List<AlertReport> list) {
        List<DbMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        Iterator<AlertReport> iterator = list.iterator();

        while(true) {
            while(true) {
                AlertReport alertReport;
                DbMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewMessages.class)) {
                                    NewMessages newMessages = new NewMessages(messageList);
                                    EventBus.getDefault().post(newMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    alertReport = iterator.next();
                    message = new DbMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                // As with personal text, the sender id is also stored as the groupId.
                message.setGroupId(baseMsg.getFromId());
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setFooter(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    // Content is type~lon~lat~remark~time, with blank parts left empty; type 2,
                    // lon 121.5, lat 31.2, no remark and time 1000 give "2~121.5~31.2~~1000". A
                    // null time becomes the text "null", fails the integer pattern and is left
                    // empty.
                    StringBuilder contentBuilder = (new StringBuilder()).append(alertReport.getType()).append("~").append(AndroidUtil.isNotEmpty(alertReport.getLon()) ? alertReport.getLon() : "").append("~").append(AndroidUtil.isNotEmpty(alertReport.getLat()) ? alertReport.getLat() : "").append("~").append(AndroidUtil.isNotEmpty(alertReport.getRemark()) ? alertReport.getRemark() : "").append("~").append(String.valueOf(alertReport.getTime()).matches("-?\\d+") ? alertReport.getTime() : "");
                    message.setContent(contentBuilder.toString());
                    // Only reports from a packet with a sender id are kept, since the MMSI comes
                    // from it.
                    if (AndroidUtil.isNotEmpty(baseMsg.getFromId())) {
                        message.setMmsi(UserShipUtil.getUserMmsi(baseMsg.getFromId()));
                        message.setUpdateTime(new Date());
                        messageList.add(message);
                        originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                    }
                }
            }
        }
    }

    /**
     * Turns each Communication of a group packet into an unread DbGroupMessage and flushes the
     * batch: posted as NewGroupMessages when subscribed, otherwise saved, with origin rows saved
     * in both cases. Keeping is decided by the packet's msgId and time exactly as in the personal
     * builders.
     */
    private static void newGroupMessageMsg(BaseMsg baseMsg, List<Communication> list) {
        List<DbGroupMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        Iterator<Communication> iterator = list.iterator();

        while(true) {
            while(true) {
                Communication communication;
                DbGroupMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                // Group batches use their own event type, so subscribers of
                                // personal NewMessages never receive them.
                                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                                    NewGroupMessages newGroupMessages = new NewGroupMessages(messageList);
                                    // The event carries the packet's groupId next to the message
                                    // list.
                                    newGroupMessages.setGroupId(baseMsg.getGroupId());
                                    EventBus.getDefault().post(newGroupMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    communication = iterator.next();
                    message = new DbGroupMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setGroupId(baseMsg.getGroupId());
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                // Only an isAt value of exactly 1 sets the mention flag; 0 or any other value
                // leaves it false.
                message.setAt(baseMsg.getIsAt() == 1);
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setContent(communication.getContent());
                message.setFooter(null);
                // Group text messages store no MMSI.
                message.setMmsi(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    message.setUpdateTime(new Date());
                    messageList.add(message);
                    originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                }
            }
        }
    }

    /**
     * Builds unread group voice messages from download reports and flushes them like
     * newGroupMessageMsg. The content is the local target path and the url the download source, as
     * in the personal voice builder.
     */
    private static void newGroupVoiceMsg(BaseMsg baseMsg, List<DownloadVoiceReport> list) {
        List<DbGroupMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        Iterator<DownloadVoiceReport> iterator = list.iterator();

        while(true) {
            while(true) {
                DownloadVoiceReport report;
                DbGroupMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                                    NewGroupMessages newGroupMessages = new NewGroupMessages(messageList);
                                    newGroupMessages.setGroupId(baseMsg.getGroupId());
                                    EventBus.getDefault().post(newGroupMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    report = iterator.next();
                    message = new DbGroupMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setGroupId(baseMsg.getGroupId());
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                // The path is the recording directory plus the report's file name, where the
                // downloaded file is expected.
                message.setContent(Utils.getRecordingPath(MainApplication.getContext()) + "/" + report.getFileName());
                message.setUrl(report.getUrl());
                message.setFooter(null);
                message.setMmsi(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    message.setUpdateTime(new Date());
                    messageList.add(message);
                    originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                }
            }
        }
    }

    /**
     * Records, for each numeric message id in a group receipt, that the sender of this packet has
     * read it, stores those statuses and posts them to any subscriber. The whole method sits in
     * one try block, so any failure is only printed.
     */
    private static void newGroupReceiptMsg(BaseMsg msg, List<CommunicationReceipt> list) {
        try {
            List<Long> ids = new ArrayList();
            List<DbGroupMessageStatus> statusList = new ArrayList();
            Iterator<CommunicationReceipt> iterator = list.iterator();

            while(iterator.hasNext()) {
                CommunicationReceipt receipt = iterator.next();
                // Receipts with a non-numeric id produce no status row.
                if (AndroidUtil.isNumber(receipt.getMsgId())) {
                    DbGroupMessageStatus status = new DbGroupMessageStatus();
                    status.setMsgId(Long.valueOf(receipt.getMsgId()));
                    status.setAt(msg.getIsAt() == 1);
                    // The reader is the sender of the receipt packet, so one row exists per
                    // message and reader.
                    status.setTo(msg.getFromId());
                    status.setRead(true);
                    statusList.add(status);
                    ids.add(Long.valueOf(receipt.getMsgId()));
                }
            }

            // With no usable id, neither the table check nor the save runs.
            if (AndroidUtil.isNotEmpty(ids)) {
                // The status table is created on first use, because saveOrUpdate needs it to
                // exist.
                if (!DBHelper.getDbManager().getTable(DbGroupMessageStatus.class).tableIsExist()) {
                    DBHelper.getDbManager().getDatabase().execSQL(DbGroupMessageStatus.createTable());
                }

                // saveOrUpdate lets a repeated receipt update an existing status instead of
                // failing on a duplicate.
                DBHelper.getDbManager().saveOrUpdate(statusList);
                NewGroupReadReceipts receipts = new NewGroupReadReceipts(statusList);
                // The statuses are stored before the subscriber check, so read state persists even
                // when no screen is listening.
                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupReadReceipts.class)) {
                    EventBus.getDefault().post(receipts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds unread group position messages in the same "~"-joined form as the personal builder
     * and flushes them through NewGroupMessages or a direct save, with origin rows saved either
     * way. Items are kept only with a numeric packet msgId, a numeric time and a non-empty sender.
     */
    private static void newGroupPositionReportMsg(BaseMsg baseMsg, List<PositionReport> list) {
        List<DbGroupMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        MainApplication.getContext().getString(R.string.text_event_location_title);
        Iterator<PositionReport> iterator = list.iterator();

        while(true) {
            while(true) {
                PositionReport positionReport;
                DbGroupMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                                    NewGroupMessages newGroupMessages = new NewGroupMessages(messageList);
                                    newGroupMessages.setGroupId(baseMsg.getGroupId());
                                    EventBus.getDefault().post(newGroupMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    positionReport = iterator.next();
                    message = new DbGroupMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                message.setGroupId(baseMsg.getGroupId());
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setFooter(null);
                message.setMmsi(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    // Unlike the personal builder, a blank remark becomes empty here, and the time
                    // is kept only if AndroidUtil.isNumber accepts it instead of passing an
                    // integer pattern.
                    StringBuilder contentBuilder = (new StringBuilder()).append(AndroidUtil.isNotEmpty(positionReport.getLon()) ? positionReport.getLon() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getLat()) ? positionReport.getLat() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getSpeed()) ? positionReport.getSpeed() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getCourse()) ? positionReport.getCourse() : "").append("~").append(AndroidUtil.isNotEmpty(positionReport.getRemark()) ? positionReport.getRemark() : "").append("~").append(AndroidUtil.isNumber(positionReport.getTime()) ? positionReport.getTime() : "").append("~").append(positionReport.getType());
                    message.setContent(contentBuilder.toString());
                    String format = MainApplication.getContext().getString(R.string.notification_position_report);
                    Object[] args = new Object[]{AndroidUtil.isNumber(positionReport.getLon()) ? Utils.getLatLngStr(Double.valueOf(positionReport.getLon()), 1) : "", AndroidUtil.isNumber(positionReport.getLat()) ? Utils.getLatLngStr(Double.valueOf(positionReport.getLat()), 0) : "", AndroidUtil.isNotEmpty(positionReport.getSpeed()) ? positionReport.getSpeed() + "kn" : "", AndroidUtil.isNotEmpty(positionReport.getCourse()) ? positionReport.getCourse() + "°" : "", AndroidUtil.isNotEmpty(positionReport.getRemark()) ? positionReport.getRemark() : ""};
                    String notificationContent = String.format(format, args);
                    // The sender id must be non-empty for the item to be kept, even though the
                    // MMSI set here does not come from it.
                    if (AndroidUtil.isNotEmpty(baseMsg.getFromId())) {
                        message.setMmsi(SharedPreferencesUtils.getString(MainApplication.getContext(), "", null));
                        message.setUpdateTime(new Date());
                        messageList.add(message);
                        originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                    }
                }
            }
        }
    }

    /**
     * Builds unread group alert messages in the same type~lon~lat~remark~time form as the personal
     * builder and flushes them through NewGroupMessages or a direct save, with origin rows saved
     * either way. Items are kept only with a numeric packet msgId, a numeric time and a non-empty
     * sender.
     */
    private static void newGroupAlertReportMsg(BaseMsg baseMsg, List<AlertReport> list) {
        List<DbGroupMessage> messageList = new ArrayList();
        List<DbOriginData> originList = new ArrayList();
        MainApplication.getContext().getString(R.string.text_event_alarm_title);
        Iterator<AlertReport> iterator = list.iterator();

        while(true) {
            while(true) {
                AlertReport alertReport;
                DbGroupMessage message;
                do {
                    if (!iterator.hasNext()) {
                        if (AndroidUtil.isNotEmpty(messageList)) {
                            try {
                                if (EventBus.getDefault().hasSubscriberForEvent(NewGroupMessages.class)) {
                                    NewGroupMessages newGroupMessages = new NewGroupMessages(messageList);
                                    newGroupMessages.setGroupId(baseMsg.getGroupId());
                                    EventBus.getDefault().post(newGroupMessages);
                                } else {
                                    DBHelper.getDbManager().save(messageList);
                                }

                                DBHelper.getDbManager().save(originList);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return;
                    }

                    alertReport = iterator.next();
                    message = new DbGroupMessage();
                } while(!AndroidUtil.isNumber(baseMsg.getMsgId()));

                long msgId = Long.valueOf(baseMsg.getMsgId());
                message.setMsgId(msgId);
                message.setGroupId(baseMsg.getGroupId());
                message.setFrom(baseMsg.getFromId());
                message.setTo(baseMsg.getToId());
                message.setRead(false);
                message.setUpdateRead(false);
                message.setType(baseMsg.getContentType());
                message.setTitle(null);
                message.setFooter(null);
                message.setMmsi(null);
                message.setImage(null);
                if (AndroidUtil.isNumber(baseMsg.getTime())) {
                    message.setSendTime(new Date(Long.valueOf(baseMsg.getTime())));
                    // The time is kept only if AndroidUtil.isNumber accepts it; the other parts
                    // are empty when blank, and the type is appended as it stands.
                    StringBuilder contentBuilder = (new StringBuilder()).append(alertReport.getType()).append("~").append(AndroidUtil.isNotEmpty(alertReport.getLon()) ? alertReport.getLon() : "").append("~").append(AndroidUtil.isNotEmpty(alertReport.getLat()) ? alertReport.getLat() : "").append("~").append(AndroidUtil.isNotEmpty(alertReport.getRemark()) ? alertReport.getRemark() : "").append("~").append(AndroidUtil.isNumber(alertReport.getTime()) ? alertReport.getTime() : "");
                    message.setContent(contentBuilder.toString());
                    String[] alarmType = MainApplication.getContext().getResources().getStringArray(R.array.item_alarm_type);
                    String alarmTypeName = "";
                    if (Integer.valueOf(alertReport.getType()) < alarmType.length) {
                        alarmTypeName = alarmType[Integer.valueOf(alertReport.getType())];
                    }

                    String notificationContent = String.format(MainApplication.getContext().getString(R.string.notification_alert_report), AndroidUtil.isNumber(alertReport.getLon()) ? Utils.getLatLngStr(Double.valueOf(alertReport.getLon()), 1) : "", AndroidUtil.isNumber(alertReport.getLat()) ? Utils.getLatLngStr(Double.valueOf(alertReport.getLat()), 0) : "", alarmTypeName, AndroidUtil.isNotEmpty(alertReport.getRemark()) ? alertReport.getRemark() : "");
                    // Items from a packet with no sender id are dropped.
                    if (AndroidUtil.isNotEmpty(baseMsg.getFromId())) {
                        message.setMmsi(SharedPreferencesUtils.getString(MainApplication.getContext(), "", null));
                        message.setUpdateTime(new Date());
                        messageList.add(message);
                        originList.add(new DbOriginData(msgId, baseMsg.getContent()));
                    }
                }
            }
        }
    }

    /**
     * Builds the acknowledgement that dispatch sends back for content packets: the incoming msgId
     * and tag unchanged, with the confirmation packet type.
     */
    private static BaseMsg getConfirmMessage(String msgId, String tag) {
        BaseMsg msg = new BaseMsg();
        msg.setTag(tag);
        msg.setMsgId(msgId);
        msg.setMsgType(Constant.SocketPackageType.CONFIRMATION);
        // The acknowledgement carries no content, so its content type is fixed at 0.
        msg.setContentType(0);
        return msg;
    }

    /**
     * 助手
     * @param baseMsg
     */
    private static void setAssistantCount(BaseMsg baseMsg) {
        // Logs the raw content before parsing, so malformed content still shows in the log.
        Log.d("chen",""+baseMsg.getContent());
        Gson gson = new Gson();
        // Parses the content as an array of PortCall even though four content codes lead here.
        List<PortCall> portCalls = gson.fromJson(baseMsg.getContent(), new TypeToken<List<PortCall>>() {
        }.getType());
        // An empty or null list returns before any shared state changes, so the unread count is
        // untouched.
        if (AndroidUtil.isEmpty(portCalls)) {
            return;
        }
        // Only the first port call is used; any further entries in the array are ignored.
        PortCall portCall = portCalls.get(0);
        String portName = portCall.getPortName();
        String posTime = portCall.getPosTime();
        String mmsi = portCall.getMmsi();
        String name = portCall.getShipName();
        /**
         * 消息格式为 port_name~pos_time~mmsi~ship_name
         */
        MainApplication.ASSISTANT_MESSAGE = portName + "~" + posTime + "~" + mmsi + "~" + name;
        // The unread count rises by one per packet, not per port call.
        MainApplication.ASSISTANT_UNREAD_COUNT += 1;
        // Ship status picks the assistant category: 1 gives "7", 2 gives "4", 3 gives "5", 4 gives
        // "6"; for example status 3 sets CONTENT_TYPE to "5". Any other status leaves CONTENT_TYPE
        // as an earlier packet set it.
        switch (String.valueOf(portCall.getShipStatus())) {
            case "1"://进港
                MainApplication.CONTENT_TYPE = "7";
                break;
            case "2"://抛锚
                MainApplication.CONTENT_TYPE = "4";
                break;
            case "3"://靠泊
                MainApplication.CONTENT_TYPE = "5";
                break;
            case "4"://离港
                MainApplication.CONTENT_TYPE = "6";
                break;
        }
        // When AssistantActivity is in front, the activity object itself is posted so that screen
        // can react.
        Activity activity = ActivityManger.getInstance().getCurrentActivity();
        if (activity.getClass().equals(AssistantActivity.class)) {
            EventBus.getDefault().post(activity);
        }
        // The sync event is posted in every case that reaches here, whichever activity is showing.
        EventBus.getDefault().post(new SyncMessageAssistant());
    }

}
