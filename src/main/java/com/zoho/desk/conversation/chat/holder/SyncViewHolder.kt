/*
 * Shows a tappable row with the number of further conversations, e.g. syncCount 3 gives "3 More
 * Conversation". A tap passes the constant 4, the model and this holder to ActionClickListener.
 * Unlike the message holders, it extends RecyclerView.ViewHolder directly and is filled by
 * bindSyncMessage.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.ZDThemeUtil

internal class SyncViewHolder(
   itemView: View,
   val actionListener: ZDChatActionsInterface,
   ) :
   RecyclerView.ViewHolder(itemView) {

   companion object {
      val viewType = 0
   }

   private val syncView = itemView.findViewById<TextView>(R.id.sync_view)

   fun bindSyncMessage(model: NewChatModel.SyncMessage) {
      itemView.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
      syncView.text=model.syncCount.toString()+" More Conversation"
      syncView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
      itemView.setOnClickListener(
         ActionClickListener(
         4,
         model,
         this,
         )
      )

   }
}
