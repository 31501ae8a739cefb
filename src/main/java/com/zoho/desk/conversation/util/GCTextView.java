/*
 * Text view created from layout XML with a context and attribute set. Its layout listener
 * interface declares no methods, and onLayout is final and only runs the superclass layout.
 */
package com.zoho.desk.conversation.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GCTextView extends AppCompatTextView {

    public GCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnLayoutListener {
    }

    public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
