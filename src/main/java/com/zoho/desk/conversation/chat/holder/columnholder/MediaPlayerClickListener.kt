/*
 * Either selects a layout for a button-selection holder (kind 0) or toggles the media player's
 * action visibility, which covers every other kind.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.view.View
import com.zoho.desk.filechooser.ZDMediaPlayer

internal class MediaPlayerClickListener(
    val kind: Int,
    val owner: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val holder = owner as ButtonSelectionViewHolder
                // The holder's chatModel, layout and chatLayout must all be set before a click, or
                // the assertions throw.
                val chatModel = holder.chatModel!!
                holder.actionListener.let { actionsInterface ->
                    ZDChatActionUtil.onLayoutSelected(actionsInterface, chatModel,holder.layout!!, holder.chatLayout!!)
                }
            }
            else -> {
                ZDMediaPlayer.toggleActionVisibility(owner as ZDMediaPlayer, v)
            }
        }
    }

}
