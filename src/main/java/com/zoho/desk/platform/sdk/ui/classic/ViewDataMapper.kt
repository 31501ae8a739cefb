package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

/**
 * Adapts a caller-provided [ZPlatformViewData] transform into the `(String) -> ZPlatformViewData`
 * shape.
 */
class ViewDataMapper(private val mapper: (ZPlatformViewData) -> ZPlatformViewData) : (String) -> ZPlatformViewData {
    /**
     * Each call wraps dataType in a new ZPlatformViewData before mapping it.
     */
    override fun invoke(dataType: String): ZPlatformViewData = mapper(ZPlatformViewData(dataType))
}
