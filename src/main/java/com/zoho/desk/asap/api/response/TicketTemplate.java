/*
 * A ticket template entry as Gson reads it: its id and the template's name, both strings.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class TicketTemplate {

    @SerializedName("id")
    private String id;

    @SerializedName("ticketTemplateName")
    private String ticketTemplateName;

    public String getId() {
        return id;
    }

    public String getTicketTemplateName() {
        return ticketTemplateName;
    }
}
