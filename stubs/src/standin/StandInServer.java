package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the outside servers the app talks to over HTTP: one small server on 127.0.0.1,
 * port 18080 or the system property standin.port (0 takes a free port). The app reaches it
 * through the manifest meta-data lenovo.sdk.server (http://127.0.0.1:18080). Every service
 * answers from what it is sent and what it has stored, never with a fixed reply.
 *
 * Services:
 *   /echo           stands in for any JSON service the HTTP client (app.cache.HttpClient) calls:
 *                   answers 200 with what it received, as JSON: method, path, query (fields of
 *                   the URL), form (fields of a form body), json (a JSON body), body (any other
 *                   body text), headers (names in lower case, first value).
 *   /status/CODE    a server that fails: answers status CODE with no body.
 * Later services add their paths with handle(path, handler).
 *
 * One server per JVM: start() hands back the running one, also to classes loaded by another
 * class loader (each Robolectric sandbox loads its own copy of this class).
 */
public final class StandInServer {
    static final String RUNNING = "standin.server.running";

    final HttpServer server;

    StandInServer(HttpServer server) {
        this.server = server;
    }

    public static synchronized StandInServer start() {
        // System properties are shared by every class loader, so they hold the running server.
        synchronized (System.getProperties()) {
            Object running = System.getProperties().get(RUNNING);
            if (running instanceof HttpServer) {
                return new StandInServer((HttpServer) running);
            }
            try {
                HttpServer server = HttpServer.create(
                        new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port", 18080)), 0);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }));
                StandInServer standIn = new StandInServer(server);
                standIn.handle("/echo", StandInServer::echo);
                standIn.handle("/status/", StandInServer::status);
                SignInService.register(standIn);
                CashierService.register(standIn);
                GameService.register(standIn);
                AdService.register(standIn);
                AnalyticsService.register(standIn);
                FrameworkService.register(standIn);
                server.start();
                System.getProperties().put(RUNNING, server);
                return standIn;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves path (and everything under it) with handler; replaces an earlier handler of the path. */
    public void handle(String path, HttpHandler handler) {
        try {
            server.removeContext(path);
        } catch (IllegalArgumentException none) {
            // no handler yet
        }
        server.createContext(path, handler);
    }

    static void echo(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = contentType == null ? "" : contentType.toLowerCase(Locale.US);

        JsonObject reply = new JsonObject();
        reply.addProperty("method", exchange.getRequestMethod());
        reply.addProperty("path", exchange.getRequestURI().getPath());
        reply.add("query", fields(exchange.getRequestURI().getRawQuery()));
        if (contentType.contains("x-www-form-urlencoded")) {
            reply.add("form", fields(body));
        } else if (contentType.contains("json") && !body.isEmpty()) {
            try {
                reply.add("json", JsonParser.parseString(body));
            } catch (RuntimeException notJson) {
                reply.addProperty("body", body);
            }
        } else if (!body.isEmpty()) {
            reply.addProperty("body", body);
        }
        JsonObject headers = new JsonObject();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.addProperty(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
        }
        reply.add("headers", headers);
        send(exchange, 200, reply.toString());
    }

    static void status(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int code;
        try {
            code = Integer.parseInt(path.substring("/status/".length()));
        } catch (NumberFormatException e) {
            send(exchange, 400, "{\"error\":\"no status code in " + path + "\"}");
            return;
        }
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }

    /** a=1&b=2 as {"a":"1","b":"2"}; an empty object for null or empty text. */
    static JsonObject fields(String encoded) {
        JsonObject fields = new JsonObject();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.addProperty(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
