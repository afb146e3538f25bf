// Stand-in for the pavilion's web service, which can't be had here: a small working replacement
// that answers the app's "share" and "beacons" posts from what they carry, looking beacons up in
// beacons.tsv beside it. Run from the project's root: java stubs/pavilion/PavilionWebService.java
// (it listens on 127.0.0.1 port 443 over HTTPS; stubs/hosts points the service's name at this
// machine, and the test JVM trusts the certificate that KEYSTORE holds).
package pavilion;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PavilionWebService {

    private static final Pattern BEACON = Pattern.compile("\\{[^}]*\\}");
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\":\"?(-?\\d+)\"?");

    /** The service's key and certificate for pavilion-server.example, made on the first start. */
    static final Path KEYSTORE = Paths.get("target/pavilion-server.p12");
    static final String PASSWORD = "pavilion";

    public static void main(String[] args) throws Exception {
        start(443, Paths.get("stubs/pavilion/beacons.tsv"));
        System.out.println("Pavilion web service stand-in on https://127.0.0.1:443/web_service/");
    }

    /** Starts the service on 127.0.0.1; the table's lines are: major, minor, action, message, target. */
    public static HttpServer start(int port, Path table) throws Exception {
        final List<String> lines = Files.readAllLines(table, StandardCharsets.UTF_8);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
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
                    int signal = fields.getOrDefault("signal_strength", Integer.MIN_VALUE);
                    for (String line : lines) {
                        String[] entry = line.split("\t");
                        if (entry.length == 5 && !line.startsWith("#")
                                && entry[0].equals(String.valueOf(fields.get("major")))
                                && entry[1].equals(String.valueOf(fields.get("minor")))
                                && signal > bestSignal) {
                            best = entry;
                            bestSignal = signal;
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

    private static SSLContext sslContext() throws Exception {
        if (!Files.exists(KEYSTORE)) {
            Files.createDirectories(KEYSTORE.getParent());
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", KEYSTORE.toString(), "-storepass", PASSWORD, "-alias", "pavilion",
                    "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=pavilion-server.example",
                    "-ext", "SAN=dns:pavilion-server.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + KEYSTORE);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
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
