/*
 * Holds one community topic comment as Gson reads it by the serialized names, so callbacks can
 * convert API comment objects into it by a JSON round trip. The replies field nests this same
 * type, so one top-level entry can carry its replies below it.
 */
package com.zoho.desk.asap.asap_community.entities

import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPUser
import com.google.gson.annotations.SerializedName as JsonName

class CommunityTopicCommentEntity {

    @JsonName("id") var id: String? = null

    @JsonName("rowId") var rowId = 0

    @JsonName("topicId") var topicId: String? = null

    /** The parent comment's id when this entry is a reply; null for a top-level comment. */
    @JsonName("commentId") var commentId: String? = null

    /**
     * Starts as an empty ASAPUser, so a comment built here without a creator key still has an
     * object rather than null.
     */
    @JsonName("creator") var creator: ASAPUser = ASAPUser()

    @JsonName("content") var content: String? = null

    @JsonName("createdTime") var createdTime: String? = null

    @JsonName("modifiedTime") var modifiedTime: String? = null

    @JsonName("status") var status: String? = null

    @JsonName("contentLoaded") var contentLoaded = false

    @JsonName("attachments") var attachments: List<ASAPAttachment>? = null

    /**
     * Starts as an empty list, so a comment whose JSON has no replies key reads as having no
     * replies.
     */
    @JsonName("replies") var replies: List<CommunityTopicCommentEntity> = ArrayList()

}
