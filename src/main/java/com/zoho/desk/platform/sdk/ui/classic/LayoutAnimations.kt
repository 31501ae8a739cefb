package com.zoho.desk.platform.sdk.ui.classic

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.util.positiveOrNull

/**
 * Attaches a fade LayoutTransition to this group when the item carries a vector animation.
 * The duration comes from the animation's optional configuration; when it is unset
 * 150 ms is used.
 */
fun ViewGroup.applyLayoutAnimation(item: ZPlatformUIProto.ZPItem) {
    if (!item.hasAnimation()) return
    val anim = item.animation
    if (anim.animationType != ZPlatformUIProto.ZPAnimation.ZPAnimationType.vector) return
    val configuration = if (anim.hasConfiguration()) anim.configuration else null
    // A missing configuration, or a duration that positiveOrNull rejects, falls back to 150 ms.
    val duration = configuration
        ?.duration
        ?.positiveOrNull()
        ?.toLong()
        ?: 150L
    // The fade-out starts at half opacity, not full. LayoutTransition sets each animator's target
    // per child, so none is given here.
    val hideAnim = ObjectAnimator.ofPropertyValuesHolder(
        null,
        PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 0f)
    )
    val showAnim = ObjectAnimator.ofPropertyValuesHolder(
        null,
        PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
    )
    layoutTransition = LayoutTransition().apply {
        setAnimator(LayoutTransition.APPEARING, showAnim)
        setAnimator(LayoutTransition.DISAPPEARING, hideAnim)
        // This single duration applies to every transition type, including both fades.
        setDuration(duration)
    }
}
