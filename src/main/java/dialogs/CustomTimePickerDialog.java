package dialogs;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker kept within bounds: a time before minHour:minMinute or after maxHour:maxMinute
 * (when set, -1 is none) is moved back to the bound. hour and minute are the time it opens at.
 */
public final class CustomTimePickerDialog extends TimePickerDialog {
    public int minHour = -1;
    public int minMinute = -1;
    public int maxHour = -1;
    public int maxMinute = -1;
    public int hour;
    public int minute;
    boolean adjusting;

    public CustomTimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute) {
        super(context, theme, listener, hourOfDay, minute, android.text.format.DateFormat.is24HourFormat(context));
        this.hour = hourOfDay;
        this.minute = minute;
    }

    @Override
    public void show() {
        updateTime(hour, minute);
        super.show();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
        if (adjusting) return;
        int time = hourOfDay * 60 + minuteOfHour;
        int bounded = time;
        if (minHour >= 0 && time < minHour * 60 + minMinute) bounded = minHour * 60 + minMinute;
        if (maxHour >= 0 && time > maxHour * 60 + maxMinute) bounded = maxHour * 60 + maxMinute;
        hour = bounded / 60;
        minute = bounded % 60;
        if (bounded != time) {
            adjusting = true;
            updateTime(hour, minute);
            adjusting = false;
        }
    }
}
