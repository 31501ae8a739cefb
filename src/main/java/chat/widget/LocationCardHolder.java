/*
 * Binds a location-request card: the message text, an optional image and, on admin-side binds, a
 * button that opens a map fragment. bind stores the message so that onClick can pass its msgMeta
 * to LocationMapFragment as a "data" string. The card width depends on what is shown. The card
 * wraps its content only when there is neither an image nor a button; otherwise it is fixed to
 * maxSuggestionWidth. A tap on the image goes to cardActionListener, which must be a
 * ChatFragment2.
 */
package chat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.listener.FragmentListener;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import chat.ui.LocationMapFragment;

import com.zoho.livechat.android.R;

public final class LocationCardHolder extends MessageViewHolder implements View.OnClickListener {
    public final LinearLayout button;
    public final TextView buttonText;
    public final LinearLayout container;
    public final ImageView image;
    /**
     * Set on each bind. onClick reads its msgMeta, and the button listener is installed only by
     * bind, after this field is set.
     */
    public ChatMessage message;
    public final ActionHandler selectListener;
    public final TextView text;
    public final CardActionListener cardActionListener;

    public LocationCardHolder(View v, boolean isAdmin, final ActionHandler selectListener2, final CardActionListener actionListener) {
        super(v, isAdmin);
        this.selectListener = selectListener2;
        // The same handler is also stored in the inherited actionListener field.
        this.actionListener = selectListener2;
        cardActionListener = actionListener;
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.siq_chat_card_type_location);
        this.container = linearLayout;
        this.image = (ImageView) v.findViewById(R.id.siq_chat_card_image);
        TextView textView = (TextView) v.findViewById(R.id.siq_chat_card_text);
        this.text = textView;
        textView.setTypeface(UiUtils.regularTypeface);
        MessageViewHolder.enableLinks(this.text);
        LinearLayout button2 = (LinearLayout) v.findViewById(R.id.siq_chat_card_button);
        this.button = button2;
        button2.getBackground().setColorFilter(ThemeColors.resolveColor(this.button.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        TextView textView2 = (TextView) v.findViewById(R.id.siq_chat_card_button_text);
        this.buttonText = textView2;
        textView2.setTypeface(UiUtils.boldTypeface);
        ((ImageView) v.findViewById(R.id.siq_chat_card_button_icon)).setColorFilter(ThemeColors.getAccentColor(v.getContext()));
    }

    @Override
    public void bind(final ChatSession chat, final ChatMessage message2, boolean isAdmin) {
        super.bind(chat, message2, isAdmin);
        this.message = message2;
        ChatMessageAdapter.setMessageText(this.text, message2.text, this.fromOperator);
        // The text width is capped at the suggestion width less 28 dp.
        this.text.setMaxWidth(MessageViewHolder.maxSuggestionWidth() - UiUtils.dpToPx(28.0f));
        ChatMessage2 msgMeta = message2.msgMeta;
        // Stays true only when no image URL is shown and the bind is not admin-side; in that case
        // the container wraps its content.
        boolean defaultImage = true;
        if (msgMeta != null && msgMeta.displayCard != null) {
            String imageUrl = msgMeta.displayCard.image;

            if (imageUrl != null) {
                this.image.setVisibility(View.VISIBLE);
                ImageLoaderKt.loadImageWithSize(this.image, imageUrl, 12.0f);
                defaultImage = false;
            } else{
                this.image.setVisibility(View.GONE);
            }

        } else {
            this.image.setVisibility(View.GONE);
        }
        // The listener is set even when the image is hidden; the cast requires cardActionListener
        // to be a ChatFragment2.
        this.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ChatFragment2) cardActionListener).onImageClick(message2);
            }
        });

        if (isAdmin) {
            this.button.setVisibility(View.VISIBLE);
            // Admin-side binds read msgMeta.inputCard without null checks, so these messages must
            // carry an input card. A null placeholder falls back to the
            // livechat_widgets_location_select string.
            String placeText = msgMeta.inputCard.placeholder;
            if(placeText == null){
                this.buttonText.setText(R.string.livechat_widgets_location_select);
            }
            else{
                this.buttonText.setText(placeText);
            }
            // The button is hidden when there is no chat or when chat.status is 3 or 4. Otherwise,
            // clicks go to onClick below.
            if (chat == null) {
                this.button.setVisibility(View.GONE);
            } else if (chat.status == 4 || chat.status == 3) {
                this.button.setVisibility(View.GONE);
            } else {
                this.button.setOnClickListener(this);
            }
            defaultImage = false;
        } else {
            this.button.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams;
        if (defaultImage) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.container.setLayoutParams(layoutParams);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            this.container.setLayoutParams(layoutParams);
        }

    }

    @Override
    public void onClick(View view) {
        // The holder is registered only on the button, and the id check limits handling to that
        // view.
        if (view.getId() == this.button.getId()) {
            // The toString output of msgMeta is the whole payload the map fragment receives under
            // "data".
            String data = this.message.msgMeta.toString();
            Context context = this.button.getContext();
            // The view's context must be an AppCompatActivity, or this cast throws.
            FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();

            LocationMapFragment fragment = new LocationMapFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data", data);

            fragment.setArguments(bundle);
            FragmentManager supportFragmentManager = manager;
            androidx.fragment.app.FragmentTransaction backStackRecord = supportFragmentManager.beginTransaction();
            // The fragment is added over the container with that id and pushed on the back stack
            // under its class name, so Back removes it.
            backStackRecord.add(16908290, fragment, null);
            backStackRecord.addToBackStack(LocationMapFragment.class.getName());
            backStackRecord.commit();
            // commit schedules the transaction rather than running it at once, so this assignment
            // still happens before the fragment is attached.
            fragment.fragmentListener = new FragmentListener() {
            };
        }
    }
}
