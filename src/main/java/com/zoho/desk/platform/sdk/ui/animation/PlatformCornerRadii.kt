/*
 * Holds four corner radii, one per corner, in top-left, top-right, bottom-right, bottom-left
 * order, and compares them by value. fromRadii reads either that four-value layout or the
 * eight-value x/y-pair layout used for GradientDrawable corner radii, taking the x radius of each
 * pair. Any other array length yields all zeros.
 */
package com.zoho.desk.platform.sdk.ui.animation

import com.zoho.desk.platform.sdk.data.StringUtil

internal class PlatformCornerRadii(
    var topLeft: Float,
    var topRight: Float,
    var bottomRight: Float,
    var bottomLeft: Float
) {

    /**
     * Gives all four corners the same radius.
     */
    constructor(default: Float) : this(default, default, default, default)

    /**
     * -0f also counts as zero here, since == compares float values.
     */
    fun isZero(): Boolean {
        return topLeft == 0f
                && topRight == 0f
                && bottomRight == 0f
                && bottomLeft == 0f
    }

    /**
     * Float == compares by value, so 0f and -0f are equal here and a NaN corner never matches, not
     * even itself.
     */
    override fun equals(other: Any?): Boolean {
        return (other as? PlatformCornerRadii)?.let {
            topLeft == it.topLeft
                    && topRight == it.topRight
                    && bottomLeft == it.bottomLeft
                    && bottomRight == it.bottomRight
        } ?: false
    }

    override fun hashCode(): Int {
        // Adding 0f turns -0f into 0f, so corners that are == in equals hash alike.
        var result = (topLeft + 0f).hashCode()
        result = 31 * result + (topRight + 0f).hashCode()
        result = 31 * result + (bottomRight + 0f).hashCode()
        result = 31 * result + (bottomLeft + 0f).hashCode()
        return result
    }

    override fun toString(): String {
        return StringUtil.newStringBuilder("ZPlatformCornerRadii(topLeft=")
            .append(topLeft)
            .append(", topRight=")
            .append(topRight)
            .append(", bottomRight=")
            .append(bottomRight)
            .append(", bottomLeft=")
            .append(bottomLeft)
            .append(')')
            .toString()
    }

    companion object {
        fun fromRadii(radii: FloatArray) =
            when (radii.size) {
                4 -> {
                    PlatformCornerRadii(radii[0], radii[1], radii[2], radii[3])
                }

                8 -> {
                    // Example: [4, 4, 8, 8, 0, 0, 2, 2] gives topLeft 4, topRight 8, bottomRight 0
                    // and bottomLeft 2; the y radii at odd indices are ignored.
                    PlatformCornerRadii(radii[0], radii[2], radii[4], radii[6])
                }

                else -> {
                    PlatformCornerRadii(0f)
                }
            }
    }
}
