/*
 * What a layout rule does when its condition holds: names of fields to show, names of sections to
 * show, and fields to make mandatory.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class LayoutRuleAction {

    /**
     * Each list starts empty, so a missing JSON key gives an empty list rather than null.
     */
    @SerializedName("showFields")
    private ArrayList<String> showFields = new ArrayList<>();

    @SerializedName("showSections")
    private ArrayList<String> showSections = new ArrayList<>();

    @SerializedName("setMandatoryFields")
    private ArrayList<String> setMandatoryFields = new ArrayList<>();

    public ArrayList<String> getShowFields() {
        return showFields;
    }

    public ArrayList<String> getShowSections() {
        return showSections;
    }

    public ArrayList<String> getSetMandatoryFields() {
        return setMandatoryFields;
    }
}
