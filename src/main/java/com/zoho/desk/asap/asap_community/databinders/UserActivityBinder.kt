package com.zoho.desk.asap.asap_community.databinders

import android.content.Context
import com.zoho.desk.asap.common.databinders.ZDPortalDetailsBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Details binder whose header data is requested through getZPlatformHeaderData.
 */
class UserActivityBinder(c: Context) : ZDPortalDetailsBinder(c) {
    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit
    ) {
        TODO()
    }
}
