package model;

import core.DatePickerProps;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import wheel.Wheel;

/**
 * Stand-in for the React Native date-picker module's date controller (an npm package, served as no jar):
 * its wheels and the selected date; applyDate selects a date.
 */
public class DateController {
    public final Pickers pickers = new Pickers();
    public final DatePickerProps.Prop selection = new DatePickerProps.Prop();

    public void applyDate(Calendar date) {
        selection.value = date;
    }

    /** The wheels, in display order. */
    public static class Pickers {
        public final List<Wheel> all = new ArrayList<>();

        public List<Wheel> getAll() {
            return all;
        }
    }
}
