/*
 * Applies one frame of a collapsing animation to a behaviour's target view.
 * CollapsingAnimationUpdate is a suspend function of CoroutineScope, so it can be handed to a
 * coroutine builder. Each call turns x and height into a fraction mc and stores a phase on the
 * behaviour. Then, for each property whose start and end values on ZPlatformCollapsingBehaviour
 * differ, it derives the value at mc through behaviour.lerp, blendColors or interpolateWithFlag
 * and writes it to targetView. Most writes compare with the view's current value first, so
 * unchanged properties skip their setter, and a null targetView turns every write into a no-op.
 */
package com.zoho.desk.platform.sdk.ui.animation

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.ImageViewCompat
import com.zoho.desk.image.CornerRadiusDrawable
import com.zoho.desk.image.RadialImageContainer
import kotlinx.coroutines.CoroutineScope
import kotlin.math.ceil

/**
 * x and height are the only per-frame inputs; everything else is read from behaviour on each call.
 */
internal class CollapsingAnimationUpdate(
    private val x: Int,
    private val height: Int,
    private val behaviour: ZPlatformCollapsingBehaviour
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Interpolation fraction derived from the current offset relative to the range
        val mc = (1f - (height + x).toFloat() / x)

        // Only an exact 1f maps to phase 0 and an exact 0f (height 0) to phase 1; any other
        // fraction, including one outside 0..1, maps to 2.
        behaviour.layoutPhase = when (mc) {
            1f -> 0
            0f -> 1
            else -> 2
        }

        val targetView = behaviour.targetView

        // Scale type switches at the midpoint: below 0.5 the end scale type applies, from 0.5 up
        // the start one, each only when set and only for a RadialImageContainer that has an image
        // view.
        if (mc < 0.5f) {
            behaviour.endScaleType?.let { v ->
                (targetView as? RadialImageContainer)?.let {
                    it.imageView?.scaleType = v
                }
            }
        } else {
            behaviour.startScaleType?.let { v ->
                (targetView as? RadialImageContainer)?.let {
                    it.imageView?.scaleType = v
                }
            }
        }

        val startBounds = behaviour.startBounds

        val endBounds = behaviour.endBounds

        // The bounds' start and end go to relative padding, so those sides follow layout
        // direction.
        if (startBounds != endBounds) {
            val top = behaviour.lerp(startBounds.top.toFloat(), endBounds.top.toFloat(), mc).toInt()
            val left = behaviour.lerp(startBounds.start.toFloat(), endBounds.start.toFloat(), mc).toInt()
            val bottom = behaviour.lerp(startBounds.bottom.toFloat(), endBounds.bottom.toFloat(), mc).toInt()
            val right = behaviour.lerp(startBounds.end.toFloat(), endBounds.end.toFloat(), mc).toInt()

            targetView?.let {
                // Comparing all four sides first avoids a setPaddingRelative call, which requests
                // layout, when nothing changed.
                if (it.paddingTop != top || it.paddingStart != left || it.paddingBottom != bottom || it.paddingEnd != right) {
                    it.setPaddingRelative(left, top, right, bottom)
                }
            }
        }

        if (behaviour.currentX != behaviour.startX || behaviour.currentY != behaviour.startY) {
            // Position is taken from startX/startY towards currentX/currentY at mc, minus
            // offsetX/offsetY.
            val xpos = behaviour.lerp(
                behaviour.startX.toFloat(),
                behaviour.currentX.toFloat(),
                mc
            ) - behaviour.offsetX

            val ypos = behaviour.lerp(
                behaviour.startY.toFloat(),
                behaviour.currentY.toFloat(),
                mc
            ) - behaviour.offsetY


            // When both results are exactly 0 the view is left where it is.
            if (xpos != 0f || ypos != 0f) {
                if (targetView?.x != xpos)
                    targetView?.x = xpos
                if (targetView?.y != ypos)
                    targetView?.y = ypos
            }
        }

        if (behaviour.startMode != behaviour.endMode) {
            var cc = behaviour.lerp(
                behaviour.startMode.toFloat(),
                behaviour.endMode.toFloat(),
                mc
            )

            // div is the fractional part of cc; a fraction below 0.75 is cancelled by subtracting
            // 0.75 before rounding up, so a line is added only once the fraction reaches 0.75: 2.5
            // becomes 1.75 and ceil gives 2, 2.8 stays and gives 3, 2.0 gives 2.
            val div = cc % 1

            if (div != 0f && div < 0.75f)
                cc -= 0.75f

            val maxLines = ceil(cc).toInt()

            if ((targetView as? TextView)?.maxLines != maxLines)
                (targetView as? TextView)?.maxLines = maxLines
        }

        // startPaddingX/Y and endPaddingX/Y become the layout width and height; a result of 0 is
        // skipped, so neither dimension is set to 0 here, and the local height shadows the
        // constructor's height inside this block.
        if (behaviour.endPaddingX != behaviour.startPaddingX || behaviour.endPaddingY != behaviour.startPaddingY) {
            val width = behaviour.lerp(behaviour.startPaddingX.toFloat(), behaviour.endPaddingX.toFloat(), mc).toInt()
            val height = behaviour.lerp(behaviour.startPaddingY.toFloat(), behaviour.endPaddingY.toFloat(), mc).toInt()
            var change = false
            if (width != 0 && targetView?.layoutParams?.width != width) {
                change = true
                targetView?.layoutParams?.width = width
            }

            if (height != 0 && targetView?.layoutParams?.height != height) {
                change = true
                targetView?.layoutParams?.height = height
            }

            if (change) {
                // The existing params were updated in place, so anything else set on them is kept.
                targetView?.requestLayout()
            }
        }

        // The Int values startMarginX and endMarginX are blended as colors and applied as the text
        // color, only for a TextView target.
        if (behaviour.startMarginX != behaviour.endMarginX && targetView is TextView) {
            val mcc = behaviour.blendColors(behaviour.startMarginX, behaviour.endMarginX, mc)
            if ((targetView as? TextView)?.currentTextColor != mcc)
                (targetView as? TextView)?.setTextColor(mcc)
        }

        if (behaviour.startCornerOffset != behaviour.endCornerOffset) {
            // startCornerOffset and endCornerOffset give the size in raw pixels, matching
            // TextView.textSize, which also reports pixels, so the comparison is like for like.
            val textSize = behaviour.lerp(behaviour.startCornerOffset, behaviour.endCornerOffset, mc)
            if ((targetView as? TextView)?.textSize != textSize)
                (targetView as? TextView)?.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    textSize
                )
        }

        if (behaviour.startHeight != behaviour.endHeight) {
            // startHeight and endHeight are blended into the background color.
            val bc = behaviour.blendColors(
                behaviour.startHeight,
                behaviour.endHeight,
                mc
            )

            // An existing CornerRadiusDrawable is recolored in place; any other background, or
            // none, is replaced by a new CornerRadiusDrawable, which drops that background.
            if (targetView?.background is CornerRadiusDrawable) {
                (targetView?.background as? CornerRadiusDrawable)?.let {
                    if ((it as GradientDrawable).color?.defaultColor != bc) it.setColor(bc)
                }
            } else if (targetView != null) {
                val crd =
                    CornerRadiusDrawable()
                if ((crd as GradientDrawable).color?.defaultColor != bc) crd.setColor(bc)
                targetView.background = crd
            }
        }

        val cterv = behaviour.startTint
        val entv = behaviour.endTint

        // A value of 0 on either side turns tinting off for this frame.
        if (cterv != entv && cterv != 0 && entv != 0) {
            val colorFilterx = behaviour.blendColors(cterv, entv, mc)
            if (targetView is ImageView) {
                (targetView as ImageView).run {
                    // The blended color is applied both as an SRC_IN color filter and as the image
                    // tint list.
                    setColorFilter(colorFilterx, PorterDuff.Mode.SRC_IN)
                    ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colorFilterx))
                }
            }
        }

        if (behaviour.startCornerRadius != behaviour.endCornerRadius) {
            val cornerRadius = behaviour.lerp(
                behaviour.startCornerRadius,
                behaviour.endCornerRadius,
                mc
            )

            var isModify = false

            if (targetView?.background is CornerRadiusDrawable) {
                (targetView?.background as? CornerRadiusDrawable)?.let {
                    // Radii are compared as whole pixels, so a change under one pixel neither
                    // updates the drawable nor relayouts the radial image.
                    if (it.cornerRadius.toInt() != cornerRadius.toInt()) {
                        it.cornerRadius = cornerRadius
                        isModify = true
                    }
                }
            } else if (targetView != null) {
                val crd =
                    CornerRadiusDrawable()
                if (crd.cornerRadius.toInt() != cornerRadius.toInt()) {
                    crd.cornerRadius = cornerRadius
                    isModify = true
                }
                targetView.background = crd
            }

            if (isModify) {
                if (targetView?.background is CornerRadiusDrawable) {
                    (targetView?.background as? CornerRadiusDrawable)?.let {
                        it.cornerRadius = cornerRadius
                    }
                }

                // A RadialImageContainer's radial image view takes the same radius and requests
                // layout.
                if (targetView is RadialImageContainer) {
                    (targetView as? RadialImageContainer)?.radialImageView?.let {
                        it.radius = cornerRadius
                        it.requestLayout()
                    }
                }
            }

        }

        val cbc = behaviour.startCornerRadii

        val ebc = behaviour.endCornerRadii

        if (cbc != ebc) {
            // Each result is a pair whose first is the corner value and whose second is a flag;
            // the radii are written only if any corner's flag is true.
            val blp = behaviour.interpolateWithFlag(
                cbc?.bottomLeft,
                ebc?.bottomLeft,
                mc
            )

            val brp = behaviour.interpolateWithFlag(
                cbc?.bottomRight,
                ebc?.bottomRight,
                mc
            )

            val tlp = behaviour.interpolateWithFlag(
                cbc?.topLeft,
                ebc?.topLeft,
                mc
            )

            val trp = behaviour.interpolateWithFlag(
                cbc?.topRight,
                ebc?.topRight,
                mc
            )

            if (blp.second || brp.second || tlp.second || trp.second) {
                // Eight values in x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, each corner's value used for both its x and y radius.
                val radii =
                    floatArrayOf(
                        tlp.first,
                        tlp.first,
                        trp.first,
                        trp.first,
                        brp.first,
                        brp.first,
                        blp.first,
                        blp.first
                    )

                if (targetView?.background is CornerRadiusDrawable) {
                    (targetView?.background as? CornerRadiusDrawable)?.let {
                        it.cornerRadii = radii
                    }
                } else if (targetView != null) {
                    val crd =
                        CornerRadiusDrawable()
                    crd.cornerRadii = radii
                    targetView.background = crd
                }
            }
        }

        // An INVISIBLE target is shown once this frame's values are applied; GONE is left as it
        // is.
        if (targetView?.visibility == View.INVISIBLE)
            targetView?.visibility = View.VISIBLE

    }
}
