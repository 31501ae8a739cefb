/*
 * Reacts to a navigation animation's end by clearing the fragment's animated flag and
 * re-initializing its view model on the main coroutine scope; onAnimationCancel and
 * onAnimationRepeat do nothing, and an end with no prior start is ignored.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.animation.Animator
import android.os.Bundle
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformBaseFragment
import com.zoho.desk.platform.sdk.ui.util.runOnMainCoroutineScope
import com.zoho.desk.platform.sdk.ui.viewmodel.ResetUnrecognizedState
import com.zoho.desk.platform.sdk.ui.viewmodel.UiStateSetter

/**
 * When the animation has ended after having started ([started]) and [clearOnEnd] is true,
 * clears the `Z_PLATFORM_IS_ANIMATED` flag in [fragment]'s arguments and re-initializes the
 * fragment's ViewModel.
 */
class NavAnimatorListener(
    private val clearOnEnd: Boolean,
    private val fragment: ZPlatformBaseFragment,
) : Animator.AnimatorListener {

    /**
     * Set in onAnimationStart and never reset, so any later end still passes the check.
     */
    var started = false
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        if (clearOnEnd && started) {
            runOnMainCoroutineScope {
                // Null arguments skip this write, and a missing view model skips
                // re-initialization; each check is independent.
                fragment.arguments?.putBoolean("Z_PLATFORM_IS_ANIMATED", false)
                fragment.viewModel?.let { viewModel ->
                    viewModel.initialize2(fragment.extraArguments, ResetUnrecognizedState(viewModel), UiStateSetter(viewModel))
                }
            }
        }
    }

    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) { started = true }
}
