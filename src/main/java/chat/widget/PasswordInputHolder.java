/*
 * Renders a bot card that asks for a password: an optional image, the message text and, when
 * interactive, a masked input field with a visibility toggle and a submit button. bind decides
 * what to show from the message's display and input cards, restores any draft kept in the
 * adapter's metaCache, and wires the toggle and submit handlers. The TextWatcher callbacks keep
 * that cache in step with typing and hide the error line. Because the draft lives in the
 * ChatMessageAdapter rather than in the view, it is restored whenever the holder is rebound, until
 * a submit clears it.
 */
package chat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

public final class PasswordInputHolder extends MessageViewHolder implements TextWatcher {
   public final ImageView imageView;
   public final LinearLayout inputContainer;
   public final LinearLayout inputParent;
   public final LinearLayout buttonLayout;
   public final TextView textView;
   public final TextView buttonText;
   public final TextView errorView;
   public final EditText inputEditText;
   public final RelativeLayout visibilityLayout;
   public final ImageView visibilityIcon;
   /**
    * This is cast to ChatFragment2 on submit, so it must be of that type.
    */
   public final ActionHandler actionHandler;
   /**
    * The adapter's metaCache holds the draft under "value". Every holder built with the same
    * adapter reads and writes that one table.
    */
   public final ChatMessageAdapter chatState;
   public final CardActionListener cardListener;

   @Override
   public final void bind(ChatSession session, final ChatMessage message, boolean interactive) {
     super.bind(session, message, interactive);
     ChatMessageAdapter.setMessageText(this.textView, message.text, this.fromOperator);
     // The text is capped at the card width minus 28dp.
     this.textView.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(28.0F));
     // Only a card with neither image nor input shrinks to its content.
     boolean wrapContent = false;
     boolean noImage;
     ChatMessage2 meta = message.msgMeta;
     ChatMessage2.DisplayCard displayCard;
     String image;
     // The image is shown only when meta, its display card and that card's image URL are all
     // non-null.
     if(meta != null && (displayCard = meta.displayCard) != null && (image = displayCard.image) != null) {
       this.imageView.setVisibility(View.VISIBLE);
       ImageLoaderKt.loadImageWithSize(this.imageView, image, 12.0F);
       noImage = false;
     } else {
       this.imageView.setVisibility(View.GONE);
       noImage = true;
     }

