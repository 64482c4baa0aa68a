/*
 * Holds the app's single WebSocket connection and tracks its lifecycle in the STATE counter.
 * getInstance builds the client and starts the first connection. Every send first calls
 * tryConnect, which begins a new connection when STATE is not connected. OkHttp callbacks move
 * STATE, and onOpen starts a heartbeat that sends every five seconds, which also keeps retrying
 * the connection while it is down. A reconnect swaps in the new socket before closing the old one,
 * and callbacks from replaced sockets are ignored.
 */
package com.velrefen.websocket;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.velrefen.activity.LogActivity;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.Constant;
import com.velrefen.constant.HttpConstant;
import com.velrefen.model.websocket.BaseMsg;
import com.velrefen.util.ActivityManger;
import com.velrefen.util.AndroidUtil;
import com.velrefen.util.GsonUtil;
import com.velrefen.util.SharedPreferencesUtils;
import com.velrefen.util.log.LogUtil;
import com.velrefen.websocket.queue.ConnectionListener;
import com.velrefen.websocket.queue.QueueMessage;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * webSocket管理
 */
public class WebSocketClient extends WebSocketListener {

    private static final String TAG = "WebSocketClient";

    private static WebSocketClient webSocketClient;

    /**
     * Close code of a deliberate disconnect. onClosed leaves STATE at WS_DISCONNECTED only for
     * this code.
     */
    private static final int CLOSE_CODE = 1001; // websocket close code

    private static final int RENEW_CODE = 1002; // 重新连接

    private static final int WS_NOT_CONNECTED = 0;

    private static final int WS_CONNECTING = 1;

    private static final int WS_FAILED = 2;

    private static final int WS_CONNECTED = 3;

    private static final int WS_CLOSING = 4;

    private static final int WS_DISCONNECTED = 5;

    /**
     * Static connection state shared by all callers. The compare-and-set in shouldConnect lets
     * only one caller start a connection at a time.
     */
    private static final AtomicInteger STATE = new AtomicInteger(WS_NOT_CONNECTED);

    private ConnectionListener listener;

    private ScheduledExecutorService heartbeat = null;

    private volatile WebSocket webSocket;

    /**
     * Read again from preferences at each connection start, and by the heartbeat when empty. Used
     * as the sender id and in logs.
     */
    private static String userId;

    private static String getUserId() {
        return SharedPreferencesUtils.getString(MainApplication.getContext(), "user_id", "");
    }

    public static WebSocketClient getInstance() {
        if (webSocketClient == null) {
            synchronized (WebSocketClient.class) {
                if (webSocketClient == null) {
                    // Connecting starts before the instance is published, so the handshake is
                    // triggered once, by the first caller.
                    WebSocketClient client = new WebSocketClient();
                    client.startConnect();
                    LogUtil.addLog(TAG + " - Instance websocket client for user " + userId);
                    webSocketClient = client;
                }
            }
        }
        return webSocketClient;
    }

