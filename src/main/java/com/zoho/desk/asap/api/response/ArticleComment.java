/*
 * Holds one comment on an article, decoded by Gson from the JSON keys named in the annotations and
 * read through getters only. Five text fields start as empty strings in the constructor. The
 * commenter and the public flag get no default.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ArticleComment {

    @SerializedName("commentedTime")
    private final String commentedTime;

    @SerializedName("commenter")
    private ASAPUser commenter;

    @SerializedName("content")
    private final String content;

    @SerializedName("contentType")
    private final String contentType;

    @SerializedName("id")
    private final String id;

    @SerializedName("isPublic")
    private boolean isPublic;

    @SerializedName("modifiedTime")
    private final String modifiedTime;

    /**
     * Gson uses this no-argument constructor, so these defaults apply and then any keys present
     * overwrite them, final or not.
     */
    public ArticleComment() {
        modifiedTime = "";
        commentedTime = "";
        id = "";
        contentType = "";
        content = "";
    }

    public final String getCommentedTime() {
        return commentedTime;
    }

    public final ASAPUser getCommenter() {
        return commenter;
    }

    public final String getContent() {
        return content;
    }

    public final String getContentType() {
        return contentType;
    }

    public final String getId() {
        return id;
    }

    public final String getModifiedTime() {
        return modifiedTime;
    }

    public final boolean isPublic() {
        return isPublic;
    }
}
