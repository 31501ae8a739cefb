/*
 * Rebuilds the carousel screen each time the observed message changes: the adapter gets only the
 * layouts whose type equals the activity's type, each paired with its chat layout, and the pager
 * then goes back to act.position. The observer holds the page-change listener it last added, so a
 * reload swaps that listener instead of adding another.
 */
package com.zoho.desk.conversation.carousel

import androidx.lifecycle.Observer
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message

/**
 * Fills the carousel's pager with the message's pages of the activity's type and wires its
 * buttons.
 */
class CarouselMessageObserver(private val act: ZDCarouselActivity) : Observer<Message?> {

    private var pageChangeListener: CarouselPageChangeListener? = null

    override fun onChanged(value: Message?) {
        val message = value
        if (message != null) {
            act.message = message
            val adapter = act.pagerAdapter!!
            val currentMessage = act.message!!
            val type = act.type
            adapter.message = currentMessage
            val layouts = ArrayList<Layout>()
            val chatLayouts = ArrayList<ChatLayout>()
            // Layouts and chatLayouts are parallel lists, so each kept layout takes the chat
            // layout at its own index; types [A, B, A] with type A keep indices 0 and 2.
            for ((index, layout) in currentMessage.layouts.withIndex()) {
                if (layout.type == type) {
                    layouts.add(layout)
                    chatLayouts.add(currentMessage.chatLayouts[index])
                }
            }
            adapter.layouts = layouts
            adapter.chatLayouts = chatLayouts
            // let the pager adapter's observers know the data changed
            adapter.notifyDataSetChanged()
            // Posted with a 1 ms delay so it runs after this pass, once the pager has the new
            // data; false jumps there without animation.
            act.viewPager!!.postDelayed({ act.viewPager!!.setCurrentItem(act.position, false) }, 1L)
            // Removes the previous listener first; without this, every reload would add one more
            // and each page change would run once per reload.
            pageChangeListener?.let { act.viewPager!!.removeOnPageChangeListener(it) }
            val listener = CarouselPageChangeListener(act)
            pageChangeListener = listener
            act.viewPager!!.addOnPageChangeListener(listener)
            act.doneButton!!.setOnClickListener(CarouselClickDispatcher(0, act))
            act.cancelButton!!.setOnClickListener(CarouselActionClickDispatcher(0, act))
            act.backButton!!.setOnClickListener(CarouselMenuClickDispatcher(0, act))
            act.updateSubmitButton()
        }
    }
}
