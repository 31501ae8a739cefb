/*
 * Handles a tap on one option of a selection card. When the holder's card type is 9, it submits
 * the option at once to the holder's action handler as a "select" entry. Otherwise it toggles the
 * option in the holder's selection. Options with an id are stored as id/text entries in
 * selectedItems, and options without one as plain strings in selectedValues. Each toggle recolors
 * the option from the theme's selected or unselected attributes. After a toggle, the holder's
 * submit button is dimmed and detached when nothing is selected, and enabled with the holder as
 * its listener otherwise.
 */
package chat.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.ui.ChatFragment2;

import java.util.ArrayList;
import java.util.Hashtable;

public final class CardSelectClickListener implements View.OnClickListener {
    public final CardViewHolder2 parent;
    public final String value;
    public final String id;
    public final LinearLayout container;
    public final TextView label;
    /**
     * Maximum number of selected options; 0 means there is no limit.
     */
    public final int selectLimit;
    public final CardView cardView;

    public CardSelectClickListener(CardViewHolder2 parent, String value, String id, LinearLayout container, TextView label, int selectLimit, CardView cardView) {
        this.parent = parent;
        this.value = value;
        this.id = id;
        this.container = container;
        this.label = label;
        this.selectLimit = selectLimit;
        this.cardView = cardView;
    }

    @Override
    public final void onClick(View view) {
        ArrayList selectedItems;
        Hashtable entry;
        // Submits immediately and never touches the selection lists. The action handler is cast to
        // ChatFragment2, and the value is passed both inside the entry and as a separate argument.
        if (this.parent.cardType == 9) {
            if (this.parent.actions != null) {
                entry = new Hashtable();
                entry.put("type", "select");
                entry.put("value", this.value);
                // The id key is present only when an id exists, so the submitted entry has either
                // two or three keys.
                if (this.id != null) {
                    entry.put("id", this.id);
                }

                ((ChatFragment2) this.parent.actions).onSubmit(entry, this.value);
            }
        } else {
            CardView card = this.cardView;
            TextView textView = this.label;
            LinearLayout layout = this.container;
            int color;
            // Options with an id are matched case-insensitively against the "text" of stored
            // entries. Options without an id go through contains and remove on selectedValues,
            // which use exact equals.
            if (this.id != null) {
                boolean notFound = true;
                int index = 0;

                // Scans for an entry already holding this option's text. A match is removed
                // (deselect) and breaks out. Reaching the end of the list falls through to the
                // add-or-refuse step. Every path leaves the loop after one pass of that step.
                while (true) {
                    if (index < this.parent.selectedItems.size()) {
                        selectedItems = this.parent.selectedItems;
                        Hashtable item = (Hashtable) selectedItems.get(index);
                        // Null entries and entries whose text differs are skipped.
                        if (item == null || !this.value.equalsIgnoreCase(StringUtils.safeString((String) item.get("text")))) {
                            ++index;
                            continue;
                        }

                        selectedItems = this.parent.selectedItems;
                        selectedItems.remove(index);
                        notFound = false;
                        index = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor;
                        layout.setBackgroundColor(ThemeColors.resolveColor(layout.getContext(), index));
                        index = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_unselected_textcolor;
                        textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), index));
                        break;
                    }

                    if (notFound) {
                        color = this.selectLimit;
                        // Uses size == limit rather than >=. With a limit of 3 and three entries
                        // stored, a fourth option shows the toast and nothing changes; deselecting
                        // one first makes room again.
                        if (color != 0 && this.parent.selectedItems.size() == color) {
                            Toast.makeText(card.getContext(), com.zoho.livechat.android.R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                        } else {
                            entry = new Hashtable();
                            entry.put("id", this.id);
                            entry.put("text", this.value);
                            selectedItems = this.parent.selectedItems;
                            selectedItems.add(entry);
                            color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_selected_backgroundcolor;
                            layout.setBackgroundColor(ThemeColors.resolveColor(layout.getContext(), color));
                            color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_selected_textcolor;
                            textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), color));
                            break;
                        }
                    }
                    break;
                }

                // Checked after any toggle, including a refused add, so the button state always
                // follows the current list.
                if (this.parent.selectedItems.isEmpty()) {
                    // Alpha 0.38 greys out the button text. Clearing the listener stops an empty
                    // selection from being submitted.
                    this.parent.buttonText.setAlpha(0.38F);
                    this.parent.buttonLayout.setOnClickListener(null);
                    return;
                }
            } else {
                if (this.parent.selectedValues.contains(this.value)) {
                    this.parent.selectedValues.remove(this.value);
                    color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor;
                    layout.setBackgroundColor(ThemeColors.resolveColor(layout.getContext(), color));
                    color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_unselected_textcolor;
                    textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), color));
                } else {
                    color = this.selectLimit;
                    // Same limit rule as the id path, applied to the count of plain selected
                    // values.
                    if (color != 0 && this.parent.selectedValues.size() == color) {
                        Toast.makeText(card.getContext(), com.zoho.livechat.android.R.string.livechat_widgets_select_limit_exceed, Toast.LENGTH_SHORT).show();
                    } else {
                        this.parent.selectedValues.add(this.value);
                        color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_selected_backgroundcolor;
                        layout.setBackgroundColor(ThemeColors.resolveColor(layout.getContext(), color));
                        color = com.zoho.livechat.android.R.attr.siq_chat_card_multipleselection_selected_textcolor;
                        textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), color));
                    }
                }

                if (this.parent.selectedValues.isEmpty()) {
                    this.parent.buttonText.setAlpha(0.38F);
                    this.parent.buttonLayout.setOnClickListener(null);
                    return;
                }
            }

            // Reached only when at least one option is selected. The holder itself handles the
            // submit click.
            this.parent.buttonText.setAlpha(1.0F);
            this.parent.buttonLayout.setOnClickListener(this.parent);
        }
    }
}
