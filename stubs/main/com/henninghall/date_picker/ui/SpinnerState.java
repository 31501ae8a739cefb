package com.henninghall.date_picker.ui;

/** Stand-in (see {@link com.henninghall.date_picker.pickers.c_2}): whether the wheels spin. */
public enum SpinnerState {
    idle, spinning
}
