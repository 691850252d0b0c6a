/*
 * Each cashier path registered on the StandInServer reads its request through fields(), which
 * takes a JSON body's inner "body" object or the whole object, or else a form, and builds a JSON
 * reply that answer() always sends with HTTP status 200, so success or failure shows only in
 * "resultCode" or "code". Orders, accounts and VIP experience live in maps kept under one system
 * property, and account() creates a user the first time any handler names it. chargeVoucher
 * numbers each new charge order as one more than the current order count, under the class lock,
 * and stores the coupon id it was sent in the request's "chargeOrderId" field. queryOrder adds an
 * order's chargeAmount to the balance only after its orderStatus has become "1", and the
 * "credited" mark stops a second credit. voucherChoose finds the coupon through a charge order
 * with the same cpOrderID, then takes the amount minus that coupon from the balance, adds it to
 * the app's VIP experience and removes the coupon once used.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the cashier's server (app.pay.cashier.PayUrls, under /cashier) and the pay
 * gateway behind it (/cashier/gateway, reached by the stand-in TelsaNixClient):
 *   POST /cashier/init/app       the game's goods, pay types, gateway ids, phone-card list
 *   POST /cashier/init/user      the user's balance, coupons (which ones fit this amount), default pay type
 *   POST /cashier/balance        balance and the spending-limit flag for a price (overLimit 1 above the user's limit)
 *   POST /cashier/tips           VIP experience and cancel tips for the amounts sent
 *   POST /cashier/chargeVoucher  creates a charge order (transID T…, chargeOrderId C…), unpaid
 *   POST /cashier/gateway/pay    records the pay type (and phone card) of a charge order, answers its pay page's URL
 *   GET  /cashier/gateway/page/C…  that pay page: the order and its state
 *   POST /cashier/queryOrder     the charge order's state: orderStatus 0 (unpaid) until paid
 *   POST /cashier/voucherChoose  pays the game's order from the balance (and the chosen coupon);
 *                                resultCode 106 when the balance does not cover it
 *   POST /cashier/account        [authName=NAME] [limit=FEN]: sets the spending limit per order of
 *                                that user, or without a name of every user (new ones too); answers
 *                                every user's state (the balance is not set here)
 * Nothing here ever pays a charge order: each stays orderStatus 0. The balance starts at 0 and only
 * a paid charge order raises it, so voucherChoose answers 106. Only code among the tests may mark
 * an order paid, by setting "orderStatus" to "1" in orders() (or raise a balance in accounts()).
 *
 * Users are kept by authName (the device id the cashier sends). A new user has balance 0, a
 * spending limit of 100000 fen per order, and three coupons: V1 (1 yuan off),
 * V2 (2 yuan off orders from 10 yuan) and V3 (5 yuan, only for another game, so never usable
 * here). Goods, the same for every app: 1001 "60 Diamonds" 600 fen, 1002 "300 Diamonds" 3000
 * fen, 1003 "Monthly Card" 2800 fen (one unit whatever the quantity). Amounts are in fen. VIP
 * experience (one level per 1000 fen paid) is kept by app id, as tips are asked by app id only.
 *
 * The state lives in the system properties, so a test's class loader (Robolectric sandbox) sees
 * the same maps as the server's handlers.
 */
public final class CashierService {
    static final String STATE = "standin.cashier.state";
    static final int VIP_STEP = 1000;

    private CashierService() {
    }

    static void register(StandInServer server) {
        server.handle("/cashier/init/app", e -> answer(e, initApp(e, fields(e))));
        server.handle("/cashier/init/user", e -> answer(e, initUser(fields(e))));
        server.handle("/cashier/balance", e -> answer(e, balance(fields(e))));
        server.handle("/cashier/tips", e -> answer(e, tips(fields(e))));
        server.handle("/cashier/chargeVoucher", e -> answer(e, chargeVoucher(fields(e))));
        server.handle("/cashier/gateway/pay", e -> answer(e, gatewayPay(e, fields(e))));
        server.handle("/cashier/gateway/page/", CashierService::gatewayPage);
        server.handle("/cashier/queryOrder", e -> answer(e, queryOrder(fields(e))));
        server.handle("/cashier/voucherChoose", e -> answer(e, voucherChoose(fields(e))));
        server.handle("/cashier/account", e -> answer(e, setAccount(fields(e))));
    }

    /** Every charge order by transID: its fields as sent, plus "transID", "chargeOrderId", "orderStatus". */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> orders() {
        return (Map<String, Map<String, String>>) state().computeIfAbsent("orders", k -> new ConcurrentHashMap<>());
    }

