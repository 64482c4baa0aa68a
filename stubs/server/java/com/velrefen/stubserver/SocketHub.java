// Stand-in backend (stubs/server): the /pubservice WebSocket of the app's chat server. Confirms,
// stores and routes chat messages, receipts, voice uploads and ship events between connected clients.
package com.velrefen.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

import com.velrefen.stubserver.State.Group;
import com.velrefen.stubserver.State.Member;
import com.velrefen.stubserver.State.Message;

import static com.velrefen.stubserver.AppService.obj;

/** The connected sockets, one set per user, and the frame handling. */
class SocketHub {
    private final State state;
    private final String baseUrl;
    private final Map<String, Set<WebSocket>> sockets = new ConcurrentHashMap<>();

    SocketHub(State state, String baseUrl) {
        this.state = state;
        this.baseUrl = baseUrl;
    }

    /** The answer to an upgrade request: 101 for a known token, else 401. */
    MockResponse upgrade(String token) {
        String userId = state.userForToken(token);
        if (userId == null) {
            return new MockResponse().setResponseCode(401).setBody("Unknown token");
        }
        return new MockResponse().withWebSocketUpgrade(new Connection(userId));
    }

    boolean isConnected(String userId) {
        Set<WebSocket> set = sockets.get(userId);
        return set != null && !set.isEmpty();
    }

    void closeAll() {
        for (Set<WebSocket> set : sockets.values()) {
            for (WebSocket ws : set) {
                ws.close(1001, "Server stopped");
            }
        }
        sockets.clear();
    }

    private class Connection extends WebSocketListener {
        private final String userId;

