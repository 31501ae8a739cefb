/*
 * Holds one layout definition decoded by Gson, made of its department, module, name, description,
 * photo URL and three flags, and read through getters only. The constructor fixes defaults before
 * Gson overwrites whatever keys the JSON provides.
 */
package com.zoho.desk.asap.api.response;

import com.google.gson.annotations.SerializedName;

public final class Layout {

    @SerializedName("departmentId")
    private final String departmentId;
    @SerializedName("hasLogo")
    private boolean hasLogo;
    @SerializedName("id")
    private final String id;
    @SerializedName("isDefaultLayout")
    private boolean isDefaultLayout;
    /**
     * Starts true in the constructor, so a layout whose JSON omits this key is treated as
     * standard.
     */
    @SerializedName("isStandardLayout")
    private final boolean isStandardLayout;
    /**
     * Unlike the other text fields, this has no default and stays null when the key is absent.
     */
    @SerializedName("layoutDesc")
    private String layoutDesc;
    @SerializedName("layoutName")
    private final String layoutName;
    @SerializedName("module")
    private final String module;
    @SerializedName("photoURL")
    private final String photoURL;

    /**
     * Defaults leave isStandardLayout true and hasLogo and isDefaultLayout false, and set five
     * strings to "". For example, decoding {"id":"7"} gives id "7", layoutName "", and a null
     * layoutDesc.
     */
    public Layout() {
        isStandardLayout = true;
        departmentId = "";
        module = "";
        id = "";
        layoutName = "";
        photoURL = "";
    }

    public final String getDepartmentId() {
        return departmentId;
    }

    public final boolean getHasLogo() {
        return hasLogo;
    }

    public final String getId() {
        return id;
    }

    public final String getLayoutDesc() {
        return layoutDesc;
    }

    public final String getLayoutName() {
        return layoutName;
    }

    public final String getModule() {
        return module;
    }

    public final String getPhotoURL() {
        return photoURL;
    }

    public final boolean isDefaultLayout() {
        return isDefaultLayout;
    }

    public final boolean isStandardLayout() {
        return isStandardLayout;
    }
}
