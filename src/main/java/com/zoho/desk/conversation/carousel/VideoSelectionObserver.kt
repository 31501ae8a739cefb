/*
 * Each change walks the message's layouts to find the one whose id matches the fragment's layout.
 * It then sets that layout's control from the fragment's chatLayout: the radio button for a REPLY
 * action, the check box for a SELECT action.
 */
package com.zoho.desk.conversation.carousel

import androidx.lifecycle.Observer
import com.zoho.desk.conversation.pojo.Message
import java.util.Hashtable

/**
 * Keeps a video page's selection control in step with the stored selection each time the message
 * reloads.
 */
class VideoSelectionObserver(
    private val fragment: VideoCarouselFragment,
    private val contentTable: Hashtable<String, String>
) : Observer<Message?> {

    override fun onChanged(o: Message?) {
        var message = o
        if (message != null) {
            for (layouts in message.layouts) {
                if (fragment.layout?.id.equals(layouts.id, false)) {
                    // An action other than REPLY or SELECT has no control to update, so the loop
                    // moves on.
                    var button = if (contentTable["action"].equals("REPLY", false))
                        fragment.radioButton
                    else if (contentTable["action"].equals("SELECT", false))
                        fragment.checkBox
                    else
                        continue
                    button?.isChecked = fragment.chatLayout!!.isSelected
                }
            }
        }
    }
}
