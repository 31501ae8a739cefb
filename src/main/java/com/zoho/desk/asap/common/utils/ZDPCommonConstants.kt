package com.zoho.desk.asap.common.utils

/**
 * Ids of the portal's modules (side menu, global search pages, result keys) and the bundle keys the
 * portal screens share.
 */
object ZDPCommonConstants {
    const val KB_ID = "kb"
    const val COMMUNITY_ID = "community"
    const val TICKETS_ID = "tickets"
    const val SUBMIT_TICKET_ID = "submitTicket"
    const val ADD_TOPIC_ID = "addTopic"
    const val LIVE_CHAT_ID = "liveChat"
    const val GC_ID = "gc"
    const val ALL_ID = "all"
    const val ATTACHMENTS_ID = "attachments"

    const val BUNDLE_KEY_IS_GLOBAL_SEARCH = "isGlobalSearch"
    const val BUNDLE_KEY_SELECTED_ID = "selectedId"
    const val BUNDLE_KEY_SELECTED_VAL = "selectedValue"
}
