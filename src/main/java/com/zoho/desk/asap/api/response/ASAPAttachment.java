/*
 * Attachment metadata that Gson fills through the annotated keys. size is kept as text, so parse
 * it before doing any arithmetic with it.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public class ASAPAttachment {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("size")
    private String size;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }
}
