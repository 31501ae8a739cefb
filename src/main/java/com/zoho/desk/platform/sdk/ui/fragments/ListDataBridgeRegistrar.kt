/*
 * Adds a non-null list data bridge to the fragment's listDataBridges collection and ignores a null
 * one.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge

class ListDataBridgeRegistrar (private val fragment: ZPlatformBaseFragment): Function1<ZPlatformListDataBridge?, Unit> {
    override fun invoke(listDataBridge: ZPlatformListDataBridge?) {
        listDataBridge?.let { fragment.listDataBridges.add(it) }
    }

}
