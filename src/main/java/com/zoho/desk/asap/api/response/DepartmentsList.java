package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Wraps the data array of departments. It starts empty, so a missing key still gives a non-null
 * list.
 */
public class DepartmentsList {

    @SerializedName("data")
    private ArrayList<Department> data = new ArrayList<>();

    public ArrayList<Department> getData() {
        return data;
    }
}
