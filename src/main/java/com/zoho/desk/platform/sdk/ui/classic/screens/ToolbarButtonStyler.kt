/*
 * Applies an item style to the toolbar's first image button by passing the button, item, fragment
 * listener and view data to SegmentStyleHelper.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment

internal class ToolbarButtonStyler(
    private val toolbar: Toolbar,
    private val item: ZPlatformUIProto.ZPItem,
    private val fragment: ZPlatformBaseFragment,
    private val data: ZPlatformViewData
) : (ZPlatformUIProto.ZPItemStyle) -> kotlin.Unit {
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        // Only direct children are searched, and only the first ImageButton among them is styled;
        // with none, the style is silently dropped.
        toolbar.children.filterIsInstance<ImageButton>().firstOrNull()?.let { btn ->
            SegmentStyleHelper.applyStyle(btn, item, fragment.zPlatformComponentListener, style, data)
        }
    }
}
