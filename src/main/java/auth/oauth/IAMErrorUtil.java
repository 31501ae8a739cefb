package auth.oauth;

import com.zoho.accounts.clientframework.IAMErrorCodes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes the values the sign-in requests send, and maps error names to IAMErrorCodes.
 */
public final class IAMErrorUtil {
    private IAMErrorUtil() {
    }

    /**
     * A stored credential as it goes into a request: URL-encoded; null stays null.
     */
    public static String normalize(String value) {
        return value == null ? null : encode(value);
    }

    /**
     * URL-encodes one value (UTF-8).
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encodes the value of each name=value pair of an "&"-joined query string.
     */
    public static String encodeParams(String params) {
        StringBuilder encoded = new StringBuilder();
        for (String pair : params.split("&")) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            int eq = pair.indexOf('=');
            encoded.append(eq < 0 ? pair : pair.substring(0, eq + 1) + encode(pair.substring(eq + 1)));
        }
        return encoded.toString();
    }

    /**
     * The code named by an error name; any other text (a message, null) is general_error.
     */
    public static IAMErrorCodes getErrorCode(String error) {
        for (IAMErrorCodes code : IAMErrorCodes.values()) {
            if (code.name().equals(error)) {
                return code;
            }
        }
        return IAMErrorCodes.general_error;
    }

    /**
     * The code for a failure described by a message.
     */
    public static IAMErrorCodes errorFor(String message) {
        return getErrorCode(message);
    }
}
