/*
 * Renders a chat message built from a list of layouts. It has three parts: column items in a
 * vertical RecyclerView through ZDNewColumnAdapter, an HTML or text body in either a plain
 * TextView or a rich text editor, and a row of Skip and submit buttons. bindContent resets every
 * view it may show, then walks the layouts to set the multi-select hint, the body and the buttons.
 * Last, it sums a weighted layout count to decide on the view-all link. refresh only resubmits the
 * data and rebuilds the buttons, and both draw the body and buttons only for chat type LAYOUT.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil

class ColumnListHolder(view: View, actionListener: ZDChatActionsInterface) :
    BaseMessageHolder(view, actionListener) {

    private val columnList = itemView.findViewById<RecyclerView>(R.id.column_list)
    /**
     * Replaced by a fresh non-carousel adapter on every bindContent, so this first instance only
     * serves a refresh that runs before any bind.
     */
    private var columnAdapter = ZDNewColumnAdapter(actionListener)
    private val buttonContainer = itemView.findViewById<LinearLayout>(R.id.button_container)
    /**
     * The unchecked cast throws ClassCastException if the holder's container view is not a
     * ConstraintLayout.
     */
    private val contentContainer =
        containerView as ConstraintLayout
    private val viewAllView = itemView.findViewById<TextView>(R.id.view_all).apply {
        text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.VIEW_ALL)
        setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        setOnClickListener(ActionClickListener2(2, this@ColumnListHolder, view))
    }
    /**
     * Starts hidden; bindContent shows it again only when a layout's action is SELECT.
     */
    private val multiSelectHint = itemView.findViewById<TextView>(R.id.multi_select_hint).apply {
        text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MULTI_SELECTION)
        setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        visibility = View.GONE
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_info, 0, 0, 0)
        ZDUIUtil.setTextViewDrawableColor(
            this,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY)
        )
    }
    private val textView = itemView.findViewById<TextView>(R.id.text_view)
    private val messageEditor = itemView.findViewById<ZDRichTextEditor>(R.id.message)

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun bindContent() {
        val message = model.message
        val chat = message.chat
        val layouts = message.layouts
        val chatLayouts = message.chatLayouts
        // A recycled holder keeps the views of its previous message, so every optional view is
        // hidden and the old buttons are removed before anything is shown.
        textView.visibility = View.GONE
        messageEditor.visibility = View.GONE
        multiSelectHint.visibility = View.GONE
        contentContainer.background = null
        buttonContainer.removeAllViews()

        // A new adapter per bind means no state from the previous message's adapter carries over.
        columnAdapter = ZDNewColumnAdapter(actionListener, isCarousel = false)
        columnList.adapter = columnAdapter
        columnList.layoutManager =
            LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        columnList.visibility = if (layouts.isEmpty()) View.GONE else View.VISIBLE

        // Only layouts with an "action" touch the hint, and the last such layout decides: actions
        // SELECT then REPLY leave it hidden, while REPLY then SELECT show it. JSONObject throws
        // JSONException on content that is not valid JSON.
        for (ly in layouts) {
            val content = JSONObject(ly.content)
            if (content.has("action") && content.getString("action") == "REPLY") {
                multiSelectHint.visibility = View.GONE
            } else if (content.has("action") && content.getString("action") == "SELECT") {
                multiSelectHint.visibility = View.VISIBLE
            }
        }
        // The button row is shown only for more than one layout, so with a single layout any
        // button added below stays hidden.
        buttonContainer.visibility = if (layouts.size > 1) View.VISIBLE else View.GONE

        val layoutInflater = LayoutInflater.from(itemView.context)
        // Adapter data, body and buttons are bound only for chat type LAYOUT; other types keep the
        // reset state set above.
        if (chat.type == "LAYOUT") {

            columnAdapter.submitData(model)

            // Several layouts put the bubble on the whole container; a single layout only colours
            // the text view's background.
            if (layouts.size > 1) {
                ZDColorUtil.applyBubbleBackground(
                    model,
                    contentContainer,
                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                )
            } else {
                textView.setBackgroundColor(
                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                )
            }
            // HTML and TEXT layouts share one textView and one editor, so when several appear, the
            // last one decides what is shown.
            for (layout in layouts) {
                when (layout.type) {
                    "HTML" -> {
                        val layoutData = JSONObject(layout.content)
                        val htmlSource = layoutData.getString("source")
                        // Markup holding an image or iframe goes to the rich text editor. Other
                        // markup is parsed by Html.fromHtml into spans and shown trimmed in the
                        // text view.
                        if (htmlSource.contains("<img") || htmlSource.contains("<iframe")) {
                            textView.visibility = View.GONE
                            messageEditor.visibility = View.VISIBLE
                            // "source" is already known to exist, because getString above throws
                            // otherwise, so this branch turns on "text". It shows the source
                            // markup with text on a line below it.
                            val htmlSourceData = if (layoutData.has("text") && layoutData.has("source")) {
                                layoutData.getString("source") + "<br>" + layoutData.getString("text")
                            } else {
                                layoutData.getString("source")
                            }
                            messageEditor.setContent(htmlSourceData)
                            messageEditor.setOnEditListener(RichTextEditorListener(messageEditor))
                        } else {
                            textView.visibility = View.VISIBLE
                            messageEditor.visibility = View.GONE
                            // Link taps in the parsed spans go to LinkClickListener through
                            // ZDUtil's movement method.
                            textView.movementMethod =
                                ZDUtil.ClickableLinkMovementMethod(LinkClickListener(textView))
                            textView.setTextColor(
                                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)
                            )
                            val finalData = Html.fromHtml(htmlSource, 0)
                            textView.setText(
                                finalData.trim(),
                                TextView.BufferType.SPANNABLE
                            )
                            ZDColorUtil.applyBubbleBackground(
                                this.model,
                                textView,
                                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                            )
                        }
                    }

                    "BUTTON" -> {
                        // Only a BUTTON with id Skip adds a view here; any other BUTTON adds
                        // nothing in this loop.
                        if (layout.id == "Skip") {
                            val skipButton = ZDChatActionUtil.addSkipButton(
                                layoutInflater,
                                layout,
                                buttonContainer
                            )
                            ZDSkipUtil.skipButton(
                                skipButton,
                                model,
                                layout,
                                actionListener
                            )
                        }
                    }

                    "SUBMIT" -> {
                        val submitButton = ZDChatActionUtil.addSubmitButton(
                            layoutInflater,
                            layout,
                            buttonContainer
                        )
                        // A clickable message asks the listener for "isInputValid", passing as the
                        // callback a ChatInitiateFunction built with DEFAULT_INDEX and this submit
                        // button. A non-clickable message skips the request.
                        if (model.isClickable) {
                            actionListener.onDataFetch(
                                model.message.chat.sessionId,
                                this.model.message.chat.messageId,
                                "isInputValid",
                                hashMapOf(),
                                ChatInitiateFunction(DEFAULT_INDEX, submitButton)
                            )
                        }
                        // bindSubmitButton receives both the layouts and the chatLayouts of the
                        // message, not only this layout.
                        ZDChatActionUtil.bindSubmitButton(
                            submitButton,
                            this.model,
                            layouts,
                            chatLayouts,
                            actionListener
                        )
                    }

                    "TEXT" -> {
                        // Unlike HTML, a TEXT layout always uses the plain text view. Its "text"
                        // field is parsed as HTML, and a missing field throws JSONException.
                        textView.visibility = View.VISIBLE
                        messageEditor.visibility = View.GONE
                        val layoutData = JSONObject(layout.content)
                        textView.movementMethod = ZDUtil.ClickableLinkMovementMethod(LinkClickListener(textView))
                        textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                        textView.setText(Html.fromHtml(layoutData.getString("text"), 0).trim(), TextView.BufferType.SPANNABLE)
                        ZDColorUtil.applyBubbleBackground(this.model, textView, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
                    }
                }
            }
        }
        // Weighted layout count that decides whether "view all" is shown
        val validLayoutsCount = layouts.fold(0) { count, it ->
            count + when (it.type) {
                "SUBMIT", "HTML", "TEXT", "INPUT" -> 0
                "BUTTON" -> if (it.id == "Skip") 0 else 1
                "CARD", "IMAGE",
                "VIDEO", "AUDIO" -> 5
                else -> 1
            }
        }
        // Example: TEXT, BUTTON Yes, BUTTON Skip and CARD weigh 0 + 1 + 0 + 5 = 6, and the link
        // shows only if 6 exceeds ZDNewColumnAdapter.VIEW_ALL_COUNT. Types not listed count 1.
        viewAllView.visibility =
            if (validLayoutsCount > ZDNewColumnAdapter.VIEW_ALL_COUNT) View.VISIBLE else View.GONE
        // The date line appears only on a message flagged as bottom.
        dateView.visibility = if (model.isBottom) View.VISIBLE else View.GONE
    }

    /**
     * Returns the ConstraintLayout that gets the bubble background when the message has several
     * layouts.
     */
    fun contentLayout(): ViewGroup = contentContainer

    /**
     * Lighter than bindContent: it resubmits the model to the existing adapter and rebuilds the
     * submit and Skip buttons in layout order. It leaves the body, the hint, the view-all link and
     * the button row's visibility as the last bind set them.
     */
    override fun refresh() {
        val isColumn = model.message.chat.type == "LAYOUT"
        if (isColumn) {
            columnAdapter.submitData(model)
            val layouts = model.message.layouts
            val chatLayouts = model.message.chatLayouts
            val layoutInflater = LayoutInflater.from(itemView.context)
            // The buttons are made again below, so the ones of the last bind go first.
            buttonContainer.removeAllViews()
            for (layout in layouts) {
                if (layout.type == "SUBMIT") {
                    val submitButton = ZDChatActionUtil.addSubmitButton(
                        layoutInflater,
                        layout,
                        buttonContainer
                    )
                    // The same validity request as in bindContent is made again, because the
                    // submit button is a new view.
                    if (model.isClickable) {
                        actionListener.onDataFetch(
                            model.message.chat.sessionId,
                            this.model.message.chat.messageId,
                            "isInputValid",
                            hashMapOf(),
                            ChatInitiateFunction(DEFAULT_INDEX, submitButton)
                        )
                    }
                    ZDChatActionUtil.bindSubmitButton(
                        submitButton,
                        this.model,
                        layouts,
                        chatLayouts,
                        actionListener
                    )
                } else if (layout.type == "BUTTON") {
                    if (layout.id == "Skip") {
                        val skipButton = ZDChatActionUtil.addSkipButton(
                            layoutInflater,
                            layout,
                            buttonContainer
                        )
                        ZDSkipUtil.skipButton(
                            skipButton,
                            model,
                            layout,
                            actionListener
                        )
                    }
                }
            }
        }
        // Runs for every chat type, even when the LAYOUT branch is skipped.
        dateView.visibility = if (model.isBottom) View.VISIBLE else View.GONE
    }

}
