/*
 * Binds a phone input card: its text, an optional image and, when the message can be answered, a
 * number field with a country code and a send button. The country code and the typed text are kept
 * in the ChatMessageAdapter's metaCache map under "ccode" and "value". The send button joins the
 * code and the number, checks the result against Android's phone pattern, and either submits it
 * and clears metaCache or shows an error. CountryPickerClickListener opens a dialog that lists the
 * card's options as country codes.
 */
package holders;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.widget.MessageViewHolder;
import com.zoho.livechat.android.R;
import java.util.Hashtable;

/**
 * The phone input card (TYPE 29): a number field sent as {"type":"tel","value":...} when it looks
 * like a phone number, else an error under it.
 */
public final class PhoneInputHolder extends MessageViewHolder implements TextWatcher {
    public final ActionHandler submitHandler;
    /**
     * This holder uses the adapter only to read and write its metaCache map.
     */
    public final ChatMessageAdapter chatState;
    public final CardActionListener cardActions;
    public final LinearLayout inputContainer;
    public final ImageView iconView;
    public final TextView titleView;
    public final EditText phoneInput;
    public final LinearLayout phoneParent;
    public final RelativeLayout sendButton;
    public final TextView errorView;
    public final TextView countryCodeView;

    public PhoneInputHolder(View view, boolean fromOperator, ActionHandler submitHandler, ChatMessageAdapter chatState, CardActionListener cardActions) {
        super(view, fromOperator);
        this.submitHandler = submitHandler;
        this.chatState = chatState;
        this.cardActions = cardActions;
        inputContainer = view.findViewById(R.id.siq_chat_card_type_input_phone);
        iconView = view.findViewById(R.id.siq_chat_card_image);
        titleView = view.findViewById(R.id.siq_chat_card_text);
        titleView.setTypeface(UiUtils.typeface);
        phoneInput = view.findViewById(R.id.siq_chat_card_input_phone_edittext);
        phoneParent = view.findViewById(R.id.siq_chat_card_input_phone_parent);
        sendButton = view.findViewById(R.id.siq_chat_card_input_send_button);
        errorView = view.findViewById(R.id.siq_chat_card_input_errorview);
        countryCodeView = view.findViewById(R.id.siq_chat_card_input_phone_code);
    }

    @Override
    public void bind(ChatSession session, ChatMessage message, boolean canInteract) {
        super.bind(session, message, canInteract);
        ChatMessageAdapter.setMessageText(titleView, message.text, fromOperator);
        ChatMessage2 meta = message.msgMeta;
        if (meta != null && meta.displayCard != null && meta.displayCard.image != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(iconView, meta.displayCard.image, 12f);
            // Tapping the card's image hands the message to the CardActionListener.
            iconView.setOnClickListener(v -> cardActions.onCardClick(message));
        } else {
            iconView.setVisibility(View.GONE);
        }
        // A recycled holder may still show the previous card's error, so the error is hidden on
        // each bind.
        errorView.setVisibility(View.GONE);
        // The field appears only when the caller allows interaction and the message has an input
        // card; otherwise the whole phone row is hidden.
        if (canInteract && meta != null && meta.inputCard != null) {
            phoneParent.setVisibility(View.VISIBLE);
            phoneInput.setHint(meta.inputCard.placeholder);
            // The code comes from metaCache, so a code chosen earlier stays shown when the card
            // binds again. When there is no cache, the view is cleared.
            String code = chatState.metaCache == null ? null : chatState.metaCache.get("ccode");
            countryCodeView.setText(code);
            // The code view shows only when the card offers options to pick from.
            countryCodeView.setVisibility(meta.inputCard.options == null ? View.GONE : View.VISIBLE);
            countryCodeView.setOnClickListener(new CountryPickerClickListener(this, meta.inputCard.options));
            sendButton.setOnClickListener(v -> {
                // The code is read again at tap time, because it may have changed since bind.
                String ccode = chatState.metaCache == null ? null : chatState.metaCache.get("ccode");
                // For example, ccode "+1" and input " 555 0100 " give "+1 555 0100". With no
                // ccode, only the trimmed input is sent.
                String value = (ccode == null ? "" : ccode + " ") + phoneInput.getText().toString().trim();
                // A value that does not match Patterns.PHONE shows the error instead of being
                // sent.
                if (Patterns.PHONE.matcher(value).matches()) {
                    Hashtable values = new Hashtable();
                    values.put("type", "tel");
                    values.put("value", value);
                    submitHandler.onSubmit(values, value);
                    // metaCache is cleared after sending, so the code and the text do not carry
                    // over into the next phone card.
                    chatState.metaCache = null;
                } else {
                    errorView.setVisibility(View.VISIBLE);
                    // The card's first error message is used when it has one; otherwise the
                    // siq_phone_error string is shown.
                    errorView.setText(meta.inputCard.error != null && !meta.inputCard.error.isEmpty()
                            ? String.valueOf(meta.inputCard.error.get(0)) : phoneInput.getContext().getString(R.string.siq_phone_error));
                }
            });
        } else {
            phoneParent.setVisibility(View.GONE);
        }
        inputContainer.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Creates metaCache when it is absent and keeps its other keys, such as ccode.
        Hashtable<String, String> form = chatState.metaCache == null ? new Hashtable<>() : chatState.metaCache;
        form.put("value", s.toString());
        chatState.metaCache = form;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the error left by a failed send.
        errorView.setVisibility(View.GONE);
    }

