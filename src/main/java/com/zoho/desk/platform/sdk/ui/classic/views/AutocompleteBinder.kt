/*
 * Adapts the autocomplete handler into a function of view data, so each call forwards that data
 * with the text and item fixed at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.autocomplete.AutocompleteHandler

internal class AutocompleteBinder(
    private val autocompleteHandler: AutocompleteHandler,
    private val text: String,
    private val item: ZPItem
) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        autocompleteHandler.handle(data, text, item)
    }
}
