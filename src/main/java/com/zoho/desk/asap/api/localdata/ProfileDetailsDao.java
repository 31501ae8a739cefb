package com.zoho.desk.asap.api.localdata;

/**
 * The ProfileDetails table: one value per property name, a new value replacing the old.
 */
public interface ProfileDetailsDao {

    void insert(ASAPProfileEntity entity);

    /** The value stored under propName, or null. */
    String getValue(String propName);

    void deleteAll();
}
