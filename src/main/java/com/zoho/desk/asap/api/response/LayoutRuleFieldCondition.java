package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One condition of a layout rule: the pattern over its conditions, and what to show when it holds.
 */
public class LayoutRuleFieldCondition {

    @SerializedName("pattern")
    private String pattern;

    @SerializedName("conditions")
    private ArrayList<ValidationRuleCondition> conditions = new ArrayList<>();

    @SerializedName("actions")
    private LayoutRuleAction actions;

    public String getPattern() {
        return pattern;
    }

    public ArrayList<ValidationRuleCondition> getConditions() {
        return conditions;
    }

    public LayoutRuleAction getActions() {
        return actions;
    }
}
