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
) : RadialImageContainer.ImageLoadListener {

    override fun onFailed(e: GlideException?) {
        // Turns off cache reads and hands the retry to the plain listener, so a second failure is
        // not handled here again.
        imageView.retrieveFromCache = false
        // The retry reports to the plain listener only while the style is unchanged.
        if (!styleChangedRef.element) {
            imageView.setImageViewListener(listener)
        } else {
            imageView.setImageViewListener(object : RadialImageContainer.ImageLoadListener {
                override fun onFailed(e: GlideException?) = Unit
                override fun onSuccess() = this@ImageLoadCallback.onSuccess()
            })
        }
        // Nothing to retry with when neither a Glide URL nor a photo URL is present
        glideUrl?.let { imageView.glideUrl = it }
            ?: photoUrl?.let { imageView.photoUrl = it } ?: return
        imageView.render()
    }

    override fun onSuccess() {
        // The image is shown even after a style change.
        imageView.showLoadedImage(item, data, styleChangedRef.element, config)
    }
}