    /** Every user by authName: "balance", "limit", "defaultPayType", and "coupon.ID" for each unused coupon. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> accounts() {
        return (Map<String, Map<String, String>>) state().computeIfAbsent("accounts", k -> new ConcurrentHashMap<>());
    }

    /** The player's VIP experience (fen paid) by app id; tips are asked by app id only. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> vipExp() {
        return (Map<String, String>) state().computeIfAbsent("vipExp", k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> state() {
        synchronized (System.getProperties()) {
            Object state = System.getProperties().get(STATE);
            if (!(state instanceof Map)) {
                state = new ConcurrentHashMap<String, Object>();
                System.getProperties().put(STATE, state);
            }
            return (Map<String, Object>) state;
        }
    }

    static Map<String, String> account(String authName) {
        return accounts().computeIfAbsent(authName == null ? "" : authName, name -> {
            Map<String, String> account = new ConcurrentHashMap<>();
            account.put("balance", "0");
            account.put("limit", String.valueOf(state().getOrDefault("limit", "100000")));
            account.put("defaultPayType", "0");
            // coupon.ID = amount|full|other game
            account.put("coupon.V1", "100|0|");
            account.put("coupon.V2", "200|1000|");
            account.put("coupon.V3", "500|0|another game");
            return account;
        });
    }

    static JsonObject initApp(HttpExchange exchange, JsonObject in) {
        String appId = text(in, "appID");
        JsonObject body = new JsonObject();
        body.addProperty("appName", appId);
        body.addProperty("paymentTip", "");
        body.addProperty("configVer", text(in, "configVer"));
        body.addProperty("appConfigVer", text(in, "configVer"));
        JsonObject channel = new JsonObject();
        channel.addProperty("appId", appId);
        channel.addProperty("merchantId", "M" + appId);
        channel.addProperty("notifyUrl", server(exchange) + "/cashier/gateway/notify");
        channel.addProperty("privateKey", "");
        body.add("channel", channel);
        JsonObject config = new JsonObject();
        config.addProperty("dianka_num", "2");
        config.addProperty("dianka_0", "0");
        config.addProperty("dianka_1", "1");
        config.addProperty("deno_caike_array", "10,30,50,100");
        config.addProperty("deno_caike_msg", "China Mobile / China Unicom");
        config.addProperty("configVer", text(in, "configVer"));
        body.add("configList", config);
        JsonArray channels = new JsonArray();
        channels.add(payType("ali_mb", "Alipay", 40, 1));
        channels.add(payType("wx_mb", "WeChat", 45, 2));
        channels.add(payType("ali_sc", "Alipay scan", 42, 3));
        channels.add(payType("wx_sc", "WeChat scan", 47, 4));
        channels.add(payType("szf", "Phone card", 51, 5));
        body.add("channelList", channels);
        // on a PC (emulator) only the scan codes work
        JsonArray others = new JsonArray();
        others.add(payType("ali_sc", "Alipay scan", 42, 1));
        others.add(payType("wx_sc", "WeChat scan", 47, 2));
        body.add("channelListOther", others);
        JsonArray goods = new JsonArray();
        goods.add(goods("1001", "60 Diamonds", 600, 0));
        goods.add(goods("1002", "300 Diamonds", 3000, 0));
        goods.add(goods("1003", "Monthly Card", 2800, 1));
        body.add("goodsList", goods);
        return result(0, body);
    }

    static JsonObject initUser(JsonObject in) {
        String authName = text(in, "authName");
        Map<String, String> account = account(authName);
        int amount = number(text(in, "amount"));
        JsonObject body = new JsonObject();
        body.addProperty("appId", text(in, "appID"));
        body.addProperty("appName", text(in, "appID"));
        body.addProperty("userDefaultPayType", number(account.get("defaultPayType")));
        JsonObject user = new JsonObject();
        user.addProperty("userID", authName);
        user.addProperty("userType", 0);
        user.addProperty("isActive", 1);
        user.addProperty("balance", number(account.get("balance")));
        body.add("userInfo", user);
        JsonArray vouchers = new JsonArray();
        for (Map.Entry<String, String> entry : new TreeMap<>(account).entrySet()) {
            if (entry.getKey().startsWith("coupon.")) {
                vouchers.add(voucher(entry.getKey().substring("coupon.".length()), entry.getValue(), amount));
            }
        }
        body.add("voucher", vouchers);
        return result(0, body);
    }

    static JsonObject setAccount(JsonObject in) {
        String authName = text(in, "authName");
        if (!text(in, "limit").isEmpty()) {
            String limit = String.valueOf(number(text(in, "limit")));
            if (authName.isEmpty()) {
                state().put("limit", limit);
                for (Map<String, String> account : accounts().values()) {
                    account.put("limit", limit);
                }
            } else {
                account(authName).put("limit", limit);
            }
        }
        JsonObject users = new JsonObject();
        for (Map.Entry<String, Map<String, String>> user : new TreeMap<>(accounts()).entrySet()) {
            JsonObject state = new JsonObject();
            for (Map.Entry<String, String> entry : new TreeMap<>(user.getValue()).entrySet()) {
                state.addProperty(entry.getKey(), entry.getValue());
            }
            users.add(user.getKey(), state);
        }
        return users;
    }

    static JsonObject balance(JsonObject in) {
        Map<String, String> account = account(text(in, "authName"));
        JsonObject body = new JsonObject();
        body.addProperty("userID", text(in, "authName"));
        body.addProperty("balance", number(account.get("balance")));
        body.addProperty("isActive", 1);
        body.addProperty("isVerified", "1");
        body.addProperty("vip", number(vipExp().get(text(in, "appID"))) / VIP_STEP);
        body.addProperty("overLimit", number(text(in, "goodsPrice")) > number(account.get("limit")) ? 1 : 0);
        return result(0, body);
    }

    static JsonObject tips(JsonObject in) {
        int pay = number(text(in, "amountPay"));
        int charge = number(text(in, "amountCharge"));
        JsonObject reply = new JsonObject();
        if (pay < 0 || charge < 0) {
            reply.addProperty("code", 40000);
            reply.addProperty("message", "negative amount");
            return reply;
        }
        int exp = number(vipExp().get(text(in, "openAppId")));
        int level = exp / VIP_STEP;
        int after = (exp + pay) / VIP_STEP;
        JsonObject data = new JsonObject();
        JsonObject before = new JsonObject();
        before.add("vipLevel", tip("VIP", "VIP" + level + ": this order adds " + pay / 100 + " experience"));
        before.add("consumeBackVip", tip("CBV:", "VIP" + level + " gets nothing back on " + yuan(pay)));
        before.add("consumeBackActivity", tip("CBA:", "No cash-back activity now"));
        data.add("beforePay", before);
        JsonObject afterPay = new JsonObject();
        JsonObject vipLevel = new JsonObject();
        vipLevel.addProperty("vipExpInc", pay / 100.0);
        vipLevel.add("tips", tip("VIP", "+" + pay / 100 + " VIP experience"));
        if (after > level) {
            JsonObject levelUp = new JsonObject();
            levelUp.add("beforePay", vip(level));
            levelUp.add("afterPay", vip(after));
            levelUp.addProperty("canRegisterConsumeBackVip", true);
            levelUp.add("consumeBackVipRegister", tip("CBV:", "VIP" + after + " cash-back is open to you"));
            vipLevel.add("vipLevelUp", levelUp);
        }
        afterPay.add("vipLevel", vipLevel);
        data.add("afterPay", afterPay);
        data.add("cancelPay", tip("CBV:", "Leave now and this order's " + pay / 100 + " VIP experience is lost"));
        JsonObject desc = new JsonObject();
        desc.add("activities", tip("AV", "No activity now"));
        desc.add("consumeBackVip", tip("CBV:", "Every " + yuan(VIP_STEP) + " paid raises your VIP level"));
        desc.add("consumeBackActivity", tip("CBA:", "No cash-back activity now"));
        data.add("desc", desc);
        reply.addProperty("code", 10000);
        reply.addProperty("message", "ok");
        reply.add("data", data);
        return reply;
    }

    static JsonObject chargeVoucher(JsonObject in) {
        int fee = number(text(in, "fee"));
        int amount = number(text(in, "amount"));
        int chargeAmount = number(text(in, "chargeAmount"));
        if (text(in, "cpOrderID").isEmpty() || amount <= 0 || chargeAmount <= 0 || chargeAmount > amount || fee <= 0) {
            return error(11, "bad order: fee " + fee + ", amount " + amount + ", chargeAmount " + chargeAmount);
        }
        Map<String, String> account = account(text(in, "authName"));
        String coupon = text(in, "chargeOrderId");
        if (!coupon.isEmpty() && !account.containsKey("coupon." + coupon)) {
            return error(331, "no coupon " + coupon);
        }
        Map<String, String> order = new ConcurrentHashMap<>();
        for (Map.Entry<String, JsonElement> field : in.entrySet()) {
            order.put(field.getKey(), field.getValue().getAsString());
        }
        int n;
        synchronized (CashierService.class) {
            n = orders().size() + 1;
            order.put("coupon", coupon);
            order.put("transID", "T" + n);
            order.put("chargeOrderId", "C" + n);
            order.put("orderStatus", "0");
            orders().put("T" + n, order);
        }
        JsonObject body = new JsonObject();
        body.addProperty("transID", "T" + n);
        body.addProperty("chargeOrderId", "C" + n);
        body.addProperty("balance", number(account.get("balance")));
        return result(0, body);
    }

    static JsonObject gatewayPay(HttpExchange exchange, JsonObject in) {
        Map<String, String> order = byChargeOrderId(text(in, "outOrderId"));
        JsonObject reply = new JsonObject();
        if (order == null) {
            reply.addProperty("code", "404");
            reply.addProperty("msg", "no charge order " + text(in, "outOrderId"));
            return reply;
        }
        if (number(text(in, "payFee")) <= 0) {
            reply.addProperty("code", "400");
            reply.addProperty("msg", "payFee " + text(in, "payFee"));
            return reply;
        }
        order.put("productCode", text(in, "productCode"));
        order.put("payFee", text(in, "payFee"));
        if (!text(in, "cardNumber").isEmpty()) {
            order.put("cardType", text(in, "cardType"));
            order.put("cardNumber", text(in, "cardNumber"));
        }
        reply.addProperty("code", "0");
        reply.addProperty("msg", "ok");
        reply.addProperty("data", server(exchange) + "/cashier/gateway/page/" + order.get("chargeOrderId"));
        return reply;
    }

    static void gatewayPage(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> order = byChargeOrderId(path.substring(path.lastIndexOf('/') + 1));
        String html = order == null ? "<html><body>No such order</body></html>"
                : "<html><body><h1>" + order.get("orderDesc") + "</h1><p>" + yuan(number(order.get("payFee")))
                + " by " + order.get("productCode") + ": " + ("1".equals(order.get("orderStatus")) ? "paid" : "unpaid")
                + "</p></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(order == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static JsonObject queryOrder(JsonObject in) {
        Map<String, String> order = orders().get(text(in, "transID"));
        if (order == null) {
            return error(1, "no order " + text(in, "transID"));
        }
        Map<String, String> account = account(order.get("authName"));
        synchronized (CashierService.class) {
            // a paid charge tops up the balance, once
            if ("1".equals(order.get("orderStatus")) && order.put("credited", "1") == null) {
                account.put("balance", String.valueOf(number(account.get("balance")) + number(order.get("chargeAmount"))));
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("orderStatus", number(order.get("orderStatus")));
        body.addProperty("charge", "1".equals(order.get("orderStatus")) ? number(order.get("chargeAmount")) : 0);
        body.addProperty("cashBack", 0);
        body.addProperty("balance", number(account.get("balance")));
        return result(0, body);
    }

    static JsonObject voucherChoose(JsonObject in) {
        Map<String, String> account = account(text(in, "authName"));
        int amount = number(text(in, "amount"));
        if (amount <= 0) {
            return error(11, "amount " + amount);
        }
        // the coupon chosen for this order, as its charge order recorded it
        String coupon = "";
        for (Map<String, String> order : orders().values()) {
            if (text(in, "cpOrderID").equals(order.get("cpOrderID"))) {
                coupon = order.get("coupon");
            }
        }
        synchronized (CashierService.class) {
            int off = coupon.isEmpty() || !account.containsKey("coupon." + coupon) ? 0
                    : number(account.get("coupon." + coupon).split("\\|")[0]);
            int pay = Math.max(0, amount - off);
            int balance = number(account.get("balance"));
            if (balance <= 0 || balance < pay) {
                return error(106, "insufficient balance: " + balance + " of " + pay);
            }
            account.put("balance", String.valueOf(balance - pay));
            vipExp().merge(text(in, "appID"), String.valueOf(pay), (a, b) -> String.valueOf(number(a) + number(b)));
            account.put("defaultPayType", text(in, "payType").isEmpty() ? "0" : text(in, "payType"));
            if (off > 0) {
                account.remove("coupon." + coupon);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("transID", text(in, "cpOrderID"));
        body.addProperty("balance", number(account.get("balance")));
        return result(0, body);
    }

    static Map<String, String> byChargeOrderId(String chargeOrderId) {
        for (Map<String, String> order : orders().values()) {
            if (order.get("chargeOrderId").equals(chargeOrderId)) {
                return order;
            }
        }
        return null;
    }

    static JsonObject payType(String productCode, String name, int type, int order) {
        JsonObject payType = new JsonObject();
        payType.addProperty("productCode", productCode);
        payType.addProperty("name", name);
        payType.addProperty("type", type);
        payType.addProperty("order", order);
        payType.addProperty("visible", 1);
        payType.addProperty("minFee", 1);
        payType.addProperty("feeRate", 0);
        payType.addProperty("discount", 0);
        return payType;
    }

    static JsonObject goods(String feeId, String name, int price, int feeType) {
        JsonObject goods = new JsonObject();
        goods.addProperty("feeID", feeId);
        goods.addProperty("feeName", name);
        goods.addProperty("price", price);
        goods.addProperty("feeTip", "");
        goods.addProperty("feeType", feeType);
        return goods;
    }

    /** value: amount|full (0 = any order)|only for that game ("" = any) */
    static JsonObject voucher(String id, String value, int orderAmount) {
        String[] parts = value.split("\\|", -1);
        int off = number(parts[0]);
        int full = number(parts[1]);
        JsonObject voucher = new JsonObject();
        voucher.addProperty("chargeOrderId", id);
        voucher.addProperty("vCurrencyCouponsName", yuan(off) + " coupon");
        voucher.addProperty("availableAmount", off);
        voucher.addProperty("amount", off);
        voucher.addProperty("startDate", "2026-01-01");
        voucher.addProperty("expireDate", "2027-12-31");
        voucher.addProperty("validDate", 365);
        if (full > 0) {
            voucher.addProperty("fullReduct", "1");
            voucher.addProperty("fullReductInfo", yuan(off) + " off from " + yuan(full));
            voucher.addProperty("fullReductInfo_full", String.valueOf(full / 100));
            voucher.addProperty("fullReductInfo_reduct", String.valueOf(off / 100));
        }
        if (!parts[2].isEmpty()) {
            voucher.addProperty("vbIsLimit", true);
            voucher.addProperty("vbLimitType", "game");
            voucher.addProperty("vbLimitDesc", "Only for " + parts[2]);
        } else if (orderAmount < full) {
            voucher.addProperty("vbIsLimit", true);
            voucher.addProperty("vbLimitType", "amount");
            voucher.addProperty("vbLimitDesc", "Orders from " + yuan(full));
        } else {
            voucher.addProperty("vbIsLimit", false);
            voucher.addProperty("vbLimitDesc", "Any order of this game");
        }
        return voucher;
    }

