package com.velrefen;

import com.velrefen.stubserver.StubServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the stand-in backend, freshly seeded, for each test. Its port is chosen once per run,
 * since the app reads the server address setting when its constants load.
 */
public abstract class ServerTestBase extends AppTestBase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        String address = System.getProperty("velrefen.server");
        if (address == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                address = "http://127.0.0.1:" + socket.getLocalPort();
            }
            System.setProperty("velrefen.server", address);
        }
        server = StubServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }
}
