/*
 * Draws dropdown selections for a DropdownCardViewHolder as removable chips inside a FlowLayout.
 * renderChips() first clears the chips. It then either appends the holder's selectedLabel to the
 * list and redraws, or inflates one chip per list entry, hiding the input container while chips
 * show. Each chip's cancel icon toggles its label in the shared list and refreshes the holder's
 * adapter. When the list empties, it clears selectedLabel.
 */
package chat.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;
import chat.widget.DropdownCardViewHolder.DropdownSelectionListener;

public final class ChipsRenderer implements DropdownSelectionListener {

    public final DropdownCardViewHolder host;
    public final FlowLayout chipLayout;
    public final View container;
    public final TextView inputView;

    /**
     * Changes the list passed in. The listener is cast to ChipsRenderer, so it must be one;
     * callers pass this instance so that it redraws itself.
     */
    public final void renderChips(ArrayList<String> list, DropdownSelectionListener listener) {
        String selected = host.selectedLabel;
        // Start from an empty, hidden chip area with the input in the tertiary text color; if no
        // chip is added, this state stays.
        chipLayout.removeAllViews();
        container.setVisibility(View.VISIBLE);
        chipLayout.setVisibility(View.GONE);
        inputView.setTextColor(ThemeColors.resolveColor(inputView.getContext(), android.R.attr.textColorTertiary));

        // A non-empty selected label not yet in the list is appended, then renderChips is called
        // again. On that second pass the label is already in the list, so the loop below draws
        // every chip. Example: list ["A"] with selected "B" becomes ["A", "B"] and shows two
        // chips.
        if(selected != null && selected.length() > 0 && !list.contains(selected)) {
            list.add(selected);
            inputView.setTextColor(ThemeColors.resolveColor(inputView.getContext(), R.attr.colorAccent));

            ArrayList items = list;
            // The recursive call below begins with removeAllViews(), so only the chips drawn by
            // that call stay on screen.
            View itemView = LayoutInflater.from(host.itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            LinearLayout parent = (LinearLayout) itemView.findViewById(R.id.siq_dropdown_chipview_layout);
            parent.setLayoutParams(params);
            // Chip background: dialog color, 20 dp corner radius and a 1.5 dp stroke in the chip
            // stroke color.
            parent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(parent.getContext(), R.attr.siq_dialog_background_color), UiUtils.dp(20.0F), UiUtils.dp(1.5F), ThemeColors.resolveColor(parent.getContext(), R.attr.siq_dropdown_chipview_strokecolor)));

            ImageView iconView = (ImageView) itemView.findViewById(R.id.siq_dropdown_chipview_icon);
            iconView.setColorFilter(ThemeColors.resolveColor(iconView.getContext(), R.attr.siq_cancel_iconcolor));

            final TextView textView = (TextView) itemView.findViewById(R.id.siq_dropdown_chipview_text);
            textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), android.R.attr.textColorPrimary));
            textView.setTypeface(UiUtils.regularTypeface);
            textView.setText(selected);

            // INVISIBLE keeps the input container's space in the layout while chips are shown over
            // it.
            container.setVisibility(View.INVISIBLE);
            chipLayout.setVisibility(View.VISIBLE);
            chipLayout.addView(itemView);

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    host.adapter.notifyDataSetChanged();
                    String label = StringUtils.normalize(textView.getText());
                    boolean contains = items.contains(label);
                    String value = StringUtils.normalize(textView.getText());
                    if(!contains) {
                        items.add(value);
                    } else {
                        items.remove(value);
                    }
                    if(items.isEmpty()) {
                        host.selectedLabel = null;
                    }
                }
            });

            ChipsRenderer listener2 = (ChipsRenderer) listener;
            listener2.renderChips(items, listener2);
            return;
        }

        int count = list.size();
        // Draws one chip per entry, and the input text turns to the accent color once any chip
        // exists. An empty list leaves the chip area hidden and the text tertiary.
        for(int i=0; i<count; i++) {
            inputView.setTextColor(ThemeColors.resolveColor(inputView.getContext(), R.attr.colorAccent));
            // Every chip's handler shares this one list, so a change made from one chip is seen by
            // all the others.
            final ArrayList items = list;
            View itemView = LayoutInflater.from(host.itemView.getContext()).inflate(R.layout.siq_dropdown_item_chipview, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            LinearLayout parent = (LinearLayout) itemView.findViewById(R.id.siq_dropdown_chipview_layout);
            parent.setLayoutParams(params);
            parent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(parent.getContext(), R.attr.siq_dialog_background_color), UiUtils.dp(20.0F), UiUtils.dp(1.5F), ThemeColors.resolveColor(parent.getContext(), R.attr.siq_dropdown_chipview_strokecolor)));

            ImageView iconView = (ImageView) itemView.findViewById(R.id.siq_dropdown_chipview_icon);
            iconView.setColorFilter(ThemeColors.resolveColor(iconView.getContext(), R.attr.siq_cancel_iconcolor));

            final TextView textView = (TextView) itemView.findViewById(R.id.siq_dropdown_chipview_text);
            textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), android.R.attr.textColorPrimary));
            textView.setTypeface(UiUtils.regularTypeface);
            textView.setText(list.get(i));

            container.setVisibility(View.INVISIBLE);
            chipLayout.setVisibility(View.VISIBLE);
            chipLayout.addView(itemView);

            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    host.adapter.notifyDataSetChanged();
                    String label = StringUtils.normalize(textView.getText());
                    // The label is compared after StringUtils.normalize; it is removed if found
                    // and added otherwise, so each tap toggles the entry.
                    boolean contains = items.contains(label);
                    String value = StringUtils.normalize(textView.getText());
                    if(!contains) {
                        items.add(value);
                    } else {
                        items.remove(value);
                    }
                    // Clearing the selection when the last chip goes keeps the next render from
                    // appending selectedLabel again.
                    if(items.isEmpty()) {
                        host.selectedLabel = null;
                    }
                    // Redraws with the updated list. Example: tapping "A" in ["A", "B"] leaves one
                    // chip, "B".
                    ChipsRenderer listener2 = (ChipsRenderer) listener;
                    listener2.renderChips(items, listener2);
                }
            });
        }
    }

    public ChipsRenderer(DropdownCardViewHolder host, FlowLayout chipLayout, View container, TextView inputView) {
        this.host = host;
        this.chipLayout = chipLayout;
        this.container = container;
        this.inputView = inputView;
    }
}
