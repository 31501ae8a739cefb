package com.zoho.desk.platform.sdk.ui.classic

import com.google.android.material.tabs.TabLayout

/** Reports a selected tab by its tag (the page's id) and position. */
internal class PageSelectedListener(private val onPageSelected: (String, Int) -> Any?) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        onPageSelected(tab.tag as? String ?: "", tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
