/*
 * Draws one dot per adapter item, centred in the view, with the current item in the selected
 * colour. attachToRecyclerView stores the list and redraws on every scroll; onDraw reads the item
 * count and the first fully visible position on each pass, so nothing is drawn until a list with
 * an adapter is attached.
 */
package com.zoho.commons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** A row of dots under a paged horizontal list: one per item, the shown one filled. */
public class PagerScrollingIndicator extends View {

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    RecyclerView list;
    int dotColor = 0xFFBDBDBD;
    int selectedDotColor = 0xFF0B78E3;

    public PagerScrollingIndicator(Context context) {
        this(context, null);
    }

    public PagerScrollingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDotColor(int color) {
        dotColor = color;
        invalidate();
    }

    public void setSelectedDotColor(int color) {
        selectedDotColor = color;
        invalidate();
    }

    /** Follows the list: redrawn as it scrolls. */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        list = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    int current() {
        RecyclerView.LayoutManager lm = list.getLayoutManager();
        // Mid-swipe no item may be fully visible and the position is -1; max clamps it to 0, and
        // other layout managers also give 0.
        return lm instanceof LinearLayoutManager ? Math.max(0, ((LinearLayoutManager) lm).findFirstCompletelyVisibleItemPosition()) : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (list == null || list.getAdapter() == null) return;
        int count = list.getAdapter().getItemCount();
        float radius = 3 * getResources().getDisplayMetrics().density;
        float step = radius * 4;
        // Centres the row: at density 2 the radius is 6px and the step 24px, so 5 dots span 96px
        // and in a 300px view start at x 102.
        float x = (getWidth() - step * (count - 1)) / 2f;
        int selected = current();
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedDotColor : dotColor);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
