/*
 * Once SDK init has synced, this requests the help center preferences and configurations. The
 * result goes to a callback built with request mode 3, the shared helper and the context.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalAPI
import com.zoho.desk.asap.api.util.APIProviderContract

class InitSuccessListener(private val preferenceHelper: KBPreferenceHelper) : APIProviderContract.InitSuccessContract {
    override fun onInitSynced(context : Context) {
        val params = hashMapOf<String, String>()
        params["include"] = "PREFERENCES,CONFIGURATIONS"
        ZDPortalAPI.getHelpCenterPreferences(HelpCenterPreferencesCallback(3, preferenceHelper, context), params)
    }
}
