/*
 * Gson fills this list from the JSON "data" array of Product entries; an absent key leaves it
 * empty.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ProductsList {

    @SerializedName("data")
    private ArrayList<Product> data = new ArrayList<>();

    public ArrayList<Product> getData() {
        return data;
    }
}
