/*
 * Builds and fills the vertical containers that hold screen segments. createContainer makes the
 * bare container, and both binding paths below start from one. bindStaticItemSegment fills a
 * container that already exists for one pattern row. It sizes it, adds the item views, then
 * applies style, visibility and actions. renderSegment instead discards the body's children and
 * inserts one freshly built container holding the segment's views.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ViewVisibilityHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem
import com.zoho.desk.platform.sdk.ui.classic.customviews.SegmentContainer

/**
 * Shared segment/item view wiring.
 */
internal object SegmentViews {

    /**
     * Creates a plain [SegmentContainer] with VERTICAL orientation, MATCH_PARENT width and
     * gravity=0.
     */
    fun createContainer(context: Context): SegmentContainer {
        val container = SegmentContainer(context)
        container.orientation = LinearLayout.VERTICAL
        // WRAP_CONTENT height lets each container grow to fit the item views added to it later.
        container.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).also { it.gravity = 0 }
        return container
    }

    /**
     * Binds a segment holding a static item: click forwarding, addItemView, style application,
     * view and action bindings.
     */
    fun bindStaticItemSegment(
        segmentContainer: ViewGroup,
        segmentData: ZPlatformUIProto.ZPSegment,
        data: ZPlatformPatternData,
        getItems: (String?) -> ArrayList<ZPlatformViewData>?,
        componentListener: ZPlatformComponentListener
    ) {
        // The item list is fetched once per bind; every key lookup below scans this same list, and
        // a null list makes each lookup return null.
        val patternViewData = getItems(data.patternKey)
        // Direct clicks are re-sent with this row's pattern data instead of the clicked view's
        // data, while nested list clicks keep the child's own data.
        val listener = componentListener.copy(
            onNestedRecyclerViewItemClick = { action, childData ->
                componentListener.onClick?.invoke(action, childData)
            },
            onClick = { action, _ ->
                componentListener.onClick?.invoke(action, data)
            }
        )

        // When no pattern item matches, sizing and item views are skipped, but style, view binding
        // and actions below still run.
        val segmentItem = segmentData.findSegmentPatternItem(componentListener.zPlatformUIData, data.patternKey)
        segmentItem?.let {
            segmentContainer.layoutParams = ClassicAnimationResolver.layoutParamsFor(segmentContainer, it.itemSizeAttribute)
            ClassicAnimationResolver.applySize(segmentContainer, it.itemSizeAttribute)
            // Each item view resolves its data by key, and the first entry with that key is used.
            it.addItemView(segmentContainer, data.uniqueId, { key -> patternViewData?.find { d -> d.key == key } }, listener)
        }
        SegmentStyleHelper.applyStyle(segmentContainer, componentListener, segmentData.style)
        // The binding key is the pattern key followed by a fixed suffix, tied to the row's unique
        // id.
        ViewVisibilityHelper.bindView(
            segmentContainer,
            data.patternKey + "ZPlatformStaticItemHolder",
            listener,
            data.uniqueId
        )
        ViewVisibilityHelper.bindActions(segmentContainer, segmentData.actionsList)
    }

    /**
     * Replaces the views inside the container with the given segment's content.
     * The [getItems] lambda provides the view data looked up by item key.
     */
    fun renderSegment(
        bodyContainer: ViewGroup,
        segment: ZPlatformUIProto.ZPSegment?,
        getItems: () -> ArrayList<ZPlatformViewData>?,
        componentListener: ZPlatformComponentListener
    ) {
        // A null segment returns before removeAllViews, so the body keeps whatever views it
        // already shows.
        if (segment == null) return
        bodyContainer.removeAllViews()

        val segmentContainer = createContainer(bodyContainer.context)
        ClassicAnimationResolver.applySegmentSize(segmentContainer, segment.segmentSizeAttribute)

        // The supplier is called once, and its list serves every key lookup made while adding item
        // views.
        val dummyData = getItems()
        // No pattern key is passed, so the item is looked up without one; item views then get an
        // empty unique id.
        val segmentItem = segment.findSegmentPatternItem(componentListener.zPlatformUIData, null)
        segmentItem?.let {
            it.addItemView(segmentContainer, "", { key -> dummyData?.find { d -> d.key == key } }, componentListener)
        }
        // Index 0 puts the new container first in the body, which this call has just emptied.
        bodyContainer.addView(segmentContainer, 0)
    }

}
