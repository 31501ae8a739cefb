/*
 * Builds a new full-size RecyclerView for a list screen inside the wrapper, gives it the adapter
 * and layout manager, sizes it by the list-item segment and passes it to onCreated.
 */
package com.zoho.desk.platform.sdk.ui.classic.recyclerview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.applySizeAttribute
import com.zoho.desk.platform.sdk.ui.classic.recyclerview.adapter.BaseListAdapter

/**
 * Puts a new list of the adapter into the wrapper (replacing an earlier one) and hands it to
 * onCreated.
 */
internal fun setupRecyclerView(
    listWrapper: ViewGroup,
    containerSegment: ZPlatformUIProto.ZPSegment?,
    listItemSegment: ZPlatformUIProto.ZPSegment,
    adapter: BaseListAdapter<*, *, *>,
    layoutManager: RecyclerView.LayoutManager,
    onCreated: (RecyclerView) -> Unit,
    @Suppress("UNUSED_PARAMETER") screen: ZPlatformUIProto.ZPScreen
) {
    // Clearing first keeps one list per wrapper; running setup again replaces the old list.
    listWrapper.removeAllViews()
    val recyclerView = RecyclerView(listWrapper.context)
    recyclerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    recyclerView.layoutManager = layoutManager
    recyclerView.adapter = adapter
    // Rows are drawn into any padding the size attribute adds instead of being cut off at it.
    recyclerView.clipToPadding = false
    listItemSegment.segmentSizeAttribute.let { recyclerView.applySizeAttribute(it) }
    // Only a list without a container segment limits overscroll to content that scrolls; otherwise
    // the default mode stays.
    if (containerSegment == null) recyclerView.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
    listWrapper.addView(recyclerView)
    // Called after addView, so the callback gets a list that is already in the wrapper.
    onCreated(recyclerView)
}
