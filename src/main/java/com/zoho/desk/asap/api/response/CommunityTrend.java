/*
 * Pairs two trend series, one for comments and one for posts, each decoded into a
 * CommunityTrendData with a setter and a getter.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class CommunityTrend {

    @SerializedName("commentTrend")
    private CommunityTrendData commentTrend;

    /**
     * The JSON key is "postTrend" but the field and its accessors use the name topicTrend, so a
     * rename must keep the annotation value.
     */
    @SerializedName("postTrend")
    private CommunityTrendData topicTrend;

    public final CommunityTrendData getCommentTrend() {
        return commentTrend;
    }

    public final CommunityTrendData getTopicTrend() {
        return topicTrend;
    }

    public final void setCommentTrend(CommunityTrendData commentTrend) {
        this.commentTrend = commentTrend;
    }

    public final void setTopicTrend(CommunityTrendData topicTrend) {
        this.topicTrend = topicTrend;
    }
}
