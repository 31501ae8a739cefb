/*
 * Wraps a list response's data array. The list starts empty, so a missing key still yields a
 * non-null list.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class ASAPAttachmentsList {

    @SerializedName("data")
    private ArrayList<ASAPAttachment> data = new ArrayList<>();

    public ArrayList<ASAPAttachment> getData() {
        return data;
    }
}
