/*
 * Keeps the SDK's settings in two stores. A private SharedPreferences file holds the app
 * credentials, the configuration saved after the config fetch, and a cache-cleared time. A Room
 * database holds the user's profile as name/value rows. One instance is shared and is rebuilt
 * whenever a caller's application context differs; building it also opens the database and
 * publishes it through ASAPCoreDatabase.instance. When the org or app id changes,
 * checkAndSaveAppCredentials wipes every preference, so isInitFetchDone reads false until
 * saveConfiguration runs again. Until a value is saved, its getter returns null, false, 0 or an
 * empty list.
 */
package com.zoho.desk.asap.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.room.Room;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zoho.desk.asap.api.localdata.ASAPCoreDatabase;
import com.zoho.desk.asap.api.localdata.ASAPProfileEntity;
import com.zoho.desk.asap.api.response.ASAPConfiguration;
import com.zoho.desk.asap.api.response.ASAPLocale;
import com.zoho.desk.asap.api.response.DeskUserProfile;

import java.util.ArrayList;

/**
 * The portal SDK's stored settings: the app's credentials, the portal configuration that the
 * config fetch brings (ConfigFetchCallback), and the signed-in user's profile, which lives in
 * ASAPCoreDatabase's ProfileDetails table, one row per property.
 */
public class ZohoDeskPrefUtil {

    /**
     * The shared instance; getInstance replaces it rather than updating it when the application
     * context changes.
     */
    private static ZohoDeskPrefUtil instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final ASAPCoreDatabase database;

    /**
     * Only application contexts arrive here, since getInstance passes one, so the singleton never
     * holds on to an activity.
     */
    private ZohoDeskPrefUtil(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("zd_asap_prefs", Context.MODE_PRIVATE);
        // allowMainThreadQueries lets the profile reads and writes below run on the caller's
        // thread, including the main thread, where Room would otherwise throw.
        database = Room.databaseBuilder(context, ASAPCoreDatabase.class, "zd_asap_core.db")
                .allowMainThreadQueries().build();
        // Publishes this database through ASAPCoreDatabase's static field, so rebuilding this
        // object replaces the database there as well.
        ASAPCoreDatabase.instance = database;
    }

    /**
     * synchronized stops two threads from both finding no instance and opening two databases.
     * Because the comparison uses getApplicationContext(), every activity of the same app gets the
     * same instance.
     */
    public static synchronized ZohoDeskPrefUtil getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ZohoDeskPrefUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Edits made through this editor land in the same file as the keys below, so
     * checkAndSaveAppCredentials clears them too.
     */
    public SharedPreferences.Editor getPrefEditor() {
        return preferences.edit();
    }

    /** A new org or app id drops what was fetched for the old one, so the config is fetched again. */
    public void checkAndSaveAppCredentials(long orgId, String appId) {
        // TextUtils.equals counts two nulls as equal, so a first call with 0 and a null appId
        // saves nothing. Example: with org 10 and app "a" stored, a call with 10 and "b" clears
        // every key and then writes 10 and "b".
        if (orgId != getOrgId() || !TextUtils.equals(appId, getAppId())) {
            // The editor applies clear() before the puts regardless of call order. The new ids
            // therefore survive, while the configuration, initFetchDone and cacheClearedTime are
            // dropped. apply writes to disk later, but reads through these preferences see the
            // change at once.
            preferences.edit().clear().putLong("orgId", orgId).putString("appId", appId).apply();
        }
    }

    public long getOrgId() {
        // 0 means no org has been saved, or the saved one was 0.
        return preferences.getLong("orgId", 0);
    }

    public String getAppId() {
        return preferences.getString("appId", null);
    }

    public boolean isInitFetchDone() {
        return preferences.getBoolean("initFetchDone", false);
    }

    /**
     * Every field and initFetchDone go in one editor, so a reader never sees the flag set without
     * the values. Locales are stored as a JSON string that getLocales parses back.
     */
    public void saveConfiguration(ASAPConfiguration config) {
        preferences.edit()
                .putBoolean("initFetchDone", true)
                .putString("deskKey", config.getDeskKey())
                .putString("asapId", config.getId())
                .putString("domain", config.getDomain())
                .putString("hcId", config.getHelpCenterId())
                .putString("primaryLocale", config.getPrimaryLocale())
                .putString("locales", new Gson().toJson(config.getLocales()))
                .putString("departmentId", config.getDepartmentId())
                .putString("communityCategoryId", config.getCommunityCategoryId())
                .putString("searchScope", config.getSearchScope())
                .putString("kbArticleCSSVersion", config.getKbArticleCSSVersion())
                .putString("feedbackFormOnDislike", config.getFeedbackFormOnDislike())
                .putBoolean("isHelpCenterPublic", config.isHelpCenterPublic())
                .putBoolean("showSubmitTicketForGuest", config.isSubmitTicketForGuest())
                .putBoolean("isKBVisible", config.isKbVisible())
                .putBoolean("isForumVisible", config.isForumVisible())
                .putBoolean("isTagsVisible", config.isTagsVisible())
                .putBoolean("isLiveChatInitiated", config.isLiveChatEnabled())
                .putBoolean("isZiaGuideEnabled", config.isZiaGuideEnabled())
                .putBoolean("isZiaBotEnabled", config.isZiaBotEnabled())
                .putBoolean("isCCTicketsEnabled", config.isCcTicketsEnabled())
                .putBoolean("isAccountsTicketsEnabled", config.isAccountsTicketsEnabled())
                .putString("accountsUrl", config.getAccountsUrl())
                .putString("clientId", config.getClientId())
                .putString("clientSecret", config.getClientSecret())
                .putString("redirectUri", config.getRedirectUri())
                .apply();
    }

