/*
 * Abstract data-access contract for stored chat sessions keyed by app id: a one-shot lookup, an
 * insert, and a stream that re-emits when the table changes.
 */
package com.zoho.gc.livechat.database;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

public abstract class SessionDao {
    public abstract Maybe<ZDGCSessionEntity> findSessionByAppId(String str);

    public abstract void insert(ZDGCSessionEntity zDGCSessionEntity);

    public abstract Flowable<ZDGCSessionEntity> observeSessionByAppId(String str);
}
