/*
 * Renders a chat card message: a text body, an optional image or video thumbnail and, when bind's
 * clicked flag is true and the message carries an input card, a flow of selectable chips, plus a
 * submit button when cardType is 13. The constructor looks up the views once and styles the text
 * and button. bind resets the selection state and rebuilds the image and chip views for each
 * message it is given. createChip builds each chip and hands its taps to a CardSelectClickListener
 * that holds this holder. onClick then reads selectedItems or selectedValues and sends one
 * "multiple-select" action through the ActionHandler.
 */
package chat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import json.JsonUtils;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.FlowLayout;

import java.util.ArrayList;
import java.util.Hashtable;

public final class CardViewHolder2 extends MessageViewHolder implements View.OnClickListener {
    /**
     * Its width is reset at the end of every bind, depending on whether an image or chips are
     * shown.
     */
    public final LinearLayout selectionContainer;
    /**
     * Read by onClick when no option in the list is a Hashtable; emptied on every bind.
     */
    public final ArrayList<String> selectedValues = new ArrayList<>();
    /**
     * Read by onClick when hasTextItems is true, where each entry's "text" value becomes part of
     * the display label; emptied on every bind.
     */
    public final ArrayList<Hashtable<String, String>> selectedItems = new ArrayList<>();
    public final ImageView image;
    public final TextView text;
    public final FlowLayout optionsLayout;
    public final RelativeLayout imageContainer;
    public final RelativeLayout imageActionView;
    public final ImageView imageAction;
    public final LinearLayout buttonLayout;
    public final TextView buttonText;
    /**
     * Set to true during bind if any option is a Hashtable, and decides which of the two selection
     * lists onClick sends.
     */
    public boolean hasTextItems;
    public final ActionHandler actions;
    /**
     * bind shows the submit button only when this is 13, and createChip picks the single-selection
     * colours only when it is 9.
     */
    public final int cardType;
    public final CardActionListener imageActions;

    public CardViewHolder2(
            View itemView,
            boolean fromOperator,
            ActionHandler actions,
            int cardType,
            CardActionListener imageActions) {
        super(itemView, fromOperator);
        hasTextItems = false;
        // The same handler goes into the inherited actionListener and into actions, which onClick
        // uses to send the selection.
        this.actionListener = actions;
        this.actions = actions;
        this.cardType = cardType;
        this.imageActions = imageActions;
        selectionContainer = itemView.findViewById(R.id.siq_chat_card_type_selection);
        selectionContainer.setOnClickListener(null);
        image = itemView.findViewById(R.id.siq_chat_card_image);
        text = itemView.findViewById(R.id.siq_chat_card_text);
        {
            text.setTypeface(UiUtils.regularTypeface);
            MessageViewHolder.enableLinks(text);
        }
        optionsLayout = itemView.findViewById(R.id.siq_chat_card_options);
        imageContainer = itemView.findViewById(R.id.siq_msg_att_img_middleview);
        imageActionView = itemView.findViewById(R.id.siq_imgactionview);
        imageAction = itemView.findViewById(R.id.siq_imgactionimage);
        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        Context ctx = buttonLayout.getContext();
        Drawable bg = buttonLayout.getBackground();
        int buttonColor = ThemeColors.resolveColor(ctx, R.attr.siq_chat_card_button_backgroundcolor);
        // SRC_ATOP paints the theme colour only over the drawable's existing pixels, so the button
        // keeps its shape but takes the themed colour.
        bg.setColorFilter(buttonColor, PorterDuff.Mode.SRC_ATOP);
        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        buttonText.setTypeface(UiUtils.mediumTypeface);
    }

