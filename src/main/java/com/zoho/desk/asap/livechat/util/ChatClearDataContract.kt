/*
 * Clears chat data for the current portal when the portal SDK clears its data.
 */
package com.zoho.desk.asap.livechat.util

import android.content.Context
import com.zoho.desk.asap.api.util.APIProviderContract
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.gc.livechat.ZohoGC

class ChatClearDataContract(val context: Context) : APIProviderContract.ClearDataContract {

    /**
     * Uses the constructor's context and the stored ASAP id. `ClearDataNoopCallback` takes no
     * action on success or failure.
     */
    override fun clearData(context: Context) {
        ZohoGC.getInstance(this.context).clearData(
            ZohoDeskPrefUtil.getInstance(this.context).getAsapId(),
            ClearDataNoopCallback())
    }
}
