/*
 * Builds the concrete desk repository from an Android Context, passing it straight to
 * DeskBaseAPIRepository, and declares a static instance6 slot of its own type.
 */
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public final class DeskRepository extends DeskBaseAPIRepository {

    public DeskRepository(Context context) {
        super(context);
    }

    public static DeskRepository instance6;

}
