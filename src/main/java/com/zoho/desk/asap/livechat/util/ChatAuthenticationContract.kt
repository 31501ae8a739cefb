/*
 * Clears chat data for the current portal when a user signs in.
 */
package com.zoho.desk.asap.livechat.util

import android.content.Context
import com.zoho.desk.asap.api.util.APIProviderContract
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.gc.livechat.ZohoGC

class ChatAuthenticationContract(val context: Context): APIProviderContract.AuthenticationContract {
    /**
     * Uses the context given to the constructor rather than the parameter.
     * `SignInClearDataCallback` takes no action on either result.
     */
    override fun signInSuccess(context: Context) {
        ZohoGC.getInstance(this.context).clearData(
            ZohoDeskPrefUtil.getInstance(this.context).getAsapId(),
            SignInClearDataCallback())
    }
}
