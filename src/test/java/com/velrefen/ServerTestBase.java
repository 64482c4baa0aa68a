/*
 * Adds a StubServer for each test on top of the static resets, plus helpers that sign in through
 * the real screens and attach a second WebSocket client. A free port is found once by binding an
 * ephemeral socket and kept in the velrefen.server property, and every later test starts its
 * server there. signIn chains the login, sync and main screens through next(), and connectPeer
 * records each text frame its peer receives in peerFrames.
 */
package com.velrefen;

import android.widget.EditText;

import com.velrefen.activity.LoginActivity;
import com.velrefen.activity.MainActivity;
import com.velrefen.activity.SyncDataActivity;
import com.velrefen.stubserver.StubServer;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Starts the stand-in backend, freshly seeded, for each test. Its port is chosen once per run,
 * since the app reads the server address setting when its constants load.
 */
public abstract class ServerTestBase extends AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Already set by an earlier test or by AppStart, so every later server reuses that port.
        String address = System.getProperty("velrefen.server");
        if (address == null) {
            // Port 0 lets the system pick a free port; the socket closes at once so StubServer can
            // bind it.
            try (ServerSocket socket = new ServerSocket(0)) {
                address = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("velrefen.server", address);
        }
        // The port is the text after the last colon: an address ending in :51234 gives 51234.
        server = StubServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    /** Logs in on the login screen and follows the first sync to the main screen. */
    protected static MainActivity signIn(String account, String password) {
        // Built outside next(), so it has no controller and is not paused when the sync screen
        // opens.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        // The login screen finishes after a successful answer; a failed login makes this wait
        // throw after 15 seconds.
        waitUntil(login::isFinishing);
        SyncDataActivity sync = next(login, SyncDataActivity.class);
        waitUntil(sync::isFinishing);
        return next(sync, MainActivity.class);
    }

    /** Frames that a peer connection received, as text. */
    protected final List<String> peerFrames = new CopyOnWriteArrayList<>();

    /** Connects a second client (a ship or colleague) to the server's WebSocket as the given user. */
    protected WebSocket connectPeer(String userId) {
        String token;
        // The server state is locked while a token is issued, as every read and change of it in
        // these tests is.
        synchronized (server.state()) {
            token = server.state().issueToken(userId);
        }
        // Replacing http with ws gives the WebSocket URL on the same host and port.
        Request request = new Request.Builder().url(server.url().replace("http", "ws") + "/pubservice?tokenId=" + token).build();
        // onMessage runs on OkHttp's reader thread, hence the copy-on-write list it appends to.
        WebSocket socket = new OkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                peerFrames.add(text);
            }
        });
        // Returns only once the server has registered the user's connection, so frames sent
        // afterwards can reach the peer.
        waitUntil(() -> server.isConnected(userId));
        return socket;
    }
}
