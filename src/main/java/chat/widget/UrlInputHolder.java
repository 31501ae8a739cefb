/*
 * Renders a bot card that asks for a URL: an optional image, the message text and, when
 * interactive, an input field with a send button and an error line. bind restores or prefills the
 * draft and keeps it in the adapter's metaCache, focuses the field and opens the keyboard, then
 * validates the current text with Patterns.WEB_URL. The TextWatcher callbacks copy each edit into
 * metaCache and hide the error. The send button reads the URL back from metaCache rather than from
 * the field, validates it again and submits it. showUrlError prefers the card's own error message
 * over the default one.
 */
package chat.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import java.util.ArrayList;
import java.util.Hashtable;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.ActionHandler;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;

public final class UrlInputHolder extends MessageViewHolder implements TextWatcher {
   public final ImageView imageView;
   public final LinearLayout inputContainer;
   public final LinearLayout inputParent;
   public final TextView textView;
   public final TextView errorView;
   public final EditText inputEditText;
   public final RelativeLayout sendButton;
   public final ActionHandler actionHandler;
   /**
    * Holds the draft under "value" in metaCache. The send handler reads only this table, so any
    * text meant to be sent must be written here.
    */
   public final ChatMessageAdapter chatState;
   public final CardActionListener cardListener;

   @Override
   public final void bind(ChatSession session, final ChatMessage message, boolean interactive) {
      super.bind(session, message, interactive);
      ChatMessageAdapter.setMessageText(this.textView, message.text, this.fromOperator);
      this.textView.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(28.0F));
      // Only a card with neither image nor input shrinks to its content.
      boolean wrapContent = false;
      boolean noImage;
      final ChatMessage2 meta = message.msgMeta;
      ChatMessage2.DisplayCard displayCard;
      String image;
      if(meta != null && (displayCard = meta.displayCard) != null && (image = displayCard.image) != null) {
         this.imageView.setVisibility(View.VISIBLE);
         ImageLoaderKt.loadImageWithSize(this.imageView, image, 12.0F);
         noImage = false;
      } else {
         this.imageView.setVisibility(View.GONE);
         noImage = true;
      }

