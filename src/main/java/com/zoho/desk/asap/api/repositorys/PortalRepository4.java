/*
 * Concrete DeskBaseAPIRepository created from an Android Context, with a public static instance5
 * field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public final class PortalRepository4 extends DeskBaseAPIRepository {

    public static PortalRepository4 instance5;

    public PortalRepository4(Context context) {
        super(context);
    }
}
