package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

/**
 * The repository ZohoDeskAPIImpl keeps for ZDPortalContactsAPI's requests.
 */
public final class ContactsAPIRepository extends DeskBaseAPIRepository {

    public ContactsAPIRepository(Context context) {
        super(context);
    }
}
