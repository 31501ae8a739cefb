/*
 * Turns a pager's page-change callback into a function of the new index. Each call reports the
 * selection to the input action bridge, then saves the index and the adapter state in the saved
 * view state, so the page can be restored later.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.FragmentPagerAdapter
import com.zoho.desk.platform.sdk.ui.util.getSavedViewState
import com.zoho.desk.platform.sdk.ui.util.runOnMainCoroutineScope

/**
 * On a page change, reports the selection under [item]'s key and records the index under
 * "VIEW_PAGER_PAGE" and the adapter state under "VIEW_PAGER_STATE".
 */
internal class PageSelectedHandler(
    private val context: ZPlatformComponentListener,
    private val pageKey: String,
    private val item: ZPItem,
    private val adapter: FragmentPagerAdapter?
): (Int) -> Unit {
    override fun invoke(position: Int) {
        // The three steps run in order inside the main coroutine scope. A null bridge or null
        // saved view state skips only its own step, and a null adapter stores null.
        runOnMainCoroutineScope {
            context.zPlatformInputActionBridge?.onPageSelected(
                pageKey,
                item.key,
                position
            )
            context.getSavedViewState()?.putInt(
                "VIEW_PAGER_PAGE",
                position
            )
            context.getSavedViewState()?.putParcelable(
                "VIEW_PAGER_STATE",
                adapter?.saveState()
            )
        }
    }
}
