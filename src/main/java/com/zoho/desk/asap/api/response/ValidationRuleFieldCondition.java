package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One condition of a validation rule: the pattern over its conditions, and the alert when it holds.
 */
public class ValidationRuleFieldCondition {

    @SerializedName("pattern")
    private String pattern;

    @SerializedName("conditions")
    private ArrayList<ValidationRuleCondition> conditions = new ArrayList<>();

    @SerializedName("actions")
    private ValidationRuleAction actions;

    public String getPattern() {
        return pattern;
    }

    public ArrayList<ValidationRuleCondition> getConditions() {
        return conditions;
    }

    public ValidationRuleAction getActions() {
        return actions;
    }
}