    /** Opens the list of country codes the card offers (its options: {"label": "+1", "value": "Canada"}). */
    public static final class CountryPickerClickListener implements View.OnClickListener {
        public final PhoneInputHolder outer;
        public final java.util.ArrayList options;

        CountryPickerClickListener(PhoneInputHolder outer, java.util.ArrayList options) {
            this.outer = outer;
            this.options = options;
        }

        @Override
        public void onClick(View view) {
            // Each option becomes a SortablePair of its label and value, and the list is then
            // sorted by SortablePair's own ordering.
            java.util.ArrayList<app.chat.SortablePair> countries = new java.util.ArrayList<>();
            for (Object option : options) {
                Hashtable entry = (Hashtable) option;
                countries.add(new app.chat.SortablePair(String.valueOf(entry.get("label")), String.valueOf(entry.get("value"))));
            }
            java.util.Collections.sort(countries);
            androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(view.getContext());
            list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(view.getContext()));
            // The dialog is built before the adapter so that the select listener can hold it.
            androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(view.getContext()).setView(list).create();
            CountrySelectListener listener = new CountrySelectListener(this, dialog);
            list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<CountryViewHolder>() {
                @Override
                public CountryViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                    TextView row = new TextView(parent.getContext());
                    // Each row gets 12 dp of padding on every side, converted to pixels.
                    int pad = UiUtils.dpToPx(12);
                    row.setPadding(pad, pad, pad, pad);
                    return new CountryViewHolder(row, listener);
                }

                @Override
                public void onBindViewHolder(CountryViewHolder holder, int position) {
                    app.chat.SortablePair country = countries.get(position);
                    ((TextView) holder.itemView).setText(country.label + "  " + country.sortKey);
                    // The click listener is set on each bind, because a recycled row must act on
                    // its new country.
                    holder.itemView.setOnClickListener(new chat.widget.CountryCodeClickListener(holder, country));
                }

                @Override
                public int getItemCount() {
                    return countries.size();
                }
            });
            dialog.show();
        }
    }

    /** The country list's dialog and the field it fills. */
    public static final class CountrySelectListener {
        /**
         * The picker that opened the list; together with dialog, it is what a row's selection can
         * reach.
         */
        public final CountryPickerClickListener owner;
        public final android.app.Dialog dialog;

        CountrySelectListener(CountryPickerClickListener owner, android.app.Dialog dialog) {
            this.owner = owner;
            this.dialog = dialog;
        }
    }

    /** A row of the country list. */
    public static final class CountryViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
        /**
         * Typed as Object; the picker's adapter passes in its CountrySelectListener here.
         */
        public final Object listener;

        CountryViewHolder(View view, Object listener) {
            super(view);
            this.listener = listener;
        }
    }
}
