/*
 * Lets a TabLayoutMediator fill in each tab's title. The mediator calls onConfigureTab once per
 * tab position, and this class forwards that call to ViewPagerTabs.bindTabTitle along with the
 * item, container, host and callback fixed at construction.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager;

import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.zoho.desk.platform.proto.ZPlatformUIProto;
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener;

import kotlin.jvm.functions.Function1;

/**
 * @suppress
 */
public final class TabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final ZPlatformUIProto.ZPItem item;
    public final ViewGroup container;
    public final ZPlatformComponentListener host;
    public final Function1 callback;

    public TabConfigurator(ZPlatformUIProto.ZPItem item, ViewGroup container, Function1 callback, ZPlatformComponentListener host) {
        this.item = item;
        this.container = container;
        this.host = host;
        this.callback = callback;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // The same stored objects are reused for every tab, and only the tab and its position
        // change between calls.
        ViewPagerTabs.bindTabTitle(item, container, host, callback, tab, position);
    }
}
