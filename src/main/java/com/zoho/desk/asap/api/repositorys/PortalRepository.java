/*
 * Concrete DeskBaseAPIRepository built from an Android Context, with a shared static instance
 * field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public final class PortalRepository extends DeskBaseAPIRepository {

    public static PortalRepository instance;

    public PortalRepository(Context mContext) {
        super(mContext);
    }

}
