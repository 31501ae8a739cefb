package com.zoho.desk.asap.asap_tickets

import android.app.Activity
import android.content.Intent
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.asap_tickets.utils.TicketUtil

/** The host's start of the ticket form (after ZohoDeskPortalSDK's initDesk), and what it fills in. */
object ZDPortalSubmitTicket {

    /** The form, after the user picks a department and a layout. */
    @JvmStatic
    fun show(activity: Activity) {
        activity.startActivity(intent(activity))
    }

    /** The form of a department's layout (the department's default one when layoutId is null). */
    @JvmStatic
    fun show(activity: Activity, departmentId: String, layoutId: String?) {
        activity.startActivity(intent(activity).putExtra("departmentId", departmentId).putExtra("layoutId", layoutId))
    }

    /** Values the form of that department's layout opens with; each is checked against its field. */
    @JvmStatic
    fun preFillTicketFields(fields: List<PreFillTicketField>, departmentId: String, layoutId: String) {
        TicketUtil.getInstance().preFillTicketFields.getOrPut(departmentId) { HashMap() }[layoutId] = ArrayList(fields)
    }

    /**
     * The fields (api names) the form of that department's layout shows; the others are left out,
     * and sent with their pre-filled values. A mandatory field with no value is still shown.
     */
    @JvmStatic
    fun setFieldsListTobeShown(fields: List<String>, departmentId: String, layoutId: String) {
        TicketUtil.getInstance().layoutFieldsByDept.getOrPut(departmentId) { HashMap() }[layoutId] = ArrayList(fields)
    }

    /** Told of each ticket the form creates, and of a failed send. */
    @JvmStatic
    fun setTicketCallback(callback: ZDPortalCallback.CreateTicketCallback?) {
        TicketUtil.getInstance().callback = callback
    }

    private fun intent(activity: Activity) =
        Intent().setClassName(activity, "com.zoho.desk.asap.common.activities.ZDPBaseActivity").putExtra("onLangChanged", "submitTicket")
}
