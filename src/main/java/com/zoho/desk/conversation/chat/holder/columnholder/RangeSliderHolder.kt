/*
 * Holds the views of a range slider column and themes them once, when the holder is built. Values
 * and heading get primary text color, the end labels get secondary text color, and the slider gets
 * accent tints with a white thumb. chatModel and chatLayout are lateinit, so any reader must
 * assign them first or an UninitializedPropertyAccessException is thrown. labelFormatter turns
 * slider values into whole-number strings.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.android.material.slider.Slider
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import java.math.RoundingMode
import java.text.NumberFormat
import androidx.core.graphics.ColorUtils

class RangeSliderHolder(
    itemView: View,
    val actionListener: ZDChatActionsInterface,
) : BaseColumnViewHolder(itemView) {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    val minValueView: TextView = itemView.findViewById(R.id.min_value)
    val maxValueView: TextView = itemView.findViewById(R.id.max_value)
    val minLabelView: TextView = itemView.findViewById(R.id.min_label)
    val maxLabelView: TextView = itemView.findViewById(R.id.max_label)
    val seekBar: Slider = itemView.findViewById(R.id.seek_bar)
    val headView: TextView = itemView.findViewById(R.id.head)

    init {
        minValueView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        maxValueView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        minLabelView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        maxLabelView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        headView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        headView.setBackgroundColor(android.graphics.Color.TRANSPARENT)

        val accentColorStateList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        seekBar.setThumbTintList(ZDUIUtil.getTintColorList(Color.WHITE))
        seekBar.setHaloTintList(accentColorStateList)
        seekBar.setTrackActiveTintList(accentColorStateList)
        // The inactive track uses the accent color with its alpha set to 80 out of 255, a faded
        // form of the active track.
        seekBar.setTrackInactiveTintList(ZDUIUtil.getTintColorList(ColorUtils.setAlphaComponent(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT), 80)))
        seekBar.labelBehavior = 2

    }

    lateinit var chatModel: NewChatModel
    lateinit var chatLayout: ChatLayout
    /**
     * Rounds half to even with no fraction digits, then removes commas from the grouped output.
     * For example, 1234.5 becomes "1,234" and then "1234", while 1235.5 becomes "1236". A new
     * NumberFormat is built on every call.
     */
    val labelFormatter: (Number) -> String = { value ->
        NumberFormat.getIntegerInstance().apply {
            maximumFractionDigits = 0
            roundingMode = RoundingMode.HALF_EVEN
        }.format(value.toFloat()).replace(",", "")
    }

}
