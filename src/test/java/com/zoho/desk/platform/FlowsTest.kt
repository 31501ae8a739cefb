/*
 * Drives platform screens end to end under Robolectric through the test host. Each test sets the
 * UI data streams and binder factories in Host, starts the host on one screen, clicks views found
 * by their key tag and calls Host.idle so posted work finishes before asserting. The nested
 * binders navigate, finish with a result, fail a load, fill the top bar or record text changes.
 * The tests read those records back through the top fragment's view model.
 */
package com.zoho.desk.platform

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.ScreensTest.Companion.texts
import com.zoho.desk.platform.Ui.label
import com.zoho.desk.platform.Ui.screen
import com.zoho.desk.platform.Ui.segment
import com.zoho.desk.platform.Ui.tap
import android.widget.Button
import app.datepicker.DatePickerDialog2
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPDrawer
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPInput
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPInputType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegmentConfiguration
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBottomSheetFragment
import com.zoho.desk.platform.sdk.view.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import timepicker.TimePickerDialog2
import java.time.Duration
import java.util.Calendar

/** Taps, navigation, results, sheets, states, the drawer and the toolbar. */
@RunWith(RobolectricTestRunner::class)
class FlowsTest {

    /**
     * findViewWithTag compares with equals, so a new UiLiveData built from the same key finds the
     * view only if the tags compare equal by key.
     */
    private fun View.byKey(key: String): View = findViewWithTag(UiLiveData(key = key))

