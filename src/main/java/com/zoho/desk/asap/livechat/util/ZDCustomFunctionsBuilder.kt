/*
 * Holds the three actions the chat hook calls: open an article, open chat and submit a ticket.
 * `Builder` starts each action at a default that calls the matching `ZohoDeskAPIImpl` method, and
 * lets a caller replace any of them before `build()`. The built object is handed to
 * `ZDPortalLiveChat.overrideFunctions`, from where `AsapHookImpl` invokes its actions.
 */
package com.zoho.desk.asap.livechat.util

import android.app.Activity
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.gc.gc_base.ZDChatCallback

/**
 * The fields are `var`, so an action can still be swapped on an instance that is already built.
 */
class ZDCustomFunctionsBuilder(var openKbAction: ShowKbDetail,
                               var showSaleIqChat: ShowSaleIqChat, var showSubmitTicket: ShowSubmitTicket){
    class Builder {
        private var openKbAction: ShowKbDetail = DefaultOpenKbAction()
        private var showSaleIqChat: ShowSaleIqChat = DefaultShowSaleIqChat()
        private var showSubmitTicket: ShowSubmitTicket = DefaultShowSubmitTicket()

        /**
         * Each setter returns the same `Builder` through `apply`, so calls can be chained before
         * `build()`.
         */
        fun setOpenKbAction(function: ShowKbDetail) = apply { openKbAction = function }
        fun setShowSaleIqChat(function: ShowSaleIqChat) = apply { showSaleIqChat = function }
        fun setShowSubmitTicket(function: ShowSubmitTicket) = apply { showSubmitTicket = function }

        /**
         * Actions that were never set keep their defaults.
         */
        fun build() = ZDCustomFunctionsBuilder(openKbAction, showSaleIqChat, showSubmitTicket)

        internal class DefaultOpenKbAction : ShowKbDetail {
            override fun invoke(activity: Activity, permalink: String) {
                ZohoDeskAPIImpl.getInstance().showKbDetails(activity, permalink)
            }
        }
        internal class DefaultShowSaleIqChat : ShowSaleIqChat {
            override fun invoke(activity: Activity) {
                ZohoDeskAPIImpl.getInstance().showSaleIqChat(activity)
            }
        }
        /**
         * Converts the portal's ticket callback into the chat SDK's ticket callback.
         */
        internal class DefaultShowSubmitTicket : ShowSubmitTicket {
            override fun invoke(activity: Activity, fName: String, lName: String, success: ZDChatCallback.ZDAsapHook.ZDTicketSuccess) {
                ZohoDeskAPIImpl.getInstance().showSubmitTicket(activity, fName, lName,
                    object : ZDPortalCallback.CreateTicketCallback {
                        override fun onTicketCreated(ticket: Ticket) {
                            // Only the ticket number is passed back to the chat; on an exception
                            // nothing reaches `success`.
                            success.onSuccess(ticket.ticketNumber)
                        }

                        override fun onException(exception: ZDPortalException) {
                        }
                    })
            }
        }
    }
}
