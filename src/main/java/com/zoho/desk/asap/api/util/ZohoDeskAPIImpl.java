package com.zoho.desk.asap.api.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zoho.accounts.clientframework.IAMErrorCodes;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.repositorys.ContactsAPIRepository;
import com.zoho.desk.asap.api.repositorys.DeskBaseAPIRepository;
import com.zoho.desk.asap.api.repositorys.UsersAPIRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import auth.oauth.AuthManager;
import auth.oauth.TokenListener;
import auth.oauth.TokenResult;

/**
 * The portal SDK's state after the host's init (ZohoDeskPortalSDK.initDesk): the portal's address,
 * the repositories the public API classes send through, and the contracts other modules register.
 */
public class ZohoDeskAPIImpl {

    private static ZohoDeskAPIImpl instance;
    private static String domain;
    private static File networkCacheDir;
    private static String referer = "";

    private final Context context;
    private boolean initialized;
    public ContactsAPIRepository contactsAPIRepository;
    public UsersAPIRepository usersAPIRepository;
    private final ArrayList<APIProviderContract.ClearDataContract> clearDataContracts = new ArrayList<>();
    private final ArrayList<APIProviderContract.AuthenticationContract> authenticationContracts = new ArrayList<>();
    private final ArrayList<APIProviderContract.InitSuccessContract> initSuccessContracts = new ArrayList<>();

    private ZohoDeskAPIImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null until the host has called init (or something asked for the instance with a context). */
    public static ZohoDeskAPIImpl getInstance() {
        return instance;
    }

