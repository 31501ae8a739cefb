/*
 * Shows a chat card that lets the user send device logs. bind sets a fixed info text and shows the
 * button only when the session status is 2. A click reads logcat, builds a LogDialogBuilder around
 * those lines with a SendLogsDialogListener bound to the chat fragment, then shows the dialog and
 * sizes its window. The constructor uses the same siq_msg_log view ids as ArticleButtonHolder,
 * fixing the card width and tinting the button background.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.LogcatReader;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import chat.ui.SendLogsDialogListener;
import chat2.LogDialogBuilder;

public final class RequestLogHolder extends MessageViewHolder {
   public final TextView buttonText;
   public final TextView infoView;
   public final LinearLayout buttonLayout;
   /**
    * When non-null this must be a ChatFragment2, because the click casts it. A null listener
    * leaves the button doing nothing.
    */
   public final CardActionListener chatListener;

   @Override
   public final void bind(ChatSession session, ChatMessage message, boolean interactive) {
      super.bind(session, message, interactive);
      this.infoView.setText(R.string.livechat_requestlog_info);
      if(session != null && session.status == 2) {
         this.buttonLayout.setVisibility(View.VISIBLE);
         this.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               CardActionListener listener = RequestLogHolder.this.chatListener;
               if(listener != null) {
                  ChatFragment2 chatFragment = (ChatFragment2)listener;

                  try {
                     ChatSession current = chatFragment.currentChat;
                     // The status is checked again at click time against the fragment's current
                     // chat, which can differ from the session seen at bind.
                     if(current != null && current.status == 2) {
                        ArrayList<String> logs = LogcatReader.readLogcat();
                        LogDialogBuilder builder = new LogDialogBuilder(chatFragment.getActivity(), new SendLogsDialogListener(chatFragment, logs));
                        builder.setLogs(logs);
                        RelativeLayout contentView = builder.contentView;
                        AlertDialog dialog = builder.dialog;
                        // Attach the log layout as the dialog's custom view.
                        dialog.setView(contentView);
                        dialog.show();
                        // The window is sized after show(): its width is the screen width minus
                        // 60dp and its height is the screen height divided by 1.5. For example,
                        // with a 1080 by 1920 screen and 60dp equal to 180px, the window is 900 by
                        // 1280.
                        dialog.getWindow().setLayout(UiUtils.screenWidth() - UiUtils.dpToPx(60.0F), (int)(UiUtils.screenHeight() / 1.5D));
                     }
                  } catch (Exception e) {
                     ThreadPoolExecutor executor = StringUtils.executor;
                     boolean debugLogging = SdkState.debugLogging;
                     Log.e("RequestLogHolder", "Unable to show the log dialog", e);
                  }
               }

            }
         });
      } else {
         this.buttonLayout.setVisibility(View.GONE);
      }

   }

   public RequestLogHolder(View view, boolean fromOperator, CardActionListener chatListener) {
      super(view, fromOperator);
      this.chatListener = chatListener;
      LinearLayout layout = (LinearLayout)view.findViewById(R.id.siq_msg_log);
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
