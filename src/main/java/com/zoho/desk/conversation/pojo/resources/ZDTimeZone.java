/*
 * Gson model for a version number and a list of time-zone strings read from "timeZones", kept in
 * JSON array order; absent keys leave version at 0 and the list empty.
 */
package com.zoho.desk.conversation.pojo.resources;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class ZDTimeZone {
    @SerializedName("timeZones")
    public java.util.ArrayList<String> timeZones = new ArrayList<>();
    @SerializedName("version")
    public int version = 0;

    public java.util.ArrayList<String> getTimeZones() {
        return timeZones;
    }

    public int getVersion() {
        return version;
    }

    public void setTimeZones(java.util.ArrayList<String> timeZones) {
        this.timeZones = timeZones;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
