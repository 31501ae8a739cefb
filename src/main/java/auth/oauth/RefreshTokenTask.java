/*
 * Runs TokenRefresher.refreshAndNotify for one token row off the main thread, so the network call
 * and database update happen in the background and the listener is called on that worker thread.
 */
package auth.oauth;

import android.os.AsyncTask;

import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * Refreshes the access token of the given token row in the background.
 */
public final class RefreshTokenTask extends AsyncTask<Void, Void, Void> {
    public final TokenListener listener;
    public final TokenTable tokenTable;
    /**
     * Passed as checkExpiry, so the stored expiry gets no early margin.
     */
    public final boolean forceRefresh = false;
    public final TokenRefresher refresher;

    public RefreshTokenTask(TokenRefresher refresher, TokenListener listener, TokenTable tokenTable) {
        this.refresher = refresher;
        this.tokenTable = tokenTable;
        this.listener = listener;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        refresher.refreshAndNotify(tokenTable, listener, forceRefresh);
        return null;
    }
}
