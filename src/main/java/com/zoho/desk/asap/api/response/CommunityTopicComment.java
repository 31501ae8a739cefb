/*
 * A comment on a community topic, parsed by Gson with its author, attachments and replies. replies
 * holds comments of this same type, so a thread can nest to any depth and walking it needs
 * recursion. Missing lists come back empty, and a missing string or creator comes back null.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityTopicComment {

    @SerializedName("id")
    private String id;

    /**
     * topicId ties the comment to its CommunityTopic. id and commentId are separate keys, and both
     * are kept as sent.
     */
    @SerializedName("topicId")
    private String topicId;

    @SerializedName("commentId")
    private String commentId;

    @SerializedName("content")
    private String content;

    @SerializedName("status")
    private String status;

    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("modifiedTime")
    private String modifiedTime;

    @SerializedName("creator")
    private ASAPUser creator;

    @SerializedName("attachments")
    private ArrayList<ASAPAttachment> attachments = new ArrayList<>();

    @SerializedName("replies")
    private ArrayList<CommunityTopicComment> replies = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public ASAPUser getCreator() {
        return creator;
    }

    public ArrayList<ASAPAttachment> getAttachments() {
        return attachments;
    }

    public ArrayList<CommunityTopicComment> getReplies() {
        return replies;
    }
}
