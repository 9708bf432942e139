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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the login/licence server (the "inner host" the home screen names,
 * http://api.service.example/api/endpoint), reached through the setting
 * hellotv.hosts=api.service.example=127.0.0.1:PORT. It speaks the answer format of
 * app.auth.LoginParser / ClientInfoParser and never grants anything: activation is always
 * refused (code 10016, payment needed), a card payment or recharge adds no days, and a user
 * change is refused.
 */
public final class LoginServer {
    private HttpServer server;
    /** The form of every request, in order. */
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at the port (0 = any) and gives the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String action = form.getOrDefault("action", "");
        requests.add(form);
        String answer;
        switch (action) {
            case "recharge":
                answer = "{\"code\":10019,\"msg\":\"Card not accepted: nothing was paid.\"}";
                break;
            case "change":
                answer = "{\"code\":10001,\"msg\":\"User change refused: unknown user or wrong password.\"}";
                break;
            default:
                answer = "{\"code\":10016,\"msg\":\"This device is not activated. Please pay with a card.\"}";
                break;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
