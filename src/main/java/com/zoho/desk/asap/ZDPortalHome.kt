package com.zoho.desk.asap

import android.app.Activity
import android.content.Intent

/** The host's start of the portal's home screen (after ZohoDeskPortalSDK's initDesk). */
object ZDPortalHome {

    @JvmStatic
    fun show(activity: Activity) {
        activity.startActivity(
            Intent().setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity")
                .putExtra("onLangChanged", "home")
        )
    }
}
