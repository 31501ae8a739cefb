package com.zoho.desk.asap.api.util;

/**
 * Whether disliking an article asks for the feedback form; key is the value the portal
 * configuration carries (ZohoDeskPrefUtil.showFeedbackFormOnDislike).
 */
public enum ArticleFeedbackFormOnDislike {
    SHOW("SHOW"),
    HIDE("HIDE");

    private final String key;

    ArticleFeedbackFormOnDislike(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
