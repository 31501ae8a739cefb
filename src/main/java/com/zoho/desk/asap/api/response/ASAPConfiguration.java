/*
 * Holds the portal configuration that Gson reads from the server: identifiers, the default locale,
 * feature switches and the accounts-server client used for sign-in. Only getters are exposed, so
 * values change only when a new response is parsed. Boolean switches read false and strings read
 * null when their key is missing, while locales starts as an empty list.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The portal configuration for an app (GET web/mobileapp), kept by ZohoDeskPrefUtil.
 */
public class ASAPConfiguration {

    /**
     * Each annotation string is the JSON key Gson matches. A field or getter can be renamed
     * freely, but the string must stay exactly as the server spells it.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("deskKey")
    private String deskKey;

    @SerializedName("domain")
    private String domain;

    @SerializedName("helpCenterId")
    private String helpCenterId;

    @SerializedName("primaryLocale")
    private String primaryLocale;

    /**
     * The locales the portal offers. primaryLocale is a separate string, and nothing here checks
     * that it appears in this list.
     */
    @SerializedName("locales")
    private ArrayList<ASAPLocale> locales = new ArrayList<>();

    @SerializedName("departmentId")
    private String departmentId;

    @SerializedName("communityCategoryId")
    private String communityCategoryId;

    @SerializedName("searchScope")
    private String searchScope;

    @SerializedName("kbArticleCSSVersion")
    private String kbArticleCSSVersion;

    @SerializedName("feedbackFormOnDislike")
    private String feedbackFormOnDislike;

    /**
     * Each flag is a primitive, so a missing key reads as false rather than failing, and callers
     * cannot tell an absent flag from a disabled one.
     */
    @SerializedName("isHelpCenterPublic")
    private boolean isHelpCenterPublic;

    @SerializedName("isSubmitTicketForGuest")
    private boolean isSubmitTicketForGuest;

    @SerializedName("isKbVisible")
    private boolean isKbVisible;

    @SerializedName("isForumVisible")
    private boolean isForumVisible;

    @SerializedName("isTagsVisible")
    private boolean isTagsVisible;

    @SerializedName("isLiveChatEnabled")
    private boolean isLiveChatEnabled;

    @SerializedName("isZiaGuideEnabled")
    private boolean isZiaGuideEnabled;

    @SerializedName("isZiaBotEnabled")
    private boolean isZiaBotEnabled;

    @SerializedName("isCcTicketsEnabled")
    private boolean isCcTicketsEnabled;

    @SerializedName("isAccountsTicketsEnabled")
    private boolean isAccountsTicketsEnabled;

    // the app's OAuth client at the accounts server, for the sign-in
    @SerializedName("accountsUrl")
    private String accountsUrl;

    /**
     * clientId, clientSecret and redirectUri, together with accountsUrl, describe the OAuth
     * client. Under OAuth the redirect must match the one registered with the accounts server for
     * that client.
     */
    @SerializedName("clientId")
    private String clientId;

    @SerializedName("clientSecret")
    private String clientSecret;

    @SerializedName("redirectUri")
    private String redirectUri;

    public String getId() {
        return id;
    }

    public String getDeskKey() {
        return deskKey;
    }

    public String getDomain() {
        return domain;
    }

    public String getHelpCenterId() {
        return helpCenterId;
    }

    public String getPrimaryLocale() {
        return primaryLocale;
    }

    public ArrayList<ASAPLocale> getLocales() {
        return locales;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getCommunityCategoryId() {
        return communityCategoryId;
    }

    public String getSearchScope() {
        return searchScope;
    }

    public String getKbArticleCSSVersion() {
        return kbArticleCSSVersion;
    }

    public String getFeedbackFormOnDislike() {
        return feedbackFormOnDislike;
    }

    public boolean isHelpCenterPublic() {
        return isHelpCenterPublic;
    }

    public boolean isSubmitTicketForGuest() {
        return isSubmitTicketForGuest;
    }

    public boolean isKbVisible() {
        return isKbVisible;
    }

    public boolean isForumVisible() {
        return isForumVisible;
    }

    public boolean isTagsVisible() {
        return isTagsVisible;
    }

    public boolean isLiveChatEnabled() {
        return isLiveChatEnabled;
    }

    public boolean isZiaGuideEnabled() {
        return isZiaGuideEnabled;
    }

    public boolean isZiaBotEnabled() {
        return isZiaBotEnabled;
    }

    public boolean isCcTicketsEnabled() {
        return isCcTicketsEnabled;
    }

    public boolean isAccountsTicketsEnabled() {
        return isAccountsTicketsEnabled;
    }

    /**
     * The base address of the accounts server, or null when the response omits it.
     */
    public String getAccountsUrl() {
        return accountsUrl;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
