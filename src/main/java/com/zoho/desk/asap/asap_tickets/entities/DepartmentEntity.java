package com.zoho.desk.asap.asap_tickets.entities;

import tb.JsonField;

/**
 * A department as read from JSON; each field is bound by the key named in its JsonField
 * annotation.
 */
public final class DepartmentEntity {

    @JsonField("id")
    private String id;
    @JsonField("name")
    private String name;
    @JsonField("description")
    private String description;
    /**
     * Starts at 1, not 0, so a department with no value set reports a single layout.
     */
    @JsonField("layoutCount")
    private int layoutCount = 1;
    @JsonField("nameInCustomerPortal")
    private String nameInCustomerPortal;
    /**
     * Stays 0 until it is set.
     */
    @JsonField("rowId")
    private int rowId;
    @JsonField("photoURL")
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
