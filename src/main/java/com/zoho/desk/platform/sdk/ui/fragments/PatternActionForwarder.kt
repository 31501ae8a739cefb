package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Routes pattern actions to performDefinedAction; the pattern data may be null and passes through as is.
 */
class PatternActionForwarder (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, zpPlatformPatternData: ZPlatformPatternData?) {
        fragment.performDefinedAction(action, zpPlatformPatternData)
    }

}
