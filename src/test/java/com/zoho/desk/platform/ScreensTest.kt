/*
 * Checks that the list, grid, detail and edit-list screen types each lay out the segments of their
 * ZPScreen and fill them with what a binder sets. Each test first sets Host.streams to a
 * one-screen app built with the Ui helpers and maps that screen's rUid to a binder factory in
 * Host.binders. Only then does it start the screen through Host.start. It compares the texts that
 * texts() collects in view order with the expected list, so a hidden view changes the expected
 * list as much as a shown one does.
 */
package com.zoho.desk.platform

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.Ui.label
import com.zoho.desk.platform.Ui.screen
import com.zoho.desk.platform.Ui.segment
import com.zoho.desk.platform.binder.core.ZPlatformEditListDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPListStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.view.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each kind of screen drawn from its ZPScreen, with its binder's data. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Takes the list screen's RecyclerView as the first child of the z_platform_list_wrapper
     * group; the cast throws ClassCastException if that child is any other view.
     */
    private fun list(activity: PlatformHostActivity) =
        activity.findViewById<ViewGroup>(R.id.z_platform_list_wrapper).getChildAt(0) as RecyclerView

    @Test
    fun listScreenShowsEachRowWithThePatternOfItsKey() {
        // The list item segment has two patterns: a lone title label and an "alert" stack that
        // holds a title and a badge label.
        Host.streams = listOf(Ui.app(listOf(screen("rows", ZPScreenType.list,
            segment(ZPSegmentType.listItem, label("title"), Ui.stack("alert", label("title"), label("badge")))))))
        Host.binders = mapOf("rows" to { b -> RowsBinder(listOf("a", "b", "!c"), b) })
        // Rows "a" and "b" give one text each and "!c" gives two. This fits "!c" being drawn with
        // the two-label alert pattern, with both of its labels showing the same text, as the test
        // name ties the pattern to each row's key.
        assertEquals(listOf("a", "b", "!c", "!c"), texts(list(Host.start("rows").get())))
    }

    /** Rows under a container segment whose label counts them. */
    class CountedRowsBinder(bundle: Bundle?) : RowsBinder(listOf("a", "b"), bundle) {
        /**
         * Runs the base initialize first and only then uses ui, asking it to also render the
         * container segment so that the count label is drawn next to the rows.
         */
        override fun initialize(
            bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
            listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) {
            super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
            // Without this call the container segment in the screen would not be requested, and
            // the findViewWithTag lookup in the test would find nothing.
            ui.renderSegmentUI(ZPSegmentType.container)
        }

        /**
         * Every view item handed in gets the fixed text "2 rows", whatever the pattern data holds;
         * in this screen the only container item is the count label.
         */
        override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) = items.onEach { it.setData("2 rows") }
    }

    @Test
    fun listScreenContainerShowsItsItemAndTakesItsUpdates() {
        Host.streams = listOf(Ui.app(listOf(screen("rows", ZPScreenType.list,
            segment(ZPSegmentType.listItem, label("title")), segment(ZPSegmentType.container, label("count"))))))
        Host.binders = mapOf("rows" to { b -> CountedRowsBinder(b) })
        val activity = Host.start("rows").get()
        // Finds the label by its tag, a UiLiveData keyed by the item key "count"; findViewWithTag
        // matches by equals, so the view's tag must compare equal to a freshly built UiLiveData
        // with the same key.
        val count = activity.window.decorView.findViewWithTag<TextView>(UiLiveData(key = "count"))
        assertEquals("2 rows", count.text.toString())
        (Host.top(activity)!!.viewModel!!.dataBridge as CountedRowsBinder).ui
            .updateSegmentItemUI(ZPSegmentType.container, ZPlatformViewData("count").apply { setData("3 rows") })
        // Host.idle lets the pushed update reach the view before its text is read, so an update
        // delivered through a posted or observed step still lands before the assertion.
        Host.idle()
        assertEquals("3 rows", count.text.toString())
    }

    @Test
    fun gridScreenLaysRowsInTheColumnsOfItsListStyle() {
        // The grid column count is given as the float 3f on the list style, and the test expects
        // it to come out as a GridLayoutManager span count of 3.
        val grid = ZPItemStyle.newBuilder().setListStyle(ZPListStyle.newBuilder().setLayoutType(ZPListStyle.ZPListLayoutType.grid).setGridColoumnCount(3f))
        Host.streams = listOf(Ui.app(listOf(screen("tiles", ZPScreenType.grid,
            segment(ZPSegmentType.listItem, label("title")).toBuilder().setStyle(grid).build()))))
        Host.binders = mapOf("tiles" to { b -> RowsBinder(listOf("a", "b", "c", "d"), b) })
        val list = list(Host.start("tiles").get())
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf("a", "b", "c", "d"), texts(list))
    }

    @Test
    fun detailScreenDrawsItsHeaderRecordIntoTheContainer() {
        Host.streams = listOf(Ui.app(listOf(screen("ticket", ZPScreenType.detail,
            segment(ZPSegmentType.container, Ui.stack("card", label("subject"), label("status")))))))
        Host.binders = mapOf("ticket" to { b -> DetailBinder(b) })
        val activity = Host.start("ticket").get()
        // Each expected text pairs a label key of the card stack with "t1", in the stack's order:
        // subject first, then status.
        assertEquals(listOf("subject:t1", "status:t1"), texts(activity.findViewById(R.id.z_platform_container_wrapper)))
    }

    @Test
    fun editListScreenDrawsItsRowsUnderTheirSections() {
        Host.streams = listOf(Ui.app(listOf(screen("form", ZPScreenType.editList,
            segment(ZPSegmentType.listItem, label("field")), segment(ZPSegmentType.sectionHeader, label("section"))))))
        // FormBinder takes no bundle, so the factory drops the bundle it is given.
        Host.binders = mapOf("form" to { _ -> FormBinder() })
        val activity = Host.start("form").get()
        // Each section header's text comes before the rows of its section, and the sections keep
        // the order in which their fields were given: Contact, then Issue.
        assertEquals(listOf("Contact", "name", "mail", "Issue", "subject"), texts(activity.findViewById(R.id.list_wrapper)))
    }

    /** Fields in two sections; each row's label shows the field, each section header its section. */
    class FormBinder : ZPlatformEditListDataBridge {
        /**
         * Only asks for the list item segment to be rendered; the rows themselves come from
         * getZPlatformEditListData.
         */
        override fun initialize(
            bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
            editListUIHandler: ZPlatformOnEditListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) = editListUIHandler.renderSegmentUI(ZPSegmentType.listItem)

        /**
         * Three fields in two sections are handed over as one flat list, and the screen groups
         * them into sections by the section value of each entry.
         */
        override fun getZPlatformEditListData(onSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit) =
            onSuccess(arrayListOf(field("name", "Contact"), field("mail", "Contact"), field("subject", "Issue")))

        /**
         * Passes the name as both of the first two arguments. bindListItem reads data.data as a
         * String, so whichever of those arguments fills data, it holds the name.
         */
        private fun field(name: String, section: String) = ZPlatformContentPatternData(name, name, null, section)

        /**
         * Every view of a row gets the field name; the cast throws if data is not a String.
         */
        override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            items.onEach { it.setData(data.data as String) }

        /**
         * Every view of a section header gets that entry's section string.
         */
        override fun bindSectionItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            items.onEach { it.setData(data.section) }
    }

    companion object {
        /**
         * Walks the views depth first in child order. A view that is INVISIBLE or GONE gives
         * nothing, and its children are not visited either. Views that are neither a TextView nor
         * a ViewGroup also give nothing.
         */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString())
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
