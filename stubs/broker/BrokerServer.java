// Part of a stand-in for the broker's server (used by the app's tests and the start command), not the real server.
package broker;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in broker server: POST /pero/&lt;ServletName&gt; with the params as a form body (or in the query), replies text/plain computed from {@link Broker}.
 * Users (user / password): demo / demo1234 signs in (secondary password Secret123, PIN 1234, one-time
 * secondary password printed at start, used up once valid); trader2 / trade456 signs in too; locked, inactive,
 * expired, mustchange, suspended, mustpin, mustboth, notice / test1234 get login identifiers 1, 2, 3, 4, 5, 9, 10, 99.
 * LoginServlets: CheckSettingsServlet (server URL, flags), AndroidLoginServlet / ReloginServlet (JSON, session),
 *   GetAccount, Validate- / SetNewSecondaryPasswordOTServlet, pingPong (queued messages), LogOut (ends the session).
 * MarketServlets: ScripServlet, PMEXContract, feed (Subscribe; polls move the market), singlefeed (lock/cap),
 *   ExStatsFeed (indices), TopMoversServlet.
 * AccountServlets: LogsServletAndroid (Collateral pages), CapitalAnalyticsServlet, SecondaryPassword, CreatePin
 *   (pass codes are printed here). OrderEntryServlets: placeOrder. OrderServlets: cancelorderinfo, cancelOrder.
 * LogServlets: trade/outstanding logs (LogsServletAndroid). ExposureServlets: OpenPosition log.
 * SettingsServlets: ChangePassword, ChangePin, ForgotPassword, Register.
 */
public final class BrokerServer {
    private static BrokerServer running;
    private static final ThreadLocal<String> HOST = new ThreadLocal<>();

    private final Map<String, Servlet> servlets = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "broker-stand-in");
        t.setDaemon(true);
        return t;
    });

    private BrokerServer(int port) throws IOException {
        LoginServlets.register(servlets);
        MarketServlets.register(servlets);
        AccountServlets.register(servlets);
        OrderServlets.register(servlets);
        OrderEntryServlets.register(servlets);
        SettingsServlets.register(servlets);
        LogServlets.register(servlets);
        ExposureServlets.register(servlets);
        http = HttpServer.create(new InetSocketAddress(bindAddress(), port), 0);
        http.createContext("/pero/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** The address the app's broker host name resolves to (the JVM's hosts file), else all addresses. */
    private static InetAddress bindAddress() {
        try {
            return InetAddress.getByName("ticker.broker.example");
        } catch (UnknownHostException e) {
            return null;
        }
    }

    /** Starts the server on port, or returns the one already running. */
    public static synchronized BrokerServer start(int port) {
        if (running == null) {
            try {
                running = new BrokerServer(port);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running;
    }

    /** The Host header of the request being served (the serverURL handed out points back at it). */
    static String host() { return HOST.get() == null ? "localhost" : HOST.get(); }

    private void serve(HttpExchange ex) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String name = ex.getRequestURI().getPath().substring("/pero/".length());
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(form));
        Broker b = Broker.get();
        if (ex.getRequestURI().getRawQuery() != null) b.urlQueries.add(name + "?" + ex.getRequestURI().getRawQuery());
        List<String> pairs = new ArrayList<>();
        params.forEach((k, v) -> pairs.add(k + "=" + v));
        b.calls.add(name + (pairs.isEmpty() ? "" : "?" + String.join("&", pairs)));
        if (b.down.contains(name)) {
            ex.close();
            return;
        }
        Servlet servlet = servlets.get(name);
        int status = 200;
        String reply;
        if (servlet == null) {
            status = 404;
            reply = "No such servlet: " + name;
        } else {
            HOST.set(ex.getRequestHeaders().getFirst("Host"));
            try {
                synchronized (b) {
                    reply = servlet.handle(b, params);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = "Server error in " + name;
            } finally {
                HOST.remove();
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query or form parameters in order, URL-decoded as UTF-8; a value that is not valid encoding is kept as sent. */
    static Map<String, String> parse(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            m.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        Broker b = Broker.get();
        start(port);
        System.out.println("Stand-in broker server on port " + port + ", http://<host>:" + port + "/pero/");
        for (Broker.User u : b.users.values())
            System.out.println(String.format("  %-10s password %-9s identifier %-2d secondary %s, one-time secondary %s, PIN %s, accounts %s",
                    u.userID, u.password, u.status, u.secondaryPassword, u.otPassword, u.pin,
                    String.join(",", u.accounts.stream().map(a -> a[0]).toArray(String[]::new))));
        System.out.println("  (the one-time secondary password works once; 'fetch now' issues a new one, printed here, as are pass codes)");
        Thread.currentThread().join();
    }
}
