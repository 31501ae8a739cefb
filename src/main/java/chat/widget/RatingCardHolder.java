/*
 * Shows a rating card with an optional image, message text and a row of up to ten tappable stars,
 * then submits the tapped star count as the visitor's answer. The constructor collects the ten
 * star parents and images into parallel arrays, where index i holds star i+1. bind() shows the
 * stars only when its flag is set, reveals as many as the card's input level asks for, sizes them
 * by count and attaches this holder as their click listener. onClick reads the star number from
 * the tag set in bind(), recolors the row and, after 100 ms, hands the rating to the chat
 * fragment.
 */
package chat.widget;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import chat.ui.ChatFragment2;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

public final  class RatingCardHolder extends MessageViewHolder implements View.OnClickListener {
    public final ImageView          image;
    public final TextView           text;
    public final LinearLayout       starParent;
    public final LinearLayout       ratingStarsLayout;
    public final CardActionListener clickListener;
    /**
     * Ten fixed slots; bind() hides the ones beyond the card's level.
     */
    public final RelativeLayout[] starLayouts = new RelativeLayout[10];
    public final ImageView[] starImages = new ImageView[10];
    /**
     * Same handler as actionListener, kept in a final field so the delayed submission in onClick
     * can reach it.
     */
    public final ActionHandler callback;


    public RatingCardHolder(View itemView, boolean showedAgo, ActionHandler listener, CardActionListener clickListener) {
        super(itemView, showedAgo);
        this.actionListener = listener;
        this.callback = listener;
        this.clickListener = clickListener;

        ratingStarsLayout = itemView.findViewById(R.id.siq_chat_card_type_rating_star);
        // Starts at the full suggestion width; bind() may switch it to wrap-content.
        ratingStarsLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        image = itemView.findViewById(R.id.siq_chat_card_image);
        text = itemView.findViewById(R.id.siq_chat_card_text);
        text.setTypeface(UiUtils.regularTypeface);
        enableLinks(text);
        starParent = itemView.findViewById(R.id.siq_chat_card_star_parent);
        starLayouts[0] = itemView.findViewById(R.id.siq_star_1_parent);
        starLayouts[1] = itemView.findViewById(R.id.siq_star_2_parent);
        starLayouts[2] = itemView.findViewById(R.id.siq_star_3_parent);
        starLayouts[3] = itemView.findViewById(R.id.siq_star_4_parent);
        starLayouts[4] = itemView.findViewById(R.id.siq_star_5_parent);
        starLayouts[5] = itemView.findViewById(R.id.siq_star_6_parent);
        starLayouts[6] = itemView.findViewById(R.id.siq_star_7_parent);
        starLayouts[7] = itemView.findViewById(R.id.siq_star_8_parent);
        starLayouts[8] = itemView.findViewById(R.id.siq_star_9_parent);
        starLayouts[9] = itemView.findViewById(R.id.siq_star_10_parent);

        starImages[0] = itemView.findViewById(R.id.siq_star_1);
        starImages[1] = itemView.findViewById(R.id.siq_star_2);
        starImages[2] = itemView.findViewById(R.id.siq_star_3);
        starImages[3] = itemView.findViewById(R.id.siq_star_4);
        starImages[4] = itemView.findViewById(R.id.siq_star_5);
        starImages[5] = itemView.findViewById(R.id.siq_star_6);
        starImages[6] = itemView.findViewById(R.id.siq_star_7);
        starImages[7] = itemView.findViewById(R.id.siq_star_8);
        starImages[8] = itemView.findViewById(R.id.siq_star_9);
        starImages[9] = itemView.findViewById(R.id.siq_star_10);
    }


