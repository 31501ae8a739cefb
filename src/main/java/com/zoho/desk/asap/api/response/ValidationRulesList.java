/*
 * Gson fills this list from the JSON "data" array of ValidationRule entries; an absent key leaves
 * it empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ValidationRulesList {

    @SerializedName("data")
    private ArrayList<ValidationRule> data = new ArrayList<>();

    public ArrayList<ValidationRule> getData() {
        return data;
    }
}
