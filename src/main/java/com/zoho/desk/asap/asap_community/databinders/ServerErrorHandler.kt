/*
 * Ignores the incoming UI state and sends a generic server exception to the topic details binder's
 * failure path, along with onFail.
 */
package com.zoho.desk.asap.asap_community.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class ServerErrorHandler(
    val binder: TopicDetailsBinder,
    val onFail: (ZPUIStateType) -> Unit
) : Function1<ZPUIStateType, kotlin.Unit> {
    override fun invoke(state: ZPUIStateType) {
        binder.invokeOnFail(onFail, ZDPortalException("Server exception"))
    }

}
