package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

/**
 * Routes pattern actions to handleAction; the pattern data may be null and passes through as is.
 */
class PatternActionForwarder (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPAction, ZPlatformPatternData?, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, zpPlatformPatternData: ZPlatformPatternData?) {
        fragment.handleAction(action, zpPlatformPatternData)
    }

}
