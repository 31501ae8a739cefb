package com.zoho.desk.conversation.chat.util

import android.view.View
import com.zoho.desk.conversation.chat.NewChatModel
import java.util.Locale

/**
 * Chat bubble shapes: where a message sits in a run of messages from the same side decides which
 * corners of its bubble stay round.
 */
internal object ZDColorUtil {

    enum class BubbleType { FULL, TOP, MIDDLE, BOTTOM }

    /** Paints [view] as the bubble of [model]: a lone message is FULL, else TOP, MIDDLE or BOTTOM. */
    fun applyBubbleBackground(model: NewChatModel, view: View, color: Int) {
        val bubbleType = when {
            model.isTop && model.isBottom -> BubbleType.FULL
            model.isTop -> BubbleType.TOP
            model.isBottom -> BubbleType.BOTTOM
            else -> BubbleType.MIDDLE
        }
        BackgroundUtil.applyBubbleBackground(color, view, bubbleType, model.message.chat.direction.lowercase(Locale.ROOT))
    }
}
