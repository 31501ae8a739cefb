package com.zoho.desk.conversation.chat.util

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

/**
 * What the bot rows send to the host, and the Skip and Submit buttons of a bot message.
 */
internal object ZDChatActionUtil {

    /** A tap on a selectable layout: its id and whether it was selected before the tap. */
    fun onLayoutSelected(
        listener: ZDChatActionsInterface,
        model: NewChatModel,
        layout: Layout,
        chatLayout: ChatLayout
    ) {
        listener.onAction(
            model.message.chat.sessionId,
            model.message.chat.messageId,
            "onButtonSelection",
            hashMapOf("buttonId" to layout.id, "isSelected" to chatLayout.isSelected)
        )
    }

    /** A new value for an input layout, sent as [action] ("onDatePicked", "onSeekBarProgress"). */
    fun onInputValue(
        listener: ZDChatActionsInterface,
        model: NewChatModel,
        layout: Layout,
        action: String,
        value: String
    ) {
        listener.onAction(
            model.message.chat.sessionId,
            model.message.chat.messageId,
            action,
            hashMapOf("layoutId" to layout.id, "value" to value)
        )
    }

    /**
     * A file input's action. An upload goes to the host with the message, so that it can open a
     * chooser for the accepted types; a cancel or delete goes by session and message id.
     */
    fun onFileAction(
        listener: ZDChatActionsInterface,
        model: NewChatModel,
        layout: Layout,
        chatLayout: ChatLayout,
        action: String,
        acceptedType: String
    ) {
        val data = hashMapOf<String, Any>("layoutId" to layout.id, "accept" to acceptedType, "value" to chatLayout.value)
        if (action == "onFileUpload") {
            listener.onAction(model.message, action, data)
        } else {
            listener.onAction(model.message.chat.sessionId, model.message.chat.messageId, action, data)
        }
    }

    /** An outlined button for [layout] (the Skip button), added at the end of [container]. */
    fun addSkipButton(inflater: LayoutInflater, layout: Layout, container: LinearLayout): MaterialButton =
        addButton(inflater, layout, container, com.google.android.material.R.attr.materialButtonOutlinedStyle)

    /** A filled button for [layout] (the Submit button), added at the end of [container]. */
    fun addSubmitButton(inflater: LayoutInflater, layout: Layout, container: LinearLayout): MaterialButton =
        addButton(inflater, layout, container, com.google.android.material.R.attr.materialButtonStyle)

    private fun addButton(inflater: LayoutInflater, layout: Layout, container: LinearLayout, style: Int) =
        MaterialButton(inflater.context, null, style).apply {
            tag = layout.id
            container.addView(this, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                marginEnd = ZDUIUtil.convertDpToPxInt(8f, inflater.context)
            })
        }

    /**
     * The Submit button: shown while the message can be answered; a tap sends "submitChoice". Its
     * enabled state follows the host's answer to "isInputValid".
     */
    fun bindSubmitButton(
        button: Button,
        model: NewChatModel,
        layouts: List<Layout>,
        chatLayouts: List<ChatLayout>,
        listener: ZDChatActionsInterface
    ) {
        button.text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.SUBMIT)
        button.visibility = if (model.isClickable) View.VISIBLE else View.GONE
        button.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        button.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY))
        button.setOnClickListener(SubmitChoiceClickListener(button, listener, model))
    }
}
