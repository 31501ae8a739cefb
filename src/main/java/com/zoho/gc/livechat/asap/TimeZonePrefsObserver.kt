package com.zoho.gc.livechat.asap

import android.content.SharedPreferences
import android.util.Pair
import androidx.lifecycle.Observer

/**
 * Keeps the language and version of the time zones the chat loaded in the app's preferences.
 */
class TimeZonePrefsObserver(private val fragment: ChatFragment2) : Observer<Pair<String, Int>> {

    override fun onChanged(item: Pair<String, Int>) {
        val sharedPreference: SharedPreferences =
            fragment.requireContext().getSharedPreferences("ZohoGCPreferences", 0)
        val i18sdkvalue = item.first as String?
        val lastDeployedDate: Int = (item.second as Number).toInt()

        val editor: SharedPreferences.Editor = sharedPreference.edit()
        editor.putString("i18_timezone_language", i18sdkvalue)
        editor.putInt("i18_timezone_version", lastDeployedDate)
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit()
    }
}
