/*
 * Turns a float into a rounded whole-number string with comma grouping removed;
 * SliderChangeListener uses it for slider values.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import java.math.RoundingMode
import java.text.NumberFormat

/**
 * This is any function from a float to a string. IntegerFormatter implements it, so it can be
 * called like a function.
 */
typealias ToString = (value: Float) -> String

object IntegerFormatter : ToString {
    override fun invoke(value: Float): String {
        // A new formatter is built on each call. HALF_EVEN rounds ties to the even neighbour: 2.5
        // gives "2" and 3.5 gives "4".
        val formatter = NumberFormat.getIntegerInstance().apply {
            maximumFractionDigits = 0
            roundingMode = RoundingMode.HALF_EVEN
        }
        // Example: 12345.6 formats as "12,346" in an English locale and is returned as "12346".
        return formatter.format(value).replace(",", "")
    }
}
