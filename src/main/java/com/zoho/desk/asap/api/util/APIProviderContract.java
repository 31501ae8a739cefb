package com.zoho.desk.asap.api.util;

import android.content.Context;

/**
 * What other modules register with ZohoDeskAPIImpl to hear of the SDK's state changes.
 */
public interface APIProviderContract {

    /** Told when a user has signed in. */
    interface AuthenticationContract {
        void signInSuccess(Context context);
    }

    /** Told when the user's data is to be dropped (the user is removed). */
    interface ClearDataContract {
        void clearData(Context context);
    }

    /** Told when the portal configuration has been fetched after init. */
    interface InitSuccessContract {
        void onInitSynced(Context context);
    }
}
