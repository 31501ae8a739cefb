package com.zoho.desk.asap.asap_community.utils

import android.content.Context
import android.graphics.Color
import com.zoho.desk.asap.asap_community.R
import com.zoho.desk.asap.common.utils.DeskCommonUtil

/**
 * The community's settings for this process: the host's configuration (null: all allowed) and how
 * topic types and statuses are shown.
 */
class CommunityConfigHolder private constructor() {

    var config: ZDPCommunityConfiguration? = null

    /** The icon and its colour for a topic type; null or an unknown type gives the neutral one. */
    fun getTypeInfo(type: String?): Pair<Int, Int> = Pair(
        R.drawable.zdp_ic_topic_type, Color.parseColor(
            when (type) {
                "QUESTION" -> "#2F80ED"
                "IDEA" -> "#F2A100"
                "PROBLEM" -> "#EB5757"
                "DISCUSSION" -> "#27AE60"
                "ANNOUNCEMENT" -> "#9B51E0"
                else -> "#828282"
            }
        )
    )

    /**
     * The text of a status label ("Most_Voted", "NOSTATUS"): its string resource
     * DeskPortal.Community.topic_status_<LABEL>, else the label itself.
     */
    fun getStatusLabel(context: Context, label: String?): String? {
        label ?: return null
        val id = context.resources.getIdentifier(
            "DeskPortal.Community.topic_status_" + label.replace("_", "").uppercase(), "string", context.packageName
        )
        return if (id == 0) label.replace("_", " ") else DeskCommonUtil.getInstance().getString(context, id)
    }

    companion object {
        private val holder = CommunityConfigHolder()

        @JvmStatic
        fun getInstance() = holder
    }
}
