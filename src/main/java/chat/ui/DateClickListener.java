/*
 * Opens a date picker on the owner fragment's start date and, when a day is chosen, writes it back
 * into the owner's fromMillis and fromDate, shows it formatted and asks the owner to refresh its
 * end date. The input card's from and to strings bound the picker. A leading plus or minus means a
 * day offset from now, and any other value is parsed as a fixed date. For range calendars without
 * time, the upper bound is pulled back one day.
 */
package chat.ui;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Listener to pick a date
 */
@FieldDefaults(makeFinal = true, level = AccessLevel.PUBLIC)
@RequiredArgsConstructor
public final class DateClickListener implements View.OnClickListener {

    /**
     * Shared state holder: this listener reads and writes its fromDate and fromMillis and reads
     * its inputCard limits.
     */
    CalendarDialogFragment owner;

    @Override
    public final void onClick(final View v)
    {
        final Calendar c = Calendar.getInstance();

        // Calendar.setTime dereferences its argument, so fromDate must already be set before the
        // button is clicked.
        c.setTime(this.owner.fromDate);
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(this.owner.fromDateParent.getContext(), ThemeColors.getDialogThemeId(owner.fromDateParent.getContext()), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(final DatePicker _view, final int _year, final int month, final int dayOfMonth) {
                final Calendar _c = Calendar.getInstance();
                // Starting from fromMillis (fromDate while it is unset) keeps the chosen time of
                // day, because set() replaces only year, month and day.
                _c.setTimeInMillis(DateClickListener.this.owner.fromMillis == 0 ? DateClickListener.this.owner.fromDate.getTime() : DateClickListener.this.owner.fromMillis);
                _c.set(_year, month, dayOfMonth);
                // fromMillis and fromDate are updated together because TimeClickListener seeds its
                // picker from fromMillis and rebuilds the time on fromDate.
                DateClickListener.this.owner.fromMillis = _c.getTimeInMillis();
                DateClickListener.this.owner.fromDate = new Date(DateClickListener.this.owner.fromMillis);
                final DateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                DateClickListener.this.owner.fromDateText.setText(df.format(DateClickListener.this.owner.fromDate));

                // Reset to dates
                DateClickListener.this.owner.refreshToDate();
            }
        }, year, month, day);

        if (null != this.owner.inputCard.from)
        {
            // Limit the earliest selectable date: a "+n"/"-n" day offset from today or a fixed date
            final Calendar minDateCalendar = Calendar.getInstance();
            final String minDate = this.owner.inputCard.from;
            final long minDateMillis;
            if (minDate.startsWith("+") || minDate.startsWith("-"))
            {
                // The offset is added to the current moment, so the minimum keeps the present time
                // of day rather than starting at midnight.
                minDateCalendar.add(Calendar.DAY_OF_MONTH, StringUtils.parseDayOffset(minDate));
                minDateMillis = minDateCalendar.getTimeInMillis();
            }
            else
            {
                // A fixed from value is used as an absolute instant.
                minDateMillis = StringUtils.parseDateMillis(minDate);
            }
            dialog.getDatePicker().setMinDate(minDateMillis);
        }

        // The maximum follows the same offset-or-fixed rule as the minimum, but it goes through a
        // Calendar so it can be shifted afterwards.
        if (null != this.owner.inputCard.to)
        {
            final Calendar maxDateCalendar = Calendar.getInstance();
            final String maxDate = this.owner.inputCard.to;
            if (maxDate.startsWith("+") || maxDate.startsWith("-"))
            {
                maxDateCalendar.add(Calendar.DAY_OF_MONTH, StringUtils.parseDayOffset(maxDate));
            }
            else
            {
                maxDateCalendar.setTimeInMillis(StringUtils.parseDateMillis(maxDate));
            }

            // For a date-only range calendar, the last selectable day is the one before the to
            // value. For example, a to date on the 10th caps the picker at the 9th.
            if (!this.owner.inputCard.time && "range-calendar".equals(this.owner.inputCard.type))
            {
                maxDateCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }

            final long maxDateMillis = maxDateCalendar.getTimeInMillis();
            dialog.getDatePicker().setMaxDate(maxDateMillis);
        }

        // Limits are set before show so the picker opens already constrained.
        dialog.show();
    }
}
