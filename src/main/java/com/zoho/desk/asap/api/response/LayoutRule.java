/*
 * A layout rule as Gson reads it: a list of LayoutRuleFieldCondition entries, empty when the JSON
 * has no "fieldConditions".
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class LayoutRule {

    @SerializedName("fieldConditions")
    private ArrayList<LayoutRuleFieldCondition> fieldConditions = new ArrayList<>();

    public ArrayList<LayoutRuleFieldCondition> getFieldConditions() {
        return fieldConditions;
    }
}
