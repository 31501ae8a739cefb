package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Returns `true` if the animation should collapse the navigation bar,
 * based on the segment type and the specified animation type.
 */
object CollapseNavPredicate : (ZPlatformUIProto.ZPAnimation) -> Boolean {
    override fun invoke(animation: ZPlatformUIProto.ZPAnimation): Boolean {
        // Both conditions must hold. An unset configuration is read as its protobuf default
        // instance.
        return animation.configuration.destinationSegment == ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar
                && animation.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse
    }
}
