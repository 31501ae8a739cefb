package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class CommunityTrend {

    @b_2("commentTrend")
    private CommunityTrendData commentTrend;

    /**
     * The annotation says "postTrend" while the field and its accessors say topicTrend. Keep both
     * names in mind when searching or renaming.
     */
    @b_2("postTrend")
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
