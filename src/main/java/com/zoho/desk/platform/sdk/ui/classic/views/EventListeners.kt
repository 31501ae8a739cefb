/*
 * Holds small callback objects that rebind one platform item's Android view whenever new view data
 * or a style arrives. The data listeners forward to the bind helper for their view type. The
 * separator and scroll listeners instead pass a style listener to SegmentStyleHelper.applyStyle.
 * The layout listeners place zStack children and fit a fixed-height label's line count.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.setConstraint
import com.zoho.desk.platform.sdk.ui.theme.resolveDynamicColor

// Each class here takes the later view data of one item's key and shows it in the item's view.

internal class LabelEventListener(
    private val label: TextView,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * Each new data value rebinds the label's text, hint and style through bindLabel.
     */
    override fun invoke(data: ZPlatformViewData) = label.bindLabel(data, item, componentListener)
}

internal class FabEventListener(
    private val button: FloatingActionButton,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * Only the icon and style are refreshed; bindButton leaves click handling untouched.
     */
    override fun invoke(data: ZPlatformViewData) = button.bindButton(data, item, componentListener)
}

internal class RemoteImageEventListener(
    private val image: RadialImageContainer,
    private val item: ZPItem,
    @Suppress("unused") private val recordId: String,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * A null componentListener makes bindRemoteImage return before any styling or loading.
     */
    override fun invoke(data: ZPlatformViewData) = image.bindRemoteImage(data, item, componentListener)
}

internal class ProgressEventListener(
    private val progress: ProgressBar,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * true selects horizontal mode, where a numeric rawData or numeric string sets progress. For
     * example, rawData 42.7 sets 42, and data "75" sets 75.
     */
    override fun invoke(data: ZPlatformViewData) = progress.bindProgress(data, item, componentListener, true)
}

internal class LoaderEventListener(
    private val progress: ProgressBar,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * false leaves progress untouched, so a spinner only has its style refreshed.
     */
    override fun invoke(data: ZPlatformViewData) = progress.bindProgress(data, item, componentListener, false)
}

internal class CheckBoxEventListener(
    private val button: CompoundButton,
    private val recordId: String,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * bindSwitch clears the change listener before setting isChecked from data, so a rebind is not
     * reported back through onCheckedChange as a user change.
     */
    override fun invoke(data: ZPlatformViewData) = button.bindSwitch(data, recordId, item.key, componentListener, item)
}

internal class InputPickerEventListener(
    private val textView: TextView,
    private val item: ZPItem,
    @Suppress("unused") private val recordId: String,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * A picker's chosen value is shown as label text through bindLabel, not through bindEditText.
     */
    override fun invoke(data: ZPlatformViewData) = textView.bindLabel(data, item, componentListener)
}

internal class TextInputEventListener(
    private val editText: EditText,
    private val item: ZPItem,
    @Suppress("unused") private val recordId: String,
    private val componentListener: ZPlatformComponentListener?,
    private val textInputLayout: TextInputLayout
) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        // The edit text is bound first. bindMaterialInput then moves the placeholder to the
        // layout's floating hint and clears the edit text's own hint, so any hint set here is
        // cleared afterwards.
        editText.bindEditText(data, item, componentListener, true)
        textInputLayout.bindMaterialInput(data, editText, item, componentListener)
    }
}

internal class SeparatorEventListener(
    private val layout: LinearLayout,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?,
    private val separator: View
) : (ZPlatformViewData) -> Unit {
    /**
     * The separator's style is resolved for each data value. The row layout, not the separator
     * line, is what gets hidden or shown.
     */
    override fun invoke(data: ZPlatformViewData) =
        SegmentStyleHelper.applyStyle(item, componentListener, data, SeparatorDataListener(separator, layout, item, componentListener, data))
}

