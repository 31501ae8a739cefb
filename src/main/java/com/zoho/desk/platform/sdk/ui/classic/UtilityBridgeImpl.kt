package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.bumptech.glide.load.model.GlideUrl

/**
 * [ZPlatformUtilityBridge] that only overrides [downloadImage], forwarding it to
 * [imageDownloader]. All other callbacks retain the bridge's default behavior.
 */
class UtilityBridgeImpl(private val imageDownloader: ((String, (GlideUrl?, String?) -> Unit) -> Unit)?) :
    ZPlatformUtilityBridge {
    override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl?, String?) -> Unit) {
        // With no imageDownloader, onCompletion is never called, so callers waiting on it get
        // nothing back.
        imageDownloader?.invoke(photoUrl, onCompletion)
    }
}
