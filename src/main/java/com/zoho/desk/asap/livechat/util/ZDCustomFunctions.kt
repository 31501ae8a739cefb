package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.gc.gc_base.ZDChatCallback

/** Opens a knowledge-base article of the portal (by its permalink) from the chat. */
fun interface ShowKbDetail {
    fun invoke(activity: Activity, permalink: String)
}

/** Opens the SalesIQ visitor chat from the chat. */
fun interface ShowSaleIqChat {
    fun invoke(activity: Activity)
}

/** Opens the portal's ticket form from the chat; success gets the new ticket's number. */
fun interface ShowSubmitTicket {
    fun invoke(activity: Activity, fName: String, lName: String, success: ZDChatCallback.ZDAsapHook.ZDTicketSuccess)
}
