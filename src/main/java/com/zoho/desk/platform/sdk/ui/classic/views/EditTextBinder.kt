/*
 * Wraps an EditText, item and optional listener as a function of view data, so each call rebinds
 * the same field through bindEditText, always passing false last.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.EditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class EditTextBinder(
    private val editText: EditText,
    private val item: ZPItem,
    private val config: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        editText.bindEditText(data, item, config, false)
    }
}
