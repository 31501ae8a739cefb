/*
 * Bundles the callbacks populateSegment needs: one that fills a pattern's view data from the
 * header data, a hook given the content parent once it exists, and an optional component listener.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal data class DetailAdapterData(
    val getDetailItems: (ZPlatformContentPatternData, ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    val onLayoutRendered: (ViewGroup) -> Unit,
    val componentListener: ZPlatformComponentListener?,
)
