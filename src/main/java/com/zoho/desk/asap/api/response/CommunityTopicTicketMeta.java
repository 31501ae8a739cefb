package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * The ticket a topic links to, reduced to its id and number, both kept as the strings the server
 * sends.
 */
public class CommunityTopicTicketMeta {

    @SerializedName("id")
    private String id;

    @SerializedName("number")
    private String number;

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
