// Stand-in for the pavilion's web service, which can't be had here: a small working replacement
// that answers the app's "share" and "beacons" posts from what they carry, looking beacons up in
// beacons.tsv beside it. Run from the project's root: java stubs/pavilion/PavilionWebService.java
// (it listens on 127.0.0.1 port 80; stubs/hosts points the service's name at this machine).
package pavilion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PavilionWebService {

    private static final Pattern BEACON = Pattern.compile("\\{[^}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"?(-?\\d+)\"?");

    public static void main(String[] args) throws IOException {
        start(80, Paths.get("stubs/pavilion/beacons.tsv"));
        System.out.println("Pavilion web service stand-in on http://127.0.0.1:80/web_service/");
    }

    /** Starts the service on 127.0.0.1; the table's lines are: major, minor, action, message, target. */
    public static HttpServer start(int port, Path table) throws IOException {
        final List<String> lines = Files.readAllLines(table, StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/web_service/share", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                if (form.get("token") == null || form.get("url") == null) {
                    answer(exchange, 1, "{\"message\":\"token and url are required\"}");
                } else {
                    answer(exchange, 0, "{\"message\":" + quote("Thank you for sharing " + form.get("url")) + "}");
                }
            }
        });
        server.createContext("/web_service/beacons", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(exchange);
                if (form.get("token") == null) {
                    answer(exchange, 1, "{\"message\":\"token is required\"}");
                    return;
                }
                String[] best = null;
                int bestSignal = Integer.MIN_VALUE;
                Matcher beacon = BEACON.matcher(form.getOrDefault("beacons_list", ""));
                while (beacon.find()) {
                    Map<String, Integer> fields = new HashMap<>();
                    Matcher field = FIELD.matcher(beacon.group());
                    while (field.find()) {
                        fields.put(field.group(1), Integer.valueOf(field.group(2)));
                    }
                    for (String line : lines) {
                        String[] entry = line.split("\t");
                        if (entry.length == 5 && !line.startsWith("#")
                                && entry[0].equals(String.valueOf(fields.get("major")))
                                && entry[1].equals(String.valueOf(fields.get("minor")))
                                && fields.getOrDefault("signal_strength", Integer.MIN_VALUE) > bestSignal) {
                            best = entry;
                            bestSignal = fields.getOrDefault("signal_strength", Integer.MIN_VALUE);
                        }
                    }
                }
                if (best == null) {
                    answer(exchange, 2, "{\"message\":\"no known beacon\"}");
                } else {
                    answer(exchange, 0, "{\"action\":" + quote(best[2]) + ",\"message\":" + quote(best[3])
                            + ",\"target\":" + quote(best[4]) + "}");
                }
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && !keyValue[1].isEmpty()) {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String data) throws IOException {
        byte[] body = ("{\"status\":" + status + ",\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
