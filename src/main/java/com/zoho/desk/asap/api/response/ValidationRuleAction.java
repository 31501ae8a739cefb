/*
 * What a validation rule does when it holds: the alert text, a string.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class ValidationRuleAction {

    @SerializedName("alert")
    private String alert;

    public String getAlert() {
        return alert;
    }
}
