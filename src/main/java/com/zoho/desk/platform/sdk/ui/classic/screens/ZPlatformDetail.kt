/*
 * Builds the content of a detail screen and restores a saved scroll offset after layout.
 * populateSegment picks the content parent, reports it through onLayoutRendered, and then fills it
 * with item views whose data comes from getDetailItems. restoreSavedScrollPosition hides the
 * scroll view, waits for a global layout, scrolls to the saved offset and shows the view again.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.addItemViews
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.customviews.RestorableScrollView
import com.zoho.desk.platform.sdk.ui.classic.findSegmentPatternItem
import com.zoho.desk.platform.sdk.ui.util.positiveOrNull
import com.zoho.desk.platform.sdk.view.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun ViewGroup.populateSegment(containerSegment: ZPlatformUIProto.ZPSegment, headerData: ZPlatformContentPatternData, detailAdapterData: DetailAdapterData, hasContainerContent: Boolean) {
    val children = containerSegment.findSegmentPatternItem(detailAdapterData.componentListener?.zPlatformUIData)
    // With container content, items go into the existing content wrapper. Otherwise every child is
    // removed and replaced by one new vertical layout that stands for the pattern: it fills the
    // width, takes the pattern's size, padding, margins and look, and the segment's size where set.
    val contentParent: ViewGroup = if (hasContainerContent) {
        findViewById<ViewGroup>(R.id.z_platform_content_wrapper)
    } else {
        val container = SegmentViews.createContainer(context)
        children?.let {
            ClassicAnimationResolver.applySegmentSize(container, it.itemSizeAttribute)
            SegmentStyleHelper.applyStyle(container, detailAdapterData.componentListener, it.style)
        }
        ClassicAnimationResolver.applySegmentSize(container, containerSegment.segmentSizeAttribute)
        this.removeAllViews()
        this.addView(container)
        container
    }
    // Runs before this call adds any item views, so the callback sees the parent without them.
    detailAdapterData.onLayoutRendered(contentParent)
    children?.let { child ->
        val viewData = child.collectViewData(detailAdapterData.componentListener?.zPlatformUIData)
        val items = detailAdapterData.getDetailItems.invoke(headerData, viewData)
        // Each item view looks up its data by key in the returned list; a missing key or a null
        // list gives that view null data.
        child.addItemViews(contentParent, headerData.uniqueId, { key -> items?.find { it.key == key } }, detailAdapterData.componentListener)
    }
}

internal fun RestorableScrollView.restoreSavedScrollPosition() {
    // Reads the offset stored under this view's key, falling back to 0 when it is absent.
    val scrollY = savedInstanceBundle?.getInt(key, 0)?.positiveOrNull()
    // Keep the view hidden until the saved offset has been applied
    if (scrollY != null && scrollY != 0 && visibility == View.VISIBLE) {
        visibility = View.INVISIBLE }
    if(scrollY != null) {
        val observer = viewTreeObserver
        // lateinit lets the listener refer to itself, so it can unregister after it runs.
        lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
        layoutListener = object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Launching on the main dispatcher runs the scroll and the reveal in a later
                // main-thread turn instead of inside the layout callback.
                CoroutineScope(Dispatchers.Main).launch {
                    scrollTo(0, scrollY)
                    // A captured observer can stop being alive; in that case the view's current
                    // observer is used for the removal.
                    if (observer.isAlive) observer.removeOnGlobalLayoutListener(layoutListener) else viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
                    if (visibility == View.INVISIBLE) visibility = View.VISIBLE
                }
            }
        }; observer.addOnGlobalLayoutListener(layoutListener) }
}
