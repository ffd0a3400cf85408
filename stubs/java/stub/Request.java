/*
 * Part of the stand-in for the app's HTTPS service (stubs/): one request as the app sends it, with
 * its form values decrypted and its JWT verified.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import io.jsonwebtoken.Claims;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Request {

    public final String body;
    public final Claims claims;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, String> query = new HashMap<>();

    private Request(String body, Claims claims) {
        this.body = body;
        this.claims = claims;
    }

    static Request read(HttpExchange exchange) throws IOException, Protocol.Refused {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(body, Protocol.verify(exchange.getRequestHeaders().getFirst("Authorization")));
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            split(rawQuery, request.query, false);
        }
        if (body.contains("=")) {
            split(body, request.params, true);
        }
        return request;
    }

    private static void split(String form, Map<String, String> into, boolean encrypted) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            try {
                into.put(key, encrypted ? Protocol.decryptValue(value) : value);
            } catch (Exception e) {
                throw new IOException("undecryptable value for " + key, e);
            }
        }
    }

    public String param(String key) {
        return params.get(key);
    }

    /** The JWT's user claim: the login name of the app's session. */
    public String user() {
        return claims.get("user", String.class);
    }
}
