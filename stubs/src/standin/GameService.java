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
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

/**
 * Stands in for the game SDK's server after sign-in (the URL table of
 * sdk.game.core.helper.ServerConfig): the login check with its anti-addiction and activation
 * verdict, the periodic anti-addiction report, the real-name status and submission, and the float
 * ball's config, reminds (red dot) and pages. State lives in memory.
 *
 * Each request's ticket (header or form field "token") is checked with the sign-in service
 * (verifyst/1.2/getuserinfo on this server), which names the account. An account the service
 * has not been told about is an activated, real-name verified adult. Set an account's state:
 *   POST /game/account  name=NAME [age=N] [verified=0|1] [activated=0|1] [playSeconds=N]
 * (playSeconds: a minor's play time left today; each periodic report uses up its interval.)
 * Set the game's float ball and real-name rule:
 *   POST /game/app  [floatBall=0|1] [realNameForce=1|2|3] [news=TYPE:ID]
 * (news: a newer message of TYPE, e.g. voucher:5; the ball shows its red dot until the page
 * saves a maxId of at least ID.) Both answer the stored state as JSON.
 *
 * Signed requests (sign_type RSA2) must carry a valid sign over their fields; name and ID number
 * arrive RSA-encrypted with the key pair in ServerConfig.
 */
final class GameService {
    static final int OK = 10000;
    /** The public half of ServerConfig.SIGN_PRIVATE_KEY. */
    static final String SIGN_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYL7RkRKtOg6tBRvLViZcKazh1/r+GsTVEvuHgvGU06GgEo8qG5iYZuyTf1tBbg1NlMAechlGPik+eS+ki4iY60zJUsJ6ypKhXvYBVxNTvzz3y3LxCx8jV6+mYBXtbd0HxchusqKuS9E6Ii8kIYiPdO8EYL1IZ7BaAYAa8J8yrDQIDAQAB";
    /** The private half of ServerConfig.PAYLOAD_PUBLIC_KEY. */
    static final String PAYLOAD_PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJv/BNhdW3BnQqlu08/fq9UIAjBfhJVXZuQoWiNsSeaMnmj5BRq8ifWCbZP+AQNqCqqoC6RVXVKHR4odVCkDqB3mt7x6BriIVilbLMR8fgwJF2tQhbYT22XAiGLMkMx3v8wxmTErZ3miWW0j5WynFZ2rrDOB8GfXU19YM7fmqsWnAgMBAAECgYBmVTToetWxNwwT+hAZHbGrXkWRVhezoFJu+cmn0zHne/evBSzEDUqzM4yOuOIRS08UBIkelKFTskrL39GF1lBBxwTkn2nZRiy1kFwXV61oljdbhISKmsZcXwMsEOf0v3IhV42eB4LXKDFj9tFwYshDIt3CKgA3y0GavYFCDCxigQJBAMyomEmw93UfkeuRwSv9ldNy7XEy/G0/10PVwwjCtZvOo0xI5bZAnM4pQ/gZ+FkBwubbWtrimrtMhwZj1wGcsS0CQQDDIUTv8G079GbdKQUaKueQP33NOIe7Rrh4gii+ch3dhU4vcVJJaoPHFbKaFt45WgkyLzuAEqZDy4yVGVZJe46jAkAP6FLd93lkiy2mZ8/iAXXx148JK3NfcoTi6uyb87Z2A9vBhDEGt4L4q1BzKmGZWX+yvf4T4WUxhcNBBeWiZHGJAkEAvUhHjA0ImVESe1SwO1sFN5svWGSO3e7TQSrZhSxDpkAKwODHdqoZXITCtNCcDrw1EXZZ3Hm6ySbpnzRtzGhLywI/PPLX3GqnwBMfsLARAGiYWTsXPySRpDjFSaa9+WB30YFiP3DsRsMmzi9haFkekGMt4BgaN0Z6SIAmu5l0xXGi";
    /** Seconds between two anti-addiction reports, as the login check tells the SDK. */
    static final int DURATION = 60;

    static final class Account {
        int age = 30;
        boolean verified = true;
        boolean activated = true;
        int playSeconds = 3600;
        String realName;
        String idNumber;
        long sessionId;

