/*
 * Binds a message that carries an article link. The first line of the message's "message" text is
 * taken as the URL and the remaining text as an optional description. Both are shown in a themed
 * card that forwards clicks to ChatClickListener. After the static content is set, it asks the
 * action listener for "getArticleDetail" on that URL, and when the reply names the same URL it
 * reveals the title and summary views. refresh does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BackgroundUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject

class ArticleViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    BaseMessageHolder(view, actionListener) {
    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val urlView: TextView = itemView.findViewById(R.id.article_url)
    private val titleView: TextView = itemView.findViewById(R.id.article_title)
    private val summaryView: TextView = itemView.findViewById(R.id.article_description)
    private val holderLayout: ConstraintLayout = itemView.findViewById(R.id.holder)

    companion object {
        const val viewType = 0;
    }

    override fun refresh() {
    }

    override fun bindContent() {
        with(containerView) {
            // Clears the old background first so the bubble background applied next replaces it
            // instead of stacking on a previous bind's state.
            background = null
            ZDColorUtil.applyBubbleBackground(model, this, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR))
        }
        val chatBundle = model.message.chat
        // Throws JSONException if typeObject is not JSON or lacks a "message" key.
        val content = JSONObject(chatBundle.typeObject).getString("message");
        val url = content.substringBefore("\n")
        var desc = content.substringAfter("\n")
        if (url == desc)
            desc = ""
        val colorPrimaryInt = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)
        with(holderLayout) {
            setBackgroundColor(colorPrimaryInt)
            setOnClickListener(ChatClickListener(1, this@ArticleViewHolder, chatBundle))
        }
        val backGroundColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND)
        val mapAccColor = ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        // Gives the card a state background of window color with accent for both other states, and
        // the isSelected below makes it draw in its selected state.
        BackgroundUtil.applyInputViewStateBackground(
                holderLayout,
                backGroundColor,
                mapAccColor,
                mapAccColor,
        )
        holderLayout.isSelected = true
        descriptionView.text = desc
        descriptionView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
        // Title and summary start hidden on every bind, which also hides values left from a
        // previous article, and only the fetch reply can show them.
        titleView.visibility = View.GONE
        summaryView.visibility = View.GONE
        urlView.text = url
        urlView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
        val articleInfo = "getArticleDetail"
        actionListener.onDataFetch(
                chatBundle.sessionId,
                chatBundle.messageId,
                articleInfo,
                hashMapOf("url" to url)
        ) {
            val articleUrl = it["articleUrl"].toString()
            val title = it["title"].toString()
            val desc = it["description"].toString()
            // Only a reply whose articleUrl equals the URL bound here is applied, so a reply for
            // another URL, such as one arriving after this holder was rebound, leaves the views
            // untouched.
            if (articleUrl == url) {
                titleView.text = title
                titleView.visibility = View.VISIBLE
                titleView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                summaryView.text = desc
                summaryView.visibility = View.VISIBLE
                summaryView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            }
        }
        // Uses the outer desc from the message text, not the callback's shadowing desc, and runs
        // as soon as onDataFetch returns, so a blank description is hidden regardless of the fetch
        // result.
        with(descriptionView) {
            visibility = if (desc.trim().isEmpty()) View.GONE else View.VISIBLE
        }
    }
}
