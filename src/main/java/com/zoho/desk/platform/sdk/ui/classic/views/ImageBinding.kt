package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.View
import android.widget.ImageView
import com.zoho.desk.image.RadialImageContainer
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import kotlin.jvm.internal.Ref

/** A local image: the icon of the data. */
internal fun ImageView.bindImageView(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    data?.imageValue?.placeHolderIcon?.let { setImageDrawable(it) }
    SegmentStyleHelper.applyStyle(item, componentListener, data) { style ->
        SegmentStyleHelper.applyStyle(this, item, componentListener, style, data)
    }
}

/**
 * A remote image: the placeholder (text or icon) at once, then the image from where the binder's
 * downloadImage says (a GlideUrl or the url itself), or from the data's local file.
 */
internal fun RadialImageContainer.bindRemoteImage(data: ZPlatformViewData?, item: ZPItem, componentListener: ZPlatformComponentListener?) {
    val styleChanged = Ref.BooleanRef()
    SegmentStyleHelper.applyStyle(item, componentListener, data, ItemStyleListener(styleChanged, item, this, componentListener ?: return, data ?: return))
    val image = data.imageValue ?: return
    placeHolderText = image.placeHolderData
    placeHolderDrawable = image.placeHolderIcon
    val listener = ImageLoadListener(styleChanged, this, item, data, componentListener)
    when (val file = image.file) {
        is android.graphics.Bitmap -> bitmap = file
        is android.net.Uri -> uri = file
    }
    val url = image.imageUrl
    val bridge = componentListener.zPlatformUtilityBridge
    if (url.isNullOrEmpty() || bridge == null) {
        setImageViewListener(listener)
        render()
        return
    }
    bridge.downloadImage(url, ImageUrlInvoker(this, true, listener, item, data, styleChanged, componentListener))
}

/** Shows the loaded image (and the item's style again). */
internal fun RadialImageContainer.showLoadedImage(item: ZPItem, data: ZPlatformViewData, styleChanged: Boolean, componentListener: ZPlatformComponentListener) {
    if (!styleChanged) SegmentStyleHelper.applyStyle(this, item, componentListener, item.style, data)
    visibility = if (data.isHide) View.GONE else View.VISIBLE
}

/** After a failed load the placeholder stays; the style is applied again. */
internal fun RadialImageContainer.showFallbackImage(item: ZPItem, data: ZPlatformViewData, styleChanged: Boolean, componentListener: ZPlatformComponentListener) {
    showLoadedImage(item, data, styleChanged, componentListener)
}
