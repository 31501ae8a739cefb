/*
 * Builds rounded background drawables for chat views and assigns them straight to View.background.
 * Three methods wrap a GradientDrawable in a StateListDrawable keyed on the selected state, where
 * a negated attribute stands for not selected. Bubble backgrounds instead use a plain
 * ShapeDrawable whose corners depend on the bubble's place in a run and on its direction. Radii
 * come either from the caller in pixels or from dimension resources. Every radii array holds eight
 * values: x and y pairs for top-left, top-right, bottom-right and bottom-left, in that order.
 */
package com.zoho.desk.conversation.chat.util

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.ImageView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.util.ZDColorUtil.BubbleType

/**
 * Util methods for chat bubble and input view backgrounds used in chat views
 */
internal object BackgroundUtil {

    /**
     * The radius is used as pixels exactly as given. The selected and not-selected entries both
     * point to the same drawable, so fill and corners look the same whichever state the view is
     * in.
     */
    fun applySelectedStateBackground(color: Int, radius: Int, view: View) {
        val normal = radius.toFloat()
        val s = StateListDrawable()
        val outerRadii = floatArrayOf(
            normal, normal, normal, normal, normal, normal, normal, normal
        )
        val r = GradientDrawable()
        r.shape = GradientDrawable.RECTANGLE
        r.cornerRadii = outerRadii
        r.setColor(color)
        s.addState(intArrayOf(android.R.attr.state_selected), r)
        s.addState(intArrayOf(android.R.attr.state_selected.unaryMinus()), r)
        view.background = s
    }

    /**
     * Draws a rounded input background with a 3 px stroke. As above, both selection states share
     * one drawable, so selecting the view does not change how it looks.
     */
    fun applyInputViewBackground(backgroundColor: Int, strokeColor: Int, view: ImageView) {
        val normal = view.context.resources.getDimension(R.dimen.input_view_corner_radius)
        val colorNormal = backgroundColor
        val borderWidth = 3
        val s = StateListDrawable()
        val outerRadii = floatArrayOf(
            normal, normal, normal, normal, normal, normal, normal, normal
        )
        val r = GradientDrawable()
        r.shape = GradientDrawable.RECTANGLE
        r.cornerRadii = outerRadii
        r.setColor(colorNormal)
        r.setStroke(borderWidth, strokeColor)
        s.addState(intArrayOf(android.R.attr.state_selected.unaryMinus()), r)
        s.addState(intArrayOf(android.R.attr.state_selected), r)
        view.background = s
    }

    /**
     * Only the exact strings "in" and "out" square any corners; any other direction keeps all four
     * rounded. With "in", TOP squares bottom-right, MIDDLE squares both right corners and BOTTOM
     * squares top-right, and "out" does the same on the left side. FULL is rounded all round for
     * any direction.
     */
    fun applyBubbleBackground(color: Int, view: View,bubbleType: BubbleType, direction: String) {
        val normal = view.context.resources.getDimension(R.dimen.chat_bubble_corner_radius)
        val outerRadii = when(bubbleType){
            BubbleType.FULL -> floatArrayOf(
                normal, normal, normal, normal, normal, normal, normal, normal
            )

            BubbleType.TOP -> if(direction == "in") floatArrayOf(
                normal, normal, normal, normal, 0F, 0F, normal, normal
            ) else if(direction == "out") floatArrayOf(
                normal, normal, normal, normal, normal, normal, 0F, 0F
            ) else floatArrayOf(
                normal, normal, normal, normal, normal, normal, normal, normal
            )
            BubbleType.MIDDLE -> if(direction == "in") floatArrayOf(
                normal, normal, 0F, 0F, 0F, 0F, normal, normal
            ) else if(direction == "out") floatArrayOf(
                0F, 0F, normal, normal, normal, normal, 0F, 0F
            ) else floatArrayOf(
                normal, normal, normal, normal, normal, normal, normal, normal
            )
            BubbleType.BOTTOM -> if(direction == "in") floatArrayOf(
                normal, normal, 0F, 0F, normal, normal, normal, normal
            ) else if(direction == "out") floatArrayOf(
                0F, 0F, normal, normal, normal, normal, normal, normal
            ) else floatArrayOf(
                normal, normal, normal, normal, normal, normal, normal, normal
            )
        }

        // With no inset and no inner radii, the rounded rectangle is filled solid with the paint
        // colour.
        val shape = ShapeDrawable(RoundRectShape(outerRadii, null, null))
        shape.paint.color = color
        view.background = shape
    }

    /**
     * Here selection does change the look: unselected draws a 1 px stroke in normalColor and
     * selected a 3 px stroke in selectedColor, with the same fill and corners in both.
     */
    fun applyInputViewStateBackground(
        view: View,
        backgroundColor: Int,
        normalColor: Int,
        selectedColor:Int
    ) {
        val normal = view.context.resources.getDimension(R.dimen.input_view_corner_radius)
        val colorNormal = backgroundColor
        val borderWidth = 1
        val s = StateListDrawable()
        val outerRadii = floatArrayOf(
            normal, normal, normal, normal, normal, normal, normal, normal
        )
        val r = GradientDrawable()
        r.shape = GradientDrawable.RECTANGLE
        r.cornerRadii = outerRadii
        r.setColor(colorNormal)
        r.setStroke(borderWidth, normalColor)
        val r1 = GradientDrawable()
        r1.shape = GradientDrawable.RECTANGLE
        r1.cornerRadii = outerRadii
        r1.setColor(colorNormal)
        r1.setStroke(3, selectedColor)
        s.addState(intArrayOf(android.R.attr.state_selected.unaryMinus()), r)
        s.addState(intArrayOf(android.R.attr.state_selected), r1)
        view.background = s
    }


}
