/*
 * Renders a chat card with a snapping horizontal image row, a title, a subtitle and a vertical
 * list of action buttons, and tracks client actions that are still running. bind() reads the
 * message's display card, drops client actions whose names are not registered, and installs an
 * ImagesAdapter and an ActionsAdapter. When an action row binds, its record in the shared
 * PendingActions.actions list decides whether the row shows a spinner, a status text or a plain
 * label, and an ActionTimer restarts with the time left. When a timer ends, onFinish marks its
 * record as timed out in that list and refreshes the holder's current actions adapter.
 */
package chat.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.commons.PagerScrollingIndicator;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import app.chat.action.ActionTimer;
import app.chat.action.PendingActions;
import chat.listener.CardActionListener;
import model.ActionRecord;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Chat bubble for a card with a swipeable image row, a title, a subtitle and a list of action
 * buttons. Client actions that are still running are tracked in PendingActions.actions, which this
 * class both reads and rewrites.
 */
public final class ActionsCardViewHolder extends MessageViewHolder {

    public final RecyclerView actionsList;
    public final LinearLayoutManager actionsLayoutManager;
    public final RecyclerView imagesList;
    public final LinearLayoutManager imagesLayoutManager;
    public final FrameLayout imagesLayout;
    public final TextView text;
    public final TextView title;
    public final TextView subtitle;
    public final CardActionListener listener;
    /**
     * Index of the card element whose "id" goes into action records; 0 picks the first element.
     * The binding code here reads it but never changes it.
     */
    public int selectedIndex = 0;
    public ActionsAdapter actionsAdapter;
    /**
     * Scroll listener that ImagesAdapter last added to imagesList, kept so the next image bind can
     * remove it before adding a fresh one.
     */
    private RecyclerView.OnScrollListener imagesScrollListener;

