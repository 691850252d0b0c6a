package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stands in for the game SDK's ad server (ServerConfig.UrlBuilder ad URLs) and the image host of
 * its ads. State is kept in memory; it starts with one ad of each kind (below) and is changed with
 * POST /ad/admin.
 *
 *   POST /ad/adword      ad lists (form adwordid "1-2-6", version, ... sign): the stored ads of the
 *                        list that the protocol version names (version 4 = web ads, 3 = rich text,
 *                        other = slot ads) whose adwordid is one of the requested ids, as
 *                        {"code":100,"times":N,"body":[...]}; a wrong sign gets code 401.
 *   POST /ad/event       shown (type 0) and click (type 1) reports of an ad (noticeWordId): stored,
 *                        answered with that ad's count of that type.
 *   POST /ad/vbcode      V-coin claim (appAdwordId, authName, vbActivityId): the ad's "vbAmount" the
 *                        first time a user claims it ({"resultCode":0,"body":{"cashBackAmount":..}}),
 *                        resultCode 19 after that, 1 for an unknown ad.
 *   POST /ad/activation  activation code of an ad (appAdwordId, authName): the next unused code of
 *                        the ad's "activecodes" (the same one again for the same user), resultCode 1
 *                        when none is left or the ad is unknown.
 *   GET  /ad/image/NAME.png?w=W&h=H  a solid picture, its colour taken from NAME.
 *   GET  /ad/page/ID     the ad's page: its title and text.
 *   GET  /ad/admin       everything stored; POST /ad/admin {"web":[..],"richtext":[..],"slots":[..],
 *                        "times":N,"clear":true} replaces the parts given ("clear" drops reports,
 *                        claims and handed-out codes).
 *
 * First state: web ad "web1" (adwordid 6), rich-text ad "rich1" (adwordid 1), login image ad
 * "login1" (adwordid 2, loginadType from -Dstandin.ad.loginType, default 0: 0 opens its page,
 * 1 V-coin, 2 activation code), quit ad "quit1" (adwordid 5, four apps), times 3.
 * -Dstandin.ad.web=off starts without the web ad.
 */
public final class AdService {
    static final String SDK_KEY = "YOUR_SDK_ADWORD_KEY";
    static final String WEB_KEY = "YOUR_ADWORD_SIGN_KEY";

    static final Map<String, JsonArray> lists = new HashMap<>();
    static int times = 3;
    static final JsonArray events = new JsonArray();
    static final Map<String, String> claims = new LinkedHashMap<>();
    static final Map<String, String> codes = new LinkedHashMap<>();

    static void register(StandInServer server) {
        seed(server.url());
        server.handle("/ad/adword", exchange -> adword(exchange));
        server.handle("/ad/event", exchange -> event(exchange));
        server.handle("/ad/vbcode", exchange -> vbcode(exchange));
        server.handle("/ad/activation", exchange -> activation(exchange));
        server.handle("/ad/image/", exchange -> image(exchange));
        server.handle("/ad/page/", exchange -> page(exchange));
        server.handle("/ad/admin", exchange -> admin(exchange));
    }

    static synchronized void seed(String base) {
        long now = System.currentTimeMillis();
        long begin = now - 3600_000L;
        long end = now + 7 * 24 * 3600_000L;
        JsonArray web = new JsonArray();
        if (!"off".equals(System.getProperty("standin.ad.web"))) {
            web.add(ad("6", "web1", "新服活动", base + "/ad/page/web1", begin, end));
        }
        JsonArray rich = new JsonArray();
        JsonObject r = ad("1", "rich1", "新服开启公告", base + "/ad/page/rich1", begin, end);
        r.addProperty("html", "<p>新服今晚<b>20:00</b>开启，登录即送好礼。</p>");
        r.addProperty("buttonName", "去看看");
        r.addProperty("showButton", "1");
        rich.add(r);
        JsonArray slots = new JsonArray();
        JsonObject login = ad("2", "login1", "登录活动", base + "/ad/page/login1", begin, end);
        login.addProperty("imgurl", base + "/ad/image/login1.png?w=600&h=300");
        login.addProperty("loginadType", Integer.getInteger("standin.ad.loginType", 0));
        login.addProperty("vbActivityId", "vb1");
        login.addProperty("vbAmount", "50");
        JsonArray activecodes = new JsonArray();
        activecodes.add("CQSY-A1B2-C3D4");
        activecodes.add("CQSY-E5F6-G7H8");
        login.add("activecodes", activecodes);
        slots.add(login);
        JsonObject quit = ad("5", "quit1", "推荐游戏", "", begin, end);
        JsonArray apps = new JsonArray();
        String[] names = {"星际远征", "王城英雄", "幻想小镇", "极速赛车"};
        for (int i = 0; i < names.length; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("name", names[i]);
            app.addProperty("packageName", "com.example.game" + (i + 1));
            app.addProperty("iconAddr", base + "/ad/image/app" + (i + 1) + ".png");
            app.addProperty("versioncode", i + 1);
            apps.add(app);
        }
        quit.addProperty("app", apps.toString());
        slots.add(quit);
        lists.put("web", web);
        lists.put("richtext", rich);
        lists.put("slots", slots);
    }

    static JsonObject ad(String adwordid, String appAdwordId, String title, String weburl, long begin, long end) {
        JsonObject ad = new JsonObject();
        ad.addProperty("adwordid", adwordid);
        ad.addProperty("appAdwordId", appAdwordId);
        ad.addProperty("adwordtype", "1");
        ad.addProperty("version", "1");
        ad.addProperty("title", title);
        ad.addProperty("weburl", weburl);
        ad.addProperty("beginTime", begin);
        ad.addProperty("endTime", end);
        return ad;
    }

