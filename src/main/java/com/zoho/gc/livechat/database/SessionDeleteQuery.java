package com.zoho.gc.livechat.database;

import androidx.room.q0_2;

public final class SessionDeleteQuery extends q0_2 {
    public SessionDeleteQuery(ZDGCDatabase zDGCDatabase) {
        super(zDGCDatabase);
    }

    @Override // androidx.room.q0_2
    public final String b() {
        // Removes every session row for the given appId, not just one.
        return "DELETE FROM zd_gc_sessions WHERE  appId=?";
    }
}
