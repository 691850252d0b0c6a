/*
 * Each registered path goes to serve. serve merges the query fields and then the body fields into
 * one map, so a body field overrides a query field of the same name. It then dispatches on the
 * path while holding the accounts monitor, so the account, ticket, SMS-code and captcha maps are
 * read and changed by one request at a time. Tickets expire by wall-clock seconds, and validTgt
 * drops an expired TGT only when that TGT is next looked up.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stands in for the account (sign-in) server and its address service.
 *
 * Address service (app.registration.ServerAddressResolver; the app finds it through its account
 * address cache, SharedPreferences ldsCache "lds"):
 *   GET  /addr/1.0/query?sid=...                    XML Address (this server) and TTL
 * XML account protocol (app.registration.AccountServerApi; errors are status 400 with
 * &lt;Error&gt;&lt;Code&gt;USS-0xxx&lt;/Code&gt;&lt;/Error&gt;, tickets are &lt;TicketInfo&gt; blocks):
 *   POST /accounts/1.4/getUid?msisdn=|email=         200 when the account exists, else USS-0103 (USS-0100 bad name)
 *   POST /authen/1.2/tgt/user/get?msisdn=|email=     password login (password = MD5(MD5(pw)) upper-case hex):
 *                                                   a TGT; USS-0101 wrong password, USS-0151 locked after 5
 *                                                   wrong ones within 10 minutes, USS-0103, USS-0110 no device id
 *   POST /authen/1.2/tgt/renew                       a new TGT for a valid one (the old one ends), else USS-0120
 *   GET  /authen/1.2/st/getbycredential              a service ticket (ST) of the realm for a valid TGT; USS-0120
 *                                                   bad TGT, USS-0121 no realm, USS-0701#page when the account
 *                                                   asks to confirm each app: once for each realm
 *   POST /authen/1.2/clientlogout                    ends the TGT and its STs
 *   GET  /accounts/1.5/sendSmsCode?phone&realm&source&type=2&sign   password-reset code: body 10000, or 0135
 *                                                   (bad request or sign), 0103 (no such account)
 *   POST /accounts/1.5/mpwd  username&verifycode&newpassword         body 10000, 0140 wrong code, 0170 bad
 *                                                   password (4-20 letters, digits, - and _), 0135 (also
 *                                                   for a GET: the password never comes in the URL)
 *   POST /accounts/1.4/sendSmsCode?msisdn=  type=1&serialKey&code   registration code, after the captcha of
 *                                                   serialKey: 200, USS-0140 wrong captcha, USS-0104 taken
 *   POST /accounts/1.4/regLogin?msisdn=     code=...                registers the phone with its SMS code and
 *                                                   gives a TGT; USS-0140 wrong code, USS-0104 taken
 *   GET  /capt/1.2/getimage?t=...                    PNG captcha drawn from the 4 digits kept for t
 *   GET  /accounts/1.2/v/gotoverify?lpsutgt&verifyobject            sends the account's verification link
 *   GET  /accounts/1.2/v/verify?name=N               the link: tells the game's server (/game/account) that N is
 *                                                   activated
 * JSON user-info calls (com.lenovo.lsf.lenovoid.server.ServerApi; errors {"Error":{"Code":"USS-..."}}):
 *   POST /autheninfo/1.2/getuserinfobytgt  lpsutgt  {"IdentityInfo":{AccountID, Username, DeviceID, verified, ...}}
 *   POST /verifyst/1.2/getuserinfo         lpsust[, realm]  the same for a valid ST (of that realm when one is
 *                                                   given: USS-0531), else USS-0540 (USS-0542 none sent)
 * The authorisation page USS-0701 names:
 *   GET  /signin/authorize?ticket&realm&app_name     asks the user; its Allow hands the page's ticket XML to
 *                                                   LenovoID.getUSTbyUserAuthorize("1", xml)
 * State (for trying things out):
 *   GET  /signin/account?name=N[&password=P][&confirmApps=1|0]      creates or changes an account, answers its state
 *
 * Every code sent by SMS or mail is printed as "sms> PHONE: CODE (purpose)", as the phone would receive it;
 * what the authorisation page offers (a WebView here loads no page) as "web> ... Allow answers: ...".
 * Accounts, passwords, tickets, SMS codes and captchas are kept in memory. It starts with one
 * account: 13800138000, password abc12345.
 */
