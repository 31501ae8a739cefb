/*
 * Gson fills this list from the JSON "data" array of TicketField entries; an absent key leaves it
 * empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketFieldsList {

    @SerializedName("data")
    private ArrayList<TicketField> data = new ArrayList<>();

    public ArrayList<TicketField> getData() {
        return data;
    }
}
