package com.zoho.desk.platform.sdk.ui.fragments

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper

/**
 * Returns a callback that stores the given [RecyclerView] on [holder], sets its height from the
 * screen's detent state (full and half-expandable fill the parent, others wrap their content)
 * and applies the list segment's tint color.
 */
internal fun recyclerViewConfigurer(
    holder: ZPlatformBottomSheetFragment
): (RecyclerView) -> Unit = { recycler: RecyclerView ->
    recycler.apply {
        holder.recyclerView = this
        // When layoutParams is null, the height is left unchanged.
        layoutParams?.let {
            // Full and half-expandable sheets let the list fill the parent; any other detent state
            // wraps the content.
            it.height = if (holder.zpScreen.configuration.detentState == ZPDetentState.full ||
                holder.zpScreen.configuration.detentState == ZPDetentState.halfExpandable
            ) {
                ViewGroup.LayoutParams.MATCH_PARENT
            } else {
                ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        SegmentStyleHelper.applyTintColor(this, holder.listItemSegment?.style?.tintColorId, holder.componentListener.zPlatformThemeData)
    }

}
