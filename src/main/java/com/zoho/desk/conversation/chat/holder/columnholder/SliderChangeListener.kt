/*
 * Reports user changes to a slider. Each value the user sets is formatted, shown in the holder's
 * headView and sent to the chat action listener as an onSeekBarProgress input.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import com.google.android.material.slider.Slider
import com.zoho.desk.conversation.pojo.Layout

class SliderChangeListener(
    private val holder: RangeSliderHolder,
    private val wholeNumbers: Boolean,
    private val layoutDetail: Layout
) : Slider.OnChangeListener {
    override fun onValueChange(slider: Slider, value: Float, fromUser: Boolean) {
        // Changes made from code rather than by the user send nothing.
        if (fromUser) {
            // When wholeNumbers is false, the value is rounded with IntegerFormatter, so 3.6 gives
            // "4". When it is true, the raw float text is used, so 3.0 gives "3.0".
            val inputValue = if (!wholeNumbers) IntegerFormatter(value) else value.toString()
            holder.apply {
                // In the rounded case the rounded text is parsed and formatted again, which yields
                // the same string.
                headView.text = if (!wholeNumbers) IntegerFormatter(inputValue.toFloat()) else inputValue
                ZDChatActionUtil.onInputValue(actionListener, chatModel, layoutDetail, "onSeekBarProgress", inputValue)
            }
        }
    }
}
