// Stand-in for the game's SDK server (sign-in, roles, events, invite codes, catalog, orders), which
// can't be had here: a small HTTP server on 127.0.0.1 with its state in memory. Every answer is
// computed from the requests it got. Tests and the start example start it with startFor(url).
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {

    private static HttpServer server;

    private static final Map<String, User> usersByPuid = new HashMap<>();
    private static final Map<String, User> sessions = new HashMap<>();
    private static final Map<String, User> inviteCodes = new HashMap<>();
    private static final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<JSONObject> events = new ArrayList<>();
    private static final Map<String, Integer> requestCounts = new HashMap<>();

    private static class User {
        String id;
        String inviteCode;
        User inviter;
        final List<User> invitees = new ArrayList<>();
        JSONObject role;
    }

    private static class Order {
        String id;
        User user;
        String itemId;
        String characterId;
        boolean paid;
        boolean consumed;
        long paidAt;
    }

    /** A refused request: its code and message go back to the SDK. */
    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static {
        addItem("gem_100", "1", "100 Gems", 0.99);
        addItem("gem_500", "1", "500 Gems", 4.99);
        addItem("vip_month", "2", "VIP Monthly", 9.99);
    }

    private static void addItem(String id, String type, String name, double price) {
        try {
            catalog.put(id, new JSONObject().put("itemID", id).put("type", type)
                    .put("displayName", name).put("price", price).put("currency", "USD"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the server once per process on the port of the SDK's configured server url. */
    public static synchronized void startFor(String baseUrl) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        server.createContext("/", SdkServer::handle);
        server.start();
    }

    /** The custom events received so far: {name, params, userId, puid, gameUserId}. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** How many requests of one command arrived. */
    public static synchronized int requests(String command) {
        Integer count = requestCounts.get(command);
        return count == null ? 0 : count;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String command = exchange.getRequestURI().getPath().substring(1);
        JSONObject answer = new JSONObject();
        try {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            String text = bytes.toString(StandardCharsets.UTF_8);
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            try {
                JSONObject data = answer(command, body, exchange.getRequestHeaders().getFirst("token"),
                        exchange.getRequestHeaders().getFirst("puid"),
                        exchange.getRequestHeaders().getFirst("game-user-id"));
                answer.put("code", 0).put("message", "ok").put("data", data);
            } catch (Refusal refusal) {
                answer.put("code", refusal.code).put("message", refusal.getMessage());
            }
        } catch (JSONException e) {
            try {
                answer.put("code", 4000).put("message", "bad request: " + e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static synchronized JSONObject answer(String command, JSONObject body, String token,
                                                  String puid, String gameUserId)
            throws JSONException, Refusal {
        requestCounts.put(command, requests(command) + 1);
        JSONObject data = new JSONObject();
        switch (command) {
            case "appinit":
                return data.put("message", "app started: " + body.optString("puid"));
            case "sdkinit": {
                JSONObject config = body.optJSONObject("config");
                if (config == null || config.optString("appId").trim().isEmpty()) {
                    throw new Refusal(4001, "invalid configuration: app id missing");
                }
                User user = usersByPuid.get(body.getString("puid"));
                if (user == null) {
                    user = new User();
                    user.id = "u" + (usersByPuid.size() + 1);
                    usersByPuid.put(body.getString("puid"), user);
                }
                String newToken = UUID.randomUUID().toString();
                sessions.put(newToken, user);
                return data.put("userId", user.id).put("token", newToken)
                        .put("characterId", user.role == null ? "" : user.role.optString("characterID"))
                        .put("message", "signed in " + user.id);
            }
            case "event": {
                User user = sessions.get(token);
                events.add(new JSONObject().put("name", body.optString("name"))
                        .put("params", body.optJSONObject("params"))
                        .put("userId", user == null ? JSONObject.NULL : user.id)
                        .put("puid", puid == null ? JSONObject.NULL : puid)
                        .put("gameUserId", gameUserId == null ? JSONObject.NULL : gameUserId));
                return data.put("message", "event kept");
            }
            case "catalog": {
                JSONArray items = new JSONArray();
                for (JSONObject item : catalog.values()) {
                    items.put(item);
                }
                return data.put("items", items);
            }
            case "pay": {
                Order order = orders.get(body.optString("sdkOrderID"));
                if (order == null) {
                    throw new Refusal(4005, "unknown order");
                }
                order.paid = true;
                order.paidAt = System.currentTimeMillis();
                return data.put("sdkOrderID", order.id);
            }
            default:
                break;
        }
        User user = sessions.get(token);
        if (user == null) {
            throw new Refusal(5006, "session no longer valid");
        }
        switch (command) {
            case "role":
                if (body.optString("characterID").trim().isEmpty()) {
                    throw new Refusal(4002, "role without character id");
                }
                user.role = body;
                return data.put("characterId", body.getString("characterID"))
                        .put("message", "role stored for " + user.id);
            case "exit":
                sessions.remove(token);
                return data.put("message", "session of " + user.id + " ended");
            case "invite_create":
                if (user.inviteCode == null) {
                    user.inviteCode = "INV" + user.id.toUpperCase() + Integer.toHexString(user.id.hashCode());
                    inviteCodes.put(user.inviteCode, user);
                }
                return data.put("code", user.inviteCode);
            case "invite_upload": {
                User inviter = inviteCodes.get(body.optString("code"));
                if (inviter == null) {
                    throw new Refusal(4010, "unknown invite code");
                }
                if (inviter == user) {
                    throw new Refusal(4011, "own invite code");
                }
                if (user.inviter != null) {
                    throw new Refusal(4012, "invite code already uploaded");
                }
                user.inviter = inviter;
                inviter.invitees.add(user);
                return data.put("inviter", inviter.id);
            }
            case "invite_list": {
                JSONArray ids = new JSONArray();
                for (User invitee : user.invitees) {
                    ids.put(invitee.id);
                }
                return data.put("invitees", ids);
            }
            case "order":
                return order(user, body);
            case "purchased":
                return purchased(user, body.optString("characterID"));
            case "consume": {
                Order order = orders.get(body.optString("sdkOrderID"));
                if (order == null || order.user != user || !order.paid
                        || !"1".equals(catalog.get(order.itemId).optString("type"))) {
                    throw new Refusal(4005, "no such paid order");
                }
                if (order.consumed) {
                    throw new Refusal(4006, "order already consumed");
                }
                order.consumed = true;
                return data.put("sdkOrderID", order.id);
            }
            default:
                throw new Refusal(4040, "unknown command " + command);
        }
    }

    private static JSONObject order(User user, JSONObject body) throws JSONException, Refusal {
        JSONObject item = catalog.get(body.optString("itemID"));
        if (item == null) {
            throw new Refusal(4003, "unknown item");
        }
        String distributor = body.optString("distributor");
        if (distributor.startsWith("JUAOS:")) {
            distributor = "GOOGLE_PLAY";
        } else if (distributor.startsWith("JUA:")) {
            distributor = "CHN_ANDROID";
        }
        Map<String, String> methods = Map.of("GOOGLE_PLAY", "GOOGLE_PLAY_STORE", "OPPO", "OPPO_PAY",
                "VIVO", "VIVO_PAY", "CHN_ANDROID", "ALI_PAY", "HUAWEI", "HUAWEI_IAP");
        String type = methods.get(distributor);
        if (type == null) {
            throw new Refusal(4004, "no payment method for " + distributor);
        }
        Order order = new Order();
        order.id = "SO" + (orders.size() + 1) + "-" + user.id;
        order.user = user;
        order.itemId = item.getString("itemID");
        order.characterId = body.optString("characterID");
        orders.put(order.id, order);
        JSONObject method = new JSONObject().put("type", type).put("storeItemId", order.itemId)
                .put("payload", order.id + ":" + body.optString("cpOrderID"))
                .put("price", item.getDouble("price")).put("currency", item.getString("currency"));
        return new JSONObject().put("sdkOrderID", order.id).put("method", method);
    }

    private static JSONObject purchased(User user, String characterId) throws JSONException {
        JSONArray consumables = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        for (Order order : orders.values()) {
            if (order.user != user || !order.paid
                    || (!characterId.isEmpty() && !characterId.equals(order.characterId))) {
                continue;
            }
            if ("1".equals(catalog.get(order.itemId).optString("type"))) {
                consumables.put(new JSONObject().put("sdkOrderID", order.id).put("itemID", order.itemId)
                        .put("consumeState", order.consumed ? 1 : 0));
            } else {
                subscriptions.put(new JSONObject().put("sdkOrderID", order.id).put("itemID", order.itemId)
                        .put("validTime", order.paidAt).put("invalidTime", order.paidAt + 30L * 24 * 3600 * 1000)
                        .put("state", 1));
            }
        }
        return new JSONObject().put("consumables", consumables).put("subscriptions", subscriptions);
    }
}
