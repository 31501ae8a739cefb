/*
 * Renders a LAYOUT chat message as a bubble made of a ViewPager2 carousel of cards fed by
 * ZDNewColumnAdapter, an optional TEXT or HTML block and a row of Submit and Skip buttons.
 * bindContent resets every view, then walks message.layouts once to set the multi-select hint. For
 * LAYOUT chats only, it then loads the carousel, reattaches the page-dot mediator and builds each
 * layout's view in list order. refresh is a lighter pass that reloads the cards and rebuilds only
 * the buttons, so it relies on bindContent having run first for the text views. Both paths page to
 * the selected card and toggle the date line.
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
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.chat.NewChatModel
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.ZDSkipUtil
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.util.ZDResourceUtil
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import com.zoho.desk.conversation.chat.util.ZDChatActionUtil
import org.json.JSONObject

/**
 * model, containerView, dateView and actionListener used below are inherited from
 * BaseMessageHolder.
 */
internal class LayoutViewHolder(
    itemView: View,
    actionListener: ZDChatActionsInterface,
) :
    BaseMessageHolder(itemView, actionListener) {

    companion object {
        val viewType = 0
    }

    private val pager: ViewPager2 = itemView.findViewById(R.id.card_pager)
    /**
     * One adapter instance lives as long as the holder; bindContent reassigns it to the pager and
     * both bind paths resubmit the model to it.
     */
    private val adapter= ZDNewColumnAdapter(actionListener,
        isCarousel = true)
    private val buttonContainer:LinearLayout=itemView.findViewById(R.id.button_container)
    /**
     * Narrows the base container to ConstraintLayout; the cast throws if the inflated layout uses
     * another view type.
     */
    override val container = containerView as ConstraintLayout
    private val multiSelectHint=itemView.findViewById<TextView>(R.id.multi_select_hint)
    private val textView=itemView.findViewById<TextView>(R.id.text_view)
    private val richEditor=itemView.findViewById<ZDRichTextEditor>(R.id.message)
    private val pagerDots = itemView.findViewById<TabLayout>(R.id.pager_dots)
    /**
     * Kept so the previous mediator can be detached before a new one is attached on the next bind.
     */
    private var pagerDotsMediator: TabLayoutMediator? = null

    /**
     * Labels and colours here do not depend on the message, so they are set once per holder
     * instead of on every bind.
     */
    init {
        itemView.findViewById<TextView>(R.id.view_all).apply {
            text = ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.VIEW_ALL)
            setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
            // View all reports its click through ActionClickListener with index 0 and this holder.
            setOnClickListener(ActionClickListener(0, this@LayoutViewHolder, itemView))
        }
        multiSelectHint.text=ZDResourceUtil.renderLabel(ZDResourceUtil.ZDResourceName.MULTI_SELECTION)
        multiSelectHint.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
        // Stays hidden until bindContent finds a SELECT action.
        multiSelectHint.visibility = View.GONE
        multiSelectHint.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zd_info,0,0,0)
        ZDUIUtil.setTextViewDrawableColor(multiSelectHint, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY))
    }

    /**
     * Full bind for a new model: a reused holder would otherwise keep the previous message's
     * buttons, text, editor and hint, so those are reset first.
     */
    override fun bindContent() {
        buttonContainer.removeAllViews()
        textView.visibility= View.GONE
        richEditor.visibility = View.GONE
        multiSelectHint.visibility=View.GONE

        // Reassigning the adapter makes ViewPager2 rebuild its pages from it.
        pager.adapter=adapter
        val model= model
        val message = model.message
        val chat = message.chat
        val layouts = message.layouts
        val chatLayouts = message.chatLayouts
        selectCurrentCard(model)
        // Each JSONObject parse throws on malformed content. The hint follows the last layout that
        // has an action, so REPLY then SELECT ends visible and SELECT then REPLY ends hidden;
        // layouts without an action leave it unchanged.
        for (layout in layouts) {
            val layoutContent = JSONObject(layout.content)
            if (layoutContent.has("action")
                && layoutContent.getString("action") == "REPLY"
            ) {
                multiSelectHint.visibility = View.GONE
            } else if (layoutContent.has("action")
                && layoutContent.getString("action") == "SELECT")
                multiSelectHint.visibility = View.VISIBLE
        }
        // The button row is shown only when the message has at least two layouts.
        buttonContainer.visibility = if (layouts.size>1) View.VISIBLE else View.GONE
        val inflater = LayoutInflater.from(itemView.context)
        // Only LAYOUT chats load cards and build per-layout views; other types keep the reset
        // state, with only the date line updated.
        if (chat.type=="LAYOUT"){
            adapter.submitData(model)
            // Dots appear only for two or more cards, because a single card needs no page
            // indicator.
            pagerDots.visibility = if (adapter.itemCount>1) View.VISIBLE else View.GONE
            pagerDotsMediator?.detach()
            // The empty configurator gives the tabs no text, so they only mirror pager pages as
            // dots. The old mediator is detached first so two mediators never drive the same
            // TabLayout.
            pagerDotsMediator = TabLayoutMediator(pagerDots, pager) { _, _ ->  }.also { it.attach() }
            ZDColorUtil.applyBubbleBackground(
                model,
                container,
                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
            )
                // map runs only for its side effects and its result is discarded; layouts are
                // handled in list order, so buttons enter the container in that order.
                layouts.map { layout ->
                    when (layout.type) {
                        "BUTTON" -> {
                            // Only the BUTTON with id Skip is built; any other id adds nothing.
                            when (layout.id) {
                                "Skip" -> {
                                    val skipButton = ZDChatActionUtil.addSkipButton(inflater, layout,buttonContainer)
                                    ZDSkipUtil.skipButton(skipButton, model,layout,actionListener)
                                }
                                else -> {}
                            }
                        }

                        "TEXT" -> {
                            // TEXT and HTML layouts share textView, so a later one overwrites the
                            // text of an earlier one.
                            textView.visibility = View.VISIBLE
                            richEditor.visibility = View.GONE
                            val content = JSONObject(layout.content)
                            // Link taps in this text go to LinkClickListener, while the HTML
                            // branch uses LinkClickHandler.
                            textView.movementMethod=
                                ZDUtil.ClickableLinkMovementMethod(LinkClickListener(textView))
                            textView.setTextColor(
                                ZDThemeUtil.getColor(
                                    ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                            // HTML is parsed in legacy mode and trimmed so trailing newlines from
                            // block tags don't pad the bubble; the spannable buffer keeps the link
                            // spans the movement method acts on.
                            textView.setText(Html.fromHtml(content.getString("text"),
                                Html.FROM_HTML_MODE_LEGACY).trim(), TextView.BufferType.SPANNABLE)
                            ZDColorUtil.applyBubbleBackground(
                                model,
                                textView,
                                ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                            )
                            textView
                        }


                        "HTML" -> {
                            val content = JSONObject(layout.content)
                            val message = content.getString("source")
                            // A TextView cannot show images or iframes, so such sources go to the
                            // rich editor; any other source is rendered as HTML text in textView.
                            if (message.contains("<img") || message.contains("<iframe")) {
                                textView.visibility=View.GONE
                                richEditor.visibility=View.VISIBLE
                                // getString("source") already succeeded above, so only "text"
                                // decides the format. With source x and text Go the result is
                                // x<br>Go. Otherwise the raw source is shown.
                                val format = if (content.has("text")&& content.has("source"))
                                    content.getString("source") + "<br>" + content.getString("text")
                                else
                                    (content.getString("source") as String)
                                richEditor.setContent(format)
                                // Edit events from the editor are handed to a
                                // RichTextEditorListener bound to that editor.
                                richEditor.setOnEditListener(
                                    RichTextEditorListener(richEditor))


                            } else{

                                textView.visibility= View.VISIBLE
                                richEditor.visibility = View.GONE
                                textView.movementMethod=
                                    ZDUtil.ClickableLinkMovementMethod(LinkClickHandler(textView))
                                textView.setTextColor(
                                    ZDThemeUtil.getColor(
                                        ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                                textView.setText(
                                    Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).trim(),
                                    TextView.BufferType.SPANNABLE)

                                ZDColorUtil.applyBubbleBackground(
                                    model,
                                    textView,
                                    ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR)
                                )
                                textView
                            }

                        }

                        "SUBMIT" -> {
                            // A new button is inflated into buttonContainer on each bind; the
                            // earlier removeAllViews keeps rebinds from stacking duplicates.
                            val submitButton = ZDChatActionUtil.addSubmitButton(inflater, layout, buttonContainer)
                            // While the message is still clickable, asks the host through
                            // onDataFetch with the key isInputValid and an empty map;
                            // ChatInitiateFunction carries DEFAULT_INDEX and the button so the
                            // reply can act on it.
                            if (model.isClickable) {
                                actionListener.onDataFetch(
                                    model.message.chat.sessionId,
                                    model.message.chat.messageId,
                                    "isInputValid",
                                    hashMapOf(), ChatInitiateFunction(ColumnListHolder.DEFAULT_INDEX, submitButton)
                                )
                            }
                            // Binding runs whether or not the message is clickable, with both
                            // layout lists passed alongside the model and listener.
                            ZDChatActionUtil.bindSubmitButton(
                                submitButton,
                                model,
                                layouts,
                                chatLayouts,
                                actionListener
                            )
                        }

                        else -> {}
                    }
                }
        }
        // The date shows only when model.isBottom is true.
        dateView.visibility= if (model.isBottom) View.VISIBLE else View.GONE
    }

    /**
     * Partial rebind that reloads cards and re-adds Submit and Skip buttons. It clears
     * buttonContainer first, and it leaves the TEXT and HTML views untouched.
     */
    override fun refresh() {
        val message=model.message
        val chatLayouts=message.chatLayouts
        // Non-LAYOUT chats skip the card and button rebuild and only update selection, dots and
        // date.
        val isLayout=message.chat.type=="LAYOUT"
        if (isLayout){
            val layouts = model.message.layouts
            adapter.submitData(model)
            // Clearing before re-adding keeps repeated refresh calls from duplicating buttons.
            buttonContainer.removeAllViews()
            val inflater = LayoutInflater.from(itemView.context)
            layouts.map { layout ->
                if (layout.type == "SUBMIT") {
                    val submitButton = ZDChatActionUtil.addSubmitButton(inflater, layout, buttonContainer)
                    // Same isInputValid request as in bindContent, so it is sent again on each
                    // refresh while the message is clickable.
                    if (model.isClickable) {
                        actionListener.onDataFetch(
                            model.message.chat.sessionId,
                            model.message.chat.messageId,
                            "isInputValid",
                            hashMapOf(), ChatInitiateFunction(ColumnListHolder.DEFAULT_INDEX, submitButton)
                        )
                    }
                    ZDChatActionUtil.bindSubmitButton(
                        submitButton,
                        model,
                        layouts,
                        chatLayouts,
                        actionListener
                    )
                }
                else if (layout.type == "BUTTON") {
                    when (layout.id) {
                        "Skip" -> {
                            val skipButton = ZDChatActionUtil.addSkipButton(inflater, layout,buttonContainer)
                                ZDSkipUtil.skipButton(skipButton, model,layout,actionListener)
                        }
                    }
                }
            }
        }
        selectCurrentCard(model)
        // Recomputed because submitData may have changed the number of cards.
        pagerDots.visibility = if (adapter.itemCount>1) View.VISIBLE else View.GONE
        dateView.visibility= if (model.isBottom) View.VISIBLE else View.GONE
    }
    /**
     * Keeps only IMAGE, VIDEO, AUDIO and CARD entries of combineLayout, in order, and pages to the
     * first one whose second is selected. Example: types TEXT, CARD, IMAGE with only the IMAGE
     * selected give the filtered list CARD, IMAGE, index 1, so pager item 1 is shown.
     */
    fun selectCurrentCard(model: NewChatModel) {
        val currentIndex = model.message.combineLayout().filter {
            when (it.first.type) {
                "IMAGE"-> true
                "VIDEO"-> true
                "AUDIO"-> true
                "CARD"-> true
                else -> false
            }
        }.map {
            it.second
        }.indexOfFirst {
            it.isSelected
        }
        // indexOfFirst returns -1 when nothing is selected, and the pager then stays on its
        // current page.
        if (currentIndex>=0){
            pager.setCurrentItem(currentIndex)
        }
    }
}
