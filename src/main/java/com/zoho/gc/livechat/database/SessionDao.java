package com.zoho.gc.livechat.database;

/**
 * Session access keyed by appId. Both lookups run the same query and differ only in what they
 * return.
 */
public abstract class SessionDao {
    public abstract qe.c_2 findSessionByAppId(String str);

    public abstract void insert(ZDGCSessionEntity zDGCSessionEntity);

    public abstract pe.c_2 observeSessionByAppId(String str);
}
