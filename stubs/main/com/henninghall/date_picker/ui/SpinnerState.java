package com.henninghall.date_picker.ui;

/** Stand-in (see {@link com.henninghall.date_picker.pickers.Picker}): whether the wheels spin. */
public enum SpinnerState {
    idle, spinning
}
