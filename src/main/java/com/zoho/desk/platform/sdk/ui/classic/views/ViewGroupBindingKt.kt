package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.SegmentStyleHelper
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

/**
 * Binds a view group to an item style.
 *
 * @param data The view data to bind.
 * @param item The item to bind.
 * @param config The component listener.
 *
 * @receiver The view group to bind the style to.
 */
internal fun ViewGroup.bindViewGroup(
    data: ZPlatformViewData?,
    item: ZPItem,
    config: ZPlatformComponentListener?
) {
    // The outer call hands a style to the lambda, which applies it to this view group. Both data
    // and config may be null here.
    SegmentStyleHelper.applyStyle(item, config, data) { style ->
        SegmentStyleHelper.applyStyle(this, item, config, style, data)
    }
}
