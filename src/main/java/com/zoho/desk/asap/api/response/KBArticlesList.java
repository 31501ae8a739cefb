/*
 * Gson fills this list from the JSON "data" array of KBArticle entries; an absent key leaves it
 * empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class KBArticlesList {

    @SerializedName("data")
    private ArrayList<KBArticle> data = new ArrayList<>();

    public ArrayList<KBArticle> getData() {
        return data;
    }
}
