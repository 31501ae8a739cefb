/*
 * Applies an item style to the toolbar's first text view through SegmentStyleHelper, using the
 * stored item, fragment listener and view data.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment

internal class ToolbarTextStyler(
    private val toolbar: Toolbar,
    private val item: ZPlatformUIProto.ZPItem,
    private val fragment: ZPlatformBaseFragment,
    private val data: ZPlatformViewData
) : (ZPlatformUIProto.ZPItemStyle) -> kotlin.Unit {
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        // Scans direct children only; any TextView subclass qualifies, the earliest wins, and no
        // match leaves the toolbar unstyled.
        toolbar.children.filterIsInstance<TextView>().firstOrNull()?.let { tv ->
            SegmentStyleHelper.applyStyle(tv, item, fragment.zPlatformComponentListener, style, data)
        }
    }
}
