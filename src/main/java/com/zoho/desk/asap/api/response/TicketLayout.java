package com.zoho.desk.asap.api.response;

import tb.b_2;

/**
 * Not final, unlike the other response classes, so it can be subclassed. Both fields start null.
 */
public class TicketLayout {

    @b_2("id")
    private String id;

    @b_2("layoutName")
    private String layoutName;

    public String getId() {
        return id;
    }


    public String getLayoutName() {
        return layoutName;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setLayoutName(String str) {
        this.layoutName = str;
    }
}
