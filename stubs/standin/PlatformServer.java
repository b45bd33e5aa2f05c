package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the platform's game server (the member, guest, task and payment hosts of
 * ApiClient), plain and in memory, on 127.0.0.1. It answers the endpoints the SDK calls with the
 * envelope {status, code, message, data, responseTime} and the fields the client reads; checks
 * the wg_sig the SignatureInterceptor adds (md5 of the sorted unprefixed parameters plus the
 * game's secret); keeps accounts, guests, tokens, sms codes, roles, task values, payments and
 * support requests. Error codes: 1001 bad signature, 1002 missing parameter, 1005 unknown
 * access token, 1006 access token expired, 1007 refresh token invalid, 1101 account exists,
 * 1102 wrong account or password, 1103 guest not found or wrong recover code, 1104 guest frozen,
 * 1105 server group unknown, 1201 wrong sms code, 1357 purchase already handled, 1363 purchase
 * data invalid. Start: {@code java standin.PlatformServer <port> <gameCode> <gameSecret>}, then
 * run the app with -Dobmevio.api.host=http://127.0.0.1:<port>.
 */
public class PlatformServer implements HttpHandler {

    static class Account {
        String uid;
        String username;
        String password;
        boolean loggedIn;
        String zone;
        String cellphone;
    }

    static class Guest {
        String id;
        String recoverCode;
        boolean frozen;
        String boundUid;
    }

    static class Token {
        final String uid;
        long expiresAt;

        Token(String uid, long expiresAt) {
            this.uid = uid;
            this.expiresAt = expiresAt;
        }
    }

    private static final Gson gson = new Gson();

    private final String gameCode;
    private final String gameSecret;
    private final int tokenLifetime;
    private final Random random = new Random();
    private HttpServer server;
    private int port;
    private int nextUid = 10000001;
    private int nextGuest = 1;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> socialAccounts = new HashMap<>();
    private final Map<String, Guest> guests = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> verifiedPhones = new HashMap<>();
    private final Map<String, Map<String, String>> roles = new HashMap<>();
    private final List<Map<String, String>> taskValues = new ArrayList<>();
    private final List<Map<String, Object>> payments = new ArrayList<>();
    private final List<Map<String, String>> supportRequests = new ArrayList<>();
    /** Game servers by group: group id -> (server code -> name). */
    private final Map<String, Map<String, String>> servers = new LinkedHashMap<>();
    private final Map<String, String> groups = new LinkedHashMap<>();

    /**
     * tokenLifetime is the access token lifetime in seconds, as sent in accessTokenExpired.
     */
    public PlatformServer(String gameCode, String gameSecret, int tokenLifetime) {
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        this.tokenLifetime = tokenLifetime;
        groups.put("1", "Group 1");
        groups.put("2", "Group 2");
        servers.put("1", singleton("s1001", "Server 1"));
        servers.put("2", singleton("s2001", "Server 2"));
    }

    private static Map<String, String> singleton(String key, String value) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put(key, value);
        return map;
    }

    public static void main(String[] args) throws IOException {
        PlatformServer server = new PlatformServer(args[1], args[2], 3600);
        server.start(Integer.parseInt(args[0]));
        System.out.println("platform server on " + server.url());
    }

    /** Listens on 127.0.0.1 at the port (0 picks a free one). */
    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The value for the obmevio.api.host setting. */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Makes every access token handed out so far expire now. */
    public synchronized void expireAccessTokens() {
        for (Token token : accessTokens.values()) {
            token.expiresAt = 0;
        }
    }

    public synchronized List<Map<String, Object>> payments() {
        return new ArrayList<>(payments);
    }

    public synchronized List<Map<String, String>> supportRequests() {
        return new ArrayList<>(supportRequests);
    }

    public synchronized List<Map<String, String>> taskValues() {
        return new ArrayList<>(taskValues);
    }

    /** The last code sent by sms to that phone (the stand-in sends no sms). */
    public synchronized String smsCode(String zone, String cellphone) {
        return smsCodes.get(zone + cellphone);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply extends RuntimeException {
        final int code;

        Reply(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String json;
        try {
            if (exchange.getRequestURI().getPath().equals("/replies")) {
                sendReplies(exchange);
                return;
            }
            String[] path = exchange.getRequestURI().getPath().split("/", 4);
            // "", "v2", game code, endpoint
            if (path.length < 4) {
                throw new Reply(404, "not found");
            }
            Map<String, String> params = new TreeMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            parse(readBody(exchange.getRequestBody()), params);
            Object data;
            synchronized (this) {
                checkSignature(path[2], params);
                data = answer(path[3], params);
            }
            json = envelope(1, 0, "", data);
        } catch (Reply reply) {
            json = envelope(0, reply.code, reply.getMessage(), null);
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The page the reply link opens: the support requests, none answered yet. */
    private void sendReplies(HttpExchange exchange) throws IOException {
        StringBuilder html = new StringBuilder("<html><body><h1>Support requests</h1><ul>");
        for (Map<String, String> request : supportRequests()) {
            html.append("<li>").append(request.get("content").replace("<", "&lt;")).append(" - no reply yet</li>");
        }
        byte[] bytes = html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** Adds the "wg_"-prefixed pairs of a query or form text, without the prefix. */
    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (name.startsWith("wg_")) {
                params.put(name.substring(3), value);
            }
        }
    }

    private String envelope(int status, int code, String message, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("code", code);
        body.put("message", message);
        body.put("data", data);
        body.put("responseTime", System.currentTimeMillis() / 1000);
        return gson.toJson(body);
    }

    private void checkSignature(String pathGameCode, Map<String, String> params) {
        String sig = params.remove("sig");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (!gameCode.equals(pathGameCode) || !gameCode.equals(params.get("game_code"))
                || sig == null || !sig.equals(md5(query + gameSecret))) {
            throw new Reply(1001, "signature invalid");
        }
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String need(Map<String, String> params, String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Reply(1002, name + " is required");
        }
        return value;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---------------------------------------------------------------- endpoints

    private Object answer(String endpoint, Map<String, String> p) {
        switch (endpoint) {
            case "platform/refresh-token": {
                String uid = refreshTokens.remove(need(p, "refresh_token"));
                if (uid == null) {
                    throw new Reply(1007, "refresh token invalid");
                }
                return tokens(uid);
            }
            case "platform/register": {
                String username = need(p, "username");
                if (accounts.containsKey(username)) {
                    throw new Reply(1101, "account already exists");
                }
                newAccount(username, need(p, "password"));
                return new HashMap<>();
            }
            case "platform/login": {
                Account account = accounts.get(need(p, "username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Reply(1102, "wrong account or password");
                }
                return login(account);
            }
            case "third-party/register": {
                String key = need(p, "source") + ":" + need(p, "open_id");
                Account account = socialAccounts.get(key);
                if (account == null) {
                    account = newAccount(null, null);
                    socialAccounts.put(key, account);
                }
                return login(account);
            }
            case "third-party/bind-account": {
                Account account = member(p);
                String username = need(p, "username");
                String phone = need(p, "zone") + need(p, "cellphone");
                if (!Boolean.TRUE.equals(verifiedPhones.get(phone))) {
                    throw new Reply(1201, "phone not verified");
                }
                if (accounts.containsKey(username)) {
                    throw new Reply(1101, "account already exists");
                }
                account.username = username;
                account.password = need(p, "password");
                account.zone = p.get("zone");
                account.cellphone = p.get("cellphone");
                accounts.put(username, account);
                return new HashMap<>();
            }
            case "sms/send": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(need(p, "zone") + need(p, "cellphone"), code);
                System.out.println("sms to +" + p.get("zone") + " " + p.get("cellphone") + ": " + code);
                return new HashMap<>();
            }
            case "sms/validate": {
                String phone = need(p, "zone") + need(p, "cellphone");
                if (!need(p, "code").equals(smsCodes.get(phone))) {
                    throw new Reply(1201, "verification code wrong");
                }
                smsCodes.remove(phone);
                verifiedPhones.put(phone, true);
                return new HashMap<>();
            }
            case "game/get-servers": {
                member(p);
                Map<String, Object> data = new HashMap<>();
                data.put("groups", groups);
                data.put("servers", servers);
                return data;
            }
            case "member/get-server-code":
                member(p);
                return serverCode(p);
            case "guest/get-server-code":
                guest(p);
                return serverCode(p);
            case "member/set-role": {
                Account account = member(p);
                Map<String, String> role = new HashMap<>();
                role.put("server_code", need(p, "server_code"));
                role.put("role_name", p.get("role_name"));
                role.put("game_uid", p.get("game_uid"));
                roles.put(account.uid + "/" + p.get("server_code"), role);
                return new HashMap<>();
            }
            case "task/add-value": {
                Account account = member(p);
                Map<String, String> value = new HashMap<>();
                value.put("uid", account.uid);
                // the daily login-continue value comes without a server code
                value.put("server_code", p.get("server_code"));
                value.put("type", need(p, "type"));
                value.put("value", p.get("value"));
                taskValues.add(value);
                return new HashMap<>();
            }
            case "service/get-categories":
                member(p);
                return categories();
            case "service/create": {
                Account account = member(p);
                Map<String, String> request = new HashMap<>();
                request.put("uid", account.uid);
                request.put("server_code", need(p, "server_code"));
                request.put("category", need(p, "category"));
                request.put("type", need(p, "type"));
                request.put("title", p.get("title"));
                request.put("content", need(p, "content"));
                supportRequests.add(request);
                return new HashMap<>();
            }
            case "service/get-reply-notify": {
                member(p);
                Map<String, Object> data = new HashMap<>();
                // nobody answers support requests here, so there are no unread replies
                data.put("count", 0);
                data.put("link", url() + "/replies");
                return data;
            }
            case "payment/get-list": {
                Account account = member(p);
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> payment : payments) {
                    String code = p.get("server_code");
                    if (account.uid.equals(payment.get("uid"))
                            && (code == null || code.isEmpty() || code.equals(payment.get("server_code")))) {
                        list.add(payment);
                    }
                }
                return list;
            }
            case "payment/google":
                return payGoogle(p);
            case "guest/create": {
                Guest guest = new Guest();
                guest.id = String.format("G%08d", nextGuest++);
                guest.recoverCode = Long.toString(Math.abs(random.nextLong()) % 2821109907456L, 36);
                guests.put(guest.id, guest);
                Map<String, Object> data = new HashMap<>();
                data.put("guest_id", guest.id);
                data.put("password", guest.recoverCode);
                return data;
            }
            case "guest/login": {
                Guest guest = guests.get(need(p, "guest_id"));
                if (guest == null || !md5(guest.recoverCode).equals(p.get("password"))) {
                    throw new Reply(1103, "guest not found or wrong recover code");
                }
                if (guest.frozen) {
                    throw new Reply(1104, "guest account frozen");
                }
                Map<String, Object> data = tokens(guest.id);
                data.put("platform_uid", guest.id);
                return data;
            }
            case "guest/bind-account": {
                Guest guest = guest(p);
                Account account = accounts.get(need(p, "username"));
                if (account == null || !account.password.equals(p.get("password"))) {
                    throw new Reply(1102, "wrong account or password");
                }
                guest.boundUid = account.uid;
                for (Map<String, Object> payment : payments) {
                    if (guest.id.equals(payment.get("uid"))) {
                        payment.put("uid", account.uid);
                    }
                }
                return login(account);
            }
            case "guest/freeze": {
                Guest guest = guest(p);
                if (!md5(guest.recoverCode).equals(p.get("password"))) {
                    throw new Reply(1103, "guest not found or wrong recover code");
                }
                guest.frozen = true;
                return new HashMap<>();
            }
            default:
                throw new Reply(404, "unknown endpoint " + endpoint);
        }
    }

    private Account newAccount(String username, String password) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.username = username;
        account.password = password;
        if (username != null) {
            accounts.put(username, account);
        }
        return account;
    }

    private Map<String, Object> tokens(String uid) {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, new Token(uid, now() + tokenLifetime));
        refreshTokens.put(refreshToken, uid);
        Map<String, Object> data = new HashMap<>();
        data.put("accessToken", accessToken);
        data.put("refreshToken", refreshToken);
        data.put("accessTokenExpired", tokenLifetime);
        data.put("refreshTokenExpired", tokenLifetime * 24L);
        return data;
    }

    private Map<String, Object> login(Account account) {
        Map<String, Object> data = tokens(account.uid);
        boolean playedGame = false;
        for (String key : roles.keySet()) {
            playedGame |= key.startsWith(account.uid + "/");
        }
        data.put("platform_uid", account.uid);
        data.put("username", account.username);
        data.put("played_game", playedGame);
        data.put("first_login", !account.loggedIn);
        account.loggedIn = true;
        return data;
    }

    /** The account of the access token; 1005 when unknown, 1006 when expired. */
    private Account member(Map<String, String> p) {
        Token token = accessTokens.get(p.get("access_token") == null ? "" : p.get("access_token"));
        if (token == null) {
            throw new Reply(1005, "access token invalid");
        }
        if (token.expiresAt < now()) {
            throw new Reply(1006, "access token expired");
        }
        for (Account account : accounts.values()) {
            if (account.uid.equals(token.uid)) {
                return account;
            }
        }
        for (Account account : socialAccounts.values()) {
            if (account.uid.equals(token.uid)) {
                return account;
            }
        }
        Account guestAccount = new Account();
        guestAccount.uid = token.uid;
        return guestAccount;
    }

    private Guest guest(Map<String, String> p) {
        Guest guest = guests.get(need(p, "guest_id"));
        if (guest == null) {
            throw new Reply(1103, "guest not found or wrong recover code");
        }
        return guest;
    }

    private Map<String, Object> serverCode(Map<String, String> p) {
        Map<String, String> group = servers.get(need(p, "server_group"));
        if (group == null) {
            throw new Reply(1105, "server group unknown");
        }
        Map<String, Object> data = new HashMap<>();
        data.put("server_code", group.keySet().iterator().next());
        return data;
    }

    private Map<String, Object> categories() {
        Map<String, String> categories = new LinkedHashMap<>();
        categories.put("1", "Account");
        categories.put("2", "Payment");
        Map<String, Map<String, Object>> types = new LinkedHashMap<>();
        types.put("1", questionTypes("11", "Login", "I cannot log in to my account.", "12", "Binding", "I cannot bind my account."));
        types.put("2", questionTypes("21", "Missing item", "I paid but did not get the item.", "22", "Refund", "I would like a refund."));
        Map<String, Object> data = new HashMap<>();
        data.put("categories", categories);
        data.put("types", types);
        return data;
    }

    private static Map<String, Object> questionTypes(String... idNameContent) {
        Map<String, Object> types = new LinkedHashMap<>();
        for (int i = 0; i < idNameContent.length; i += 3) {
            Map<String, String> type = new LinkedHashMap<>();
            type.put("id", idNameContent[i]);
            type.put("name", idNameContent[i + 1]);
            type.put("content", idNameContent[i + 2]);
            types.put(idNameContent[i], type);
        }
        return types;
    }

    @SuppressWarnings("unchecked")
    private Object payGoogle(Map<String, String> p) {
        String uid;
        String guestId = p.get("guest_id");
        if (guestId != null && !guestId.isEmpty() && (p.get("access_token") == null || p.get("access_token").isEmpty())) {
            uid = guest(p).id;
        } else {
            uid = member(p).uid;
        }
        String serverCode = need(p, "server_code");
        Map<String, Object> purchase;
        try {
            purchase = gson.fromJson(need(p, "inapp_purchase_data"), Map.class);
        } catch (RuntimeException e) {
            purchase = null;
        }
        if (purchase == null || purchase.get("purchaseToken") == null || need(p, "inapp_data_signature").isEmpty()) {
            throw new Reply(1363, "purchase data invalid");
        }
        for (Map<String, Object> payment : payments) {
            if (purchase.get("purchaseToken").equals(payment.get("purchase_token"))) {
                throw new Reply(1357, "purchase already handled");
            }
        }
        Map<String, Object> payment = new LinkedHashMap<>();
        payment.put("order_pay_id", purchase.get("orderId") == null ? "GPA." + payments.size() : purchase.get("orderId"));
        payment.put("exchange_finished_date", now());
        payment.put("twd_money", 0);
        payment.put("exchange_status", 1);
        payment.put("uid", uid);
        payment.put("server_code", serverCode);
        payment.put("role_name", p.get("role_name"));
        payment.put("product_id", purchase.get("productId"));
        payment.put("purchase_token", purchase.get("purchaseToken"));
        payments.add(payment);
        return new HashMap<>();
    }
}
