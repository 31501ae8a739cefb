package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The ticket form of a layout: form holds the sections.
 */
public class TicketForm {

    @SerializedName("form")
    private TicketForm form;

    @SerializedName("sections")
    private ArrayList<TicketSection> sections = new ArrayList<>();

    public TicketForm getForm() {
        return form;
    }

    public ArrayList<TicketSection> getSections() {
        return sections;
    }
}
