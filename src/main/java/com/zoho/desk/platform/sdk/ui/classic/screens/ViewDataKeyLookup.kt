/*
 * Finds a view data entry by key in a fixed list.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataKeyLookup(
    private val items: ArrayList<ZPlatformViewData>
) : kotlin.jvm.functions.Function1<String, ZPlatformViewData?> {
    /**
     * Linear scan; duplicate keys resolve to the first entry, missing keys to null.
     */
    override fun invoke(key: String): ZPlatformViewData? = items.find { it.key == key }
}
