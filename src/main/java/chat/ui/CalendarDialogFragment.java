/*
 * Shows a dialog for picking either one date (type "calendar") or a from-to range, each with
 * optional time rows and a time zone, and hands the choice back through an ActionCallback.
 * onCreateView binds the toolbar and row views first, and onActivityCreated then parses the "data"
 * argument into an InputCard and fills those views, so it needs them already bound. The start
 * lives in fromDate/fromMillis and the end in toDate/toMillis. refreshToDate and refreshToTime
 * keep the end after the start, and the inner picker listeners write back into these shared
 * fields. The done menu item turns the chosen values into a display string plus a JSON value map
 * and then closes the screen.
 */
package chat.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.chat.ChatMessage2;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.chat.util.TimeZones;
import app.chat.util.TitleFontSpan;
import chat.listener.ActionCallback;
import callbacks.TimeZoneCallback;
import chat.sync.UiUtils;
import dialogs.CustomTimePickerDialog;
import json.JsonUtils;

import com.zoho.livechat.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * UI state sits in public fields that the inner listener classes read and write through their
 * owner chains. callback is read when the done item is pressed, so it must be set before then.
 */
public class CalendarDialogFragment extends DialogFragment {
    public Toolbar toolbar;
    /**
     * Parsed from the "data" argument in onActivityCreated. Every refresh method and listener
     * reads its to, time, tz and type fields, so none of them work before that method has run.
     */
    public ChatMessage2.InputCard inputCard;
    public LinearLayout fromDateParent;
    public LinearLayout fromTimeParent;
    public LinearLayout toDateParent;
    public LinearLayout toTimeParent;
    public LinearLayout timeZoneParent;
    public TextView fromDateTitle;
    public TextView fromDateText;
    public TextView fromTimeTitle;
    public TextView fromTimeText;
    public TextView toDateTitle;
    public TextView toDateText;
    public TextView toTimeTitle;
    public TextView toTimeText;
    public TextView timeZoneTitle;
    public TextView timeZoneText;
    /**
     * Map read with the keys gmt, name, id and tz_name. It starts as the device's current zone and
     * is replaced by TimeZoneSelectedListener.
     */
    public Map<String, Object> timeZoneInfo;
    public ActionCallback callback;
    /**
     * When not already set, toDate is derived in refreshToDate from fromDate and the card's to
     * value.
     */
    public Date fromDate;
    public Date toDate;

    /**
     * Zero means not yet set: onActivityCreated and refreshToTime then copy the instant from
     * fromDate and toDate. toMillis also holds the end's time of day, which DateSetListener keeps
     * when only the day changes.
     */
    public long fromMillis;
    public long toMillis;

    /**
     * Optional done-button text taken from the card's selectLabel. When it is null or empty,
     * onCreateOptionsMenu falls back to the done string resource.
     */
    public String doneLabel = null;

    public CalendarDialogFragment() {
        super();
    }

    /**
     * Gives the end a default date and pushes it forward if it does not follow the start. Does
     * nothing while the end row is hidden, which onActivityCreated always arranges in single date
     * mode.
     */
    public void refreshToDate() {
        if (toDateParent.getVisibility() == View.VISIBLE) {
            if (toDate == null) {
                // With no absolute to value (null, or a relative offset starting with + or -) the
                // end starts as now. An absolute to value starts it as a copy of the start, which
                // the checks below then move.
                if (inputCard.to == null || (inputCard.to != null && (inputCard.to.startsWith("+") || inputCard.to.startsWith("-"))))
                    toDate = new Date();
                else toDate = new Date(fromDate.getTime());
            }
            // With times enabled, the end only has to be no earlier than the start instant.
            // Ordering within the same minute is left to refreshToTime.
            if (inputCard.time) {
                if (fromDate.getTime() > toDate.getTime()) {
                    toDate = new Date(fromDate.getTime());
                }
            } else {
                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(fromDate);
                Calendar toCal = Calendar.getInstance();
                toCal.setTime(toDate);
                // Year*12+month gives one running month index. Comparing it first and the day
                // second orders two dates by calendar day and ignores the time of day.
                int fromMonth = fromCal.get(Calendar.YEAR) * 12 + fromCal.get(Calendar.MONTH);
                int fromDay = fromCal.get(Calendar.DAY_OF_MONTH);
                int toMonth = toCal.get(Calendar.YEAR) * 12 + toCal.get(Calendar.MONTH);
                int toDay =toCal.get(Calendar.DAY_OF_MONTH);
                if (fromMonth >= toMonth) {
                    // Without times, the end must fall on a later day. Example: start and end both
                    // on the 31st gives fromDay >= toDay, so the end becomes start plus one day,
                    // which Calendar.add rolls over to the 1st of the next month.
                    if (fromMonth > toMonth || fromDay >= toDay) {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(fromDate);
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        toDate = cal.getTime();
                    }
                }
            }
            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            toDateText.setText(format.format(toDate));
            // Tapping the end date row opens the end date picker built in FromDateClickListener.
            toDateParent.setOnClickListener(new FromDateClickListener(this));
            // The end date may have just moved, so the end time is checked against the start
            // again.
            refreshToTime();
        }
    }

