package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class Layout {

    @b_2("departmentId")
    private final String departmentId;
    @b_2("hasLogo")
    private boolean hasLogo;
    @b_2("id")
    private final String id;
    @b_2("isDefaultLayout")
    private boolean isDefaultLayout;
    @b_2("isStandardLayout")
    private final boolean isStandardLayout;
    @b_2("layoutDesc")
    private String layoutDesc;
    @b_2("layoutName")
    private final String layoutName;
    @b_2("module")
    private final String module;
    @b_2("photoURL")
    private final String photoURL;

    /**
     * isStandardLayout starts true, while hasLogo and isDefaultLayout start false. layoutDesc gets
     * no default and may be null, unlike the other Strings.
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

    /**
     * May return null, unlike the other String getters.
     */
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
