/*
 * Handles a successful add or edit ticket request. For a new ticket, it shows a toast, hands the
 * ticket to the callback and sets results for other binders, and it opens the ticket's details
 * only for a signed-in user. For an edited ticket, the form is finished with the ticket as JSON.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import com.zoho.desk.asap.api.response.Ticket

class AddEditTicketSuccessHandler(private val ticketBinder: AddEditTicketBinder): (Ticket) -> Unit {
    override fun invoke(ticket: Ticket) {

        ticketBinder.getUiHandler()?.showToast(ticketBinder.deskCommonUtil.getString(ticketBinder.context, (if(ticketBinder.isTicketEdit) com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Submitticket_update_success_msg else com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Submitticket_success_msg)))
        if(!ticketBinder.isTicketEdit) {
            ticketBinder.ticketUtil.callback?.onTicketCreated(ticket)
            // The flag is true only when no user is signed in, and only signed-in users go on to
            // the detail screen.
            ticketBinder.setResultToBinders(!ticketBinder.prefUtil.isUserSignedIn())
            if(ticketBinder.prefUtil.isUserSignedIn()) {
                ticketBinder.navigateToTicketDetails(ticket)
            }
        }else{
            val bundle = Bundle()
            bundle.putString("ticketDetails", ticketBinder.gson.toJson(ticket))
            ticketBinder.setResultAndFinishForm(bundle)
        }
    }
}
