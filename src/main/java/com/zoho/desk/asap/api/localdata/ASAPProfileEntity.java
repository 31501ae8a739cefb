package com.zoho.desk.asap.api.localdata;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One profile property: a ProfileDetails row, unique by name.
 */
@Entity(tableName = "ProfileDetails", indices = @Index(value = "propName", unique = true))
public class ASAPProfileEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String propName;

    public String propValue;
}
