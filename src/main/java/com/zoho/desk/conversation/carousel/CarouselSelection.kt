package com.zoho.desk.conversation.carousel

import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import org.json.JSONObject

/**
 * A carousel page's selection, stored through [viewModel]: a REPLY page is a single choice, so the
 * other REPLY pages are cleared; a SELECT page toggles on its own.
 */
fun setLayoutSelected(message: Message, layout: Layout, viewModel: ZDCarouselViewModel, selected: Boolean) {
    val reply = JSONObject(layout.content).optString("action") == "REPLY"
    message.combineLayout().forEach { (other, chatLayout) ->
        when {
            other.id == layout.id -> chatLayout.isSelected = selected
            reply && JSONObject(other.content).optString("action") == "REPLY" -> chatLayout.isSelected = false
        }
    }
    viewModel.updateChatLayout(message.chatLayouts)
}

/** How many of the layouts' chat layouts are selected, e.g. 2 for "Submit (2)". */
fun List<Layout>.selectedCount(chatLayouts: List<ChatLayout>): Int =
    indices.count { it < chatLayouts.size && chatLayouts[it].isSelected }