internal class ScrollEventListener(
    private val scrollView: NestedScrollView,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    /**
     * As with the separator, the style is resolved for each data value, and ScrollDataListener
     * applies it along with the scroll flag.
     */
    override fun invoke(data: ZPlatformViewData) =
        SegmentStyleHelper.applyStyle(item, componentListener, data, ScrollDataListener(scrollView, item, componentListener, data))
}

/** A separator is a line in the style's tint colour (else its background colour). */
internal class SeparatorDataListener(
    private val separator: View,
    private val layout: ViewGroup,
    @Suppress("unused") private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?,
    private val data: ZPlatformViewData?
) : (ZPItemStyle) -> Unit {
    override fun invoke(style: ZPItemStyle) {
        // The tint colour is tried first, and the background colour only when the tint does not
        // resolve. When neither resolves, the separator keeps its current colour.
        val themeData = componentListener?.zPlatformThemeData
        (resolveDynamicColor(style.tintColorId, themeData, data?.dataColor) ?: resolveDynamicColor(style.bgColorId, themeData, data?.dataColor))
            ?.let { separator.setBackgroundColor(it) }
        // The data's isHide wins over the style's; the style decides only when data is null. For
        // example, data.isHide false with style.isHide true keeps the row visible.
        layout.visibility = if (data?.isHide ?: style.isHide) View.GONE else View.VISIBLE
    }
}

/** A scroll view's style, and whether it scrolls. */
internal class ScrollDataListener(
    private val scrollView: NestedScrollView,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?,
    private val data: ZPlatformViewData?
) : (ZPItemStyle) -> Unit {
    override fun invoke(style: ZPItemStyle) {
        // The general style is applied first. The scroll settings below change only when the style
        // has a scrollStyle; otherwise the earlier settings stay.
        SegmentStyleHelper.applyStyle(scrollView, item, componentListener, style, data)
        if (style.hasScrollStyle()) {
            val enabled = style.scrollStyle.isScrollEnabled
            scrollView.isVerticalScrollBarEnabled = enabled
            // A touch listener that returns true consumes every touch, which blocks scrolling.
            // Setting it to null restores normal touch handling when scrolling is enabled again.
            scrollView.setOnTouchListener(if (enabled) null else View.OnTouchListener { _, _ -> true })
        }
    }
}

/** Puts each child of a zStack at its position: the last added child is the item's view. */
internal class ZStackItemAddedListener(private val layout: ConstraintLayout) : (ZPItem) -> Unit {
    override fun invoke(item: ZPItem) {
        // This relies on the item's view having just been added as the last child; an empty layout
        // is skipped.
        val child = layout.getChildAt(layout.childCount - 1) ?: return
        // Constraints need a view id, so a child without one gets the item key's hash code. An
        // existing id is kept.
        if (child.id == View.NO_ID) child.id = item.key.hashCode()
        layout.setConstraint(child.id, item.itemSizeAttribute.position)
    }
}

/** A text of fixed height shows as many lines as fit, ending in an ellipsis. */
internal class LabelLayoutListener(private val label: TextView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // This is skipped for wrap-content or match-parent heights (zero or negative layout
        // height) and for a zero line height, which would otherwise divide by zero.
        if (label.layoutParams?.height ?: 0 <= 0 || label.lineHeight <= 0) return
        // For example, top 0, bottom 100, padding 5 and 5, and line height 20 give 90 / 20 = 4
        // lines. A result of 0 is raised to 1.
        val lines = ((bottom - top - label.paddingTop - label.paddingBottom) / label.lineHeight).coerceAtLeast(1)
        // maxLines is set in a post, after the current layout pass, and only when it differs, so
        // the relayout it causes does not trigger another change.
        if (label.maxLines != lines) label.post { label.maxLines = lines }
    }
}

internal fun TextView.toCustomLayoutParams(
    @Suppress("UNUSED_PARAMETER") sizeAttribute: com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemSizeAttribute,
    listener: View.OnLayoutChangeListener
) {
    addOnLayoutChangeListener(listener)
}
