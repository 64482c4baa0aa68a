/*
 * Sends queued messages over WebSocketClient and tracks each one until a Confirmation arrives or
 * five seconds pass. addMessage records the message in allMessage under its getRespStr tag, queues
 * it and posts a timeout. A single worker thread takes messages in getTime order and moves each
 * sent one into sendHistory. onConfirmation clears both maps, while onTimeOut either re-queues the
 * message or marks it failed in the database and posts MessageFailed. A failed send is re-queued
 * after one second if its tag is still in allMessage.
 */
package com.velrefen.websocket.queue;

import android.os.Handler;

import com.velrefen.constant.Constant;
import com.velrefen.constant.MessageStatus;
import com.velrefen.db.DBHelper;
import com.velrefen.model.db.DbGroupMessage;
import com.velrefen.model.db.DbMessage;
import com.velrefen.model.websocket.Confirmation;
import com.velrefen.model.websocket.MessageFailed;
import com.velrefen.util.log.LogUtil;
import com.velrefen.websocket.WebSocketClient;

import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;

/**
 * 消息發送隊列
 */
public class SendMessageQueue implements ConnectionListener {

    private static final String TAG = "SendMessageQueue";

    private static final int TIME_OUT = 5000;//ms

    private static final long FAILED_TIME_MILLIS = TimeUnit.SECONDS.toMillis(1);

    private static volatile SendMessageQueue queue = null;

    /**
     * Tags that were sent and are awaiting confirmation.
     */
    private static Map<String, QueueMessage> sendHistory = new ConcurrentHashMap<>(16);

    /**
     * Every tag still pending. Removing a tag here stops any later retry of it.
     */
    private static Map<String, QueueMessage> allMessage = new ConcurrentHashMap<>(16);

    private static ThreadPoolExecutor executor = ThreadPoolUtil.newNamedThreadPool(1, 1, "thread-messagequeue-%d");

    /**
     * Orders by getTime, smallest first. The queue is unbounded; 1000 is only its initial
     * capacity.
     */
    private static PriorityBlockingQueue<QueueMessage> messageQueue = new PriorityBlockingQueue<QueueMessage>(1000, new Comparator<QueueMessage>() {
        @Override
        public int compare(QueueMessage o1, QueueMessage o2) {
            return Long.compare(o1.getTime(), o2.getTime());
        }
    });

    /**
     * Bound to the Looper of the thread that creates the instance, and timeouts and retries run
     * there. So getInstance must first be called on a thread that has a Looper.
     */
    private Handler handler = new Handler();

    private volatile boolean flag = true;

    private SendMessageQueue() {
    }

    public static SendMessageQueue getInstance() {
        if (queue == null) {
            synchronized (SendMessageQueue.class) {
                if (queue == null) {
                    queue = new SendMessageQueue();
                    // Registered with EventBus so onConfirmation receives Confirmation events. The
                    // worker starts here, once.
                    EventBus.getDefault().register(queue);
                    queue.sendMessage();
                }
            }
        }

        return queue;
    }

    /**
     * 添加消息
     */
    public void addMessage(QueueMessage message) {
        if (null == message) {
            return;
        }
        String tag = message.getRespStr();

        // The timer starts at add time, not send time, so time spent waiting in the queue counts
        // against the 5000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeOut(tag);
            }
        }, TIME_OUT);
        LogUtil.addLog(TAG + "-addMessage:" + message.toString());
        // A second message with the same tag replaces the first in allMessage, while both stay in
        // the queue.
        allMessage.put(tag, message);
        messageQueue.add(message);
    }

    /**
     * 讀取隊列消息
     */
    private void sendMessage() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (flag) {
                    try {
                        // take blocks until a message is available, so the worker idles while the
                        // queue is empty.
                        final QueueMessage queueMessage = messageQueue.take();
                        if (WebSocketClient.getInstance().sendMsg(queueMessage)) {
                            sendHistory.put(queueMessage.getRespStr(), queueMessage);
                        } else {
                            // After 1000 ms, re-queues the entry still stored for the tag. A
                            // message that has since timed out or been confirmed is dropped
                            // instead of retried.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    QueueMessage allQueueMessage = allMessage
                                            .get(queueMessage.getRespStr());
                                    if (null != allQueueMessage) {
                                        messageQueue.put(allQueueMessage);
                                    }
                                }
                            }, FAILED_TIME_MILLIS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    public int getSize() {
        return messageQueue.size();
    }


    /**
     * 消息發送超時
     */
    private void onTimeOut(String tag) {
        if (sendHistory.get(tag) != null) {
			/*移除發送歷史，如果是连续请求，则重新加入消息队列
			移除所有消息，更新到數據管理类
			否则通知界面有消息失败*/
            QueueMessage queueMessage = sendHistory.get(tag);
            sendHistory.remove(tag);
            // If the message was sent but is unconfirmed at timeout, receipt-type tags go back
            // into the queue. Others are dropped and marked failed.
            if (tag.startsWith(Constant.ConfirmationFlagType.COMMUNICATION_RECEIPT)) {
                messageQueue.put(queueMessage);
            } else {
                allMessage.remove(tag);
                setMessageFailed(tag);
            }
        } else {
			/*如果消息队列中有消息，则移除，并更新到數據管理类
			否则为正在发送消息*/
            if (tag.startsWith(Constant.ConfirmationFlagType.COMMUNICATION)) {
                QueueMessage queueMessage = allMessage.get(tag);
                if (null != queueMessage) {
                    allMessage.remove(tag);
                    messageQueue.remove(queueMessage);
                    setMessageFailed(tag);
                }
            }
        }
    }

    /**
     * 更新消息失败到數據管理类
     */
    private void setMessageFailed(String flag) {
        try {
            // Marks rows with this flag as SEND_FAIL in both message tables. Database errors are
            // printed, and the event is still posted.
            DBHelper.getDbManager().update(DbMessage.class, WhereBuilder.b("flag", "=", flag), new KeyValue("status", MessageStatus.SEND_FAIL));
            DBHelper.getDbManager().update(DbGroupMessage.class, WhereBuilder.b("flag", "=", flag), new KeyValue("status", MessageStatus.SEND_FAIL));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Posted only when something listens for MessageFailed.
        if (EventBus.getDefault().hasSubscriberForEvent(MessageFailed.class)) {
            EventBus.getDefault().post(new MessageFailed(flag));
        }
    }

    /**
     * 接受响应消息
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onConfirmation(Confirmation confirmation) {
        // Only sent messages are cleared. A confirmation for a tag not in sendHistory leaves that
        // tag pending.
        if (sendHistory.get(confirmation.getTag()) != null) {
            sendHistory.remove(confirmation.getTag());
            allMessage.remove(confirmation.getTag());
        }
    }

    /**
     * The connection callbacks are implemented with no action.
     */
    @Override
    public void onConnectSuccess() {

    }

    @Override
    public void onConnectFail(Exception e) {

    }

    @Override
    public void onDisconnected() {

    }


}
