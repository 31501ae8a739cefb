package datepicker;

import wheel.Wheel;

public interface EventBinder {
    /**
     * Attaches listeners to the picker of the given Wheel.
     */
    void bind(Wheel wheel);
}
