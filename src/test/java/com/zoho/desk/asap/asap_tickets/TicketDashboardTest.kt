/*
 * Robolectric tests that drive the tickets screens of the portal SDK through a TicketScreens
 * helper and check both the views and the portal server's stored records. Each test starts the
 * host signed in, seeds tickets, threads or comments through ZDPortalTicketsAPI, then opens a
 * screen with ZDPortalTickets.show or the host's Portal entry. From there it finds each screen by
 * its binder type, taps or types into items by their key, and waits on the looper for the server's
 * answer. The host must be started before ticket() is called, because creation goes through the
 * initialised SDK as the signed-in user. Screens are opened only after seeding, so their first
 * load already sees the data.
 */
package com.zoho.desk.asap.asap_tickets

import android.webkit.WebView
import android.widget.EditText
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
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketLookupBottomSheetBinder
import com.zoho.desk.asap.asap_tickets.databinders.DepartmentsListBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketFilterBinder
import com.zoho.desk.asap.asap_tickets.databinders.TicketReplyBinder
import com.zoho.desk.asap.common.databinders.GlobalSearchBinder
import com.zoho.desk.asap.common.databinders.GlobalSearchBinder2
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetActionBinder
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.databinders.ASAPHomeWithHeaderBinder
import org.robolectric.Shadows.shadowOf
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
    /**
     * JUnit makes a new instance for each test, so each test gets its own helper, which clears the
     * SDKs' singletons and starts a fresh portal server when it is built.
     */
    private val screens = TicketScreens()

    /**
     * Clears the singletons again and stops the servers, so a sign-in or configuration cannot leak
     * into the next test.
     */
    @After
    fun stop() = screens.close()

    /** A ticket of the signed-in user, made through the SDK's API; a status other than Open is set after. */
    private fun ticket(subject: String, status: String? = null, accountId: String? = null, departmentId: String = "600"): String {
        // The callback fills this reference, and await idles the looper until it is set;
        // onException throws inside the callback, so a failed call fails the test rather than
        // hanging until the timeout.
        val made = AtomicReference<Ticket>()
        ZDPortalTicketsAPI.createTicket(object : ZDPortalCallback.CreateTicketCallback {
            override fun onTicketCreated(ticket: Ticket) = made.set(ticket)
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        }, hashMapOf<String, Any>("subject" to subject, "departmentId" to departmentId).apply { accountId?.let { put("accountId", it) } }, null)
        screens.await { made.get() != null }
        // Runs only for a non-null status; the ticket is first created with the server's default
        // status and then updated, and the caller waits for the update before going on.
        status?.let {
            val done = AtomicReference<Ticket>()
            ZDPortalTicketsAPI.updateTicket(object : ZDPortalCallback.TicketDetailsCallback {
                override fun onTicketDetailsCallback(ticket: Ticket) = done.set(ticket)
                override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
            }, made.get().id, hashMapOf<String, Any>("status" to it), null)
            screens.await { done.get() != null }
        }
        // Returns the id from the creation answer; the update does not change it.
        return made.get().id
    }

    /**
     * Reads the text of every item with this key; items that are not TextViews are dropped rather
     * than failing.
     */
    private fun texts(binder: Any, key: String) = screens.items(binder, key).mapNotNull { (it as? TextView)?.text?.toString() }

    /** Whether a ticket of this subject shows in the window (a pager's other pages lie beside it). */
    private fun onScreen(binder: Any, subject: String) =
        screens.items(binder, "zpsubject").any { (it as TextView).text.toString() == subject && it.getGlobalVisibleRect(android.graphics.Rect()) }

    @Test
    fun theOpenListLeadsToATicketsConversationAndClosesIt() {
        // Signs in first, because ticket() creates each ticket as the signed-in user.
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        // Each of the three tickets has a different status, so each tab should list exactly one of
        // them.
        ticket("Billing wrong", "Closed")
        ticket("Wifi drops", "On Hold")
        val thread = AtomicReference<TicketThread>()
        // The thread is added before the screens open, so the conversation loads it on its first
        // fetch.
        ZDPortalTicketsAPI.addThread(object : ZDPortalCallback.ThreadDetailsCallback {
            override fun onThreadDetailsCallback(t: TicketThread) = thread.set(t)
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        }, id, hashMapOf<String, Any>("content" to "It prints blank pages"), null)
        screens.await { thread.get() != null }

        screens.open { ZDPortalTickets.show(it) }
        screens.screen<TicketsListBinder>()
        // The first list binder is the Open tab's list; the exact-list check below also proves the
        // closed and on-hold tickets are kept out of it.
        val open = screens.binders().first { it is TicketsListBinder }
        screens.await { texts(open, "zpsubject") == listOf("Printer jams") }
        // the closed and on-hold tabs show their own tickets
        val holder = screens.screen<TicketsListHolderBinder>()
        screens.tab(holder, "Closed")
        screens.await { onScreen(holder, "Billing wrong") }
        screens.tab(holder, "On hold")
        // The second condition checks that the Closed page has moved out of the window, not just
        // that On hold was added beside it.
        screens.await { onScreen(holder, "Wifi drops") && !onScreen(holder, "Billing wrong") }
        // Returns to the Open tab so its row is in view before it is tapped.
        screens.tab(holder, "Open")

        screens.tapText(open, "zpsubject", "Printer jams")
        val detail = screens.screen<TicketDetailsBinder>()
        val conversation = screens.screen<TicketConversationBinder>()
        screens.await { texts(conversation, "zpthreadsummary").contains("It prints blank pages") }

        screens.tap(detail, "zpcloseTicketParentHolder")
        // The dialog's binder class is not imported here, so it is matched by simple name; last
        // picks the newest dialog.
        screens.await { screens.binders().any { it.javaClass.simpleName == "AlertDialogDetailsBinder" } }
        screens.tap(screens.binders().last { it.javaClass.simpleName == "AlertDialogDetailsBinder" }, "zpOk")
        // The test passes only once the server's own record shows Closed, not just when the screen
        // changes.
        screens.await { screens.portal.records("tickets").first { it["id"].asString == id }["status"].asString == "Closed" }
    }

    @Test
    fun aTicketsPropertiesAreEditedInTheTicketForm() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        screens.open { ZDPortalTickets.show(it, id, null) }
        val detail = screens.screen<TicketDetailsBinder>()
        // Page 1 of the detail's pager is the one whose binder shows the ticket's properties.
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
        // The test made one ticket, so index 0 is that ticket.
        screens.await { screens.portal.records("tickets")[0]["priority"]?.asString == "High" }
        assertEquals("Printer jams", screens.portal.records("tickets")[0]["subject"].asString)
    }

    @Test
    fun theGlobalSearchFromThePortalHomeFindsATicketAndOpensIt() {
        screens.startHost(signedIn = true)
        ticket("Printer jams")
        ticket("Billing wrong")
        screens.openPortal()
        screens.tap(screens.screen<ASAPHomeWithHeaderBinder>(), "zpHomeSearch")
        val search = screens.screen<GlobalSearchBinder2>()
        (screens.item(search, "zpsearcheditfield") as EditText).setText("printer")
        // the page of all modules lists the ticket among what the portal finds
        screens.tapText(screens.screen<GlobalSearchBinder>(), "subject", "Printer jams")
        val detail = screens.screen<TicketDetailsBinder>()
        screens.await { texts(detail, "zpsubject") == listOf("Printer jams") }
    }

    @Test
    fun anEmptyDashboardsButtonStartsANewTicket() {
        // startHost returns the helper, so open can be chained straight onto it.
        screens.startHost(signedIn = true).open { ZDPortalTickets.show(it) }
        // With no tickets, the list's retry button carries the add-ticket title, and tapping it
        // leads to choosing a department.
        screens.tapText(screens.screen<TicketsListBinder>(), "zpRetryButton", screens.app.getString(R.string.DeskPortal_Dashboard_addticket_title))
        screens.screen<DepartmentsListBinder>()
    }

    @Test
    fun theDashboardFiltersItsTicketsByDepartmentAndAccountAndSearchesThem() {
        screens.startHost(signedIn = true)
        ticket("Printer jams")
        // The three tickets differ in account and department; of them, only Printer offline
        // matches both picks made below.
        ticket("Printer offline", accountId = "950")
        ticket("Invoice missing", accountId = "950", departmentId = "601")
        screens.open { ZDPortalTickets.show(it) }
        val holder = screens.screen<TicketsListHolderBinder>()
        val open = screens.screen<TicketsListBinder>()
        // rows sums the adapter counts of every RecyclerView in the list screen; three means all
        // tickets are shown before any filter.
        screens.await { screens.rows(open) == 3 }
        screens.tap(holder, "zpticketFilter")
        val filter = screens.screen<TicketFilterBinder>()
        screens.tapText(filter, "zplabel", screens.app.getString(R.string.DeskPortal_Ticket_Label_dept))
        screens.tapText(screens.screen<AddEditTicketLookupBottomSheetBinder>(), "zpItemLabel", "Support")
        // Waits for the department to be written into the filter form before picking the account.
        screens.await { texts(filter, "zpeditfield").contains("Support") }
        screens.tapText(filter, "zplabel", screens.app.getString(R.string.DeskPortal_Ticket_Label_account))
        screens.tapText(screens.screen<AddEditTicketLookupBottomSheetBinder>(), "zpItemLabel", "Example Ltd")
        screens.tap(filter, "zpdone")
        screens.await { texts(open, "zpsubject") == listOf("Printer offline") }
        // the dashboard's search opens the global search on the tickets' page
        screens.tap(holder, "zpsearch")
        val search = screens.screen<GlobalSearchBinder2>()
        (screens.item(search, "zpsearcheditfield") as EditText).setText("jams")
        // Printer jams was excluded by the filter above, yet the search list shows it, so the
        // search does not carry the dashboard's filter; the result comes from a separate list
        // binder with isSearchEnabled set.
        screens.await { screens.binders().any { it is TicketsListBinder && it.isSearchEnabled && texts(it, "zpsubject") == listOf("Printer jams") } }
    }

    /** Writes into the reply editor's page, as its script hands each edit on. */
    private fun write(editor: TicketReplyBinder, text: String) {
        // The editor is a WebView whose page is never run, so its registered script interface is
        // taken from the shadow and called directly.
        val page = shadowOf(screens.item(editor, "zpeditfield") as WebView).getJavascriptInterface("ZPlatformEditor")
        // Reflection is used because the interface's class is not visible to the test.
        page.javaClass.methods.first { it.name == "onContentChanged" }.invoke(page, text)
        screens.idle()
    }

    @Test
    fun aReplySavedAsDraftIsReopenedAndSentAndACommentIsAdded() {
        screens.startHost(signedIn = true)
        val id = ticket("Printer jams")
        screens.open { ZDPortalTickets.show(it, id, null) }
        val detail = screens.screen<TicketDetailsBinder>()
        screens.tap(detail, "zpreplyParentHolder")
        val reply = screens.screen<TicketReplyBinder>()
        write(reply, "It prints blank pages")
        screens.tap(reply, "zpmore")
        screens.tapText(screens.screen<ZDPBottomSheetActionBinder>(), "zpitemlabel", screens.app.getString(R.string.DeskPortal_Options_save_as_draft))
        // singleOrNull requires exactly one thread; the closed reply screen shows the save has
        // finished.
        screens.await { screens.portal.records("threads").singleOrNull()?.get("isDraft")?.asBoolean == true && screens.binders().none { it is TicketReplyBinder } }
        // a draft leaves the open ticket open: Close is still offered
        assertEquals(android.view.View.VISIBLE, screens.item(detail, "zpcloseTicketParentHolder").visibility)
        // the reply action reopens the draft with its text, and sends it
        screens.tap(detail, "zpreplyParentHolder")
        val draft = screens.screen<TicketReplyBinder>()
        val page = screens.item(draft, "zpeditfield") as WebView
        // The page finish is signalled by hand; the editor then pushes the draft's text through
        // evaluateJavascript, which the shadow records.
        shadowOf(page).webViewClient.onPageFinished(page, null)
        assertTrue(shadowOf(page).lastEvaluatedJavascript.contains("It prints blank pages"))
        screens.tap(draft, "zpsend")
        // The same single thread flips to isDraft false, so sending updates the draft instead of
        // adding a second thread.
        screens.await { screens.portal.records("threads").single()["isDraft"].asBoolean == false && screens.binders().none { it is TicketReplyBinder } }
        assertEquals("It prints blank pages", screens.portal.records("threads").single()["content"].asString)

        screens.tap(detail, "zpcommentParentHolder")
        // Comments are written in the same reply binder as replies, reached from the comment
        // action.
        val comment = screens.screen<TicketReplyBinder>()
        write(comment, "Tried another cable")
        screens.tap(comment, "zpsend")
        screens.await { screens.portal.records("ticketComments").any { it["content"].asString == "Tried another cable" } }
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
        // The lambda queries the local database again on each call, so await sees the row appear
        // and disappear.
        val stored = { com.zoho.desk.asap.asap_tickets.localdata.DeskTicketsDatabase.getInstance(screens.activity)
            .ticketCommentDAO().getTicketComment(comment.get().id) }
        // Waits until the conversation has stored the comment locally; otherwise the final null
        // check would pass without any deletion happening.
        screens.await { stored() != null }
        screens.tap(conversation, "zpmoreholder")
        // The comment menu's binder type is not named, so the test waits for any newer screen on
        // top of the conversation.
        screens.await { screens.binders().last() !== conversation }
        screens.tapText(screens.binders().last(), "zpitemlabel", "Delete")
        screens.await { screens.binders().any { it.javaClass.simpleName == "AlertDialogDetailsBinder" } }
        screens.tap(screens.binders().last { it.javaClass.simpleName == "AlertDialogDetailsBinder" }, "zpOk")
        screens.await { screens.portal.records("ticketComments").isEmpty() }
        // Deletion must reach both the server and the locally stored copy.
        screens.await { stored() == null }
    }
}
