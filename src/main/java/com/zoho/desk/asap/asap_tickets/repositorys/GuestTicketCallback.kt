package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPContacts
import com.zoho.desk.asap.api.response.Ticket

/**
 * One callback serves both guest ticket creation and contact lookup. Results reach onSuccess as
 * Any?, so callers must cast them.
 */
class GuestTicketCallback(
    val onSuccess: (success: Any?) -> Unit,
    val onError: (error: Any?) -> Unit,
    val mode: Int
) : ZDPortalCallback.CreateGuestTicketCallback, ZDPortalCallback.ASAPContactsCallback {

    override fun onException(exception: ZDPortalException?) {
        when (mode) {
            0 -> onError(exception)
            else -> onError(exception)
        }
    }

    override fun onContactsDownloaded(contacts: ASAPContacts?) {
        // A null or empty contact list becomes error 104 "No data", so onSuccess never gets an
        // empty list.
        if (contacts == null || contacts.data.isNullOrEmpty()) {
            onError(ZDPortalException(104, "No data"))
        } else {
            onSuccess(contacts.data)
        }
    }

    override fun onGuestTicketCreated(ticket: Ticket) {
        onSuccess(ticket)
    }

}
