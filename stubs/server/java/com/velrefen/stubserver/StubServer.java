// Stand-in backend (stubs/server): one loopback HTTP + WebSocket server standing in for all of the
// app's servers (AppService, easyShippingService, the /pubservice socket and the WebView pages).
package com.velrefen.stubserver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Usage: {@code StubServer server = StubServer.start();} then
 * {@code System.setProperty("velrefen.server", server.url());} and at the end {@code server.close()}.
 * The seed is the file named by the system property velrefen.seed, else stubs/server/seed.json
 * relative to the working directory.
 */
public class StubServer implements AutoCloseable {
    private static final Logger MWS_LOG = Logger.getLogger(MockWebServer.class.getName());

    /** One HTTP request as received. */
    public static class Call {
        public String path;
        /** Query and form parameters, decoded. */
        public Map<String, String> params;
        public okhttp3.Headers headers;
        public int status;

        /** The fields of parameter v (split on "|"). */
        public List<String> fields() {
            return AppService.fields(params.get("v"));
        }

        @Override
        public String toString() {
            return path + " " + params + " -> " + status;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final State state;
    private final List<Call> calls = Collections.synchronizedList(new ArrayList<>());
    private String url;
    private AppService appService;
    private AreaService areaService;
    private SocketHub hub;
    private Pages pages;

    private StubServer(State state) {
        this.state = state;
    }

    /** Starts on a free loopback port with the default seed. */
    public static StubServer start() throws IOException {
        return start(0);
    }

    /** Starts on the given loopback port (0 = any free one) with the default seed. */
    public static StubServer start(int port) throws IOException {
        String seed = System.getProperty("velrefen.seed", "stubs/server/seed.json");
        return start(port, Paths.get(seed));
    }

    public static StubServer start(int port, Path seedFile) throws IOException {
        MWS_LOG.setLevel(Level.WARNING);
        StubServer s = new StubServer(State.load(seedFile));
        s.server.start(InetAddress.getByName("127.0.0.1"), port);
        s.url = "http://127.0.0.1:" + s.server.getPort();
        s.appService = new AppService(s.state, s.url);
        s.areaService = new AreaService(s.state);
        s.hub = new SocketHub(s.state, s.url);
        s.pages = new Pages(s.state);
        s.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        return s;
    }

    /** "http://127.0.0.1:PORT", the value for the velrefen.server property. */
    public String url() {
        return url;
    }

    /** The live data; read it (or change it) under {@code synchronized (state)}. */
    public State state() {
        return state;
    }

    /** Every HTTP request so far, oldest first. */
    public List<Call> requests() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** The requests to one AppService code or easyShippingService path, e.g. "800306" or "news/getUserRemindSetUp". */
    public List<Call> requests(String interfaceName) {
        List<Call> list = new ArrayList<>();
        for (Call c : requests()) {
            if (c.path.equals("/AppService/" + interfaceName) || c.path.equals("/easyShippingService/" + interfaceName)) {
                list.add(c);
            }
        }
        return list;
    }

    /** True while the user has an open socket. */
    public boolean isConnected(String userId) {
        return hub.isConnected(userId);
    }

    @Override
    public void close() throws IOException {
        hub.closeAll();
        server.shutdown();
    }

    private MockResponse dispatch(RecordedRequest request) {
        String target = request.getPath();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> params = new LinkedHashMap<>();
        if (q >= 0) {
            parseForm(target.substring(q + 1), params);
        }
        String body = request.getBody().readUtf8();
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        }
        Call call = new Call();
        call.path = path;
        call.params = params;
        call.headers = request.getHeaders();
        MockResponse response;
        if (path.equals("/pubservice")) {
            response = "websocket".equalsIgnoreCase(request.getHeader("Upgrade"))
                    ? hub.upgrade(params.get("tokenId"))
                    : new MockResponse().setResponseCode(400).setBody("WebSocket only");
        } else if (path.startsWith("/AppService/")) {
            response = json(appService.handle(path.substring("/AppService/".length()), params));
        } else if (path.startsWith("/easyShippingService/")) {
            response = json(areaService.handle(path.substring("/easyShippingService/".length()), params));
        } else {
            response = pages.handle(path, params);
            if (response == null) {
                response = new MockResponse().setResponseCode(404).setBody("Not found");
            }
        }
        String status = response.getStatus();
        call.status = Integer.parseInt(status.split(" ")[1]);
        calls.add(call);
        return response;
    }

    private static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                into.put(pair, "");
            }
        }
    }

    /** Starts the server (optional argument: port) and prints its URL. */
    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join();
    }
}
