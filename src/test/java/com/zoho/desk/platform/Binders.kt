/*
 * Provides two open fake data bridges that the platform tests hand to the UI manager: a list
 * bridge over fixed strings and a detail bridge keyed by a record id. Each keeps the UI and
 * navigation handlers it gets in initialize, reports success, then asks for its single segment to
 * be rendered. The later list or header fetch and the item binding therefore run with those
 * handlers in place. Test subclasses navigate through the stored handler and read back the
 * recorded actions, results and resume count to assert what happened.
 */
package com.zoho.desk.platform

import android.os.Bundle
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** A list binder over fixed rows: each row's label ("title") shows the row's data. */
open class RowsBinder(private val rows: List<String>, val bundle: Bundle? = null) : ZPlatformListDataBridge, ZPlatformActionBridge {
    /**
     * Set only in initialize; because it is lateinit, reading it before then throws.
     */
    lateinit var ui: ZPlatformOnListUIHandler
    lateinit var nav: ZPlatformOnNavigationHandler
    /**
     * Each action as its key and the unique id of its row, or null when the action came without
     * data.
     */
    val performed = mutableListOf<Pair<String, String?>>()
    /**
     * Each result as its request key and bundle, in arrival order.
     */
    val results = mutableListOf<Pair<String, Bundle?>>()

    override fun initialize(
        bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        ui = listUIHandler
        nav = navigationHandler
        onSuccess()
        ui.renderSegmentUI(ZPSegmentType.listItem)
    }

    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit, onFail: (ZPUIStateType) -> Unit,
        searchText: String?, isLoadMore: Boolean
    ) = onListSuccess(ArrayList(rows.mapIndexed { i, text -> ZPlatformContentPatternData("$i", text, if (text.startsWith("!")) "alert" else null) }))

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Every view in the row gets the row's text, so data.data must be a String here.
        items.forEach { it.setData(data.data as String) }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        performed += actionKey to data?.uniqueId
    }

    override fun onResultData(requestKey: String, result: Bundle?) {
        results += requestKey to result
    }
}

/** A detail binder: its header record is "t1"; each item shows "<key>:<id>" unless the bundle says otherwise. */
open class DetailBinder(val bundle: Bundle?) : com.zoho.desk.platform.binder.core.ZPlatformDetailDataBridge, ZPlatformActionBridge {
    lateinit var ui: com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
    lateinit var nav: ZPlatformOnNavigationHandler
    /**
     * Counts returns to this screen from the back stack; FlowsTest expects 1 after popping a
     * ticket added above it.
     */
    var resumed = 0

    override fun resumeFromBackStack() {
        resumed++
    }

    override fun initialize(
        bundle: Bundle?, onSuccess: () -> Unit, onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler, navigationHandler: ZPlatformOnNavigationHandler
    ) {
        ui = detailUIHandler
        nav = navigationHandler
        onSuccess()
        ui.renderSegmentUI(ZPSegmentType.container)
    }

    override fun getZPlatformHeaderData(onHeaderSuccess: (ZPlatformContentPatternData) -> Unit, onFail: (ZPUIStateType) -> Unit) =
        onHeaderSuccess(ZPlatformContentPatternData(bundle?.getString("id") ?: "t1"))

    override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // With item key "subject" and header id "1", the item shows "subject:1".
        items.forEach { it.setData("${it.key}:${data.uniqueId}") }
        return items
    }
}
