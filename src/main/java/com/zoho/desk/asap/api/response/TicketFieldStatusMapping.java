package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A status value of the status field and the state it maps to (open, On Hold, closed).
 */
public class TicketFieldStatusMapping {

    @SerializedName("name")
    private String name;

    @SerializedName("mappingValue")
    private String mappingValue;

    public String getName() {
        return name;
    }

    public String getMappingValue() {
        return mappingValue;
    }
}
