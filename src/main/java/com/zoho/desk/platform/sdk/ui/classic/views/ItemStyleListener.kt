/*
 * Records whether an incoming style differs from the item's own style, then applies the incoming
 * style to the image container through SegmentStyleHelper.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ItemStyleListener(private val styleChanged: Ref.BooleanRef, private val item: ZPItem, private val imageView: RadialImageContainer, private val config: ZPlatformComponentListener, private val data: ZPlatformViewData) :
    (ZPItemStyle) -> Unit {
    override fun invoke(style: ZPItemStyle) {
        // Uses equals, so the item's own style resets the flag to false and any other style sets
        // it true. It is set before the style is applied.
        styleChanged.element = style != item.style
        SegmentStyleHelper.applyStyle(imageView, item, config, style, data)
    }
}
