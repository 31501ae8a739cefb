/*
 * When invoked, puts the adapter's saved state into the component's saved view state under
 * "VIEW_PAGER_STATE".
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.viewpager.adapter.FragmentPagerAdapter
import com.zoho.desk.platform.sdk.ui.util.getSavedViewState

internal class SaveStateAction(
    private val context: ZPlatformComponentListener?,
    private val adapter: FragmentPagerAdapter?
): () -> Unit {
    override fun invoke() {
        // Nothing is stored when the listener or its saved view state is null; a null adapter puts
        // null.
        context?.getSavedViewState()?.putParcelable(
            "VIEW_PAGER_STATE",
            adapter?.saveState()
        )
    }
}
