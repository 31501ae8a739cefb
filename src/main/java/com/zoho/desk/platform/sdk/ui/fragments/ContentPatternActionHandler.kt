/*
 * Passes content-pattern actions to the fragment's performAction, unlike
 * ContentPatternActionForwarder, which calls performDefinedAction; the pattern data here is never
 * null.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto

class ContentPatternActionHandler (private val fragment: ZPlatformBaseFragment): Function2<ZPlatformUIProto.ZPAction, ZPlatformContentPatternData, Unit> {
    override fun invoke(action: ZPlatformUIProto.ZPAction, platformListContentPatternData: ZPlatformContentPatternData) {
        fragment.performAction(action, platformListContentPatternData)
    }

}
