/*
 * Wires a wheel's picker to value-change and spinner-state callbacks that read and update the
 * shared DatePickerState. On a value change, the first wheel value is parsed with the state's date
 * format and checked against the minDate and maxDate props. An in-range value is reported to
 * JavaScript as a dateChange event; an out-of-range one is pushed back through the controller's
 * applyDate. The spinner callback compares the loading flag with the stored spinner state and acts
 * only when it changes.
 */
package datepicker;

import core.DatePickerProps;
import core.ReactContextHolder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.henninghall.date_picker.pickers.Picker;
import com.henninghall.date_picker.ui.SpinnerState;

import model.WheelValues;
import model.DateController;
import model.DatePickerState;
import model.SpinnerStateListener;

import wheel.Wheel;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds no state of its own: every callback reads props, wheel values, controller and view from
 * the shared state when it fires, so changes made to that state after bind are seen by later
 * callbacks.
 */
public final class DatePickerEventBinder implements EventBinder {

    public final DatePickerState state;

    public DatePickerEventBinder(DatePickerState state) {
        this.state = state;
    }

    @Override
    public void bind(final Wheel wheel) {
        wheel.picker.setOnValueChangedListener(new Picker.OnValueChangeListener() {
            /**
             * Updates the date selection.
             */
            @Override
            public void onValueChange() {
                WheelValues wheelValues = state.wheelValues;
                // While loading, no date is checked or emitted; only onSpinnerStateChange reacts
                // to the loading flag.
                if(wheelValues.isLoading()) {
                    return;
                }

                // Strict parsing rejects values that a lenient parse would roll over, such as a
                // 31st in a 30-day month; the parsed date is thrown away, because only success
                // matters here.
                DateFormat df = state.createDateFormat();
                boolean valid = true;
                try {
                    df.setLenient(false);
                    df.parse(wheelValues.getValueAt(0));
                } catch (ParseException e) {
                    valid = false;
                }
                Calendar parsed = null;
                DateController dc = state.controller;
                DatePickerProps props = state.props;
                if(!valid) {
                    // Fall back to the first of the next values that parses strictly
                    df = state.createDateFormat();
                    df.setLenient(false);
                    // Up to ten values are tried, and a ParseException just moves on to the next
                    // index; index 0 fails again here because it already failed the same strict
                    // check.
                    for(int i = 0; i<10; i++) {
                        try {
                            String value = wheelValues.getValueAt(i);
                            Calendar candidate = Calendar.getInstance(props.getTimeZone());
                            candidate.setTime(df.parse(value));
                            parsed = candidate;
                            break;
                        } catch (ParseException e) { }
                    }
                    // If no value parses, nothing is applied and no event is sent.
                    if(parsed != null) {
                        dc.applyDate(parsed);
                    }
                    return;
                }

                // Reaching here means value 0 parsed strictly; it is parsed again, leniently, into
                // a Calendar in the props time zone, and a failure ends the callback with no
                // event.
                DateFormat lenientFormat = state.createDateFormat();
                String text = wheelValues.getValueAt(0);
                Calendar selection = Calendar.getInstance(props.getTimeZone());
                try {
                    lenientFormat.setLenient(true);
                    selection.setTime(lenientFormat.parse(text));
                } catch (ParseException e) {
                    e.printStackTrace();
                    selection = null;
                }
                if(selection == null) return;

                // minDate is an ISO-8601 UTC string; a null or unparsable value removes the lower
                // bound instead of rejecting the selection.
                String minDate = (String) props.minDate.value;
                TimeZone minZone = props.getTimeZone();
                Calendar min;
                if(minDate != null) {
                    try {
                        min = Calendar.getInstance(minZone);
                        DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                        min.setTime(iso.parse(minDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        min = null;
                    }
                } else {
                    min = null;
                }
                // Bounds are cut to whole minutes: a minDate of 10:30:45.123 UTC becomes
                // 10:30:00.000, so a selection at exactly 10:30:00 is not before it and is
                // accepted.
                if(min != null) {
                    min.set(Calendar.SECOND, 0);
                    min.set(Calendar.MILLISECOND, 0);
                }
                if(min == null || !selection.before(min)) {
                    String maxDate = (String) props.maxDate.value;
                    TimeZone maxZone = props.getTimeZone();
                    Calendar max = null;
                    if(maxDate != null) {
                        try {
                            Calendar candidate = Calendar.getInstance(maxZone);
                            DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                            candidate.setTime(iso.parse(maxDate));
                            max = candidate;
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cutting max to the minute tightens the upper bound: a maxDate of 10:30:45
                    // becomes 10:30:00, so a selection at 10:30:30 is after it and is snapped back
                    // to max.
                    if(max != null) {
                        max.set(Calendar.SECOND, 0);
                        max.set(Calendar.MILLISECOND, 0);
                    }
                    if(max == null || !selection.after(max)) {
                        // dateString joins, with no separator, the display value of each wheel's
                        // current index in getAll order.
                        StringBuilder sb = new StringBuilder();
                        for(Wheel r : dc.pickers.getAll()) {
                            int index = r.picker.getValue();
                            sb.append(r.getDisplayValue(r.values.get(index)));
                        }
                        String formatted = sb.toString();
                        // The selection is stored only when it lies inside both bounds;
                        // out-of-range values go to applyDate instead and emit nothing.
                        dc.selection.value = selection;
                        String id = (String) props.id.value;
                        WritableMap map = Arguments.createMap();
                        // The event's date is always UTC, whatever zone the props use.
                        DateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                        map.putString("date", iso.format(selection.getTime()));
                        map.putString("dateString", formatted);
                        map.putString("id", id);
                        ReactContextHolder.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(state.view.getId(), "dateChange", map);
                    } else {
                        dc.applyDate(max);
                    }
                } else {
                    // Selections before min are replaced by min without checking max, so min wins
                    // when min lies after max.
                    dc.applyDate(min);
                }
            }

            /**
             * Updates the spinner state (if it has changed)
             */
            @Override
            public void onSpinnerStateChange() {
                WheelValues wheelValues = state.wheelValues;
                SpinnerState newState = wheelValues.isLoading()
                        ? SpinnerState.spinning
                        : SpinnerState.idle;

                // Repeated callbacks with an unchanged loading flag emit nothing. The new state is
                // stored before the event and the listeners run, so both see the updated value.
                if(!newState.equals(state.spinnerState)) {
                    state.spinnerState = newState;
                    String id = (String) state.props.id.value;
                    WritableMap map = Arguments.createMap();
                    map.putString("spinnerState", newState.toString());
                    map.putString("id", id);
                    ReactContextHolder.reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(state.view.getId(), "spinnerStateChange", map);

                    for(SpinnerStateListener l : state.listeners) {
                        l.onSpinnerStateChanged();
                    }
                }
            }
        });
    }
}
