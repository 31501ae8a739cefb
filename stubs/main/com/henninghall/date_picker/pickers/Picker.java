package com.henninghall.date_picker.pickers;

/**
 * Stand-in for the React Native date-picker module's wheel picker interface (an npm package, served as no
 * jar): a picker that tells one listener when its value changes and when its spinning starts or stops.
 */
public interface Picker {
    void setOnValueChangedListener(OnValueChangeListener listener);
    int getValue();

    interface OnValueChangeListener {
        /** The spinner state may have changed. */
        void onSpinnerStateChange();
        /** The value changed. */
        void onValueChange();
    }
}
