/*
 * Renders the end-of-chat feedback card in one of three states: the visitor's rating with a face
 * icon, their written comment, or a prompt with a button that opens the feedback screen. The
 * constructor finds and styles the views once. bind() reads the rating and comment from the
 * message metadata, picks the state, and sets whether the rating block and the button show. The
 * prompt text comes from chat configuration data, with a string resource as the fallback.
 */
package chat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

public final  class FeedbackCardHolder extends MessageViewHolder {
    public final TextView feedbackText;
    public final LinearLayout feedbackButtonLayout;
    public final TextView buttonText;

    public FeedbackCardHolder(View itemView, boolean showedAgo) {
        super(itemView, showedAgo);

        LinearLayout linear = itemView.findViewById(R.id.siq_msg_feedback_layout_parent);
        // Replaces the parent's layout params with wrap-content RelativeLayout params, so the card
        // is sized to its content.
        ViewGroup.LayoutParams otherParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linear.setLayoutParams(otherParams);
        feedbackButtonLayout = itemView.findViewById(R.id.siq_feedback_button_parent);
        // SRC_ATOP paints the theme color only over the background's existing pixels, so the
        // button keeps its shape.
        feedbackButtonLayout.getBackground().setColorFilter(ThemeColors.resolveColor(feedbackButtonLayout.getContext(), R.attr.siq_chat_feedback_buttonlayout_background_color), PorterDuff.Mode.SRC_ATOP);
        feedbackText = itemView.findViewById(R.id.siq_msg_feedback);
        feedbackText.setTypeface(UiUtils.regularTypeface);
        // Caps the text 28dp below the shared suggestion width.
        feedbackText.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(28 + 0));
        buttonText = itemView.findViewById(R.id.siq_feedback_button_text);
        buttonText.setTypeface(UiUtils.mediumTypeface);
    }

    @Override
    public final void bind(ChatSession chatSession, ChatMessage chatMessage, boolean showedAgo) {
        super.bind(chatSession, chatMessage, showedAgo);

        // A zero rating and a null comment stand for missing metadata, which leads to the prompt
        // state.
        int rating = 0;
        String ratingComment = null;
        ChatInfo info = chatMessage.meta;
        if (info != null) {
            rating = info.rating;
            ratingComment = info.ratingMessage;
        }
        feedbackButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StringUtils.openFeedback(feedbackButtonLayout.getContext(), chatSession);
            }
        });
        Drawable icon = null;
        // Ratings 1, 2 and 3 map to sad, neutral and excited faces; any other nonzero rating
        // leaves the icon null.
        switch (rating) {
            case 1:
                icon = feedbackButtonLayout.getContext().getResources().getDrawable(R.drawable.salesiq_vector_sad);
                break;
            case 2:
                icon = feedbackButtonLayout.getContext().getResources().getDrawable(R.drawable.salesiq_vector_neutral);
                break;
            case 3:
                icon = feedbackButtonLayout.getContext().getResources().getDrawable(R.drawable.salesiq_vector_excited);
                break;
        }
        String msgStr = "";
        if(rating != 0) {
            msgStr = StringUtils.getRatingText(feedbackButtonLayout.getContext(),rating);
            feedbackText.setText(msgStr);
            ratingLayout.setVisibility(View.VISIBLE);
            ratingIcon.setImageDrawable(icon);
            Context context = ratingLayout.getContext();
            final GradientDrawable layoutBackground = new GradientDrawable();
            final float jx = UiUtils.dpToPx(20);
            // Corner radii come in x,y pairs for top-left, top-right, bottom-right and
            // bottom-left, so every corner is 20dp except the 3dp bottom-right one.
            layoutBackground.setCornerRadii(new float[] { jx, jx, jx, jx, UiUtils.dpToPx(3), UiUtils.dpToPx(3), jx, jx });
            layoutBackground.setColor(ThemeColors.resolveColor(context, R.attr.siq_chat_card_rattedview_background_color));
            layoutBackground.setStroke(UiUtils.dpToPx(0.67f), ThemeColors.resolveColor(context, R.attr.siq_chat_message_backgroundcolor_operator));
            ViewCompat.setBackground(ratingLayout, layoutBackground);
            feedbackButtonLayout.setVisibility(View.GONE);
        }else if(ratingComment != null && ratingComment.length() > 0){
            CharSequence sequence = StringUtils.getFeedbackText(feedbackText.getContext(),chatSession);
            feedbackText.setText(sequence);
            feedbackButtonLayout.setVisibility(View.GONE);
        }else {
            msgStr = null;
            Context context = feedbackText.getContext();
            try {
                Hashtable api = StringUtils.getChatData();
                if (api != null) {
                    // Any failure here, such as the configuration lacking a "chat" map, is caught
                    // and falls back to the default prompt.
                    msgStr = StringUtils.asString(((Hashtable) api.get("chat")).get("thanking_message"));
                    msgStr = StringUtils.toDisplayText(msgStr);
                    if (msgStr != null && msgStr.trim().length() > 0) {
                        // Translation applies only to a nonblank message, and only when a session
                        // is present.
                        if (chatSession != null) {
                            msgStr = StringUtils.translate(msgStr);
                        }
                    }
                }
                if (msgStr == null || msgStr.length() == 0) {
                    msgStr = context.getString(R.string.livechat_feedback_ask_rating);
                }
            } catch (Exception e) {
                msgStr = context.getString(R.string.livechat_feedback_ask_rating);
            }
            feedbackText.setText(msgStr);
            // Only the prompt state shows the button that opens the feedback screen.
            feedbackButtonLayout.setVisibility(View.VISIBLE);
        }

    }
 }
