package datepicker;

import wheel.ResultWriter;

public interface EventBinder {
    /**
     * Attaches listeners to the picker of the given ResultWriter.
     */
    void bind(ResultWriter rw);
}
