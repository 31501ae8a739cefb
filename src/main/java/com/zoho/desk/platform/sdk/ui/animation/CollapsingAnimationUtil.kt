/*
 * Links views to an AppBarLayout's collapse so that they animate as it scrolls.
 * bindCollapsingBehaviour records the collapsed and expanded views' colors, text attributes,
 * window positions, sizes and padding into a ZPlatformCollapsingBehaviour. It attaches that
 * behaviour to the layout root's CoordinatorLayout params and routes each offset change through
 * onAppBarOffsetChanged to CollapsingAnimationUpdate on the main dispatcher.
 * setupTranslationAnimation instead drives the alpha, translation and clickability of a single
 * view directly from the collapse fraction. Both functions register listeners before layout has
 * happened and return a cleanup lambda that the caller must invoke to detach them.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.graphics.drawable.GradientDrawable
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ClassicAnimationResolver
import com.zoho.desk.platform.sdk.ui.util.GlobalLayoutHelper
import com.zoho.desk.platform.sdk.ui.util.anyMatch
import com.zoho.desk.platform.sdk.ui.util.findAppBarLayout
import com.zoho.desk.platform.sdk.ui.util.runOnMainCoroutineScope
import com.zoho.desk.platform.sdk.util.applyLocale
import com.zoho.desk.platform.sdk.view.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Captures collapsed-state (zpBaseLogicalComponent) and expanded-state values into viewBehaviour.
 * Returns a cleanup that removes the offset listener and the layout registrations.
 */
