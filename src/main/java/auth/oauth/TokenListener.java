/*
 * Callbacks for a token fetch: a start signal, then either a TokenResult on success or an error
 * code.
 */
package auth.oauth;

import com.zoho.accounts.clientframework.IAMErrorCodes;

public interface TokenListener {
    void onTokenFetchComplete(TokenResult tokenResult);

    void onTokenFetchFailed(IAMErrorCodes iamErrorCodes);

    void onTokenFetchInitiated();
}
