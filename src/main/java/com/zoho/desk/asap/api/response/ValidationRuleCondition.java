/*
 * One test in a rule: the field name, the condition and the value to compare, all strings exactly
 * as sent; nothing here evaluates them.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class ValidationRuleCondition {

    @SerializedName("fieldName")
    private String fieldName;

    @SerializedName("condition")
    private String condition;

    @SerializedName("value")
    private String value;

    public String getFieldName() {
        return fieldName;
    }

    public String getCondition() {
        return condition;
    }

    public String getValue() {
        return value;
    }
}
