/*
 * Wraps a ViewGroup, item and optional listener as a function of view data, so each call restyles
 * the same group through bindViewGroup with that data.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.view.ViewGroup
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener

internal class LinearLayoutBinder(
    private val linearLayout: ViewGroup,
    private val item: ZPItem,
    private val config: ZPlatformComponentListener?
) : (ZPlatformViewData) -> Unit {
    override fun invoke(data: ZPlatformViewData) {
        linearLayout.bindViewGroup(data, item, config)
    }
}
