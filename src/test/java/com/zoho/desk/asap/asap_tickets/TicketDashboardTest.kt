package com.zoho.desk.asap.asap_tickets

import android.widget.TextView
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketComment
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.databinders.TicketConversationBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketDetailsBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketsListHolderBinder
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketPropertiesBinder
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicReference

/** The signed-in user's tickets from the host's launcher: the dashboard's lists and a ticket's detail. */
@RunWith(RobolectricTestRunner::class)
class TicketDashboardTest {
    private val screens = TicketScreens()

    @After
    fun stop() = screens.close()

    /** A ticket of the signed-in user, made through the SDK's API; a status other than Open is set after. */
    private fun ticket(subject: String, status: String? = null): String {
        val made = AtomicReference<Ticket>()
        ZDPortalTicketsAPI.createTicket(object : ZDPortalCallback.CreateTicketCallback {
            override fun onTicketCreated(ticket: Ticket) = made.set(ticket)
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        }, hashMapOf<String, Any>("subject" to subject, "departmentId" to "600"), null)
        screens.await { made.get() != null }
        status?.let {
            val done = AtomicReference<Ticket>()
            ZDPortalTicketsAPI.updateTicket(object : ZDPortalCallback.TicketDetailsCallback {
                override fun onTicketDetailsCallback(ticket: Ticket) = done.set(ticket)
                override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
            }, made.get().id, hashMapOf<String, Any>("status" to it), null)
            screens.await { done.get() != null }
        }
        return made.get().id
    }

    private fun texts(binder: Any, key: String) = screens.items(binder, key).mapNotNull { (it as? TextView)?.text?.toString() }

    @Test
    fun theOpenListLeadsToATicketsConversationAndClosesIt() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        ticket("Billing wrong", "Closed")
        ticket("Wifi drops", "On Hold")
        val thread = AtomicReference<TicketThread>()
        ZDPortalTicketsAPI.addThread(object : ZDPortalCallback.ThreadDetailsCallback {
            override fun onThreadDetailsCallback(t: TicketThread) = thread.set(t)
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        }, id, hashMapOf<String, Any>("content" to "It prints blank pages"), null)
        screens.await { thread.get() != null }

        screens.open { ZDPortalTickets.show(it) }
        screens.screen<TicketsListBinder>()
        val open = screens.binders().first { it is TicketsListBinder }
        screens.await { texts(open, "zpsubject") == listOf("Printer jams") }
        // the closed and on-hold pages list their own tickets
        val holder = screens.screen<TicketsListHolderBinder>()
        screens.page(holder, 1)
        screens.await { screens.binders().filterIsInstance<TicketsListBinder>().any { texts(it, "zpsubject") == listOf("Billing wrong") } }
        screens.page(holder, 2)
        screens.await { screens.binders().filterIsInstance<TicketsListBinder>().any { texts(it, "zpsubject") == listOf("Wifi drops") } }
        screens.page(holder, 0)

        screens.tapText(open, "zpsubject", "Printer jams")
        val detail = screens.screen<TicketDetailsBinder>()
        val conversation = screens.screen<TicketConversationBinder>()
        screens.await { texts(conversation, "zpthreadsummary").contains("It prints blank pages") }

        screens.tap(detail, "zpcloseTicketParentHolder")
        screens.await { screens.binders().any { it.javaClass.simpleName == "AlertDialogDetailsBinder" } }
        screens.tap(screens.binders().last { it.javaClass.simpleName == "AlertDialogDetailsBinder" }, "zpOk")
        screens.await { screens.portal.records("tickets").first { it["id"].asString == id }["status"].asString == "Closed" }
    }

    @Test
    fun aTicketsPropertiesAreEditedInTheTicketForm() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        screens.open { ZDPortalTickets.show(it, id, null) }
        val detail = screens.screen<TicketDetailsBinder>()
        screens.page(detail, 1)
        val properties = screens.screen<TicketPropertiesBinder>()
        screens.await { texts(properties, "zpvaluefield").contains("101#") }
        // created just now: the portal's time shows as today
        val today = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(java.util.Date())
        assertTrue(texts(properties, "zpvaluefield").any { it.startsWith(today) })
        screens.tap(detail, "zpEditTicketParentHolder")
        val form = screens.screen<AddEditTicketBinder>()
        // the subject is not edited here; the priority is, with the form's pick list
        screens.tapText(form, "zplabel", "Priority")
        screens.tapText(screens.screen<ZDPBottomSheetPickListBinder>(), "zpItemLabel", "High")
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets")[0]["priority"]?.asString == "High" }
        assertEquals("Printer jams", screens.portal.records("tickets")[0]["subject"].asString)
    }

    /** The comment's menu in the conversation: Delete, confirmed, deletes it on the portal and from the stored copy. */
    @Test
    fun aCommentIsDeletedFromTheConversation() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        val comment = AtomicReference<TicketComment>()
        ZDPortalTicketsAPI.addComment(object : ZDPortalCallback.TicketCommentCallback {
            override fun onTicketComment(c: TicketComment) = comment.set(c)
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        }, id, hashMapOf<String, Any>("content" to "Tried another tray"), null, false)
        screens.await { comment.get() != null }
        screens.open { ZDPortalTickets.show(it, id, null) }
        val conversation = screens.screen<TicketConversationBinder>()
        val stored = { com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase.getInstance(screens.activity)
            .ticketCommentDAO().getTicketComment(comment.get().id) }
        screens.await { stored() != null }
        screens.tap(conversation, "zpmoreholder")
        screens.await { screens.binders().last() !== conversation }
        screens.tapText(screens.binders().last(), "zpitemlabel", "Delete")
        screens.await { screens.binders().any { it.javaClass.simpleName == "AlertDialogDetailsBinder" } }
        screens.tap(screens.binders().last { it.javaClass.simpleName == "AlertDialogDetailsBinder" }, "zpOk")
        screens.await { screens.portal.records("ticketComments").isEmpty() }
        screens.await { stored() == null }
    }
}
