package io.torderex.stub;

import static app.vpn.support.Constants.*;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import com.wireguard.crypto.*;
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend and the two public "what is my IP" services, which can't be had
 * here: a small working server on this machine's loopback (JDK com.sun.net.httpserver).
 *
 * <p>{@code start()} (once per JVM) listens on 127.0.0.1 at the port Constants builds every URL
 * from (system property "torderex.port"): /api/register, status, servers, app-config, rate, code;
 * /ip/ (plain text) and /ipinfo/ (JSON) echo the caller's address. Each server in
 * stubs/server/resources/stub-servers.json serves its own /config on its 127.0.0.x host, same port.
 * JSON field names are the Constants values. For tests: {@code fail("/api/")} makes calls under
 * those path prefixes answer 503 until {@code fail()}; {@code hits(path)} counts the calls (also
 * per "host:port/path"); {@code knows(accountId)} tells whether an account is registered. The
 * app's answers arrive on the main looper, so a waiting caller lets looper time pass as it polls.
 */
public final class StubServer {
    private static final String FAIL_PROPERTY = "torderex.fail";
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    private static final Map<String, AtomicInteger> HITS = new ConcurrentHashMap<>();
    /** Interface address of each client key, per server: "host key" -> address. */
    private static final Map<String, String> PEERS = new HashMap<>();
    private static volatile JsonArray servers;

    /** A registered account. A redeemed code makes both its user and its owner active. */
    private static final class Account {
        final String id = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString().replace("-", "");
        final long createdAt = System.currentTimeMillis();
        final AtomicInteger ratePrompts = new AtomicInteger();
        volatile boolean active;
        volatile boolean redeemed;

        String message() {
            return active ? "Premium access is active" : "Free access";
        }
    }

    public static synchronized void start() {
        if (servers != null) {
            return;
        }
        JsonArray list = JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/stub-servers.json"), UTF_8)).getAsJsonArray();
        try {
            listen("127.0.0.1", "/", StubServer::handleApi);
            for (JsonElement server : list) {
                String host = server.getAsJsonObject().get(KEY_SERVER).getAsString();
                KeyPair keys = new KeyPair();
                listen(host, "/config", exchange -> handleConfig(host, keys, exchange));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        servers = list;
    }

    private static void listen(String host, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), Integer.parseInt(PORT)), 0);
        server.createContext(path, handler);
        server.start();
    }

    /** Calls under these path prefixes answer 503 from now on; none clears it. */
    public static void fail(String... pathPrefixes) {
        System.setProperty(FAIL_PROPERTY, String.join(",", pathPrefixes));
    }

    /** How many calls reached this path, or this path on one host ("localhost:8080/api/register"). */
    public static int hits(String path) {
        return HITS.getOrDefault(path, new AtomicInteger()).get();
    }

    /** Whether the backend knows this account id. */
    public static boolean knows(String accountId) {
        return ACCOUNTS.containsKey(accountId);
    }

    private static boolean counted(HttpExchange exchange, String path) throws IOException {
        for (String key : new String[]{path, exchange.getRequestHeaders().getFirst("Host") + path}) {
            HITS.computeIfAbsent(key, k -> new AtomicInteger()).incrementAndGet();
        }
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
        // The account's id comes in the body, or for GET servers and POST rate in the query.
        String id = string(body, KEY_ACCOUNT_ID);
        Account account = ACCOUNTS.get(id.isEmpty() ? query(exchange, KEY_ACCOUNT_ID) : id);
        switch (path) {
            case "/ip/":
                send(exchange, 200, caller);
                return;
            case "/ipinfo/":
                send(exchange, 200, Map.of(JSON_IP, caller));
                return;
            case "/api/register":
                if (account == null) {
                    account = new Account();
                    ACCOUNTS.put(account.id, account);
                }
                send(exchange, 200, Map.of(JSON_DATA, Map.of(JSON_ACCOUNT,
                        Map.of(JSON_MESSAGE, account.message(), KEY_ACCOUNT_ID, account.id, KEY_ACCOUNT_TOKEN, account.token))));
                return;
            case "/api/status":
                send(exchange, 200, account == null ? Map.of(JSON_REREGISTER, true)
                        : Map.of(JSON_MESSAGE, account.message(), KEY_ACTIVE, account.active));
                return;
            case "/api/servers":
                JsonArray list = servers.deepCopy();
                for (JsonElement server : list) {
                    // A restricted server is open to active accounts only.
                    if (server.getAsJsonObject().get(JSON_RESTRICTED).getAsBoolean()) {
                        server.getAsJsonObject().addProperty(JSON_ALLOWED, account != null && account.active);
                    }
                }
                send(exchange, 200, Map.of(JSON_DATA, Map.of(JSON_SERVERS, list)));
                return;
            case "/api/app-config":
                String token = string(body, KEY_ACCOUNT_TOKEN);
                account = ACCOUNTS.values().stream().filter(known -> known.token.equals(token)).findAny().orElse(null);
                if (account == null) {
                    send(exchange, 404, message("Unknown account"));
                } else {
                    // The rating prompt is offered until it has been shown three times.
                    send(exchange, 200, Map.of(RATE_PROMPT_ENABLED, account.ratePrompts.get() < 3, RATE_REFERENCE_TIME, account.createdAt));
                }
                return;
            case "/api/rate":
                if (account == null) {
                    send(exchange, 404, message("Unknown account"));
                } else {
                    account.ratePrompts.incrementAndGet();
                    send(exchange, 200, message("Recorded"));
                }
                return;
            case "/api/code":
                // A code is another account's id; each account may redeem one code.
                Account owner = ACCOUNTS.get(string(body, "code"));
                if (account == null || owner == null) {
                    send(exchange, 404, message("Unknown code"));
                } else if (owner == account || account.redeemed) {
                    send(exchange, 409, message("This code can't be used"));
                } else {
                    account.redeemed = account.active = owner.active = true;
                    send(exchange, 200, message("Code accepted"));
                }
                return;
            default:
                send(exchange, 404, message("Not found"));
        }
    }

    /** A server's own config call: an interface address for the client's key, and the server's endpoint and key. */
    private static void handleConfig(String host, KeyPair keys, HttpExchange exchange) throws IOException {
        if (!counted(exchange, "/config")) {
            return;
        }
        String clientKey = string(readBody(exchange), KEY_PUBLIC_KEY);
        try {
            Key.fromBase64(clientKey);
        } catch (KeyFormatException e) {
            send(exchange, 400, message("Bad public key"));
            return;
        }
        String address;
        synchronized (PEERS) {
            address = PEERS.computeIfAbsent(host + " " + clientKey, peer -> "10.7.0." + (PEERS.size() + 2) + "/32");
        }
        send(exchange, 200, Map.of(JSON_IP, address, JSON_ENDPOINT, host + ":51820",
                JSON_PUBLIC_KEY, keys.getPublicKey().toBase64()));
    }

    /** The request's JSON body, or an empty object. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try {
            return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), UTF_8);
            }
        }
        return "";
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> message(String text) {
        return Map.of(JSON_MESSAGE, text);
    }

    /** A String answers as plain text, anything else as JSON. */
    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        boolean text = answer instanceof String;
        byte[] bytes = (text ? (String) answer : new Gson().toJsonTree(answer).toString()).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