        JsonObject toJson(String name) {
            JsonObject json = new JsonObject();
            json.addProperty("name", name);
            json.addProperty("age", age);
            json.addProperty("verified", verified ? 1 : 0);
            json.addProperty("activated", activated ? 1 : 0);
            json.addProperty("playSeconds", playSeconds);
            json.addProperty("realName", realName);
            return json;
        }
    }

    static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    static final Map<String, Integer> NEWS = new ConcurrentHashMap<>();
    static final AtomicLong SESSIONS = new AtomicLong(1000);
    static volatile boolean floatBall = true;
    static volatile int realNameForce = 3;
    static String serverUrl;

    static void register(StandInServer server) {
        serverUrl = server.url();
        server.handle("/game/account", GameService::account);
        server.handle("/game/app", GameService::app);
        server.handle("/game/loginout", GameService::loginOut);
        server.handle("/game/feedback", GameService::feedback);
        server.handle("/game/realname/status", GameService::realNameStatus);
        server.handle("/game/realname/submit", GameService::realNameSubmit);
        server.handle("/game/float/config", GameService::floatConfig);
        server.handle("/game/float/remind", GameService::floatRemind);
        server.handle("/game/float/page", GameService::floatPage);
        server.handle("/game/float/news", GameService::floatNews);
    }

    static Account account(String name) {
        return ACCOUNTS.computeIfAbsent(name, n -> new Account());
    }

    // ---- settings ----

    static void account(HttpExchange exchange) throws IOException {
        JsonObject form = form(exchange);
        String name = text(form, "name");
        if (name.isEmpty()) {
            StandInServer.send(exchange, 400, "{\"error\":\"name missing\"}");
            return;
        }
        Account account = account(name);
        synchronized (account) {
            try {
                if (form.has("age")) account.age = Integer.parseInt(text(form, "age"));
                if (form.has("verified")) account.verified = "1".equals(text(form, "verified"));
                if (form.has("activated")) account.activated = "1".equals(text(form, "activated"));
                if (form.has("playSeconds")) account.playSeconds = Integer.parseInt(text(form, "playSeconds"));
            } catch (NumberFormatException e) {
                StandInServer.send(exchange, 400, "{\"error\":\"not a number: " + e.getMessage() + "\"}");
                return;
            }
            StandInServer.send(exchange, 200, account.toJson(name).toString());
        }
    }

    static void app(HttpExchange exchange) throws IOException {
        JsonObject form = form(exchange);
        if (form.has("floatBall")) floatBall = "1".equals(text(form, "floatBall"));
        if (form.has("realNameForce")) realNameForce = Integer.parseInt(text(form, "realNameForce"));
        if (form.has("news")) {
            String[] typeId = text(form, "news").split(":", 2);
            NEWS.put(typeId[0], Integer.parseInt(typeId[1]));
        }
        JsonObject json = new JsonObject();
        json.addProperty("floatBall", floatBall ? 1 : 0);
        json.addProperty("realNameForce", realNameForce);
        JsonObject news = new JsonObject();
        NEWS.forEach(news::addProperty);
        json.add("news", news);
        StandInServer.send(exchange, 200, json.toString());
    }

    // ---- login check and anti-addiction ----

    static void loginOut(HttpExchange exchange) throws IOException {
        JsonObject form = form(exchange);
        String name = signedAccount(exchange, form);
        if (name == null) {
            return;
        }
        Account account = account(name);
        JsonObject data = new JsonObject();
        synchronized (account) {
            if (!account.activated) {
                data.addProperty("loginLimitType", 3);
            } else if (account.verified && account.age < 18 && account.playSeconds <= 0) {
                data.addProperty("loginLimitType", 1);
                data.addProperty("loginlimitMsg", "您是未成年人，今日游戏时间已用完，请合理安排游戏时间。");
            } else {
                account.sessionId = SESSIONS.incrementAndGet();
                data.addProperty("loginLimitType", 2);
                data.addProperty("duration", DURATION);
                data.addProperty("enable", true);
                data.addProperty("sessionId", account.sessionId);
                data.addProperty("pi", account.verified ? pi(name) : "");
            }
        }
        reply(exchange, OK, "", data);
    }