    private WebSocketClient() {
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 主動断開連接
     */
    public void disConnect() {
        // Stops the heartbeat first so its next tick cannot reconnect. The finally block sets
        // WS_DISCONNECTED even if close throws.
        try {
            release();
            webSocket.close(CLOSE_CODE, "DISCONNECTED");
        } finally {
            STATE.set(WS_DISCONNECTED);
        }
    }

    /**
     * 是否已经連接
     */
    public boolean isConnect() {
        return STATE.get() == WS_CONNECTED;
    }

    /**
     * 外部發送消息方法
     */
    public boolean sendMsg(QueueMessage message) {
        // A message with non-empty text goes out as a text frame; otherwise its bytes go out as a
        // binary frame.
        if (AndroidUtil.isNotEmpty(message.getStr())) {
            return sendMsg(message.getStr());
        }
        return sendMsg(message.getBytes());
    }

    /**
     * 發送String消息，如果未連接，嘗試連接
     */
    public boolean sendMsg(String message) {
        if (tryConnect()) {
            return send(webSocket, message);
        }
        String LOG = TAG + "-User is not connected " + userId + ", current status is " + STATE.get();
        LogUtil.addLog(LOG);
        return false;
    }

    /**
     * 嘗試連接
     */
    private boolean tryConnect() {
        // startConnect only begins the handshake, and STATE becomes WS_CONNECTED in onOpen. So a
        // send made while disconnected returns false, and the caller must retry.
        if (!isConnect()) {
            startConnect();
        }
        return isConnect();
    }

    /**
     * 發送消息
     */
    private boolean send(WebSocket webSocket, String text) {
        String LOG = TAG + "-sendMsg: " + text;
        LogUtil.addLog(LOG);
        // OkHttp's send only enqueues the frame: true means it was accepted, not that it was
        // delivered.
        return webSocket.send(text);
    }

    private boolean send(WebSocket webSocket, ByteString byteString) {
        String LOG = TAG + "-sendMsg: " + byteString.hex();
        LogUtil.addLog(LOG);
        return webSocket.send(byteString);
    }

    /**
     * 發送字節消息，如果未連接，嘗試連接
     */
    public boolean sendMsg(byte[] bytes) {
        if (tryConnect()) {
            return send(webSocket, ByteString.of(bytes));
        }
        String LOG = TAG + "- User is not connected " + userId + ", current status is " + STATE.get();
        LogUtil.addLog(LOG);
        return false;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        String LOG = TAG + "-onOpen: " + response.message();
        LogUtil.addLog(LOG);
        // Becoming connected arms the heartbeat and tells the listener, if one is set.
        STATE.set(WS_CONNECTED);
        startHeartbeat();
        if (listener != null) {
            listener.onConnectSuccess();
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        String LOG = TAG + "-onMessage: " + text;
        LogUtil.addLog(LOG);
        try {
            // Parse or dispatch errors are logged and swallowed, so one bad message does not break
            // the callback.
            WebSocketDispatch.dispatch(text);
        } catch (Exception e) {
            LOG = TAG + "-onMessage: " + text + ", e " + e;
            LogUtil.addLog(LOG);
        }
    }

    @Override
    public synchronized void onClosing(WebSocket webSocket, int code, String reason) {
        // A socket that a reconnect replaced reports its end late; only the live one sets STATE.
        // startConnect holds the same lock, so a new socket's report waits until it is the live one.
        if (webSocket != this.webSocket) {
            return;
        }
        String LOG = TAG + "-onClosing: " + reason;
        LogUtil.addLog(LOG);
        STATE.set(WS_CLOSING);
    }

    @Override
    public synchronized void onClosed(WebSocket webSocket, int code, String reason) {
        if (webSocket != this.webSocket) {
            return;
        }
        String LOG = TAG + "-onClosed: " + reason;
        LogUtil.addLog(LOG);
        Log.d(TAG, "code:" + code);

        // Every close ends in a state that allows reconnecting: WS_DISCONNECTED for CLOSE_CODE,
        // WS_NOT_CONNECTED otherwise. shouldConnect accepts both.
        STATE.set(WS_DISCONNECTED);
        if (code != WebSocketClient.CLOSE_CODE) {
            STATE.set(WS_NOT_CONNECTED);
        }
    }

    @Override
    public synchronized void onFailure(WebSocket webSocket, Throwable t, Response response) {
        if (webSocket != this.webSocket) {
            return;
        }
        if (t != null) {
            Log.d(TAG, t.toString());
            // An error whose text contains 401 sends the user to LogActivity, unless that is
            // already the current screen.
            if (t.toString().contains("401")) {
                Activity activity = ActivityManger.getInstance().getCurrentActivity();
                if (!ActivityManger.getInstance().getCurrentActivity().getClass().equals(LogActivity.class)) {
                    Intent it = new Intent(activity, LogActivity.class);
                    activity.startActivity(it);
                }
            }
        }
        // WS_FAILED lets the next send or heartbeat reconnect.
        STATE.set(WS_FAILED);
    }

    /**
     * Moves STATE to WS_CONNECTING from any idle state and reports whether it did. From
     * WS_CONNECTING or WS_CONNECTED it returns false, so a handshake already in progress is never
     * started twice.
     */
    private boolean shouldConnect() {
        for (int state : new int[]{WS_NOT_CONNECTED, WS_FAILED, WS_CLOSING, WS_DISCONNECTED}) {
            if (STATE.compareAndSet(state, WS_CONNECTING)) {
                return true;
            }
        }
        return false;
    }

    private synchronized void startConnect() {
        if (shouldConnect()) {
            // The URL carries the stored token as tokenId, and a new OkHttpClient is built for
            // each attempt.
            Request request = new Request.Builder().url(HttpConstant.serverUrl("ws://message.chatservice.example:9999/pubservice?tokenId=") + SharedPreferencesUtils.getString(MainApplication.getContext(), "token")).build();
            OkHttpClient okHttpClient = new OkHttpClient();
            WebSocket webSocket = okHttpClient.newWebSocket(request, WebSocketClient.this);
            // The handshake call is already enqueued on the dispatcher. Shutting the executor down
            // lets that call run, refuses new work, and lets its threads end once idle.
            okHttpClient.dispatcher().executorService().shutdown();
            // The new socket becomes current before the old one is closed. The old socket's close
            // and failure callbacks then fail the identity check and cannot overwrite STATE.
            WebSocket oldWebSocket = this.webSocket;
            this.webSocket = webSocket;
            close(oldWebSocket);
            userId = getUserId();
        }
    }

    /**
     * 关闭旧连接
     */
    private void close(WebSocket oldWebSocket) {
        if (oldWebSocket != null) {
            // close requests a graceful close with RENEW_CODE; cancel then discards any frames
            // still enqueued and releases the socket at once.
            oldWebSocket.close(RENEW_CODE, "renew ws connect");
            oldWebSocket.cancel();//取消Send Queue
        }
    }

    /**
     * 心跳檢測，用於檢測連接是否正常
     */
    private boolean heartbeat() {
        String LOG = isConnect() + "";
        LogUtil.addLog(LOG);
        BaseMsg baseMsg = new BaseMsg();
        // userId can be empty if preferences had none at connect time, so it is read again before
        // each beat.
        if (AndroidUtil.isEmpty(userId)) {
            userId = getUserId();
        }
        baseMsg.setFromId(userId);
        baseMsg.setVersionFlag(1);
        baseMsg.setMsgType(Constant.SocketPackageType.HEARTBEAT_PACKAGE);

        // Goes through sendMsg, so a beat sent while disconnected starts a reconnect and returns
        // false.
        return this.sendMsg(GsonUtil.toJson(baseMsg, true));
    }

    /**
     * 开启心跳
     */
    public void startHeartbeat() {
        // Only a missing or shut-down executor is replaced, so repeated onOpen calls do not stack
        // schedules. The first beat comes after 2 s, then one every 5 s.
        if (heartbeat == null || heartbeat.isShutdown() || heartbeat.isTerminated()) {
            heartbeat = Executors.newSingleThreadScheduledExecutor();
            heartbeat.scheduleAtFixedRate(() -> {
                if (!heartbeat()) {
                    String LOG = TAG + "Send heartbeat message failed.";
                    LogUtil.addLog(LOG);
                }
            }, 2, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * 停止心跳
     */
    private void release() {
        if (this.heartbeat != null) {
            // Nulled so that startHeartbeat builds a new executor on the next onOpen.
            heartbeat.shutdown();
            heartbeat = null;
        }
    }
}
