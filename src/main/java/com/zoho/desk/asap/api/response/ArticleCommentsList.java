/*
 * Wraps the JSON "data" array of ArticleComment items, and the constructor gives it an empty list
 * when the key is absent.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class ArticleCommentsList {

    @SerializedName("data")
    private final ArrayList<ArticleComment> data;

    public ArticleCommentsList() {
        data = new ArrayList();
    }

    public final ArrayList<ArticleComment> getData() {
        return data;
    }
}
