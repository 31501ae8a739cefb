package com.zoho.desk.asap.kb

import android.app.Activity
import android.content.Intent
import com.zoho.desk.asap.kb.utils.KBPreferenceHelper

/** The host's start of the knowledge base (after ZohoDeskPortalSDK's initDesk). */
object ZDPortalKB {

    /** How far the KB search reaches from the category or article shown. */
    enum class SearchScope { GLOABAL, CATEGORY, SECTION }

    /** The categories list. */
    @JvmStatic
    fun show(activity: Activity) {
        start(activity, null, false)
    }

    /** The article with this permalink. */
    @JvmStatic
    fun showArticleWithPermalink(activity: Activity, permalink: String) {
        start(activity, permalink, false)
    }

    /** The category with this permalink: its sections, or its articles when it has none. */
    @JvmStatic
    fun showCategoryWithPermalink(activity: Activity, permalink: String) {
        start(activity, permalink, true)
    }

    /** Overrides the portal's search scope setting. */
    @JvmStatic
    fun setSearchScope(scope: SearchScope) {
        KBPreferenceHelper.getInstance().searchScope = scope
    }

    private fun start(activity: Activity, permalink: String?, isCategory: Boolean) {
        if (!KBPreferenceHelper.getInstance().checkInitialized()) {
            return
        }
        activity.startActivity(
            Intent().setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity")
                .putExtra("onLangChanged", "Solutions")
                .putExtra("kbPermaLink", permalink)
                .putExtra("isCategory", isCategory)
        )
    }
}
