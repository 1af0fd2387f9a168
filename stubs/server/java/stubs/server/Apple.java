package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.ReplacementServer.Req;

/**
 * Plays Sign in with Apple (Apple's servers can't be had here), together with the insurer's page Apple posts back to,
 * which hands the app the client secret: "/apple/auth/authorize" shows a form asking for the Apple ID's e-mail and,
 * once it is given, redirects to the request's redirect_uri with an authorization code, the state and a client_secret;
 * "/apple/auth/token" (grant_type=authorization_code) exchanges that code, once, with that secret for tokens whose
 * id_token (a JWT signed HS256 with this server's key) carries the e-mail.
 */
final class Apple {

    private static final class Grant {
        final String email;
        final String clientSecret;

        Grant(String email, String clientSecret) {
            this.email = email;
            this.clientSecret = clientSecret;
        }
    }

    private final ReplacementServer server;
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] key = new byte[32];

    private Apple(ReplacementServer server) {
        this.server = server;
        random.nextBytes(key);
    }

    static void register(HttpServer http, ReplacementServer server) {
        Apple apple = new Apple(server);
        http.createContext("/apple/auth/authorize", apple::authorize);
        http.createContext("/apple/auth/token", apple::token);
    }

    private void authorize(HttpExchange ex) throws IOException {
        Req r = ReplacementServer.parse(ex);
        if (r.p("redirect_uri").isEmpty() || !r.p("response_type").equals("code")) {
            ReplacementServer.send(ex, 400, "text/plain", "invalid_request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            String page = "<html><body><h3>Sign in with Apple</h3><form method=\"post\">Apple ID <input name=\"email\" type=\"email\">"
                    + " <input type=\"submit\" value=\"Continue\"></form></body></html>";
            ReplacementServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String code = token();
        Grant grant = new Grant(r.p("email"), token());
        // A code here stays redeemable until its one use at the token endpoint, however late,
        // while Apple's own codes also lapse five minutes after they are issued.
        grants.put(code, grant);
        ReplacementServer.log("apple sign-in of " + grant.email);
        String redirect = r.p("redirect_uri") + (r.p("redirect_uri").contains("?") ? "&" : "?") + "code=" + enc(code)
                + "&state=" + enc(r.p("state")) + "&client_secret=" + enc(grant.clientSecret);
        ex.getResponseHeaders().set("Location", redirect);
        ReplacementServer.send(ex, 302, "text/plain", new byte[0]);
    }

    private void token(HttpExchange ex) throws IOException {
        Req r = ReplacementServer.parse(ex);
        Grant grant = grants.remove(r.p("code"));
        String error = !r.p("grant_type").equals("authorization_code") ? "unsupported_grant_type"
                : grant == null ? "invalid_grant" : !grant.clientSecret.equals(r.p("client_secret")) ? "invalid_client" : null;
        JsonObject answer = new JsonObject();
        if (error != null) {
            answer.addProperty("error", error);
            ReplacementServer.send(ex, 400, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("kid", "replacement-server");
        header.addProperty("alg", "HS256");
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", server.base);
        claims.addProperty("aud", r.p("client_id"));
        claims.addProperty("exp", now + 600);
        claims.addProperty("iat", now);
        // Apple's sub is an opaque identifier of its own, but here it is the name-based UUID of
        // the lower-cased e-mail, so one address always gets the same sub.
        claims.addProperty("sub", UUID.nameUUIDFromBytes(grant.email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString());
        claims.addProperty("email", grant.email);
        claims.addProperty("email_verified", "true");
        // Apple signs its id_token RS256 with keys it publishes, but this one is HS256 under a key
        // drawn at random in register, so a client checking against Apple's keys would reject it.
        String signed = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "." + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        answer.addProperty("access_token", token());
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", 3600);
        answer.addProperty("refresh_token", token());
        answer.addProperty("id_token", signed + "." + b64(hmac(signed)));
        ReplacementServer.send(ex, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return b64(bytes);
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
