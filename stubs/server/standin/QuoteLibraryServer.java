// Stand-in for the quote library's HTTP server (com.drateto.*), on 127.0.0.1:17103: the ping, the
// echo role's per-market server lists and the market info computed from stubs/data/instruments.csv;
// the market data paths come from QuoteFeed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class QuoteLibraryServer {
    public static final int PORT = 17103;
    /** The library's market key for each market of instruments.csv. */
    public static final Map<String, String> MARKET_KEYS = Map.of("sh", "sh", "sz", "sz", "hk", "hk", "nq", "bj");
    /**
     * The answer of each path, from the request's parameters: its headers (names in lower case)
     * and its query. A path of another stand-in job is one more entry.
     */
    public static final Map<String, Function<Map<String, String>, String>> ROUTES = new ConcurrentHashMap<>();
    /** The addresses that /v1/service/echo lists for each market, role or push key. */
    public static final Map<String, String> SERVERS = new LinkedHashMap<>();
    private static HttpServer server;

    static {
        for (String market : new String[] {"sh", "sz", "hk", "bj", "pb", "cff"}) {
            SERVERS.put(market, "127.0.0.1:" + PORT);
        }
        for (String key : new String[] {"tcpsh", "tcpsz", "tcphk1"}) {
            SERVERS.put(key, "127.0.0.1:17104");
        }
        ROUTES.put("/v1/service/ping", params -> String.valueOf(System.currentTimeMillis()));
        ROUTES.put("/v1/service/echo", params -> serverLists());
        ROUTES.put("/service/marketinfo", params -> marketInfo());
        QuoteFeed.register(ROUTES);
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("port " + PORT, e);
        }
        server.createContext("/", QuoteLibraryServer::handle);
        server.start();
    }

    static void handle(HttpExchange exchange) throws IOException {
        Function<Map<String, String>, String> route = ROUTES.get(exchange.getRequestURI().getPath());
        int status = 404;
        byte[] body = new byte[0];
        if (route != null) {
            Map<String, String> params = new HashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                params.put(header.getKey().toLowerCase(Locale.ROOT), header.getValue().get(0));
            }
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            try {
                body = route.apply(params).getBytes(StandardCharsets.UTF_8);
                status = 200;
            } catch (RuntimeException e) {
                body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Rows of key and comma-separated addresses (fields split by U+0002, rows by U+0003). */
    static String serverLists() {
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> entry : SERVERS.entrySet()) {
            rows.append(entry.getKey()).append('\u0002').append(entry.getValue()).append('\u0003');
        }
        return rows.toString();
    }

    /**
     * Rows of key, scale, unit, precision: one per market (the quote's field 5) with the decimals
     * of its first instrument, and one per market + stock type (fields 5 and 6) whose decimals
     * differ from that. Quantities are shown in lots of 100.
     */
    static String marketInfo() {
        Map<String, String> decimals = new LinkedHashMap<>();
        for (Map<String, String> instrument : Instruments.all()) {
            String market = MARKET_KEYS.get(instrument.get("market"));
            String places = instrument.get("decimals");
            String first = decimals.putIfAbsent(market, places);
            if (first != null && !first.equals(places)) {
                decimals.putIfAbsent(market + instrument.get("type"), places);
            }
        }
        StringBuilder rows = new StringBuilder();
        for (Map.Entry<String, String> entry : decimals.entrySet()) {
            rows.append(entry.getKey()).append('\u0002').append(entry.getValue()).append("\u0002100\u0002")
                    .append(entry.getValue()).append('\u0003');
        }
        return rows.toString();
    }
}
