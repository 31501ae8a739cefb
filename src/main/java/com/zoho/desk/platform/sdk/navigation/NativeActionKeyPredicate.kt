package com.zoho.desk.platform.sdk.navigation

import com.zoho.desk.platform.proto.ZPlatformUIProto

/** Matches the native action of the given key. */
internal class NativeActionKeyPredicate(private val key: String) : (ZPlatformUIProto.ZPNativeAction) -> Boolean {
    override fun invoke(action: ZPlatformUIProto.ZPNativeAction): Boolean = action.key == key
}
