/*
 * Handles the result of an image load on a RadialImageContainer: success shows the loaded image
 * and failure shows the fallback, each using the item, data and listener given at construction.
 * The shared BooleanRef is read when the callback fires, not when the object is built, so a change
 * made to it after loading started still takes effect.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.engine.GlideException
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ImageLoadListener(
    private val styleChangedRef: Ref.BooleanRef,
    private val imageView: RadialImageContainer,
    private val item: ZPItem,
    private val data: ZPlatformViewData,
    private val config: ZPlatformComponentListener
) : RadialImageContainer.ImageLoadListener {

    /**
     * Once the style has changed, both results are ignored.
     */
    override fun onSuccess() {
        if (!styleChangedRef.element) {
            // Inside this branch styleChangedRef.element is always false, so false is what gets
            // passed on.
            imageView.showLoadedImage(item, data, styleChangedRef.element, config)
        }
    }

    override fun onFailed(e: GlideException?) {
        if (!styleChangedRef.element) {
            // On failure the fallback image is shown.
            imageView.showFallbackImage(item, data, styleChangedRef.element, config)
        }
    }
}
