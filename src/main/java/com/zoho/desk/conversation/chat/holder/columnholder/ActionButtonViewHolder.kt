/*
 * Wraps one action button for a chat message: init styles it once from theme colors, with a ripple
 * of accent at 10% alpha, an accent icon tint and a tertiary background. The holder exposes the
 * message's chat and the action listener so that ActionClickListener2 with type 0 can report
 * openKbWithUrl against that chat's session and message ids.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class ActionButtonViewHolder(
    messageModel: NewChatModel,
    view: View,
    internal val actionListener: ZDChatActionsInterface
) : RecyclerView.ViewHolder(view){
    /**
     * Captured once at construction; nothing in this class updates it later.
     */
    val chat = messageModel.message.chat
    val button: MaterialButton = itemView.findViewById(R.id.button)

    init {
        button.rippleColor = ZDUIUtil.getTintColorList(ZDThemeUtil.getColorWithAlpha(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT, 0.1f))
        button.cornerRadius = 15
        button.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND))
        button.iconTint = ZDUIUtil.getTintColorList(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
    }
}
