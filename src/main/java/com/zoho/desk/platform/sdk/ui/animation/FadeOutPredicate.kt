/*
 * Predicate matching animations of type fadeOut, used with anyMatch to detect a fade-out request.
 */
package com.zoho.desk.platform.sdk.ui.animation

import com.zoho.desk.platform.proto.ZPlatformUIProto

internal object FadeOutPredicate : (ZPlatformUIProto.ZPAnimation) -> Boolean {
    override fun invoke(it: ZPlatformUIProto.ZPAnimation): Boolean {
        return it.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeOut
    }
}
