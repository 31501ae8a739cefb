/*
 * Supplies ViewPager2 pages from a list of page patterns. The page count is the list size, and
 * each position's fragment is a child screen built from that page's screenId and bundle by the
 * component listener's buildChildFragment. When item caching is on, page ids come from each page's
 * uniqueId, so a page that moves in the list is matched to its existing fragment.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/**
 * The pages of a tab-and-pager item: each page shows the screen its data names, built as a child
 * screen of the hosting screen.
 */
internal class FragmentPagerAdapter(
    val fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    @Suppress("unused") private val navigations: ArrayList<ZPlatformUIProto.ZPNavigation>,
    val pages: ArrayList<ZPlatformPageContentPatternData>,
    @Suppress("unused") private val uiData: (String) -> ZPlatformViewData?,
    private val isItemCacheNeeded: Boolean,
    @Suppress("unused") private val actionHandler: ((ZPlatformUIProto.ZPAction, ZPlatformContentPatternData) -> Unit)?,
    private val componentListener: ZPlatformComponentListener
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount() = pages.size

    override fun createFragment(position: Int): Fragment {
        val page = pages[position]
        // With no buildChildFragment, or one that returns null, an empty Fragment fills the page.
        return componentListener.buildChildFragment?.invoke(page.screenId, page.bundle) ?: Fragment()
    }

    /**
     * Without caching, the base adapter's position-based id is used, so position 3 gets id 3.
     */
    override fun getItemId(position: Int): Long = if (isItemCacheNeeded) pages[position].uniqueId.hashCode().toLong() else super.getItemId(position)

    /**
     * This must agree with getItemId. With caching, it checks whether any current page's uniqueId
     * hashes to itemId, so fragments of removed pages can be dropped.
     */
    override fun containsItem(itemId: Long): Boolean =
        if (isItemCacheNeeded) pages.any { it.uniqueId.hashCode().toLong() == itemId } else super.containsItem(itemId)
}
