package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import w2.f_2

/**
 * [ZPlatformUtilityBridge] that only overrides [downloadImage], forwarding it to
 * [imageDownloader]. All other callbacks retain the bridge's default behavior.
 */
class UtilityBridgeImpl(private val imageDownloader: ((String, (f_2, String) -> Unit) -> Unit)?) :
    ZPlatformUtilityBridge {
    override fun downloadImage(photoUrl: String, onCompletion: (f_2?, String) -> Unit) {
        // With no imageDownloader, onCompletion is never called, so callers waiting on it get
        // nothing back.
        imageDownloader?.invoke(photoUrl, onCompletion)
    }
}
