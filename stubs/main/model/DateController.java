package model;

import core.CoroutineSuccessCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wheel.ResultWriter;

/**
 * Stand-in for the React Native date-picker module's date controller (an npm package, served as no jar):
 * its wheels and the selected date; applyDate selects a date.
 */
public class DateController {
    public final Pickers pickers = new Pickers();
    public final CoroutineSuccessCallback.Prop selection = new CoroutineSuccessCallback.Prop();

    public void applyDate(Calendar date) {
        selection.value = date;
    }

    /** The wheels, in display order. */
    public static class Pickers {
        public final List<ResultWriter> all = new ArrayList<>();

        public List<ResultWriter> getAll() {
            return all;
        }
    }
}
