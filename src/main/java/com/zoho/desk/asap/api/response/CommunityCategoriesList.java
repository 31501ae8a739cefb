/*
 * Wraps the data array of categories. It starts empty, so a missing key gives an empty, non-null
 * list.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class CommunityCategoriesList {

    @SerializedName("data")
    private ArrayList<CommunityCategory> data = new ArrayList<>();

    public ArrayList<CommunityCategory> getData() {
        return data;
    }
}
