/*
 * Holds a community user's activity figures. The comment, follower and post counts are strings
 * taken from the JSON keys of the same names, and a boolean records whether the current user
 * follows this one.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class ASAPUserStatistics {

    @SerializedName("commentCount")
    private String commentCount;

    @SerializedName("followersCount")
    private String followersCount;

    @SerializedName("isFollowing")
    private boolean isFollowing;

    @SerializedName("postCount")
    private String postCount;

    public final String getCommentCount() {
        return commentCount;
    }

    public final String getFollowersCount() {
        return followersCount;
    }

    public final String getPostCount() {
        return postCount;
    }

    public final boolean isFollowing() {
        return isFollowing;
    }

    public final void setCommentCount(String commentCount) {
        this.commentCount = commentCount;

    }

    public final void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;

    }

    /**
     * Named setFollowing to pair with the isFollowing() getter; it writes the isFollowing field.
     */
    public final void setFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;

    }

    public final void setPostCount(String postCount) {
        this.postCount = postCount;
    }
}
