package com.zoho.desk.ui.datetimepicker

import android.content.Context
import android.util.TypedValue
import android.view.View

/** Sizes and touch feedback of the date and time pickers' code-built views. */
object DimensionUtil {

    /** [value] dp in pixels, rounded to the nearest pixel. */
    @JvmStatic
    fun dp(value: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), context.resources.displayMetrics).toInt()

    /** Gives a clickable view the theme's borderless ripple. */
    @JvmStatic
    fun setSelectableBackground(view: View) {
        val outValue = TypedValue()
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
        view.setBackgroundResource(outValue.resourceId)
    }
}
