// Stand-in for the two servers the app talks to (the app's server and the pet data server), which
// can't be had here: one small HTTP server on this machine's loopback. AppApi answers SMS login,
// tokens, feedback, the update check and the policy pages; BillApi keeps and sums bills; PetApi
// serves pets from pets.json beside it. Settings: the port (first argument, or 0 for a free one),
// and the system properties named in each Api class.
package stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {
    /** One request: its path, query parameters, headers and body. */
    public static final class Request {
        public final String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String body;
        public final String token;

        Request(HttpExchange exchange) throws IOException {
            path = exchange.getRequestURI().getPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            token = exchange.getRequestHeaders().getFirst("token");
        }

        public <T> T json(Class<T> type) {
            return GSON.fromJson(body, type);
        }
    }

    /** Answers one path; what it returns is sent as JSON (a String as an HTML page). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    public final AppApi app = new AppApi(this);

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        BillApi.register(this);
        PetApi.register(this);
    }

    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The app server's envelope: {code, message, data}. */
    public static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("message", message);
        map.put("data", data);
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        int status = 200;
        String out;
        String type = "application/json; charset=utf-8";
        try {
            if (handler == null) {
                status = 404;
                out = GSON.toJson(result(404, "no such path", null));
            } else {
                Object answer = handler.handle(new Request(exchange));
                if (answer instanceof String) {
                    out = (String) answer;
                    type = "text/html; charset=utf-8";
                } else {
                    out = GSON.toJson(answer);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(result(500, String.valueOf(e), null));
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8866);
        System.out.println("stub server on 127.0.0.1:" + server.port());
    }
}
