package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * Help-centre display switches for articles: whether to show the updated time and whether to show
 * the author info. Both are primitives, so a missing key reads as false.
 */
public class HCPrefPreferences {

    @SerializedName("isArticleUpdatedTimeVisible")
    private boolean isArticleUpdatedTimeVisible;

    @SerializedName("isArticleAuthorInfoVisible")
    private boolean isArticleAuthorInfoVisible;

    public boolean isArticleUpdatedTimeVisible() {
        return isArticleUpdatedTimeVisible;
    }

    public boolean isArticleAuthorInfoVisible() {
        return isArticleAuthorInfoVisible;
    }
}
