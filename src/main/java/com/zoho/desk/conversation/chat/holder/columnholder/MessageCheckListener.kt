/*
 * Passes a check change in a selection cell to ZDChatActionUtil.onLayoutSelected, along with the
 * holder's action listener, layout and chat layout. A kind of 0 treats the holder as
 * SelectionViewHolder and any other value as SelectionViewHolder2; a holder of the other type
 * throws ClassCastException.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel

class MessageCheckListener(
    val holder: RecyclerView.ViewHolder,
    val messageModel: NewChatModel,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            0 -> {
                with(holder as SelectionViewHolder) {
                    // Only changes made while the button is pressed reach the action; a null
                    // layout or chatLayout throws at the !!.
                    if (button.isPressed) {
                        ZDChatActionUtil.onLayoutSelected(
                            actionListener,
                            this@MessageCheckListener.messageModel,
                            layout!!,
                            chatLayout!!
                        )
                    }
                }
            }

            else -> {
                with(holder as SelectionViewHolder2) {
                    if (button.isPressed) {
                        ZDChatActionUtil.onLayoutSelected(
                            actionListener,
                            this@MessageCheckListener.messageModel,
                            layout!!,
                            chatLayout!!
                        )
                    }
                }
            }
        }
    }
}