    /** Rows that open the ticket of the row (and take its result) or the action sheet. */
    class TicketsBinder(bundle: Bundle?) : RowsBinder(listOf("a", "b"), bundle) {
        override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
            // The tap is recorded first, then navigation starts: "open" shows the ticket detail
            // with the row id passed as "id", and any other key opens the action sheet. Both ask
            // with request key "done", under which a result later reaches onResultData.
            super.doPerform(actionKey, data)
            val navigation = ZPlatformNavigationData().setRequestKey("done")
            nav.startNavigation(
                if (actionKey == "open") navigation.setNavigationKey("ticketDetail").passData(bundleOf("id" to data?.uniqueId)).build()
                else navigation.setNavigationKey("actions").build()
            )
        }
    }

    /** A ticket whose subject adds ticket "2" over it, in the same manager. */
    class TicketBinder(bundle: Bundle?) : DetailBinder(bundle) {
        override fun doPerform(actionKey: String, data: ZPlatformPatternData?) =
            nav.startNavigation(ZPlatformNavigationData().setNavigationKey("ticketDetail").passData(bundleOf("id" to "2")).add().build())
    }

    private fun startTickets(): PlatformHostActivity {
        // Each row has two tappable labels: "title" sends "open" and "more" sends "menu", which
        // TicketsBinder turns into the detail or the sheet.
        val row = Ui.stack("row", label("title", tap("open", "toTicket", "toSheet")), label("more", tap("menu", "toTicket", "toSheet")))
        // The binders navigate by key; the navigation entries map "ticketDetail" to the "ticket"
        // screen and "actions" to the "sheet" screen.
        Host.streams = listOf(Ui.app(
            listOf(
                screen("tickets", ZPScreenType.list, segment(ZPSegmentType.listItem, row)),
                screen("ticket", ZPScreenType.detail, segment(ZPSegmentType.container, Ui.stack("card", label("subject", tap("again", "toTicket"))))),
                screen("sheet", ZPScreenType.actionSheet, segment(ZPSegmentType.listItem, label("title", tap("pick"))))
            ),
            listOf(Ui.navigation("toTicket", "ticketDetail", "ticket"), Ui.navigation("toSheet", "actions", "sheet"))
        ))
        // Factories are keyed by screen id and receive the bundle passed on navigation; the sheet
        // ignores it.
        Host.binders = mapOf("tickets" to { b -> TicketsBinder(b) }, "ticket" to { b -> TicketBinder(b) }, "sheet" to { _ -> SheetBinder() })
        return Host.start("tickets").get()
    }

    private fun rows(activity: PlatformHostActivity) =
        activity.findViewById<ViewGroup>(R.id.z_platform_list_wrapper).getChildAt(0) as RecyclerView

    /**
     * The binder of the screen now on top, read from its fragment's view model; the non-null
     * asserts throw if nothing is showing.
     */
    private fun binder(activity: PlatformHostActivity) = Host.top(activity)!!.viewModel!!.dataBridge

    @Test
    fun navigationOpensTheDestinationWithThePassedDataAndBackReturns() {
        val activity = startTickets()
        // Row 1 has id "1", so the ticket opens with id "1" and its subject reads "subject:1".
        rows(activity).getChildAt(1).byKey("title").performClick()
        Host.idle()
        // Fragments are tagged with their screen id.
        assertEquals("ticket", Host.top(activity)?.tag)
        assertEquals(listOf("subject:1"), texts(Host.top(activity)!!.requireView()))
        // a third screen added over the ticket: popping it resumes the ticket
        val first = binder(activity) as DetailBinder
        Host.top(activity)!!.requireView().byKey("subject").performClick()
        Host.idle()
        assertEquals(listOf("subject:2"), texts(Host.top(activity)!!.requireView()))
        // The first back pops only ticket "2", leaving ticket "1" on top; the second back returns
        // to the list.
        activity.onBackPressedDispatcher.onBackPressed()
        Host.idle()
        assertEquals(listOf("subject:1"), texts(Host.top(activity)!!.requireView()))
        assertEquals(1, first.resumed)
        activity.onBackPressedDispatcher.onBackPressed()
        Host.idle()
        assertEquals("tickets", Host.top(activity)?.tag)
    }

    @Test
    fun aResultSetOnFinishingReachesTheScreenThatAskedForIt() {
        val activity = startTickets()
        val tickets = binder(activity) as TicketsBinder
        rows(activity).getChildAt(0).byKey("title").performClick()
        Host.idle()
        (binder(activity) as DetailBinder).nav.setResultAndFinish("done", bundleOf("saved" to true))
        Host.idle()
        assertEquals("tickets", Host.top(activity)?.tag)
        // Results are turned into (key, saved) pairs so that bundles need not be compared
        // directly.
        assertEquals(listOf("done" to true), tickets.results.map { it.first to it.second?.getBoolean("saved") })
    }

    /** Sheet rows "reply" and "close"; picking one finishes the sheet with its id as the result. */
    class SheetBinder : ZPlatformBottomSheetDataBridge, ZPlatformActionBridge {
        lateinit var nav: ZPlatformOnNavigationHandler

        override fun initialize(
            arguments: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
            bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) {
            nav = navigationHandler
            bottomSheetUIHandler.renderSegmentUI(ZPSegmentType.listItem)
        }

        /**
         * Rows have ids "reply" and "close" and show "Reply" and "Close" once bindListItem writes
         * the text into each item.
         */
        override fun getZPlatformListData(onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit, isLoadMore: Boolean) =
            onSuccess(arrayListOf(ZPlatformContentPatternData("reply", "Reply"), ZPlatformContentPatternData("close", "Close")))

        override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) = items.onEach { it.setData(data.data as String) }

        override fun doPerform(actionKey: String, data: ZPlatformPatternData?) =
            nav.setResultAndFinish("done", bundleOf("action" to data?.uniqueId))
    }

    @Test
    fun aBottomSheetShowsItsRowsAndHandsThePickedOneBack() {
        val activity = startTickets()
        val tickets = binder(activity) as TicketsBinder
        rows(activity).getChildAt(0).byKey("more").performClick()
        Host.idle()
        // The sheet is found by its screen-id tag in the activity's fragment manager.
        val sheet = activity.supportFragmentManager.findFragmentByTag("sheet") as ZPlatformBottomSheetFragment
        assertEquals(listOf("Reply", "Close"), texts(sheet.recyclerView!!))
        sheet.recyclerView!!.getChildAt(1).byKey("title").performClick()
        Host.idle()
        // After finishing, the sheet counts as done whether it is still being removed or already
        // detached.
        assertTrue(sheet.isRemoving || !sheet.isAdded)
        assertEquals(listOf("done" to "close"), tickets.results.map { it.first to it.second?.getString("action") })
    }

    @Test
    fun aTapGoesToTheHostWhenItTakesTheActionElseToTheBinder() {
        // "hostOpen" starts with "host", so PlatformHostActivity claims it; "select" does not, so
        // it goes on to the binder.
        Host.streams = listOf(Ui.app(listOf(screen("rows", ZPScreenType.list,
            segment(ZPSegmentType.listItem, Ui.stack("row", label("title", tap("hostOpen")), label("badge", tap("select"))))))))
        Host.binders = mapOf("rows" to { b -> RowsBinder(listOf("a"), b) })
        val activity = Host.start("rows").get()
        val row = rows(activity).getChildAt(0)
        row.byKey("title").performClick()
        row.byKey("badge").performClick()
        Host.idle()
        assertEquals(listOf("hostOpen"), activity.hostActions)
        // The binder sees "select" from row id "0" and never sees "hostOpen".
        assertEquals(listOf("select" to "0"), (binder(activity) as RowsBinder).performed)
    }

    /** A list binder whose rows never come: the test fails the load. */
    class FailingBinder(bundle: Bundle?) : RowsBinder(emptyList(), bundle) {
        /**
         * The failure callback is stored instead of called, so the screen stays in its loading
         * state until the test invokes it.
         */
        var fail: ((ZPUIStateType) -> Unit)? = null
        override fun getZPlatformListData(
            onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit, searchText: String?, isLoadMore: Boolean
        ) {
            fail = onFail
        }
    }

    @Test
    fun theLoaderShowsUntilTheLoadFailsThenTheStateViewOfTheFailure() {
        Host.streams = listOf(Ui.app(
            listOf(screen("rows", ZPScreenType.list, segment(ZPSegmentType.listItem, label("title")), loader = "spinner")),
            states = listOf(
                Ui.state(ZPUIStateType.load, Ui.stack("spinner", label("wait"))),
                Ui.state(ZPUIStateType.noData, label("empty")),
                Ui.state(ZPUIStateType.networkError, label("offline"))
            )
        ))
        Host.binders = mapOf("rows" to { b -> FailingBinder(b) })
        val activity = Host.start("rows").get()
        val loader = activity.findViewById<View>(R.id.z_platform_progress_layout)
        val states = activity.findViewById<View>(R.id.z_platform_error_wrapper)
        // isShown needs the view and every ancestor to be visible, so this proves the loader is
        // really on screen before the failure.
        assertTrue(loader.isShown && loader.byKey("wait").isShown)
        (binder(activity) as FailingBinder).fail!!(ZPUIStateType.networkError)
        Host.idle()
        assertEquals(View.GONE, loader.visibility)
        assertTrue(states.isShown && states.byKey("offline").isShown)
    }

    /** The top bar's title and menu button; the drawer shows the menu screen. */
    class HomeBinder(bundle: Bundle?) : DetailBinder(bundle) {
        override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>) = items.onEach {
            // The "title" item shows "Home"; every other top bar item, here the menu button, gets
            // an opaque black image.
            if (it.key == "title") it.setData("Home") else it.setImageData(drawable = ColorDrawable(0xFF000000.toInt()))
        }
    }

    @Test
    fun aNativeToolbarShowsTheTopBarAndItsButtonOpensTheDrawerWithItsScreen() {
        val openDrawer = ZPAction.newBuilder().setActionKey("menu").setDefinedAction(ZPAction.ZPDefinedAction.openDrawer).build()
        // The top bar is marked native, and the test expects its title in the activity Toolbar;
        // its left bar button carries the open-drawer action.
        val topBar = segment(ZPSegmentType.topNavigationBar, label("title"),
            ZPItem.newBuilder().setKey("menuButton").setItemType(ZPItemType.leftBarButton).addActions(openDrawer).build())
            .toBuilder().setConfiguration(ZPSegmentConfiguration.newBuilder().setIsNative(true)).build()
        val home = screen("home", ZPScreenType.detail, topBar, segment(ZPSegmentType.container, label("subject"))).toBuilder()
        // The drawer shows the "menu" screen, whose rows are expected inside the navigation view
        // wrapper even before the drawer opens.
        home.setConfiguration(home.configuration.toBuilder().setDrawer(ZPDrawer.newBuilder().setDestinationId("menu")))
        Host.streams = listOf(Ui.app(listOf(home.build(), screen("menu", ZPScreenType.list, segment(ZPSegmentType.listItem, label("title"))))))
        Host.binders = mapOf("home" to { b -> HomeBinder(b) }, "menu" to { b -> RowsBinder(listOf("Tickets", "Articles"), b) })
        val activity = Host.start("home").get()
        val toolbar = activity.findViewById<Toolbar>(R.id.z_platform_toolbar)
        assertEquals("Home", toolbar.title)
        assertEquals(listOf("Tickets", "Articles"), texts(activity.findViewById(R.id.z_platform_navigation_view_wrapper)))
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().first().performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.z_platform_drawer_layout)
        // The drawer slides open over time: 20 steps of 50 ms (one second in all) advance the
        // looper and let the drawer compute its scroll position until it is open.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            drawer.computeScroll()
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    /** A form whose "due" input starts at 5 March 2024, 9:30 and whose text changes are kept. */
    class DueBinder(bundle: Bundle?) : DetailBinder(bundle), ZPlatformInputActionBridge {
        val changes = mutableListOf<String>()
        override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            items.onEach { it.setData(rawData = Calendar.getInstance().apply { set(2024, Calendar.MARCH, 5, 9, 30) }) }

        override fun onTextChange(recordId: String, fieldName: String, text: String?) {
            changes += "$fieldName=$text"
        }
    }

    @Test
    fun aDateTimeInputPicksTheDateThenTheTimeAndHandsBothToTheBinder() {
        val due = ZPItem.newBuilder().setKey("due").setItemType(ZPItemType.materialTextInput)
            .setInput(ZPInput.newBuilder().setInputType(ZPInputType.dateTimePicker)).build()
        Host.streams = listOf(Ui.app(listOf(screen("form", ZPScreenType.detail, segment(ZPSegmentType.container, Ui.stack("card", due))))))
        Host.binders = mapOf("form" to { b -> DueBinder(b) })
        val activity = Host.start("form").get()
        // Clicking the input opens a date picker first, and confirming that opens a time picker.
        activity.findViewById<View>(R.id.z_platform_container_wrapper).byKey("due").performClick()
        Host.idle()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog2
        // The date dialog's OK button is found by its text among all buttons in its window.
        date.window!!.decorView.buttons().first { it.text == "OK" }.performClick()
        Host.idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog2).dialogLayout!!.findViewWithTag<View>("OK_BUTTON").performClick()
        Host.idle()
        // Accepting both pickers unchanged reports one change in year-month-day-hour-minute form,
        // with the month counted from 1 and no zero padding: "2024-3-5-9-30".
        assertEquals(listOf("due=2024-3-5-9-30"), (binder(activity) as DueBinder).changes)
    }

    /**
     * Walks the view tree depth first and collects every Button in child order.
     */
    private fun View.buttons(): List<Button> = when (this) {
        is Button -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).buttons() }
        else -> emptyList()
    }
}