internal fun bindCollapsingBehaviour(
    zpComponentRoot: ViewGroup,
    viewBehaviour: ZPlatformCollapsingBehaviour,
    zpBaseLogicalComponent: View,
    zpBaseLogicalComponentExpanded: View,
    zpLayoutRoot: View,
):  () -> Unit {
    // Declared outside the let so that the returned cleanup can detach this same listener; it
    // stays null when no AppBarLayout is found.
    var offsetListener: AppBarLayout.OnOffsetChangedListener? = null

    zpComponentRoot.findAppBarLayout()?.let {
        offsetListener =
            it.addOffsetListener(viewBehaviour, zpBaseLogicalComponentExpanded)
    }

    // Measured with unbounded specs here; the layout callback later reads measuredHeight for
    // startPaddingY but takes width from the laid-out size.
    zpBaseLogicalComponent.measure(
        android.view.View.MeasureSpec.UNSPECIFIED,
        android.view.View.MeasureSpec.UNSPECIFIED
    )
    // Color fallback chain: the view's ColorDrawable color, else the default color of the
    // behaviour's startBackground gradient, else 0; the result is stored in startHeight.
    var startHeightValue = (zpBaseLogicalComponent.background as? android.graphics.drawable.ColorDrawable)?.color
        ?: (viewBehaviour.startBackground as GradientDrawable?)?.color?.defaultColor
        ?: 0
    viewBehaviour.startHeight = startHeightValue
    // Text color, max lines and text size are captured only for TextViews; for other views these
    // fields keep their previous values.
    if (zpBaseLogicalComponent is TextView) {
        viewBehaviour.startMarginX = zpBaseLogicalComponent.currentTextColor
        viewBehaviour.startMode = zpBaseLogicalComponent.maxLines
        viewBehaviour.startCornerOffset = zpBaseLogicalComponent.textSize
    }

    // Same fallback for the expanded view, using endBackground; the var is reused and written to
    // endHeight.
    startHeightValue = (zpBaseLogicalComponentExpanded.background as? android.graphics.drawable.ColorDrawable)?.color
        ?: (viewBehaviour.endBackground as GradientDrawable?)?.color?.defaultColor
        ?: 0
    viewBehaviour.endHeight = startHeightValue
    if (zpBaseLogicalComponentExpanded is TextView) {
        viewBehaviour.endMarginX = zpBaseLogicalComponentExpanded.currentTextColor
        viewBehaviour.endMode = zpBaseLogicalComponentExpanded.maxLines
        viewBehaviour.endCornerOffset = zpBaseLogicalComponentExpanded.textSize
    }

    // Window positions and widths are read in a global layout callback because they are only
    // meaningful after layout; the returned function unregisters the callback and is called by the
    // cleanup.
    val destroyZpBaseLogicalComponentOnLayout =
        GlobalLayoutHelper.addGlobalLayoutListener(zpBaseLogicalComponent.getViewTreeObserver()) {
            val locationOffsetStart = intArrayOf(0, 0)
            zpComponentRoot.getLocationInWindow(locationOffsetStart)

            // offsetX and offsetY are both taken from the component root's window position, read
            // through two separate calls.
            viewBehaviour.offsetX = locationOffsetStart[0].toFloat()
            val locationOffsetTop = intArrayOf(0, 0)
            zpComponentRoot.getLocationInWindow(locationOffsetTop)
            viewBehaviour.offsetY = locationOffsetTop[1].toFloat()
            // getLocationInWindow fills startLocation in place, so that array must already hold at
            // least two ints.
            zpBaseLogicalComponent.getLocationInWindow(viewBehaviour.startLocation)
            viewBehaviour.startPaddingY = zpBaseLogicalComponent.measuredHeight
            viewBehaviour.startPaddingX = zpBaseLogicalComponent.width
            viewBehaviour.startBounds.start = zpBaseLogicalComponent.paddingStart
            viewBehaviour.startBounds.top = zpBaseLogicalComponent.paddingTop
            viewBehaviour.startBounds.end = zpBaseLogicalComponent.paddingEnd
            viewBehaviour.startBounds.bottom = zpBaseLogicalComponent.paddingBottom
            viewBehaviour.applyStartLocation()
        }
    
    val destroyZpBaseLogicalComponentExpandedOnLayout =
        GlobalLayoutHelper.addGlobalLayoutListener(zpBaseLogicalComponentExpanded.viewTreeObserver) {
            zpBaseLogicalComponentExpanded.getLocationInWindow(viewBehaviour.endLocation)
            // TextViews use their laid-out width and height; other views use layoutParams sizes,
            // which can be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than pixels.
            if (zpBaseLogicalComponentExpanded is TextView) {
                viewBehaviour.endPaddingX =
                    zpBaseLogicalComponentExpanded.width
                viewBehaviour.endPaddingY =
                    zpBaseLogicalComponentExpanded.height
            } else {
                viewBehaviour.endPaddingY =
                    zpBaseLogicalComponentExpanded.layoutParams.height
                viewBehaviour.endPaddingX =
                    zpBaseLogicalComponentExpanded.layoutParams.width
            }
            viewBehaviour.endBounds.start = zpBaseLogicalComponentExpanded.paddingStart
            viewBehaviour.endBounds.top = zpBaseLogicalComponentExpanded.paddingTop
            viewBehaviour.endBounds.end = zpBaseLogicalComponentExpanded.paddingEnd
            viewBehaviour.endBounds.bottom = zpBaseLogicalComponentExpanded.paddingBottom
            viewBehaviour.applyEndLocation()
        }

    (zpLayoutRoot.layoutParams as? CoordinatorLayout.LayoutParams)?.let { params ->
        if (params.behavior == null) {
             params.behavior = viewBehaviour
        }
    }

    var removeAppBarLayoutObserver: (() -> Unit)? = null
    zpComponentRoot.findAppBarLayout()?.let { appBarLayout ->
        appBarLayout.viewTreeObserver.let {
            // One-shot listener that runs on every layout until the app bar can scroll
            // (totalScrollRange > 0). It then records the bar's top as scrollOffset, sets
            // needsOffsetRecalc when height differs from bottom, and removes itself.
            val observer = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (appBarLayout.totalScrollRange > 0) {
                        if (appBarLayout.height - appBarLayout.bottom != 0) {
                            viewBehaviour.needsOffsetRecalc = true
                        }
                        viewBehaviour.scrollOffset = appBarLayout.top

                        if (it.isAlive) {
                            it.removeOnGlobalLayoutListener(this)
                        }
                    }
                }
            }
            it.addOnGlobalLayoutListener(observer)
            // Kept so that the cleanup can still remove the listener if it never reached the point
            // of removing itself.
            removeAppBarLayoutObserver = { appBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(observer) }
        }
    }

    applyLocale(zpBaseLogicalComponentExpanded, zpBaseLogicalComponent, zpLayoutRoot)

    return {
        // The AppBarLayout is looked up again here; if it is no longer found, the offset listener
        // is not removed.
        zpComponentRoot.findAppBarLayout()?.let { appBarLayout -> offsetListener?.let { listener ->  appBarLayout.removeOnOffsetChangedListener(listener)}}
        destroyZpBaseLogicalComponentOnLayout()
        destroyZpBaseLogicalComponentExpandedOnLayout()
        removeAppBarLayoutObserver?.invoke()
    }
}

