/*
 * Room entity for IAMOAuthTokens; portalId is both its primary key and a declared foreign key to
 * APPUSER.portalId, so each portal has at most one token row, tied to its client row.
 */
package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.PrimaryKey;

/**
 * A portal user's OAuth tokens: one IAMOAuthTokens row per APPUSER row. The expiry is in epoch
 * millis.
 */
@Entity(tableName = "IAMOAuthTokens", foreignKeys = @ForeignKey(entity = PortalUser.class,
        parentColumns = "portalId", childColumns = "portalId"))
public class TokenTable {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "portalId")
    public String portalId;

    @ColumnInfo(name = "token")
    public String token;

    @ColumnInfo(name = "refreshToken")
    public String refreshToken;

    @ColumnInfo(name = "scopes")
    public String scopes;

    /**
     * A long because epoch millis, in the trillions, pass int's limit of about 2.1e9.
     */
    @ColumnInfo(name = "expiry")
    public long expiry;

    @ColumnInfo(name = "enhancedVersion")
    public int enhancedVersion;

    @ColumnInfo(name = "tokenType")
    public String tokenType;
}
