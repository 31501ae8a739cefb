package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityPreference {

    @SerializedName("topicTypes")
    private ArrayList<String> topicTypes = new ArrayList<>();

    /** The page the community opens on: "ALLCATEGORY" (the categories) or the recent topics. */
    @SerializedName("landingPage")
    private String landingPage;

    public ArrayList<String> getTopicTypes() {
        return topicTypes;
    }

    public String getLandingPage() {
        return landingPage;
    }
}
