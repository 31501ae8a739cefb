package auth.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.clientframework.GoogleSigninActivity;
import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.accounts.AccountsServer;

/** The sign-in jobs through AuthManager, against the accounts stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    static final String PORTAL = "portal1";
    AccountsServer server;
    AuthManager auth;
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AuthManager.instance = null;
        AuthManager.tokenListener = null;
        AuthManager.chromeTabActivity = null;
        TokenDatabase.instance = null;
        TokenRefresher.instance = null;
        server = new AccountsServer("1000.CLIENT", "c0ffee");
        auth = AuthManager.getInstance(app);
        auth.configure(server.url(), "hostapp://oauth", "1000.CLIENT", "c0ffee", PORTAL);
    }

    @After
    public void tearDown() {
        TokenDatabase.database.close();
        server.stop();
    }

    @Test
    public void browserSignInStoresTheExchangedTokens() throws Exception {
        Result result = new Result();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        auth.presentLoginScreen(host, result, new HashMap<>());
        ChromeTabActivity tab = Robolectric.buildActivity(ChromeTabActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent browser = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        auth.handleRedirect(redirect(follow(browser.getData())));
        await(result::done);

        assertEquals(IAMErrorCodes.OK, result.complete.status);
        assertTrue(server.isValidAccessToken(result.complete.token));
        assertEquals(result.complete.token, TokenDatabase.findToken(PORTAL).b);
        assertTrue(auth.hasStoredUser());
    }

    @Test
    public void refusedCodesAndTokensReachTheListenerWithTheirCode() throws Exception {
        Result code = new Result();
        AuthManager.tokenListener = code;
        auth.handleRedirect(redirect(Uri.parse("hostapp://oauth?state=s&code=1000.notissued")));
        await(code::done);
        assertEquals(IAMErrorCodes.invalid_code, code.failed);

        Result denied = new Result();
        AuthManager.tokenListener = denied;
        auth.handleRedirect(redirect(Uri.parse("hostapp://oauth?state=s&error=access_denied")));
        assertEquals(IAMErrorCodes.access_denied, denied.failed);

        Result jwt = new Result();
        auth.loginWithUserToken("1000.notissued", true, jwt);
        await(jwt::done);
        assertEquals(IAMErrorCodes.invalid_code, jwt.failed);
        assertFalse(auth.hasStoredUser());
    }

    @Test
    public void userTokenAndJwtSignIn() {
        Result user = new Result();
        auth.loginWithUserToken(server.issueUserToken(false), false, user);
        await(user::done);
        assertTrue(server.isValidAccessToken(user.complete.token));

        Result jwt = new Result();
        auth.loginWithUserToken(server.issueUserToken(true), true, jwt);
        await(jwt::done);
        assertTrue(server.isValidAccessToken(jwt.complete.token));
        assertEquals(jwt.complete.token, TokenDatabase.findToken(PORTAL).b);
    }

    @Test
    public void googleSignInExchangesTheIdToken() {
        Result result = new Result();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        auth.presentGoogleSignIn(host, "google-client", result);
        GoogleSigninActivity google = Robolectric.buildActivity(GoogleSigninActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;

        // Play services' part: the device hands back the signed-in account
        GoogleSignInAccount account = GoogleSignInAccount.zaa("1", server.issueGoogleIdToken(), "user@example.com",
                "User", "User", "", null, Long.MAX_VALUE / 2000, "1", Collections.emptySet());
        shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        await(result::done);

        assertTrue(server.isValidAccessToken(result.complete.token));
        assertEquals(result.complete.token, TokenDatabase.findToken(PORTAL).b);
    }

    @Test
    public void expiredTokenIsRefreshedAndStored() throws Exception {
        server.accessTokenLifetime = 1;
        Result login = new Result();
        auth.loginWithUserToken(server.issueUserToken(false), false, login);
        await(login::done);
        Thread.sleep(5);
        server.accessTokenLifetime = 3600000;

        Result refreshed = new Result();
        auth.getToken(refreshed);
        await(refreshed::done);

        assertNotEquals(login.complete.token, refreshed.complete.token);
        assertTrue(server.isValidAccessToken(refreshed.complete.token));
        TokenTable row = TokenDatabase.findToken(PORTAL);
        assertEquals(refreshed.complete.token, row.b);
        assertEquals(auth.scopes, row.d);
        assertTrue(row.e > System.currentTimeMillis());
    }

    @Test
    public void logoutRevokesAndDeletesTheRows() {
        Result login = new Result();
        auth.loginWithUserToken(server.issueUserToken(false), false, login);
        await(login::done);

        boolean[] loggedOut = new boolean[1];
        auth.logout(new AuthManager.LogoutListener() {
            @Override public void onLogoutFailed() { }
            @Override public void onLogoutSuccess() { loggedOut[0] = true; }
        });
        await(() -> loggedOut[0]);

        assertFalse(server.isValidAccessToken(login.complete.token));
        assertNull(TokenDatabase.findToken(PORTAL));
        assertFalse(auth.hasStoredUser());
    }

    @Test
    public void legacyStoredTokenMovesIntoRoomOnce() {
        AuthManager.instance = null;
        TokenDatabase.instance = null;
        long expiry = System.currentTimeMillis() + 3600000;
        app.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit().putString("com.zoho.accounts.data",
                "{\"scopes\":\"s\",\"access_token\":\"1000.old\",\"refresh_token\":\"1000.oldr\",\"token_type\":\"Bearer\","
                + "\"expires_in\":" + expiry + "}").commit();
        auth = AuthManager.getInstance(app);
        auth.configure(server.url(), "hostapp://oauth", "1000.CLIENT", "c0ffee", PORTAL);

        Result result = new Result();
        auth.getToken(result);
        assertEquals("1000.old", result.complete.token);
        assertEquals("1000.oldr", TokenDatabase.findToken(PORTAL).c);
        assertTrue(app.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).getBoolean("migration_finished", false));
    }

    /** The browser: follows the authorize URL to the accounts server's redirect. */
    static Uri follow(Uri url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return Uri.parse(connection.getHeaderField("Location"));
    }

    static Activity redirect(Uri uri) {
        return Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static final class Result implements TokenListener {
        volatile TokenResult complete;
        volatile IAMErrorCodes failed;

        boolean done() {
            return complete != null || failed != null;
        }

        @Override public void onTokenFetchComplete(TokenResult tokenResult) { complete = tokenResult; }
        @Override public void onTokenFetchFailed(IAMErrorCodes codes) { failed = codes; }
        @Override public void onTokenFetchInitiated() { }
    }
}
