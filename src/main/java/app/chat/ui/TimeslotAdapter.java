/*
 * A two-level adapter for picking an appointment slot. The outer list has one row per day, with
 * the day's title and a four-column grid of times served by a nested TimeslotTimesAdapter. The
 * selection is a single "<day> <time>" string kept on the outer adapter and shared by every inner
 * adapter, so only one slot across all days can match it. TimeslotClickListener updates that
 * string and calls notifyDataSetChanged on the outer adapter. This rebinds every day and builds
 * new inner adapters, which repaint from the string.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.OptionSet;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class TimeslotAdapter extends RecyclerView.Adapter {
    // Selected slot as "<day> <time>", empty when nothing is selected
    public String selectedSlot = "";
    public final ArrayList<OptionSet> days;

    public TimeslotAdapter(ArrayList<OptionSet> days) {
        this.days = days;
    }

    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeslotDayHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_timeslot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimeslotDayHolder dayHolder = (TimeslotDayHolder) holder;
        // A new inner adapter is created on each bind; nothing is lost, because the selection
        // lives on this outer adapter rather than on the inner one.
        OptionSet day = days.get(position);
        dayHolder.titleView.setText(day.text);
        TimeslotTimesAdapter slotTimesAdapter =
                new TimeslotTimesAdapter(this, day.text, day.options);
        // Each day holder owns its own GridLayoutManager, because a layout manager can be attached
        // to only one RecyclerView at a time.
        dayHolder.slotList.setLayoutManager(dayHolder.slotLayoutManager);
        dayHolder.slotList.setAdapter(slotTimesAdapter);
    }

    /**
     * Static, so it keeps an explicit reference to the outer adapter in order to read and write
     * selectedSlot.
     */
    public static final class TimeslotTimesAdapter extends RecyclerView.Adapter {
        public final TimeslotAdapter parentAdapter;
        public final String day;
        /**
         * A raw list; each element is cast to String when it is bound.
         */
        public final ArrayList times;

        public TimeslotTimesAdapter(TimeslotAdapter parentAdapter, String day, ArrayList times) {
            this.parentAdapter = parentAdapter;
            this.day = day;
            this.times = times;
        }

        @Override
        public int getItemCount() {
            return times == null ? 0 : times.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeslotTimesHolder(
                    LayoutInflater.from(parent.getContext()).
                            inflate(R.layout.siq_item_timeslot_times, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TimeslotTimesHolder timeslotTimesHolder = (TimeslotTimesHolder) holder;
            // The formatted time is used both for display and for the selection key. Example: day
            // "Mon 12" and formatted time "10:00 AM" give the key "Mon 12 10:00 AM".
            String time = StringUtils.formatTime((String) times.get(position));
            timeslotTimesHolder.slotText.setText(time);
            // An exact string match with a single space between day and time;
            // TimeslotClickListener builds the key the same way.
            boolean isSelectedSlot = parentAdapter.selectedSlot.equals(day + " " + time);
            if (isSelectedSlot) {
                Context context = holder.itemView.getContext();
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(UiUtils.dpToPx(4.0F));
                shape.setColor(ThemeColors.resolveColor(context, R.attr.colorAccent));
                androidx.core.view.ViewCompat.setBackground(timeslotTimesHolder.parentLayout, shape);
                // The selected cell gets an accent-coloured rounded fill and white text.
                timeslotTimesHolder.slotText.setTextColor(Color.WHITE);
            } else {
                timeslotTimesHolder.parentLayout.getContext();
                GradientDrawable noSelectionShape = new GradientDrawable();
                noSelectionShape.setCornerRadius(UiUtils.dpToPx(4.0F));
                // The unselected cell gets a 1px grey outline with 4dp rounded corners and no
                // fill.
                noSelectionShape.setStroke(1, Color.parseColor("#545454"));
                androidx.core.view.ViewCompat.setBackground(timeslotTimesHolder.parentLayout, noSelectionShape);
            }

            // The listener is created per bind and captures the formatted time and this holder.
            timeslotTimesHolder.slotView.setOnClickListener(new TimeslotClickListener(this, time, timeslotTimesHolder));
        }

        /**
         * Caches the cell's container, clickable area and label.
         */
        public final class TimeslotTimesHolder extends RecyclerView.ViewHolder {
            public final LinearLayout parentLayout;
            public final RelativeLayout slotView;
            public final TextView slotText;

            public TimeslotTimesHolder(View view) {
                super(view);
                parentLayout = view.findViewById(R.id.siq_timeslot_parent);
                slotView = view.findViewById(R.id.siq_timeslot_view);
                slotText = view.findViewById(R.id.siq_timeslot_text);
                slotText.setTypeface(UiUtils.regularTypeface);
            }
        }
    }

    /**
     * Caches the day title and the nested slot list, and creates that list's four-column grid
     * manager once per holder.
     */
    public final class TimeslotDayHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final RecyclerView slotList;
        public final GridLayoutManager slotLayoutManager;

        public TimeslotDayHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.siq_timeslot_title);
            titleView.setTypeface(UiUtils.boldTypeface);
            slotList = view.findViewById(R.id.siq_timeslot_slot_layout);
            slotLayoutManager = new GridLayoutManager(view.getContext(), 4);
        }
    }
}
