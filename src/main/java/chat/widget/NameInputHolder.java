/*
 * Binds a name input card in a chat message list: a title, an optional image and, while the
 * message can be answered, a text field with a tinted send button. The field's text is shared
 * through formState.metaCache, a Hashtable under the key "value" held by the adapter.
 * onTextChanged replaces it, bind restores the field from it, and the send button reads it.
 * Sending needs only a non-blank value; it passes a map of type "name" with the trimmed text to
 * submitHandler and clears the cache.
 */
package chat.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import app.chat.util.StringUtils;
import chat.sync.UiUtils;

public final class NameInputHolder extends MessageViewHolder implements TextWatcher {

    public final ActionHandler submitHandler;
    public final ChatMessageAdapter formState;
    public final CardActionListener cardActions;

    public final LinearLayout inputContainer;
    public final ImageView iconView;
    public final TextView titleView;
    public final EditText nameInput;
    public final LinearLayout nameParent;
    public final RelativeLayout sendButton;
    public final TextView errorView;

    public NameInputHolder(View view, boolean fromOperator,
                    ActionHandler formSubmitHandler, ChatMessageAdapter formState, CardActionListener cardActionListener) {

        super(view, fromOperator);

        this.submitHandler = formSubmitHandler;
        this.formState = formState;
        this.cardActions = cardActionListener;

        inputContainer = view.findViewById(R.id.siq_chat_card_type_input_name);
        // The initial width is the maximum suggestion width; bind may switch the container to wrap
        // content.
        RelativeLayout.LayoutParams inputLayout = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        inputContainer.setLayoutParams(inputLayout);

        iconView = view.findViewById(R.id.siq_chat_card_image);
        titleView = view.findViewById(R.id.siq_chat_card_text);
        titleView.setTypeface(UiUtils.typeface);
        enableLinks(titleView);

        nameInput = view.findViewById(R.id.siq_chat_card_input_name_edittext);
        nameInput.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(nameInput.getContext(), R.attr.siq_chat_card_button_backgroundcolor), UiUtils.dp(4), Color.TRANSPARENT, 0));
        nameInput.setTypeface(UiUtils.typeface);

        nameParent = view.findViewById(R.id.siq_chat_card_input_name_parent);
        sendButton = view.findViewById(R.id.siq_chat_card_input_send_button);

        ImageView sendIcon = view.findViewById(R.id.siq_chat_card_input_send_button_icon);
        // Tints the send icon with the theme's input card send button color.
        sendIcon.setColorFilter(ThemeColors.resolveColor(sendIcon.getContext(), R.attr.siq_chat_message_inputcard_sendbutton_iconcolor));

        errorView = view.findViewById(R.id.siq_chat_card_input_errorview);
        errorView.setTypeface(UiUtils.typeface);

    }


    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean canInteract) {

        super.bind(session, message, canInteract);

        ChatMessageAdapter.setMessageText(titleView, message.text, fromOperator);
        // The title is capped 28dp below the container's width.
        titleView.setMaxWidth(maxSuggestionWidth() - UiUtils.dp(28));
        boolean flagSet = false;
        boolean imageHidden;

        ChatMessage2 msgMeta = message.msgMeta;

        // The image shows only for a display card with an image; imageHidden later decides the
        // layout width.
        if (msgMeta != null && msgMeta.displayCard != null && msgMeta.displayCard.image != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(iconView, msgMeta.displayCard.image, 12f);
            imageHidden = false;
        } else {
            iconView.setVisibility(View.GONE);
            imageHidden = true;
        }

        // Tapping the image reports the whole message to cardActions.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardActions.onCardClick(message);
            }
        });

        // Requires an interactive message with an input card; the send handler below relies on
        // msgMeta.inputCard being non-null.
        if (canInteract && msgMeta != null && msgMeta.inputCard != null) {

            nameParent.setVisibility(View.VISIBLE);
            ChatMessage2.InputCard card = msgMeta.inputCard;
            nameInput.setHint(card.placeholder);
            // Every bind starts with the error hidden; unlike the email card, no check runs here
            // on bind.
            errorView.setVisibility(View.GONE);

            String fromCache = formState.metaCache != null ? formState.metaCache.get("value") : null;
            // A non-empty cached value is restored ahead of the card's value, so typing survives a
            // rebind; an empty cached string falls through to card.value.
            if (fromCache != null && fromCache.length() > 0) {
                nameInput.setText(fromCache);
                nameInput.setSelection(nameInput.getText().toString().length());
            } else if (card.value == null) {
                nameInput.setText(null);
            } else {
                // Seeding the cache lets a prefilled name be sent without any typing.
                Hashtable<String, String> meta = new Hashtable<>();
                meta.put("value", card.value);
                formState.metaCache = meta;
                nameInput.setText(card.value);
                nameInput.setSelection(nameInput.getText().toString().length());
            }

            // Deferred to the view's queue so focus and the keyboard are requested after bind
            // returns.
            nameInput.post(new Runnable() {
                @Override
                public void run() {
                    nameInput.requestFocus();
                    StringUtils.showSoftKeyboard(nameInput.getContext());
                }
            });

            applyRoundedBackground(R.attr.colorAccent, sendButton, UiUtils.dp(3));

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only blank input fails: "  Ann " is sent as "Ann", while "" or "   " shows
                    // the error.
                    String submitValue = formState.metaCache != null ? formState.metaCache.get("value") : null;
                    if (submitValue != null && submitValue.trim().length() > 0) {

                        Hashtable<String, String> submitMsg = new Hashtable<>();
                        submitMsg.put("type", "name");
                        submitMsg.put("value", submitValue.trim());

                        submitHandler.onSubmit(submitMsg, submitValue.trim());
                        // Cleared so a later bind does not bring back the submitted name.
                        formState.metaCache = null;

                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        // The first server-supplied error message wins; otherwise the built-in
                        // name error string is shown.
                        if (msgMeta.inputCard.error != null && msgMeta.inputCard.error.size() > 0) {
                            errorView.setText(String.valueOf(msgMeta.inputCard.error.get(0)));
                        } else {
                            errorView.setText(R.string.livechat_messages_prechatform_traditional_name_error);
                        }
                    }

                }
            });

        } else {
            nameParent.setVisibility(View.GONE);
            // flagSet is true only when both the input and the image are hidden, which selects
            // wrap content below.
            flagSet = imageHidden;
        }

        // Wrap content only when neither the image nor the input is shown
        RelativeLayout.LayoutParams inputLayout;
        if (flagSet) {
            inputLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            inputLayout = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        inputContainer.setLayoutParams(inputLayout);

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Stores a new map with the full current text, replacing the previous cache entry rather
        // than editing it.
        Hashtable<String, String> formData = new Hashtable<>();
        formData.put("value", charSequence.toString());
        formState.metaCache = formData;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit hides an error shown by a failed send.
        errorView.setVisibility(View.GONE);
    }

}
