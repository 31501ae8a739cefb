/*
 * Handles a tap on one time cell and toggles it as the single selection held by the outer adapter.
 * Tapping the selected slot again clears the selection to ""; tapping any other slot replaces the
 * selection. The tapped cell is repainted at once, and then the whole outer adapter is notified.
 * That rebind removes the highlight from a cell selected earlier, even one under a different day.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

public final class TimeslotClickListener implements View.OnClickListener {
    public final TimeslotAdapter.TimeslotTimesAdapter timesAdapter;
    public final String time;
    public final TimeslotAdapter.TimeslotTimesAdapter.TimeslotTimesHolder timeslotTimesHolder;

    public TimeslotClickListener(TimeslotAdapter.TimeslotTimesAdapter timesAdapter, String time, TimeslotAdapter.TimeslotTimesAdapter.TimeslotTimesHolder timeslotTimesHolder) {
        this.timesAdapter = timesAdapter;
        this.time = time;
        this.timeslotTimesHolder = timeslotTimesHolder;
    }

    // Toggles the selection of this slot and refreshes all slots
    @Override
    public final void onClick(View it) {
        TimeslotAdapter adapter = timesAdapter.parentAdapter;
        LinearLayout parentLayout;
        TextView slotText;
        Context context;
        // Builds the key exactly as TimeslotTimesAdapter does when binding. Example: day "Mon 12"
        // and time "10:00 AM" match a selectedSlot of "Mon 12 10:00 AM".
        if (adapter.selectedSlot.equals(timesAdapter.day + " " + time)) {
            // Deselecting sets the key back to "", which no real slot key equals.
            adapter.selectedSlot = "";
            parentLayout = timeslotTimesHolder.parentLayout;
            context = parentLayout.getContext();
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(UiUtils.dpToPx(4.0F));
            shape.setStroke(1, Color.parseColor("#545454"));
            androidx.core.view.ViewCompat.setBackground(parentLayout, shape);
        } else {
            // Overwrites any earlier selection, so at most one slot is ever selected across all
            // days.
            adapter.selectedSlot = timesAdapter.day + " " + time;
            parentLayout = timeslotTimesHolder.parentLayout;
            context = timeslotTimesHolder.itemView.getContext();
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(UiUtils.dpToPx(4.0F));
            shape.setColor(ThemeColors.resolveColor(context, R.attr.colorAccent));
            androidx.core.view.ViewCompat.setBackground(parentLayout, shape);
            slotText = timeslotTimesHolder.slotText;
            slotText.setTextColor(Color.WHITE);
        }
        // Rebinding every day is what repaints the cell that was selected before; the painting
        // above only covers the tapped cell.
        adapter.notifyDataSetChanged();
    }
}
