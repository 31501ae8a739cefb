/*
 * Binds a rating card in the chat list: message text, an optional display-card image and, for
 * operator messages, like and dislike buttons. The constructor finds and styles the views once,
 * while bind fills them for each message, picks the card width and remembers the message in
 * currentItem. A like or dislike click builds a response table, stores it on currentItem, saves
 * the message through CursorUtility and then passes the same table and an emoji shortcode to the
 * ActionHandler. Tapping the image reports the bound message to the CardActionListener.
 */
package chat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.provider.CursorUtility;

import java.util.Hashtable;

import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.ChatMessage2;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

public final class RatingCardViewHolder extends MessageViewHolder implements View.OnClickListener {
    /**
     * Message from the latest bind; onClick writes the rating into it, so a rating click before
     * any bind saves nothing.
     */
    public ChatMessage currentItem;
    public final LinearLayout ratingLayout;
    public final ImageView cardImage;
    public final TextView cardText;
    public final LinearLayout ratingParent;
    public final LinearLayout likeParent;
    public final LinearLayout dislikeParent;
    public final TextView likeText;
    public final TextView dislikeText;
    public final ActionHandler listener;
    public final CardActionListener cardActionListener;

    public RatingCardViewHolder(View view, boolean operator, ActionHandler actionHandler, CardActionListener cardClickListener) {
        super(view, operator);
        this.listener = actionHandler;
        // The same handler is kept both here and in the inherited actionListener field.
        this.actionListener = actionHandler;
        this.cardActionListener = cardClickListener;

        LinearLayout ratingLayout = view.findViewById(R.id.siq_chat_card_type_rating_like);
        this.ratingLayout = ratingLayout;
        // -2 is WRAP_CONTENT for the height; the card starts at the fixed suggestion width, and
        // bind may change this for each message.
        ratingLayout.setLayoutParams(new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -2));

        this.cardImage = view.findViewById(R.id.siq_chat_card_image);

        TextView textView = view.findViewById(R.id.siq_chat_card_text);
        this.cardText = textView;
        textView.setTypeface(UiUtils.regularTypeface);
        MessageViewHolder.enableLinks(textView);

        this.ratingParent = view.findViewById(R.id.siq_chat_card_like_rating_parent);
        this.likeParent = view.findViewById(R.id.siq_chat_card_like_parent);
        this.dislikeParent = view.findViewById(R.id.siq_chat_card_dislike_parent);

        ImageView likeIcon = view.findViewById(R.id.siq_chat_card_like_icon);
        ImageView dislikeIcon = view.findViewById(R.id.siq_chat_card_dislike_icon);
        
        // Both thumbs get the unselected tint, and nothing in this class switches them to another
        // color.
        likeIcon.setImageDrawable(StringUtils.getVectorDrawable(likeIcon.getContext(), R.drawable.salesiq_vector_like_flat, ThemeColors.resolveColor(likeIcon.getContext(), R.attr.siq_chat_card_rating_like_unselected_icon_color)));
        dislikeIcon.setImageDrawable(StringUtils.getVectorDrawable(dislikeIcon.getContext(), R.drawable.salesiq_vector_dislike_flat, ThemeColors.resolveColor(dislikeIcon.getContext(), R.attr.siq_chat_card_rating_like_unselected_icon_color)));

        TextView likeText = view.findViewById(R.id.siq_chat_card_like_text);
        this.likeText = likeText;
        likeText.setTypeface(UiUtils.regularTypeface);

        TextView dislikeText = view.findViewById(R.id.siq_chat_card_dislike_text);
        this.dislikeText = dislikeText;
        dislikeText.setTypeface(UiUtils.regularTypeface);
    }

    @Override
    public final void bind(ChatSession session, ChatMessage message, boolean operator) {
        super.bind(session, message, operator);
        this.currentItem = message;
        ChatMessageAdapter.setMessageText(this.cardText, message.text, this.fromOperator);
        // Keeps the text 28dp narrower than the fixed card width.
        this.cardText.setMaxWidth(MessageViewHolder.maxSuggestionWidth() - UiUtils.dpToPx(28.0f));
        // Starts true and is cleared when an image URL is found or, below, when the rating row is
        // shown; it then decides between a wrap-content card and a fixed-width card.
        boolean hasNoImage = true;

        ChatMessage2 meta = message.msgMeta;
        if (meta != null) {
            ChatMessage2.DisplayCard displayCard = meta.displayCard;
            if (displayCard != null) {
                String imageUrl = displayCard.image;
                if (imageUrl != null) {
                    this.cardImage.setVisibility(View.VISIBLE);
                    ImageLoaderKt.loadImageWithSize(this.cardImage, imageUrl, 12.0f);
                    hasNoImage = false;
                }
            }
        }
        
        // Hidden explicitly so that an image from a previously bound message does not stay
        // visible.
        if (hasNoImage) {
            this.cardImage.setVisibility(View.GONE);
        }

        if (operator) {
            this.likeParent.setOnClickListener(this);
            this.dislikeParent.setOnClickListener(this);
            this.ratingParent.setVisibility(View.VISIBLE);
            // The rating row needs the full width, so an operator card is sized as if it had an
            // image.
            hasNoImage = false;
        } else {
            this.ratingParent.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params;
        // Example: a non-operator card with no image wraps its content, while an operator card
        // with no image, or any card with an image, gets maxSuggestionWidth.
        if (hasNoImage) {
            params = new RelativeLayout.LayoutParams(-2, -2);
        } else {
            params = new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -2);
        }
        this.ratingLayout.setLayoutParams(params);

        // A new listener is set on each bind and captures this message, so a tap reports the
        // message bound at that moment.
        this.cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                CardActionListener cardActionListener = RatingCardViewHolder.this.cardActionListener;
                if (cardActionListener != null) {
                    ChatMessage chatMessage = message;
                    cardActionListener.onCardClick(chatMessage);
                }
            }
        });
    }

    @Override
    public final void onClick(View v) {
        String action = null;
        ActionHandler actionHandler = this.listener;
        if (actionHandler != null) {
            Hashtable values = new Hashtable();
            values.put("type", "like");
            // Views are matched by id; a view that is neither parent leaves only type in the table
            // and action null.
            if (v.getId() == this.likeParent.getId()) {
                values.put("value", "true");
                action = ":thumbsup:";
            } else if (v.getId() == this.dislikeParent.getId()) {
                values.put("value", "false");
                action = ":thumbsdown:";
            }

            if (this.currentItem != null) {
                // The response is stored and saved before the handler runs, so the saved message
                // carries the rating whatever the handler then does.
                this.currentItem.respondedValue = values;
                CursorUtility.saveMessage(this.itemView.getContext().getContentResolver(), this.currentItem);
            }
            actionHandler.onSubmit(values, action);
        }
    }
}