    public String getDeskKey() {
        return preferences.getString("deskKey", null);
    }

    /** The sign-in's accounts server, from the configuration. */
    public String getAccountsUrl() {
        return preferences.getString("accountsUrl", null);
    }

    public String getClientId() {
        return preferences.getString("clientId", null);
    }

    public String getClientSecret() {
        return preferences.getString("clientSecret", null);
    }

    public String getRedirectUri() {
        return preferences.getString("redirectUri", null);
    }

    public String getAsapId() {
        return preferences.getString("asapId", null);
    }

    /** The portal's address as the config fetch gave it; null before the fetch. */
    public String getDomain() {
        return preferences.getString("domain", null);
    }

    public String getHCId() {
        return preferences.getString("hcId", null);
    }

    public String getPrimaryLocale() {
        return preferences.getString("primaryLocale", null);
    }

    public ArrayList<ASAPLocale> getLocales() {
        // A missing key hands Gson null, and fromJson returns null for null input; the next line
        // turns that into an empty list, so callers need no null check.
        ArrayList<ASAPLocale> locales = new Gson().fromJson(preferences.getString("locales", null),
                new TypeToken<ArrayList<ASAPLocale>>() {}.getType());
        return locales == null ? new ArrayList<>() : locales;
    }

    public String getDepartmentId() {
        return preferences.getString("departmentId", null);
    }

    public String getCommunityCategoryId() {
        return preferences.getString("communityCategoryId", null);
    }

    public String getSearchScope() {
        return preferences.getString("searchScope", null);
    }

    public String getKbArticleCSSVersion() {
        return preferences.getString("kbArticleCSSVersion", null);
    }

    /** ArticleFeedbackFormOnDislike's key: whether a dislike asks for the feedback form. */
    public String showFeedbackFormOnDislike() {
        // putString with null removes a key. A configuration with no value here therefore also
        // falls back to HIDE's key, just as before any fetch.
        return preferences.getString("feedbackFormOnDislike", ArticleFeedbackFormOnDislike.HIDE.getKey());
    }

    public boolean isHelpCenterPublic() {
        return preferences.getBoolean("isHelpCenterPublic", false);
    }

    public boolean showSubmitTicketForGuest() {
        return preferences.getBoolean("showSubmitTicketForGuest", false);
    }

    public boolean isKBVisisble() {
        return preferences.getBoolean("isKBVisible", false);
    }

    public boolean isForumVisible() {
        return preferences.getBoolean("isForumVisible", false);
    }

    public boolean isTagsVisible() {
        return preferences.getBoolean("isTagsVisible", false);
    }

    public boolean isLiveChatInitiated() {
        return preferences.getBoolean("isLiveChatInitiated", false);
    }

    public boolean isZiaGuideEnabled() {
        return preferences.getBoolean("isZiaGuideEnabled", false);
    }

    public boolean isZiaBotEnabled() {
        return preferences.getBoolean("isZiaBotEnabled", false);
    }

    public boolean isCCTicketsEnabled() {
        return preferences.getBoolean("isCCTicketsEnabled", false);
    }

    public boolean isAccountsTicketsEnabled() {
        return preferences.getBoolean("isAccountsTicketsEnabled", false);
    }

    /**
     * 0 until setCacheClearedTime runs, and 0 again after the credentials change clears the file.
     */
    public long getCacheClearedTime() {
        return preferences.getLong("cacheClearedTime", 0);
    }

    public void setCacheClearedTime(long time) {
        preferences.edit().putLong("cacheClearedTime", time).apply();
    }

    /** Stores the signed-in user's profile; from then on the user counts as signed in. */
    public void setUserPref(DeskUserProfile profile) {
        // Each property is a separate insert. Only the "id" row decides isUserSignedIn, so a
        // profile with a null id leaves the user signed out.
        saveProfileValue("id", profile.getId());
        saveProfileValue("name", profile.getName());
        saveProfileValue("emailId", profile.getEmailId());
    }

    /**
     * Builds one name/value row and inserts it through the profile DAO on the calling thread.
     */
    private void saveProfileValue(String name, String value) {
        ASAPProfileEntity entity = new ASAPProfileEntity();
        entity.propName = name;
        entity.propValue = value;
        database.getProfileDao().insert(entity);
    }

    /** Drops the stored user: the profile rows go. */
    public void removeUser() {
        database.getProfileDao().deleteAll();
    }

    public boolean isUserSignedIn() {
        // Only the "id" row is checked; name and email rows do not count.
        return getCurrentUserID() != null;
    }

    public String getCurrentUserID() {
        // Reads the database on every call; nothing is cached in memory.
        return database.getProfileDao().getValue("id");
    }

    public String getCurrentUserName() {
        return database.getProfileDao().getValue("name");
    }

    public String getCurrentUserEmailID() {
        return database.getProfileDao().getValue("emailId");
    }
}
