/*
 * Binds a chat message that offers an inline button for opening the articles screen. The
 * constructor looks up the card views, fixes the card width to maxSuggestionWidth and tints the
 * button background from the theme. bind sets the message text and a fixed button label, and shows
 * the button only for interactive messages. A click builds an ArticleFragment that carries the
 * current chat id and swaps it into the articles container of the hosting activity.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.ThemeColors;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ArticleFragment;
import chat.ui.ChatFragment2;

public final class ArticleButtonHolder extends MessageViewHolder {
   public final TextView buttonText;
   public final TextView infoView;
   public final LinearLayout buttonLayout;
   /**
    * When non-null this must be a ChatFragment2, because the click handler casts it. When it is
    * null, clicks on the button do nothing.
    */
   public final CardActionListener chatListener;

   @Override
   public final void bind(ChatSession session, ChatMessage message, boolean interactive) {
      super.bind(session, message, interactive);
      this.infoView.setText(message.text);
      this.buttonText.setText(R.string.livechat_messages_prechatform_inline_button);
      // Non-interactive bindings hide the button entirely, so a click listener set by an earlier
      // interactive binding of this recycled holder can't be reached.
      if(interactive) {
         this.buttonLayout.setVisibility(View.VISIBLE);
         this.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               CardActionListener listener = ArticleButtonHolder.this.chatListener;
               if(listener != null) {
                  ChatFragment2 chatFragment = (ChatFragment2)listener;
                  ArticleFragment articleFragment = new ArticleFragment();
                  Bundle arguments = new Bundle();
                  // The article screen receives the chat id under the key "chid" in its arguments.
                  arguments.putString("chid", chatFragment.currentChat.chatId);
                  articleFragment.setArguments(arguments);
                  // A fragment detached from its activity has no fragment manager to use, so the
                  // click is dropped.
                  if(chatFragment.getActivity() != null) {
                     FragmentManager fragmentManager = chatFragment.getActivity().getSupportFragmentManager();
                     FragmentTransaction transaction = fragmentManager.beginTransaction();
                     // replace removes whatever fragment currently sits in
                     // siq_articles_framelayout, and the class-name tag lets the new fragment be
                     // looked up by tag later.
                     transaction.replace(R.id.siq_articles_framelayout, articleFragment, ArticleFragment.class.getName());
                     transaction.commit();
                  }
               }

            }
         });
      } else {
         this.buttonLayout.setVisibility(View.GONE);
      }

   }

   public ArticleButtonHolder(View view, boolean fromOperator, CardActionListener chatListener) {
      super(view, fromOperator);
      this.chatListener = chatListener;
      LinearLayout layout = (LinearLayout)view.findViewById(R.id.siq_msg_log);
      // -2 is WRAP_CONTENT, so the card is exactly maxSuggestionWidth() wide and as tall as its
      // content.
      layout.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), -2));
      this.infoView = (TextView)view.findViewById(R.id.siq_log_info);
      this.infoView.setTypeface(UiUtils.regularTypeface);
      this.buttonLayout = (LinearLayout)view.findViewById(R.id.siq_log_button);
      layout = (LinearLayout)view.findViewById(R.id.siq_log_button_parent);
      layout.getBackground().setColorFilter(ThemeColors.resolveColor(this.buttonLayout.getContext(), R.attr.siq_chat_log_buttonlayout_background_color), PorterDuff.Mode.SRC_ATOP);
      this.buttonText = (TextView)view.findViewById(R.id.siq_log_button_text);
      this.buttonText.setTypeface(UiUtils.boldTypeface);
   }
}
