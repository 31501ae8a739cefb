/*
 * Builds state-dependent backgrounds and text colours for views. Each background method makes one
 * or more rectangular GradientDrawable shapes and sizes their corners through convertDpToPx. It
 * registers the shapes in a StateListDrawable under enabled/selected combinations and assigns the
 * result as the view's background. The text methods do the same with a ColorStateList passed to
 * setTextColor. The object holds no state, so calls can come in any order, but each call replaces
 * the background or text colour the view already had.
 */
package com.zoho.desk.conversation.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import android.widget.Button

import androidx.core.graphics.ColorUtils

internal object ZDColorUtil {

    /**
     * Scales by screen density, so 8dp becomes 16px at density 2.0 and 24px at 3.0; the result
     * stays a Float, and every corner radius in this object goes through it.
     */
    fun convertDpToPx(dp: Float, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }

    /**
     * Fills the view with one colour and rounds all four corners by radius dp; the selected and
     * unselected entries both point to the same shape, so selection doesn't change the look.
     */
    fun createBG(
        color: Int,
        view: View, radius: Float,
    ) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(radius, view.context)
        // cornerRadii takes eight values, an x and a y radius per corner in the order top-left,
        // top-right, bottom-right, bottom-left, so equal pairs give circular corners.
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape1.setColor(color)
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            shape1
        )

        stateDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            shape1
        )
        view.background = stateDrawable
    }

    /**
     * Same result as createBG with the radius fixed at 8dp.
     */
    fun createCardBgColor(color: Int, view: View) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(8.0f, view.context)
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape1.setColor(color)
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            shape1
        )

        stateDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            shape1
        )
        view.background = stateDrawable
    }

    /**
     * Same 8dp card as createCardBgColor plus a 1px border in strokeColor; setStroke takes its
     * width in pixels, so the border does not grow with screen density.
     */
    fun createCardBgWithStroke(color: Int, strokeColor: Int, view: View) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(8.0f, view.context)
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape1.setColor(color)
        shape1.setStroke(1,strokeColor)
        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            shape1
        )

        stateDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            shape1
        )
        view.background = stateDrawable
    }

    /**
     * Keyed on both enabled and selected, with all four combinations listed so that none falls
     * through to an empty background; corners use 5dp.
     */
    fun createCarouselBg(color: Int,view: View){
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(5.0f, view.context)
        // Only the bottom corners are rounded here, so the enabled, unselected look has a square
        // top edge, while shape2 and shape3 round all four corners.
        shape1.cornerRadii = floatArrayOf(
            0.0f, 0.0f, // Top-left
            0.0f, 0.0f, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape1.setColor(color)

        // Like shape1 and shape3, shape2 is filled with color, so color reaches the selected
        // states.
        val shape2 = GradientDrawable()
        shape2.shape = GradientDrawable.RECTANGLE
        shape2.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape2.setColor(color)
        val shape3 = GradientDrawable()
        shape3.shape = GradientDrawable.RECTANGLE
        shape3.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx  // Bottom-left
        )
        shape3.setColor(color)
        // Alpha runs 0 to 255, so 99 draws this shape at about 39% opacity; it is registered only
        // for the disabled, unselected state.
        shape3.alpha=99

        // Enabled and unselected get shape1, any selected state gets the fully rounded shape2, and
        // disabled and unselected get the faded shape3; the four specs don't overlap, so their
        // order doesn't change which one matches.
        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled,-android.R.attr.state_selected), shape1)
        stateDrawable.addState(intArrayOf(-android.R.attr.state_enabled,android.R.attr.state_selected), shape2)
        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled,android.R.attr.state_selected), shape2)
        stateDrawable.addState(intArrayOf(-android.R.attr.state_selected,-android.R.attr.state_enabled), shape3)
        view.background = stateDrawable
    }

    /**
     * Rounded 18dp pill: disabled shows secondaryColor at half opacity and enabled shows
     * primaryColor, each with a 3px border in its own fill colour so the edge blends into the
     * fill.
     */
    fun createConfirmBgSelector(primaryColor: Int, secondaryColor: Int, view: View) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(18.0f, view.context)
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left

        )
        shape1.setColor(secondaryColor)
        shape1.setStroke(3,secondaryColor)
        // 127 of 255 is roughly 50% opacity for the whole shape.
        shape1.alpha=127


        val shape2 = GradientDrawable()
        shape2.shape = GradientDrawable.RECTANGLE
        shape2.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape2.setColor(primaryColor)
        shape2.setStroke(3, primaryColor)



        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            shape1
        )

        stateDrawable.addState(
            intArrayOf(android.R.attr.state_enabled),
            shape2
        )

        view.background = stateDrawable
    }

    /**
     * Text is primaryColor while the button is enabled and secondaryColor otherwise; the list
     * takes the first spec a state matches, and these two specs are exclusive, so every state
     * resolves to one of them.
     */
    fun createConfirmTextSelector(buttonView: Button, primaryColor: Int, secondaryColor: Int) {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        )

        val colors = intArrayOf(
            primaryColor,
            secondaryColor

        )

        val textColorStateList = android.content.res.ColorStateList(states, colors)


        buttonView.setTextColor(textColorStateList)

    }

    /**
     * A pill whose colours swap on selection: unselected fills with primaryColor, selected fills
     * with secondaryColor, and both have a 3px secondaryColor border. The text takes the colour
     * opposite to the fill in each state.
     */
    fun createMessageSkipBgSelector(primaryColor: Int, secondaryColor: Int, view: View) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(18.0f, view.context)
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape1.setColor(secondaryColor)
        shape1.setStroke(3,secondaryColor)


        val shape2 = GradientDrawable()
        shape2.shape = GradientDrawable.RECTANGLE
        shape2.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape2.setColor(primaryColor)
        shape2.setStroke(3, secondaryColor)

        val textStates = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_selected)
        )

        val textColors = intArrayOf(
            primaryColor,

            secondaryColor

        )


        stateDrawable.addState(
            intArrayOf(-android.R.attr.state_selected),
            shape2
        )

        stateDrawable.addState(
            intArrayOf(android.R.attr.state_selected),
            shape1
        )



        val textColorStateList = ColorStateList(textStates, textColors)
        (view as Button).setTextColor(textColorStateList)

        view.background = stateDrawable
    }

    /**
     * Covers all four enabled/selected combinations: enabled and unselected shows primaryColor,
     * any selected state shows secondaryColor, and disabled and unselected shows primaryColor
     * faded to alpha 99. All of them have 18dp corners and a 3px secondaryColor border.
     */
    fun createSkipBgSelector(primaryColor: Int, secondaryColor: Int, view: View) {
        val stateDrawable = StateListDrawable()

        val shape1 = GradientDrawable()
        shape1.shape = GradientDrawable.RECTANGLE
        val convertedPaddingPx = convertDpToPx(18.0f, view.context)
        shape1.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape1.setColor(primaryColor)
        shape1.setStroke(3,secondaryColor)


        val shape2 = GradientDrawable()
        shape2.shape = GradientDrawable.RECTANGLE
        shape2.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape2.setColor(secondaryColor)
        shape2.setStroke(3, secondaryColor)

        val shape3 = GradientDrawable()
        shape3.shape = GradientDrawable.RECTANGLE
        shape3.cornerRadii = floatArrayOf(
            convertedPaddingPx, convertedPaddingPx, // Top-left
            convertedPaddingPx, convertedPaddingPx, // Top-right
            convertedPaddingPx, convertedPaddingPx, // Bottom-right
            convertedPaddingPx, convertedPaddingPx // Bottom-left
        )
        shape3.setColor(primaryColor)
        shape3.alpha=99
        shape3.setStroke(3, secondaryColor)



        stateDrawable.addState(intArrayOf(android.R.attr.state_enabled,-android.R.attr.state_selected), shape1)
        stateDrawable.addState(intArrayOf(android.R.attr.state_selected,-android.R.attr.state_enabled), shape2)
        stateDrawable.addState(intArrayOf(android.R.attr.state_selected,android.R.attr.state_enabled), shape2)
        stateDrawable.addState(intArrayOf(-android.R.attr.state_selected,-android.R.attr.state_enabled), shape3)

        view.background = stateDrawable
    }

    /**
     * ColorStateList returns the colour of the first spec a state matches, so order matters here.
     * Enabled gives primaryColor, and disabled and unselected gives primaryColor at alpha 128. The
     * bare disabled spec then catches only disabled and selected, giving secondaryColor. Moving
     * the bare disabled spec up to second place would hide the faded case.
     */
    fun createSkipTextSelector(primaryColor: Int, secondaryColor: Int, buttonView: Button){
        val textStates =arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled,-android.R.attr.state_selected),
            intArrayOf(-android.R.attr.state_enabled)

        )

        val textColors = intArrayOf(
            primaryColor,
            ColorUtils.setAlphaComponent(primaryColor, 128),
            secondaryColor

        )

        val textColorStateList = ColorStateList(textStates, textColors)

        buttonView.setTextColor(textColorStateList)
    }

    /**
     * Masks off the alpha byte and pads to six uppercase hex digits: 0x80FF8800 gives "#FF8800"
     * and 0xFF0000FF gives "#0000FF".
     */
    fun getColorString(color: Int): String {
        return "#%06X".format(color and 0xFFFFFF)
    }
}
