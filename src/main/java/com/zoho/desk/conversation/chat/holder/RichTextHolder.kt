/*
 * Renders a message made of TEXT or HTML layout entries into one bubble that holds a plain
 * TextView and a rich editor view. Text and most HTML pass through Html.fromHtml into the TextView
 * with clickable links. HTML that starts with an img or iframe tag goes to the editor instead, and
 * only one of the two views is visible at a time. After the content is set, the date line's
 * visibility depends only on isBottom, which overrides what the base header logic chose.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONException
import org.json.JSONObject

internal class RichTextHolder(view: View, actionListener: ZDChatActionsInterface) :
    BaseMessageHolder(view, actionListener) {

    /**
     * The layout's container view must be a ConstraintLayout; any other type throws
     * ClassCastException when the holder is created.
     */
    private val bubbleLayout: ConstraintLayout = containerView as ConstraintLayout
    private val textView: TextView = itemView.findViewById(R.id.text_view)
    private val richEditor: ZDRichTextEditor = itemView.findViewById(R.id.message)

    @Throws(JSONException::class)
    override fun bindContent() {
        // Cleared on each bind so a recycled bubble does not keep an older background; the inner
        // views get their own background below.
        bubbleLayout.background = null
        val chat = messageModel.message.chat
        val layouts = messageModel.message.layouts

        // Only LAYOUT chats render content; any other type leaves both views as they were last
        // bound.
        val isLayout: Boolean = chat.type == "LAYOUT"

        if (isLayout) {

            textView.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
            // The same two views are reused for every entry, so the last TEXT or HTML entry
            // decides what is shown. Entries of other types change nothing.
            layouts.map {
                val view: View = if (it.type == "TEXT") {
                    textView.visibility = View.VISIBLE
                    richEditor.visibility = View.GONE
                    // content must be a JSON object with a "text" string; otherwise a
                    // JSONException propagates to the caller.
                    val textObject = JSONObject(it.content)
                    textView.movementMethod = ZDUtil.ClickableLinkMovementMethod(LinkClickListener(textView))
                    textView.setTextColor(
                        ZDThemeUtil.getColor(
                            ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
                        )
                    )

                    Html.fromHtml(textObject.getString("text"), 0).let {
                        // trim drops surrounding whitespace, such as the trailing line breaks
                        // fromHtml leaves after "<p>Hi</p>", so the bubble holds just "Hi".
                        textView.setText(it.trim(), TextView.BufferType.SPANNABLE)
                        ZDColorUtil.applyBubbleBackground(
                            messageModel,
                            textView,
                            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                        )
                    }

                    textView
                } else if (it.type == "HTML") {
                    val dataObject = JSONObject(it.content)
                    val source = dataObject.getString("source")
                    // For example, "<b>Hi</b>" stays in the TextView, while "<img ...>" or
                    // "<iframe ...>" goes to the editor. The check is case-sensitive, so an
                    // uppercase tag or a leading space does not match.
                    if (!source.startsWith("<img") && !source.startsWith("<iframe")) {
                        textView.visibility = View.VISIBLE
                        richEditor.visibility = View.GONE
                        textView.movementMethod = ZDUtil.ClickableLinkMovementMethod(LinkClickListener(textView))
                        textView.setTextColor(
                            ZDThemeUtil.getColor(
                                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
                            )
                        )

                        Html.fromHtml(source, 0).let {
                            textView.setText(it.trim(), TextView.BufferType.SPANNABLE)
                            ZDColorUtil.applyBubbleBackground(
                                messageModel,
                                textView,
                                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                            )
                        }


                        textView
                    } else {
                        textView.visibility = View.GONE
                        richEditor.visibility = View.VISIBLE
                        // A caption is appended after a line break, so {"source":"<img
                        // ...>","text":"Caption"} becomes "<img ...><br>Caption".
                        val html: String =
                            if (dataObject.has("text") && dataObject.has("source")) {
                                val text = dataObject.getString("text")
                                dataObject.getString("source") + "<br>" + text
                            } else {
                                dataObject.getString("source")
                            }
                        richEditor.setContent(html)
                        richEditor.setOnEditListener(RichTextEditorListener(richEditor))

                        richEditor
                    }
                } else {
                    return@map Unit
                }
                view
            }
        }


        // This runs after updateHeader, so a skipped message that is not at the bottom has its
        // date set to VISIBLE_HIDDEN here again.
        val visibility = if (messageModel.isBottom) View.VISIBLE else VISIBLE_HIDDEN
        dateView.visibility = visibility
    }

    override val container: ViewGroup
        get() = bubbleLayout

    /**
     * Partial updates recompute only the date visibility; the content stays as last bound.
     */
    override fun refresh() {
        val visibility = if (messageModel.isBottom) View.VISIBLE else VISIBLE_HIDDEN
        dateView.visibility = visibility
    }

    companion object {
        private const val VISIBLE_HIDDEN = 8
    }
}
