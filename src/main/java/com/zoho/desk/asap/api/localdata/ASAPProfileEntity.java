package com.zoho.desk.asap.api.localdata;

/**
 * One row of ProfileDetails: a property of the signed-in user's profile, by name.
 */
public class ASAPProfileEntity {
    public long id;
    public String propName;
    public String propValue;
}
