package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A topic tag. Unlike most response types here it has a setter, so its name can change after
 * parsing.
 */
public class CommunityTopicTag {

    @SerializedName("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
