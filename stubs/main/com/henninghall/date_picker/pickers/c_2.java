package com.henninghall.date_picker.pickers;

/**
 * Stand-in for the React Native date-picker module's wheel picker interface (an npm package, served as no
 * jar): a picker that tells one listener when its value changes (b) and when its spinning starts or stops (a).
 */
public interface c_2 {
    void setOnValueChangedListener(a_2 listener);

    int getValue();

    interface a_2 {
        /** The spinner state may have changed. */
        void a();

        /** The value changed. */
        void b();
    }
}
