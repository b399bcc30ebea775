/*
 * Stand-in for the speech service's web endpoints (calibration, push tokens, translation): one small
 * HTTP server on this machine, at the port of the JVM's http.proxyPort setting, which points the app's
 * hosts here; it answers by path. The translation does not translate: it answers the text prefixed
 * with the target code. The calibration phrases come from phrases.txt beside this folder; a locale
 * that it does not list gets `error`.
 */
package speechservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SpeechService {
    /** The tokens sent to /services/token/send, in order. */
    public static final List<String> tokens = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/calibrate/calibrate.php", exchange -> {
            String locale = form(body(exchange)).getOrDefault("locale", "");
            StringBuilder answer = new StringBuilder("<locale>" + locale + "</locale>\n");
            boolean known = false;
            for (String line : Files.readAllLines(Paths.get("stubs/service/phrases.txt"), UTF_8)) {
                if (line.startsWith(locale + "|")) {
                    known = true;
                    if (line.length() > locale.length() + 1) {
                        answer.append("<phonetic>").append(line.substring(locale.length() + 1)).append("</phonetic>\n");
                    }
                }
            }
            reply(exchange, known ? answer.toString() : "error\n");
        });
        server.createContext("/services/token/send", exchange -> {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String appid = query.getOrDefault("appid", "");
            String token = query.getOrDefault("token", "");
            System.out.println("speech service: token '" + token + "' for app '" + appid + "'");
            tokens.add(token);
            reply(exchange, appid.isEmpty() || token.isEmpty() ? "ERROR" : "OK");
        });
        server.createContext("/services/translate/translate.php", exchange -> {
            Map<String, String> form = form(body(exchange));
            String text = form.getOrDefault("text", "").trim();
            reply(exchange, text.isEmpty() ? "error\n" : "[" + form.get("to") + "] " + text + "\n");
        });
        server.start();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), UTF_8);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(URLDecoder.decode(keyValue[0], UTF_8), keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], UTF_8));
        }
        return values;
    }

    private static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] bytes = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
