/*
 * Holds one community topic in the shape Gson maps by serialized name. Topic callbacks build lists
 * of it from API data by a JSON round trip, and the paged topics callback stores those lists
 * through communityTopicDao().insertTopics. Flags default to false and most other fields to null,
 * so keys missing from the JSON keep those values.
 */
package com.zoho.desk.asap.asap_community.entities

import com.zoho.desk.asap.api.response.ASAPAttachment
import com.zoho.desk.asap.api.response.ASAPUser
import com.zoho.desk.asap.api.response.CommunityTopicTag
import com.zoho.desk.asap.api.response.CommunityTopicTicketMeta
import com.google.gson.annotations.SerializedName as JsonName

class TopicEntity {

    /**
     * Non-null, unlike most fields here, so code reading a topic id needs no null check.
     */
    @JsonName("id") var id: String = ""

    @JsonName("rowId") var rowId: Int = 0

    @JsonName("subject") var subject: String? = null

    @JsonName("content") var content: String? = null

    @JsonName("type") var type: String? = null

    @JsonName("status") var status: String? = null

    /**
     * Counts arrive and are kept as strings, not numbers, so viewCount, commentCount, likeCount
     * and followersCount must be parsed before any arithmetic or comparison.
     */
    @JsonName("viewCount") var viewCount: String? = null

    @JsonName("commentCount") var commentCount: String? = null

    @JsonName("likeCount") var likeCount: String? = null

    @JsonName("followersCount") var followersCount: String? = null

    /**
     * Holds a comment id rather than a comment object.
     */
    @JsonName("bestCommentId") var bestCommentId: String? = null

    @JsonName("latestCommentTime") var latestCommentTime: String? = null

    @JsonName("createdTime") var createdTime: String? = null

    @JsonName("categoryId") var categoryId: String? = null

    @JsonName("isFollowing") var isFollowing: Boolean = false

    @JsonName("isVoted") var isVoted: Boolean = false

    @JsonName("isDraft") var isDraft: Boolean = false

    @JsonName("isLocked") var isLocked: Boolean = false

    @JsonName("isSticky") var isSticky: Boolean = false

    @JsonName("isDetailsFetched") var isDetailsFetched: Boolean = false

    @JsonName("webUrl") var webUrl: String? = null

    /**
     * Nullable here, while CommunityTopicCommentEntity.creator defaults to an empty user, so topic
     * and comment code treat a missing creator differently.
     */
    @JsonName("creator") var creator: ASAPUser? = null

    @JsonName("attachments") var attachments: List<ASAPAttachment>? = null

    @JsonName("lastCommenter") var lastCommenter: ASAPUser? = null

    @JsonName("tag") var tag: List<CommunityTopicTag>? = null

    @JsonName("label") var label: String? = null

    @JsonName("notifyMe") var notifyMe: Boolean = false

    /**
     * Stays null unless the JSON carries a ticket object.
     */
    @JsonName("ticket") var ticket: CommunityTopicTicketMeta? = null
}
