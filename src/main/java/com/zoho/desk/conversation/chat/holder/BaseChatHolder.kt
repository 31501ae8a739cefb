/*
 * Base view holder for chat rows whose name label is set to the localized YOU text and whose date
 * and name use the theme's hint color. bind() stores the model, then runs the subclass's
 * bindContent(), the date and the error line. bindPayloads() does the same but calls the lighter
 * refresh() in place of bindContent(). Both set messageModel first, because model, updateErrorView
 * and the subclass hooks all read that lateinit field.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONException

abstract class BaseChatHolder(
    view: View,
    val actionListener: ZDChatActionsInterface
) : ErrorMessageViewHolder(view) {

    val dateView: TextView = itemView.findViewById(R.id.date)
    private val nameView: TextView = itemView.findViewById(R.id.name)
    val container: ViewGroup = itemView.findViewById(R.id.container)

    /**
     * Reading this before bind or bindPayloads has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var messageModel: NewChatModel
    val model: NewChatModel get() = messageModel

    init {
        val color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT)
        dateView.setTextColor(color)
        nameView.setTextColor(color)

        val youText = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.YOU)
        nameView.text = youText

    }


    @Throws(JSONException::class)
    fun bind(model: NewChatModel) {

        this.messageModel = model
        val chat = model.message.chat


        bindContent()
        ZDUIUtil.setDate(dateView, chat)
        updateErrorView()
    }


    /**
     * The payloads list is not read, so any partial update becomes a refresh() plus a full redraw
     * of the date and error line.
     */
    fun bindPayloads(payloads: List<Any>, model: NewChatModel) {

        this.messageModel = model
        val chat = model.message.chat

        refresh()

        ZDUIUtil.setDate(dateView, chat)

        updateErrorView()
    }

    abstract fun refresh()

    @Throws(JSONException::class)
    abstract fun bindContent()

    /**
     * When the chat status is exactly "ERROR", this shows chat.message as a tappable error line;
     * otherwise it hides the line. errorMessage may be null, in which case nothing is drawn. An
     * inflater built from the item's context is handed to the click listener.
     */
    fun updateErrorView() {

        val inflater = LayoutInflater.from(itemView.context)
        val chat = messageModel.message.chat

        if (chat.status == "ERROR") {
            errorMessage?.also {
                it.isVisible = true
                it.text = chat.message
                it.setOnClickListener(com.zoho.desk.conversation.chat.holder.columnholder.ActionClickListener(2, this, inflater))
            }
        } else {
            errorMessage?.isVisible = false
        }


    }

    companion object {
        /**
         * Shared with subclasses; FileAttachmentHolder passes it as a View visibility value.
         */
        const val VISIBLE = 0
    }
}
