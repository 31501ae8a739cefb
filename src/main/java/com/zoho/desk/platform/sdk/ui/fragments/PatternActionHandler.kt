package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Unlike PatternActionForwarder, this calls performAction, not performDefinedAction; pattern data may be
 * null.
 */
class PatternActionHandler (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, zpPlatformPatternData: ZPlatformPatternData?) {
        fragment.performAction(action, zpPlatformPatternData)
    }
}
