package model;

/** Stand-in (see {@link DatePickerState}): told after the spinner state changed. */
public interface SpinnerStateListener {
    void onSpinnerStateChanged();
}
