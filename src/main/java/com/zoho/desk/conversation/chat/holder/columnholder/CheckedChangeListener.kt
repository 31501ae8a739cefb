/*
 * Forwards a check change on a selection card's compound button to
 * ZDChatActionUtil.onLayoutSelected, along with the card's chat model, layout and chat layout.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

import android.widget.CompoundButton

class CheckedChangeListener(private val holder: SelectionCardHolder) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed is true only while the user touches the button, so checks set from code do not
        // fire a selection. The new isChecked value is not passed on, so unchecking reports the
        // layout exactly as checking does. The three holder fields must be non-null here, or !!
        // throws NullPointerException.
        if (buttonView.isPressed) {
            ZDChatActionUtil.onLayoutSelected(holder.actionListener, holder.chatModel!!, holder.layout!!, holder.chatLayout!!)
        }
    }
}