        Connection(String userId) {
            this.userId = userId;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.computeIfAbsent(userId, k -> new CopyOnWriteArraySet<>()).add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            log("in", userId, text);
            try {
                onText(userId, text);
            } catch (RuntimeException e) {
                log("error", userId, String.valueOf(e));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            log("in", userId, "<binary " + bytes.size() + " bytes>");
            try {
                onVoice(userId, bytes.toByteArray());
            } catch (RuntimeException e) {
                log("error", userId, String.valueOf(e));
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            remove(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            remove(webSocket);
        }

        private void remove(WebSocket webSocket) {
            Set<WebSocket> set = sockets.get(userId);
            if (set != null) {
                set.remove(webSocket);
            }
        }
    }

    private void log(String direction, String userId, String text) {
        State.Frame f = new State.Frame();
        f.direction = direction;
        f.userId = userId;
        f.text = text;
        f.time = System.currentTimeMillis();
        state.frames.add(f);
    }

    /** Sends a text frame to every socket of the user. */
    void send(String userId, JsonObject frame) {
        Set<WebSocket> set = sockets.get(userId);
        if (set == null) {
            return;
        }
        String text = frame.toString();
        for (WebSocket ws : set) {
            if (ws.send(text)) {
                log("out", userId, text);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? null : e.getAsString();
    }

    private static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The content string as an array: one object is wrapped, an array stays, anything else is null. */
    private static JsonArray items(String content) {
        if (content == null) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(content);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            if (e.isJsonObject()) {
                JsonArray a = new JsonArray();
                a.add(e);
                return a;
            }
        } catch (RuntimeException ignored) {
            // not JSON
        }
        return null;
    }

    private void onText(String userId, String text) {
        JsonObject f = JsonParser.parseString(text).getAsJsonObject();
        int msgType = num(f, "msgType");
        int contentType = num(f, "contentType");
        switch (msgType) {
            case 2:
            case 3:
            case 5:
            case 6:
                if (contentType == 11) {
                    receipt(userId, f, msgType == 5 || msgType == 6);
                } else {
                    route(userId, f, msgType, contentType, items(str(f, "content")));
                }
                break;
            case 88:
            case 90:
                command(userId, f, msgType);
                break;
            default:
                // 1 heartbeat, 4 and 7 delivery acks: nothing to answer
                break;
        }
    }

    /** A message or ship event: store, confirm to the sender, relay to the receiver(s). */
    private void route(String fromId, JsonObject f, int msgType, int contentType, JsonArray items) {
        boolean group = msgType == 5 || msgType == 6;
        String toId = str(f, "toId");
        String groupId = str(f, "groupId");
        String tag = str(f, "tag");
        List<String> receivers = new ArrayList<>();
        Message m;
        long time = System.currentTimeMillis();
        synchronized (state) {
            if (items == null || items.size() == 0) {
                log("rejected", fromId, "no content");
                return;
            }
            Group g = group ? state.group(groupId) : null;
            if (group) {
                if (g == null || !state.isActiveMember(g, fromId)) {
                    log("rejected", fromId, "not a member of group " + groupId);
                    return;
                }
                for (Member member : g.members) {
                    if (!member.deleted && !member.userId.equals(fromId)) {
                        receivers.add(member.userId);
                    }
                }
            } else {
                if (state.user(toId) == null) {
                    log("rejected", fromId, "unknown receiver " + toId);
                    return;
                }
                receivers.add(toId);
            }
            m = state.route(fromId, toId, groupId, msgType, contentType, items, time, str(f, "satId"));
        }
        String id = m == null ? String.valueOf(state.nextId()) : String.valueOf(m.id);
        if (tag != null) {
            send(fromId, obj("msgType", group ? 7 : 4, "contentType", 0, "tag", tag, "msgId", id,
                    "time", String.valueOf(time)));
        }
        for (String r : receivers) {
            JsonObject out = obj("msgType", msgType, "contentType", contentType, "msgId", id, "fromId", fromId,
                    "toId", group ? r : toId, "time", String.valueOf(time), "content", items.toString(),
                    "isAt", m != null && m.atUserIds.contains(r) ? 1 : 0);
            if (group) {
                out.addProperty("groupId", groupId);
            }
            send(r, out);
        }
    }

    /** Read receipts: record, confirm to the reader, tell each sender which messages were read. */
    private void receipt(String reader, JsonObject f, boolean group) {
        String tag = str(f, "tag");
        JsonArray items = items(str(f, "content"));
        if (!group && num(f, "msgType") == 3 && (items == null || items.size() == 0)) {
            state.markNoticesRead(reader);
        }
        List<Long> ids = new ArrayList<>();
        if (items != null) {
            for (JsonElement e : items) {
                try {
                    ids.add(Long.parseLong(str(e.getAsJsonObject(), "msgId")));
                } catch (RuntimeException ignored) {
                    // not a message id
                }
            }
        }
        List<Message> read = group ? state.markGroupRead(ids, reader) : state.markRead(ids, reader);
        if (tag != null) {
            send(reader, obj("msgType", group ? 7 : 4, "contentType", 0, "tag", tag));
        }
        long time = System.currentTimeMillis();
        for (Message m : read) {
            JsonArray content = new JsonArray();
            content.add(obj("msgId", String.valueOf(m.id)));
            JsonObject out = obj("msgType", group ? 5 : 2, "contentType", 11, "msgId", String.valueOf(state.nextId()),
                    "fromId", reader, "toId", m.fromId, "time", String.valueOf(time), "content", content.toString(),
                    "isAt", m.atUserIds.contains(reader) ? 1 : 0);
            if (group) {
                out.addProperty("groupId", m.groupId);
            }
            send(m.fromId, out);
        }
    }

    /** 88 (log out) and 90 (report reminder) from a client: passed on to toId or the group. */
    private void command(String fromId, JsonObject f, int msgType) {
        List<String> receivers = new ArrayList<>();
        Group g = state.group(str(f, "groupId"));
        if (g != null) {
            for (Member member : g.members) {
                if (!member.deleted && !member.userId.equals(fromId)) {
                    receivers.add(member.userId);
                }
            }
        } else if (str(f, "toId") != null) {
            receivers.add(str(f, "toId"));
        }
        for (String r : receivers) {
            JsonObject out = f.deepCopy();
            out.addProperty("msgType", msgType);
            out.addProperty("fromId", fromId);
            out.addProperty("msgId", String.valueOf(state.nextId()));
            out.addProperty("time", String.valueOf(System.currentTimeMillis()));
            send(r, out);
        }
    }

    /**
     * Voice upload: version byte 1, then from, to, groupId, tag, fileName, type and the file, each
     * after a 4-byte length (big-endian; little-endian is tried when that does not fit).
     */
    private void onVoice(String userId, byte[] frame) {
        String[] parts = null;
        byte[] file = null;
        for (ByteOrder order : new ByteOrder[]{ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN}) {
            ByteBuffer b = ByteBuffer.wrap(frame).order(order);
            if (b.remaining() < 1 || b.get() != 1) {
                break;
            }
            String[] p = new String[6];
            byte[] content = null;
            boolean fits = true;
            for (int i = 0; i < 7 && fits; i++) {
                if (b.remaining() < 4) {
                    fits = false;
                    break;
                }
                long len = b.getInt() & 0xffffffffL;
                if (len > b.remaining()) {
                    fits = false;
                    break;
                }
                byte[] bytes = new byte[(int) len];
                b.get(bytes);
                if (i < 6) {
                    p[i] = new String(bytes, StandardCharsets.UTF_8);
                } else {
                    content = bytes;
                }
            }
            if (fits && b.remaining() == 0) {
                parts = p;
                file = content;
                break;
            }
        }
        if (parts == null) {
            log("rejected", userId, "unreadable voice frame");
            return;
        }
        String fileName = parts[4].replaceAll("[^A-Za-z0-9._-]", "_");
        if (fileName.isEmpty()) {
            fileName = state.nextId() + ".amr";
        }
        String url;
        try {
            url = baseUrl + "/voice/" + URLEncoder.encode(fileName, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        synchronized (state) {
            state.files.put(fileName, file);
        }
        JsonArray items = new JsonArray();
        items.add(obj("fileName", fileName, "url", url));
        boolean group = !parts[2].isEmpty();
        JsonObject f = obj("toId", parts[1], "groupId", parts[2], "tag", parts[3]);
        route(userId, f, group ? 5 : 2, 3, items);
    }
}
