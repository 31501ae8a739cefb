/*
 * Extends GradientDrawable to keep its own copy of the last corner radii and color set, so
 * getCornerRadii returns the stored array instead of asking the base drawable.
 */
package com.zoho.desk.image

import android.graphics.drawable.GradientDrawable

internal class CornerRadiusDrawable : GradientDrawable {
    /**
     * Holds an x then y radius for each of the four corners, all zero until a setter runs.
     */
    private var cornerRadii = FloatArray(8) { 0f }
    private var color = 0

    constructor()
    constructor(
        orientation: Orientation, colors: IntArray?
    ) : super(orientation, colors)

    override fun setCornerRadius(radius: Float) {
        cornerRadii = floatArrayOf(
            radius, radius, radius, radius, radius, radius, radius, radius
        )
        super.setCornerRadius(radius)
    }

    override fun getCornerRadii(): FloatArray {
        return cornerRadii
    }

    override fun setCornerRadii(radii: FloatArray?) {
        // A null array leaves the stored radii unchanged, though the base drawable still receives
        // null.
        if (radii != null) {
            cornerRadii = radii
        }
        super.setCornerRadii(radii)
    }

    override fun getCornerRadius(): Float {
        return super.getCornerRadius()
    }

    override fun setColor(color: Int) {
        this.color = color
        super.setColor(color)
    }
}
