/*
 * Renders one selectable option button in a column layout and restyles it from the current bind
 * state. The caller fills chatModel and chatLayout, then calls updateButtonState. init only sets
 * the fixed look: an accent tint on the open-url icon, an accent ripple at 10% alpha, a tertiary
 * background and 15px corners.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class ButtonViewHolder3(view: View, val actionListener: ZDChatActionsInterface) : RecyclerView.ViewHolder(view){
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Must be set before updateButtonState, which reads chatModel and chatLayout through !! and
     * throws NullPointerException if either is still null.
     */
    var chatModel: NewChatModel? = null
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null

    val button: MaterialButton = itemView.findViewById(R.id.button)
    val openUrlIcon: ImageView = itemView.findViewById(R.id.open_url)

    init {
        openUrlIcon.imageTintList = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        button.rippleColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f))
        button.cornerRadius = 15
        button.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
    }

    fun updateButtonState() {
        button.setTypeface(button.getTypeface(), Typeface.BOLD)
        // A selected option gets a 3px accent stroke and an unselected one gets none. The text
        // stays accent in both cases, so the stroke is the only color cue for selection.
        val tintColor = if (this.chatLayout!!.isSelected) {
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT).also {
                button.strokeColor = ZDUIUtil.getTintColorList(it)
                button.strokeWidth = 3
            }
        } else {
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT).also {
                button.strokeColor = ZDUIUtil.getTintColorList(it)
                button.strokeWidth = 0
            }
        }
        button.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        button.isSelected = this.chatLayout!!.isSelected!!
        // A non-clickable message disables the button as well as making it unclickable, so the
        // option can no longer be picked.
        button.isEnabled = this.chatModel!!.isClickable
        button.isClickable = this.chatModel!!.isClickable

    }
}
