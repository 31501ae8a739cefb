package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/** Applies the item's style (or the one its data names) to the view. */
private fun android.view.View.bindStyle(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    SegmentStyleHelper.applyStyle(item, componentListener, data) { style ->
        SegmentStyleHelper.applyStyle(this, item, componentListener, style, data)
    }
}

/** A label or button: its text and hint. Labels can be selected for copying when the host allows it. */
internal fun TextView.bindLabel(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    data?.dataValue?.let { value ->
        text = value.data
        value.placeHolderData?.let { hint = it }
    }
    if (componentListener?.enableTextCopy == true && this !is EditText && this !is Button) setTextIsSelectable(true)
    bindStyle(data, item, componentListener)
}

/** A floating action button: its icon. */
internal fun FloatingActionButton.bindButton(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    data?.imageValue?.placeHolderIcon?.let { setImageDrawable(it) }
    bindStyle(data, item, componentListener)
}

/** A progress bar (a number from 0 to 100 in the data) or a spinner. */
internal fun ProgressBar.bindProgress(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?, isHorizontal: Boolean) {
    if (isHorizontal) {
        ((data?.dataValue?.rawData as? Number)?.toInt() ?: data?.dataValue?.data?.toIntOrNull())?.let { progress = it }
    }
    bindStyle(data, item, componentListener)
}

/** A check box, radio button or switch: its text and state; a user's change goes to the binder. */
internal fun CompoundButton.bindSwitch(
    data: ZPlatformViewData?,
    recordId: String,
    key: String,
    componentListener: ZPlatformComponentListener?,
    item: ZPItem
) {
    setOnCheckedChangeListener(null)
    data?.dataValue?.let { value ->
        value.data?.let { text = it }
        (value.rawData as? Boolean)?.let { isChecked = it }
    }
    setOnCheckedChangeListener { _, isChecked ->
        componentListener?.zPlatformInputActionBridge?.onCheckedChange(recordId, key, isChecked)
    }
    bindStyle(data, item, componentListener)
}

/** The frame of a material input: its floating hint. */
internal fun TextInputLayout.bindMaterialInput(
    data: ZPlatformViewData?,
    editText: EditText,
    item: ZPItem,
    componentListener: ZPlatformComponentListener?
) {
    data?.dataValue?.placeHolderData?.let { hint = it }
    editText.hint = null
    bindStyle(data, item, componentListener)
}

/** Without the host's leave to copy text, an input offers no copy menu. */
internal fun EditText.bindComponentListener(componentListener: ZPlatformComponentListener?) {
    if (componentListener?.enableTextCopy == true) return
    customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?) = false
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?) = false
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?) = false
        override fun onDestroyActionMode(mode: ActionMode?) {}
    }
}

/** An input whose value is picked (a date) rather than typed. */
internal fun EditText.preparePickerInput() {
    isFocusable = false
    isCursorVisible = false
    isClickable = true
}

/** Applies the item's style (or the named one its data picks) to an input. */
internal class InputTextWatcher(
    private val editText: EditText,
    private val item: ZPItem,
    private val componentListener: ZPlatformComponentListener?,
    private val data: ZPlatformViewData?,
    @Suppress("unused") private val refreshUi: Boolean
) : (com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle) -> Unit {
    override fun invoke(style: com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemStyle) {
        SegmentStyleHelper.applyStyle(editText, item, componentListener, style, data)
    }
}
