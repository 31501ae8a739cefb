/*
 * Builds a dropdown card bubble with message text, an image view, a rounded text field and a
 * tinted arrow, sized to the suggestion width. Selection state lives on the holder
 * (selectedLabels, selectedLabel, multiSelect, selectionLimit) and is shared with DropdownAdapter,
 * which draws one checkbox row per item, and with the item click listeners, which reach the holder
 * through the adapter's owner field. filterItems narrows an item list by label text.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DropdownCardViewHolder extends MessageViewHolder {

    public final TextView dropdownEditText;
    public final RelativeLayout dropdownButtonParent;
    public final LinearLayout dropdownParent, typeDropdown;


    public final TextView text;
    public final ImageView image;
    /**
     * Labels currently picked, compared by exact string, so two items with the same label share
     * one checked state.
     */
    public final ArrayList<String> selectedLabels;
    public String query;
    /** The submit button's label, from the input card. */
    public String qSubmitLabel;
    public ArrayList<Hashtable> items = new ArrayList<>();
    public final ActionHandler cardListener;
    public final CardActionListener listener;
    /**
     * Not assigned here; the click listener calls its notifyDataSetChanged in single-select mode
     * to uncheck the other rows.
     */
    public DropdownAdapter adapter = null;
    /**
     * Cleared by the click listener when the item whose label matches it, ignoring case, is
     * deselected.
     */
    public String selectedLabel = null;
    public int position = 0;
    /**
     * true lets several labels be picked; false keeps at most one label in selectedLabels.
     */
    public boolean multiSelect = true;
    /**
     * 0 means no limit; otherwise a new pick is refused once selectedLabels reaches this size.
     */
    public int selectionLimit = 0;

    public DropdownCardViewHolder(View v, boolean fromOperator, ActionHandler cardListener, CardActionListener listener) {
        super(v, fromOperator);
        this.selectedLabels = new ArrayList<>();
        this.listener = listener;
        this.cardListener = cardListener;
        typeDropdown = v.findViewById(R.id.siq_chat_card_type_dropdown);

        typeDropdown.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        image = (ImageView) v.findViewById(R.id.siq_chat_card_image);
        text = v.findViewById(R.id.siq_chat_card_text);
        text.setTypeface(UiUtils.regularTypeface);
        enableLinks(text);

        dropdownEditText = v.findViewById(R.id.siq_chat_card_dropdown_edittext);
        Drawable bgDrawable = ThemeColors.roundedDrawable(ThemeColors.resolveColor(dropdownEditText.getContext(), R.attr.siq_chat_card_button_backgroundcolor), UiUtils.dpToPx(4), 0, 0);
        dropdownEditText.setBackground(bgDrawable);
        dropdownEditText.setTypeface(UiUtils.regularTypeface);

        dropdownParent = v.findViewById(R.id.siq_chat_card_dropdown_parent);
        dropdownButtonParent = (RelativeLayout) v.findViewById(R.id.siq_chat_card_dropdown_button_parent);
        ImageView iv = v.findViewById(R.id.siq_chat_card_dropdown_button);
        int contextColor = ThemeColors.resolveColor(iv.getContext(), R.attr.siq_dropdown_downarrow_iconcolor);
        iv.setColorFilter(contextColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Keeps items whose "label" contains the constraint, ignoring case; Pattern.quote makes
     * characters such as '.' or '(' match literally. For example "ap" keeps "Apple" and "Grape".
     * An empty constraint keeps every item, and an item with no "label" throws.
     */
    public static ArrayList filterItems(CharSequence constraint, ArrayList items) {
        Hashtable map = new Hashtable();
        ArrayList filteredItems = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            Hashtable item = (Hashtable) items.get(i);
            Pattern p = Pattern.compile(Pattern.quote(constraint.toString()), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(item.get("label").toString());
            if ((m.find())) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    public final class DropdownAdapter extends RecyclerView.Adapter<DropdownAdapter.DropdownItemViewHolder> {

        // Lets listeners outside this class reach the enclosing holder.
        final DropdownCardViewHolder owner = DropdownCardViewHolder.this;

        public ArrayList<Hashtable> items;
        public final DropdownSelectionListener selectionListener;

        /**
         * The renderer is stored as a DropdownSelectionListener, so ChipsRenderer must implement
         * that interface.
         */
        public DropdownAdapter(ArrayList data, ChipsRenderer selectionListener) {
            this.items = data;
            this.selectionListener = selectionListener;
        }

        @Override
        public int getItemCount() {
            return (items == null) ? 0 : items.size();
        }

        public final class DropdownItemViewHolder extends RecyclerView.ViewHolder {
            public final RelativeLayout itemParent;
            public final TextView labelView;
            public final AppCompatCheckBox checkBox;

            public DropdownItemViewHolder(View itemView) {
                super(itemView);
                itemParent = itemView.findViewById(R.id.siq_dropdown_item_parent);
                checkBox = itemView.findViewById(R.id.siq_dropdown_checkbox);
                labelView = itemView.findViewById(R.id.siq_dropdown_label_name);
                labelView.setTypeface(UiUtils.regularTypeface);
                labelView.setTextColor(ThemeColors.resolveColor(labelView.getContext(), R.attr.siq_forms_phone_code_list_text_color));
            }
        }

        @Override
        public DropdownItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_dropdown, parent, false);
            return new DropdownItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DropdownItemViewHolder holder, int position) {
            Hashtable item = items.get(position);

            holder.labelView.setText(StringUtils.asString(item.get("label")));
            boolean isSelected = selectedLabels.contains(StringUtils.asString(item.get("label")));
            // The checked state is set both ways because rows are recycled; a selected row also
            // re-renders the chips through the listener, cast to ChipsRenderer.
            if (!isSelected) {
                holder.checkBox.setChecked(false);
            } else {
                holder.checkBox.setChecked(true);
                ((ChipsRenderer) selectionListener).renderChips(selectedLabels, selectionListener);
            }
            // The row and its checkbox get separate OptionClickListener instances built from the
            // same arguments.
            OptionClickListener optionClickListener = new OptionClickListener(this, item, holder);
            holder.itemParent.setOnClickListener(optionClickListener);
            holder.checkBox.setOnClickListener(new OptionClickListener(this, item, holder));
        }

    }

    /**
     * Declares no methods; code that holds one casts it to ChipsRenderer or
     * DropdownSelectionHandler to render chips.
     */
    public interface DropdownSelectionListener {
    }
}
