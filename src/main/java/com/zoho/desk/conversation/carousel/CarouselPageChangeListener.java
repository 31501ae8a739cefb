package com.zoho.desk.conversation.carousel;

import androidx.viewpager.widget.ViewPager;

/**
 * Keeps the view model and the activity's position field in step with the pager. The other two
 * callbacks are empty.
 */
public final class CarouselPageChangeListener implements ViewPager.i_2 {

    public final ZDCarouselActivity activity;

    public CarouselPageChangeListener(ZDCarouselActivity activity) {
        this.activity = activity;
    }

    @Override
    public void c(int i, float v) {
    }

    // Publishes the new page position to the view model and remembers it on the activity.
    @Override
    public void b(int position) {
        ((ZDCarouselViewModel) activity.viewModel.getValue()).positionData.k(position);
        activity.position = position;
    }

    @Override
    public void a(int i) {
    }
}
