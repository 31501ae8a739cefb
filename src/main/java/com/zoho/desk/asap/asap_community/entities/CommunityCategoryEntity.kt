package com.zoho.desk.asap.asap_community.entities

import com.google.gson.annotations.SerializedName

/**
 * A community category (forum) as stored in DeskCommunityCategory: the fields of the portal's
 * CommunityCategory (copied by a JSON round trip) plus what the app keeps about it. A category whose
 * parentCategoryId is null, or names no stored category, is a root of the stored tree.
 */
class CommunityCategoryEntity {

    @SerializedName("id") var id: String = ""

    @SerializedName("name") var name: String? = null

    @SerializedName("description") var description: String? = null

    @SerializedName("photoUrl") var photoUrl: String? = null

    @SerializedName("parentCategoryId") var parentCategoryId: String? = null

    @SerializedName("postCount") var postCount: Int = 0

    @SerializedName("subForumCount") var subForumCount: Int = 0

    @SerializedName("commentCount") var commentCount: Int = 0

    @SerializedName("followersCount") var followersCount: Int = 0

    @SerializedName("isLocked") var isLocked: Boolean = false

    @SerializedName("isFollowing") var isFollowing: Boolean = false

    /** What the user may do in the category ("POST", "RESPOND"); null sets no limit. */
    @SerializedName("permissions") var permissions: List<String>? = null

    /** Whether the category holds topics; starts from postCount and follows posts and deletes. */
    @SerializedName("hasTopics") var hasTopics: Boolean = false

    /** Whether the category's topics have replies; set when a reply is posted. */
    @SerializedName("hasComments") var hasComments: Boolean = false
}
