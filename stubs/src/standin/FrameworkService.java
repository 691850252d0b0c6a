package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the channel framework's own servers (com.calvevia.sdk.constants.Constants, all
 * under the meta-data lenovo.sdk.server). State lives in memory.
 *
 *   POST /framework/login         JSON {game_appid, channel_id, sdkchannel, login_data, login_ext}: the
 *                                 channel's ticket in login_data is checked with the sign-in service
 *                                 (verifyst/1.2/getuserinfo on this server); answers the game's
 *                                 {uid, token, register} (register 1 when the channel account is new
 *                                 to the framework, or came back after deletion); 401 for a bad ticket.
 *   POST /framework/report        JSON {type, game_appid, channel_id, data[, uid]}: channel reports (type 0
 *                                 registration, 1 real-name information) and role reports (type create,
 *                                 start, upgrade, guide): stored, answered {"stored":N}; 400 without type.
 *   GET  /framework/report[?type=T]   what is stored, {"reports":[...]}.
 *   POST /framework/crash         crash reports (JSON {__topic__, __source__, __logs__:[...]}): each log
 *                                 stored; 400 when the body is no such JSON.
 *   GET  /framework/crash         what is stored, {"crashes":[...]}.
 *   GET  /framework/chat?game_appid&uid&role_name&data   the customer-service page of that player, with
 *                                 the messages sent so far; POST message=TEXT (same query) sends one.
 *   POST /framework/cancellation  JSON {game_appid, uid, token, data}: deletes the account and answers
 *                                 {"code":997} once it is at least 15 days old, else {"code":998} (refused);
 *                                 {"code":401} when uid and token don't match.
 *   GET  /framework/forum?game_appid&app_name&channel&role_id&role_name&server_name   the game's forum
 *                                 page with its posts; POST text=TEXT (same query) posts as that role.
 * State (for trying things out):
 *   GET  /framework/account?uid=U[&days=N]   the account's state; days sets how many days ago it was
 *                                 created (a new account is 0 days old). Without uid: every account.
 */
final class FrameworkService {
    static final long DAY = 24L * 3600 * 1000;

    static final class Account {
        final String uid;
        final String channelUser;
        String token;
        long created = System.currentTimeMillis();

        Account(String uid, String channelUser) {
            this.uid = uid;
            this.channelUser = channelUser;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("uid", uid);
            json.addProperty("channel_user", channelUser);
            json.addProperty("days", (System.currentTimeMillis() - created) / DAY);
            return json;
        }
    }

    static final Map<String, Account> BY_CHANNEL_USER = new ConcurrentHashMap<>();
    static final Map<String, Account> BY_UID = new ConcurrentHashMap<>();
    static final AtomicLong UIDS = new AtomicLong(100000);
    static final JsonArray REPORTS = new JsonArray();
    static final JsonArray CRASHES = new JsonArray();
    static final Map<String, List<String>> CHATS = new ConcurrentHashMap<>();
    static final Map<String, List<String>> FORUMS = new ConcurrentHashMap<>();
    static String serverUrl;

    static void register(StandInServer server) {
        serverUrl = server.url();
        server.handle("/framework/login", FrameworkService::login);
        server.handle("/framework/report", FrameworkService::report);
        server.handle("/framework/crash", FrameworkService::crash);
        server.handle("/framework/chat", FrameworkService::chat);
        server.handle("/framework/cancellation", FrameworkService::cancellation);
        server.handle("/framework/forum", FrameworkService::forum);
        server.handle("/framework/account", FrameworkService::account);
    }

