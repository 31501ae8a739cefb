package com.zoho.desk.platform.sdk.ui.classic

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EdgeEffect
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.CompoundButtonCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAlignment
import com.zoho.desk.platform.sdk.navigation.data.UiLiveData
import com.zoho.desk.platform.sdk.ui.classic.customviews.HuggingLinearLayout
import com.zoho.desk.platform.sdk.ui.theme.findFontStyle
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor
import com.zoho.desk.platform.sdk.ui.theme.resolveTypeface
import com.zoho.desk.platform.sdk.ui.util.showKeyboard
import com.zoho.desk.platform.sdk.ui.util.toPixels

/** A size in pixels: a value of 0 wraps the content, a negative one fills the parent. */
internal fun ZPlatformUIProto.ZPDimension.toPixels(context: Context): Int = when {
    value == 0f -> ViewGroup.LayoutParams.WRAP_CONTENT
    value < 0f -> ViewGroup.LayoutParams.MATCH_PARENT
    else -> value.toPixels(context).toInt()
}

internal fun ZPlatformUIProto.ZPPadding.toPadding(context: Context): UIPadding =
    UIPadding(start.toPixels(context).toInt(), top.toPixels(context).toInt(), end.toPixels(context).toInt(), bottom.toPixels(context).toInt())

/** The gravity of a position; unset (left) is the start. */
internal fun ZPAlignment.toGravityParams(): Int = when (this) {
    ZPAlignment.right -> Gravity.END or Gravity.CENTER_VERTICAL
    ZPAlignment.top -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    ZPAlignment.bottom -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    ZPAlignment.center -> Gravity.CENTER
    ZPAlignment.topLeft -> Gravity.TOP or Gravity.START
    ZPAlignment.topRight -> Gravity.TOP or Gravity.END
    ZPAlignment.bottomLeft -> Gravity.BOTTOM or Gravity.START
    ZPAlignment.bottomRight -> Gravity.BOTTOM or Gravity.END
    else -> Gravity.START or Gravity.CENTER_VERTICAL
}

/** Sets the view's padding from the size attribute, and its margins when it has layout params. */
internal fun View.applySizeAttribute(sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) {
    if (sizeAttribute.hasPadding()) {
        val padding = sizeAttribute.padding.toPadding(context)
        setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom)
    }
    if (sizeAttribute.hasMargin()) {
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            val margin = sizeAttribute.margin.toPadding(context)
            params.marginStart = margin.start
            params.topMargin = margin.top
            params.marginEnd = margin.end
            params.bottomMargin = margin.bottom
        }
    }
}

/**
 * The layout params of an item in its parent, from its size attribute (the item's padding is set
 * on the view).
 */
internal fun View.toLayoutParams(
    sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute,
    parent: ViewGroup? = null
): ViewGroup.LayoutParams {
    val width = sizeAttribute.width.toPixels(context)
    val height = sizeAttribute.height.toPixels(context)
    val params: ViewGroup.MarginLayoutParams = when (parent) {
        is LinearLayout -> LinearLayout.LayoutParams(width, height)
        is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height)
        is FrameLayout -> FrameLayout.LayoutParams(width, height, sizeAttribute.position.toGravityParams())
        else -> ViewGroup.MarginLayoutParams(width, height)
    }
    layoutParams = params
    applySizeAttribute(sizeAttribute)
    return params
}

internal fun View.createLayoutParams(sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) = toLayoutParams(sizeAttribute)

/** Margin params of the given size (width, height) for a view whose parent takes no gravity. */
internal fun ZPlatformUIProto.ZPItemSizeAttribute.toMarginLayoutParams(parent: ViewGroup, size: Pair<Int, Int>): ViewGroup.MarginLayoutParams {
    val params = if (parent is LinearLayout) LinearLayout.LayoutParams(size.first, size.second) else ViewGroup.MarginLayoutParams(size.first, size.second)
    if (hasMargin()) {
        val margin = margin.toPadding(parent.context)
        params.setMargins(margin.start, margin.top, margin.end, margin.bottom)
    }
    return params
}

/** A separator line: the item's height (1 dp when unset) across the whole width. */
internal fun View.toSeparatorLayoutParams(sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute): ViewGroup.LayoutParams {
    val height = sizeAttribute.height.value.takeIf { it > 0f } ?: 1f
    return LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height.toPixels(context).toInt())
}

