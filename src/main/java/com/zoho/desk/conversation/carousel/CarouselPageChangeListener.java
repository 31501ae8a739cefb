package com.zoho.desk.conversation.carousel;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the view model and the activity's position field in step with the pager. The other two
 * callbacks are empty.
 */
public final class CarouselPageChangeListener implements ViewPager.OnPageChangeListener {

    public final ZDCarouselActivity activity;

    public CarouselPageChangeListener(ZDCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int i, float v, int px) {
    }

    // Publishes the new page position to the view model and remembers it on the activity.
    @Override
    public void onPageSelected(int position) {
        activity.getViewModel().getPositionData().setValue(position);
        activity.setPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
