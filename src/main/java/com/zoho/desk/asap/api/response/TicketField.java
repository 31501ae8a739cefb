/*
 * One ticket form field as Gson reads it: names, label, type, default, flags, limits, tool tip,
 * allowed values, status mappings and a dependency map. Setters exist for the id, names, label,
 * type, default, mandatory flag and tool tips, so callers can build or adjust a field after
 * parsing; the other values stay as read.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.HashMap;

public class TicketField {

    @SerializedName("id")
    private String id;

    @SerializedName("apiName")
    private String apiName;

    @SerializedName("name")
    private String name;

    @SerializedName("fieldName")
    private String fieldName;

    @SerializedName("displayLabel")
    private String displayLabel;

    @SerializedName("type")
    private String type;

    @SerializedName("defaultValue")
    private String defaultValue;

    /**
     * The boolean flags are primitives: a missing key reads as false, so an absent isMandatory
     * means the field is treated as optional.
     */
    @SerializedName("isMandatory")
    private boolean isMandatory;

    @SerializedName("isCustomField")
    private boolean isCustomField;

    @SerializedName("isReadOnly")
    private boolean isReadOnly;

    @SerializedName("isNested")
    private boolean isNested;

    @SerializedName("isPHI")
    private boolean isPHI;

    /**
     * Ints default to 0 when the key is absent, so a maxLength of 0 and no maxLength sent look the
     * same.
     */
    @SerializedName("maxLength")
    private int maxLength;

    @SerializedName("decimalPlaces")
    private int decimalPlaces;

    @SerializedName("toolTip")
    private String toolTip;

    @SerializedName("toolTipType")
    private String toolTipType;

    /**
     * Starts empty; a field sent without allowedValues gives an empty list.
     */
    @SerializedName("allowedValues")
    private ArrayList<String> allowedValues = new ArrayList<>();

    /**
     * Starts empty; holds one TicketFieldStatusMapping per status value when the server sends
     * them.
     */
    @SerializedName("statusMapping")
    private ArrayList<TicketFieldStatusMapping> statusMapping = new ArrayList<>();

    /**
     * Null when the key is absent, since it has no initializer; a two-level map of string keys
     * ending in lists of strings, as read from JSON.
     */
    @SerializedName("dependancyMappingResponseMap")
    private HashMap<String,HashMap<String,ArrayList<String>>> dependancyMappingResponseMap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public boolean isCustomField() {
        return isCustomField;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public boolean isNested() {
        return isNested;
    }

    public boolean isPHI() {
        return isPHI;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

    public String getToolTipType() {
        return toolTipType;
    }

    public void setToolTipType(String toolTipType) {
        this.toolTipType = toolTipType;
    }

    public ArrayList<String> getAllowedValues() {
        return allowedValues;
    }

    public ArrayList<TicketFieldStatusMapping> getStatusMapping() {
        return statusMapping;
    }

    public HashMap<String,HashMap<String,ArrayList<String>>> getDependancyMappingResponseMap() {
        return dependancyMappingResponseMap;
    }
}
