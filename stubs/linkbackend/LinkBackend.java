// Stand-in for the account-linking backend (a game's server, not to be had here): a loopback HTTP
// server answering the SDK's /link-account/ requests (config, state, messages, user-events) from
// state that the run sets up, and keeping what it received. The status turns from eligible to
// linked when the linking page (/link) is requested, as a browser or the in-app page would. A run
// points the SDK at it by writing {"endpointsBaseUrl": origin} into the SDK's settings file.
package linkbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class LinkBackend {
    /** One request as received. */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Received(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + (body.isEmpty() ? "" : " " + body);
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    /** The remote config's answer: system_browser or webview, and the id collection flags. */
    public volatile String linkingStrategy = "system_browser";
    public volatile boolean advertisingIds = true;
    public volatile boolean vendorIds = true;
    /** A status other than 200 refuses the config with that status. */
    public volatile int configStatus = 200;
    /** The account's status: eligible, linked, not_available or blocked. */
    public volatile String status = "eligible";
    public volatile String linkedAt;
    /** The screens' pages; the SDK opens in-app screens only on its allowlisted hosts. */
    public volatile String linkingUrl = LINKING_URL;
    public volatile String rewardHubUrl = "https://offerhub.example/hub";
    public volatile String offerUrl = "https://offerwall.example/offer";
    /** The next failCount requests whose path ends with failPath answer failStatus. */
    public volatile String failPath = "";
    public volatile int failStatus;
    public volatile int failCount;
    /** Sent as Retry-After with those failures, when set. */
    public volatile String retryAfter;
    public final String origin;

    /** The stream of messages (notifications, grants) handed out after the cursor. */
    public final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private LinkBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        origin = "http://localhost:" + server.getAddress().getPort();
    }

    public static LinkBackend start() throws IOException {
        return new LinkBackend();
    }

    public void stop() {
        server.stop(0);
    }

    /** The page that links the account; in-app screens accept its host. */
    public static final String LINKING_URL = "https://offerwall.example/link";

    /** Requests the linking page at [url] (as the SDK opened it) here, as a browser would. */
    public void openLinkingPage(String url) throws IOException {
        URI uri = URI.create(url);
        String target = origin + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
        try (var in = URI.create(target).toURL().openStream()) {
            in.readAllBytes();
        }
    }

    public void addNotification(String id, String title, String body) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "notification");
        message.addProperty("id", id);
        message.addProperty("title", title);
        message.addProperty("body", body);
        message.addProperty("timestamp", Instant.now().toString());
        messages.add(message);
    }

    public void addGrant(String id, String code, double amount) {
        JsonObject reward = new JsonObject();
        reward.addProperty("amount", amount);
        reward.addProperty("code", code);
        JsonArray rewards = new JsonArray();
        rewards.add(reward);
        JsonObject message = new JsonObject();
        message.addProperty("type", "inGameRewardGrant");
        message.addProperty("id", id);
        message.addProperty("timestamp", Instant.now().toString());
        message.add("rewards", rewards);
        messages.add(message);
    }

    /** A message that is not one, which the SDK must skip. */
    public void addRaw(JsonElement message) {
        messages.add(message.isJsonObject() ? message.getAsJsonObject() : new JsonObject());
    }

    /** The names of the tracking events received so far, in order. */
    public List<String> eventTypes() {
        List<String> types = new ArrayList<>();
        for (JsonObject event : events()) types.add(event.get("eventType").getAsString());
        return types;
    }

    /** The tracking events received so far, in order. */
    public List<JsonObject> events() {
        List<JsonObject> events = new ArrayList<>();
        for (Received r : received) {
            if (r.path.endsWith("/link-account/user-events")) {
                for (JsonElement e : JsonParser.parseString(r.body).getAsJsonObject().getAsJsonArray("events")) {
                    events.add(e.getAsJsonObject());
                }
            }
        }
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, v.get(0)));
        received.add(new Received(exchange.getRequestMethod(), uri.toString(), headers, body));
        JsonObject answer = new JsonObject();
        int code = 200;
        if (failCount > 0 && !failPath.isEmpty() && path.endsWith(failPath)) {
            failCount--;
            code = failStatus;
            if (retryAfter != null) exchange.getResponseHeaders().set("Retry-After", retryAfter);
        } else if (path.endsWith("/link-account/config")) {
            if (configStatus != 200) {
                code = configStatus;
                answer.addProperty("statusCode", configStatus);
                answer.addProperty("timestamp", Instant.now().toString());
                answer.addProperty("path", path);
                answer.addProperty("message", "integration refused");
            } else {
                JsonObject ids = new JsonObject();
                ids.addProperty("advertisingIds", advertisingIds);
                ids.addProperty("vendorIds", vendorIds);
                answer.addProperty("linkingStrategy", linkingStrategy);
                answer.add("opportunisticIdCollection", ids);
            }
        } else if (path.endsWith("/link-account/state")) {
            answer.addProperty("status", status);
            switch (status) {
                case "eligible":
                    answer.addProperty("url", linkingUrl);
                    break;
                case "linked":
                    JsonObject offer = new JsonObject();
                    offer.addProperty("id", 1);
                    offer.addProperty("token", "offer-1");
                    answer.addProperty("linkedAt", linkedAt);
                    answer.add("offer", offer);
                    answer.addProperty("rewardHubUrl", rewardHubUrl);
                    answer.addProperty("offerUrl", offerUrl);
                    break;
                default:
                    answer.addProperty("reason", "holdout");
            }
        } else if (path.endsWith("/link-account/messages")) {
            // The cursor is the number of messages already handed out.
            String query = uri.getQuery();
            int after = query != null && query.startsWith("after=") ? Integer.parseInt(query.substring(6)) : 0;
            JsonArray batch = new JsonArray();
            for (int i = after; i < messages.size(); i++) batch.add(messages.get(i));
            answer.add("messages", batch);
            answer.addProperty("next", String.valueOf(Math.max(after, messages.size())));
        } else if (path.endsWith("/link-account/user-events")) {
            // Accepted with an empty object; the events stay in received.
        } else if (path.equals("/link")) {
            status = "linked";
            linkedAt = Instant.now().toString();
        } else {
            code = 404;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
