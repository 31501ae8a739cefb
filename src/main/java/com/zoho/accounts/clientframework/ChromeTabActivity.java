package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import auth.oauth.AuthManager;

/**
 * The browser step of the sign-in: opens the authorize URL (extra "com.zoho.accounts.url") in a
 * Custom Tab. The redirect reaches IAMRedirectionActivity, whose AuthManager.handleRedirect clears
 * userClosing and brings this activity back with "isUserClosing" false; it then finishes. Coming
 * back with userClosing still set means the user closed the tab: the sign-in ends as
 * user_cancelled.
 */
public class ChromeTabActivity extends Activity {
    /** The tab is open over this activity. */
    public boolean tabOpened;
    /** Set until the redirect arrives. */
    public boolean userClosing = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AuthManager.chromeTabActivity = this;
        Uri url = Uri.parse(getIntent().getStringExtra("com.zoho.accounts.url"));
        new CustomTabsIntent.Builder().build().launchUrl(this, url);
    }

    @Override
    protected void onPause() {
        super.onPause();
        tabOpened = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        userClosing = intent.getBooleanExtra("isUserClosing", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!tabOpened) {
            return;
        }
        AuthManager.chromeTabActivity = null;
        if (userClosing && AuthManager.tokenListener != null) {
            AuthManager.tokenListener.onTokenFetchFailed(IAMErrorCodes.user_cancelled);
        }
        finish();
    }
}
