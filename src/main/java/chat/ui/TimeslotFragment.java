/*
 * Shows a dialog that lets the user pick a time slot from an input card passed as JSON in the
 * "data" argument, then reports the choice through resultCallback. onCreateView inflates the
 * layout, installs the toolbar as the activity's action bar and finds the views.
 * onActivityCreated, which runs afterwards, parses the card, titles the toolbar, fills the list
 * adapter and shows the time zone row when the card asks for one. The Done menu item builds a
 * result map from the date, slot and zone, hands it on and goes back. The zone row opens a picker
 * whose callback replaces timezoneInfo.
 */
package chat.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import app.chat.ui.TimeslotAdapter;
import chat.listener.ActionCallback;
import callbacks.TimeZoneCallback;
import chat.sync.UiUtils;
import json.JsonUtils;
import app.chat.ChatMessage2;
import app.chat.OptionSet;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.chat.util.TimeZones;
import app.chat.util.TitleFontSpan;

public class TimeslotFragment extends DialogFragment {
    public Toolbar toolbar;
    
    public RelativeLayout timezoneParent;
    public TextView timezoneTitle;
    public TextView timezoneText;
    
    /**
     * Zone currently shown in the row. At submit its "gmt" value goes into the result and its
     * "tz_name" into the display text, and a choice in the picker replaces it.
     */
    public Map<String, Object> timezoneInfo;
    
    public RecyclerView timeslotList;
    public TimeslotAdapter timeslotAdapter;
    
    /**
     * Set to today's date for a "timeslots" card. For other card types it is taken from the
     * adapter's selection at submit time.
     */
    public String selectedDate;
    public String selectedSlot;
    
    /**
     * Card parsed in onActivityCreated. Its type, tz flag and slots decide both how the list is
     * built and what the submitted result contains.
     */
    public ChatMessage2.InputCard inputCard;
    
