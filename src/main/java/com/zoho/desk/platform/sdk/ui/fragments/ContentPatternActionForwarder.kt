package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Content-pattern counterpart of PatternActionForwarder; here the data type is non-null, and it
 * goes to performDefinedAction.
 */
class ContentPatternActionForwarder (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPAction, ZPlatformContentPatternData, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, platformListContentPatternData: ZPlatformContentPatternData) {
        fragment.performDefinedAction(action, platformListContentPatternData)
    }

}
