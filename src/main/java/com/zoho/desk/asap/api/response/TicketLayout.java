/*
 * Holds a ticket layout's id and name from the JSON keys of the same names. The class and its
 * methods are not final, so subclasses can override the accessors.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class TicketLayout {

    @SerializedName("id")
    private String id;

    @SerializedName("layoutName")
    private String layoutName;

    public String getId() {
        return id;
    }


    public String getLayoutName() {
        return layoutName;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setLayoutName(String str) {
        this.layoutName = str;
    }
}
