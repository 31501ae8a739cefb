/*
 * Shows a slider card with an optional image, message text and a seek bar over the card's option
 * labels, then submits the chosen value or range when Done is tapped. The constructor styles the
 * Done button, the value indicator and the end labels once. bind() puts the bar in single-value
 * mode when the card type is 20 and in range mode otherwise, and colors it from one theme color.
 * It also wires the Done button and a listener that mirrors the current selection into the
 * indicator text. The card width depends on whether the image or the slider is shown.
 */
package chat.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import json.JsonUtils;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.customviews.slider.RangeSeekBar;

import java.util.ArrayList;
import java.util.Hashtable;

public final class SliderCardHolder extends MessageViewHolder {
    public final ImageView          image;
    public final TextView           text;
    public final LinearLayout       sliderParent;
    public final LinearLayout       buttonLayout;
    public final TextView           buttonText;
    public final RangeSeekBar       seekBar;
    public final TextView           startText;
    public final TextView           endText;
    public final TextView           indicatorText;
    public final LinearLayout       sliderLayout;
    public final CardActionListener clickListener;
    /**
     * Set at construction: 20 means a single-value slider, and any other value a range slider.
     */
    public final int                type;
    public final ActionHandler      callback;


    public SliderCardHolder(View itemView, boolean showedAgo, ActionHandler listener, int type, CardActionListener clickListener) {
        super(itemView, showedAgo);
        this.actionListener = listener;
        this.callback = listener;
        this.type = type;
        this.clickListener = clickListener;

        sliderLayout = itemView.findViewById(R.id.siq_chat_card_type_slider);
        sliderLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(),ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clears any click listener on the card body.
        sliderLayout.setOnClickListener(null);
        image = itemView.findViewById(R.id.siq_chat_card_image);
        text = itemView.findViewById(R.id.siq_chat_card_text);
        text.setTypeface(UiUtils.regularTypeface);
        enableLinks(text);

        sliderParent = itemView.findViewById(R.id.siq_chat_card_slider_parent);
        buttonLayout = itemView.findViewById(R.id.siq_chat_card_button);
        buttonText = itemView.findViewById(R.id.siq_chat_card_button_text);
        // Tints the button background while keeping its shape; the label is the fixed Done string
        // in the accent color.
        buttonLayout.getBackground().setColorFilter(ThemeColors.resolveColor(buttonLayout.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        buttonText.setTypeface(UiUtils.mediumTypeface);
        buttonText.setText(R.string.livechat_widgets_done);
        buttonText.setTextColor(ThemeColors.getAccentColor(buttonText.getContext()));

        seekBar = itemView.findViewById(R.id.siq_slider_seekbar);
        RelativeLayout indicatorLayout = itemView.findViewById(R.id.siq_chat_card_slider_indicator);
        GradientDrawable layoutBackground = new GradientDrawable();
        // Gives the indicator a 4dp rounded background in the theme's indicator color.
        layoutBackground.setCornerRadius(UiUtils.dpToPx(4));
        layoutBackground.setColor(ThemeColors.resolveColor(itemView.getContext(),R.attr.siq_chat_card_slider_indicator_backgroundcolor));
        ViewCompat.setBackground(indicatorLayout,layoutBackground);
        indicatorText = itemView.findViewById(R.id.siq_chat_card_slider_indicator_text);
        indicatorText.setTypeface(UiUtils.regularTypeface);
         startText = itemView.findViewById(R.id.siq_slider_seekbar_start);
         startText.setTypeface(UiUtils.regularTypeface);
         endText = itemView.findViewById(R.id.siq_slider_seekbar_end);
         endText.setTypeface(UiUtils.regularTypeface);
        
    }

    @Override
    public final void bind(ChatSession session, ChatMessage chatMessage, boolean showedAgoView) {
        super.bind(session, chatMessage, showedAgoView);
        // wrap the card only when neither the image nor the slider is shown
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
        // Set again on every bind, so a tap reports the message bound last.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onCardClick(chatMessage);
            }
        });
        // The slider shows on the latest message only, and only with at least one option, since
        // get(0) is read below.
        if (showedAgoView && mMeta != null && mMeta.inputCard != null && mMeta.inputCard.options != null && !mMeta.inputCard.options.isEmpty()){
            sliderParent.setVisibility(View.VISIBLE);
            // All slider colors derive from one theme color: the progress track and dots use
            // copies with alpha set by withAlpha to 14 and 54, and the light dot color is white at
            // 54.
            int baseSliderColor = ThemeColors.resolveColor(itemView.getContext(),R.attr.siq_chat_card_slider_thumbcolor);
            int progressColor = ThemeColors.withAlpha(baseSliderColor,14);
            int seekShadow = ThemeColors.withAlpha(baseSliderColor,54);
            int shadow = ThemeColors.withAlpha(Color.WHITE,54);
            ArrayList<String> stringArrayList = mMeta.inputCard.options;

            // Mode 1 is used for type 20 and mode 2 otherwise, with a range interval of 1 only in
            // mode 2; both modes take the options as tick labels.
            if (type == 20){
                seekBar.setSeekBarMode(1);
                seekBar.setTickMarkTextArray(stringArrayList.toArray(new String[stringArrayList.size()]));
            }else{
                seekBar.setSeekBarMode(2);
                seekBar.setTickMarkTextArray(stringArrayList.toArray(new String[stringArrayList.size()]));
                seekBar.setRangeInterval(1f);
            }

            seekBar.setIndicatorShowMode(1);
            seekBar.setIndicatorBackgroundColor(baseSliderColor);
            seekBar.progressColor = progressColor;
            seekBar.progressDefaultColor = baseSliderColor;
            seekBar.refresh();
            seekBar.setDotColor(seekShadow);
            seekBar.setDotColorLight(shadow);

            seekBar.setProgressHeight(UiUtils.dpToPx(4));
            seekBar.setThumbDrawable(StringUtils.getTintedDrawable(seekBar.getContext(),R.drawable.salesiq_circle_bg,baseSliderColor));
            // The listener is replaced on every bind, so Done always reads the bar of the message
            // bound last.
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArrayList<String> values = seekBar.getValues();
                    // Nothing is submitted without a selection or without a handler; the cast
                    // requires the handler to be a ChatFragment2.
                    if (values.size()>0 && callback != null){
                        Hashtable additionalData = new Hashtable();
                        String valueForDisplay = "";
                        // A single slider sends its first value as both the answer and the display
                        // text. A range sends its values as JSON and displays them joined by a
                        // dash, so values "2" and "5" send a JSON array and show "2 - 5".
                        if (type == 20){
                            additionalData.put("type","slider");
                            valueForDisplay = values.get(0);
                            additionalData.put("value",valueForDisplay);
                        }else{
                            additionalData.put("type","range-slider");
                            valueForDisplay = TextUtils.join(" - ",values);
                            additionalData.put("value",JsonUtils.toJson(values));
                        }
                        ((ChatFragment2) callback).onSubmit(additionalData,valueForDisplay);
                    }
                }
            });
            // The end labels show the first and last options, so options Low, Mid, High put Low at
            // the start and High at the end; with one option, both show the same label.
            CharSequence seekStart = stringArrayList.get(0);
            startText.setText(seekStart);

            CharSequence seekEnd = stringArrayList.get(stringArrayList.size()-1);
            endText.setText(seekEnd);

            // The indicator starts from the bar's current selection, in the same format the Done
            // button displays; for type 20 the get(0) read needs the bar to return at least one
            // value.
            ArrayList<String> selectedValues = seekBar.getValues();
            CharSequence indicatorValue = "";
            if (type == 20){
                indicatorValue = selectedValues.get(0);
            }else{
                indicatorValue = TextUtils.join(" - ",selectedValues);
            }
            indicatorText.setText(indicatorValue);

            // After binding, each change on the bar arrives as ready-made text that replaces the
            // indicator's content.
            seekBar.setOnRangeChangeListener(new RangeSeekBar.OnRangeChangeListener() {
                @Override
                public void sbOnChanged(String s) {
                    indicatorText.setText(s);
                }
            });
            shouldHide = false;
        }else{
            sliderParent.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams newLayoutParams;
        // Wrap-content is used only when neither the image nor the slider shows; otherwise the
        // layout takes the full suggestion width.
        if (shouldHide) {
            newLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            newLayoutParams = new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        sliderLayout.setLayoutParams(newLayoutParams);
    }

    
}