    static void feedback(HttpExchange exchange) throws IOException {
        JsonObject form = form(exchange);
        String name = signedAccount(exchange, form);
        if (name == null) {
            return;
        }
        Account account = account(name);
        JsonObject data = new JsonObject();
        synchronized (account) {
            if (!String.valueOf(account.sessionId).equals(text(form, "sessionId"))) {
                reply(exchange, 4004, "会话已失效", null);
                return;
            }
            boolean minor = account.age < 18;
            if (minor) {
                account.playSeconds -= DURATION;
            }
            if (minor && account.playSeconds <= 0) {
                data.addProperty("preventAddictionType", 2);
                data.addProperty("preventAddictionMsg", "您是未成年人，今日游戏时间已用完，请合理安排游戏时间。");
            } else {
                data.addProperty("preventAddictionType", 1);
            }
        }
        reply(exchange, OK, "", data);
    }

    // ---- real name ----

    static void realNameStatus(HttpExchange exchange) throws IOException {
        JsonObject form = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        String name = signedAccount(exchange, form);
        if (name == null) {
            return;
        }
        Account account = account(name);
        synchronized (account) {
            reply(exchange, OK, "", realNameData(name, account));
        }
    }

    static void realNameSubmit(HttpExchange exchange) throws IOException {
        JsonObject form = form(exchange);
        String name = signedAccount(exchange, form);
        if (name == null) {
            return;
        }
        String realName;
        String idNumber;
        try {
            realName = decrypt(text(form, "name")).trim();
            idNumber = decrypt(text(form, "idNumber")).trim().toUpperCase();
        } catch (Exception e) {
            reply(exchange, 4002, "数据解密失败", null);
            return;
        }
        if (realName.isEmpty()) {
            reply(exchange, 4005, "请填写真实姓名", null);
            return;
        }
        LocalDate birth = birthDate(idNumber);
        if (birth == null) {
            reply(exchange, 4006, "身份证号码不正确", null);
            return;
        }
        Account account = account(name);
        synchronized (account) {
            account.verified = true;
            account.realName = realName;
            account.idNumber = idNumber;
            account.age = Period.between(birth, LocalDate.now()).getYears();
            reply(exchange, OK, "认证成功", realNameData(name, account));
        }
    }

    static JsonObject realNameData(String name, Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("certificationStatus", account.verified ? 1 : 0);
        data.addProperty("args", account.age);
        data.addProperty("pi", account.verified ? pi(name) : "");
        data.addProperty("minors", account.age < 18);
        JsonObject config = new JsonObject();
        config.addProperty("loginForceStatus", realNameForce);
        config.addProperty("payForceStatus", realNameForce);
        data.add("verifyConfigStatus", config);
        return data;
    }

    /**
     * Birth date of an 18-character ID number (17 digits and a check character, GB 11643),
     * null when it is not one.
     */
    static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String pi(String name) {
        return "pi-" + Integer.toHexString(name.hashCode());
    }

    // ---- float ball ----

    static void floatConfig(HttpExchange exchange) throws IOException {
        JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
        JsonObject data = new JsonObject();
        data.addProperty("type", floatBall ? 1 : 0);
        data.addProperty("url", serverUrl + "/game/float/page?openAppId="
                + URLEncoder.encode(text(query, "openAppId"), StandardCharsets.UTF_8));
        reply(exchange, OK, "", data);
    }

    /**
     * The SDK sends the newest message id it has seen per type ("urs": [{type, maxId}]); result
     * "0" means a newer message waits (red dot), "1" none.
     */
    static void floatRemind(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray urs = new JsonArray();
        if (body.has("urs") && body.get("urs").isJsonArray()) {
            for (JsonElement seen : body.getAsJsonArray("urs")) {
                String type = text(seen.getAsJsonObject(), "type");
                int maxId = parseInt(text(seen.getAsJsonObject(), "maxId"));
                JsonObject ur = new JsonObject();
                ur.addProperty("type", type);
                ur.addProperty("result", NEWS.getOrDefault(type, 0) > maxId ? "0" : "1");
                urs.add(ur);
            }
        }
        JsonObject data = new JsonObject();
        data.add("openAppId", body.get("openAppId"));
        data.add("urs", urs);
        reply(exchange, OK, "", data);
    }

