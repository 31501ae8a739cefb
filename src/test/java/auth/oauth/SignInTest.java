/*
 * Robolectric tests that drive the portal SDK's sign-in paths against a local accounts server and
 * a local portal server. The covered paths are browser, refused code, user token, JWT, Google,
 * token refresh, logout and the move of older stored tokens. setUp clears the static auth
 * singletons and starts both servers. init waits for the SDK's init-success contract. Each test
 * makes its SDK call through answer. answer passes a proxy callback, plays any user or device
 * step, then pumps the main looper with await until the callback records a result.
 */
package auth.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.zoho.accounts.clientframework.ChromeTabActivity;
import com.zoho.accounts.clientframework.GoogleSigninActivity;
import com.zoho.accounts.clientframework.database.TokenTable;
import com.zoho.desk.asap.api.PortalCalls;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.activities.IAMRedirectionActivity;
import com.zoho.desk.asap.api.response.TicketsList;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import portalserver.PortalServer;
import standin.accounts.AccountsServer;

/** The sign-in jobs as the host calls them through the portal SDK, against the accounts and portal stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    AccountsServer accounts;
    PortalServer portal;
    ZohoDeskPortalSDK sdk;
    /**
     * This is assigned when the test object is built, before setUp runs.
     */
    Context app = PortalCalls.context();

    @Before
    public void setUp() throws Exception {
        // Clearing the statics first means the singletons left by an earlier test are rebuilt
        // against this test's servers.
        reset();
        accounts = new AccountsServer("1000.CLIENT", "c0ffee", "hostapp://oauth");
        portal = PortalServer.start();
        portal.useAccounts(accounts);
    }

    @After
    public void tearDown() {
        portal.close();
        accounts.stop();
        reset();
    }

    /** The host's init; sign-in is set up once the portal configuration has come. */
    void init() throws Exception {
        // The contract is registered before init so it is in place when the configuration arrives.
        AtomicReference<Object> synced = new AtomicReference<>();
        ZohoDeskAPIImpl.getInstance(app).registerInitSuccessContract(synced::set);
        PortalCalls.init(portal);
        await(() -> synced.get() != null);
        sdk = ZohoDeskPortalSDK.getInstance(app);
    }

    @Test
    public void browserSignIn() throws Exception {
        init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The host activity starts ChromeTabActivity. That activity is built from its intent, and
        // it opens the authorize URL with ACTION_VIEW. Fetching that URL gives the redirect, and
        // the redirect is then handed to the app.
        Object answer = answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.presentLoginScreen(host, cb),
                () -> {
                    ChromeTabActivity tab = Robolectric.buildActivity(ChromeTabActivity.class,
                            shadowOf(host).getNextStartedActivity()).setup().get();
                    Intent browser = shadowOf(tab).getNextStartedActivity();
                    assertEquals(Intent.ACTION_VIEW, browser.getAction());
                    redirect(follow(browser.getData()));
                });

        assertEquals("onUserSetSuccess", answer);
        assertTrue(sdk.isUserSignedIn());
        // The token the SDK stored must be one the accounts server accepts.
        assertTrue(accounts.isValidAccessToken(storedToken().token));
    }

    @Test
    public void refusedCodeOrTokenReachesTheCallbackWithItsCode() throws Exception {
        init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A code the server never issued gives "invalid_code". An error parameter in the redirect
        // is passed to the callback unchanged.
        ZDPortalException code = answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.presentLoginScreen(host, cb),
                () -> redirect(Uri.parse("hostapp://oauth?state=s&code=1000.notissued")));
        assertEquals("invalid_code", code.getErrorMsg());

        ZDPortalException denied = answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.presentLoginScreen(host, cb),
                () -> redirect(Uri.parse("hostapp://oauth?state=s&error=access_denied")));
        assertEquals("access_denied", denied.getErrorMsg());

        // There is no user step for JWT, so no Step is passed.
        ZDPortalException jwt = answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.loginWithJWTToken("1000.notissued", cb), null);
        assertEquals(403, jwt.getErrorCode());
        assertEquals("invalid_code", jwt.getErrorMsg());
        assertFalse(sdk.isUserSignedIn());
    }

    @Test
    public void userTokenAndJwtSignIn() throws Exception {
        init();
        assertEquals("onUserSetSuccess", answer(ZDPortalCallback.SetUserCallback.class,
                cb -> sdk.setUserToken(accounts.issueUserToken(false), cb), null));
        String user = portalUser();

        assertEquals("onUserSetSuccess", answer(ZDPortalCallback.SetUserCallback.class,
                cb -> sdk.loginWithJWTToken(accounts.issueUserToken(true), cb), null));
        // A second sign-in by JWT replaces the current portal user id.
        assertNotEquals(user, portalUser());
    }

    @Test
    public void googleSignIn() throws Exception {
        init();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Object answer = answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.loginWithGoogle(host, "google-client", cb),
                () -> {
                    GoogleSigninActivity google = Robolectric.buildActivity(GoogleSigninActivity.class,
                            shadowOf(host).getNextStartedActivity()).setup().get();
                    // The Google activity starts sign-in for a result. The test answers it with an
                    // account that carries an id token issued by the accounts server.
                    Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
                    // Play services' part: the device hands back the signed-in account
                    GoogleSignInAccount account = GoogleSignInAccount.zaa("1", accounts.issueGoogleIdToken(),
                            "user@example.com", "User", "User", "", null, Long.MAX_VALUE / 2000, "1", Collections.emptySet());
                    shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
                });

        assertEquals("onUserSetSuccess", answer);
        assertTrue(accounts.isValidAccessToken(storedToken().token));
    }

    @Test
    public void signedInRequestRefreshesAnExpiredToken() throws Exception {
        init();
        // A short lifetime while signing in makes the stored token expire. The longer lifetime
        // then applies to the refreshed token, and the sleep outlasts the short one.
        accounts.accessTokenLifetime = 1000;
        answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.setUserToken(accounts.issueUserToken(false), cb), null);
        String expired = storedToken().token;
        accounts.accessTokenLifetime = 3600000;
        Thread.sleep(1100);

        // This request finds the token expired, so it has to refresh before the tickets arrive.
        Object tickets = answer(ZDPortalCallback.TicketsCallback.class, cb -> ZDPortalTicketsAPI.getTicketsList(cb, null), null);

        assertTrue(tickets instanceof TicketsList);
        TokenTable row = storedToken();
        assertNotEquals(expired, row.token);
        assertTrue(accounts.isValidAccessToken(row.token));
        // The refreshed row keeps the scopes held by AuthManager.
        assertEquals(AuthManager.instance.scopes, row.scopes);
    }

    @Test
    public void logoutRevokesAndForgetsTheUser() throws Exception {
        init();
        answer(ZDPortalCallback.SetUserCallback.class, cb -> sdk.setUserToken(accounts.issueUserToken(false), cb), null);
        String token = storedToken().token;

        assertEquals("onLogoutSuccess", answer(ZDPortalCallback.LogoutCallback.class, cb -> sdk.logout(cb), null));

        // Logout must revoke the token on the server and also sign out locally. After that,
        // requests fail with 403.
        assertFalse(accounts.isValidAccessToken(token));
        assertFalse(sdk.isUserSignedIn());
        assertFalse(ZohoDeskAPIImpl.getInstance().isIAMLoggedIn());
        ZDPortalException tickets = answer(ZDPortalCallback.TicketsCallback.class, cb -> ZDPortalTicketsAPI.getTicketsList(cb, null), null);
        assertEquals(403, tickets.getErrorCode());
    }

    @Test
    public void oldStoredTokensMoveIntoTheStoreOnce() throws Exception {
        // The expiry is an hour from now, so the old token is still live and getToken returns it
        // without a refresh.
        long expiry = System.currentTimeMillis() + 3600000;
        // The token is written to the preferences before init, so init finds it there.
        app.getSharedPreferences("iamclilib.properties", Context.MODE_PRIVATE).edit().putString("com.zoho.accounts.data",
                "{\"scopes\":\"s\",\"access_token\":\"1000.old\",\"refresh_token\":\"1000.oldr\",\"token_type\":\"Bearer\","
                + "\"expires_in\":" + expiry + "}").commit();
        init();

        assertEquals("1000.old", answer(ZDPortalCallback.ZDPortalTokenCallback.class,
                cb -> ZohoDeskAPIImpl.getInstance().getToken(cb), null));
        // The refresh token now comes from the token store.
        assertEquals("1000.oldr", storedToken().refreshToken);
    }

    static TokenTable storedToken() {
        return TokenDatabase.findToken(AuthManager.getPortalId());
    }

    static String portalUser() {
        return com.zoho.desk.asap.api.util.ZohoDeskPrefUtil.getInstance(PortalCalls.context()).getCurrentUserID();
    }

    /** The browser: follows the authorize URL to the accounts server's redirect. */
    static Uri follow(Uri url) throws Exception {
        // Redirects are not followed, so the 302 and its Location can be read. The Location is the
        // app's redirect URI with its query.
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return Uri.parse(connection.getHeaderField("Location"));
    }

    /** The redirect reaching the app. */
    static void redirect(Uri uri) {
        // setup runs the activity's lifecycle, and that hands the URI to the SDK.
        Robolectric.buildActivity(IAMRedirectionActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup();
    }

    /**
     * Unlike Runnable, this may throw checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs call with a callback of the given type, then then (the user's and device's part), and
     * waits for the answer: the success method's argument (its name when it has none) or the
     * ZDPortalException.
     */
    @SuppressWarnings("unchecked")
    static <C extends ZDPortalCallback, T> T answer(Class<C> type, Consumer<C> call, Step then) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // The proxy records only calls to the callback's own methods. A method with no arguments
        // records its name, such as "onUserSetSuccess". Otherwise it records the first argument,
        // which is the result or the ZDPortalException.
        Object callback = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() != Object.class) {
                answer.set(args == null ? method.getName() : args[0]);
            }
            // hashCode returns a primitive int, so it gets 0 instead of null.
            return method.getName().equals("hashCode") ? 0 : null;
        });
        call.accept(type.cast(callback));
        if (then != null) {
            then.run();
        }
        await(() -> answer.get() != null);
        // The cast is unchecked. A caller that expects the wrong type fails with
        // ClassCastException where it assigns the result.
        return (T) answer.get();
    }

    /**
     * The deadline is 10 seconds. Idling the main looper runs callbacks posted to it. The 5 ms
     * sleep lets background network threads move on.
     */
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

    static void reset() {
        // The database is closed before its reference is dropped, so the next test opens a fresh
        // one.
        if (TokenDatabase.database != null) {
            TokenDatabase.database.close();
        }
        TokenDatabase.instance = null;
        TokenDatabase.database = null;
        AuthManager.instance = null;
        AuthManager.tokenListener = null;
        AuthManager.chromeTabActivity = null;
        TokenRefresher.instance = null;
    }
}
