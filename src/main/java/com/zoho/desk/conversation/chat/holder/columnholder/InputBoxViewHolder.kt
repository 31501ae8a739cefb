/*
 * Holds a text input field and its optional error line, both colored from the theme. The binder
 * sets chatModel, then calls updateErrorMessage. That method reads the chat's status, picks one of
 * three error states and its border color, and passes the color through applyInputBoxColor.
 * errorMessage may be absent from the inflated layout, so every use of it is null-safe.
 */
package com.zoho.desk.conversation.chat.holder.columnholder

import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class InputBoxViewHolder(
    view: View, val actionListener: ZDChatActionsInterface
) : BaseColumnViewHolder(view) {

    val inputBox: EditText = itemView.findViewById(R.id.input_box) as EditText
    val errorMessage: TextView? = itemView.findViewById(R.id.input_error_message)
    /** The watcher the last full bind attached, taken off by the next. */
    var textWatcher: InputTextWatcher? = null

    init {
        // Of the three colors, only the last one is later swapped by applyInputBoxColor, for the
        // error or border color; the first two always stay the tertiary background.
        BackgroundUtil.applyInputViewStateBackground(inputBox, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND),
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND),
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        )
        inputBox.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        inputBox.setHintTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.HINT))
        errorMessage?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        errorMessage?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_ic_error, 0, 0, 0)
        errorMessage?.let {
            ZDUIUtil.setTextViewDrawableColor(it, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    fun applyInputBoxColor(color: Int) {
        BackgroundUtil.applyInputViewStateBackground(inputBox,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TERTIARY_BACKGROUND), color)
    }

    /**
     * Does nothing when chatModel is null, which leaves the error line and border from the
     * previous bind in place.
     */
    fun updateErrorMessage() {
        chatModel?.let { model ->
            val chat: Chat = model.message.chat
            val color: Int
            // Only VALIDATION_ERROR and LENGTH_VALIDATION_ERROR count as errors. Any other status,
            // including null, falls to the last branch, which hides the error line and uses the
            // form field border color.
            val isError = listOf("VALIDATION_ERROR", "LENGTH_VALIDATION_ERROR").contains(chat.status)
            // A validation error on a skipped message shows the message with TextClickListener
            // attached. A validation error on an unskipped message shows only while the message is
            // still clickable and has no click action. An unskipped, non-clickable error is
            // hidden.
            if (isError && ZDSkipUtil.isSkipped(model)) {
                val inflater: LayoutInflater = LayoutInflater.from(itemView.context)
                errorMessage?.let {
                    it.visibility = View.VISIBLE
                    it.text = chat.message
                    it.setOnClickListener(TextClickListener())
                    it.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
                }
                color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR)
            } else if (listOf("VALIDATION_ERROR", "LENGTH_VALIDATION_ERROR").contains(chat.status) && model.isClickable) {
                errorMessage?.let {
                    it.visibility = View.VISIBLE
                    // Clearing the listener keeps a recycled holder from keeping the
                    // TextClickListener set by an earlier skipped bind.
                    it.setOnClickListener(null)
                    it.text = chat.message
                    it.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
                }
                color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR)
            } else {
                errorMessage?.visibility = View.GONE
                errorMessage?.setOnClickListener(null)
                color = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.FORM_FIELD_BORDER)
            }
            applyInputBoxColor(color)
        }
    }
    /**
     * Plain properties read at call time. In this class only chatModel is read, by
     * updateErrorMessage.
     */
    var chatLayout: ChatLayout? = null
    var layout: Layout? = null
    var chatModel: NewChatModel? = null
}
