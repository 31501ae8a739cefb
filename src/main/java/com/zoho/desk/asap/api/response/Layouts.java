/*
 * Wraps the JSON "data" array of Layout items, and the constructor gives it an empty list when the
 * key is absent.
 */
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public final class Layouts {

    @SerializedName("data")
    private final ArrayList<Layout> data;

    public Layouts() {
        data = new ArrayList();
    }

    public final ArrayList<Layout> getData() {
        return data;
    }
}
