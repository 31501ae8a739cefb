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

import auth.oauth.TokenListener;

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
        for (APIProviderContract.InitSuccessContract contract : new ArrayList<>(initSuccessContracts)) {
            contract.onInitSynced(context);
        }
    }

    // Sign-in. No sign-in flow is joined to the SDK here: no user holds an OAuth token, requests go
    // as guest, and those that need a user fail with 403 (DeskBaseAPIRepository.sendWithToken).

    public boolean isIAMLoggedIn() {
        return false;
    }

    public boolean isLoggedInAfterScopeEnhanced() {
        return false;
    }

    /** The OAuth token a request for a signed-in user asks for. */
    public void startOAuthToken(TokenListener listener) {
        listener.onTokenFetchFailed(IAMErrorCodes.no_user);
    }

    public void getToken(ZDPortalCallback.ZDPortalTokenCallback callback) {
        callback.onException(new ZDPortalException(403, "Un Authenticated"));
    }

    public void handleIAMRedirection(Activity activity) {
        activity.finish();
    }

    /** Drops the stored user and tells the ClearDataContracts. */
    public void removeUser() {
        ZohoDeskPrefUtil.getInstance(context).removeUser();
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
