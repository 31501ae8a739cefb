package com.zoho.desk.platform.sdk.ui.classic.viewpager

import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2

/** Finds the first pager in a view's hierarchy, the view itself first. */
object ViewPagerFinder {
    fun findViewPager(view: View): ViewPager2? {
        if (view is ViewPager2) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findViewPager(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
