/*
 * Gson fills this list from the JSON "data" array of TicketThread entries; an absent key leaves it
 * empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketThreads {

    @SerializedName("data")
    private ArrayList<TicketThread> data = new ArrayList<>();

    public ArrayList<TicketThread> getData() {
        return data;
    }
}
