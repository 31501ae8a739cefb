package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

/**
 * The repository ZohoDeskAPIImpl keeps for ZDPortalUsersAPI's requests.
 */
public final class UsersAPIRepository extends DeskBaseAPIRepository {

    public UsersAPIRepository(Context context) {
        super(context);
    }
}
