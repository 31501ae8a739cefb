package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

import tb.b_2;

public final class ASAPContacts {

    @b_2("data")
    private final ArrayList<ASAPContact> data;

    public ASAPContacts() {
        data = new ArrayList();
    }

    /**
     * Starts empty, not null. The caller gets the internal list itself, not a copy.
     */
    public final ArrayList<ASAPContact> getData() {
        return data;
    }
}
