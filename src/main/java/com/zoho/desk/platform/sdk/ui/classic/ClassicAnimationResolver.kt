package com.zoho.desk.platform.sdk.ui.classic

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.data.UIDataCache
import java.util.Locale

/** Sizes, locale and animations of the platform's views. */
internal object ClassicAnimationResolver {

    /**
     * The animation with the animations it names (ZPAnimation.animationIDs, from the UI data),
     * keeping those of the given types.
     */
    fun resolve(
        animation: ZPlatformUIProto.ZPAnimation,
        uiCache: UIDataCache?,
        vararg types: ZPlatformUIProto.ZPAnimation.ZPAnimationType
    ): List<ZPlatformUIProto.ZPAnimation> {
        val all = listOf(animation) + animation.animationIDsList.mapNotNull { uiCache?.animationsByUid?.get(it) }
        return all.filter { it.animationType in types }
    }

    /** Lays the view out in the locale's direction. */
    fun setLocale(view: View, locale: Locale) {
        view.layoutDirection = if (android.text.TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
    }

    fun layoutParamsFor(view: View, sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute): ViewGroup.LayoutParams =
        view.toLayoutParams(sizeAttribute, view.parent as? ViewGroup)

    fun applySize(view: View, sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) = view.applySizeAttribute(sizeAttribute)

    fun applySizeAttribute(view: View, sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) = view.applySizeAttribute(sizeAttribute)

    /** A segment keeps its own width and height unless the UI data gives them. */
    fun applySegmentSize(view: View, sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) {
        view.applySizeAttribute(sizeAttribute)
        view.layoutParams?.let { params ->
            if (sizeAttribute.width.value != 0f) params.width = sizeAttribute.width.toPixels(view.context)
            if (sizeAttribute.height.value != 0f) params.height = sizeAttribute.height.toPixels(view.context)
        }
    }

    /**
     * Where a view moves from and to while a header collapses: the configured start and end (dp),
     * measured from the view's own size (size), as the pair (from, to) in pixels.
     */
    fun resolveTranslation(view: View, activity: Activity?, size: Int, start: Float, end: Float): Pair<Number, Number> {
        val density = (activity ?: view.context).resources.displayMetrics.density
        val from = start * density
        val to = if (end < 0) -size.toFloat() else end * density
        return from to to
    }
}
