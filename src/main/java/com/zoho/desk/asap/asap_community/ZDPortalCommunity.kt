/*
 * Every public entry opens the same host activity, named by string, with "onLangChanged" set to
 * "Community". Each adds one extra that picks the screen: a topic id, a permalink, or a flag for
 * the add-topic form or the user's topics. A given configuration is stored in the shared
 * CommunityConfigHolder before the activity starts; a null one leaves the held configuration
 * unchanged.
 */
package com.zoho.desk.asap.asap_community

import android.app.Activity
import android.content.Intent
import com.zoho.desk.asap.asap_community.utils.CommunityConfigHolder
import com.zoho.desk.asap.asap_community.utils.ZDPCommunityConfiguration

/**
 * The host's start of the portal's community (after ZohoDeskPortalSDK's initDesk): its home, a
 * topic, the new-topic form or the user's own topics. A configuration, when given, limits what
 * users may do.
 */
object ZDPortalCommunity {

    @JvmStatic
    @JvmOverloads
    fun show(activity: Activity, configuration: ZDPCommunityConfiguration? = null) {
        // An empty extras block opens the community home.
        start(activity, configuration) {}
    }

    @JvmStatic
    @JvmOverloads
    fun showTopicWithId(activity: Activity, topicId: String, configuration: ZDPCommunityConfiguration? = null) {
        start(activity, configuration) { it.putExtra("communityTopicId", topicId) }
    }

    @JvmStatic
    @JvmOverloads
    fun showTopicWithPermalink(activity: Activity, permalink: String, configuration: ZDPCommunityConfiguration? = null) {
        start(activity, configuration) { it.putExtra("kbPermaLink", permalink) }
    }

    @JvmStatic
    fun showAddTopic(activity: Activity) {
        // No configuration is passed, so the form uses whatever an earlier call left in the
        // holder.
        start(activity, null) { it.putExtra("isAddTopic", true) }
    }

    @JvmStatic
    @JvmOverloads
    fun showMyTopics(activity: Activity, configuration: ZDPCommunityConfiguration? = null) {
        start(activity, configuration) { it.putExtra("isMyTopics", true) }
    }

    private fun start(activity: Activity, configuration: ZDPCommunityConfiguration?, extras: (Intent) -> Unit) {
        configuration?.let { CommunityConfigHolder.getInstance().config = it }
        activity.startActivity(
            Intent().setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity")
                .putExtra("onLangChanged", "Community").also(extras)
        )
    }
}