    static JsonObject vip(int level) {
        JsonObject vip = new JsonObject();
        JsonObject value = new JsonObject();
        value.addProperty("value", level);
        vip.add("vipLevel", value);
        vip.addProperty("vipLevelName", "VIP" + level);
        vip.addProperty("upgradeVoucherAmount", level * 5.0);
        vip.addProperty("monthlyVoucherAmount", level * 2.0);
        vip.addProperty("vipWelfareCount", level);
        return vip;
    }

    static JsonObject tip(String code, String text) {
        JsonObject tip = new JsonObject();
        tip.addProperty("code", code);
        JsonArray tips = new JsonArray();
        tips.add(text);
        tip.add("tips", tips);
        return tip;
    }

    static String yuan(int fen) {
        return String.format(Locale.US, "%.2f yuan", fen / 100.0);
    }

    static JsonObject result(int code, JsonObject body) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.add("body", body);
        return reply;
    }

    static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("resultCode", code);
        reply.addProperty("errorMsg", message);
        return reply;
    }

    static String server(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort();
    }

    /** The request's fields: a JSON body's "body" object (or the whole object), or a form. */
    static JsonObject fields(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.US).contains("json")) {
            try {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                return json.has("body") && json.get("body").isJsonObject() ? json.getAsJsonObject("body") : json;
            } catch (RuntimeException notJson) {
                return new JsonObject();
            }
        }
        return StandInServer.fields(body);
    }

    static String text(JsonObject in, String name) {
        JsonElement value = in.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static void answer(HttpExchange exchange, JsonObject reply) throws IOException {
        StandInServer.send(exchange, 200, reply.toString());
    }
}
