package com.zoho.desk.platform.sdk.ui.classic

import android.view.View
import android.widget.TextView
import com.zoho.desk.image.CornerRadiusDrawable
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.ThemeColorCache
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.util.toPixels

/**
 * Applies the UI data's styles to views: background and corners, tint, text and visibility. A
 * view's data may pick a named style (ZPlatformViewData.conditionalValue) instead of its item's.
 */
internal object SegmentStyleHelper {

    /** The style of a segment or container: background and corners. */
    fun applyStyle(view: View, componentListener: ZPlatformComponentListener?, itemStyle: ZPlatformUIProto.ZPItemStyle) {
        val themeData = componentListener?.zPlatformThemeData
        applyBackground(view, itemStyle, themeData, null)
        if (view is TextView && itemStyle.hasTextStyle()) applyTextStyle(view, componentListener, itemStyle.textStyle)
        resolveDynamicColor(itemStyle.tintColorId, themeData)?.let { view.applyTintColor(it) }
    }

    /** Hands the item's style, or the named style its data asks for, to callback. */
    fun applyStyle(
        item: ZPlatformUIProto.ZPItem,
        componentListener: ZPlatformComponentListener?,
        viewData: ZPlatformViewData?,
        callback: (ZPlatformUIProto.ZPItemStyle) -> Unit
    ) {
        val conditional = viewData?.conditionalValue?.let { componentListener?.zPlatformUIData?.conditionalStyles?.get(it) }
        callback(conditional?.style ?: item.style)
    }

    /** An item's view: its style, with the data's colour for "{$dynamic}" ids, and its visibility. */
    fun applyStyle(
        view: View,
        item: ZPlatformUIProto.ZPItem,
        componentListener: ZPlatformComponentListener?,
        itemStyle: ZPlatformUIProto.ZPItemStyle,
        viewData: ZPlatformViewData?
    ) {
        val themeData = componentListener?.zPlatformThemeData
        val dynamicColor = viewData?.dataColor
        applyBackground(view, itemStyle, themeData, dynamicColor)
        if (view is TextView && itemStyle.hasTextStyle()) {
            applyTextStyle(view, componentListener, itemStyle.textStyle)
            resolveDynamicColor(itemStyle.textStyle.textColorId, themeData, dynamicColor)?.let { view.setTextColor(it) }
        }
        resolveDynamicColor(itemStyle.tintColorId, themeData, dynamicColor)?.let { view.applyTintColor(it) }
        val hide = viewData?.isHide ?: itemStyle.isHide
        view.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /** Tints the view with the colour of tintColorId. */
    fun applyTintColor(view: View, tintColorId: String?, themeData: ThemeColorCache?) {
        resolveDynamicColor(tintColorId, themeData)?.let { view.applyTintColor(it) }
    }

    /** A named style of the UI data (ZPApp.conditionalStyles), for example "ZPlatformDateHeader". */
    fun getItemStyle(
        item: ZPlatformUIProto.ZPItem,
        componentListener: ZPlatformComponentListener?,
        name: String
    ): ZPlatformUIProto.ZPItemStyle? {
        val styles = componentListener?.zPlatformUIData?.conditionalStyles ?: return null
        return (styles[item.key + name] ?: styles[name])?.style
    }

    private fun applyBackground(view: View, style: ZPlatformUIProto.ZPItemStyle, themeData: ThemeColorCache?, dynamicColor: Int?) {
        val color = resolveDynamicColor(style.bgColorId, themeData, dynamicColor)
        val radius = style.cornerRadius.all.value
        if (color == null && radius == 0f) return
        view.background = CornerRadiusDrawable().apply {
            setColor(color ?: 0)
            if (radius > 0f) cornerRadius = radius.toPixels(view.context)
        }
    }
}
