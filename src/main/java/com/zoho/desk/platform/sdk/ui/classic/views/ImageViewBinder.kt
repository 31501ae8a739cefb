/*
 * Wraps an ImageView, item and optional listener as a function of view data, so each call rebinds
 * the same image through bindImageView with that data.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.ImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class ImageViewBinder(
    private val imageView: ImageView,
    private val item: ZPItem,
    private val config: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        imageView.bindImageView(data, item, config)
    }
}
