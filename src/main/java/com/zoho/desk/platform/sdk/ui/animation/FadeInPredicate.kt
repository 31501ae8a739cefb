/*
 * Predicate matching animations of type fadeIn, used with anyMatch to detect a fade-in request.
 */
package com.zoho.desk.platform.sdk.ui.animation

import com.zoho.desk.platform.proto.ZPlatformUIProto

internal object FadeInPredicate : (ZPlatformUIProto.ZPAnimation) -> Boolean {
    override fun invoke(it: ZPlatformUIProto.ZPAnimation): Boolean {
        return it.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.fadeIn
    }
}
