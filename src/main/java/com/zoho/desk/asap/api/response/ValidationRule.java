/*
 * A validation rule as Gson reads it: the field it belongs to and its ValidationRuleFieldCondition
 * list, empty when the JSON omits fieldConditions.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ValidationRule {

    @SerializedName("fieldName")
    private String fieldName;

    @SerializedName("fieldConditions")
    private ArrayList<ValidationRuleFieldCondition> fieldConditions = new ArrayList<>();

    public String getFieldName() {
        return fieldName;
    }

    public ArrayList<ValidationRuleFieldCondition> getFieldConditions() {
        return fieldConditions;
    }
}
