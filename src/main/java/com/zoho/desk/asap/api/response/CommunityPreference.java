package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityPreference {

    @SerializedName("topicTypes")
    private ArrayList<String> topicTypes = new ArrayList<>();

    public ArrayList<String> getTopicTypes() {
        return topicTypes;
    }
}
