package com.zoho.desk.asap.asap_tickets

import android.widget.TextView
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.ZDPortalTicketsAPI
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.databinders.TicketConversationBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketDetailsBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder
import org.junit.After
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

    private fun texts(binder: Any, key: String) = screens.items(binder, key).map { (it as TextView).text.toString() }

    @Test
    fun theOpenListLeadsToATicketsConversationAndClosesIt() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        ticket("Billing wrong", "Closed")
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

        screens.tapText(open, "zpsubject", "Printer jams")
        val detail = screens.screen<TicketDetailsBinder>()
        val conversation = screens.screen<TicketConversationBinder>()
        screens.await { texts(conversation, "zpthreadsummary").contains("It prints blank pages") }

        screens.tap(detail, "zpcloseTicketParentHolder")
        screens.await { screens.binders().any { it.javaClass.simpleName == "AlertDialogDetailsBinder" } }
        screens.tap(screens.binders().last { it.javaClass.simpleName == "AlertDialogDetailsBinder" }, "zpOk")
        screens.await { screens.portal.records("tickets").first { it["id"].asString == id }["status"].asString == "Closed" }
    }
}
