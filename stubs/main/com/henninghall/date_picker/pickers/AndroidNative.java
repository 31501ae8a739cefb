package com.henninghall.date_picker.pickers;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Stand-in for the React Native date-picker module's native wheel (an npm package, served as no jar):
 * a NumberPicker whose d() tells its value-change listener about a value set from code; as a {@link c_2}, its
 * listener hears of value changes (b) and of the start and end of a scroll (a).
 */
public class AndroidNative extends NumberPicker implements c_2 {
    private OnValueChangeListener listener;
    private int notifiedValue;

    public AndroidNative(Context context) {
        super(context);
    }

    @Override
    public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
        super.setOnValueChangedListener(onValueChangedListener);
        listener = onValueChangedListener;
    }

    @Override
    public void setOnValueChangedListener(final c_2.a_2 listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.b());
        setOnScrollListener((view, scrollState) -> listener.a());
    }

    public void d() {
        int value = getValue();
        if (listener != null && value != notifiedValue) {
            listener.onValueChange(this, notifiedValue, value);
        }
        notifiedValue = value;
    }
}