/**
 * Runs on every offset change. The view is hidden synchronously, so the hide can happen before the
 * launched CollapsingAnimationUpdate runs.
 */
private fun onAppBarOffsetChanged(
    viewBehaviour: ZPlatformCollapsingBehaviour,
    view: View,
    appBarLayout: AppBarLayout,
    verticalOffset: Int
) {
    // Read at event time so that the launched coroutine uses the range that matched this offset.
    val scrollRange: Int = appBarLayout.totalScrollRange

    viewBehaviour.coroutineScope.launch(Dispatchers.Main) {
        CollapsingAnimationUpdate(scrollRange, verticalOffset, viewBehaviour).invoke(this)
    }

    if (view.visibility != View.INVISIBLE) {
        view.visibility = View.INVISIBLE
    }
}

/**
 * Returns the listener so that the caller can later pass it to removeOnOffsetChangedListener.
 */
internal fun AppBarLayout.addOffsetListener(viewBehaviour: ZPlatformCollapsingBehaviour, view : View): AppBarLayout.OnOffsetChangedListener {
    val onOffsetChangedListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        onAppBarOffsetChanged(viewBehaviour, view, appBarLayout, verticalOffset)
    }
    addOnOffsetChangedListener(onOffsetChangedListener)
    return onOffsetChangedListener
}

/**
 * Returns NoOpAction when no translate animation is present, so fadeIn or fadeOut alone has no
 * effect through this function.
 */
