package com.zoho.desk.asap.kb.utils

import android.content.Context
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.HCPreferences

/**
 * Stores the help center's article preferences (updated time and author shown in an article) once
 * they arrive; requestMode tells which request asked for them (3: the KB's init hook). A failure
 * keeps what is stored.
 */
class HelpCenterPreferencesCallback(
    private val requestMode: Int,
    private val preferenceHelper: KBPreferenceHelper,
    private val context: Context
) : ZDPortalCallback.HCPrefCallback {

    override fun onHCPrefDownloaded(preferences: HCPreferences) {
        KBPreferenceHelper.savePreferences(preferenceHelper, context, preferences.preferences)
        preferenceHelper.isDataLoaded = true
    }

    override fun onException(exception: ZDPortalException) {
    }
}
