package model;

import android.view.View;

import com.henninghall.date_picker.ui.SpinnerState;

import core.DatePickerProps;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;

/**
 * Stand-in for the React Native date-picker module's state (an npm package, served as no jar): its view,
 * props, wheels, date controller, spinner state and listeners; dates read as "yyyy-MM-dd HH:mm".
 */
public class DatePickerState {
    public final View view;
    public final DatePickerProps props = new DatePickerProps();
    public final WheelValues wheelValues = new WheelValues();
    public final DateController controller = new DateController();
    public final HashSet<SpinnerStateListener> listeners = new HashSet<>();
    public SpinnerState spinnerState = SpinnerState.idle;

    public DatePickerState(View view) {
        this.view = view;
    }

    public DateFormat createDateFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(props.getTimeZone());
        return format;
    }
}
