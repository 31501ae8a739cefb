/*
 * Chat message row for a calendar card: the message text, an optional display-card image and, on
 * the last message only, a schedule button. bind() fills these from the ChatMessage and sizes the
 * card. Tapping the image sends the message to the card listener. Tapping the button opens a
 * CalendarDialogFragment after a short delay, and the dialog's result goes back to the action
 * handler, cast to ChatFragment2. bind() must set the message field, which bind() and onClick()
 * share, before the button can be tapped.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionCallback;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.CalendarDialogFragment;
import chat.ui.ChatFragment2;

public final class CardViewHolder extends MessageViewHolder implements View.OnClickListener {

    public final ActionHandler actionHandler;
    public final CardActionListener cardListener;
    /**
     * Set on each bind(), so the delayed click handler reads the message this recycled holder
     * currently shows.
     */
    public ChatMessage message;
    public final LinearLayout layoutParent;
    public final ImageView imageView;
    public final TextView textView;
    public final LinearLayout buttonLayout;
    public final TextView buttonText;

    public CardViewHolder(View itemView, boolean isChat, ActionHandler actionListener, CardActionListener cardListener) {
        super(itemView, isChat);
        //noinspection AssignmentToSuperclassField
        this.actionListener = actionListener;
        // The dialog callback reads this field; the superclass field above holds the same object.
        this.actionHandler = actionListener;
        this.cardListener = cardListener;

        layoutParent = itemView.findViewById(R.id.siq_chat_card_type_calendar);

        imageView = itemView.findViewById(R.id.siq_chat_card_image);

        textView = itemView.findViewById(R.id.siq_chat_card_text);
        textView.setTypeface(UiUtils.regularTypeface);

        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        // SRC_ATOP recolors the button's background drawable with the theme color while keeping
        // the drawable's shape.
        buttonLayout.getBackground().setColorFilter(ThemeColors.resolveColor(buttonLayout.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.boldTypeface);

        ImageView buttonIcon = itemView.findViewById(R.id.siq_chat_card_button_icon);
        buttonIcon.setColorFilter(ThemeColors.resolveColor(itemView.getContext(), R.attr.siq_chat_card_button_iconcolor));

        enableLinks(textView);
    }

    @Override
    public final void bind(ChatSession chat, final ChatMessage message, boolean isLastMessage) {
        super.bind(chat, message, isLastMessage);

        this.message = message;

        // The text width is capped 28 dp below the width used for full-width cards.
        textView.setMaxWidth(maxSuggestionWidth() - UiUtils.dp(28.0F));
        ChatMessageAdapter.setMessageText(textView, message.text, fromOperator);

        boolean hasImage = message.msgMeta != null && message.msgMeta.displayCard != null && message.msgMeta.displayCard.image != null;
        if (hasImage) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(imageView, message.msgMeta.displayCard.image, 12.0F);
        } else {
            imageView.setVisibility(View.GONE);
        }

        imageView.setOnClickListener(v-> cardListener.onCardClick(message));

        boolean hasButton = false;
        if (isLastMessage) {
            hasButton = true;
            // Only the last message gets a button, and in that case msgMeta and its inputCard must
            // be present, because they are read without a null check.
            String label = message.msgMeta.inputCard.label;

            if (label == null) {
                buttonText.setText(R.string.livechat_widgets_calendar_schedule);
            } else {
                buttonText.setText(label);
            }

            buttonLayout.setVisibility(View.VISIBLE);
            buttonLayout.setOnClickListener(this);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        // -2 is WRAP_CONTENT. A card with neither a button nor an image shrinks to its text;
        // otherwise it takes the fixed suggestion width on a wrap-content height.
        RelativeLayout.LayoutParams layoutParams = !hasButton && !hasImage ? new RelativeLayout.LayoutParams(-2, -2) : new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2);
        layoutParent.setLayoutParams(layoutParams);
    }

    @Override
    public final void onClick(View v) {
        if(v.getId() == buttonLayout.getId()) {
            // new Handler() posts to the current thread's looper, so the dialog opens 200 ms after
            // the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The whole msgMeta goes to the dialog as its string form, under the "data"
                    // argument.
                    String str = message.msgMeta.toString();
                    // The button's context must be an AppCompatActivity for this cast. The dialog
                    // is added over android.R.id.content and put on the back stack, so Back
                    // removes it.
                    FragmentManager fm = ((AppCompatActivity)buttonLayout.getContext()).getSupportFragmentManager();
                    CalendarDialogFragment dialog = new CalendarDialogFragment();
                    dialog.callback = new ActionCallback() {
                        @Override
                        public final void onResult(Hashtable op, String meta) {
                            // Without an action handler, the picked result is dropped.
                            if(actionHandler != null) {
                                ((ChatFragment2) actionHandler).handleAction(op, meta);
                            }
                        }
                    };

                    Bundle args = new Bundle();
                    args.putString("data", str);
                    dialog.setArguments(args);

                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.add(android.R.id.content, dialog);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }, 200L);
        }
    }
}
