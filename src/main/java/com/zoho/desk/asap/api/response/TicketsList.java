/*
 * Gson fills this list from the JSON "data" array of Ticket entries; an absent key leaves it
 * empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketsList {

    @SerializedName("data")
    private ArrayList<Ticket> data = new ArrayList<>();

    public ArrayList<Ticket> getData() {
        return data;
    }
}