     // Tapping the image forwards the message to cardListener, which must be non-null for this
     // click to work.
     this.imageView.setOnClickListener(new View.OnClickListener() {
       @Override
       public final void onClick(View view) {
         CardActionListener listener = PasswordInputHolder.this.cardListener;
         ChatMessage clicked = message;
         listener.onCardClick(clicked);
       }
     });
     ChatMessage2.InputCard inputCard;
     // The input area needs both an interactive binding and an input card. Otherwise the field and
     // the button are hidden.
     if(interactive && meta != null && (inputCard = meta.inputCard) != null) {
       this.inputParent.setVisibility(View.VISIBLE);
       this.inputEditText.setHint(inputCard.placeholder);
       this.buttonLayout.setVisibility(View.VISIBLE);
       // Each bind starts with the error line hidden, even if it was showing before the holder was
       // recycled.
       this.errorView.setVisibility(View.GONE);
       Hashtable<String, String> cache = this.chatState.metaCache;
       String value;
       if(cache != null) {
         value = cache.get("value");
       } else {
         value = null;
       }

       // A non-empty cached draft is restored with the cursor at its end, and an empty or missing
       // draft clears the field. For example, a cache of {"value": "ab"} restores "ab" with the
       // cursor at 2.
       if(value != null && value.length() > 0) {
         this.inputEditText.setText(value);
         EditText editText = this.inputEditText;
         editText.setSelection(editText.getText().toString().length());
       } else {
         this.inputEditText.setText(null);
       }

       this.visibilityLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
           // A null transformation method means the text is currently readable, so the tap masks
           // it; otherwise the tap unmasks it. In both cases the icon is swapped to match and the
           // cursor is put back at the end of the text.
           if(PasswordInputHolder.this.inputEditText.getTransformationMethod() == null) {
             PasswordInputHolder.this.inputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
             EditText editText = PasswordInputHolder.this.inputEditText;
             editText.setSelection(editText.getText().length());
             ImageView icon = PasswordInputHolder.this.visibilityIcon;
             icon.setImageDrawable(icon.getContext().getResources().getDrawable(R.drawable.salesiq_visibility));
           } else {
             PasswordInputHolder.this.inputEditText.setTransformationMethod(null);
             EditText editText = PasswordInputHolder.this.inputEditText;
             editText.setSelection(editText.getText().length());
             ImageView icon = PasswordInputHolder.this.visibilityIcon;
             icon.setImageDrawable(icon.getContext().getResources().getDrawable(R.drawable.salesiq_visibility_off));
           }

           // The themed tint is applied again after each icon swap.
           ImageView icon = PasswordInputHolder.this.visibilityIcon;
           icon.setColorFilter(ThemeColors.resolveColor(icon.getContext(), R.attr.siq_chat_password_visibility_iconcolor), PorterDuff.Mode.SRC_ATOP);
         }
       });
       this.buttonLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View view) {
             // Only a non-empty field is submitted. An empty field shows the password error
             // instead.
             if(PasswordInputHolder.this.inputEditText != null && PasswordInputHolder.this.inputEditText.getText() != null && PasswordInputHolder.this.inputEditText.getText().length() > 0) {
                Hashtable values = app.chat.util.MapValues.singleEntry("type", "name");
                values.put("value", PasswordInputHolder.this.inputEditText.getText());
                ((ChatFragment2) PasswordInputHolder.this.actionHandler).onSubmit(values, "********");
                // Clearing the cache after a submit means the next bind starts with an empty
                // field.
                PasswordInputHolder.this.chatState.metaCache = null;
             } else {
                PasswordInputHolder.this.errorView.setVisibility(View.VISIBLE);
                PasswordInputHolder.this.errorView.setText(R.string.livechat_widgets_input_password_error);
             }

          }
       });
     } else {
       this.inputParent.setVisibility(View.GONE);
       this.buttonLayout.setVisibility(View.GONE);
       wrapContent = noImage;
     }

     RelativeLayout.LayoutParams params;
     if(wrapContent) {
       params = new RelativeLayout.LayoutParams(-2, -2);
     } else {
       params = new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2);
     }

     this.inputContainer.setLayoutParams(params);
   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
   }

   @Override
   public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      // Each keystroke replaces metaCache with a fresh one-entry table, which drops any other keys
      // the previous table held.
      Hashtable<String, String> values = new Hashtable<>();
      values.put("value", sequence.toString());
      this.chatState.metaCache = values;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      // Any edit hides the error line until the next empty submit.
      this.errorView.setVisibility(View.GONE);
   }

   public PasswordInputHolder(View view, boolean fromOperator, ActionHandler actionHandler, ChatMessageAdapter chatState, CardActionListener cardListener) {
      super(view, fromOperator);
      this.actionHandler = actionHandler;
      this.chatState = chatState;
      this.cardListener = cardListener;
      this.inputContainer = (LinearLayout)view.findViewById(R.id.siq_chat_card_type_input_password);
      this.inputContainer.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
      this.imageView = (ImageView)view.findViewById(R.id.siq_chat_card_image);
      this.textView = (TextView)view.findViewById(R.id.siq_chat_card_text);
      this.textView.setTypeface(UiUtils.regularTypeface);
      enableLinks(this.textView);
      this.inputParent = (LinearLayout)view.findViewById(R.id.siq_chat_card_input_password_parent);
      this.inputEditText = (EditText)view.findViewById(R.id.siq_chat_card_input_password_edittext);
      EditText editText = this.inputEditText;
      Context context = editText.getContext();
      int buttonBackgroundAttr = R.attr.siq_chat_card_button_backgroundcolor;
      // The field and the submit button share the siq_chat_card_button_backgroundcolor theme
      // color. The field gets it as a rounded drawable with a 4dp radius.
      editText.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(context, buttonBackgroundAttr), UiUtils.dpToPx(4.0F), 0, 0));
      this.inputEditText.setTypeface(UiUtils.regularTypeface);
      this.buttonLayout = (LinearLayout)view.findViewById(R.id.siq_chat_card_button);
      this.buttonLayout.getBackground().setColorFilter(ThemeColors.resolveColor(this.buttonLayout.getContext(), buttonBackgroundAttr), PorterDuff.Mode.SRC_ATOP);
      this.buttonText = (TextView)view.findViewById(R.id.siq_chat_card_button_text);
      this.buttonText.setTextColor(ThemeColors.resolveColor(this.buttonLayout.getContext(), R.attr.colorAccent));
      this.buttonText.setTypeface(UiUtils.boldTypeface);
      this.visibilityLayout = (RelativeLayout)view.findViewById(R.id.siq_chat_card_input_password_visibilityLayout);
      this.visibilityIcon = (ImageView)view.findViewById(R.id.siq_chat_card_input_password_visibilityIcon);
      this.visibilityIcon.setColorFilter(ThemeColors.resolveColor(this.visibilityIcon.getContext(), R.attr.siq_chat_password_visibility_iconcolor), PorterDuff.Mode.SRC_ATOP);
      this.errorView = (TextView)view.findViewById(R.id.siq_chat_card_input_errorview);
      this.errorView.setTypeface(UiUtils.regularTypeface);
   }
}
