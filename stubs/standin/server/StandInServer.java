/*
 * Stand-in for the SDK's account and business servers, which cannot be had here. A small HTTP
 * server on 127.0.0.1 and a free port: it decodes the `data` field with the client's own request
 * encoding, and answers each endpoint the SDK calls from its in-memory state (accounts, cookies,
 * codes, orders) and the request. start() points the sdk.server.url setting at it.
 */
package standin.server;

import com.drareria.pay.utils.EncryptionUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {

    /** Answers one request: a JSON object, a String (sent as text/html) or a Response. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    private static StandInServer instance;

    public final String url;
    public final State state = new State();
    /** The route of every request, in the order they came. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final HttpServer server;

    private StandInServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        Endpoints.register(this);
    }

    /** Starts the server once and points the SDK's sdk.server.url setting at it. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sdk.server.url", instance.url);
            System.out.println("Stand-in server at " + instance.url);
        }
        return instance;
    }

    /**
     * Routes are the path without its leading "/", and for index.php the c and d of the query:
     * "index.php?c=apiGameSdk&d=getSdkConfig". Returns the endpoint the route had before.
     */
    public Endpoint on(String route, Endpoint endpoint) {
        return endpoints.put(route, endpoint);
    }

    private void serve(HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            requests.add(request.route());
            Endpoint endpoint = endpoints.get(request.route());
            Object answer = endpoint == null ? null : endpoint.handle(request);
            Response response = answer instanceof Response ? (Response) answer
                    : answer == null ? new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8))
                    : new Response(200, answer instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8",
                    answer.toString().getBytes(StandardCharsets.UTF_8));
            for (String cookie : request.setCookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
            exchange.getResponseHeaders().set("Content-Type", response.type);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** A JSON answer with code and msg. */
    public static JSONObject answer(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    public static class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public static class Request {
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final String body;
        public final Map<String, String> cookies = new HashMap<>();
        final java.util.List<String> setCookies = new java.util.ArrayList<>();

        Request(HttpExchange exchange) throws Exception {
            path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            query = parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8.name());
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded") ? parse(body) : new HashMap<>();
            for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
                for (String part : header.split(";")) {
                    String[] pair = part.trim().split("=", 2);
                    if (pair.length == 2 && !pair[0].equalsIgnoreCase("HttpOnly")) {
                        cookies.put(pair[0], pair[1]);
                    }
                }
            }
        }

        String route() {
            return path.equals("index.php") ? path + "?c=" + query.get("c") + "&d=" + query.get("d") : path;
        }

        /** A form field, else a query parameter. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        /** The `data` field decoded with the shared request encoding; null when it does not decode. */
        public JSONObject data() {
            try {
                return new JSONObject(EncryptionUtils.strDeCode(param("data")));
            } catch (Exception e) {
                return null;
            }
        }

        public void setCookie(String name, String value) {
            setCookies.add(name + "=" + value + "; Path=/");
            cookies.put(name, value);
        }

        private static Map<String, String> parse(String text) throws Exception {
            Map<String, String> map = new HashMap<>();
            if (text == null || text.isEmpty()) {
                return map;
            }
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            return map;
        }
    }
}
