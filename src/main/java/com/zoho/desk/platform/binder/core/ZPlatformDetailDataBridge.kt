/*
 * Declares the binder contract of a detail screen. initialize receives the detail UI handler and
 * navigation handler and reports readiness or a failure state. getZPlatformHeaderData then
 * delivers the single record through onHeaderSuccess, or a UI state through onFail.
 */
package com.zoho.desk.platform.binder.core

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

/** The binder of a detail screen: one header record drawn into the container segment. */
interface ZPlatformDetailDataBridge : ZPlatformBaseDataBridge {
    fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    )

    fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    )
}
