package com.henninghall.date_picker.pickers;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * Stand-in for the React Native date-picker module's native wheel (an npm package, served as no jar):
 * a NumberPicker whose d() tells its value-change listener about a value set from code; as a {@link Picker}, its
 * listener hears of value changes and of the start and end of a scroll.
 */
public class AndroidNative extends NumberPicker implements Picker {
    private NumberPicker.OnValueChangeListener listener;
    private int notifiedValue;

    public AndroidNative(Context context) {
        super(context);
    }

    @Override
    public void setOnValueChangedListener(NumberPicker.OnValueChangeListener onValueChangedListener) {
        super.setOnValueChangedListener(onValueChangedListener);
        listener = onValueChangedListener;
    }

    @Override
    public void setOnValueChangedListener(final Picker.OnValueChangeListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> listener.onValueChange());
        setOnScrollListener((view, scrollState) -> listener.onSpinnerStateChange());
    }

    public void d() {
        int value = getValue();
        if (listener != null && value != notifiedValue) {
            listener.onValueChange(this, notifiedValue, value);
        }
        notifiedValue = value;
    }
}
