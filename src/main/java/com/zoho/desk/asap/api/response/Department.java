package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

/**
 * A department as Gson reads it, with its name, the name shown in the customer portal, and a
 * description.
 */
public class Department {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("nameInCustomerPortal")
    private String nameInCustomerPortal;

    /**
     * layoutCount is a primitive int, so a missing key reads as 0, the same value as a department
     * that has no layouts.
     */
    @SerializedName("layoutCount")
    private int layoutCount;

    @SerializedName("photoURL")
    private String photoURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getNameInCustomerPortal() {
        return nameInCustomerPortal;
    }

    public int getLayoutCount() {
        return layoutCount;
    }

    public String getPhotoURL() {
        return photoURL;
    }
}
