/*
 * Holds one selectable pill button of a chat layout and redraws its selected look. init sets the
 * ripple, corner radius and background once. bindState must run after chatLayout is assigned, and
 * again on each rebind.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class ButtonSelectionViewHolder(itemView: View, val actionListener: ZDChatActionsInterface): RecyclerView.ViewHolder(itemView) {

    val button = itemView.findViewById<MaterialButton>(R.id.button)

    lateinit var chatModel : NewChatModel
    lateinit var layout : Layout
    lateinit var chatLayout : ChatLayout

    /**
     * Only the stroke colour depends on selection: accent when selected, form field border
     * otherwise. Stroke width and text colour are the same in both branches. button.isSelected is
     * also set, so selector-based drawables can react.
     */
    fun bindState() {
        button.isSelected = chatLayout.isSelected
        val textColor = if(chatLayout.isSelected) {
            button.strokeColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            button.strokeWidth = 3
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        } else {
            button.strokeColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER))
            button.strokeWidth = 3
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        }
        button.setTextColor(textColor)
    }

    init {
        button.rippleColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f))
        button.cornerRadius = 75
        button.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
    }

    companion object {
        /**
         * This is compared with the action string from the layout JSON.
         * AttachmentSelectionViewHolder uses a match to show a radio button instead of a checkbox.
         */
        const val ACTION_REPLY = "REPLY"
    }
}
