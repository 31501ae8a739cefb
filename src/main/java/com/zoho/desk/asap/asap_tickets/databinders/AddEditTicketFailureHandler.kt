/*
 * Handles a failed add or edit ticket request on the binder. It passes the exception to the
 * registered callback, hides the loader and sets a failure message that depends on whether an edit
 * was made. It then shows the error toast and re-renders the top bar.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketFailureHandler(private val ticketBinder: AddEditTicketBinder): (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        ticketBinder.ticketUtil.callback?.onException(exception)
        ticketBinder.hideLoader()
        ticketBinder.setServerErrorMsg(ticketBinder.deskCommonUtil
            .getString(ticketBinder.context, (if(ticketBinder.isTicketEdit) com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Toastmsg_update_ticket_failure else com.zoho.desk.asap.asap_tickets.R.string.DeskPortal_Toastmsg_add_ticket_failure)))
        ticketBinder.handleErrorToast(exception)
        ticketBinder.getUiHandler()?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        // Cleared last, after all failure UI has been updated.
        ticketBinder.isdataloading = false
    }
}
