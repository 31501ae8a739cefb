/*
 * Binds an email input card in a chat message list: a title, an optional image and, while the
 * message can be answered, an input field with a send button. The typed text lives in
 * formState.metaCache, a Hashtable under the key "value" that is held by the adapter rather than
 * the holder. onTextChanged replaces it, bind restores the field from it, and the send button
 * reads it. Sending checks the trimmed value against Patterns.EMAIL_ADDRESS, passes a map of type
 * "email" to submitHandler and then clears the cache.
 */
package chat.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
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
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;

public final class EmailInputHolder extends MessageViewHolder implements TextWatcher {

    public final ActionHandler submitHandler;
    public final ChatMessageAdapter formState;
    public final CardActionListener cardActions;

    public final LinearLayout inputContainer;
    public final ImageView iconView;
    public final TextView titleView;
    public final EditText emailInput;
    public final LinearLayout emailParent;
    public final RelativeLayout sendButton;
    public final TextView errorView;

    public EmailInputHolder(View view, boolean fromOperator,
                    ActionHandler formSubmitHandler, ChatMessageAdapter formState, CardActionListener cardActionListener) {

        super(view, fromOperator);

        this.submitHandler = formSubmitHandler;
        this.formState = formState;
        this.cardActions = cardActionListener;

        inputContainer = view.findViewById(R.id.siq_chat_card_type_input_email);
        // The container starts at the maximum suggestion width; bind later switches it to wrap
        // content when only text is shown.
        RelativeLayout.LayoutParams inputLayout = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        inputContainer.setLayoutParams(inputLayout);

        iconView = view.findViewById(R.id.siq_chat_card_image);
        titleView = view.findViewById(R.id.siq_chat_card_text);

        titleView.setTypeface(UiUtils.typeface);
        enableLinks(titleView);

        emailInput = view.findViewById(R.id.siq_chat_card_input_email_edittext);
        emailInput.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(emailInput.getContext(), R.attr.siq_chat_card_button_backgroundcolor), UiUtils.dp(4), Color.TRANSPARENT, 0));
        emailInput.setTypeface(UiUtils.typeface);

        emailParent = view.findViewById(R.id.siq_chat_card_input_email_parent);
        sendButton = view.findViewById(R.id.siq_chat_card_input_send_button);

        errorView = view.findViewById(R.id.siq_chat_card_input_errorview);
        errorView.setTypeface(UiUtils.typeface);

    }

    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean canInteract) {

        super.bind(session, message, canInteract);

        ChatMessageAdapter.setMessageText(titleView, message.text, fromOperator);
        titleView.setMaxWidth(maxSuggestionWidth() - UiUtils.dp(28));

        boolean flagSet = false;
        boolean imageHidden;
        ChatMessage2 msgMeta = message.msgMeta;

        // The image shows only when the message carries a display card with an image; imageHidden
        // feeds the layout choice at the end of bind.
        if (msgMeta != null && msgMeta.displayCard != null && msgMeta.displayCard.image != null) {
            iconView.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(iconView, msgMeta.displayCard.image, 12f);
            imageHidden = false;
        } else {
            iconView.setVisibility(View.GONE);
            imageHidden = true;
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardActions.onCardClick(message);
            }
        });

        // The input appears only when the message is interactive and has an input card, which
        // guarantees a non-null msgMeta.inputCard for showError below.
        if (canInteract && msgMeta != null && msgMeta.inputCard != null) {

            emailParent.setVisibility(View.VISIBLE);
            ChatMessage2.InputCard card = msgMeta.inputCard;
            emailInput.setHint(card.placeholder);

            // A non-empty cached value wins over the card's own value, so earlier typing comes
            // back on rebind; an empty cached string counts as absent and falls through to
            // card.value.
            String fromCache = formState.metaCache != null ? formState.metaCache.get("value") : null;
            if (fromCache != null && fromCache.length() > 0) {
                emailInput.setText(fromCache);
                // Moves the cursor to the end of the restored text.
                emailInput.setSelection(emailInput.getText().toString().length());
            } else if (card.value == null) {
                emailInput.setText(null);
            } else {
                // Seeds the cache with the card's value so the send button can submit it even if
                // the user never types.
                Hashtable<String, String> meta = new Hashtable<>();
                meta.put("value", card.value);
                formState.metaCache = meta;
                emailInput.setText(card.value);
                emailInput.setSelection(emailInput.getText().toString().length());
            }

            // Posted to the view's queue so focus and the soft keyboard are requested after this
            // bind call returns rather than during it.
            emailInput.post(new Runnable() {
                @Override
                public void run() {
                    emailInput.requestFocus();
                    StringUtils.showSoftKeyboard(emailInput.getContext());
                }
            });

            String toValidate = emailInput.getText().toString().trim();
            showError(toValidate.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(toValidate).matches(), msgMeta);

            applyRoundedBackground(R.attr.colorAccent, sendButton, UiUtils.dp(3));

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String submitValue = formState.metaCache != null ? formState.metaCache.get("value") : null;
                    if (submitValue != null && submitValue.trim().length() > 0
                            && Patterns.EMAIL_ADDRESS.matcher(submitValue.trim()).matches()) {

                        Hashtable<String, String> submitMsg = new Hashtable<>();
                        submitMsg.put("type", "email");
                        submitMsg.put("value", submitValue.trim());

                        submitHandler.onSubmit(submitMsg, submitValue.trim());
                        // Clearing the cache after submit stops a later bind from restoring the
                        // sent address.
                        formState.metaCache = null;

                    } else {
                        showError(true, msgMeta);
                    }
                }
            });

        } else {
            emailParent.setVisibility(View.GONE);
            // flagSet ends true only when both the input and the image are hidden.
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


    /**
     * Shows or hides the error line. When shown, it uses the first server-supplied error message,
     * or the built-in email error string if there is none. Callers must pass a msgMeta whose
     * inputCard is non-null.
     */
    public final void showError(boolean foo, ChatMessage2 msgMeta) {
        if (foo) {
            errorView.setVisibility(View.VISIBLE);
            if (msgMeta.inputCard.error != null && msgMeta.inputCard.error.size() > 0) {
                errorView.setText(String.valueOf(msgMeta.inputCard.error.get(0)));
            } else {
                errorView.setText(R.string.livechat_messages_prechatform_traditional_email_error);
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Each change stores a fresh map holding the whole current text under "value", replacing
        // whatever was cached before.
        Hashtable<String, String> formData = new Hashtable<>();
        formData.put("value", charSequence.toString());
        formState.metaCache = formData;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit hides an error left by a failed send or by the check in bind.
        errorView.setVisibility(View.GONE);
    }

}
