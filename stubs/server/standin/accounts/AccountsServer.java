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
 * OAuth client, issues authorization codes (the browser step signs in its one user at once),
 * exchanges them, user tokens, JWTs and Google ID tokens for access and refresh tokens, refreshes
 * and revokes them, and refuses any code or token it did not issue ("invalid_code") and any other
 * client ("invalid_client"). User tokens, JWTs and Google ID tokens come from issueUserToken and
 * issueGoogleIdToken: the host's backend and Google's sign-in play no part here. Paths are those
 * under /accounts/op/{portalId}/oauth/v2/; expires_in is in milliseconds.
 */
public final class AccountsServer {
    private final HttpServer server;
    private final String clientId;
    private final String clientSecret;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> googleIdTokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<>();
    /** access token -> [expiry millis, refresh token it belongs to] */
    private final Map<String, Object[]> accessTokens = new ConcurrentHashMap<>();
    /** Lifetime of the access tokens it issues from now on. */
    public volatile long accessTokenLifetime = 3600000L;

    public AccountsServer(String clientId, String clientSecret) throws IOException {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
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
        userTokens.put(token, jwt ? "jwt_token" : "user_token");
        return token;
    }

    /** An ID token that Google's sign-in would hand the device. */
    public String issueGoogleIdToken() {
        String token = newToken();
        googleIdTokens.put(token, true);
        return token;
    }

    /** Whether an access token is one it issued, not expired nor revoked. */
    public boolean isValidAccessToken(String token) {
        Object[] entry = token == null ? null : accessTokens.get(token);
        return entry != null && (Long) entry[0] > System.currentTimeMillis();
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
            body = codes.remove(String.valueOf(params.get("code"))) == null ? error("invalid_code") : tokens();
        } else if (op.equals("token") && "refresh_token".equals(params.get("grant_type"))) {
            body = refreshTokens.containsKey(String.valueOf(params.get("refresh_token"))) ? accessToken(params.get("refresh_token"), "") : error("invalid_code");
        } else if (op.equals("mobile/remote/auth") && "client_mobile_sso".equals(params.get("grant_type"))) {
            String kind = params.containsKey("jwt_token") ? "jwt_token" : "user_token";
            body = kind.equals(userTokens.get(String.valueOf(params.get(kind)))) ? tokens() : error("invalid_code");
        } else if (op.equals("native/token") && "native_mobile_token".equals(params.get("grant_type"))) {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("authorization"));
            body = googleIdTokens.containsKey(authorization.replaceFirst("^Bearer ", "")) ? tokens() : error("invalid_code");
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

    /** The browser step: signs the user in and redirects with a code, or with the error. */
    private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
        String redirect = params.get("redirect_uri") + "?state=" + params.get("state");
        if (clientId.equals(params.get("client_id"))) {
            String code = newToken();
            codes.put(code, String.valueOf(params.get("scope")));
            redirect += "&code=" + code;
        } else {
            redirect += "&error=invalid_client";
        }
        exchange.getResponseHeaders().set("Location", redirect);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** A new grant: an access token and its refresh token. */
    private String tokens() {
        String refresh = newToken();
        refreshTokens.put(refresh, true);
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
