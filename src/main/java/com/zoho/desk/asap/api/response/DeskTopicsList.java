package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * A page of topics: data holds the parsed topics and count is read separately, so count need not
 * equal data.size(), and setCount can overwrite it.
 */
public class DeskTopicsList {

    @SerializedName("data")
    private ArrayList<CommunityTopic> data = new ArrayList<>();

    @SerializedName("count")
    private int count;

    public ArrayList<CommunityTopic> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
