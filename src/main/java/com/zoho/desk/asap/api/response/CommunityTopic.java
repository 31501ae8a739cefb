/*
 * A community topic as Gson reads it, with its text, counters, flags, authorship, attachments,
 * tags and an optional linked ticket. Counters and timestamps arrive as strings, unlike the ints
 * in CommunityCategory, so callers must parse them and handle null or non-numeric text. Nested
 * users and the ticket are null when absent, while attachments and tag default to empty lists.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityTopic {

    @SerializedName("id")
    private String id;

    @SerializedName("subject")
    private String subject;

    @SerializedName("content")
    private String content;

    @SerializedName("type")
    private String type;

    @SerializedName("status")
    private String status;

    /**
     * The view, comment, like and follower counts are strings, and Integer.parseInt throws on a
     * null one, so check before parsing.
     */
    @SerializedName("viewCount")
    private String viewCount;

    @SerializedName("commentCount")
    private String commentCount;

    @SerializedName("likeCount")
    private String likeCount;

    @SerializedName("followersCount")
    private String followersCount;

    @SerializedName("bestCommentId")
    private String bestCommentId;

    /**
     * Times are kept as the raw strings the server sends; no format is parsed here.
     */
    @SerializedName("latestCommentTime")
    private String latestCommentTime;

    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("categoryId")
    private String categoryId;

    @SerializedName("webUrl")
    private String webUrl;

    @SerializedName("permalink")
    private String permalink;

    /**
     * label here is a plain string, unlike ASAPUser's label, which is an ASAPUserLabel object.
     */
    @SerializedName("label")
    private String label;

    /**
     * These flags are primitives, so they read false both when the server sends false and when the
     * key is missing.
     */
    @SerializedName("isFollowing")
    private boolean isFollowing;

    @SerializedName("isVoted")
    private boolean isVoted;

    @SerializedName("isDraft")
    private boolean isDraft;

    @SerializedName("isLocked")
    private boolean isLocked;

    @SerializedName("isSticky")
    private boolean isSticky;

    @SerializedName("notifyMe")
    private boolean notifyMe;

    /**
     * creator and lastCommenter share the ASAPUser shape; either is null when its key is absent.
     */
    @SerializedName("creator")
    private ASAPUser creator;

    @SerializedName("lastCommenter")
    private ASAPUser lastCommenter;

    @SerializedName("attachments")
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();

    /**
     * Tags are wrapped as CommunityTopicTag objects, not kept as bare strings as in KBArticle's
     * tags.
     */
    @SerializedName("tag")
    private ArrayList<CommunityTopicTag> tag = new ArrayList<>();

    /**
     * The ticket linked to this topic. It is null when the response has no ticket key, so check it
     * before reading its id or number.
     */
    @SerializedName("ticket")
    private CommunityTopicTicketMeta ticket;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getViewCount() {
        return viewCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public String getBestCommentId() {
        return bestCommentId;
    }

    public String getLatestCommentTime() {
        return latestCommentTime;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getLabel() {
        return label;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public boolean isVoted() {
        return isVoted;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public boolean isNotifyMe() {
        return notifyMe;
    }

    public ASAPUser getCreator() {
        return creator;
    }

    public ASAPUser getLastCommenter() {
        return lastCommenter;
    }

    public ArrayList<ASAPAttachment> getAttachments() {
        return attachments;
    }

    public ArrayList<CommunityTopicTag> getTag() {
        return tag;
    }

    public CommunityTopicTicketMeta getTicket() {
        return ticket;
    }
}