    public ActionsCardViewHolder(View v, boolean fromOperator, CardActionListener listener) {
        super(v, fromOperator);
        this.listener = listener;
        LinearLayout actionsParent = v.findViewById(R.id.siq_chat_card_type_single_product);
        actionsParent.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout textParent = v.findViewById(R.id.siq_chat_card_text_parent);
        textParent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(textParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12), 0, 0));

        LinearLayout imagesParent = v.findViewById(R.id.siq_chat_card_images_list_parent);
        imagesParent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(imagesParent.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12), 0, 0));
        // Final card width is maxSuggestionWidth() plus 20 dp; these params replace the ones set
        // at the top of the constructor.
        actionsParent.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth() + UiUtils.dpToPx(20), ViewGroup.LayoutParams.WRAP_CONTENT));
        imagesLayout = v.findViewById(R.id.siq_chat_card_images_list_layout);

        LinearLayout scrollingIndicatorParent = (LinearLayout) v.findViewById(R.id.scrollingIndicatorParent);
        Drawable drawable = ThemeColors.roundedDrawable(ThemeColors.resolveColor(scrollingIndicatorParent.getContext(), R.attr.siq_scrollingindicator_backgroundcolor), UiUtils.dpToPx(12), 0, 0);
        scrollingIndicatorParent.setBackground(drawable);

        imagesList = v.findViewById(R.id.siq_chat_card_images_list);
        // Created once here and attached in bind() only when the card has at least one element.
        imagesLayoutManager = new LinearLayoutManager(imagesList.getContext(), RecyclerView.HORIZONTAL, false);
        // Snaps the image row so each fling settles on a single image.
        new androidx.recyclerview.widget.PagerSnapHelper().attachToRecyclerView(imagesList);
        text = v.findViewById(R.id.siq_chat_card_text);
        text.setTypeface(UiUtils.regularTypeface);
        enableLinks(text);

        title = v.findViewById(R.id.siq_chat_card_title_text);
        title.setTypeface(UiUtils.boldTypeface);
        subtitle = v.findViewById(R.id.siq_chat_card_subtitle_text);
        subtitle.setTypeface(UiUtils.regularTypeface);
        actionsList = v.findViewById(R.id.siq_chat_card_actions_list);
        Drawable drawables = actionsList.getBackground();
        // Tints the list's existing background drawable in place with the card button colour;
        // SRC_ATOP keeps the drawable's shape and replaces its colour.
        drawables.setColorFilter(ThemeColors.resolveColor(actionsList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // Vertical by LinearLayoutManager's default, and attached in bind() only when some actions
        // remain.
        actionsLayoutManager = new LinearLayoutManager(actionsList.getContext());
        enableLinks(text);
        enableLinks(subtitle);
    }

    @Override
    public final void bind(ChatSession c, ChatMessage m, boolean deleteAllow) {
        super.bind(c, m, deleteAllow);

        ChatMessageAdapter.setMessageText(text, m.text, fromOperator);
        ChatMessage2 meta = m.msgMeta;
        if (meta != null) {
            ChatMessage2.DisplayCard cardData = meta.displayCard;
            if (cardData != null) {
                ArrayList imgArrayList = cardData.elements;
                // The images and the scrolling indicator are set up only when the card has at
                // least one element. Otherwise the image list is cleared.
                if (imgArrayList != null && imgArrayList.size() > 0) {
                    // The manager is set again on each bind, and the new ImagesAdapter wraps the
                    // card's elements list.
                    imagesList.setLayoutManager(imagesLayoutManager);
                    imagesList.setAdapter(new ImagesAdapter(cardData, m));
                    PagerScrollingIndicator scrollingIndicator = itemView.findViewById(R.id.scrollingIndicator);
                    // The indicator is looked up and attached on every bind so it follows the
                    // adapter just installed.
                    scrollingIndicator.attachToRecyclerView(imagesList);
                } else {
                    // Cleared so a recycled holder does not keep images from the message it showed
                    // before.
                    imagesList.setAdapter(null);
                }

                String titleText = cardData.title;
                title.setText(titleText);
                String subTitleText = cardData.subtitle;
                ChatMessageAdapter.setMessageText(subtitle, subTitleText, true);
                ArrayList actionsArrayList = cardData.actions;
                if (actionsArrayList != null) {
                    // Drop client actions that are not registered.
                    for (int i = actionsArrayList.size() - 1; i >= 0; i--) {
                        Hashtable action = (Hashtable) actionsArrayList.get(i);
                        // Null entries are skipped and left in the list.
                        if (action != null) {
                            String type = StringUtils.asString(action.get("type"));
                            if ("client_action".equalsIgnoreCase(type)) {
                                String clientActionName = StringUtils.asString(action.get("clientaction_name"));
                                boolean has = com.zoho.livechat.android.LiveChatRuntime.ClientActions.names.contains(clientActionName);
                                if (!has) {
                                    actionsArrayList.remove(i);
                                }
                            }
                        }
                    }
                    // Only a non-empty list gets an adapter; it is stored in actionsAdapter, which
                    // onFinish later refreshes.
                    if (actionsArrayList.size() > 0) {
                        actionsList.setLayoutManager(actionsLayoutManager);
                        this.actionsAdapter = new ActionsAdapter(actionsArrayList, cardData, m);
                        actionsList.setAdapter(this.actionsAdapter);
                    } else {
                        // Cleared for the same recycling reason as the image list.
                        actionsList.setAdapter(null);
                    }
                } else {
                    actionsList.setAdapter(null);
                }
            }

        }
    }

    /**
     * Binds one row per action Hashtable: "url" rows get a CopyTextClickListener for the "link"
     * value, "client_action" rows show their record from PendingActions.actions and get a
     * CardActionClickListener, and other types get no click handler. It also listens to
     * ActionTimer so a finished countdown can mark the record as timed out.
     */
    public final class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionViewHolder> implements LoaderTimerListener {

        public final ArrayList actions;
        public final ChatMessage2.DisplayCard actionData;
        public final ChatMessage card;
        /**
         * Timer of the last matching client-action row bound, or the one that row started; one
         * field serves all rows of this adapter.
         */
        public ActionTimer timer;

        public ActionsAdapter(ArrayList actions, ChatMessage2.DisplayCard displayCard, ChatMessage chatMessage) {
            this.actions = actions;
            this.actionData = displayCard;
            this.card = chatMessage;
        }

        public final class ActionViewHolder extends RecyclerView.ViewHolder {
            public final TextView labelView;
            public final LinearLayout actionParent;
            public final View divider;
            public final ProgressBar progressBar;

            public ActionViewHolder(View itemView) {
                super(itemView);
                actionParent = itemView.findViewById(R.id.siq_chat_card_actions_parent);
                labelView = itemView.findViewById(R.id.siq_chat_card_action_label);
                labelView.setTypeface(UiUtils.boldTypeface);
                divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }

        @Override
        public int getItemCount() {
            return (actions == null) ? 0 : actions.size();
        }

        @NonNull
        @Override
        public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ActionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_actions_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ActionViewHolder holder, int position) {
            // Any exception from a malformed action, such as a missing "type", stops binding this
            // row partway through.
            try {
                // Each action is a Hashtable read by key; the casts throw if "label", "name" or
                // "type" hold non-strings, and the catch below takes that exception.
                Hashtable action = (Hashtable) actions.get(position);
                String label = (String) action.get("label");
                String name = (String) action.get("name");
                String type = (String) action.get("type");
                ChatMessage msg = card;
                // The id comes from the card element at selectedIndex, not from the action. With
                // too few elements the id is null.
                String actionId = (actionData.elements != null && actionData.elements.size() > selectedIndex) ? (String) ((Hashtable) actionData.elements.get(selectedIndex)).get("id") : null;
                TextView tvLable = holder.labelView;
                ProgressBar pb = holder.progressBar;

                // Recycled rows are reset first: no click handler, a visible accent-coloured label
                // and a hidden spinner. Types other than "url" and "client_action" keep this
                // unclickable state.
                holder.actionParent.setOnClickListener(null);
                tvLable.setText(label);
                tvLable.setVisibility(View.VISIBLE);
                tvLable.setTextColor(ThemeColors.resolveColor(tvLable.getContext(), R.attr.colorAccent));
                pb.setVisibility(View.GONE);

                if (type.equalsIgnoreCase("url")) {
                    String url = (String) action.get("link");
                    holder.actionParent.setOnClickListener(new CopyTextClickListener(url));
                } else if (type.equalsIgnoreCase("client_action")) {
                    String clientActionName = (String) action.get("clientaction_name");
                    // Each entry of the shared list maps a message id to one ActionRecord; a
                    // record matches this row when its client action name, label and name all
                    // equal the row's.
                    ArrayList pendingActions = PendingActions.actions;
                    if (pendingActions != null && pendingActions.size() > 0) {
                        for (int i = 0; i < pendingActions.size(); i++) {
                            Hashtable pendingAction = (Hashtable) pendingActions.get(i);

                            if (pendingAction != null) {
                                ActionRecord du = (ActionRecord) pendingAction.get(msg.msgId);
                                if (du != null && du.clientActionName.equals(clientActionName) && du.label.equals(label) && du.name.equals(name)) {
                                    // The adapter takes the record's timer so it can be cancelled
                                    // before a replacement starts.
                                    timer = du.timer;
                                    long startTime = du.startTime;
                                    boolean updated = false;
                                    // Restart the countdown with the time still left for this action.
                                    if (startTime != 0) {
                                        // Timeout is read from preferences in milliseconds with a
                                        // default of 30000, so exp is 30 seconds; the int cast
                                        // applies before the division.
                                        int exp = (int) UiUtils.getPreferences().getLong("timeout", 30000) / 1000;
                                        // Seconds left are exp minus whole seconds elapsed since
                                        // startTime, measured with
                                        // ChatSyncUtil.getTimeSinceSync(). Example: 12,500 ms
                                        // elapsed gives 30 - 12 = 18, so an 18,000 ms timer
                                        // starts. A negative startTime gives 0 and no restart.
                                        int time = startTime > 0 ? exp - (int) ((ChatSyncUtil.getTimeSinceSync() - startTime) / 1000) : 0;
                                        // Only a zero result skips the restart; the old timer is
                                        // cancelled before the new one is stored on the record.
                                        if (time != 0) {
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionTimer(time * 1000, du);
                                            // Registers this adapter so the timer's end reaches
                                            // onFinish below.
                                            timer.listeners.add(this);
                                            timer.start();
                                            du.timer = timer;
                                            updated = true;
                                        }
                                    }
                                    // A non-null status means the action has ended: the label
                                    // shows the status text, with "Timeout" replaced by the
                                    // localized timed-out string, in green for success and red for
                                    // failure or timeout.
                                    if (du.status != null) {
                                        tvLable.setVisibility(View.VISIBLE);
                                        if (du.statusText != null) {
                                            String text = du.statusText.equalsIgnoreCase("Timeout") ? tvLable.getContext().getResources().getString(R.string.livechat_message_timedout) : du.statusText;
                                            tvLable.setText(text);

                                            if (du.status.equalsIgnoreCase("success")) {
                                                tvLable.setTextColor(Color.GREEN);
                                            } else if (du.status.equalsIgnoreCase("failure") || du.status.equalsIgnoreCase("timeout")) {
                                                tvLable.setTextColor(Color.RED);
                                            }
                                        }
                                        du = new ActionRecord(msg.msgId, actionId, name, label, clientActionName, null, null, updated ? timer : null);
                                        Hashtable t = new Hashtable();
                                        t.put(msg.msgId, du);
                                        // Removes the first matching record from the shared list,
                                        // so a later bind shows a plain label and a tap on the row
                                        // runs the action again. The break stops the loop before
                                        // the index shift from remove(j) can matter.
                                        ArrayList a = PendingActions.actions;
                                        for (int j = 0; j < a.size(); j++) {
                                            Hashtable pa = (Hashtable) a.get(j);
                                            if (pa != null) {
                                                ActionRecord rcrd = (ActionRecord) pa.get(msg.msgId);
                                                if (rcrd != null && rcrd.clientActionName.equals(clientActionName) && rcrd.label.equals(label) && rcrd.name.equals(name)) {
                                                    a.remove(j);
                                                    PendingActions.actions = a;
                                                    break;
                                                }
                                            }
                                        }
                                    } else {
                                        // No status yet means the action is still running, so the
                                        // spinner replaces the label.
                                        pb.setVisibility(View.VISIBLE);
                                        tvLable.setVisibility(View.GONE);
                                    }
                                    // Only the first matching record is applied.
                                    break;
                                }
                                // Reached for non-null entries that do not match, keeping the
                                // spinner hidden.
                                pb.setVisibility(View.GONE);
                            }
                        }
                    }

                    // Set even while the action is pending; CardActionClickListener checks the
                    // shared list itself and ignores taps on a pending record.
                    holder.actionParent.setOnClickListener(new CardActionClickListener(this, msg, clientActionName, label, name));
                }

                int lastIndex = getItemCount() - 1;
                View divider = holder.divider;
                // The divider is hidden only under the last row; with 3 actions, only position 2
                // has none.
                if (position == lastIndex) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean debugLogging = SdkState.debugLogging;
            }
        }


        @Override
        public void onTick(int millisUntilFinished) {

        }

        @Override
        public void onFinish(ActionRecord du) {
            du.status = "timeout";
            du.statusText = "Timeout";
            du.startTime = 0;
            // The record is wrapped in a new single-entry table keyed by its message id.
            Hashtable t = new Hashtable();
            t.put(du.msgId, du);
            ArrayList a = PendingActions.actions;

            if (a != null) {
                // The first matching entry is removed and the new table is appended at the end, so
                // the list keeps one entry for this action. With no match nothing is added, and a
                // null list stays null.
                for (int j = 0; j < a.size(); j++) {
                    Hashtable pa = (Hashtable) a.get(j);
                    if (pa != null) {
                        ActionRecord rcrd = (ActionRecord) pa.get(du.msgId);
                        if (rcrd != null && rcrd.clientActionName.equals(du.clientActionName) && rcrd.label.equals(du.label) && rcrd.name.equals(du.name)) {
                            a.remove(j);
                            a.add(t);
                            break;
                        }
                    }
                }
            }

            PendingActions.actions = a;
            // Refreshes the holder's current actions adapter, which is a newer one than this if
            // the holder has been rebound since.
            actionsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows one page per card element and loads its "image" URL; binding also keeps one
     * ScrollPositionListener on the image list and sets an ActionItemClickListener on each image.
     */
    public final class ImagesAdapter extends RecyclerView.Adapter {

        public final ArrayList images;
        public final ChatMessage card;
        /**
         * The outer holder, kept as a field for code that only has the adapter.
         */
        public final ActionsCardViewHolder holder = ActionsCardViewHolder.this;

        public ImagesAdapter(ChatMessage2.DisplayCard displayCard, ChatMessage m) {
            // Holds the card's elements list itself, the same list bind() checked for size.
            this.images = displayCard.elements;
            this.card = m;
        }

        public final class ImageViewHolder extends RecyclerView.ViewHolder {
            public final ImageView image;
            public ImageViewHolder(View itemView) {
                super(itemView);
                LinearLayout ll = (LinearLayout) itemView.findViewById(R.id.siq_chat_card_type_image);
                ll.setBackgroundColor(ThemeColors.resolveColor(ll.getContext(), R.attr.siq_backgroundcolor));

                CardView cv = (CardView) itemView.findViewById(R.id.siq_chat_card_type_image_layout);
                // Tints the card's own background drawable in place with the operator bubble
                // colour.
                cv.getBackground().setColorFilter(ThemeColors.resolveColor(cv.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
                ProgressBar pb = (ProgressBar) itemView.findViewById(R.id.siq_chat_card_image_progressBar);

                image = itemView.findViewById(R.id.siq_chat_card_image);
            }
        }
        @Override
        public int getItemCount() {
            return (images == null) ? 0 : images.size();
        }

        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_widget_images_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            try {
                // Uses getAdapterPosition() rather than the position argument; if that is
                // NO_POSITION (-1), get throws and the catch leaves the image unloaded.
                Hashtable image = (Hashtable) images.get(imageHolder.getAdapterPosition());
                ImageView iv = imageHolder.image;
                String url = (String) image.get("image");
                iv.setVisibility(View.VISIBLE);

                // A null "image" leaves the view visible without starting a new load.
                if (url != null) {
                    ImageLoaderKt.loadImage(iv, url);
                }
                // Each bind swaps out the holder's scroll listener, so in this code at most one
                // ScrollPositionListener from this holder is on imagesList at a time.
                if (imagesScrollListener != null) {
                    imagesList.removeOnScrollListener(imagesScrollListener);
                }
                imagesScrollListener = new ScrollPositionListener(this);
                imagesList.addOnScrollListener(imagesScrollListener);
            } catch (Exception e) {
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean debugLogging = SdkState.debugLogging;
            }
            // Set outside the try so the image stays clickable even when binding throws.
            imageHolder.image.setOnClickListener(new ActionItemClickListener(this, imageHolder));

        }


    }

}
