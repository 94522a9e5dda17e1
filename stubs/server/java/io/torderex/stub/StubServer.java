package io.torderex.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyFormatException;
import com.wireguard.crypto.KeyPair;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import app.vpn.support.Constants;

/**
 * Stand-in for the app's backend and the two public "what is my IP" services, which can't be had
 * here: a small working server on this machine's loopback (JDK com.sun.net.httpserver).
 *
 * <p>Use: call {@code StubServer.start()} (idempotent, one server per JVM) before the app's first
 * request. It listens on 127.0.0.1 at the port of the system property "torderex.port" (the port
 * Constants builds every URL from) and serves each listed server's own config on that server's
 * 127.0.0.x host, same port. For tests: {@code fail("/api/")} makes every call under the given
 * path prefixes answer 503 until {@code fail()} clears it; {@code hits(path)} counts the calls
 * and {@code knows(accountId)} tells whether an account is registered. The app's answers arrive on
 * the main looper (ApiCall), and "c1" registers from a step posted 1 s later, so a waiting test or
 * launcher lets looper time pass ({@code shadowOf(getMainLooper()).idleFor(...)}) while it polls.
 *
 * <p>Paths: /api/register, /api/status, /api/servers, /api/app-config, /api/rate, /api/code,
 * /ip/ (plain text), /ipinfo/ (JSON), and /config on each server host. The JSON field names are
 * the Constants values. The server list comes from stubs/server/resources/stub-servers.json.
 */
public final class StubServer {
    private static final String FAIL_PROPERTY = "torderex.fail";
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    private static final Map<String, KeyPair> SERVER_KEYS = new ConcurrentHashMap<>();
    /** Interface address of each client key, per server: "host key" -> address. */
    private static final Map<String, String> PEERS = new HashMap<>();
    private static JsonArray servers;
    private static boolean started;

    private StubServer() {
    }

    /** A registered account. A redeemed code makes both its user and its owner active. */
    private static final class Account {
        final String id = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString().replace("-", "");
        final long createdAt = System.currentTimeMillis();
        final AtomicInteger ratePrompts = new AtomicInteger();
        volatile String pushToken = "";
        volatile boolean active;
        volatile boolean redeemed;