    static synchronized void adword(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonObject reply = new JsonObject();
        if (!signed(form, SDK_KEY) && !signed(form, WEB_KEY)) {
            reply.addProperty("code", 401);
            reply.addProperty("message", "sign error");
            StandInServer.send(exchange, 200, reply.toString());
            return;
        }
        String version = String.valueOf(form.get("version"));
        JsonArray list = lists.get("4".equals(version) ? "web" : "3".equals(version) ? "richtext" : "slots");
        List<String> wanted = Arrays.asList(String.valueOf(form.get("adwordid")).split("-"));
        JsonArray body = new JsonArray();
        for (JsonElement ad : list) {
            if (wanted.contains(ad.getAsJsonObject().get("adwordid").getAsString())) {
                body.add(ad);
            }
        }
        reply.addProperty("code", 100);
        reply.addProperty("message", "ok");
        reply.addProperty("times", times);
        reply.add("body", body);
        StandInServer.send(exchange, 200, reply.toString());
    }

    static synchronized void event(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonObject stored = new JsonObject();
        stored.addProperty("type", form.get("type"));
        stored.addProperty("noticeWordId", form.get("noticeWordId"));
        events.add(stored);
        int count = 0;
        for (JsonElement e : events) {
            if (e.equals(stored)) {
                count++;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 100);
        reply.addProperty("count", count);
        StandInServer.send(exchange, 200, reply.toString());
    }

    static synchronized void vbcode(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonObject ad = find(form.get("appAdwordId"));
        JsonObject reply = new JsonObject();
        String claim = form.get("authName") + "|" + form.get("vbActivityId");
        if (!signed(form, SDK_KEY) || ad == null || !ad.has("vbAmount")) {
            reply.addProperty("resultCode", 1);
        } else if (claims.containsKey(claim)) {
            reply.addProperty("resultCode", 19);
        } else {
            claims.put(claim, ad.get("vbAmount").getAsString());
            JsonObject body = new JsonObject();
            body.addProperty("cashBackAmount", ad.get("vbAmount").getAsString());
            reply.addProperty("resultCode", 0);
            reply.add("body", body);
        }
        StandInServer.send(exchange, 200, reply.toString());
    }

    static synchronized void activation(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        JsonObject ad = find(form.get("appAdwordId"));
        String user = form.get("appAdwordId") + "|" + form.get("authName");
        String code = codes.get(user);
        if (code == null && signed(form, SDK_KEY) && ad != null && ad.has("activecodes")) {
            for (JsonElement c : ad.getAsJsonArray("activecodes")) {
                if (!codes.containsValue(c.getAsString())) {
                    code = c.getAsString();
                    codes.put(user, code);
                    break;
                }
            }
        }
        JsonObject reply = new JsonObject();
        if (code == null) {
            reply.addProperty("resultCode", 1);
        } else {
            JsonObject body = new JsonObject();
            body.addProperty("activecode", code);
            reply.addProperty("resultCode", 0);
            reply.add("body", body);
        }
        StandInServer.send(exchange, 200, reply.toString());
    }

    static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/ad/image/".length());
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        int w = query.containsKey("w") ? Integer.parseInt(query.get("w")) : 96;
        int h = query.containsKey("h") ? Integer.parseInt(query.get("h")) : 96;
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                picture.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png.toByteArray());
        }
    }

    static synchronized void page(HttpExchange exchange) throws IOException {
        JsonObject ad = find(exchange.getRequestURI().getPath().substring("/ad/page/".length()));
        if (ad == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String html = "<html><body><h1>" + ad.get("title").getAsString() + "</h1>"
                + (ad.has("html") ? ad.get("html").getAsString() : "") + "</body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static synchronized void admin(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod()) && !text.isEmpty()) {
            JsonObject change = JsonParser.parseString(text).getAsJsonObject();
            for (String part : new String[]{"web", "richtext", "slots"}) {
                if (change.has(part)) {
                    lists.put(part, change.getAsJsonArray(part));
                }
            }
            if (change.has("times")) {
                times = change.get("times").getAsInt();
            }
            if (change.has("clear") && change.get("clear").getAsBoolean()) {
                while (events.size() > 0) {
                    events.remove(0);
                }
                claims.clear();
                codes.clear();
            }
        }
        JsonObject state = new JsonObject();
        for (Map.Entry<String, JsonArray> list : lists.entrySet()) {
            state.add(list.getKey(), list.getValue());
        }
        state.addProperty("times", times);
        state.add("events", events);
        JsonObject claimed = new JsonObject();
        claims.forEach(claimed::addProperty);
        state.add("claims", claimed);
        JsonObject handed = new JsonObject();
        codes.forEach(handed::addProperty);
        state.add("codes", handed);
        StandInServer.send(exchange, 200, state.toString());
    }

    /** The stored ad of that appAdwordId in any list, or null. */
    static JsonObject find(String appAdwordId) {
        for (JsonArray list : lists.values()) {
            for (JsonElement ad : list) {
                JsonElement id = ad.getAsJsonObject().get("appAdwordId");
                if (id != null && id.getAsString().equals(appAdwordId)) {
                    return ad.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /**
     * The SDK signs the fields before "sign", in the order sent, as k=v&... : MD5 of (that + key),
     * then MD5 of (that hash + key).
     */
    static boolean signed(Map<String, String> form, String key) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().equals("sign")) {
                String first = md5(text.substring(0, Math.max(0, text.length() - 1)) + key);
                return md5(first + key).equals(field.getValue());
            }
            text.append(field.getKey()).append('=').append(field.getValue()).append('&');
        }
        return false;
    }

    static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> form(HttpExchange exchange) throws IOException {
        return fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** a=1&b=2 in the order sent. */
    static Map<String, String> fields(String encoded) {
        return SignInService.fields(encoded);
    }
}
