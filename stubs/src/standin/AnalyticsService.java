package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the analytics (reaper) receiver that com.lenovo.lps.reaper.sdk.AnalyticsTracker
 * uploads to: ConfigManager's upload address, lenovo.sdk.server + /reaper/upload. State lives in
 * memory.
 *
 *   POST /reaper/upload  a JSON array of events (the SDK's db.Event: category, action, label,
 *                        value, prio, time, userId, paramMap {params, extras}, session, network
 *                        and app version fields): stored in arrival order, answered with
 *                        {"received":N,"stored":TOTAL}; a body that is not a JSON array gets 400
 *                        and nothing is stored.
 *   GET  /reaper/upload  everything stored, as {"stored":TOTAL,"events":[...]}; ?category=C and
 *                        ?action=A keep only the events with that category / action.
 */
final class AnalyticsService {
    static final JsonArray events = new JsonArray();

    static void register(StandInServer server) {
        server.handle("/reaper/upload", AnalyticsService::upload);
    }

    static void upload(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (events) {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonElement received;
                try {
                    received = JsonParser.parseString(body);
                } catch (RuntimeException notJson) {
                    received = null;
                }
                if (received == null || !received.isJsonArray()) {
                    StandInServer.send(exchange, 400, "{\"error\":\"not a JSON array of events\"}");
                    return;
                }
                events.addAll(received.getAsJsonArray());
                JsonObject reply = new JsonObject();
                reply.addProperty("received", received.getAsJsonArray().size());
                reply.addProperty("stored", events.size());
                StandInServer.send(exchange, 200, reply.toString());
                return;
            }
            JsonObject query = StandInServer.fields(exchange.getRequestURI().getRawQuery());
            JsonArray found = new JsonArray();
            for (JsonElement event : events) {
                if (matches(event, query, "category") && matches(event, query, "action")) {
                    found.add(event);
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("stored", events.size());
            reply.add("events", found);
            StandInServer.send(exchange, 200, reply.toString());
        }
    }

    static boolean matches(JsonElement event, JsonObject query, String field) {
        if (!query.has(field)) {
            return true;
        }
        JsonElement value = event.getAsJsonObject().get(field);
        return value != null && !value.isJsonNull() && value.getAsString().equals(query.get(field).getAsString());
    }
}
