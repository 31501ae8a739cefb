/*
 * Shows a message's layouts as swipeable cards in a ViewPager2, with a TabLayout below acting as a
 * dot indicator. bindContent sets the adapter, submits the model, rebuilds the tab mediator and
 * shows the dots only when there is more than one layout. refresh does nothing.
 */
package com.zoho.desk.conversation.chat.holder

import com.zoho.desk.conversation.chat.util.ZDColorUtil
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.adapter.ZDNewColumnAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.ZDThemeUtil

class CardPagerHolder constructor(itemView: View, actionListener: ZDChatActionsInterface) : BaseChatHolder(itemView, actionListener) {

    val cardPager = itemView.findViewById<ViewPager2>(R.id.card_pager)
    /**
     * One adapter is created per holder and reused across binds; submitData replaces its content
     * each time.
     */
    val cardAdapter = ZDNewColumnAdapter(actionListener)
    val pagerDots = itemView.findViewById<TabLayout>(R.id.pager_dots)
    private var pagerMediator: TabLayoutMediator? = null

    override fun bindContent() {

        cardPager.adapter = cardAdapter

        cardAdapter.submitData(model)

        // The old mediator is detached so a rebound holder does not have two mediators driving the
        // same tabs. The new one is attached only after the pager has its adapter, which
        // TabLayoutMediator requires.
        pagerMediator?.detach()
        pagerMediator = TabLayoutMediator(
            pagerDots,
            cardPager
        ) { _, _ -> }.also { it.attach() }

        ZDColorUtil.applyBubbleBackground(model, container, ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))

        // One layout hides the dots; for example, three layouts show three dots.
        pagerDots.visibility = if (model.message.layouts.size > 1) View.VISIBLE else View.GONE
    }

    override fun refresh() {

    }
}
