/*
 * Binds a timeslot card in a chat message list: a title, an optional image and, while the message
 * can be answered, a button that opens a slot picker. bind stores the message in selectedItem; the
 * button's click reads it later, serializes its msgMeta into a Bundle and adds a TimeslotFragment
 * over the activity content. The fragment's result comes back through an ActionCallback that
 * forwards it to submitHandler.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.listener.ActionCallback;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;
import chat.ui.TimeslotFragment;

public final class TimeslotHolder extends MessageViewHolder implements View.OnClickListener {

    public final ActionHandler submitHandler;
    public final CardActionListener cardActions;

    public final LinearLayout container;
    public final ImageView iconView;
    public final TextView titleView;
    public final LinearLayout buttonView;
    public final TextView buttonText;

    /**
     * The message from the latest bind. The delayed click task reads it, so it reflects whatever
     * message is bound when that task runs.
     */
    public ChatMessage selectedItem;

    public TimeslotHolder(View view, boolean fromOperator, ActionHandler submitHandler, CardActionListener cardActionListener) {
        super(view, fromOperator);

        // The same handler is kept both in the inherited actionListener field and in
        // submitHandler.
        this.actionListener = submitHandler;
        this.submitHandler = submitHandler;
        this.cardActions = cardActionListener;

        container = view.findViewById(R.id.siq_chat_card_type_timeslots);
        RelativeLayout.LayoutParams inputLayout = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(inputLayout);

        iconView = view.findViewById(R.id.siq_chat_card_image);
        titleView = view.findViewById(R.id.siq_chat_card_text);
        titleView.setTypeface(UiUtils.typeface);
        enableLinks(titleView);

        buttonView = view.findViewById(R.id.siq_chat_card_button);
        Drawable drawable = buttonView.getBackground();
        // Tints the button's existing background with the theme button color, drawn only over the
        // drawable's own pixels.
        drawable.setColorFilter(ThemeColors.resolveColor(buttonView.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

        buttonText = view.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.boldTypeface);

    }


    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean canInteract) {

        super.bind(session, message, canInteract);
        selectedItem = message;

        ChatMessageAdapter.setMessageText(titleView, message.text, fromOperator);
        titleView.setMaxWidth(maxSuggestionWidth() - UiUtils.dp(28));
        boolean flagSet = false;
        boolean imageHidden;

        ChatMessage2 msgMeta = message.msgMeta;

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

        // When canInteract is true, msgMeta and its inputCard must be non-null, since label is
        // read without a check.
        if (canInteract) {

            buttonView.setVisibility(View.VISIBLE);

            String label = msgMeta.inputCard.label;
            // A null label falls back to the built-in timeslot button text.
            if (label == null) {
                buttonText.setText(R.string.livechat_widgets_timeslot_button);
            } else {
                buttonText.setText(label);
            }

            buttonView.setOnClickListener(this);

        } else {
            buttonView.setVisibility(View.GONE);
            // flagSet is true only when both the button and the image are hidden, choosing wrap
            // content below.
            flagSet = imageHidden;
        }

        // Wrap content only when neither the image nor the button is shown
        RelativeLayout.LayoutParams inputLayout;
        if (flagSet) {
            inputLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            inputLayout = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        container.setLayoutParams(inputLayout);

    }


    @Override
    public void onClick(View view) {
        // Only clicks from the card button are acted on.
        if (view.getId() == buttonView.getId()) {

            // The picker opens 200 ms after the tap, on a Handler bound to the calling thread's
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // The fragment receives the card metadata as the string from msgMeta.toString,
                    // under the key "data".
                    String data = selectedItem.msgMeta.toString();
                    // The button's context must be an AppCompatActivity, or this cast throws.
                    FragmentManager fragmentManager = ((AppCompatActivity) buttonView.getContext()).getSupportFragmentManager();
                    TimeslotFragment fragment = new TimeslotFragment();
                    ActionCallback callback = new ActionCallback() {
                        @Override
                        public final void onResult(Hashtable retMsg, String displayMsg) {
                            // Results are dropped when no submit handler was supplied.
                            if (submitHandler != null) {
                                submitHandler.onSubmit(retMsg, displayMsg);
                            }
                        }
                    };

                    fragment.resultCallback = callback;
                    Bundle input = new Bundle();
                    input.putString("data", data);
                    fragment.setArguments(input);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Added over the activity's root content view and placed on the back stack, so
                    // Back removes the picker.
                    fragmentTransaction.add(android.R.id.content, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                }
            }, 200);
        }
    }

}
