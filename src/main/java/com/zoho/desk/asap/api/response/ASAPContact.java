package com.zoho.desk.asap.api.response;

import tb.b_2;

public final class ASAPContact {

    @b_2("email")
    private final String email;

    @b_2("photoUrl")
    private final String photoUrl;

    @b_2("id")
    private final String id;

    @b_2("name")
    private final String name;

    /**
     * All fields start as empty strings, so getters return "" instead of null unless something
     * else sets them.
     */
    public ASAPContact() {
        email = "";
        photoUrl = "";
        id = "";
        name = "";
    }

    public final String getEmail() {
        return email;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getPhotoUrl() {
        return photoUrl;
    }
}
