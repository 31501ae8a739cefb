/*
 * Re-syncs a carousel page's button when its view model publishes a message, and ignores null
 * emissions. For each of the message's layouts whose id equals the page's layout id, it sets the
 * reply or select button, chosen by the action key, to the page's chatLayout selection. An
 * unrecognised action or a missing button skips that layout.
 */
package com.zoho.desk.conversation.carousel

import androidx.lifecycle.Observer
import com.zoho.desk.conversation.pojo.Message
import java.util.Hashtable

class SelectionObserver(private val carouselFragment: ImageCarouselFragment, private val contentTable: Hashtable<String, String>) : Observer<Any?>{

    override fun onChanged(message: Any?) {
        message?.let {
            val data = it as Message
            for (layout in data.layouts) {
                val currentLayout = carouselFragment.layout
                if (currentLayout?.id.equals(layout.id)) {
                    val button = if(contentTable["action"].equals("REPLY"))
                        carouselFragment.replyButton ?: continue
                    else if(contentTable["action"].equals("SELECT"))
                        carouselFragment.selectButton ?: continue
                    else
                        continue

                    button.isChecked = carouselFragment.chatLayout!!.isSelected
                }
            }
        }
    }
}