      this.imageView.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CardActionListener listener = UrlInputHolder.this.cardListener;
            ChatMessage clicked = message;
            listener.onCardClick(clicked);
         }
      });
      ChatMessage2.InputCard inputCard;
      if(interactive && meta != null && (inputCard = meta.inputCard) != null) {
         this.inputParent.setVisibility(View.VISIBLE);
         this.inputEditText.setHint(inputCard.placeholder);
         ChatMessageAdapter state = this.chatState;
         Hashtable<String, String> cache = state.metaCache;
         String value;
         if(cache != null) {
            value = cache.get("value");
         } else {
            value = null;
         }

         // Order of precedence: a non-empty cached draft wins, then the card's preset value, and
         // otherwise the field is cleared.
         if(value != null && value.length() > 0) {
            this.inputEditText.setText(value);
            EditText editText = this.inputEditText;
            editText.setSelection(editText.getText().toString().length());
         } else if(inputCard.value == null) {
            this.inputEditText.setText(null);
         } else {
            // The preset is copied into metaCache as well as into the field, because sending reads
            // the cache. Without this, an untouched prefilled field would count as empty.
            Hashtable<String, String> prefill = new Hashtable<>();
            prefill.put("value", inputCard.value);
            state.metaCache = prefill;
            this.inputEditText.setText(inputCard.value);
            EditText editText = this.inputEditText;
            editText.setSelection(editText.getText().toString().length());
         }

         // This is posted to the field's message queue, so the focus and keyboard requests run
         // after this bind returns.
         this.inputEditText.post(new Runnable() {
            @Override
            public final void run() {
               UrlInputHolder.this.inputEditText.requestFocus();
               StringUtils.showKeyboard(UrlInputHolder.this.inputEditText.getContext());
            }
         });
         // Validation on bind flags only non-empty text. An empty field shows no error, text that
         // WEB_URL rejects shows one at once, and "example.com" passes.
         String current = this.inputEditText.getText().toString().trim();
         boolean invalid;
         if(current.length() > 0 && !Patterns.WEB_URL.matcher(current).matches()) {
            invalid = true;
         } else {
            invalid = false;
         }

         this.showUrlError(invalid, meta);
         applyRoundedBackground(R.attr.colorAccent, this.sendButton, UiUtils.dpToPx(3.0F));
         this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               Hashtable<String, String> cached = UrlInputHolder.this.chatState.metaCache;
               String url;
               if(cached != null) {
                  url = cached.get("value");
               } else {
                  url = null;
               }

               // Both the check and the submitted value use the trimmed text. For example, a
               // cached " example.com " is sent as "example.com", both in the map and as the
               // display text.
               if(url != null && url.trim().length() > 0 && Patterns.WEB_URL.matcher(url.trim()).matches()) {
                  Hashtable values = app.chat.util.MapValues.singleEntry("type", "url");
                  values.put("value", url.trim());
                  ActionHandler handler = UrlInputHolder.this.actionHandler;
                  String trimmed = url.trim();
                  ((ChatFragment2) handler).onSubmit(values, trimmed);
                  // Clearing the cache after a submit makes the next bind start from the preset
                  // value or an empty field.
                  UrlInputHolder.this.chatState.metaCache = null;
               } else {
                  // A failed send shows the error line again.
                  UrlInputHolder.this.showUrlError(true, meta);
               }

            }
         });
      } else {
         this.inputParent.setVisibility(View.GONE);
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
      // Each keystroke replaces metaCache with a new one-entry table, discarding any other keys.
      Hashtable<String, String> values = new Hashtable<>();
      values.put("value", sequence.toString());
      this.chatState.metaCache = values;
   }

   @Override
   public final void afterTextChanged(Editable editable) {
      // Any edit hides the error until the next validation.
      this.errorView.setVisibility(View.GONE);
   }

   public UrlInputHolder(View view, boolean fromOperator, ActionHandler actionHandler, ChatMessageAdapter chatState, CardActionListener cardListener) {
      super(view, fromOperator);
      this.actionHandler = actionHandler;
      this.chatState = chatState;
      this.cardListener = cardListener;
      this.inputContainer = (LinearLayout)view.findViewById(R.id.siq_chat_card_type_input_url);
      this.inputContainer.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
      this.imageView = (ImageView)view.findViewById(R.id.siq_chat_card_image);
      this.textView = (TextView)view.findViewById(R.id.siq_chat_card_text);
      this.textView.setTypeface(UiUtils.regularTypeface);
      enableLinks(this.textView);
      this.inputEditText = (EditText)view.findViewById(R.id.siq_chat_card_input_url_edittext);
      EditText editText = this.inputEditText;
      editText.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(editText.getContext(), R.attr.siq_chat_card_button_backgroundcolor), UiUtils.dpToPx(4.0F), 0, 0));
      this.inputEditText.setTypeface(UiUtils.regularTypeface);
      this.inputParent = (LinearLayout)view.findViewById(R.id.siq_chat_card_input_url_parent);
      this.sendButton = (RelativeLayout)view.findViewById(R.id.siq_chat_card_input_send_button);
      this.errorView = (TextView)view.findViewById(R.id.siq_chat_card_input_errorview);
      this.errorView.setTypeface(UiUtils.regularTypeface);
   }

   /**
    * When show is true, meta and its input card must be non-null, because the card's error list is
    * read. Every call in this class comes from the bind branch where both are set.
    */
   public final void showUrlError(boolean show, ChatMessage2 meta) {
      if(show) {
         this.errorView.setVisibility(View.VISIBLE);
         ArrayList errors = meta.inputCard.error;
         if(errors != null && errors.size() > 0) {
            // The first entry of the card's error list is shown when the list has one; otherwise
            // the default URL error string is used.
            this.errorView.setText(String.valueOf(errors.get(0)));
         } else {
            this.errorView.setText(R.string.livechat_widgets_input_url_error);
         }
      } else {
         this.errorView.setVisibility(View.GONE);
      }

   }
}
