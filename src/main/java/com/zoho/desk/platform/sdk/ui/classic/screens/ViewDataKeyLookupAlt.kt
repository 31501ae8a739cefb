/*
 * Looks up view data by key within a given list.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

internal class ViewDataKeyLookupAlt(
    private val items: ArrayList<ZPlatformViewData>
) : kotlin.jvm.functions.Function1<String, ZPlatformViewData?> {
    /**
     * Returns the earliest entry whose key matches, or null when none does.
     */
    override fun invoke(key: String): ZPlatformViewData? = items.find { it.key == key }
}
