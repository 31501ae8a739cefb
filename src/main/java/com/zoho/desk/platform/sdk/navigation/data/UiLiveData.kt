/*
 * Bundles a mutable value with a fixed key, an optional record id, a component listener and a
 * callback that takes ZPlatformViewData.
 */
package com.zoho.desk.platform.sdk.navigation.data

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

class UiLiveData(
    var value: Any? = null,
    val key: String,
    var recordId: String? = null,
    var componentListener: ZPlatformComponentListener? = null,
    var postValue: ((ZPlatformViewData) -> Unit)? = null,
)
{
    // Equality is decided by the key alone
    override fun equals(other: Any?): Boolean {
        return other is UiLiveData && key == other.key
    }

    /**
     * Hashes only the key to stay consistent with equals, so hash-based collections keep one entry
     * per key even when the other fields differ.
     */
    override fun hashCode(): Int {
        return key.hashCode()
    }

    override fun toString(): String {
        return "ZPlatformUILiveData(data=$value, key=$key, recordId=$recordId, componentListener=$componentListener, postValue=$postValue)"
    }
}
