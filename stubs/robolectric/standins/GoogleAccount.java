package standins;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the Google account on the phone, from which the sign-in stand-ins answer. Its ID
 * token is an unsigned JWT whose audience is the server client id that the request names.
 */
public final class GoogleAccount {
    /** The account's email; null plays a phone with no Google account. */
    public static String email = "player@example.com";

    public static String id() {
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String idToken(String serverClientId) {
        String claims = "{\"iss\":\"https://accounts.google.com\",\"aud\":" + JSONObject.quote(serverClientId)
                + ",\"sub\":" + JSONObject.quote(id()) + ",\"email\":" + JSONObject.quote(email) + "}";
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        return encoder.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".";
    }
}
