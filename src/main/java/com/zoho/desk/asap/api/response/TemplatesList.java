/*
 * Gson fills this list from the JSON "data" array of TicketTemplate entries; setData replaces the
 * whole list.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TemplatesList {

    @SerializedName("data")
    private ArrayList<TicketTemplate> data = new ArrayList<>();

    public ArrayList<TicketTemplate> getData() {
        return data;
    }

    public void setData(ArrayList<TicketTemplate> data) {
        this.data = data;
    }
}
