/*
 * UI tests of ticket submission, each driving screens found by their binder type through a
 * TicketScreens helper. The helper exposes the host, the portal server and the activity, and is
 * closed after every test. A test opens the form either from the portal home or through
 * ZDPortalSubmitTicket.show with optional department and layout ids. It fills fields by their api
 * name, taps send, and waits for the server's tickets collection to fill before checking the
 * stored fields. Rules, pre-fills and pickers are checked both on the form, through its labels and
 * warnings, and on the ticket finally stored.
 */
package com.zoho.desk.asap.asap_tickets

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketLookupBottomSheetBinder
import com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketMultiSelectBottomSheetBinder
import com.zoho.desk.asap.asap_tickets.databinders.AddTicketNestedPickListBinder
import com.zoho.desk.asap.asap_tickets.databinders.DepartmentsListBinder
import com.zoho.desk.asap.asap_tickets.databinders.LayoutsListBinder
import com.zoho.desk.asap.asap_tickets.utils.PreFillTicketField
import com.zoho.desk.asap.common.databinders.AttachmentListBinder
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Submitting a ticket from the host's "Portal" entry: department, layout, the form and its rules. */
@RunWith(RobolectricTestRunner::class)
class SubmitTicketTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own helper and
     * no screen state carries over.
     */
    private val screens = TicketScreens()

    @After
    fun stop() = screens.close()

    @Test
    fun aGuestSubmitsATicketFromThePortalHome() {
        screens.startHost().openPortal()
        val home = screens.screen<com.zoho.desk.asap.databinders.ASAPHomeWithHeaderBinder>()
        screens.tapText(home, "zpHomeMenuTitle", screens.app.getString(R.string.DeskPortal_Dashboard_addticket_title))
        // a department with one layout: its form opens at once
        screens.tapText(screens.screen<DepartmentsListBinder>(), "zptitle", "Billing")
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The app crashes")
        screens.type(form, "email", "guest@portal.test")
        // a guest has no CC field
        assertTrue(screens.items(form, "editableCell").isEmpty())
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        val ticket = screens.portal.records("tickets")[0]
        assertEquals("The app crashes", ticket["subject"].asString)
        // 601 is the id stored for the department picked as Billing.
        assertEquals("601", ticket["departmentId"].asString)
        assertEquals("guest@portal.test", ticket["email"].asString)
    }

    @Test
    fun aFileAttachedFromTheFormIsUploadedAndSentWithTheTicket() {
        screens.startHost().open { ZDPortalSubmitTicket.show(it, "600", "650") }
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The app crashes")
        screens.type(form, "email", "guest@portal.test")
        screens.tap(form, "zpattachment")
        val attachments = screens.screen<AttachmentListBinder>()
        screens.tapText(attachments, "zpAssetActionTitle", "Files")
        // The Files action starts an activity for a result; its intent is captured here so it can
        // be answered below.
        val pick = shadowOf(screens.activity).nextStartedActivityForResult
        // A real file in the app's files directory gives the picker result a file Uri that can be
        // read.
        val notes = File(screens.activity.filesDir, "notes.txt").apply { writeText("call me back") }
        // Answering the captured intent with RESULT_OK and the file Uri delivers it as the picked
        // file.
        shadowOf(screens.activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(notes)))
        // The upload is awaited before Done and send are tapped, so it happens when the file is
        // picked.
        screens.await { screens.portal.records("uploads").isNotEmpty() }
        screens.tap(attachments, "zpDoneLabel")
        screens.tap(screens.screen<AddEditTicketBinder>(), "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        val upload = screens.portal.records("uploads")[0]["id"].asString
        // uploads must be a one-element JSON array holding that upload's id.
        assertEquals("[\"$upload\"]", screens.portal.records("tickets")[0]["uploads"].toString())
    }

    @Test
    fun aSignedInUserCopiesAContactInByEmail() {
        screens.startHost(signedIn = true)
        screens.open { ZDPortalSubmitTicket.show(it, "600", "650") }
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The app crashes")
        val cc = screens.item(form, "editableCell", 1) as EditText
        cc.requestFocus()
        cc.setText("colleague@portal.test")
        // IME_ACTION_DONE commits the typed email, which the form turns into a chip named Cara
        // Lee; secondaryContacts then holds that contact's id, 960.
        cc.onEditorAction(EditorInfo.IME_ACTION_DONE)
        screens.await { screens.items(form, "ccChipLabel").any { (it as TextView).text.toString() == "Cara Lee" } }
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        assertEquals("[\"960\"]", screens.portal.records("tickets")[0]["secondaryContacts"].toString())
    }

    @Test
    fun theFormOpensOnceADepartmentAndThenALayoutArePicked() {
        // show with no ids starts from the department list, and picking Support then leads to its
        // layout list.
        screens.startHost().open { ZDPortalSubmitTicket.show(it) }
        screens.tapText(screens.screen<DepartmentsListBinder>(), "zptitle", "Support")
        screens.tapText(screens.screen<LayoutsListBinder>(), "zptitle", "Hardware")
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The laptop does not start")
        screens.type(form, "email", "guest@portal.test")
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        val ticket = screens.portal.records("tickets")[0]
        assertEquals("600", ticket["departmentId"].asString)
        // 600 and 651 are the ids stored for Support and Hardware.
        assertEquals("651", ticket["layoutId"].asString)
    }

    @Test
    fun aFormShownForADepartmentAloneSendsItsDefaultLayout() {
        screens.startHost(signedIn = true)
        // With the layout null the form uses the department's default, which the ticket records as
        // 650.
        screens.open { ZDPortalSubmitTicket.show(it, "600", null) }
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The laptop does not start")
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        assertEquals("650", screens.portal.records("tickets")[0]["layoutId"].asString)
    }

    @Test
    fun aPortalTiedToOneDepartmentSkipsTheDepartmentAndItsOnlyLayout() {
        // Set before the host starts, so the portal configuration fetched at init already ties it
        // to department 601.
        screens.portal.departmentId = "601"
        screens.startHost().open { ZDPortalSubmitTicket.show(it) }
        val form = screens.screen<AddEditTicketBinder>()
        // Neither a department nor a layout binder was ever shown, so both pickers were skipped
        // and the form came up directly, later sending layout 652.
        assertTrue(screens.binders().none { it is DepartmentsListBinder || it is LayoutsListBinder })
        screens.type(form, "subject", "Invoice missing")
        screens.type(form, "email", "guest@portal.test")
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        assertEquals("652", screens.portal.records("tickets")[0]["layoutId"].asString)
    }

    /** The row of a field of the form (its view holding the items). */
    private fun row(form: AddEditTicketBinder, apiName: String): View? =
        screens.items(form, "zplabel").firstOrNull { (it as TextView).text.toString() == apiName }?.let {
            var v: View = it
            // Climbs from the label until the view's grandparent is the edit list's scroll view,
            // so v ends as the whole row of that field.
            while (((v.parent as View).parent as View).id != com.zoho.desk.platform.sdk.view.R.id.z_platform_edit_list_scroll_view) v = v.parent as View
            v
        }

    /**
     * Reads the text of the row's zpeditfield; throws a null pointer exception when no row has
     * that label.
     */
    private fun value(form: AddEditTicketBinder, label: String) =
        row(form, label)!!.findViewWithTag<TextView>(UiLiveData(key = "zpeditfield")).text.toString()

    @Test
    fun aSignedInUsersFormFollowsItsRulesAndPreFilledValues() {
        screens.startHost(signedIn = true)
        // Both pre-fills are marked true, yet the test expects only the subject to show, since
        // Urgent is not a priority value.
        ZDPortalSubmitTicket.preFillTicketFields(listOf(PreFillTicketField("subject", "Reset my password", true),
            PreFillTicketField("priority", "Urgent", true)), "600", "650")
        screens.open { ZDPortalSubmitTicket.show(it, "600", "650") }
        val form = screens.screen<AddEditTicketBinder>()
        // Rows appear once the layout loads, so the wait is on the Priority row before the others
        // are checked.
        screens.await { row(form, "Priority") != null }
        // a signed-in user is not asked for an email; the checked pre-fill is applied, the value
        // that is not a priority is not
        assertTrue(row(form, "Email") == null)
        assertEquals("Reset my password", value(form, "Subject"))
        assertEquals("Medium", value(form, "Priority"))
        // the description shows only while the priority is High
        assertFalse(row(form, "Description")!!.isShown)
        screens.tapText(form, "zplabel", "Priority")
        val pick = screens.screen<ZDPBottomSheetPickListBinder>()
        screens.tapText(pick, "zpItemLabel", "High")
        // Choosing High makes the Description row shown, as the form's rule requires.
        screens.await { row(form, "Description")?.isShown == true }

        // the description is now mandatory, and the validation rule refuses the subject
        screens.tap(form, "zpsend")
        // Warnings are matched on both text and visibility, so a hidden warning view that still
        // holds the text does not pass.
        screens.await { screens.items(form, "zpwarning").any { (it as TextView).text.toString() == "Description cannot be empty" && it.isShown } }
        screens.type(form, "description", "It fails since yesterday")
        screens.tap(form, "zpsend")
        screens.await { screens.items(form, "zpwarning").any { (it as TextView).text.toString() == "Leave passwords out of the subject" && it.isShown } }
        // Neither refused send reached the server.
        assertTrue(screens.portal.records("tickets").isEmpty())

        // type replaces the whole subject, so the word password is gone and the validation rule
        // passes.
        screens.type(form, "subject", "Reset my account")
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        val ticket = screens.portal.records("tickets")[0]
        assertEquals("Reset my account", ticket["subject"].asString)
        assertEquals("High", ticket["priority"].asString)
        assertEquals("It fails since yesterday", ticket["description"].asString)
        // contactId comes with the signed-in user's ticket even though the form had no email
        // field.
        assertTrue(ticket.has("contactId"))
    }

    @Test
    fun theFormsLookupMultiSelectAndNestedPickersFillTheTicket() {
        screens.startHost(signedIn = true)
        screens.open { ZDPortalSubmitTicket.show(it, "600", "650") }
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", "The app crashes")
        screens.tapText(form, "zplabel", "Product")
        // The lookup, multi-select and nested pickers each open as their own bottom-sheet binder.
        screens.tapText(screens.screen<AddEditTicketLookupBottomSheetBinder>(), "zpItemLabel", "Web app")
        screens.await { value(form, "Product") == "Web app" }
        screens.tapText(form, "zplabel", "Platforms")
        val platforms = screens.screen<AddEditTicketMultiSelectBottomSheetBinder>()
        screens.tapText(platforms, "zpItemLabel", "Android")
        screens.tapText(platforms, "zpItemLabel", "Web")
        // Both items are tapped before done, so both are kept.
        screens.tap(platforms, "zpdone")
        screens.tapText(form, "zplabel", "Area")
        val area = screens.screen<AddTicketNestedPickListBinder>()
        screens.tapText(area, "zpItemLabel", "Hardware")
        // The nested pick goes from Hardware to its child Laptop; the stored cf_area joins them as
        // Hardware::Laptop.
        screens.tapText(area, "zpItemLabel", "Laptop")
        screens.await { value(form, "Area").contains("Laptop") }
        screens.tap(form, "zpsend")
        screens.await { screens.portal.records("tickets").isNotEmpty() }
        val ticket = screens.portal.records("tickets")[0]
        assertEquals("701", ticket["productId"].asString)
        // The multi-select stores its picks comma-joined, in tap order, under cf; the lookup
        // stores the product's id, 701.
        assertEquals("Android,Web", ticket["cf"].asJsonObject["cf_platforms"].asString)
        assertEquals("Hardware::Laptop", ticket["cf"].asJsonObject["cf_area"].asString)
    }

    /** The submit form with text typed into its subject, and the subject's input. */
    private fun subjectTyped(text: String): Pair<AddEditTicketBinder, android.widget.AutoCompleteTextView> {
        screens.startHost().open { ZDPortalSubmitTicket.show(it, "600", "650") }
        val form = screens.screen<AddEditTicketBinder>()
        screens.type(form, "subject", text)
        // The subject's input is the AutoCompleteTextView among the edit fields, whose adapter
        // holds the suggested articles.
        return form to screens.items(form, "zpeditfield").filterIsInstance<android.widget.AutoCompleteTextView>().first()
    }

    @Test
    fun theSubjectOffersRelatedArticlesThatOpen() {
        val (_, subject) = subjectTyped("password")
        // An adapter count above 0 means the search for the typed text has answered.
        screens.await { (subject.adapter?.count ?: 0) > 0 }
        assertEquals("Reset your password", subject.adapter.getItem(0).toString())
        // The listener is called directly at position 0, as a tap on the first suggestion would
        // be, with a null parent and view.
        subject.onItemClickListener.onItemClick(null, null, 0, 0)
        // Any binder whose simple name is ArticleDetailsBinder shows that the article opened.
        screens.await { screens.binders().any { it.javaClass.simpleName == "ArticleDetailsBinder" } }
    }

    @Test
    fun aRelatedArticlePickedFromTheNarrowedListIsTheOneOpened() {
        val (form, subject) = subjectTyped("co")
        // Two articles match co before the narrowing.
        screens.await { (subject.adapter?.count ?: 0) == 2 }
        // one more letter: before the next search answers, the dropdown keeps the titles with a word starting "con"
        screens.type(form, "subject", "con")
        // The count drops from the two co matches to 1, leaving only the title with a word
        // starting con.
        screens.await { subject.adapter.count == 1 }
        assertEquals("The app cannot connect", subject.adapter.getItem(0).toString())
        subject.onItemClickListener.onItemClick(null, null, 0, 0)
        // 1004 is the id of the article opened, so position 0 of the narrowed list maps to that
        // article.
        assertEquals("1004", screens.screen<com.zoho.desk.asap.kb.databinders.ArticleDetailsBinder>().articleId)
    }
}
