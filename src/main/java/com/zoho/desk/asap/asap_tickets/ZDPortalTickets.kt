package com.zoho.desk.asap.asap_tickets

import android.app.Activity
import android.content.Intent
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil

/** The host's start of the signed-in user's tickets (after ZohoDeskPortalSDK's initDesk). */
object ZDPortalTickets {

    /** The tickets dashboard: open, closed and on-hold tickets. */
    @JvmStatic
    fun show(activity: Activity) {
        activity.startActivity(intent(activity))
    }

    /** One ticket's details (from a notification), with the dashboard beneath. */
    @JvmStatic
    fun show(activity: Activity, ticketId: String, ticketNumber: String?) {
        activity.startActivity(
            intent(activity).putExtra("singleNotif", true).putExtra("ticketId", ticketId).putExtra("ticketNumber", ticketNumber)
        )
    }

    /** What the ticket screens allow (replies, comments, edits, the properties tab...). */
    @JvmStatic
    fun setConfiguration(configuration: ZDPTicketConfiguration?) {
        TicketUtil.getInstance().configuration = configuration
    }

    private fun intent(activity: Activity) =
        Intent().setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity").putExtra("onLangChanged", "tickets")
}
