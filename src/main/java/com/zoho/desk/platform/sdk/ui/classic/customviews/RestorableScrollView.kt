package com.zoho.desk.platform.sdk.ui.classic.customviews

import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView
import com.zoho.desk.platform.sdk.ui.util.hideKeyboard

/**
 * A scroll view that keeps its position in the screen's saved state (under key), so it is back
 * where it was when the screen is rebuilt. With hideKeyBoard, a drag closes the keyboard.
 */
class RestorableScrollView(
    context: Context,
    val savedInstanceBundle: Bundle?,
    val key: String
) : NestedScrollView(context) {

    var hideKeyBoard = false

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        savedInstanceBundle?.putInt(key, t)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (hideKeyBoard && ev.actionMasked == MotionEvent.ACTION_MOVE) findFocus()?.hideKeyboard()
        return super.onInterceptTouchEvent(ev)
    }
}