/** The size of a view with its padding: (width, height) in pixels. */
internal fun measureSize(context: Context, sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute, padding: UIPadding?): Pair<Int, Int> {
    val width = sizeAttribute.width.toPixels(context)
    val height = sizeAttribute.height.toPixels(context)
    return (if (width > 0) width + (padding?.let { it.start + it.end } ?: 0) else width) to
        (if (height > 0) height + (padding?.let { it.top + it.bottom } ?: 0) else height)
}

internal fun FloatingActionButton.applyFabSize(sizeAttribute: ZPlatformUIProto.ZPItemSizeAttribute) {
    sizeAttribute.width.value.takeIf { it > 0f }?.let { customSize = it.toPixels(context).toInt() }
}

/** Remembers the hugging priority of each child item, read when the children are laid out. */
internal fun HuggingLinearLayout.applyHuggingPriority(item: ZPlatformUIProto.ZPItem) {
    priorities = item.itemsList.map { it.itemSizeAttribute.huggingPriority }
}

/** A group that acts on a tap is announced as a button. */
internal fun View.applyAccessibilityTraits(item: ZPlatformUIProto.ZPItem) {
    if (item.actionsList.none { it.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.tap }) return
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = Button::class.java.name
        }
    }
}

/** Constrains the child of the given id to its position in this layout. */
internal fun ConstraintLayout.setConstraint(id: Int, position: ZPAlignment) {
    val set = ConstraintSet()
    set.clone(this)
    val gravity = position.toGravityParams()
    val horizontal = gravity and Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK
    val vertical = gravity and Gravity.VERTICAL_GRAVITY_MASK
    if (horizontal != Gravity.END) set.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
    if (horizontal != Gravity.START) set.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
    if (vertical != Gravity.BOTTOM) set.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    if (vertical != Gravity.TOP) set.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
    set.applyTo(this)
}

/**
 * Tags the view with its key, so later view data of that key reaches onEventListener; the row's
 * id and the listener are kept for its actions.
 */
internal fun View.bindEventListener(
    key: String,
    componentListener: ZPlatformComponentListener? = null,
    recordId: String? = null,
    onEventListener: (ZPlatformViewData) -> Unit
) {
    val liveData = tag as? UiLiveData
    if (liveData != null && liveData.key == key) {
        liveData.recordId = recordId
        liveData.componentListener = componentListener
        liveData.postValue = onEventListener
    } else {
        tag = UiLiveData(null, key, recordId, componentListener, onEventListener)
    }
}

/** Tints the view: an image, a check box, a progress bar, a text's drawables, a list's edges. */
internal fun View.applyTintColor(color: Int) {
    val tint = ColorStateList.valueOf(color)
    when (this) {
        is ImageView -> ImageViewCompat.setImageTintList(this, tint)
        is CompoundButton -> CompoundButtonCompat.setButtonTintList(this, tint)
        is ProgressBar -> {
            indeterminateTintList = tint
            progressTintList = tint
        }
        is TextView -> TextViewCompat.setCompoundDrawableTintList(this, tint)
        is RecyclerView -> edgeEffectFactory = object : RecyclerView.EdgeEffectFactory() {
            override fun createEdgeEffect(view: RecyclerView, direction: Int) = EdgeEffect(view.context).also { it.color = color }
        }
        is ScrollView -> {
            setEdgeEffectColor(color)
        }
    }
}

/** The text's colour and typeface from a text style. */
internal fun applyTextStyle(textView: TextView, componentListener: ZPlatformComponentListener?, textStyle: ZPlatformUIProto.ZPTextStyle) {
    val themeData = componentListener?.zPlatformThemeData
    resolveDynamicColor(textStyle.textColorId, themeData)?.let { textView.setTextColor(it) }
    textStyle.findFontStyle(themeData)?.resolveTypeface(themeData)?.let { textView.typeface = it }
    if (textStyle.fontSize > 0f) textView.textSize = textStyle.fontSize
}

internal fun applyTextStyle(textView: TextView, componentListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle) {
    SegmentStyleHelper.applyStyle(textView, componentListener, style)
}

/** Focuses the view of a key (an input gets the keyboard), when a binder asks for it. */
internal fun View.handleTextRequest() {
    visibility = View.VISIBLE
    requestFocus()
    if (this is TextView && isFocusable) showKeyboard()
}

/** The item itself when it is of the given type, else its first descendant of that type. */
internal fun ZPlatformUIProto.ZPItem.resolve(type: ZPlatformUIProto.ZPItemType): ZPlatformUIProto.ZPItem? {
    if (itemType == type) return this
    itemsList.forEach { child -> child.resolve(type)?.let { return it } }
    return null
}
