package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A knowledge-base article parsed by Gson: its title, summary and answer text, locale and links,
 * category placement, author, vote counts, tags and timestamps. Counts are ints that read 0 when
 * absent, whereas CommunityTopic keeps its counts as strings.
 */
public class KBArticle {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("summary")
    private String summary;

    /**
     * answer holds the article body as sent. summary is a separate key, and neither is derived
     * from the other here.
     */
    @SerializedName("answer")
    private String answer;

    @SerializedName("locale")
    private String locale;

    @SerializedName("permalink")
    private String permalink;

    @SerializedName("webUrl")
    private String webUrl;

    @SerializedName("categoryId")
    private String categoryId;

    @SerializedName("categoryName")
    private String categoryName;

    /**
     * rootCategoryId and categoryId are read independently, and nothing here checks how they
     * relate.
     */
    @SerializedName("rootCategoryId")
    private String rootCategoryId;

    @SerializedName("author")
    private ASAPUser author;

    @SerializedName("likeCount")
    private int likeCount;

    @SerializedName("dislikeCount")
    private int dislikeCount;

    /**
     * likeOrDislike is a primitive int, so an absent key reads 0; its other values are not defined
     * in this class.
     */
    @SerializedName("likeOrDislike")
    private int likeOrDislike;

    /**
     * Plain strings, unlike the CommunityTopicTag objects a topic carries. The list is empty, not
     * null, when the key is absent.
     */
    @SerializedName("tags")
    private ArrayList<String> tags = new ArrayList<>();

    @SerializedName("createdTime")
    private String createdTime;

    @SerializedName("modifiedTime")
    private String modifiedTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getAnswer() {
        return answer;
    }

    public String getLocale() {
        return locale;
    }

    public String getPermalink() {
        return permalink;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getRootCategoryId() {
        return rootCategoryId;
    }

    public ASAPUser getAuthor() {
        return author;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public int getLikeOrDislike() {
        return likeOrDislike;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }
}
