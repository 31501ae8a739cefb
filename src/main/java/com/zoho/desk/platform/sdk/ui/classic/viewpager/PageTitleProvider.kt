package com.zoho.desk.platform.sdk.ui.classic.viewpager

import com.zoho.desk.platform.binder.core.data.ZPlatformPageContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/**
 * Provides page titles by position.
 *
 * A page's title is resolved in this order:
 *
 *   1. The `dataValue` string of the [ZPlatformViewData] that [titleProvider] returns
 *      for the page's `uniqueId`.
 *   2. The page's `pageTitle` from its [ZPlatformPageContentPatternData].
 *   3. `"Page- <position>"`, where `<position>` is the zero-based page index.
 *
 * @param contents Ordered page contents, indexed directly by position.
 * @param titleProvider Maps a content `uniqueId` to its current [ZPlatformViewData],
 *   or `null` when there is none.
 */
internal class PageTitleProvider(
    private val contents: ArrayList<ZPlatformPageContentPatternData>,
    private val titleProvider: (String) -> ZPlatformViewData?
): (Int) -> String {
    override fun invoke(position: Int): String {
        // A position outside contents throws IndexOutOfBoundsException.
        val page = contents[position]
        val viewData = titleProvider.invoke(page.uniqueId)
        // Example: position 3 with no view data and a null pageTitle gives "Page- 3". A non-null
        // dataValue always takes precedence.
        return viewData?.dataValue?.data ?: (page.pageTitle ?: ("Page- " + position))
    }
}
