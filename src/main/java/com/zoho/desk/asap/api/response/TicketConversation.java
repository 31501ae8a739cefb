package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page of a ticket's threads and comments, each entry keyed by the JSON names, "type" telling which.
 */
public class TicketConversation {

    @SerializedName("data")
    private ArrayList<HashMap<String,Object>> data = new ArrayList<>();

    public ArrayList<HashMap<String,Object>> getData() {
        return data;
    }
}
