/*
 * A product as Gson reads it: its id and product name as strings, null when the JSON omits them.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class Product {

    @SerializedName("id")
    private String id;

    @SerializedName("productName")
    private String productName;

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }
}