    static void login(HttpExchange exchange) throws IOException {
        JsonObject body = json(exchange);
        JsonObject loginData = body == null || !body.has("login_data") || !body.get("login_data").isJsonObject()
                ? new JsonObject() : body.getAsJsonObject("login_data");
        // The channel's login data carries its ticket as its one value.
        String channelUser = null;
        for (Map.Entry<String, JsonElement> field : loginData.entrySet()) {
            if (channelUser == null && field.getValue().isJsonPrimitive()) {
                channelUser = ticketOwner(field.getValue().getAsString());
            }
        }
        if (channelUser == null) {
            StandInServer.send(exchange, 401, "{\"error\":\"channel login data not valid\"}");
            return;
        }
        String key = GameService.text(body, "sdkchannel") + ":" + channelUser;
        boolean registered = false;
        Account account;
        synchronized (BY_CHANNEL_USER) {
            account = BY_CHANNEL_USER.get(key);
            if (account == null) {
                account = new Account(String.valueOf(UIDS.incrementAndGet()), key);
                BY_CHANNEL_USER.put(key, account);
                BY_UID.put(account.uid, account);
                registered = true;
            }
            account.token = UUID.randomUUID().toString().replace("-", "");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", account.uid);
        reply.addProperty("token", account.token);
        reply.addProperty("register", registered ? 1 : 0);
        StandInServer.send(exchange, 200, reply.toString());
    }

    static void report(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
            JsonArray found = new JsonArray();
            synchronized (REPORTS) {
                for (JsonElement report : REPORTS) {
                    if (!query.has("type") || GameService.text(report.getAsJsonObject(), "type")
                            .equals(query.get("type").getAsString())) {
                        found.add(report);
                    }
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("reports", found);
            StandInServer.send(exchange, 200, reply.toString());
            return;
        }
        JsonObject body = json(exchange);
        if (body == null || GameService.text(body, "type").isEmpty()) {
            StandInServer.send(exchange, 400, "{\"error\":\"no report type\"}");
            return;
        }
        store(exchange, REPORTS, body);
    }

    static void crash(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            JsonObject reply = new JsonObject();
            synchronized (CRASHES) {
                reply.add("crashes", CRASHES.deepCopy());
            }
            StandInServer.send(exchange, 200, reply.toString());
            return;
        }
        JsonObject body = json(exchange);
        if (body == null || !body.has("__logs__") || !body.get("__logs__").isJsonArray()) {
            StandInServer.send(exchange, 400, "{\"error\":\"no __logs__\"}");
            return;
        }
        synchronized (CRASHES) {
            for (JsonElement log : body.getAsJsonArray("__logs__")) {
                CRASHES.add(log);
            }
            StandInServer.send(exchange, 200, "{\"stored\":" + CRASHES.size() + "}");
        }
    }

    static void chat(HttpExchange exchange) throws IOException {
        JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        String uid = GameService.text(query, "uid");
        List<String> messages = CHATS.computeIfAbsent(uid, u -> new ArrayList<>());
        synchronized (messages) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String message = GameService.text(GameService.form(exchange), "message");
                if (!message.isEmpty()) {
                    messages.add(GameService.text(query, "role_name") + ": " + message);
                }
            }
            StringBuilder page = new StringBuilder("<html><body><h3>客服中心</h3><p>uid ").append(escape(uid))
                    .append(", ").append(escape(GameService.text(query, "role_name"))).append("</p>");
            for (String message : messages) {
                page.append("<p>").append(escape(message)).append("</p>");
            }
            page.append("<form method=\"post\"><input name=\"message\"/><button>发送</button></form></body></html>");
            GameService.html(exchange, page.toString());
        }
    }

    static void cancellation(HttpExchange exchange) throws IOException {
        JsonObject body = json(exchange);
        Account account = body == null ? null : BY_UID.get(GameService.text(body, "uid"));
        JsonObject reply = new JsonObject();
        synchronized (BY_CHANNEL_USER) {
            if (account == null || !GameService.text(body, "token").equals(account.token)) {
                reply.addProperty("code", 401);
                reply.addProperty("msg", "登录已失效，请重新登录");
            } else if (System.currentTimeMillis() - account.created < 15 * DAY) {
                reply.addProperty("code", 998);
                reply.addProperty("msg", "未满15天，本次注销取消");
            } else {
                BY_UID.remove(account.uid);
                BY_CHANNEL_USER.remove(account.channelUser);
                reply.addProperty("code", 997);
                reply.addProperty("msg", "账号已注销");
            }
        }
        StandInServer.send(exchange, 200, reply.toString());
    }

    static void forum(HttpExchange exchange) throws IOException {
        JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        List<String> posts = FORUMS.computeIfAbsent(GameService.text(query, "game_appid"), g -> new ArrayList<>());
        synchronized (posts) {
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = GameService.text(GameService.form(exchange), "text");
                if (!text.isEmpty()) {
                    posts.add(GameService.text(query, "role_name") + "@" + GameService.text(query, "server_name") + ": " + text);
                }
            }
            StringBuilder page = new StringBuilder("<html><body><h3>").append(escape(GameService.text(query, "app_name")))
                    .append(" 论坛</h3><p>").append(escape(GameService.text(query, "role_name"))).append(" (")
                    .append(escape(GameService.text(query, "role_id"))).append(", ")
                    .append(escape(GameService.text(query, "server_name"))).append(")</p>");
            for (String post : posts) {
                page.append("<p>").append(escape(post)).append("</p>");
            }
            page.append("<form method=\"post\"><input name=\"text\"/><button>发帖</button></form></body></html>");
            GameService.html(exchange, page.toString());
        }
    }

    static void account(HttpExchange exchange) throws IOException {
        JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        for (Map.Entry<String, JsonElement> field : GameService.form(exchange).entrySet()) {
            query.add(field.getKey(), field.getValue());
        }
        synchronized (BY_CHANNEL_USER) {
            if (!query.has("uid")) {
                JsonArray all = new JsonArray();
                for (Account account : BY_UID.values()) {
                    all.add(account.toJson());
                }
                StandInServer.send(exchange, 200, all.toString());
                return;
            }
            Account account = BY_UID.get(GameService.text(query, "uid"));
            if (account == null) {
                StandInServer.send(exchange, 404, "{\"error\":\"no such account\"}");
                return;
            }
            if (query.has("days")) {
                account.created = System.currentTimeMillis() - GameService.parseInt(GameService.text(query, "days")) * DAY;
            }
            StandInServer.send(exchange, 200, account.toJson().toString());
        }
    }

    // ---- helpers ----

    static void store(HttpExchange exchange, JsonArray stored, JsonObject item) throws IOException {
        synchronized (stored) {
            stored.add(item);
            StandInServer.send(exchange, 200, "{\"stored\":" + stored.size() + "}");
        }
    }

    /** The request body as a JSON object, or null. */
    static JsonObject json(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement json = JsonParser.parseString(body);
            return json.isJsonObject() ? json.getAsJsonObject() : null;
        } catch (RuntimeException notJson) {
            return null;
        }
    }

    /**
     * Asks the sign-in service whose service ticket this is: the channel account's id, or null.
     */
    static String ticketOwner(String ticket) {
        if (ticket == null || ticket.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/verifyst/1.2/getuserinfo").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("lang=zh-CN&lpsust=" + URLEncoder.encode(ticket, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject info = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("IdentityInfo");
                return info == null ? null : GameService.text(info, "AccountID");
            }
        } catch (Exception e) {
            return null;
        }
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
