/*
 * Opens a time picker seeded with the hour and minute of the owner's fromMillis. On selection it
 * applies that hour and minute to fromDate's day, stores the result in fromMillis and fromDate,
 * shows it in 12-hour form and asks the owner to refresh its end time. Fixed from and to dates on
 * the input card set the picker's minimum and maximum hour and minute, while relative day offsets
 * set no limit.
 */
package chat.ui;

import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TimePicker;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import dialogs.CustomTimePickerDialog;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Listener to pick a time
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
@RequiredArgsConstructor
public final class TimeClickListener implements View.OnClickListener {

    CalendarDialogFragment owner;

    @Override
    public final void onClick(final View v)
    {
        final Calendar c = Calendar.getInstance();
        // A fromMillis of zero, which DateClickListener treats as unset, would open the picker at
        // the epoch's local hour rather than fromDate's.
        c.setTimeInMillis(this.owner.fromMillis);
        final int h = c.get(Calendar.HOUR_OF_DAY);
        final int m = c.get(Calendar.MINUTE);
        final CustomTimePickerDialog dialog = new CustomTimePickerDialog(this.owner.getContext(), ThemeColors.getDialogThemeId(owner.fromTimeParent.getContext()), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(final TimePicker _timePicker, final int _hour, final int _minute) {
                final Format sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                final Calendar _c = Calendar.getInstance();
                // Starting from fromDate keeps the day chosen in the date picker; only hour and
                // minute are replaced, and seconds and milliseconds carry over.
                _c.setTime(TimeClickListener.this.owner.fromDate);
                _c.set(Calendar.MINUTE, _minute);
                _c.set(Calendar.HOUR_OF_DAY, _hour);
                TimeClickListener.this.owner.fromMillis = _c.getTimeInMillis();
                TimeClickListener.this.owner.fromDate = new Date(TimeClickListener.this.owner.fromMillis);
                // The 12-hour pattern shows 14:05 as 02:05 with the locale's afternoon marker.
                TimeClickListener.this.owner.fromTimeText.setText(sdf.format(TimeClickListener.this.owner.fromMillis));

                // Reset to time
                TimeClickListener.this.owner.refreshToTime();
            }
        }, h, m);

        // Only the hour and minute of a fixed from date reach the dialog, so its date part plays
        // no role in the limit.
        if (null != this.owner.inputCard.from && !this.owner.inputCard.from.startsWith("+") && !this.owner.inputCard.from.startsWith("-"))
        {
            final Calendar fromTime = Calendar.getInstance();
            fromTime.setTimeInMillis(StringUtils.parseDateMillis(this.owner.inputCard.from));
            final int hour = fromTime.get(Calendar.HOUR_OF_DAY);
            final int minute = fromTime.get(Calendar.MINUTE);

            dialog.minHour = hour;
            dialog.minMinute = minute;
        }

        if (null != this.owner.inputCard.to && !this.owner.inputCard.to.startsWith("+") && !this.owner.inputCard.to.startsWith("-"))
        {
            final Calendar toTime = Calendar.getInstance();
            long time = StringUtils.parseDateMillis(this.owner.inputCard.to);
            // For a range calendar the maximum is pulled back one minute. A to value of 18:00
            // gives 17:59, and a to value at midnight wraps to 23:59.
            if ("range-calendar".equals(this.owner.inputCard.type))
            {
                // Subtract one minute
                time -= 60 * 1000;
            }
            toTime.setTimeInMillis(time);
            final int hour = toTime.get(Calendar.HOUR_OF_DAY);
            final int minute = toTime.get(Calendar.MINUTE);

            dialog.maxHour = hour;
            dialog.maxMinute = minute;
        }

        dialog.show();
    }
}
