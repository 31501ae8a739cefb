package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class ArticleComment {

    @b_2("commentedTime")
    private final String commentedTime;

    @b_2("commenter")
    private ASAPUser commenter;

    @b_2("content")
    private final String content;

    @b_2("contentType")
    private final String contentType;

    @b_2("id")
    private final String id;

    @b_2("isPublic")
    private boolean isPublic;

    @b_2("modifiedTime")
    private final String modifiedTime;

    /**
     * commenter and isPublic get no default here, so commenter stays null and isPublic false
     * unless set. The rest start as "".
     */
    public ArticleComment() {
        modifiedTime = "";
        commentedTime = "";
        id = "";
        contentType = "";
        content = "";
    }

    /**
     * Times are plain Strings, so parse them before comparing.
     */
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
