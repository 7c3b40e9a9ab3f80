/*
 * Stand-in for the app's server (http://data.example/sanitization/), which cannot be had here.
 * It keeps in memory every sanitization that register_sanitization.php receives, and answers
 * get_month_control.php?line=L&month=M with that line's sanitizations of that month: "0" where
 * there are none, else a JSON array of the objects that CalendarCustomView.GetRequest.parseJson reads.
 * Run alone: java stubs/SanitizationServer.java <port>  (listens on 127.0.0.1; point the app's JVM at
 * it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). The tests start it themselves.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class SanitizationServer {
    private static final String[] TEXT_KEYS = {"message", "date", "line", "time", "observation"};
    private static final String[] NUMBER_KEYS = {"turno", "sanitizationType"};
    public final List<Map<String, String>> sanitizations = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public SanitizationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sanitization/register_sanitization.php", this::register);
        server.createContext("/sanitization/get_month_control.php", this::monthControl);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        SanitizationServer stub = new SanitizationServer(Integer.parseInt(args[0]));
        System.out.println("Listening on 127.0.0.1:" + stub.server.getAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        try {
            for (String key : NUMBER_KEYS) Integer.parseInt(params.get(key));
            Integer.parseInt(params.get("month"));
        } catch (NumberFormatException e) {
            reply(exchange, 400, "0");
            return;
        }
        sanitizations.add(params);
        reply(exchange, 200, "1");
    }

    private void monthControl(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        StringBuilder json = new StringBuilder();
        for (Map<String, String> s : sanitizations) {
            if (!Objects.equals(s.get("line"), params.get("line")) || !s.get("month").equals(params.get("month"))) continue;
            json.append(json.length() == 0 ? "[" : ",").append('{');
            for (String key : TEXT_KEYS) {
                json.append('"').append(key).append("\":\"").append(escape(s.get(key))).append("\",");
            }
            for (String key : NUMBER_KEYS) {
                json.append('"').append(key).append("\":").append(s.get(key)).append(',');
            }
            json.setCharAt(json.length() - 1, '}');
        }
        reply(exchange, 200, json.length() == 0 ? "0" : json.append(']').toString());
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : String.valueOf(text).toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
