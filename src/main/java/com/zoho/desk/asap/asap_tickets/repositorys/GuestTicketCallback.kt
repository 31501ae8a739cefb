package com.zoho.desk.asap.asap_tickets.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPContacts
import com.zoho.desk.asap.api.response.Ticket

/**
 * One callback serves ticket creation (a guest's or a signed-in user's) and contact lookup. The
 * caller's onSuccess takes what its call gives: the Ticket, or the list of contacts.
 */
@Suppress("UNCHECKED_CAST")
class GuestTicketCallback<T>(
    val onSuccess: (success: T) -> Unit,
    val onError: (error: ZDPortalException) -> Unit,
    val mode: Int
) : ZDPortalCallback.CreateGuestTicketCallback, ZDPortalCallback.CreateTicketCallback, ZDPortalCallback.ASAPContactsCallback {

    override fun onException(exception: ZDPortalException) {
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
            onSuccess(contacts.data as T)
        }
    }

    override fun onGuestTicketCreated(ticket: Ticket) {
        onSuccess(ticket as T)
    }

    override fun onTicketCreated(ticket: Ticket) {
        onSuccess(ticket as T)
    }

}
