/*
 * Handles check changes on a video page's select checkbox by toggling the page's selection through
 * setLayoutSelected.
 */
package com.zoho.desk.conversation.carousel

import android.widget.CompoundButton

class ReplyCheckedListener(private val fragment: VideoCarouselFragment) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only react to changes made by the user, not to programmatic ones
        if (buttonView.isPressed) {
            // The new state is the inverse of chatLayout's current selection rather than
            // isChecked, and nothing happens until message, layout and chatLayout are all set.
            if (fragment.message != null && fragment.layout != null && fragment.chatLayout != null) {
                setLayoutSelected(
                    fragment.message!!,
                    fragment.layout!!,
                    fragment.viewModel,
                    !fragment.chatLayout!!.isSelected
                )
            }
        }
    }
}
