/*
 * Chat message row for a card that offers quick-reply phrases. bind() shows the message text, an
 * optional display-card image and one tappable chip per phrase in a FlowLayout, then sizes the
 * card. It uses a fixed suggestion width when there are phrases or an image, and wrap-content
 * otherwise. Tapping the image sends the message to the card listener. Each phrase chip gets a
 * DropDownItemClickListener built from this holder and the phrase text. The holder's own onClick
 * body is empty.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.ChatMessage2;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

public final class PhrasesCardViewHolder extends MessageViewHolder implements View.OnClickListener {

    public final ActionHandler actionHandler;
    public final CardActionListener cardListener;
    public final ImageView imageView;
    public final LinearLayout phrasesLayout;
    public final LinearLayout textParent;
    public final TextView textView;
    public final FlowLayout flowLayout;

    public PhrasesCardViewHolder(View itemView, boolean isChat, ActionHandler actionListener, CardActionListener cardListener) {
        super(itemView, isChat);
        //noinspection AssignmentToSuperclassField
        this.actionListener = actionListener;
        // The same handler is kept twice: in the superclass field and in actionHandler.
        this.actionHandler = actionListener;
        this.cardListener = cardListener;

        imageView = itemView.findViewById(R.id.siq_chat_card_image);

        phrasesLayout = itemView.findViewById(R.id.siq_chat_card_type_phrases);
        // Card background: operator message color with 12 dp corners and no stroke.
        phrasesLayout.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(phrasesLayout.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dp(12.0F), 0, 0));

        textParent = itemView.findViewById(R.id.siq_chat_card_text_parent);

        textView = itemView.findViewById(R.id.siq_chat_card_text);
        textView.setTypeface(UiUtils.regularTypeface);

        enableLinks(textView);

        flowLayout = itemView.findViewById(R.id.siq_phrases_flowlayout);
    }

    @Override
    public final void bind(ChatSession chat, final ChatMessage message, boolean isLastMessage) {
        super.bind(chat, message, isLastMessage);

        ChatMessageAdapter.setMessageText(textView, message.text, fromOperator);

        // The text width is capped 28 dp below the suggestion width.
        textView.setMaxWidth(maxSuggestionWidth() - UiUtils.dp(28.0F));

        boolean hasImage = message.msgMeta != null && message.msgMeta.displayCard != null && message.msgMeta.displayCard.image != null;
        if (hasImage) {
            imageView.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(imageView, message.msgMeta.displayCard.image, 12.0F);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // The listener is set even when the image is hidden; a GONE view receives no taps.
        imageView.setOnClickListener(view -> cardListener.onCardClick(message));

        // without phrases the card shrinks to its content unless an image is shown
        boolean wrapContent = false;
        if (message.msgMeta != null && message.msgMeta.displayCard != null) {
            ChatMessage2.DisplayCard displayCard = message.msgMeta.displayCard;
            // Chips left from an earlier message are removed first, because the holder is reused
            // for other messages.
            flowLayout.removeAllViews();

            ArrayList list = displayCard.phrases;
            if (list != null && list.size() > 0) {
                flowLayout.setVisibility(View.VISIBLE);
                int count = list.size();
                for (int i=0; i<count; i++) {
                    // Each phrase entry must be a Hashtable. Its "text" value is both the chip
                    // label and the value given to the click listener.
                    final String text = (String) ((Hashtable) list.get(i)).get("text");

                    View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.siq_item_bot_suggestions, null);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                    LinearLayout parent = itemView.findViewById(R.id.siq_suggestion_parent);
                    parent.setLayoutParams(params);
                    // Chip background: suggestion color, 20 dp corners and a 1.5 dp stroke in the
                    // suggestion stroke color.
                    parent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(parent.getContext(), R.attr.siq_chat_card_suggestionview_backgroundcolor), UiUtils.dp(20.0F), UiUtils.dp(1.5F), ThemeColors.resolveColor(parent.getContext(), R.attr.siq_chat_card_suggestionview_strokecolor)));

                    RelativeLayout suggestionView = itemView.findViewById(R.id.siq_suggestion_view);

                    TextView suggestionText = itemView.findViewById(R.id.siq_suggestion_text);
                    suggestionText.setTypeface(UiUtils.regularTypeface);

                    suggestionText.setText(text);
                    // The whole suggestion view takes the tap, not just its text.
                    suggestionView.setOnClickListener(new DropDownItemClickListener(this, text));

                    flowLayout.addView(itemView);
                }
            } else {
                flowLayout.setVisibility(View.GONE);
                wrapContent = !hasImage;
            }
        } else {
            // With no display card, chips left from a previously bound message are still cleared.
            flowLayout.removeAllViews();
            flowLayout.setVisibility(View.GONE);
            wrapContent = !hasImage;
        }

        RelativeLayout.LayoutParams layoutParams = null;
        if (wrapContent) {
            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
        } else {
            // Only the fixed-width case recolors the text background to the operator message
            // color. Example: phrases and no image give width maxSuggestionWidth(); no phrases and
            // no image give wrap-content (-2).
            textParent.getBackground().setColorFilter(ThemeColors.resolveColor(textParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
            layoutParams = new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2);
        }
        phrasesLayout.setLayoutParams(layoutParams);
    }

    @Override
    public final void onClick(View v) {

    }
}