    @Override
    public final void bind(ChatSession conversation, ChatMessage message, boolean clicked) {
        // Becomes false when an image is loaded or chips are listed; it decides the selection
        // container's width at the end of the method.
        boolean isImageNull = true;
        super.bind(conversation, message, clicked);
        // The holder is reused across messages, so selections and the text-item flag from the
        // previous message must not carry over.
        selectedValues.clear();
        selectedItems.clear();
        hasTextItems = false;
        {
            String m = message.text;
            boolean b = fromOperator;
            TextView t = text;
            ChatMessageAdapter.setMessageText(t, m, b);
        }
        int width = maxSuggestionWidth();
        text.setMaxWidth(width - UiUtils.dpToPx(28.0F));
        ChatMessage2 msgMeta = message.msgMeta;
        // Hidden by default; only the video branch below shows the play overlay.
        imageContainer.setVisibility(View.GONE);
        Hashtable url = null;
        if (msgMeta == null) {
            image.setVisibility(View.GONE);
        } else {
            ChatMessage2.DisplayCard displayCard = msgMeta.displayCard;
            if (displayCard == null) {
                image.setVisibility(View.GONE);
            } else {
                url = displayCard.linkInfo;
                String imageUrl = displayCard.image;
                // The image is hidden only when there is no direct image URL and the link info
                // gives no "thumbnail_url".
                if ((imageUrl == null) &&
                    ((url == null) ||
                      !url.containsKey("thumbnail_url"))) {
                    image.setVisibility(View.GONE);
                } else {
                    // For a video card that has link info, the thumbnail replaces
                    // displayCard.image, and tapping the play overlay opens displayCard.url.
                    if ("video".equalsIgnoreCase(displayCard.type) && url != null) {
                        imageUrl = StringUtils.asString(url.get("thumbnail_url"));
                        imageContainer.setVisibility(View.VISIBLE);
                        int res = R.drawable.salesiq_vector_play;
                        imageAction.setImageResource(res);
                        imageAction.setPadding(0, 0, 0, 0);
                        View.OnClickListener listener = v -> StringUtils.openUrl(displayCard.url);
                        imageActionView.setOnClickListener(listener);
                    }
                    image.setVisibility(View.VISIBLE);
                    ImageLoaderKt.loadImageWithSize(image,
                            imageUrl,
                            12.0f
                    );
                    isImageNull = false;
                }
            }
        }

        ImageView iv = image;
        // Attached on every bind, even when the image is hidden, and passes the whole message to
        // imageActions.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ((ChatFragment2) imageActions).onImageClick(message);
            }
        };
        iv.setOnClickListener(listener);
        // Options and button stay hidden unless clicked is true and the input card has at least
        // one option.
        optionsLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        if (msgMeta != null && clicked) {
            ChatMessage2.InputCard inputCard = msgMeta.inputCard;
            if (inputCard != null) {
                FlowLayout layout2 = optionsLayout;
                // Clears chips from an earlier bind so the options are not added twice.
                layout2.removeAllViews();
                ArrayList optionList = inputCard.options;
                if (optionList != null && optionList.size() > 0) {
                    layout2.setVisibility(View.VISIBLE);
                    if (cardType == 13) {
                        buttonLayout.setVisibility(View.VISIBLE);

                        // selectedValues was emptied at the start of bind, so here the button
                        // always starts dimmed to 0.38 alpha with no click listener.
                        if (selectedValues.isEmpty()) {
                            buttonText.setAlpha(0.38f);
                            buttonLayout.setOnClickListener(null);
                        } else {
                            buttonText.setAlpha(1.0f);
                            buttonLayout.setOnClickListener(this);
                        }
                    }

                    RelativeLayout itemView;
                    for (int iter = 0; iter < optionList.size(); iter++) {
                        Object itemAt = optionList.get(iter);
                        boolean isInstanceOfHashtable = itemAt instanceof Hashtable;

                        // A Hashtable option supplies its "text" as the label and its "id" as the
                        // chip's last argument; a plain string option is its own label with a null
                        // id.
                        if (isInstanceOfHashtable) {
                            hasTextItems = true;
                            Hashtable item = (Hashtable) optionList.get(iter);
                            int maxSelection = inputCard.maxSelection;
                            itemView = createChip(maxSelection, (String) item.get("text"), (String) item.get("id"));
                        } else {
                            int maxSelection = inputCard.maxSelection;
                            itemView = createChip(maxSelection, (String) optionList.get(iter), null);
                        }
                        layout2.addView(itemView);
                    }

                    // shown options also give the container the full width
                    isImageNull = false;
                }
            }
        }

        // With an image or chips, the container gets maxSuggestionWidth() as its width and -2
        // (wrap content) as its height; otherwise both sides wrap content.
        RelativeLayout.LayoutParams layoutParams;
        if (isImageNull == false) {
            layoutParams = new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2);
        } else {
            width = -2;
            layoutParams = new RelativeLayout.LayoutParams(width, width);
        }
        selectionContainer.setLayoutParams(layoutParams);
    }

    /**
     * Builds a chip as a wrapper RelativeLayout holding a CardView, which holds a LinearLayout
     * with a TextView; maxPosition and reason are only passed on to the click listener.
     */
    public final RelativeLayout createChip(int maxPosition,
                                           String choice,
                                           String reason) {
        RelativeLayout chipContainer = new RelativeLayout(optionsLayout.getContext());
        chipContainer.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        CardView card = new CardView(optionsLayout.getContext(), null);
        ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
        card.setLayoutParams(lp);
        // A 16dp corner radius with no elevation and a transparent card; the colour comes from the
        // inner LinearLayout.
        float r = 16.0f;
        card.setRadius(UiUtils.dpToPx(r));
        card.setCardElevation(0.0f);
        card.setCardBackgroundColor(0);
        LinearLayout pFontAdjust = new LinearLayout(optionsLayout.getContext());
        pFontAdjust.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        StringUtils.adjustLayoutDirection(pFontAdjust);

        // A 42dp minimum width keeps very short labels tappable, with the text centred
        // horizontally.
        pFontAdjust.setMinimumWidth(UiUtils.dpToPx(42.0f));
        pFontAdjust.setGravity(Gravity.CENTER_HORIZONTAL);

        Context ctx = pFontAdjust.getContext();
        // Any cardType other than 9 uses the multiple-selection unselected colour.
        int color = ThemeColors.resolveColor(ctx,
                cardType != 9 ?
                        R.attr.siq_chat_card_multipleselection_unselected_backgroundcolor
                        : R.attr.siq_chat_card_singleselection_backgroundcolor);
        pFontAdjust.setBackgroundColor(color);
        pFontAdjust.setClickable(true);
        TextView textView1 = new TextView(optionsLayout.getContext());
        textView1.setTypeface(UiUtils.regularTypeface);
        lp = new LinearLayout.LayoutParams(-2, -2);
        ((LinearLayout.LayoutParams) lp).setMargins(UiUtils.dpToPx(12.0f), UiUtils.dpToPx(8.0f), UiUtils.dpToPx(12.0f), UiUtils.dpToPx(8.0f));
        textView1.setLayoutParams(lp);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        Context ctx2 = textView1.getContext();
        int resID = R.attr.siq_chat_card_multipleselection_unselected_textcolor;
        if (cardType == 9) {
            resID = R.attr.siq_chat_card_single_selection_chip_textcolor;
        }
        int resColor = ThemeColors.resolveColor(ctx2, resID);
        textView1.setTextColor(resColor);
        textView1.setText(choice);
        textView1.setTypeface(UiUtils.regularTypeface);

        // The listener receives the label, the option id or null, the inner layout, the text view,
        // maxPosition and the card.
        View.OnClickListener listener = new CardSelectClickListener(
                this, choice, reason, pFontAdjust, textView1, maxPosition, card
        );
        pFontAdjust.setOnClickListener(listener);
        pFontAdjust.addView(textView1);
        card.addView(pFontAdjust);
        chipContainer.addView(card);

        return chipContainer;
    }

    /**
     * Only taps on the submit button are handled; nothing is sent when the chosen list is empty or
     * actions is null.
     */
    @Override
    public final void onClick(View view) {
        Hashtable action;
        if (view.getId() == buttonLayout.getId()) {
            if (hasTextItems) {
                if (!selectedItems.isEmpty() && actions != null) {
                    // For example, two selected items with texts "Red" and "Blue" send them as
                    // JSON and show "Red, Blue" as the display text.
                    action = app.chat.util.MapValues.singleEntry("type", "multiple-select");
                    action.put("value", JsonUtils.toJson(selectedItems));
                    ArrayList<String> labelList = new ArrayList<>();
                    for (int i = 0; i < selectedItems.size(); ++i) {
                        String text = selectedItems.get(i).get("text");
                        labelList.add(text);
                    }
                    ((ChatFragment2) actions).handleAction(action, TextUtils.join(", ", labelList));
                }
            } else if (!selectedValues.isEmpty() && actions != null) {
                // Plain string options send the selected labels as JSON, and the same labels
                // joined with ", " as the display text.
                action = app.chat.util.MapValues.singleEntry("type", "multiple-select");
                action.put("value", JsonUtils.toJson(selectedValues));
                ((ChatFragment2) actions).handleAction(action, TextUtils.join(", ", selectedValues));
            }
        }
    }
}
