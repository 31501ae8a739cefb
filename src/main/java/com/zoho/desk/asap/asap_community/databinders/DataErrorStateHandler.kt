/*
 * Turns a portal failure into a UI error callback. It always reports dataError and ignores the
 * exception's details.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class DataErrorStateHandler(private val onError: (ZPUIStateType) -> Unit) :
    (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        onError(ZPUIStateType.dataError)
    }
}
