/*
 * Binds a card message with its text, an optional image and a row of three faces, and turns a tap
 * on a face into a response. bind stores the message in currentItem and decides whether the faces
 * show. onClick reads currentItem, records the chosen value on it, saves it and passes it to the
 * ActionHandler.
 */
package holders;

import android.view.View;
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
import com.zoho.livechat.android.provider.CursorUtility;
import java.util.Hashtable;

/**
 * The happiness rating card (TYPE 11): three faces, sad, neutral and happy, sent as
 * {"type":"happiness-rating","value":"1".."3"}. Only the last card can be answered.
 */
public final class HappinessRatingHolder extends MessageViewHolder implements View.OnClickListener {
    public final ActionHandler handler;
    public final CardActionListener cardListener;
    public final LinearLayout cardLayout;
    public final ImageView cardImage;
    public final TextView cardText;
    public final LinearLayout facesParent;
    public final ImageView sad;
    public final ImageView neutral;
    public final ImageView happy;
    /**
     * Set on each bind. onClick acts on the message this holder shows now, so a tap before the
     * first bind is ignored.
     */
    public ChatMessage currentItem;

    public HappinessRatingHolder(View view, boolean operator, ActionHandler handler, CardActionListener cardListener) {
        super(view, operator);
        this.handler = handler;
        this.cardListener = cardListener;
        cardLayout = view.findViewById(R.id.siq_chat_card_type_happiness_rating);
        cardImage = view.findViewById(R.id.siq_chat_card_image);
        cardText = view.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.regularTypeface);
        facesParent = view.findViewById(R.id.siq_chat_card_happiness_parent);
        sad = view.findViewById(R.id.siq_chat_card_sad);
        neutral = view.findViewById(R.id.siq_chat_card_neutral);
        happy = view.findViewById(R.id.siq_chat_card_happy);
        sad.setOnClickListener(this);
        neutral.setOnClickListener(this);
        happy.setOnClickListener(this);
    }

    @Override
    public void bind(ChatSession session, ChatMessage message, boolean isLast) {
        super.bind(session, message, isLast);
        currentItem = message;
        ChatMessageAdapter.setMessageText(cardText, message.text, fromOperator);
        ChatMessage2 meta = message.msgMeta;
        if (meta != null && meta.displayCard != null && meta.displayCard.image != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(cardImage, meta.displayCard.image, 12f);
            // Tapping the card's image hands the whole message to the CardActionListener.
            cardImage.setOnClickListener(v -> cardListener.onCardClick(message));
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // The faces show only on the newest message and only until it has a response. Once onClick
        // sets respondedValue, the next bind hides them.
        facesParent.setVisibility(isLast && message.respondedValue == null ? View.VISIBLE : View.GONE);
        // -2 is WRAP_CONTENT, so the card is as tall as its content and as wide as
        // maxSuggestionWidth allows.
        cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
    }

    @Override
    public void onClick(View view) {
        if (handler == null || currentItem == null) return;
        // Any view other than sad or neutral counts as happy, value "3".
        String value = view == sad ? "1" : view == neutral ? "2" : "3";
        Hashtable values = new Hashtable();
        values.put("type", "happiness-rating");
        values.put("value", value);
        // The response is stored on the message and saved through CursorUtility before onSubmit,
        // so the card shows as answered whenever it binds again.
        currentItem.respondedValue = values;
        CursorUtility.saveMessage(view.getContext().getContentResolver(), currentItem);
        // The second argument is the chosen face as a text emoticon that matches the value; for
        // example, neutral gives "2" and ":-|".
        handler.onSubmit(values, view == sad ? ":-(" : view == neutral ? ":-|" : ":-)");
    }
}