    /**
     * Keeps the end time at least one minute after the start when both fall on the same day. Runs
     * only when times are enabled and the end time row is showing.
     */
    public void refreshToTime() {
        if (inputCard.time) {
            if (toTimeParent.getVisibility() == View.VISIBLE) {
                if (toMillis==0)
                    toMillis = toDate.getTime();
                Calendar fromCal = Calendar.getInstance();
                fromCal.setTimeInMillis(fromMillis);
                Calendar toCal = Calendar.getInstance();
                toCal.setTimeInMillis(toMillis);
                // Only same-day pairs are compared; when the end is on another day, any time of
                // day is accepted.
                if (fromCal.get(Calendar.YEAR) == toCal.get(Calendar.YEAR) && fromCal.get(Calendar.MONTH) == toCal.get(Calendar.MONTH) && fromCal.get(Calendar.DAY_OF_MONTH) == toCal.get(Calendar.DAY_OF_MONTH)) {
                    int fromHour = fromCal.get(Calendar.HOUR_OF_DAY);
                    int toHour = toCal.get(Calendar.HOUR_OF_DAY);
                    int fromMinute = fromCal.get(Calendar.MINUTE);
                    int toMinute = toCal.get(Calendar.MINUTE);
                    // Example: start 11:05 with end 10:50 takes this branch, and start 10:30 with
                    // end 10:30 takes the next. Both end at start plus 60000 ms, so 11:06 and
                    // 10:31. Seconds play no part in the comparison, and toDate is updated to stay
                    // equal to toMillis.
                    if (fromHour > toHour) {
                        toMillis = fromMillis + 1000 * 60;
                        toDate = new Date(toMillis);
                    } else if (fromHour == toHour && fromMinute >= toMinute) {
                        toMillis = fromMillis + 1000 * 60;
                        toDate = new Date(toMillis);
                    }
                }
                // hh:mm a is a 12-hour clock with an AM/PM marker in the device locale.
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                toTimeText.setText(timeFormat.format(toMillis));
                toTimeParent.setOnClickListener(new FromTimeClickListener(this));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // All setup depends on the "data" argument. Without it, the views keep their layout state
        // and inputCard stays null.
        if (getArguments() != null) {
            String msg = getArguments().getString("data");
            // The JSON payload must parse to a Hashtable. Absent keys leave their locals at null
            // or 0, except skippable, which defaults to true.
            Hashtable map = (Hashtable) JsonUtils.parse(msg);
            ChatMessage2.InputCard inputCard = null;
            if (map.containsKey("input_card")) {
                Hashtable input = (Hashtable) map.get("input_card");
                inputCard = new ChatMessage2.InputCard(input);
            }
            ChatMessage2.DisplayCard displayCard = null;
            if (map.containsKey("display_card")) {
                Hashtable display = (Hashtable) map.get("display_card");
                displayCard = new ChatMessage2.DisplayCard(display);
            }
            ArrayList<Hashtable<String, String>> suggArrList = null;
            if (map.containsKey("suggestions")) {
                suggArrList = (ArrayList<Hashtable<String, String>>) map.get("suggestions");
            }
            boolean hand_off = false;
            if (map.containsKey("hand_off")) {
                hand_off = (boolean) map.get("hand_off");
            }
            ChatMessage2.HandoffConfig handoffConfig = null;
            if (map.containsKey("handoff_config")) {
                Hashtable config = (Hashtable) map.get("handoff_config");
                handoffConfig = new ChatMessage2.HandoffConfig(config);
            }
            ChatMessage2.CardData cardData = null;
            if (map.get("card_data") instanceof Hashtable) {
                Hashtable data = (Hashtable) map.get("card_data");
                cardData = new ChatMessage2.CardData(data);
            }
            int typingDelay = StringUtils.toInt(map.get("typing_delay"));
            boolean skippable = true;
            if (map.containsKey("skippable")) {
                skippable = (boolean) map.get("skippable");
            }
            boolean isFormMsg = false;
            isFormMsg = StringUtils.toBoolean(map.get("form_msg"));
            String action = null;
            if (map.containsKey("action")) {
                action = (String) map.get("action");
            }
            ArrayList<Hashtable<String, String>> campaignSuggArrList = null;
            if (map.containsKey("campaign_suggestions")) {
                campaignSuggArrList = (ArrayList<Hashtable<String, String>>) map.get("campaign_suggestions");
            }
            boolean hideInput = StringUtils.toBoolean(map.get("hide_input"));
            String resource_type = null;
            if (map.containsKey("resource_type")) {
                resource_type = StringUtils.toStringValue(map.get("resource_type"));
            }
            Hashtable creator = null;
            if (map.containsKey("creator")) {
                creator = (Hashtable) map.get("creator");
            }
            Hashtable last_modifier = null;
            if (map.containsKey("last_modifier")) {
                last_modifier = (Hashtable) map.get("last_modifier");
            }
            String title = null;
            if (map.containsKey("title")) {
                title = StringUtils.toStringValue(map.get("title"));
            }
            String id = null;
            if (map.containsKey("id")) {
                id = StringUtils.toStringValue(map.get("id"));
            }
            String behaviour = null;
            if (map.containsKey("behaviour")) {
                behaviour = StringUtils.toStringValue(map.get("behaviour"));
            }
            Hashtable operation_user = null;
            if (map.containsKey("operation_user")) {
                operation_user = (Hashtable) map.get("operation_user");
            }
            long last_modified_time = 0;
            if (map.containsKey("last_modified_time")) {
                last_modified_time = StringUtils.toLong(map.get("last_modified_time"));
            }
            long created_time = 0;
            if (map.containsKey("created_time")) {
                created_time = StringUtils.toLong(map.get("created_time"));
            }
            Boolean allow_typing = null;
            if (map.containsKey("allow_typing")) {
                allow_typing = StringUtils.toBoolean(map.get("allow_typing"));
            }
            // Only the input card is kept on the fragment. Its fields are dereferenced from here
            // on, so the payload must carry an input_card entry.
            this.inputCard = inputCard;

            String label = inputCard.label;
            doneLabel = inputCard.selectLabel;

            // A card without a label gets the schedule string resource as its title.
            if (label == null) {
                toolbar.setTitle(R.string.livechat_widgets_calendar_schedule);
            } else {
                toolbar.setTitle(label);
            }
            // Relies on the toolbar's first child being its title TextView once a title has been
            // set.
            TextView titleTextView = (TextView) toolbar.getChildAt(0);
            titleTextView.setTypeface(UiUtils.typeface);

            // A type of "calendar", in any letter case, means a single date with an optional time.
            // Any other type is a range with from and to titles. In range mode only the time rows
            // are toggled here, and the date rows keep the visibility the layout gives them.
            if (inputCard.type.equalsIgnoreCase("calendar")) {
                fromDateTitle.setText(R.string.livechat_widgets_calendar_setdate);
                fromTimeTitle.setText(R.string.livechat_widgets_calendar_settime);
                fromDateParent.setVisibility(View.VISIBLE);
                if (inputCard.time) {
                    fromTimeParent.setVisibility(View.VISIBLE);
                } else {
                    fromTimeParent.setVisibility(View.GONE);
                }
                toDateParent.setVisibility(View.GONE);
                toTimeParent.setVisibility(View.GONE);
            } else {
                if (inputCard.time) {
                    fromTimeParent.setVisibility(View.VISIBLE);
                    toTimeParent.setVisibility(View.VISIBLE);
                } else {
                    fromTimeParent.setVisibility(View.GONE);
                    toTimeParent.setVisibility(View.GONE);
                }
                fromDateTitle.setText(R.string.livechat_widgets_calendar_fromdate);
                fromTimeTitle.setText(R.string.livechat_widgets_calendar_fromtime);
                toDateTitle.setText(R.string.livechat_widgets_calendar_todate);
                toTimeTitle.setText(R.string.livechat_widgets_calendar_totime);
            }

            if (fromDateParent.getVisibility() == View.VISIBLE) {
                if (fromDate == null) {
                    // A relative from value (leading + or -) is not applied as an offset here; the
                    // start is just the current moment. Any other from value is read as epoch
                    // milliseconds.
                    if (inputCard.from == null || (inputCard.from != null && (inputCard.from.startsWith("+") || inputCard.from.startsWith("-")))) {
                        fromDate = new Date();
                    } else {
                        long longFromDate = StringUtils.toLong(inputCard.from);
                        fromDate = new Date(longFromDate);
                    }
                }
                SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
                fromDateText.setText(format.format(fromDate));
                fromDateParent.setOnClickListener(new DateClickListener(this));
                if (inputCard.time) {
                    if (fromTimeParent.getVisibility() == View.VISIBLE) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        // A nonzero fromMillis is left alone, so only the first setup copies the
                        // start date's time into it.
                        if (fromMillis==0)
                            fromMillis = fromDate.getTime();
                        fromTimeText.setText(timeFormat.format(fromMillis));
                        fromTimeParent.setOnClickListener(new TimeClickListener(this));
                    }
                }
            }
            // Must come after the start is set up, because the end's default and bounds are
            // computed from fromDate.
            refreshToDate();
            if (inputCard.tz) {
                timeZoneParent.setVisibility(View.VISIBLE);
                timeZoneTitle.setText(R.string.livechat_widgets_calendar_timezone);
                // Starts from the device's current zone. The label is the gmt value followed by
                // the zone name, and TimeZoneSelectedListener rebuilds it the same way.
                timeZoneInfo = TimeZones.getCurrentZone();
                String tzText = StringUtils.toStringValue(timeZoneInfo.get("gmt")) + " " + StringUtils.toStringValue(timeZoneInfo.get("name"));
                timeZoneText.setText(tzText);
                timeZoneParent.setOnClickListener(new TimeZoneClickListener(this));
            } else {
                timeZoneParent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears any items the host activity added so only the calendar menu shows. Its first item
        // is then retitled.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.siq_menu_calendar, menu);

        Typeface typeface = UiUtils.typeface;
        TitleFontSpan spannableTitle = new TitleFontSpan(typeface);
        if (getContext()!=null) {
            // A nonempty doneLabel replaces the done string. The whole title gets the shared
            // typeface through a span, and the step is skipped while no context is attached.
            String menuTitle = getContext().getString(R.string.livechat_widgets_done);
            if (doneLabel!=null && doneLabel.length()>0)
                menuTitle = doneLabel;
            SpannableString menuSpannable = new SpannableString(menuTitle);
            menuSpannable.setSpan(spannableTitle, 0, menuSpannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(0).setTitle(menuSpannable);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.siq_dialog_fragment_calender, container, false);
        toolbar = view.findViewById(R.id.siq_dialog_toolbar);
        // The dialog's toolbar becomes the activity's support action bar, so the home button and
        // menu items set up here are delivered to onOptionsItemSelected.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            int iconId;
            // The cancel icon follows the theme name: the light variant only for a LIGHT theme,
            // the dark one otherwise.
            if("LIGHT".equalsIgnoreCase(ThemeColors.getThemeName(toolbar.getContext()))){
                iconId = R.drawable.salesiq_vector_cancel_light;
            }else{
                iconId = R.drawable.salesiq_vector_cancel_dark;
            }
            actionBar.setHomeAsUpIndicator(iconId);
        }
        fromDateParent = view.findViewById(R.id.siq_calender_from_date_parent);
        fromTimeParent = view.findViewById(R.id.siq_calender_from_time_parent);
        toDateParent = view.findViewById(R.id.siq_calender_to_date_parent);
        toTimeParent = view.findViewById(R.id.siq_calender_to_time_parent);
        timeZoneParent = view.findViewById(R.id.siq_calender_tz_parent);

        fromDateTitle = view.findViewById(R.id.siq_from_date_title);
        fromDateTitle.setTypeface(UiUtils.typeface);
        fromDateText = view.findViewById(R.id.siq_from_date);
        fromDateText.setTypeface(UiUtils.typeface);
        fromTimeTitle = view.findViewById(R.id.siq_from_time_title);
        fromTimeTitle.setTypeface(UiUtils.typeface);
        fromTimeText = view.findViewById(R.id.siq_from_time);
        fromTimeText.setTypeface(UiUtils.typeface);
        toDateTitle = view.findViewById(R.id.siq_to_date_title);
        toDateTitle.setTypeface(UiUtils.typeface);
        toDateText = view.findViewById(R.id.siq_to_date);
        toDateText.setTypeface(UiUtils.typeface);
        toTimeTitle = view.findViewById(R.id.siq_to_time_title);
        toTimeTitle.setTypeface(UiUtils.typeface);
        toTimeText = view.findViewById(R.id.siq_to_time);
        toTimeText.setTypeface(UiUtils.typeface);
        timeZoneTitle = view.findViewById(R.id.siq_tz_title);
        timeZoneTitle.setTypeface(UiUtils.typeface);
        timeZoneText = view.findViewById(R.id.siq_tz);
        timeZoneText.setTypeface(UiUtils.typeface);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The toolbar shows the title, so the window's own title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The submit item reports the choice, while the home item only closes. Both reach
        // onBackPressed at the end; other items go to the default handling.
        if (id == R.id.siq_submit) {
            // submitValues holds the card type and, under value, a JSON string of valueHashtable
            // with raw epoch millis and zone fields. The readable text built below goes to
            // callback.onResult as a separate argument.
            Hashtable<String, Object> submitValues = new Hashtable<>();
            submitValues.put("type", inputCard.type);

            Hashtable<String, Object> valueHashtable = new Hashtable<>();
            if (inputCard.tz) {
                if (timeZoneInfo != null) {
                    valueHashtable.put("tz", StringUtils.toStringValue(timeZoneInfo.get("gmt")));
                    valueHashtable.put("time_zone_id", StringUtils.toStringValue(timeZoneInfo.get("id")));
                }
            }
            String value = "";
            // Single date: the text uses the card's format pattern, or MMM dd, yyyy when there is
            // none.
            if (inputCard.type.equalsIgnoreCase("calendar")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                if (inputCard.format != null) {
                    try {
                        dateFormat = new SimpleDateFormat(inputCard.format, Locale.getDefault());
                    } catch (Exception e) {
                        ThreadPoolExecutor executor = StringUtils.executor;
                        boolean debugLogging = SdkState.debugLogging;
                    }
                }

                value = dateFormat.format(fromDate);

                // The raw start millis are always sent under time. The time of day is added to the
                // text only with the default date pattern; with a custom format, the text holds
                // only what that pattern prints.
                if (inputCard.time) {
                    valueHashtable.put("time", String.valueOf(fromDate.getTime()));

                    if (inputCard.format == null){
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        String timeFormatted = timeFormat.format(fromDate);
                        value = value + " " + timeFormatted;
                    }
                }
            } else {
                // Range: from_time and to_time carry both instants as millisecond strings.
                valueHashtable.put("from_time", String.valueOf(fromDate.getTime()));
                valueHashtable.put("to_time", String.valueOf(toDate.getTime()));
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                if (inputCard.format != null) {
                    try {
                        dateFormat = new SimpleDateFormat(inputCard.format, Locale.getDefault());
                    } catch (Exception e) {
                        ThreadPoolExecutor executor = StringUtils.executor;
                        boolean debugLogging = SdkState.debugLogging;
                    }
                }
                String fromDateFormatted = dateFormat.format(fromDate);
                String toDateFormatted = dateFormat.format(toDate);

                String timeFormatted;
                String toTimeFormatted;
                if (inputCard.time) {
                    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                    if (inputCard.timeformat != null) {
                        try {
                            timeFormat = new SimpleDateFormat(inputCard.timeformat, Locale.getDefault());
                        } catch (Exception e) {
                            ThreadPoolExecutor executor = StringUtils.executor;
                            boolean debugLogging = SdkState.debugLogging;
                        }
                    }
                    // Times are added to the text when a time pattern is given or no date pattern
                    // is; a date pattern alone leaves just the two dates. With defaults, a
                    // same-day range prints the date once, as D 09:00 AM - 10:30 AM, and a
                    // multi-day range prints D1 09:00 AM - D2 10:30 AM.
                    if (inputCard.timeformat!=null || inputCard.format==null) {
                        timeFormatted = timeFormat.format(fromDate);
                        // The end time is formatted from toMillis, the value shown in the end time
                        // row.
                        toTimeFormatted = timeFormat.format(toMillis);
                        if (fromDateFormatted.equalsIgnoreCase(toDateFormatted)) {
                            value = fromDateFormatted + " " + timeFormatted + " - " + toTimeFormatted;
                        } else {
                            value = fromDateFormatted + " " + timeFormatted + " - " + toDateFormatted + " " + toTimeFormatted;
                        }
                    } else {
                        value = fromDateFormatted + " - " + toDateFormatted;
                    }
                } else {
                    value = fromDateFormatted + " - " + toDateFormatted;
                }
            }

            // The zone's tz_name is appended after a comma, but only when a zone is known.
            if (inputCard.tz) {
                if (timeZoneInfo != null) {
                    String tzString = StringUtils.toStringValue(timeZoneInfo.get("tz_name"));
                    value += ", " + tzString;
                }
            }

            submitValues.put("value", JsonUtils.toJson(valueHashtable));
            callback.onResult(submitValues, value);
        } else if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Runs for both submit and home, closing this screen through the activity's back handling.
        getActivity().onBackPressed();
        return true;
    }

    /**
     * Receives the end date picked in the dialog opened by FromDateClickListener; owner.owner
     * reaches the fragment.
     */
    public final class DateSetListener implements DatePickerDialog.OnDateSetListener {
        FromDateClickListener owner;
        public DateSetListener(FromDateClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar dateCal = Calendar.getInstance();
            // Keeps the end's current time of day and replaces only year, month and day. A
            // toMillis of 0 falls back to toDate's time.
            dateCal.setTimeInMillis(owner.owner.toMillis == 0 ? owner.owner.toDate.getTime() : owner.owner.toMillis);
            dateCal.set(year, month, dayOfMonth);

            owner.owner.toMillis = dateCal.getTimeInMillis();
            owner.owner.toDate = new Date(owner.owner.toMillis);

            SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
            owner.owner.toDateText.setText(format.format(owner.owner.toDate));
            // Applies the same-day minute rule again, because the new end day may now equal the
            // start's.
            owner.owner.refreshToTime();
        }
    }

    /**
     * Opens a date picker for the end date, seeded with the current end and limited by the start
     * and the card's to value.
     */
    public final class FromDateClickListener implements View.OnClickListener {
        CalendarDialogFragment owner;
        public FromDateClickListener(CalendarDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(owner.toDate);

            int dateYear = currentDate.get(Calendar.YEAR);
            int dateMonth = currentDate.get(Calendar.MONTH);
            int dateDay = currentDate.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DateSetListener(this), dateYear, dateMonth, dateDay);
            // The lower limit matches refreshToDate: the start day itself when times are used,
            // otherwise the day after the start.
            if (inputCard.time) {
                datePickerDialog.getDatePicker().setMinDate(fromDate.getTime());
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(fromDate);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                datePickerDialog.getDatePicker().setMinDate(cal.getTimeInMillis());
            }
            // The card's to value sets an upper limit. With a leading + or - it is a day offset
            // from today, so a value read as 7 allows dates up to a week ahead; otherwise it is
            // epoch milliseconds.
            if (inputCard.to != null) {
                Calendar cal = Calendar.getInstance();
                long maxDate;
                if (inputCard.to.startsWith("+") || inputCard.to.startsWith("-")) {
                    int plus = StringUtils.toInt(inputCard.to);
                    cal.add(Calendar.DAY_OF_MONTH, plus);
                    maxDate = cal.getTimeInMillis();
                } else {
                    maxDate = StringUtils.toLong(inputCard.to);

                }
                datePickerDialog.getDatePicker().setMaxDate(maxDate);
            }
            datePickerDialog.show();
        }
    }

    /**
     * Opens the end time picker at the end's current hour and minute, styled with the dialog theme
     * from the end time row's context.
     */
    public final class FromTimeClickListener implements View.OnClickListener {
        CalendarDialogFragment owner;
        public FromTimeClickListener(CalendarDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(toMillis);

            int dateHour = currentDate.get(Calendar.HOUR_OF_DAY);
            int dateMinute = currentDate.get(Calendar.MINUTE);
            int dateMonth = currentDate.get(Calendar.MONTH);
            int dateDay = currentDate.get(Calendar.DAY_OF_MONTH);

            CustomTimePickerDialog timePickerDialog = new CustomTimePickerDialog(getContext(), ThemeColors.getDialogThemeId(toTimeParent.getContext()), new TimeSetListener(this), dateHour, dateMinute);

            // Minimum and maximum selectable time
            Calendar minTime = Calendar.getInstance();
            // The earliest allowed end is one minute after the start, the same gap refreshToTime
            // enforces.
            minTime.setTimeInMillis(fromMillis+(1000 * 60));
            int minHour = minTime.get(Calendar.HOUR_OF_DAY);
            int minMinute = minTime.get(Calendar.MINUTE);
            int minMonth = minTime.get(Calendar.MONTH);
            int minDay = minTime.get(Calendar.DAY_OF_MONTH);
            // These bounds are passed only when the end falls on the same year, month and day as
            // start plus one minute.
            if (minTime.get(Calendar.YEAR)==currentDate.get(Calendar.YEAR) && minMonth==dateMonth && minDay==dateDay){
                timePickerDialog.hour = minHour;
                timePickerDialog.minute = minMinute;
                // Only an absolute to value also caps the hour and minute; a relative offset sets
                // no time cap.
                if (inputCard.to!=null && !inputCard.to.startsWith("+") && !inputCard.to.startsWith("-")) {
                    Calendar maxTime = Calendar.getInstance();
                    maxTime.setTimeInMillis(StringUtils.toLong(inputCard.to));
                    int maxHour = maxTime.get(Calendar.HOUR_OF_DAY);
                    int maxMinute = maxTime.get(Calendar.MINUTE);
                    timePickerDialog.maxHour = maxHour;
                    timePickerDialog.maxMinute = maxMinute;
                }
            }

            timePickerDialog.show();
        }
    }

    /**
     * Writes the picked hour and minute into the end date, keeping its day and seconds. Unlike
     * DateSetListener, it does not call refreshToTime.
     */
    public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        FromTimeClickListener owner;
        public TimeSetListener(FromTimeClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(owner.owner.toDate);

            currentDate.set(Calendar.MINUTE, minute);
            currentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);

            owner.owner.toMillis = currentDate.getTimeInMillis();
            owner.owner.toDate = new Date(owner.owner.toMillis);

            // Formats the outer field toMillis, which now equals the value just stored.
            toTimeText.setText(timeFormat.format(toMillis));

        }
    }

