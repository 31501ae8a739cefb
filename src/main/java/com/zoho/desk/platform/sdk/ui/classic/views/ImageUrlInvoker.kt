/*
 * Starts an image load once its URLs are known. It stores both URLs on the container, picks the
 * listener for the result, then calls render. When hasListener is true, ImageLoadCallback wraps
 * the plain ImageLoadListener, so a first failure retries with cache reads off before that
 * listener decides.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

internal class ImageUrlInvoker(
    private val imageView: RadialImageContainer,
    private val hasListener: Boolean,
    private val listener: ImageLoadListener,
    private val item: ZPItem,
    private val data: ZPlatformViewData,
    private val styleChangedRef: Ref.BooleanRef,
    private val config: ZPlatformComponentListener
) : (GlideUrl?, String?) -> Unit {
    override fun invoke(glideUrl: GlideUrl?, photoUrl: String?) {
        // Both fields are assigned, nulls included, so a URL from an earlier call does not carry
        // over.
        imageView.glideUrl = glideUrl
        imageView.photoUrl = photoUrl
        imageView.setImageViewListener(
            if (hasListener) {
                ImageLoadCallback(imageView, item, data, styleChangedRef, config, listener, glideUrl, photoUrl)
            } else {
                listener
            }
        )
        // Runs last so the URLs and listener are in place before loading begins.
        imageView.render()
    }
}
