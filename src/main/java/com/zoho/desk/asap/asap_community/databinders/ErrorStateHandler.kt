/*
 * Turns a portal exception callback into a UI state change that always reports dataError and
 * ignores the exception's contents.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class ErrorStateHandler(val onStateChange: (ZPUIStateType) -> Unit) : Function1<ZDPortalException, kotlin.Unit> {
    override fun invoke(exception: ZDPortalException) {
        onStateChange(ZPUIStateType.dataError)
    }
}
