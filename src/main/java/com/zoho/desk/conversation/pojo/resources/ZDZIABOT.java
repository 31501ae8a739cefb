/*
 * Gson model with one string-to-string map under the JSON "labels" key; it starts as an empty map,
 * so a missing key leaves it empty.
 */
package com.zoho.desk.conversation.pojo.resources;

import java.util.HashMap;

import com.google.gson.annotations.SerializedName;

public class ZDZIABOT {
    @SerializedName("labels")
    public HashMap<String,String> labels = new HashMap<>();

    public HashMap<String, String> getLabels() {
        return labels;
    }

    public void setLabels(HashMap<String, String> labels) {
        this.labels = labels;
    }
}
