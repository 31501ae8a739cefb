/*
 * Keeps the loaded ZPApp together with lookup tables for its screens, segments, patterns,
 * navigations, animations and conditional styles, keyed by uid or by UI state. The linked maps
 * keep entries in insertion order.
 */
package com.zoho.desk.platform.sdk.data

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAnimation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPConditionalStyle
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPNavigation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPPattern
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class UIDataCache {

    var currentApp: ZPApp? = null
    val screensByUid = linkedMapOf<String, ZPScreen>()
    val segmentsByState = linkedMapOf<ZPUIStateType, ZPSegment>()
    val patternsByUid = linkedMapOf<String, ZPPattern>()
    val navigationsByUid = linkedMapOf<String, ZPNavigation>()
    val animationsByUid = HashMap<String, ZPAnimation>()
    var conditionalStyles: HashMap<String, ZPConditionalStyle> = HashMap()

    /**
     * Null when no segment is stored for that state.
     */
    fun getSegment(uiStateType: ZPUIStateType) = segmentsByState[uiStateType]

    /**
     * Returns null for a null list and skips unknown uids, so the result can be shorter than the
     * input. For example, ["a", "x"] with only "a" stored gives a single navigation in a new
     * ArrayList.
     */
    fun getNavigations(navigationUIDs: List<String>?) = navigationUIDs?.mapNotNull {
        navigationsByUid[it]
    }?.let { ArrayList(it) }
}