fun View.setupTranslationAnimation(
    zpAnimations: List<ZPlatformUIProto.ZPAnimation>,
    activity: Activity?,
    zpLayoutRoot: ViewGroup?
) : () -> Unit{
    val isFadeIn = zpAnimations.anyMatch(FadeInPredicate)
    val isFadeOut = zpAnimations.anyMatch(FadeOutPredicate)
    val translation = zpAnimations.find { it.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.translate
    }
    // Written by the layout listener and read by the offset listener; all four stay 0 until the
    // first layout callback runs.
    var xRefLoc = 0f
    var yRefLoc = 0f
    var xCurrentLoc = 0f
    var yCurrentLoc = 0f

    applyLocale(zpLayoutRoot)

    translation?.let {
        val displayObserver = viewTreeObserver
        measure(
            android.view.View.MeasureSpec.UNSPECIFIED,
            android.view.View.MeasureSpec.UNSPECIFIED
        )
        var hasObservedLocation = false
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val startX = measuredWidth
                val endX = translation.configuration.translationValue.startX
                val endY = translation.configuration.translationValue.endX
                val xPair = ClassicAnimationResolver.resolveTranslation(
                    this@setupTranslationAnimation, activity,
                    startX, endX, endY
                )
                xRefLoc = (xPair.first as Number).toFloat()
                xCurrentLoc = (xPair.second as Number).toFloat()
                val startY = measuredHeight
                val startYConfig = translation.configuration.translationValue.startY
                val endYConfig = translation.configuration.translationValue.endY
                val pair = ClassicAnimationResolver.resolveTranslation(
                    this@setupTranslationAnimation, activity,
                    startY, startYConfig, endYConfig
                )
                yRefLoc = (pair.first as Number).toFloat()
                yCurrentLoc = (pair.second as Number).toFloat()
                // The listener re-resolves the values on each layout until both measured
                // dimensions are nonzero, then removes itself.
                hasObservedLocation = measuredWidth != 0 && measuredHeight != 0
                if (hasObservedLocation) {
                    if (displayObserver.isAlive) {
                        displayObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        }
        displayObserver.addOnGlobalLayoutListener(layoutListener)
        // Original clickability is captured once, so the view is made clickable again only if it
        // started out clickable.
        val isViewClickable = isClickable
        val offsetListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val totalScrollRange = appBarLayout.totalScrollRange
            if (totalScrollRange == 0) return@OnOffsetChangedListener
            // Collapse fraction: 0 when expanded and 1 when fully collapsed. For example, range
            // 200 and verticalOffset -50 give 1 - 150/200 = 0.25.
            val offset: Float = 1.0f - (totalScrollRange + verticalOffset).toFloat() / appBarLayout.totalScrollRange
            var start = 100
            if (isFadeIn) start = 0
            var end = 100
            if (isFadeOut) end = 0
            // Worked values at offset 0.25: fadeIn only (start 0, end 100, diff -1) gives current
            // 75 and alpha 0.75. fadeOut only (start 100, end 0, diff 1) gives current 0.25 and
            // alpha 0.25. Both flags give 0, and neither gives 100 with alpha left untouched.
            val diff: Float = (start - end) / 100.0f
            val current: Float =
                if (end == 100) {
                    100 * offset * diff + end
                } else {
                    1 * offset * diff + end
                }
            // Alpha and translation are applied inside runOnMainCoroutineScope, while the
            // clickability checks below run directly in the listener.
            runOnMainCoroutineScope {
                if (end != 100 || start != 100) {
                    var a: Float = current / 100
                    if (end == 0) {
                        a *= 100f
                    }
                    alpha = a
                }
                // An axis whose resolved values are both 0 is left alone; otherwise the view moves
                // linearly from the ref value at offset 0 to the current value at offset 1.
                if (xRefLoc != 0f || xCurrentLoc != 0f) {
                    translationX = xRefLoc + (xCurrentLoc - xRefLoc) * offset
                }
                // toInt truncates rather than rounds, so 12.349 becomes 1234 and then 12.34.
                if (yRefLoc != 0f || yCurrentLoc != 0f) {
                    // Rounded to two decimals
                    translationY = (100 * (yRefLoc + (yCurrentLoc - yRefLoc) * offset)).toInt() / 100f
                }
            }
            // A current of 0 disables clicks; with fadeIn only this happens at offset 1, and with
            // fadeOut only at offset 0.
            if (current == 0f) {
                if (isClickable) {
                    isClickable = false
                }
            }
            if (current > 0) {
                if (isViewClickable) {
                    if (!isClickable) {
                        isClickable = true
                    }
                }
            }
        }
        // Attaches only to the AppBarLayout with this id under zpLayoutRoot; if none is found, the
        // layout listener still runs but nothing drives the view.
        val zpAppBarLayout = zpLayoutRoot?.findViewById<AppBarLayout>(R.id.z_platform_appbar_layout)
        zpAppBarLayout?.addOnOffsetChangedListener(offsetListener)
        return {
            zpAppBarLayout?.removeOnOffsetChangedListener(offsetListener)
            // Uses the view's current viewTreeObserver rather than the displayObserver captured at
            // setup.
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    } ?: run {
        return NoOpAction
    }
}
