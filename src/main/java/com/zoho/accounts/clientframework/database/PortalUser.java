/*
 * Room entity for the APPUSER table: a portal id with its OAuth client id and secret; TokenTable
 * rows point at it by portalId.
 */
package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A portal's OAuth client: one APPUSER row per portal.
 */
@Entity(tableName = "APPUSER")
public class PortalUser {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "portalId")
    public String portalId;

    @ColumnInfo(name = "clientId")
    public String clientId;

    @ColumnInfo(name = "clientSecret")
    public String clientSecret;
}