        String message() {
            return active ? "Premium access is active" : "Free access";
        }
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        int port = Integer.parseInt(Constants.PORT);
        try {
            servers = JsonParser.parseReader(new InputStreamReader(
                    StubServer.class.getResourceAsStream("/stub-servers.json"), StandardCharsets.UTF_8)).getAsJsonArray();
            HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            api.createContext("/", StubServer::handleApi);
            api.start();
            for (JsonElement server : servers) {
                String host = server.getAsJsonObject().get(Constants.KEY_SERVER).getAsString();
                SERVER_KEYS.put(host, new KeyPair());
                HttpServer own = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
                own.createContext("/config", exchange -> handleConfig(host, exchange));
                own.start();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        started = true;
    }

    /** Calls under these path prefixes answer 503 from now on; none clears it. */
    public static void fail(String... pathPrefixes) {
        System.setProperty(FAIL_PROPERTY, String.join(",", pathPrefixes));
    }

    /** How many calls reached this path, or this path on one host ("localhost:8080/api/register"). */
    public static int hits(String path) {
        AtomicInteger count = HITS.get(path);
        return count == null ? 0 : count.get();
    }

    /** Whether the backend knows this account id. */
    public static boolean knows(String accountId) {
        return ACCOUNTS.containsKey(accountId);
    }

    private static boolean counted(HttpExchange exchange, String path) throws IOException {
        HITS.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
        String host = exchange.getRequestHeaders().getFirst("Host");
        HITS.computeIfAbsent(host + path, p -> new AtomicInteger()).incrementAndGet();
        for (String prefix : System.getProperty(FAIL_PROPERTY, "").split(",")) {
            if (!prefix.isEmpty() && path.startsWith(prefix)) {
                send(exchange, 503, message("Unavailable"));
                return false;
            }
        }
        return true;
    }

    private static void handleApi(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!counted(exchange, path)) {
            return;
        }
        String caller = exchange.getRemoteAddress().getAddress().getHostAddress();
        JsonObject body = readBody(exchange);
        Map<String, String> query = query(exchange);
        JsonObject answer = new JsonObject();
        switch (path) {
            case "/ip/": {
                byte[] text = caller.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, text.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(text);
                }
                return;
            }
            case "/ipinfo/":
                answer.addProperty(Constants.JSON_IP, caller);
                send(exchange, 200, answer);
                return;
            case "/api/register": {
                Account account = ACCOUNTS.get(string(body, Constants.KEY_ACCOUNT_ID));
                if (account == null) {
                    account = new Account();
                    ACCOUNTS.put(account.id, account);
                }
                account.pushToken = string(body, Constants.KEY_PUSH_TOKEN);
                answer.addProperty(Constants.JSON_MESSAGE, account.message());
                answer.addProperty(Constants.KEY_ACCOUNT_ID, account.id);
                answer.addProperty(Constants.KEY_ACCOUNT_TOKEN, account.token);
                send(exchange, 200, wrap(Constants.JSON_DATA, wrap(Constants.JSON_ACCOUNT, answer)));
                return;
            }
            case "/api/status": {
                Account account = ACCOUNTS.get(string(body, Constants.KEY_ACCOUNT_ID));
                if (account == null) {
                    answer.addProperty(Constants.JSON_REREGISTER, true);
                } else {
                    account.pushToken = string(body, Constants.KEY_PUSH_TOKEN);
                    answer.addProperty(Constants.JSON_MESSAGE, account.message());
                    answer.addProperty(Constants.KEY_ACTIVE, account.active);
                }
                send(exchange, 200, answer);
                return;
            }
            case "/api/servers": {
                Account account = ACCOUNTS.get(query.getOrDefault(Constants.KEY_ACCOUNT_ID, ""));
                JsonArray list = new JsonArray();
                for (JsonElement item : servers) {
                    JsonObject server = item.getAsJsonObject().deepCopy();
                    // A restricted server is open to active accounts only.
                    if (server.get(Constants.JSON_RESTRICTED).getAsBoolean()) {
                        server.addProperty(Constants.JSON_ALLOWED, account != null && account.active);
                    }
                    list.add(server);
                }
                send(exchange, 200, wrap(Constants.JSON_DATA, wrap(Constants.JSON_SERVERS, list)));
                return;
            }
            case "/api/app-config": {
                Account account = null;
                for (Account known : ACCOUNTS.values()) {
                    if (known.token.equals(string(body, Constants.KEY_ACCOUNT_TOKEN))) {
                        account = known;
                    }
                }
                if (account == null) {
                    send(exchange, 404, message("Unknown account"));
                    return;
                }
                // The rating prompt is offered until it has been shown three times.
                answer.addProperty(Constants.RATE_PROMPT_ENABLED, account.ratePrompts.get() < 3);
                answer.addProperty(Constants.RATE_REFERENCE_TIME, account.createdAt);
                send(exchange, 200, answer);
                return;
            }
            case "/api/rate": {
                Account account = ACCOUNTS.get(query.getOrDefault(Constants.KEY_ACCOUNT_ID, ""));
                if (account == null) {
                    send(exchange, 404, message("Unknown account"));
                    return;
                }
                account.ratePrompts.incrementAndGet();
                send(exchange, 200, message("Recorded"));
                return;
            }
            case "/api/code": {
                // A code is another account's id; each account may redeem one code.
                Account user = ACCOUNTS.get(string(body, Constants.KEY_ACCOUNT_ID));
                Account owner = ACCOUNTS.get(string(body, "code"));
                if (user == null || owner == null) {
                    send(exchange, 404, message("Unknown code"));
                } else if (owner == user || user.redeemed) {
                    send(exchange, 409, message("This code can't be used"));
                } else {
                    user.redeemed = true;
                    user.active = true;
                    owner.active = true;
                    send(exchange, 200, message("Code accepted"));
                }
                return;
            }
            default:
                send(exchange, 404, message("Not found"));
        }
    }

    /** A server's own config call: an interface address for the client's key, and the server's endpoint and key. */
    private static void handleConfig(String host, HttpExchange exchange) throws IOException {
        if (!counted(exchange, "/config")) {
            return;
        }
        String clientKey = string(readBody(exchange), Constants.KEY_PUBLIC_KEY);
        try {
            Key.fromBase64(clientKey);
        } catch (KeyFormatException e) {
            send(exchange, 400, message("Bad public key"));
            return;
        }
        String address;
        synchronized (PEERS) {
            address = PEERS.get(host + " " + clientKey);
            if (address == null) {
                address = "10.7.0." + (PEERS.size() + 2) + "/32";
                PEERS.put(host + " " + clientKey, address);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty(Constants.JSON_IP, address);
        answer.addProperty(Constants.JSON_ENDPOINT, host + ":51820");
        answer.addProperty(Constants.JSON_PUBLIC_KEY, SERVER_KEYS.get(host).getPublicKey().toBase64());
        send(exchange, 200, answer);
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private static JsonObject message(String text) {
        JsonObject object = new JsonObject();
        object.addProperty(Constants.JSON_MESSAGE, text);
        return object;
    }

    private static void send(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
