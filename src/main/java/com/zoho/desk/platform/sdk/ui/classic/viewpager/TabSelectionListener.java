/*
 * Restyles tab text as the selection moves between tabs. When a tab is selected, its text is
 * styled from selectedItem, and when a tab loses selection, it is styled from unselectedItem, both
 * through ViewPagerTabs.bindTabTextStyle with the shared host.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager;

import com.google.android.material.tabs.TabLayout;
import com.zoho.desk.platform.proto.ZPlatformUIProto;
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener;

/**
 * @suppress
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final ZPlatformUIProto.ZPItem selectedItem;
    public final ZPlatformComponentListener host;
    public final ZPlatformUIProto.ZPItem unselectedItem;

    public TabSelectionListener(ZPlatformUIProto.ZPItem selectedItem, ZPlatformComponentListener host, ZPlatformUIProto.ZPItem unselectedItem) {
        this.selectedItem = selectedItem;
        this.host = host;
        this.unselectedItem = unselectedItem;
    }

    /**
     * Reselecting leaves the style applied at selection unchanged.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ZPlatformUIProto.ZPItem selectedItem = this.selectedItem;
        // A null item means the selected tab keeps its current text style.
        if (selectedItem != null) {
            ViewPagerTabs.bindTabTextStyle(selectedItem, tab, host);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        ZPlatformUIProto.ZPItem unselectedItem = this.unselectedItem;
        // A null item means a deselected tab keeps its current text style.
        if (unselectedItem != null) {
            ViewPagerTabs.bindTabTextStyle(unselectedItem, tab, host);
        }
    }
}
