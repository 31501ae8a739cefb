/*
 * Immutable outcome of a token fetch: the token, its remaining lifetime in milliseconds and a
 * status code. The two-argument constructor marks success with OK. The status-only constructor
 * sets a null token and an expiresIn of -1.
 */
package auth.oauth;

import com.zoho.accounts.clientframework.IAMErrorCodes;

public final class TokenResult {
    public final String token;
    public final long expiresIn;
    public final IAMErrorCodes status;

    public TokenResult(IAMErrorCodes status) {
        this(null, -1L, status);
    }

    public TokenResult(String str, long j) {
        this(str, j, IAMErrorCodes.OK);
    }

    public TokenResult(String str, long j, IAMErrorCodes iamErrorCodes) {
        this.token = str;
        this.expiresIn = j;
        this.status = iamErrorCodes;
    }

    public final String toString() {
        return "token='" + this.token + ", expiresIn=" + this.expiresIn + ", status=" + this.status;
    }
}
