/*
 * Hands each view data update to ViewPagerTabs.bindTabPages, which rebuilds the layout's tabs from
 * the data's list and installs a page-selected listener that reports the item's key.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.google.android.material.tabs.TabLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class TabConfigurationAction(
    private val layout: TabLayout,
    @Suppress("UNUSED_PARAMETER") pageKey: String,
    private val item: ZPItem,
    private val context: ZPlatformComponentListener?
): (ZPlatformViewData?) -> Unit {
    override fun invoke(data: ZPlatformViewData?) {
        val itemKey = item.key
        // Null data adds no tabs but still replaces the listener.
        ViewPagerTabs.bindTabPages(layout, data, itemKey, item, context)
    }
}
