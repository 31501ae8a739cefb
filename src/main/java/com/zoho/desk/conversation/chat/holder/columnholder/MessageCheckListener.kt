package com.zoho.desk.conversation.chat.holder.columnholder

import android.widget.CompoundButton
import actions.StreamUtil
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.chat.NewChatModel

class MessageCheckListener(
    val holder: RecyclerView.ViewHolder,
    val messageModel: NewChatModel,
    val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        // Kind 0 expects a SelectionViewHolder and any other kind a SelectionViewHolder2. A
        // mismatched holder throws ClassCastException.
        when (kind) {
            0 -> {
                with(holder as SelectionViewHolder) {
                    // isPressed filters out programmatic setChecked calls made while binding, so
                    // only user taps notify. layout and chatLayout must be set by then.
                    if (button.isPressed) {
                        StreamUtil.notifyLayoutChange(
                            actionListener,
                            messageModel,
                            layout!!,
                            chatLayout!!
                        )
                    }
                }
            }

            else -> {
                with(holder as SelectionViewHolder2) {
                    if (button.isPressed) {
                        StreamUtil.notifyLayoutChange(
                            actionListener,
                            messageModel,
                            layout!!,
                            chatLayout!!
                        )
                    }
                }
            }
        }
    }
}
