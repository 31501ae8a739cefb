/*
 * Binds a chat message's display card into a recycled list row: an optional image or video preview
 * with provider name, title and icon, plus a nested list of action buttons. bind hides every
 * optional section, then reads msgMeta.displayCard in three passes (type, preview, actions) and
 * installs click handlers, and ActionsAdapter renders each action row. Client actions are looked
 * up in the shared PendingActions.actions list by message id, client action name, label and name;
 * this decides whether a row shows a spinner, a restored countdown timer or a final status text.
 * When a timer finishes, onFinish marks the record as timed out, swaps it into that list and
 * redraws the rows.
 */
package chat.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.listener.CardActionListener;
import model.ActionRecord;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import app.chat.action.ActionTimer;
import app.chat.action.PendingActions;
import chat.ui.ChatFragment2;

/**
 * The constructor looks up and themes every view once, and bind fills them for each message shown
 * by this recycled holder.
 */
public final class RichCardViewHolder
  extends MessageViewHolder
{
  /**
   * Replaced on every bind that has actions, so onFinish always refreshes the adapter currently
   * attached, not necessarily the one whose timer fired.
   */
  public ActionsAdapter actionsAdapter;
  public final RecyclerView actionsList;
  public final LinearLayoutManager actionsLayoutManager;
  public final TextView fileProviderText;
  public final TextView fileProviderTitle;
  public final ImageView fileProviderIcon;
  public final LinearLayout actionsParent;
  public final LinearLayout fileProviderParent;
  public final LinearLayout fileProviderTextParent;
  public final RelativeLayout imageActionParent;
  public final RelativeLayout fileProviderTitleParent;
  public final ImageView previewImage;
  public final TextView previewText;
  public final CardActionListener cardActionListener;
  /**
   * Card type of the last bound message, read later by the preview click handler. The default
   * "type" matches neither "images" nor "video".
   */
  public String linkType = "type";
  /**
   * Set only on the video path of bind and read when the preview image is tapped.
   */
  public String linkUrl = null;
  public Hashtable providerData;
  
  public RichCardViewHolder(View parentView, boolean showAvatar, CardActionListener actionListener) {
    super(parentView, showAvatar);
    cardActionListener = actionListener;

    // set cards max size
    final View viewById = parentView.findViewById(R.id.siq_chat_card_type_image);
    final LinearLayout cardLayout = (LinearLayout)viewById;
    // The width comes from MessageViewHolder.maxSuggestionWidth(), so every card gets the same
    // fixed width.
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -2);
    cardLayout.setLayoutParams(layoutParams);

    // set color of cards background
    final View viewById2 = parentView.findViewById(R.id.siq_cardview_background);
    final CardView cardView = (CardView)viewById2;
    final int resolveColor = ThemeColors.resolveColor(viewById2.getContext(), R.attr.siq_chat_image_bordercolor_operator);
    cardView.setCardBackgroundColor(resolveColor);
    // initialize card image and text
    previewImage = (ImageView)parentView.findViewById(R.id.siq_chat_card_image);
    previewText = (TextView)parentView.findViewById(R.id.siq_chat_card_text);
    previewText.setTypeface(UiUtils.regularTypeface);
    MessageViewHolder.enableLinks(previewText);
    actionsParent = (LinearLayout)parentView.findViewById(R.id.siq_chat_card_links_actionlist_parent);
    // set color of cards actions parent bg
    Drawable background = actionsParent.getBackground();
    Context context = actionsParent.getContext();
    int buttonBackgroundAttr = R.attr.siq_chat_card_button_backgroundcolor;
    // SRC_ATOP tints the existing background drawable with the theme colour and keeps its shape.
    // The same attribute tints the action list below, so both match.
    background.setColorFilter(ThemeColors.resolveColor(context, buttonBackgroundAttr), PorterDuff.Mode.SRC_ATOP);
    // initialize cards actions list
    actionsList = (RecyclerView)parentView.findViewById(R.id.siq_chat_card_links_actionlist);
    // set color of cards actions list bg
    actionsList.getBackground().setColorFilter(ThemeColors.resolveColor(actionsList.getContext(), buttonBackgroundAttr), PorterDuff.Mode.SRC_ATOP);
    // initialize linear layout manager with actions list context
    actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
    // initialize other images parents
    imageActionParent = (RelativeLayout)parentView.findViewById(R.id.siq_image_action_parent);
    // initialize file provider parent and bgcolor
    fileProviderParent = (LinearLayout)parentView.findViewById(R.id.siq_chat_fileprovider_parent);
    // set color of file provider bg
    fileProviderParent.setBackgroundColor(ThemeColors.resolveColor(fileProviderParent.getContext(), R.attr.siq_backgroundcolor));
    fileProviderTextParent = (LinearLayout)parentView.findViewById(R.id.siq_chat_fileprovider_text_parent);
    // initialize file provider text with typeface
    fileProviderText = (TextView)parentView.findViewById(R.id.siq_chat_fileprovider_text);
    fileProviderText.setTypeface(UiUtils.regularTypeface);
    // set color to file provider text
    fileProviderText.setTextColor(ThemeColors.resolveColor(fileProviderText.getContext(), R.attr.siq_chat_card_video_fileprovider_textcolor));
    // initialize video provider title text with typeface
    fileProviderTitleParent = (RelativeLayout)parentView.findViewById(R.id.siq_chat_fileprovider_title_parent);
    fileProviderTitle = (TextView)parentView.findViewById(R.id.siq_chat_fileprovider_title);
    fileProviderTitle.setTypeface(UiUtils.regularTypeface, Typeface.BOLD);
    // set color to provider title text
    fileProviderTitle.setTextColor(ThemeColors.resolveColor(fileProviderTitle.getContext(), R.attr.siq_chat_card_video_fileprovider_title_textcolor));
    fileProviderIcon = (ImageView)parentView.findViewById(R.id.siq_chat_fileprovider_icon);
  }
  
  @Override
  public final void bind(ChatSession chat, final ChatMessage message, boolean showAvatar) {
    super.bind(chat, message, showAvatar);
    // hide all child elements except main cards image view
    imageActionParent.setVisibility(View.GONE);
    fileProviderTitleParent.setVisibility(View.GONE);
    fileProviderIcon.setVisibility(View.GONE);
    fileProviderParent.setVisibility(View.GONE);
    ChatMessageAdapter.setMessageText(previewText, message.text, true);
    final ChatMessage2 msgMeta = message.msgMeta;
    // take the card type from the display card
    linkType = "type";
    if (msgMeta != null) {
      final ChatMessage2.DisplayCard displayCard = msgMeta.displayCard;
      if (displayCard != null) {
        final String type = displayCard.type;
        if (type != null) {
          // linkType is reset above, so a card without a type keeps the default value.
          linkType = type;
        }
      }
    }
    // show cards image and type
    if (msgMeta != null) {
      final ChatMessage2.DisplayCard displayCard = msgMeta.displayCard;
      if (displayCard != null) {
        final String image = displayCard.image;
        if (image != null) {
          previewImage.setVisibility(View.VISIBLE);
          final String scaleType = displayCard.imagePosition;
          // Any value other than "fit" or "fill" leaves the scale type from an earlier bind or
          // from the layout.
          if (scaleType != null) {
            // set image scale type
            if (scaleType.equals("fit")) {
              previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            else if (scaleType.equals("fill")) {
              previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
          }
          ImageLoaderKt.loadImage(previewImage, image);
        }
        else if (linkType.equalsIgnoreCase("video") && displayCard.linkInfo != null) {
          previewImage.setVisibility(View.VISIBLE);
          // show the bar over the image for video type
          imageActionParent.setVisibility(View.VISIBLE);
          linkUrl = displayCard.url;
          providerData = displayCard.linkInfo;
          // A video card without linkInfo gets no preview. The length checks below treat an
          // empty value as absent.
          final String thumbnailUrl = StringUtils.safeString(providerData.get("thumbnail_url"));
          if (thumbnailUrl.length() > 0) {
            ImageLoaderKt.loadImage(previewImage, thumbnailUrl);
          }
          // get provider name
          String providerName = StringUtils.safeString(providerData.get("provider_name"));
          // Falls back to the host part of linkUrl. If it cannot be parsed, the name stays empty
          // and the provider row stays hidden.
          if (providerName.length() <= 0) {
            try {
              // if provider name is empty take the host of the url
              providerName = new URL(linkUrl).getHost();
            }
            catch (MalformedURLException ex) {
              ex.printStackTrace();
            }
          }
          final String providerUrl = StringUtils.safeString(providerData.get("provider_url"));
          if (providerName.length() > 0) {
            fileProviderParent.setVisibility(View.VISIBLE);
            fileProviderText.setText((CharSequence)providerName);
            ProviderUrlClickListener listener;
            // open the provider page only when a provider url is present
            if (providerUrl.length() > 0) {
              listener = new ProviderUrlClickListener(providerUrl);
            }
            else {
              listener = null;
            }
            // Passing null clears any listener left from an earlier bind, so a provider without
            // provider_url cannot be clicked.
            fileProviderTextParent.setOnClickListener((View.OnClickListener)listener);
          }
          // set the provider title text
          if (providerData.containsKey((Object)"title")) {
            final String title = StringUtils.safeString(providerData.get("title"));
            if (title.length() > 0) {
              fileProviderTitleParent.setVisibility(View.VISIBLE);
              fileProviderTitle.setText((CharSequence)title);
            }
          }
          // set providers icon in image view
          if (providerData.containsKey((Object)"favicon_link")) {
            final String icon = StringUtils.safeString(providerData.get("favicon_link"));
            if (icon.length() > 0) {
              fileProviderIcon.setVisibility(View.VISIBLE);
              ImageLoaderKt.loadImage(fileProviderIcon, icon);
            }
          }
        }
        else {
          previewImage.setVisibility(View.GONE);
        }
      }
      else {
        previewImage.setVisibility(View.GONE);
      }
    }
    else {
      previewImage.setVisibility(View.GONE);
    }
    // show cards actions
    if (msgMeta != null) {
      final ChatMessage2.DisplayCard displayCard = msgMeta.displayCard;
      if (displayCard != null) {
        final ArrayList list = displayCard.actions;
        if (list != null) {
          // drop client actions that are not supported
          for (int i = list.size() - 1; i >= 0; i--) {
            final Hashtable hashtable = (Hashtable)list.get(i);
            if (hashtable != null && "client_action".equalsIgnoreCase(StringUtils.safeString(hashtable.get("type")))) {
              final String clientActionName = StringUtils.safeString(hashtable.get("clientaction_name"));
              // A client action stays only if its clientaction_name appears in
              // LiveChatRuntime.ClientActions.names. Entries of other types are never removed.
              if (!com.zoho.livechat.android.LiveChatRuntime.ClientActions.names.contains(clientActionName)) {
                list.remove(i);
              }
            }
          }
          // show cards actions list
          if (list.size() > 0) {
            actionsParent.setVisibility(View.VISIBLE);
            actionsList.setLayoutManager((RecyclerView.LayoutManager)actionsLayoutManager);
            // A new adapter is built on each bind and kept in actionsAdapter so onFinish can
            // refresh it.
            actionsList.setAdapter(actionsAdapter = new ActionsAdapter(list, message));
          }
          else {
            // remove the action container
            actionsParent.setVisibility(View.GONE);
          }
        }
        else {
          actionsParent.setVisibility(View.GONE);
        }
      }
      else {
        actionsParent.setVisibility(View.GONE);
      }
    }
    else {
      actionsParent.setVisibility(View.GONE);
    }
    // set click action for cards image
    previewImage.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        if (cardActionListener != null) {
          // Cards of type "images", or cards that have an image, go to onCardClick. Otherwise only
          // "video" cards open linkUrl, and other types ignore the tap.
          if (!linkType.equalsIgnoreCase("images") && message.msgMeta.displayCard.image == null) {
            // open the video url
            if (linkType.equalsIgnoreCase("video")) {
              StringUtils.openUrl(linkUrl);
            }
          }
          else {
            cardActionListener.onCardClick(message);
          }
        }
      }
    });
  }
  
  /**
   * Renders one row per action Hashtable. It also registers as a listener on each ActionTimer it
   * restarts, so timeouts come back through onFinish.
   */
  public final class ActionsAdapter extends RecyclerView.Adapter implements LoaderTimerListener
  {
    public final ArrayList items;
    public final ChatMessage chatMessage;
    /**
     * Taken from the matched pending record while binding. One field serves every row, so it holds
     * the timer of the last matched row.
     */
    public ActionTimer countDownTimer;

    /**
     * Ticks are ignored; rows change only when a timer finishes or a row is bound again.
     */
    @Override
    public final void onTick(int v) {
    }

    /**
     * Marks the record as timed out and clears startTime, so a later bind starts no timer. The
     * record is wrapped in a new Hashtable keyed by its msgId. That Hashtable replaces the first
     * entry in PendingActions.actions whose record for the msgId has the same client action name,
     * label and name, and it is appended at the end of the list. The adapter then redraws so the
     * row shows the timeout status.
     */
    @Override
    public final void onFinish(ActionRecord actionRecord) {
      actionRecord.status = "timeout";
      actionRecord.statusText = "Timeout";
      actionRecord.startTime = 0L;
      Hashtable hashtable = new Hashtable();
      String e = actionRecord.msgId;
      hashtable.put(e, actionRecord);
      ArrayList<Hashtable> a = PendingActions.actions;
      if (a != null) {
        for (int i = 0; i < a.size(); i++) {
          Hashtable records = a.get(i);
          if (records != null) {
            ActionRecord record = (ActionRecord) records.get(e);
            if (record != null && record.clientActionName.equals(actionRecord.clientActionName) && record.label.equals(actionRecord.label) && record.name.equals(actionRecord.name)) {
              a.remove(i);
              a.add(hashtable);
              PendingActions.actions = a;
              break;
            }
          }
        }
      }
      // After a rebind this is the holder's newer adapter, not this one.
      RecyclerView.Adapter actionsAdapter = RichCardViewHolder.this.actionsAdapter;
      if (actionsAdapter != null) {
        actionsAdapter.notifyDataSetChanged();
      }
    }

    public ActionsAdapter(ArrayList arrayList, ChatMessage chatMessage) {
      this.items = arrayList;
      this.chatMessage = chatMessage;
    }

    @Override
    public final int getItemCount() {
      ArrayList arrayList = this.items;
      if (arrayList == null) {
        return 0;
      }
      return arrayList.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
      return new ActionViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_widget_actions_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ActionViewHolder actionViewHolder = (ActionViewHolder) viewHolder;
      try {
        Hashtable hashtable = (Hashtable) this.items.get(position);
        String label = (String) hashtable.get("label");
        String name = (String) hashtable.get("name");
        String type = (String) hashtable.get("type");
        final ChatMessage message = this.chatMessage;
        TextView textView = actionViewHolder.labelView;
        View progressView = actionViewHolder.progressBar;
        actionViewHolder.actionsParent.setOnClickListener(null);
        textView.setText(label);
        textView.setVisibility(View.VISIBLE);
        textView.setTextColor(ThemeColors.resolveColor(textView.getContext(), R.attr.colorAccent));
        progressView.setVisibility(View.GONE);
        if (type.equalsIgnoreCase("url")) {
          actionViewHolder.actionsParent.setOnClickListener(new UrlClickListener2((String) hashtable.get("link")));
        } else if (type.equalsIgnoreCase("client_action")) {
          final String clientActionName = (String) hashtable.get("clientaction_name");
          ArrayList<Hashtable> pendingActions = PendingActions.actions;
          if (pendingActions != null && pendingActions.size() > 0) {
            for (int i = 0; i < pendingActions.size(); i++) {
              Hashtable records = pendingActions.get(i);
              if (records != null) {
                ActionRecord actionRecord = (ActionRecord) records.get(message.msgId);
                // The record must sit under this message's msgId and match the client action name,
                // label and name. The first match ends the loop.
                if (actionRecord != null && actionRecord.clientActionName.equals(clientActionName) && actionRecord.label.equals(label) && actionRecord.name.equals(name)) {
                  this.countDownTimer = actionRecord.timer;
                  long startTime = actionRecord.startTime;
                  boolean timerRunning;
                  // A startTime of 0, which onFinish sets, means no timer is restarted.
                  if (startTime != 0L) {
                    // The cast applies to the stored millisecond value before the division, which
                    // gives whole seconds: the default 30000 gives 30.
                    int timeoutSeconds = (int) UiUtils.getPreferences().getLong("timeout", 30000L) / 1000;
                    int remainingSeconds;
                    if (startTime > 0L) {
                      // The remaining time is the timeout minus the whole seconds since startTime.
                      // Example: with a timeout of 30 and a difference of 12500, the remaining
                      // time is 30 - 12 = 18, so an ActionTimer of 18000 is started.
                      remainingSeconds = timeoutSeconds - (int) ((ChatSyncUtil.getTimeSinceSync() - startTime) / 1000L);
                    } else {
                      remainingSeconds = 0;
                    }
                    if (remainingSeconds != 0) {
                      // restart the timer with the remaining time
                      CountDownTimer countDownTimer = this.countDownTimer;
                      if (countDownTimer != null) {
                        countDownTimer.cancel();
                      }
                      this.countDownTimer = new ActionTimer(remainingSeconds * 1000, actionRecord);
                      this.countDownTimer.listeners.add(this);
                      this.countDownTimer.start();
                      actionRecord.timer = this.countDownTimer;
                      timerRunning = true;
                    } else {
                      timerRunning = false;
                    }
                  } else {
                    timerRunning = false;
                  }
                  // A record with a status shows its status text, with Timeout replaced by the
                  // localized timed-out string. Success gets one fixed colour, and failure or
                  // timeout gets another.
                  if (actionRecord.status != null) {
                    textView.setVisibility(View.VISIBLE);
                    String statusText = actionRecord.statusText;
                    if (statusText != null) {
                      textView.setText(statusText.equalsIgnoreCase("Timeout") ? textView.getContext().getResources().getString(R.string.livechat_message_timedout) : actionRecord.statusText);
                      if (actionRecord.status.equalsIgnoreCase("success")) {
                        textView.setTextColor(-16711936);
                      } else if (actionRecord.status.equalsIgnoreCase("failure") || actionRecord.status.equalsIgnoreCase("timeout")) {
                        textView.setTextColor(-65536);
                      }
                    }
                    String msgId = message.msgId;
                    // This cleared record is passed as the replacement, but with removeOnly set to
                    // true it is not stored. The matched entry is only removed, so the next bind
                    // of this row shows the plain label.
                    ActionRecord clearedRecord = new ActionRecord(msgId, msgId, name, label, clientActionName, null, null, timerRunning ? this.countDownTimer : null);
                    Hashtable replacement = new Hashtable<>();
                    replacement.put(message.msgId, clearedRecord);
                    replaceStoredAction(replacement, message, name, label, clientActionName, true);
                    break;
                  }
                  // action is still in progress
                  progressView.setVisibility(View.VISIBLE);
                  textView.setVisibility(View.GONE);
                  break;
                }
                // Non-matching entries before a match keep the spinner hidden.
                progressView.setVisibility(View.GONE);
              }
            }
          }
          // Set for every client action row, whether or not a pending record was found.
          actionViewHolder.actionsParent.setOnClickListener(new MessageClickListener(this, message, clientActionName, label, name));
        }
        // Only the last row has its divider hidden.
        int lastIndex = getItemCount() - 1;
        View dividerView = actionViewHolder.dividerView;
        if (position == lastIndex) {
          dividerView.setVisibility(View.GONE);
        } else {
          dividerView.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        // the error is swallowed
        actionViewHolder.actionsParent.setOnClickListener(null);
        // On any exception while binding, the row is left without a click handler, and the divider
        // uses the same last-row test.
        actionViewHolder.dividerView.setVisibility(position == getItemCount() - 1 ? 8 : 0);
        ThreadPoolExecutor executor = StringUtils.executor;
        boolean debugLogging = SdkState.debugLogging;
      }
    }

    /**
     * Removes the first entry whose record under chatMessage.msgId matches the client action name,
     * label and name. When removeOnly is false, hashtable is appended at the end of the list in
     * its place. Nothing changes when no entry matches. PendingActions.actions must be non-null,
     * because it is read without a check.
     */
    public final void replaceStoredAction(Hashtable hashtable, ChatMessage chatMessage, String name, String label, String clientActionName, boolean removeOnly) {
      ArrayList<Hashtable> pendingActions = PendingActions.actions;
      for (int i = 0; i < pendingActions.size(); i++) {
        Hashtable records = pendingActions.get(i);
        if (records != null) {
          ActionRecord actionRecord = (ActionRecord) records.get(chatMessage.msgId);
          if (actionRecord != null && actionRecord.clientActionName.equals(clientActionName) && actionRecord.label.equals(label) && actionRecord.name.equals(name)) {
            pendingActions.remove(i);
            if (!removeOnly) {
              pendingActions.add(hashtable);
            }
            PendingActions.actions = pendingActions;
            return;
          }
        }
      }
    }

    /**
     * Views of one action row, looked up once for each inflated row.
     */
    public final class ActionViewHolder extends RecyclerView.ViewHolder
    {
      public final LinearLayout actionsParent;
      public final TextView labelView;
      public final View dividerView;
      public final ProgressBar progressBar;

      public ActionViewHolder(View view) {
        super(view);
        actionsParent = (LinearLayout) view.findViewById(R.id.siq_chat_card_actions_parent);
        labelView = (TextView) view.findViewById(R.id.siq_chat_card_action_label);
        labelView.setTypeface(UiUtils.mediumTypeface);
        dividerView = view.findViewById(R.id.siq_chat_card_actions_divider);
        progressBar = (ProgressBar) view.findViewById(R.id.siq_chat_card_action_progressbar);
      }
    }
  }
}
