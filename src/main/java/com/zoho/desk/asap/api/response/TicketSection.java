/*
 * A form section as Gson reads it: its id, name and the TicketField list in it; only the name can
 * be changed after parsing.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TicketSection {

    @SerializedName("id")
    private String id;

    @SerializedName("sectionName")
    private String sectionName;

    @SerializedName("fields")
    private ArrayList<TicketField> fields = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public ArrayList<TicketField> getFields() {
        return fields;
    }
}