    /**
     * Receives the result map and its display text when Done is pressed with a selection.
     */
    public ActionCallback resultCallback;
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null) {
            String data = args.getString("data");
            // Each optional key is read only when present, so an absent key leaves its default of
            // null, false or -1. Of these values, only the input card is kept on the fragment.
            Hashtable<String, Object> request = (Hashtable<String, Object>) JsonUtils.parse(data);
            ChatMessage2.InputCard inputCard = null;
            if(request.containsKey("input_card")) inputCard = new ChatMessage2.InputCard((Hashtable<String, Object>) request.get("input_card"));
            ChatMessage2.DisplayCard displayCard = null;
            if(request.containsKey("display_card")) displayCard = new ChatMessage2.DisplayCard((Hashtable<String, Object>) request.get("display_card"));
            ArrayList<String> suggestions = (ArrayList<String>) request.get("suggestions");
            boolean hand_off = false;
            if(request.containsKey("hand_off")) hand_off = (Boolean) request.get("hand_off");
            ChatMessage2.HandoffConfig handoff_config = null;
            if(request.containsKey("handoff_config")) handoff_config = new ChatMessage2.HandoffConfig((Hashtable<String, Object>) request.get("handoff_config"));
            ChatMessage2.CardData card_data = null;
            if(request.get("card_data") instanceof Hashtable) card_data = new ChatMessage2.CardData((Hashtable<String,Object>)request.get("card_data"));
            int typing_delay = StringUtils.toInteger(request.get("typing_delay"));
            boolean skippable = false;
            if(request.containsKey("skippable")) skippable = (Boolean) request.get("skippable");
            String form_msg = StringUtils.asString(request.get("form_msg"));
            String action = null;
            if(request.containsKey("action")) action = (String) request.get("action");
            ArrayList<String> campaignSuggestions = (ArrayList<String>) request.get("campaign_suggestions");
            String hide_input = StringUtils.asString(request.get("hide_input"));
            String resource_type = null;
            if(request.containsKey("resource_type")) resource_type = StringUtils.toStringValue(request.get("resource_type"));
            Hashtable<String, Object> creator = null;
            if(request.containsKey("creator")) creator = (Hashtable<String, Object>) request.get("creator");
            Hashtable<String, Object> last_modifier = null;
            if(request.containsKey("last_modifier")) last_modifier = (Hashtable<String, Object>) request.get("last_modifier");
            String title = null;
            if(request.containsKey("title")) title = StringUtils.toStringValue(request.get("title"));
            String id = null;
            if(request.containsKey("id")) id = StringUtils.toStringValue(request.get("id"));
            String behaviour = null;
            if(request.containsKey("behaviour")) behaviour = StringUtils.toStringValue(request.get("behaviour"));
            Hashtable<String, Object> operation_user = null;
            if(request.containsKey("operation_user")) operation_user = (Hashtable<String, Object>) request.get("operation_user");
            long last_modified_time = -1l;
            if(request.containsKey("last_modified_time")) last_modified_time = StringUtils.toLong(request.get("last_modified_time"));
            long created_time = -1l;
            if(request.containsKey("created_time")) created_time = StringUtils.toLong(request.get("created_time"));
            String allow_typing = null;
            if(request.containsKey("allow_typing")) allow_typing = StringUtils.asString(request.get("allow_typing"));
            
            this.inputCard = inputCard;
            
            // Falls back to the generic timeslot label when the card has no label.
            if(inputCard.label==null){
                toolbar.setTitle(R.string.livechat_widgets_timeslot_button);
            }
            else{
                toolbar.setTitle(inputCard.label);
            }
            ((TextView)toolbar.getChildAt(0)).setTypeface(UiUtils.regularTypeface);
            ArrayList<OptionSet> arrayList = new ArrayList<>();
            // A "timeslots" card becomes a single group of slots labelled with today's date in
            // dd/MM/yyyy form. Any other type becomes one group per key of slotsMap, with the key
            // as the group's label.
            if(inputCard.type.equalsIgnoreCase("timeslots")){
                String todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());
                selectedDate = todayDate;
                arrayList.add(new OptionSet(todayDate, inputCard.slots));
            }
            else{
                for (Object key : inputCard.slotsMap.keySet()) {
                    arrayList.add(new OptionSet(String.valueOf(key), (ArrayList) inputCard.slotsMap.get(key)));
                }
            }
            
            timeslotAdapter = new TimeslotAdapter(arrayList);
            timeslotList.setLayoutManager(new LinearLayoutManager(getContext()));
            timeslotList.setAdapter(timeslotAdapter);
            
            // When the card asks for a zone, the row starts out showing the device's current zone
            // as "gmt name" and opens the picker on tap. Otherwise the row is hidden and no zone
            // goes into the result.
            if(inputCard.tz){
                timezoneParent.setVisibility(View.VISIBLE);
                timezoneTitle.setText(R.string.livechat_widgets_calendar_timezone);
                timezoneInfo = TimeZones.getCurrentZone();
                String displayHourVal = StringUtils.toStringValue(timezoneInfo.get("gmt"));
                String tzName = StringUtils.toStringValue(timezoneInfo.get("name"));
                timezoneText.setText(String.format("%s %s", displayHourVal, tzName));
                timezoneParent.setOnClickListener(new TimezoneClickListener(this));
            }
            else{
                timezoneParent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clears items added by the host activity so that only the calendar menu shows. It then
        // restyles item 0's Done title with the regular typeface; without a context the title
        // stays as inflated.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.siq_menu_calendar, menu);
        SpannableString spanString = null;
        TitleFontSpan origTitleFontSpan = new TitleFontSpan(UiUtils.regularTypeface);
        Context mContext = getContext();

        if (mContext != null) {
            spanString = new SpannableString(mContext.getString(R.string.livechat_widgets_done));
            spanString.setSpan(origTitleFontSpan, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.getItem(0).setTitle(spanString);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.siq_dialog_fragment_timeslot, container, false);
        toolbar = rootview.findViewById(R.id.siq_dialog_toolbar);
        
        toolbar.setElevation(UiUtils.dp(7));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if ("LIGHT".equalsIgnoreCase(ThemeColors.getThemeName(toolbar.getContext()))) {
                actionBar.setHomeAsUpIndicator(R.drawable.salesiq_vector_cancel_light);
            }
            else {
                actionBar.setHomeAsUpIndicator(R.drawable.salesiq_vector_cancel_dark);
            }
        }
        
        timezoneParent = rootview.findViewById(R.id.siq_timeslot_tz_parent);
        
        timezoneTitle = rootview.findViewById(R.id.siq_tz_title);
        timezoneTitle.setTypeface(UiUtils.boldTypeface);
        
        timezoneText = rootview.findViewById(R.id.siq_tz);
        timezoneText.setTypeface(UiUtils.regularTypeface);
        
        timeslotList = rootview.findViewById(R.id.siq_timeslot_list);
        // Required so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        return rootview;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Submit goes ahead only when a date and slot are already set or the adapter holds a
        // non-empty selection. Otherwise a Done press fails the home check and falls through to
        // super.
        if(item.getItemId() == R.id.siq_submit && ( (selectedDate!=null && selectedSlot!=null) || (timeslotAdapter!=null && timeslotAdapter.selectedSlot.length()>0))) {
            Hashtable<String, Object> finalObject = new Hashtable<String, Object>();
            finalObject.put("type", inputCard.type);
            Hashtable<String, Object> value = new Hashtable<String, Object>();
            if(inputCard.tz){
                value.put("tz", StringUtils.toStringValue(timezoneInfo.get("gmt")));
            }
            
            String selected_date_time = "";
            
            String displayText = "";
            
            // The adapter's selection holds the date and the slot separated by a space
            if(timeslotAdapter!=null && timeslotAdapter.selectedSlot.length()>0){
                // Example for a non-"timeslots" card: the selection "Mon 9am" gives selectedDate
                // "Mon" and selectedSlot "9am". A "timeslots" card keeps today's date and takes
                // only the slot part.
                String[] slotParts = timeslotAdapter.selectedSlot.split(" ");
                if(inputCard.type.equalsIgnoreCase("timeslots")){
                    selectedSlot = slotParts[1];
                }
                else{
                    selectedDate = slotParts[0];
                    selectedSlot = slotParts[1];
                }
            }
            
            // A "timeslots" value sends only the slot, since its date is today. Other types send
            // "date slot": in the example, slot "Mon 9am" and display text "Mon 9AM".
            if(inputCard.type.equalsIgnoreCase("timeslots")){
                value.put("slot", selectedSlot);
                selected_date_time = selectedSlot.toUpperCase();
            }
            else{
                value.put("slot", selectedDate + " " + selectedSlot);
                selected_date_time = selectedDate + " " + selectedSlot.toUpperCase();
            }
            
            // The value map is stored as a JSON string inside the result rather than nested as a
            // map.
            finalObject.put("value", JsonUtils.toJson(value));
            // With a zone, the display text appends its "tz_name" after a comma, for example "Mon
            // 9AM, " followed by that name.
            if(inputCard.tz){
                displayText = "" + selected_date_time + ", " + StringUtils.toStringValue(timezoneInfo.get("tz_name"));
            }
            else{
                displayText = selected_date_time;
            }
            resultCallback.onResult(finalObject, displayText);
            // Closes the dialog through the activity's back handling once the result has been
            // delivered.
            getActivity().onBackPressed();
            return true;
        }else if(item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The toolbar supplies the title, so the dialog window's own title bar is removed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    public static final class TimezoneClickListener implements View.OnClickListener {
        public final TimeslotFragment fragment;

        public TimezoneClickListener(TimeslotFragment f) {
            fragment = f;
        }

        @Override
        public void onClick(View v) {
            // Adds the picker over the activity's content view and puts it on the back stack, so
            // Back pops the picker.
            FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
            TimezonePickerFragment f = new TimezonePickerFragment();
            f.callback = new TimezoneSelectListener(this);
            androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(android.R.id.content, f, null);
            transaction.addToBackStack(null);
            transaction.commit();
        }

        public static final class TimezoneSelectListener implements TimeZoneCallback {
            public final TimezoneClickListener clickListener;

            public TimezoneSelectListener(TimezoneClickListener l) {
                clickListener = l;
            }

            @Override
            public void onTimeZoneSelected(Map<String, Object> info) {
                // Storing the picked zone here is what makes a later submit use it for "tz" and
                // for the display text. The row then shows the zone's "gmt" and "name" values.
                clickListener.fragment.timezoneInfo = info;
                String displayHourVal = StringUtils.toStringValue(info.get("gmt"));
                String tzName = StringUtils.toStringValue(info.get("name"));
                clickListener.fragment.timezoneText.setText(String.format(Locale.US, "%s %s", displayHourVal, tzName));
            }
        }
    }
}
