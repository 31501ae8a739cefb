package standin.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the accounts (sign-in) server, on loopback; not the real service. It knows one
 * OAuth client (id, secret, redirect URI), issues authorization codes (the browser step signs in
 * one user at once), exchanges them, user tokens, JWTs and Google ID tokens for access and refresh
 * tokens, refreshes and revokes them, and refuses any code or token it did not issue
 * ("invalid_code") and any other client ("invalid_client"). Each user token, JWT and Google ID
 * token (from issueUserToken and issueGoogleIdToken: the host's backend and Google's sign-in play
 * no part here) stands for a user of its own; userOf tells a portal whose an access token is.
 * Paths are those under /accounts/op/{portalId}/oauth/v2/; expires_in is in milliseconds.
 */
public final class AccountsServer {
    private final HttpServer server;
    public final String clientId;
    public final String clientSecret;
    public final String redirectUri;
    private final String browserUser;
    private final SecureRandom random = new SecureRandom();
    /** code -> user */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    /** user token -> [its parameter name, user] */
    private final Map<String, String[]> userTokens = new ConcurrentHashMap<>();
    /** Google ID token -> user */
    private final Map<String, String> googleIdTokens = new ConcurrentHashMap<>();
    /** refresh token -> user */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    /** access token -> [expiry millis, refresh token it belongs to] */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    /** Lifetime of the access tokens it issues from now on. */
    public volatile long accessTokenLifetime = 3600000L;

    public AccountsServer(String clientId, String clientSecret, String redirectUri) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
        browserUser = newUserId();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/accounts/op/", this::handle);
        server.start();
    }

    /** The accounts URL setting's value. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A user token ("user_token") or JWT ("jwt_token") that the host's backend would hand its app. */
    public String issueUserToken(boolean jwt) {
        String token = newToken();
        userTokens.put(token, new String[] {jwt ? "jwt_token" : "user_token", newUserId()});
        return token;
    }

    /** An ID token that Google's sign-in would hand the device. */
    public String issueGoogleIdToken() {
        String token = newToken();
        googleIdTokens.put(token, newUserId());
        return token;
    }

    /** Whether an access token is one it issued, not expired nor revoked. */
    public boolean isValidAccessToken(String token) {
        return userOf(token) != null;
    }

    /** The user a valid access token stands for, else null. */
    public String userOf(String token) {
        Object[] entry = token == null ? null : accessTokens.get(token);
        return entry != null && (Long) entry[0] > System.currentTimeMillis() ? refreshTokens.get((String) entry[1]) : null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        String op = path.substring(path.indexOf("/oauth/v2/") + "/oauth/v2/".length());
        if (op.equals("mobile/auth")) {
            authorize(exchange, params);
            return;
        }
        String body;
        if (op.equals("token/revoke")) {
            body = refreshTokens.remove(String.valueOf(params.get("token"))) == null ? error("invalid_code") : revoke(params.get("token"));
        } else if (!clientId.equals(params.get("client_id")) || !clientSecret.equals(params.get("client_secret"))) {
            body = error("invalid_client");
        } else if (op.equals("token") && "authorization_code".equals(params.get("grant_type"))) {
            String user = codes.remove(String.valueOf(params.get("code")));
            body = user == null ? error("invalid_code") : tokens(user);
        } else if (op.equals("token") && "refresh_token".equals(params.get("grant_type"))) {
            body = refreshTokens.containsKey(String.valueOf(params.get("refresh_token"))) ? accessToken(params.get("refresh_token"), "") : error("invalid_code");
        } else if (op.equals("mobile/remote/auth") && "client_mobile_sso".equals(params.get("grant_type"))) {
            String kind = params.containsKey("jwt_token") ? "jwt_token" : "user_token";
            String[] issued = userTokens.get(String.valueOf(params.get(kind)));
            body = issued != null && issued[0].equals(kind) ? tokens(issued[1]) : error("invalid_code");
        } else if (op.equals("native/token") && "native_mobile_token".equals(params.get("grant_type"))) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("authorization"));
            String user = googleIdTokens.get(authorization.replaceFirst("^Bearer ", ""));
            body = user != null ? tokens(user) : error("invalid_code");
        } else {
            body = error("general_error");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The browser step: signs the user in and redirects to the client's URI with a code. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        if (!clientId.equals(params.get("client_id")) || !redirectUri.equals(params.get("redirect_uri"))) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        String code = newToken();
        codes.put(code, browserUser);
        exchange.getResponseHeaders().set("Location", redirectUri + "?state=" + params.get("state") + "&code=" + code);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** A new grant for the user: an access token and its refresh token. */
    private String tokens(String user) {
        String refresh = newToken();
        refreshTokens.put(refresh, user);
        return accessToken(refresh, ",\"refresh_token\":\"" + refresh + "\"");
    }

    private String accessToken(String refresh, String more) {
        String access = newToken();
        accessTokens.put(access, new Object[] {System.currentTimeMillis() + accessTokenLifetime, refresh});
        return "{\"access_token\":\"" + access + "\"" + more + ",\"expires_in\":" + accessTokenLifetime
                + ",\"token_type\":\"Bearer\"}";
    }

    private String revoke(String refresh) {
        accessTokens.values().removeIf(entry -> refresh.equals(entry[1]));
        return "{\"status\":\"success\"}";
    }

    private String newUserId() {
        return "u" + newToken().substring(5, 13);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder("1000.");
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static String error(String name) {
        return "{\"error\":\"" + name + "\"}";
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String value) {
        return URLDecoder.decode(value, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