    @Override
    public final void bind(ChatSession session, ChatMessage chatMessage, boolean showedAgoView) {
        super.bind(session, chatMessage, showedAgoView);
        // wrap the card only when neither the image nor the stars are shown
        boolean shouldHide = true;

        ChatMessage2 mMeta = chatMessage.msgMeta;
        ChatMessageAdapter.setMessageText(text, chatMessage.text, fromOperator);
        text.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(28 + 0));
        if (mMeta != null && mMeta.displayCard != null && mMeta.displayCard.image != null) {
            image.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(image,mMeta.displayCard.image, 12f);
            shouldHide = false;
        } else {
            image.setVisibility(View.GONE);
        }
        // The listener is set again on every bind, so a tap always reports the message bound last.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCardClick(chatMessage);
            }
        });
        if (showedAgoView){
            starParent.setVisibility(View.VISIBLE);
            int starCount = mMeta.inputCard.level;

            // Every parent is hidden and tagged with its 1-based star number first, since a
            // recycled holder may still show stars from a longer card; onClick reads this tag as
            // the rating.
            for (int i = 0; i < 10; i++) {
                starLayouts[i].setTag(i + 1);
                starLayouts[i].setVisibility(View.GONE);
            }

            // falls through so that the first starCount stars become visible
            switch (starCount) {
                // For example, a level of 5 enters at case 5 and falls through 4 and 3, showing
                // stars 1 to 5; levels outside 3 to 10 match no case and leave every star hidden.
                case 10: {
                    starLayouts[9].setVisibility(View.VISIBLE);
                }
                case 9: {
                    starLayouts[8].setVisibility(View.VISIBLE);
                }
                case 8: {
                    starLayouts[7].setVisibility(View.VISIBLE);
                }
                case 7: {
                    starLayouts[6].setVisibility(View.VISIBLE);
                }
                case 6: {
                    starLayouts[5].setVisibility(View.VISIBLE);
                }
                case 5: {
                    starLayouts[4].setVisibility(View.VISIBLE);
                }
                case 4: {
                    starLayouts[3].setVisibility(View.VISIBLE);
                }
                case 3: {
                    starLayouts[2].setVisibility(View.VISIBLE);
                    starLayouts[1].setVisibility(View.VISIBLE);
                    starLayouts[0].setVisibility(View.VISIBLE);
                }
            }

            // Every shown star starts in the unselected color, clearing any selection left by a
            // previous bind.
            for (int i = 0; i < starCount; i++) {
                ImageView starImage = starImages[i];
                 starImage.setImageDrawable(StringUtils.getTintedDrawable(itemView.getContext(),R.drawable.salesiq_vector_star,ThemeColors.resolveColor(itemView.getContext(),R.attr.siq_chat_card_rating_star_unselected_color)));
            }
            RelativeLayout.LayoutParams layoutParams = null;
            // Fewer stars get larger images and margins. With 3 to 5 stars each image is 27dp with
            // 9dp on every side, so five stars span 5 × 45 = 225dp; ten stars at 18dp with 4dp
            // margins span 10 × 26 = 260dp.
            if (starCount >= 3 && starCount <= 5) {
                for (int i = 0; i < starCount; i++) {
                    ImageView imageView = starImages[i];
                    layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(27), UiUtils.dpToPx(27));
                    int marginTop = UiUtils.dpToPx(9);
                    layoutParams.setMargins(marginTop, marginTop, marginTop, marginTop);
                    imageView.setLayoutParams(layoutParams);
                }
            } else if (starCount == 6) {
                for (int i = 0; i < starCount; i++) {
                    ImageView imageView = starImages[i];
                    layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(25), UiUtils.dpToPx(25));
                    int marginTop = UiUtils.dpToPx(8);
                    layoutParams.setMargins(marginTop, marginTop, marginTop, marginTop);
                    imageView.setLayoutParams(layoutParams);
                }
            } else if (starCount == 7) {
                for (int i = 0; i < starCount; i++) {
                    ImageView imageView = starImages[i];
                    layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(23), UiUtils.dpToPx(23));
                    int marginTop = UiUtils.dpToPx(6);
                    layoutParams.setMargins(marginTop, marginTop, marginTop, marginTop);
                    imageView.setLayoutParams(layoutParams);
                }
            } else if (starCount == 8) {
                for (int i = 0; i < starCount; i++) {
                    ImageView imageView = starImages[i];
                    layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(22), UiUtils.dpToPx(22));
                    int marginTop = UiUtils.dpToPx(6);
                    layoutParams.setMargins(marginTop, marginTop, marginTop, marginTop);
                    imageView.setLayoutParams(layoutParams);
                }
            } else if (starCount >= 9) {
                for (int i = 0; i < starCount; i++) {
                    ImageView imageView = starImages[i];
                    layoutParams = new RelativeLayout.LayoutParams(UiUtils.dpToPx(18), UiUtils.dpToPx(18));
                    int marginTop = UiUtils.dpToPx(4);
                    layoutParams.setMargins(marginTop, marginTop, marginTop, marginTop);
                    imageView.setLayoutParams(layoutParams);
                }
            }
            // Only visible parents get this holder as their click listener.
            for (RelativeLayout starParents : starLayouts) {
                if(starParents.getVisibility()== View.VISIBLE) {
                    starParents.setOnClickListener(this);
                }
            }
            shouldHide = false;
        }else{
            starParent.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams newLayoutParams;
        // Wrap-content is used only when neither the image nor the stars show; otherwise the
        // layout takes the full suggestion width.
        if (shouldHide) {
            newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            newLayoutParams = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        ratingStarsLayout.setLayoutParams(newLayoutParams);
    }

    @Override
    public final void onClick(View view) {
        // The tag set in bind() holds the star number from 1 to 10; a view without a tag is
        // ignored.
        Object viewTag = view.getTag();
        if (viewTag == null){
            return;
        }
        final int rating = StringUtils.toInt(viewTag);
        // Stars up to the tapped one take the selected color and the rest the unselected one; a
        // tap on star 3 selects indices 0 to 2 and unselects 3 to 9, hidden stars included.
        for (int i = 0; i < rating; i++) {
            ImageView starImage = starImages[i];
            starImage.setImageDrawable(StringUtils.getTintedDrawable(itemView.getContext(),R.drawable.salesiq_vector_star,ThemeColors.resolveColor(itemView.getContext(),R.attr.siq_chat_card_rating_star_selected_color)));
        }
        // At 10 every star is already selected, so the second loop is skipped.
        if (rating != 10){
            for (int i = rating; i < 10; i++) {
                ImageView starImage = starImages[i];
                starImage.setImageDrawable(StringUtils.getTintedDrawable(itemView.getContext(),R.drawable.salesiq_vector_star,ThemeColors.resolveColor(itemView.getContext(),R.attr.siq_chat_card_rating_star_unselected_color)));
            }
        }


        if (callback != null) {
            // The Handler is created on the click's thread, and the answer is submitted 100 ms
            // later rather than inside the click. The cast requires the handler to be a
            // ChatFragment2.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The answer map carries the type star-rating and the count as text, and the
                    // same count is passed as the display string.
                    Hashtable extras = app.chat.util.MapValues.singleEntry("type", "star-rating");
                    extras.put("value", String.valueOf(rating));
                    ((ChatFragment2) callback).onSubmit(extras, String.valueOf(rating));
                }
            }, 100);
        }
    }
}
