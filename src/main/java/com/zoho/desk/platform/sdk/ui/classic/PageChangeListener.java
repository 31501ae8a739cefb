/*
 * Adapts a ViewPager2 page-change callback to two function values: one receives each selected page
 * position, the other runs each time scrolling becomes idle.
 */
package com.zoho.desk.platform.sdk.ui.classic;

import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final Function1<Integer, Unit> pageSelectedListener;
    public final Function0<Unit> scrollIdleListener;

    public PageChangeListener(Function1<? super Integer, Unit> pageSelectedListener, Function0<Unit> scrollIdleListener) {
        // The cast only drops the wildcard so the field has one concrete type; onPageSelected
        // passes it a boxed Integer.
        this.pageSelectedListener = (Function1<Integer, Unit>) pageSelectedListener;
        this.scrollIdleListener = scrollIdleListener;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The superclass handler runs first, and the idle check follows it.
        super.onPageScrollStateChanged(state);
        // 0 is the idle scroll state
        if (state == 0) {
            this.scrollIdleListener.invoke();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The position is boxed because the stored function takes an Integer.
        this.pageSelectedListener.invoke(Integer.valueOf(position));
    }
}
