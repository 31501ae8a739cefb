package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ImageLoadCallback(
    private val imageView: RadialImageContainer,
    private val item: ZPItem,
    private val data: ZPlatformViewData,
    private val styleChangedRef: Ref.BooleanRef,
    private val config: ZPlatformComponentListener,
    private val listener: ImageLoadListener,
    private val glideUrl: GlideUrl?,
    private val photoUrl: String?
) : RadialImageContainer.ImageCallback {

    override fun onFailed(e: GlideException?) {
        // Turns off cache reads and detaches this callback before the single retry, so a second
        // failure is not handled here again.
        imageView.setRetrieveFromCache(false)
        imageView.imageCallback = null
        // The retry reports to the plain listener only while the style is unchanged.
        if (!styleChangedRef.element) {
            imageView.setImageViewListener(listener)
        }
        // Nothing to retry with when neither a Glide URL nor a photo URL is present
        glideUrl?.let { imageView.setGlideUrl(it) }
            ?: photoUrl?.let { imageView.setPhotoUrl(it) } ?: return
        imageView.load()
    }

    override fun onSuccess() {
        // The image is shown even after a style change; only the reload below is skipped then.
        imageView.showLoadedImage(item, data, styleChangedRef.element, config)
        imageView.imageCallback = null
        if (!styleChangedRef.element) {
            imageView.load()
        }
    }
}
