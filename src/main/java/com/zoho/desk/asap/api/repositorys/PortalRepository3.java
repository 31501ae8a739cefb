/*
 * A DeskBaseAPIRepository built from an Android Context, adding only a public static instance4
 * field.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public final class PortalRepository3 extends DeskBaseAPIRepository {

    public static PortalRepository3 instance4;

    public PortalRepository3(Context context) {
        super(context);
    }
}