final class SignInService {
    static final String ACCOUNT = "13800138000";
    static final String PASSWORD = "abc12345";
    static final long TGT_TTL = 7 * 24 * 3600;
    static final long ST_TTL = 24 * 3600;
    static final String SMS_SIGN_KEY = "01234567890123456789012345678912";

    static final class Account {
        final String name;
        final String userId;
        String password; // MD5(MD5(pw)) as the client sends it; null for one registered by SMS only
        boolean confirmApps;
        final Set<String> confirmedRealms = new HashSet<>();
        final List<Long> failures = new ArrayList<>();
        String deviceId = "";

        Account(String name, String userId) {
            this.name = name;
            this.userId = userId;
        }
    }

    static final class Ticket {
        final String value;
        final Account account;
        final String realm;
        final long expires;
        final String tgt; // the TGT an ST was issued under

        Ticket(String value, Account account, String realm, long ttl, String tgt) {
            this.value = value;
            this.account = account;
            this.realm = realm;
            this.expires = now() + ttl;
            this.tgt = tgt;
        }

        boolean valid() {
            return now() < expires;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Ticket> tgts = new HashMap<>();
    private static final Map<String, Ticket> sts = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, String> captchas = new HashMap<>();
    private static long nextUserId = 10000001;
    private static String base;

    static void register(StandInServer server) {
        base = server.url() + "/";
        synchronized (accounts) {
            if (!accounts.containsKey(ACCOUNT)) {
                addAccount(ACCOUNT).password = doubleMd5(PASSWORD);
            }
        }
        for (String path : new String[]{"/addr/1.0/query", "/accounts/1.4/getUid", "/authen/1.2/tgt/user/get",
                "/authen/1.2/tgt/renew", "/authen/1.2/st/getbycredential", "/authen/1.2/clientlogout",
                "/accounts/1.5/sendSmsCode", "/accounts/1.5/mpwd", "/accounts/1.4/sendSmsCode",
                "/accounts/1.4/regLogin", "/capt/1.2/getimage", "/accounts/1.2/v/gotoverify", "/accounts/1.2/v/verify",
                "/autheninfo/1.2/getuserinfobytgt", "/verifyst/1.2/getuserinfo", "/signin/authorize",
                "/signin/account"}) {
            server.handle(path, SignInService::serve);
        }
    }

    /** The user id of a valid service ticket of realm (any realm when realm is null), or null. */
    static String userIdOfServiceTicket(String st, String realm) {
        synchronized (accounts) {
            Ticket ticket = st == null ? null : sts.get(st);
            if (ticket == null || !ticket.valid() || (realm != null && !realm.equals(ticket.realm))) {
                return null;
            }
            return ticket.account.userId;
        }
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        p.putAll(fields(exchange.getRequestURI().getRawQuery()));
        p.putAll(fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        synchronized (accounts) {
            switch (path) {
                case "/addr/1.0/query": address(exchange, p); break;
                case "/accounts/1.4/getUid": getUid(exchange, p); break;
                case "/authen/1.2/tgt/user/get": login(exchange, p); break;
                case "/authen/1.2/tgt/renew": renew(exchange, p); break;
                case "/authen/1.2/st/getbycredential": serviceTicket(exchange, p); break;
                case "/authen/1.2/clientlogout": logout(exchange, p); break;
                case "/accounts/1.5/sendSmsCode": resetCode(exchange, p); break;
                case "/accounts/1.5/mpwd": resetPassword(exchange, p); break;
                case "/accounts/1.4/sendSmsCode": registerCode(exchange, p); break;
                case "/accounts/1.4/regLogin": registerAndLogin(exchange, p); break;
                case "/capt/1.2/getimage": captcha(exchange, p); break;
                case "/accounts/1.2/v/gotoverify": verifyLink(exchange, p); break;
                case "/accounts/1.2/v/verify": verify(exchange, p); break;
                case "/autheninfo/1.2/getuserinfobytgt": userInfoByTgt(exchange, p); break;
                case "/verifyst/1.2/getuserinfo": userInfoBySt(exchange, p); break;
                case "/signin/authorize": authorizePage(exchange, p); break;
                case "/signin/account": accountState(exchange, p); break;
                default: send(exchange, 404, "text/plain", "no such call: " + path);
            }
        }
    }

    // ---- address service ----

    static void address(HttpExchange exchange, Map<String, String> p) throws IOException {
        if (empty(p.get("sid"))) {
            xmlError(exchange, "USS-0135");
            return;
        }
        xml(exchange, "<AddressInfo><Sid>" + esc(p.get("sid")) + "</Sid><Address>" + esc(base)
                + "</Address><TTL>86400</TTL></AddressInfo>");
    }

    // ---- XML account protocol ----

    static void getUid(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = accountName(p);
        if (!validName(name)) {
            xmlError(exchange, "USS-0100");
        } else if (!accounts.containsKey(key(name))) {
            xmlError(exchange, "USS-0103");
        } else {
            xml(exchange, "<UserInfo><Userid>" + accounts.get(key(name)).userId + "</Userid></UserInfo>");
        }
    }

    static void login(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = accountName(p);
        Account account = name == null ? null : accounts.get(key(name));
        if (!validName(name)) {
            xmlError(exchange, "USS-0100");
        } else if (empty(p.get("deviceid"))) {
            xmlError(exchange, "USS-0110");
        } else if (empty(p.get("password"))) {
            xmlError(exchange, "USS-0135");
        } else if (account == null) {
            xmlError(exchange, "USS-0103");
        } else {
            long tenMinutesAgo = System.currentTimeMillis() - 10 * 60 * 1000;
            account.failures.removeIf(time -> time < tenMinutesAgo);
            if (account.failures.size() >= 5) {
                xmlError(exchange, "USS-0151");
            } else if (account.password == null || !account.password.equalsIgnoreCase(p.get("password"))) {
                account.failures.add(System.currentTimeMillis());
                xmlError(exchange, account.failures.size() >= 5 ? "USS-0151" : "USS-0101");
            } else {
                account.failures.clear();
                account.deviceId = p.get("deviceid");
                xml(exchange, tgtBlock(newTgt(account), true));
            }
        }
    }

    static void renew(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket old = validTgt(p.get("lpsutgt"));
        if (old == null) {
            xmlError(exchange, "USS-0120");
            return;
        }
        tgts.remove(old.value);
        xml(exchange, tgtBlock(newTgt(old.account), false));
    }

    static void serviceTicket(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket tgt = validTgt(p.get("lpsutgt"));
        String realm = p.get("realm");
        if (tgt == null) {
            xmlError(exchange, "USS-0120");
        } else if (empty(realm)) {
            xmlError(exchange, "USS-0121");
        } else if (tgt.account.confirmApps && !tgt.account.confirmedRealms.contains(realm)) {
            // What the page will offer: the app shows it, and its Allow hands this ticket over.
            // The page is shown once for each app; the user's answer goes to the app.
            tgt.account.confirmedRealms.add(realm);
            System.out.println("web> " + tgt.account.name + " is asked on " + base + "signin/authorize to let "
                    + realm + " use the account; Allow answers: LenovoID.getUSTbyUserAuthorize 1 "
                    + stBlock(newSt(tgt, realm)));
            send(exchange, 400, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>USS-0701</Code><url>"
                    + esc(base + "signin/authorize") + "</url></Error>");
        } else {
            xml(exchange, stBlock(newSt(tgt, realm)));
        }
    }

    static void logout(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket tgt = validTgt(p.get("lpsutgt"));
        if (tgt == null) {
            xmlError(exchange, "USS-0120");
            return;
        }
        tgts.remove(tgt.value);
        sts.values().removeIf(st -> tgt.value.equals(st.tgt));
        xml(exchange, "<Result>0</Result>");
    }

    static void resetCode(HttpExchange exchange, Map<String, String> p) throws IOException {
        String phone = p.get("phone");
        String realm = p.get("realm");
        String source = p.get("source");
        String type = p.get("type");
        if (empty(phone) || empty(realm) || empty(source) || !"2".equals(type)
                || !sha256Hex(SMS_SIGN_KEY + phone + realm + source + type).equalsIgnoreCase(p.get("sign"))) {
            send(exchange, 200, "text/plain;charset=utf-8", "0135");
        } else if (!accounts.containsKey(key(phone))) {
            send(exchange, 200, "text/plain;charset=utf-8", "0103");
        } else {
            sms(phone, "reset", "password reset");
            send(exchange, 200, "text/plain;charset=utf-8", "10000");
        }
    }

    static void resetPassword(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = p.get("username");
        String code = p.get("verifycode");
        String password = p.get("newpassword");
        if (!"POST".equals(exchange.getRequestMethod())
                || empty(name) || empty(code) || password == null || !accounts.containsKey(key(name))) {
            send(exchange, 200, "text/plain;charset=utf-8", "0135");
        } else if (!code.equals(smsCodes.get("reset:" + key(name)))) {
            send(exchange, 200, "text/plain;charset=utf-8", "0140");
        } else if (!password.matches("[A-Za-z0-9_-]{4,20}")) {
            send(exchange, 200, "text/plain;charset=utf-8", "0170");
        } else {
            smsCodes.remove("reset:" + key(name));
            Account account = accounts.get(key(name));
            account.password = doubleMd5(password);
            account.failures.clear();
            send(exchange, 200, "text/plain;charset=utf-8", "10000");
        }
    }

    static void registerCode(HttpExchange exchange, Map<String, String> p) throws IOException {
        String phone = p.get("msisdn");
        String serialKey = p.get("serialKey");
        String captcha = serialKey == null ? null : captchas.get(serialKey);
        if (!"1".equals(p.get("type"))) {
            xmlError(exchange, "USS-0135");
        } else if (phone == null || !phone.matches("1\\d{10}")) {
            xmlError(exchange, "USS-0100");
        } else if (accounts.containsKey(key(phone))) {
            xmlError(exchange, "USS-0104");
        } else if (captcha == null || !captcha.equalsIgnoreCase(p.get("code"))) {
            xmlError(exchange, "USS-0140");
        } else {
            captchas.remove(serialKey);
            sms(phone, "register", "registration");
            send(exchange, 200, "text/xml;charset=utf-8", "");
        }
    }

    static void registerAndLogin(HttpExchange exchange, Map<String, String> p) throws IOException {
        String phone = p.get("msisdn");
        String code = p.get("code");
        if (phone == null || !phone.matches("1\\d{10}")) {
            xmlError(exchange, "USS-0100");
        } else if (accounts.containsKey(key(phone))) {
            xmlError(exchange, "USS-0104");
        } else if (empty(p.get("deviceid"))) {
            xmlError(exchange, "USS-0110");
        } else if (empty(code) || !code.equals(smsCodes.get("register:" + phone))) {
            xmlError(exchange, "USS-0140");
        } else {
            smsCodes.remove("register:" + phone);
            Account account = addAccount(phone);
            account.password = empty(p.get("password")) ? null : p.get("password");
            account.deviceId = p.get("deviceid");
            xml(exchange, tgtBlock(newTgt(account), true));
        }
    }

    static void captcha(HttpExchange exchange, Map<String, String> p) throws IOException {
        String t = p.get("t");
        if (empty(t)) {
            send(exchange, 400, "text/plain", "no t");
            return;
        }
        String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        captchas.put(t, code);
        byte[] png = drawCaptcha(code);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    static void verifyLink(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket tgt = validTgt(p.get("lpsutgt"));
        if (tgt == null) {
            xmlError(exchange, "USS-0120");
            return;
        }
        String to = empty(p.get("verifyobject")) ? tgt.account.name : p.get("verifyobject");
        System.out.println("sms> " + to + ": " + base + "accounts/1.2/v/verify?name="
                + URLEncoder.encode(tgt.account.name, StandardCharsets.UTF_8) + " (account verification link)");
        xml(exchange, "<Result>sent</Result>");
    }

    /** The verification link: the game's server (GameService) learns that the account is activated. */
    static void verify(HttpExchange exchange, Map<String, String> p) throws IOException {
        Account account = p.get("name") == null ? null : accounts.get(key(p.get("name")));
        if (account == null) {
            send(exchange, 404, "text/html;charset=utf-8", "<html><body>USS-0103</body></html>");
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "game/account").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("name=" + URLEncoder.encode(account.name, StandardCharsets.UTF_8) + "&activated=1")
                    .getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        send(exchange, status == 200 ? 200 : 502, "text/html;charset=utf-8", "<html><body>" + esc(account.name)
                + (status == 200 ? " is activated." : " could not be activated.") + "</body></html>");
    }

    // ---- JSON user info ----

    static void userInfoByTgt(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket tgt = validTgt(p.get("lpsutgt"));
        if (tgt == null) {
            jsonError(exchange, "USS-0120");
        } else {
            json(exchange, identity(tgt.account));
        }
    }

    static void userInfoBySt(HttpExchange exchange, Map<String, String> p) throws IOException {
        String st = p.get("lpsust");
        Ticket ticket = st == null ? null : sts.get(st);
        if (empty(st)) {
            jsonError(exchange, "USS-0542");
        } else if (ticket == null || !ticket.valid()) {
            jsonError(exchange, "USS-0540");
        } else if (!empty(p.get("realm")) && !ticket.realm.equals(p.get("realm"))) {
            jsonError(exchange, "USS-0531");
        } else {
            json(exchange, identity(ticket.account));
        }
    }

    // ---- authorisation page and state ----

    static void authorizePage(HttpExchange exchange, Map<String, String> p) throws IOException {
        Ticket tgt = validTgt(p.get("ticket"));
        String realm = p.get("realm");
        if (tgt == null || empty(realm)) {
            send(exchange, 400, "text/html;charset=utf-8", "<html><body>USS-0120</body></html>");
            return;
        }
        // The page the user sees: Allow confirms the app and hands its service ticket to the app.
        tgt.account.confirmedRealms.add(realm);
        String ticketXml = stBlock(newSt(tgt, realm));
        String deny = "<Error><Code>USS-0801</Code></Error>";
        System.out.println("web> " + tgt.account.name + " is asked to let " + p.get("app_name") + " (" + realm
                + ") use the account; Allow answers: LenovoID.getUSTbyUserAuthorize 1 " + ticketXml);
        send(exchange, 200, "text/html;charset=utf-8", "<html><body><p>Allow " + esc(String.valueOf(p.get("app_name")))
                + " to use the account " + esc(tgt.account.name) + "?</p>"
                + "<button onclick='LenovoID.getUSTbyUserAuthorize(\"1\", " + jsString(ticketXml) + ")'>Allow</button>"
                + "<button onclick='LenovoID.getUSTbyUserAuthorize(\"0\", " + jsString(deny) + ")'>Deny</button>"
                + "</body></html>");
    }

    static void accountState(HttpExchange exchange, Map<String, String> p) throws IOException {
        String name = p.get("name");
        if (!validName(name)) {
            jsonError(exchange, "USS-0100");
            return;
        }
        Account account = accounts.get(key(name));
        if (account == null) {
            account = addAccount(name);
        }
        if (p.containsKey("password")) {
            account.password = doubleMd5(p.get("password"));
            account.failures.clear();
        }
        if (p.containsKey("confirmApps")) {
            account.confirmApps = "1".equals(p.get("confirmApps"));
            account.confirmedRealms.clear();
        }
        JsonObject state = new JsonObject();
        state.addProperty("name", account.name);
        state.addProperty("userId", account.userId);
        state.addProperty("hasPassword", account.password != null);
        state.addProperty("confirmApps", account.confirmApps);
        state.addProperty("recentWrongPasswords", account.failures.size());
        json(exchange, state.toString());
    }

    // ---- state helpers ----

    static Account addAccount(String name) {
        Account account = new Account(name, String.valueOf(nextUserId++));
        accounts.put(key(name), account);
        return account;
    }

    static Ticket newTgt(Account account) {
        Ticket tgt = new Ticket("TGT-" + randomHex(), account, null, TGT_TTL, null);
        tgts.put(tgt.value, tgt);
        return tgt;
    }

    static Ticket newSt(Ticket tgt, String realm) {
        Ticket st = new Ticket("ST-" + randomHex(), tgt.account, realm, ST_TTL, tgt.value);
        sts.put(st.value, st);
        return st;
    }

    static Ticket validTgt(String value) {
        Ticket tgt = value == null ? null : tgts.get(value);
        if (tgt != null && !tgt.valid()) {
            tgts.remove(value);
            return null;
        }
        return tgt;
    }

    static void sms(String to, String purpose, String what) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        smsCodes.put(purpose + ":" + key(to), code);
        System.out.println("sms> " + to + ": " + code + " (" + what + " code)");
    }

    static String tgtBlock(Ticket tgt, boolean withName) {
        return "<TicketInfo><Value>" + tgt.value + "</Value><TTL>" + TGT_TTL + "</TTL><Userid>" + tgt.account.userId
                + "</Userid>" + (withName ? "<Username>" + esc(tgt.account.name) + "</Username>" : "") + "</TicketInfo>";
    }

    static String stBlock(Ticket st) {
        return "<TicketInfo><Name>lpsust</Name><Value>" + st.value + "</Value><TTL>" + ST_TTL + "</TTL></TicketInfo>";
    }

    static String identity(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("AccountID", account.userId);
        info.addProperty("Username", account.name);
        info.addProperty("DeviceID", account.deviceId);
        info.addProperty("verified", "1");
        info.addProperty("location", "CN");
        info.add("Alias", new JsonArray());
        JsonObject identity = new JsonObject();
        identity.add("IdentityInfo", info);
        return identity.toString();
    }

    static String accountName(Map<String, String> p) {
        return p.containsKey("email") ? p.get("email") : p.get("msisdn");
    }

    static boolean validName(String name) {
        return name != null && (name.matches("1\\d{10}") || name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"));
    }

    static String key(String name) {
        return name.toLowerCase(Locale.US);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    static String randomHex() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The password as the client sends it: MD5 of the upper-case hex MD5, in upper-case hex. */
    static String doubleMd5(String password) {
        return hex(digest("MD5", hex(digest("MD5", password)).toUpperCase(Locale.US))).toUpperCase(Locale.US);
    }

    static String sha256Hex(String text) {
        return hex(digest("SHA-256", text));
    }

    static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // ---- captcha picture ----

    private static final String[] DIGITS = {
            "01110100011001110101110011000101110", "00100011000010000100001000010001110",
            "01110100010000100010001000100011111", "11110000010000101110000010000111110",
            "00010001100101010010111110001000010", "11111100001111000001000011000101110",
            "00110010001000011110100011000101110", "11111000010001000100010000100001000",
            "01110100011000101110100011000101110", "01110100011000101111000010001001100"};

    /** The digits, 5x7 dots each drawn 6 pixels wide, dark on a light ground with a few light lines. */
    static byte[] drawCaptcha(String code) throws IOException {
        int scale = 6;
        BufferedImage image = new BufferedImage(40 + code.length() * 36, 70, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF2F2E6);
            }
        }
        for (int line = 0; line < 4; line++) {
            int y0 = RANDOM.nextInt(image.getHeight());
            int y1 = RANDOM.nextInt(image.getHeight());
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y0 + (y1 - y0) * x / image.getWidth(), 0xB8C4D8);
            }
        }
        int ink = new Color(20, 40, 120).getRGB();
        for (int i = 0; i < code.length(); i++) {
            String dots = DIGITS[code.charAt(i) - '0'];
            int left = 20 + i * 36;
            int top = 10 + RANDOM.nextInt(10);
            for (int row = 0; row < 7; row++) {
                for (int col = 0; col < 5; col++) {
                    if (dots.charAt(row * 5 + col) == '1') {
                        for (int dx = 0; dx < scale - 1; dx++) {
                            for (int dy = 0; dy < scale - 1; dy++) {
                                image.setRGB(left + col * scale + dx, top + row * scale + dy, ink);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    // ---- answers ----

    /** a=1&b=2 in the order sent. */
    static Map<String, String> fields(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<Map.Entry<String, JsonElement>> entries = StandInServer.fields(encoded).entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, JsonElement> entry = entries.next();
            map.put(entry.getKey(), entry.getValue().getAsString());
        }
        return map;
    }

    static void xml(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
    }

    static void xmlError(HttpExchange exchange, String code) throws IOException {
        send(exchange, 400, "text/xml;charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code></Error>");
    }

    static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json;charset=utf-8", body);
    }

    static void jsonError(HttpExchange exchange, String code) throws IOException {
        send(exchange, 400, "application/json;charset=utf-8", "{\"Error\":{\"Code\":\"" + code + "\"}}");
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String jsString(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
