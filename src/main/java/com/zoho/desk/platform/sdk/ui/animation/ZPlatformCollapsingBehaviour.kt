/*
 * Tracks a view inside a CoordinatorLayout as it moves between a collapsed (start) state and an
 * expanded (end) state. The two-view constructor records each state's tint, background drawable
 * and corner radii. The coordinator passes the child to onDependentViewChanged, which keeps the
 * first one as targetView. applyStyle reads startLocation and endLocation, so they must be filled
 * first; it places targetView at one of them according to layoutPhase and gives it the expanded
 * background. lerp, interpolateWithFlag and blendColors produce in-between numbers and colours
 * from a fraction.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ImageViewCompat

import com.zoho.desk.image.CornerRadiusDrawable
import com.zoho.desk.platform.sdk.ui.classic.UIPadding
import com.zoho.desk.platform.sdk.ui.util.MaskedRippleDrawable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal class ZPlatformCollapsingBehaviour() : CoordinatorLayout.Behavior<View>() {

    internal val startBounds = UIPadding()
    internal val endBounds = UIPadding()
    /**
     * Each array holds x at index 0 and y at index 1; applyStartLocation and applyEndLocation read
     * them.
     */
    internal val startLocation = IntArray(2)
    internal val endLocation = IntArray(2)

    /**
     * Positions copied out of the location arrays; currentY also carries over from one
     * applyEndLocation call to the next.
     */
    internal var startX = 0
    internal var startY = 0
    internal var currentX = 0
    internal var currentY = 0

    internal val coroutineScope = CoroutineScope(Dispatchers.Main)

    // Returns the interpolated value and whether start and end differed
    internal fun interpolateWithFlag(start: Float?, end: Float?, fraction: Float): Pair<Float, Boolean> {
        var changed = true
        // A null side counts as 0, e.g. start null, end 8, fraction 0.5 gives 8 - 8 * 0.5 = 4; two
        // nulls are equal, so the result is 0 with the flag false.
        val result = if (start != end) {
            lerp(start ?: 0f, end ?: 0f, fraction)
        } else {
            changed = false
            start ?: 0f
        }
        return Pair(result, changed)
    }

    internal var startMode = 1
    internal var endMode = 1

    internal var targetView: View? = null
    /**
     * Subtracted from the target x and y whenever the view is positioned.
     */
    internal var offsetX = 0f
    internal var offsetY = 0f
    /**
     * One-shot request: the next applyEndLocation subtracts scrollOffset from the end y and then
     * clears this flag.
     */
    internal var needsOffsetRecalc = false
    internal var scrollOffset = 0

    // 0 pins the view to the start location, 1 to the end location
    internal var layoutPhase = 1

    internal var startPaddingX = 0
    internal var endPaddingX = 0
    internal var startPaddingY = 0
    internal var endPaddingY = 0

    internal var startCornerRadius = 0f
    internal var endCornerRadius = 0f
    internal var startCornerRadii: PlatformCornerRadii? = null
    internal var endCornerRadii: PlatformCornerRadii? = null

    /**
     * Default colours of each state's image tint list; they stay 0 when the view is not an
     * ImageView or has no tint list.
     */
    internal var startTint = 0
    internal var endTint = 0
    // The collapsed and expanded text colours, and text sizes (in pixels), of a text that
    // collapses.
    internal var startMarginX = 0
    internal var endMarginX = 0
    internal var startCornerOffset = 0f
    internal var endCornerOffset = 0f
    internal var startHeight = 0
    internal var endHeight = 0
    internal var startBorderColor = 0
    internal var endBorderColor = 0

    /**
     * Runs from end toward start: fraction 0 gives end and fraction 1 gives start, e.g. start 10,
     * end 30, fraction 0.25 gives 30 - 20 * 0.25 = 25.
     */
    internal fun lerp(start: Float, end: Float, fraction: Float): Float = end - (end - start) * fraction

    internal fun lerpInt(start: Int, end: Int, fraction: Float): Float =
        lerp(start.toFloat(), end.toFloat(), fraction)


    internal var startScaleType: ImageView.ScaleType? = null
    internal var endScaleType: ImageView.ScaleType? = null

    /**
     * Both location steps run, but layoutPhase lets only one of them move the view; the view then
     * takes endBackground, which can be null.
     */
    internal fun applyStyle() {
        applyStartLocation()
        applyEndLocation()
        targetView?.background = endBackground
        (targetView as? TextView)?.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Blends each ARGB channel separately and truncates toward zero, e.g. red 0 and 255 at
     * fraction 0.5 gives 255 - 127.5 = 127.5, stored as 127; fraction 0 returns endColor.
     */
    internal fun blendColors(startColor: Int, endColor: Int, fraction: Float): Int {
        val startRed = Color.red(startColor)
        val endRed = Color.red(endColor)
        val startGreen = Color.green(startColor)
        val endGreen = Color.green(endColor)
        val startBlue = Color.blue(startColor)
        val endBlue = Color.blue(endColor)
        val startAlpha = Color.alpha(startColor)
        val endAlpha = Color.alpha(endColor)

        val red = lerpInt(startRed, endRed, fraction).toInt()
        val green = lerpInt(startGreen, endGreen, fraction).toInt()
        val blue = lerpInt(startBlue, endBlue, fraction).toInt()
        val alpha = lerpInt(startAlpha, endAlpha, fraction).toInt()

        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Always refreshes startX and startY, but moves targetView only while layoutPhase is 0; with
     * no targetView the moves do nothing.
     */
    internal fun applyStartLocation() {
        startX = startLocation[0]
        startY = startLocation[1]
        if (layoutPhase == 0) {
            if (targetView?.x != startX.toFloat()) targetView?.x = startX - offsetX
            if (targetView?.y != startY.toFloat()) targetView?.y = startY - offsetY
        }
    }

    /**
     * Y comes from endLocation minus scrollOffset when a recalculation was requested, e.g. 400 -
     * 120 = 280; otherwise a positive currentY from an earlier call is kept, and only zero or
     * negative values are replaced by the end y.
     */
    internal fun applyEndLocation() {
        currentX = endLocation[0]
        if (needsOffsetRecalc) {
            currentY = endLocation[1] - scrollOffset
            needsOffsetRecalc = false
        } else if (currentY <= 0) {
            currentY = endLocation[1]
        }
        if (layoutPhase == 1) {
            if (targetView?.x != currentX.toFloat()) targetView?.x = currentX - offsetX
            if (targetView?.y != currentY.toFloat()) targetView?.y = currentY - offsetY
        }
    }

    /**
     * Drawables taken from the collapsed and expanded views; applyStyle installs endBackground on
     * the target.
     */
    internal var startBackground: CornerRadiusDrawable? = null
    internal var endBackground: CornerRadiusDrawable? = null

    internal var startBorderWidth = 0f
    internal var endBorderWidth = 0f

    /**
     * Reads each state's look from a live view: the collapsed view fills the start fields and the
     * expanded view fills the end fields.
     */
    constructor(expandedView: View, collapsedView: View) : this() {
        (collapsedView as? ImageView)?.let { ImageViewCompat.getImageTintList(it) }?.let { startTint = it.defaultColor }
        (expandedView as? ImageView)?.let { ImageViewCompat.getImageTintList(it) }?.let { endTint = it.defaultColor }

        // The background is accepted either as a corner radius drawable itself or as the mask of a
        // masked ripple; any other drawable leaves the start fields at their defaults.
        var bg = collapsedView.background
        if (bg is CornerRadiusDrawable) {
            startBackground = bg
            (bg as CornerRadiusDrawable?)?.cornerRadius?.let {
                startCornerRadius = it
                startCornerRadii = PlatformCornerRadii.fromRadii(bg.cornerRadii)
                // When only the single radius is set and every per-corner radius is zero, the zero
                // corners are replaced by radii built from that single value.
                if (startCornerRadius != 0f && startCornerRadii?.isZero() == true) {
                    startCornerRadii = PlatformCornerRadii(startCornerRadius)
                }
            }
        } else {
            bg = collapsedView.background
            if (bg is MaskedRippleDrawable) {
                (bg.mask as? CornerRadiusDrawable)?.let { mask ->
                    startBackground = mask
                    mask.cornerRadius?.let {
                        startCornerRadius = it
                        startCornerRadii = PlatformCornerRadii.fromRadii(mask.cornerRadii)
                        if (startCornerRadius != 0f && startCornerRadii?.isZero() == true) {
                            startCornerRadii = PlatformCornerRadii(startCornerRadius)
                        }
                    }
                }
            }
        }

        // Same lookup for the expanded view, filling the end fields.
        bg = expandedView.background
        if (bg is CornerRadiusDrawable) {
            endBackground = bg
            (bg as CornerRadiusDrawable?)?.cornerRadius?.let {
                endCornerRadius = it
                endCornerRadii = PlatformCornerRadii.fromRadii(bg.cornerRadii)
                if (endCornerRadius != 0f && endCornerRadii?.isZero() == true) {
                    endCornerRadii = PlatformCornerRadii(endCornerRadius)
                }
            }
        } else {
            bg = expandedView.background
            if (bg is MaskedRippleDrawable) {
                (bg.mask as? CornerRadiusDrawable)?.let { mask ->
                    endBackground = mask
                    mask.cornerRadius?.let {
                        endCornerRadius = it
                        endCornerRadii = PlatformCornerRadii.fromRadii(mask.cornerRadii)
                        if (endCornerRadius != 0f && endCornerRadii?.isZero() == true) {
                            endCornerRadii = PlatformCornerRadii(endCornerRadius)
                        }
                    }
                }
            }
        }

    }

    /**
     * Lets CoordinatorLayout create the behaviour from a layout attribute; a behaviour made this
     * way keeps every tint, radius and background at its default.
     */
    constructor(context: Context, attributeSet: AttributeSet) : this()


    /**
     * Any ViewGroup sibling counts as a dependency, so onDependentViewChanged runs whenever one of
     * them moves or resizes.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean =
        dependency is ViewGroup

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Keeps the first child seen, so later calls never replace targetView; returning true
        // tells the coordinator the child may have changed.
        if (targetView == null) targetView = child
        return true
    }
}
