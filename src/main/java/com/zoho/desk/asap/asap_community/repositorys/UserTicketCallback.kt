/*
 * Adapts the portal's community-user and ticket-creation callbacks to two untyped lambdas, and
 * each event picks its lambda regardless of outcome.
 */
package com.zoho.desk.asap.asap_community.repositorys

import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPCommunityUser
import com.zoho.desk.asap.api.response.Ticket

// In mode 0 (user download) errors go to onSuccess; otherwise (ticket creation) they go to onFailure.
class UserTicketCallback(private val onSuccess:(Any?) -> Unit, private val onFailure:(Any?) -> Unit, private val mode: Int) :
    ZDPortalCallback.CommunityUserCallback, ZDPortalCallback.CreateTicketCallback {

    override fun onException(e: ZDPortalException?) {
        when (mode) {
            0 -> {
                onSuccess.invoke(e)
            }

            else -> {
                onFailure.invoke(e)
            }
        }
    }

    /**
     * A created ticket always reaches onSuccess, whatever the mode.
     */
    override fun onTicketCreated(ticket: Ticket) {
        onSuccess.invoke(ticket)
    }

    /**
     * A downloaded user, which may be null, goes to onFailure, so in mode 0 the user and any
     * exception arrive on opposite lambdas.
     */
    override fun onUserDownloaded(user: ASAPCommunityUser?) {
        onFailure.invoke(user)
    }
}
