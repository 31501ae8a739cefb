/*
 * Base view holder for chat messages that carry a sender name, an avatar and a time. It uses the
 * model's isTop and isBottom flags and the skipped state to decide which of these header parts
 * show. bind() and bindPayloads() store the model and narrow isClickable. They then run
 * updateHeader and updateErrorState before the subclass's bindContent or refresh, so a subclass
 * can override header visibility afterwards. isClickable is rewritten on the model itself, so once
 * it turns false it stays false on later binds.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.util.ZDDateUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONException
import java.util.Locale

abstract class BaseMessageHolder(
    view: View,
    val actionListener: ZDChatActionsInterface
) : ErrorMessageViewHolder(view) {

    private val senderNameView: TextView = itemView.findViewById(R.id.sender_name)
    val dateView: TextView = itemView.findViewById(R.id.date)
    private val actorPictureView: ImageView = itemView.findViewById(R.id.actor_picture)
    val containerView: ViewGroup = itemView.findViewById(R.id.container)
    /**
     * Subclasses may override this to point at their own bubble view; by default it is the shared
     * container.
     */
    open val container: ViewGroup
        get() = containerView

    lateinit var messageModel: NewChatModel
    val model: NewChatModel get() = messageModel

    @Throws(JSONException::class)
    fun bind(model: NewChatModel) {
        this.messageModel = model
        val chat = model.message.chat

        // Only the bottom message of a group keeps clickability: isClickable=true with
        // isBottom=false becomes false.
        model.isClickable = model.isClickable && model.isBottom


        updateHeader()
        updateErrorState()
        bindContent()
    }

    @Throws(JSONException::class)
    abstract fun bindContent()

    fun bindPayloads(payloads: List<Any>, model: NewChatModel) {

        this.messageModel = model
        val chat = model.message.chat

        // On partial updates, a skipped message also loses clickability.
        model.isClickable = model.isClickable && model.isBottom && !ZDSkipUtil.isSkipped(model)

        updateHeader()
        updateErrorState()
        refresh()
    }

    abstract fun refresh()

    /**
     * Updates the message header (name, date, image)
     **/
    fun updateHeader() {
        val message = messageModel.message
        val chat = message.chat

        senderNameView.apply {
            // The name shows only on the first message of a group, and only when the actor has a
            // non-empty name.
            val topHeader = if (messageModel.isTop && !message.actor?.name.isNullOrEmpty()) View.VISIBLE else View.GONE
            visibility = topHeader
            text = message.actor?.name ?: ""
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        }

        actorPictureView.apply {
            // The avatar also shows on skipped messages, even when they are not at the top of the
            // group.
            visibility = if (messageModel.isTop || ZDSkipUtil.isSkipped(messageModel)) View.VISIBLE else View.GONE
            // A null actor or photoUrl skips this block entirely and leaves the view's current
            // image in place.
            message.actor?.photoUrl?.also {
                if (it.isNotEmpty()) {
                    Glide.with(this).load(it).into(this)
                } else {
                    // Clearing cancels any Glide load still pending for this recycled view before
                    // a local image is set.
                    Glide.with(this).clear(this)
                    // Locale.ROOT makes the comparison independent of the device language.
                    if (message.actor?.type?.lowercase(Locale.ROOT) == "end_user") {
                        setImageResource(R.drawable.zd_gc_bot)
                    } else {
                        setImageDrawable(null)
                    }
                }
            }

        }

        dateView.apply {
            visibility = if (messageModel.isBottom || ZDSkipUtil.isSkipped(messageModel))  View.VISIBLE else View.GONE
            // An empty messageId leaves the time blank; otherwise createdTime millis are formatted
            // as 12-hour time, for example "02:05 PM".
            text = if (chat.messageId.isNotEmpty()) {
                ZDDateUtil.convertMillisToString(chat.createdTime, "hh:mm a")
            } else {
                ""
            }
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        }

    }

    fun updateErrorState() {
        val chat = messageModel.message.chat
        val errorTextView = errorMessage

        // Branch order matters. A skipped error gets a tappable action, while a clickable,
        // non-skipped error only shows its text.
        when {
            chat.status == "ERROR" && ZDSkipUtil.isSkipped(messageModel) -> {
                val inflater = LayoutInflater.from(itemView.context)

                errorTextView?.apply {
                    isVisible = true
                    text = chat.message
                    setOnClickListener(ActionClickListener(3, this@BaseMessageHolder, inflater))
                } ?: Unit
            }
            chat.status == "ERROR" && messageModel.isClickable -> {
                errorTextView?.apply {
                    isVisible = true
                    text = chat.message
                }
            }
            else -> {
                errorTextView?.isVisible = false
                // Returning here skips the error color below, which is applied only when the error
                // text is visible.
                return
            }
        }

        errorTextView?.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.ERROR_COLOR))
    }
}