    public static synchronized ZohoDeskAPIImpl getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ZohoDeskAPIImpl(context);
        }
        return instance;
    }

    /**
     * The host's init: the portal at domain (a base URL), the app known to it by orgId and appId.
     * Starts the portal configuration fetch.
     */
    public static synchronized void init(Context context, long orgId, String appId, String portalDomain) {
        domain = portalDomain.endsWith("/") ? portalDomain : portalDomain + "/";
        networkCacheDir = new File(context.getCacheDir(), "zd_asap_network");
        referer = context.getPackageName();
        ZohoDeskAPIImpl impl = getInstance(context);
        impl.initialized = true;
        if (ZohoDeskPrefUtil.getInstance(context).isInitFetchDone()) {
            impl.configureSignIn();
        }
        impl.contactsAPIRepository = new ContactsAPIRepository(impl.context);
        impl.usersAPIRepository = new UsersAPIRepository(impl.context);
        // the shared repository's client is built for this domain
        DeskBaseAPIRepository.instance = new DeskBaseAPIRepository(impl.context);
        DeskBaseAPIRepository.instance.checkAndInit(orgId, appId);
    }

    /** Whether the host has initialised the SDK; the public API calls do nothing before that. */
    public static boolean checkInit() {
        if (instance == null || !instance.initialized) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Zoho Desk Portal SDK is not initialised (initDesk)");
            return false;
        }
        return true;
    }

    public Context getContext() {
        return context;
    }

    /** The portal address the host gave, with a trailing slash. */
    public static String getDomain() {
        return domain;
    }

    /** The portal address from the fetched configuration, else the one the host gave. */
    public static String getDomainFromResponse(Context context) {
        String fetched = ZohoDeskPrefUtil.getInstance(context).getDomain();
        if (fetched == null || fetched.isEmpty()) {
            return domain;
        }
        return fetched.endsWith("/") ? fetched : fetched + "/";
    }

    public static File getNetworkCacheDir() {
        return networkCacheDir;
    }

    /** Who is calling: the host app's package. */
    public static String getRefererHeader() {
        return referer;
    }

    public void registerClearDataContract(APIProviderContract.ClearDataContract contract) {
        clearDataContracts.add(contract);
    }

    public void registerAuthenticationContract(APIProviderContract.AuthenticationContract contract) {
        authenticationContracts.add(contract);
    }

    public void registerInitSuccessContract(APIProviderContract.InitSuccessContract contract) {
        initSuccessContracts.add(contract);
    }

    void notifyInitSynced() {
        configureSignIn();
        for (APIProviderContract.InitSuccessContract contract : new ArrayList<>(initSuccessContracts)) {
            contract.onInitSynced(context);
        }
    }

    // Sign-in: auth.oauth's AuthManager, pointed at the app's OAuth client from the configuration.

    /** Points the sign-in at the configuration's accounts server and client; moves old stored tokens in once. */
    void configureSignIn() {
        ZohoDeskPrefUtil prefs = ZohoDeskPrefUtil.getInstance(context);
        AuthManager.getInstance(context).configure(prefs.getAccountsUrl(), prefs.getRedirectUri(),
                prefs.getClientId(), prefs.getClientSecret(), prefs.getDeskKey());
    }

    public boolean isIAMLoggedIn() {
        return AuthManager.getInstance(context).hasStoredUser();
    }

    public boolean isLoggedInAfterScopeEnhanced() {
        return isIAMLoggedIn();
    }

    /** The OAuth token a request for a signed-in user asks for: the stored one, refreshed once expired. */
    public void startOAuthToken(TokenListener listener) {
        AuthManager.getInstance(context).getToken(listener);
    }

    public void getToken(final ZDPortalCallback.ZDPortalTokenCallback callback) {
        startOAuthToken(new TokenListener() {
            @Override
            public void onTokenFetchComplete(TokenResult tokenResult) {
                callback.onTokenSuccess(tokenResult.token);
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes errorCodes) {
                callback.onException(signInException(errorCodes));
            }

            @Override
            public void onTokenFetchInitiated() {
            }
        });
    }

    /** The browser's redirect back to the app (IAMRedirectionActivity). */
    public void handleIAMRedirection(Activity activity) {
        AuthManager.getInstance(activity).handleRedirect(activity);
    }

    /** Signs in with the host's user token, or its JWT. */
    public void loginWithUserToken(String userToken, boolean isJwt, ZDPortalCallback.SetUserCallback callback) {
        AuthManager.getInstance(context).loginWithUserToken(userToken, isJwt, setUserOnToken(callback));
    }

    /** Signs in through the browser. */
    public void presentLoginScreen(Activity activity, ZDPortalCallback.SetUserCallback callback) {
        AuthManager.getInstance(context).presentLoginScreen(activity, setUserOnToken(callback), new HashMap<String, String>());
    }

    /** Signs in with Google: the Google client id is the app's at Google. */
    public void loginWithGoogle(Activity activity, String googleClientId, ZDPortalCallback.SetUserCallback callback) {
        AuthManager.getInstance(context).presentGoogleSignIn(activity, googleClientId, setUserOnToken(callback));
    }

    /** Revokes the sign-in, then drops the stored user. */
    public void logout(final ZDPortalCallback.LogoutCallback callback) {
        AuthManager.getInstance(context).logout(new AuthManager.LogoutListener() {
            @Override
            public void onLogoutFailed() {
                callback.onException(signInException(IAMErrorCodes.no_user));
            }

            @Override
            public void onLogoutSuccess() {
                removeUser();
                callback.onLogoutSuccess();
            }
        });
    }

    /** Once a sign-in has its token: the user's portal profile (POST me), then the AuthenticationContracts. */
    private TokenListener setUserOnToken(final ZDPortalCallback.SetUserCallback callback) {
        return new TokenListener() {
            @Override
            public void onTokenFetchComplete(TokenResult tokenResult) {
                DeskBaseAPIRepository.getInstance(context).getProfileInfo(new ZDPortalCallback.SetUserCallback() {
                    @Override
                    public void onUserSetSuccess() {
                        for (APIProviderContract.AuthenticationContract contract : new ArrayList<>(authenticationContracts)) {
                            contract.signInSuccess(context);
                        }
                        callback.onUserSetSuccess();
                    }

                    @Override
                    public void onException(ZDPortalException exception) {
                        callback.onException(exception);
                    }
                });
            }

            @Override
            public void onTokenFetchFailed(IAMErrorCodes errorCodes) {
                callback.onException(signInException(errorCodes));
            }

            @Override
            public void onTokenFetchInitiated() {
            }
        };
    }

    /** A sign-in failure as the portal callbacks get it: 403, with the error code's name. */
    private static ZDPortalException signInException(IAMErrorCodes errorCodes) {
        return new ZDPortalException(403, errorCodes.name());
    }

    /** Drops the stored user and its tokens, and tells the ClearDataContracts. */
    public void removeUser() {
        ZohoDeskPrefUtil.getInstance(context).removeUser();
        if (isIAMLoggedIn()) {
            AuthManager.getInstance(context).removeUser();
        }
        for (APIProviderContract.ClearDataContract contract : new ArrayList<>(clearDataContracts)) {
            contract.clearData(context);
        }
    }

    // Portal screens that the live chat opens: the portal's screen activity and its launch types.

    private static final String PORTAL_ACTIVITY = "com.zoho.desk.asap.common.activities.ZDPBaseActivity";

    public void showKbDetails(Activity activity, String permalink) {
        activity.startActivity(new Intent().setClassName(activity, PORTAL_ACTIVITY)
                .putExtra("onLangChanged", "Solutions").putExtra("kbPermaLink", permalink));
    }

    public void showSubmitTicket(Activity activity, String firstName, String lastName,
                                 ZDPortalCallback.CreateTicketCallback callback) {
        activity.startActivity(new Intent().setClassName(activity, PORTAL_ACTIVITY)
                .putExtra("onLangChanged", "submitTicket"));
    }

    public void showSaleIqChat(Activity activity) {
        try {
            Class.forName("com.zoho.desk.asap.livechat.ZDPortalLiveChat")
                    .getMethod("show", Activity.class).invoke(null, activity);
        } catch (ReflectiveOperationException e) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Live chat is not available " + e);
        }
    }
}
