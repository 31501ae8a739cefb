/*
 * Holds one department's details as filled from JSON by Gson. Every getter returns its field as
 * stored and every setter overwrites it without checks, so a string key that is absent from the
 * JSON stays null.
 */
package com.zoho.desk.asap.asap_tickets.entities;

import com.google.gson.annotations.SerializedName;

/**
 * A department as read from JSON; each field is bound by the key named in its SerializedName
 * annotation.
 */
public final class DepartmentEntity {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    /**
     * Starts at 1 rather than 0, so when Gson builds the object through the implicit no-argument
     * constructor and the JSON has no layoutCount key, the count stays 1.
     */
    @SerializedName("layoutCount")
    private int layoutCount = 1;
    @SerializedName("nameInCustomerPortal")
    private String nameInCustomerPortal;
    /**
     * With no initializer, a missing rowId key leaves the value at 0.
     */
    @SerializedName("rowId")
    private int rowId;
    @SerializedName("photoURL")
    private String photoURL;

    public final String getDescription() {
        return description;
    }

    public final String getId() {
        return id;
    }

    public final int getLayoutCount() {
        return layoutCount;
    }

    public final String getName() {
        return name;
    }

    public final String getNameInCustomerPortal() {
        return nameInCustomerPortal;
    }

    public final String getPhotoURL() {
        return photoURL;
    }

    public final int getRowId() {
        return rowId;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setLayoutCount(int layoutCount) {
        this.layoutCount = layoutCount;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNameInCustomerPortal(String nameInCustomerPortal) {
        this.nameInCustomerPortal = nameInCustomerPortal;
    }

    public final void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public final void setRowId(int rowId) {
        this.rowId = rowId;
    }
}