    /**
     * The content page: the game's news with out-links; its script asks callJava for the player's
     * data and saves the newest ids it showed.
     */
    static void floatPage(HttpExchange exchange) throws IOException {
        StringBuilder arr = new StringBuilder();
        StringBuilder links = new StringBuilder();
        List<String> types = new ArrayList<>(NEWS.keySet());
        Collections.sort(types);
        for (String type : types) {
            arr.append(arr.length() == 0 ? "" : ",")
                    .append("{\"type\":\"").append(type).append("\",\"maxId\":\"").append(NEWS.get(type)).append("\"}");
            links.append("<li><a href=\"#\" onclick=\"callJava.openOutLinkUrl('").append(serverUrl)
                    .append("/game/float/news?type=").append(type).append("');return false;\">")
                    .append(type).append(" #").append(NEWS.get(type)).append("</a></li>");
        }
        html(exchange, "<html><head><meta charset=\"utf-8\"><title>游戏中心</title></head><body>"
                + "<h3>游戏中心</h3><p id=\"who\"></p><ul>" + links + "</ul><script>"
                + "document.getElementById('who').textContent = callJava.getAppId();"
                + "callJava.trackEvent('float', 'page_open', '{}');"
                + "callJava.saveMaxUpdateID('{\"arr\":[" + arr + "]}');"
                + "</script></body></html>");
    }

    static void floatNews(HttpExchange exchange) throws IOException {
        String type = text(StandInServer.fields(exchange.getRequestURI().getRawQuery()), "type");
        Integer id = NEWS.get(type);
        if (id == null) {
            StandInServer.send(exchange, 404, "{\"error\":\"no news of type " + type + "\"}");
            return;
        }
        html(exchange, "<html><head><meta charset=\"utf-8\"><title>" + type + "</title></head><body>"
                + "<h3>" + type + " #" + id + "</h3></body></html>");
    }

    // ---- helpers ----

    /**
     * The account the request's ticket belongs to, after checking its sign; null when a reply
     * (sign error or invalid ticket) was already sent.
     */
    static String signedAccount(HttpExchange exchange, JsonObject form) throws IOException {
        if (!verifySign(form)) {
            reply(exchange, 4003, "签名错误", null);
            return null;
        }
        String token = exchange.getRequestHeaders().getFirst("token");
        String realm = exchange.getRequestHeaders().getFirst("realm");
        if (token == null) {
            token = text(form, "token");
            realm = text(form, "realm");
        }
        String name = ticketOwner(token, realm);
        if (name == null) {
            reply(exchange, 401, "登录已失效，请重新登录", null);
        }
        return name;
    }

    /**
     * Asks the sign-in service whose ticket this is: the account's user name, null when it
     * doesn't know the ticket.
     */
    static String ticketOwner(String token, String realm) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/verifyst/1.2/getuserinfo").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("lang=zh-CN&realm=" + URLEncoder.encode(realm == null ? "" : realm, StandardCharsets.UTF_8)
                        + "&lpsust=" + URLEncoder.encode(token, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                JsonObject info = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("IdentityInfo");
                return info == null ? null : text(info, "Username");
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * RSA2 over the fields but sign, realm and token, sorted by name, empty values left out (as
     * ServerConfig.signParams builds it).
     */
    static boolean verifySign(JsonObject form) {
        if (!"RSA2".equals(text(form, "sign_type"))) {
            return false;
        }
        List<String> keys = new ArrayList<>(form.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            String value = text(form, key);
            if (key.equals("sign") || key.equals("realm") || key.equals("token") || value.isEmpty()) {
                continue;
            }
            content.append(content.length() == 0 ? "" : "&").append(key).append("=").append(value);
        }
        try {
            Signature signature = Signature.getInstance("SHA256WithRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(SIGN_PUBLIC_KEY))));
            signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(text(form, "sign")));
        } catch (Exception e) {
            return false;
        }
    }

    static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PAYLOAD_PRIVATE_KEY))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static JsonObject form(HttpExchange exchange) throws IOException {
        return StandInServer.fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String text(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int parseInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void reply(HttpExchange exchange, int code, String message, JsonObject data) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("message", message);
        if (data != null) {
            json.add("data", data);
        }
        StandInServer.send(exchange, 200, json.toString());
    }

    static void html(HttpExchange exchange, String page) throws IOException {
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