    /**
     * Pushes a TimezonePickerFragment over the activity's content view. Adding it to the back
     * stack lets back remove the picker again.
     */
    public final class TimeZoneClickListener implements View.OnClickListener {
        CalendarDialogFragment owner;
        public TimeZoneClickListener(CalendarDialogFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            TimezonePickerFragment timeZoneFragment = new TimezonePickerFragment();
            // The callback is attached before commit so the picker can report its choice.
            timeZoneFragment.callback = new TimeZoneSelectedListener(this);
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();

            fragmentTransaction.add(android.R.id.content, timeZoneFragment, null);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Stores the picked zone map, so submit reads its gmt, id and tz_name, and rebuilds the label
     * from gmt and name as onActivityCreated does.
     */
    public final class TimeZoneSelectedListener implements TimeZoneCallback {
        TimeZoneClickListener owner;
        public TimeZoneSelectedListener(TimeZoneClickListener owner) {
            this.owner = owner;
        }

        @Override
        public void onTimeZoneSelected(Map<String, Object> data) {
            owner.owner.timeZoneInfo = data;
            String tzText = StringUtils.toStringValue(data.get("gmt")) + " " + StringUtils.toStringValue(data.get("name"));
            owner.owner.timeZoneText.setText(tzText);
        }
    }
}
