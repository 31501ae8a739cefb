package com.zoho.desk.conversation.chat.holder.columnholder

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView

/**
 * The time-zone list's scroll listener: starting to scroll the list puts the search keyboard away.
 */
internal class CardAdapter : AbsListView.OnScrollListener {
    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
}
