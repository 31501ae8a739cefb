/*
 * Renders an operator card message that can hold text, an image, a list of links and a list of
 * action buttons, each list shown in its own nested RecyclerView. bind fills the text and image,
 * drops client actions whose names are not registered in LiveChatRuntime.ClientActions, and builds
 * a fresh LinkAdapter and ActionAdapter for the entries that remain. ActionAdapter shares pending
 * client-action state through the static PendingActions.actions list, a list of Hashtables keyed
 * by message id that hold ActionRecord values. Binding restores spinners, status text and
 * countdowns from that list, and ActionTimer callbacks write timeouts back to it and refresh the
 * current adapter.
 */
package chat.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.LiveChatRuntime;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.listeners.LoaderTimerListener;

import app.chat.action.ActionTimer;
import app.chat.action.PendingActions;
import chat.listener.CardActionListener;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import chat.ui.ChatFragment2;
import app.imageloader.ImageLoaderKt;
import model.ActionRecord;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

public final class ActionsCardHolder extends MessageViewHolder {
    public final CardActionListener listener;

    public final ImageView cardImage;
    public final TextView cardText;
    public final RecyclerView linksList;
    public final LinearLayoutManager linksLayoutManager;
    public final LinearLayout actionListLayout;
    public final RecyclerView actionList;
    public final LinearLayoutManager actionListLayoutManager;
    /**
     * Replaced on every bind that keeps at least one action; ActionAdapter.onFinish refreshes
     * whichever adapter is held here, which is not necessarily the adapter whose timer fired.
     */
    public ActionAdapter actionAdapter;

    /**
     * Looks up the card's views once and tints their backgrounds. Bubble areas take the operator
     * message background color and the two list views take the card button color, both through
     * SRC_ATOP color filters, so each drawable keeps its shape and changes only its color. The
     * card is fixed to maxSuggestionWidth() wide and wraps its content vertically.
     */
    public ActionsCardHolder(final View itemView, final boolean fromOperator, final CardActionListener listener) {
        super(itemView, fromOperator);
        this.listener = listener;

        final LinearLayout cardLayout = itemView.findViewById(R.id.siq_chat_card_type_links);
        cardLayout.setLayoutParams(new RelativeLayout.LayoutParams(maxSuggestionWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        final LinearLayout content = itemView.findViewById(R.id.siq_chat_card_type_links_layout);

        Drawable background = content.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg);
        content.setBackground(background);
        content.getBackground().setColorFilter(ThemeColors.resolveColor(content.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        this.cardImage = itemView.findViewById(R.id.siq_chat_card_image);

        this.cardText = itemView.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.regularTypeface);
        enableLinks(cardText);

        this.linksList = itemView.findViewById(R.id.siq_chat_card_links_list);
        this.linksList.getBackground().setColorFilter(ThemeColors.resolveColor(linksList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        // Layout managers are created once per holder and reused by every bind, which sets them on
        // the lists again.
        this.linksLayoutManager = new LinearLayoutManager(linksList.getContext());

        this.actionListLayout = itemView.findViewById(R.id.siq_chat_card_links_actionlist_parent);
        background = actionListLayout.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg);
        actionListLayout.setBackground(background);
        actionListLayout.getBackground().setColorFilter(ThemeColors.resolveColor(actionListLayout.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        final LinearLayout content2 = itemView.findViewById(R.id.siq_chat_card_links_actionlist_layout);
        content2.getBackground().setColorFilter(ThemeColors.resolveColor(content2.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);

        this.actionList = itemView.findViewById(R.id.siq_chat_card_links_actionlist);
        this.actionList.getBackground().setColorFilter(ThemeColors.resolveColor(actionList.getContext(), R.attr.siq_chat_card_button_backgroundcolor), PorterDuff.Mode.SRC_ATOP);
        this.actionListLayoutManager = new LinearLayoutManager(actionList.getContext());

        final LinearLayout linksHolder = itemView.findViewById(R.id.siq_links_holder);
        background = linksHolder.getContext().getResources().getDrawable(R.drawable.salesiq_actions_card_bg);
        linksHolder.setBackground(background);
        linksHolder.getBackground().setColorFilter(ThemeColors.resolveColor(linksHolder.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void bind(final ChatSession session, final ChatMessage message, boolean isHighlighted) {
        super.bind(session, message, isHighlighted);

        ChatMessageAdapter.setMessageText(cardText, message.text, fromOperator);

        final ChatMessage2 messageMeta = message.msgMeta;
        // Hidden first so a recycled holder whose message has no links or actions doesn't keep
        // showing the previous message's links or actions.
        linksList.setVisibility(View.GONE);
        actionListLayout.setVisibility(View.GONE);
        if (messageMeta != null) {
            final ChatMessage2.DisplayCard card = messageMeta.displayCard;
            if (card != null) {
                final ArrayList links = card.links;
                if (links != null && links.size() > 0) {
                    linksList.setVisibility(View.VISIBLE);
                    linksList.setLayoutManager(linksLayoutManager);
                    // A new LinkAdapter is built on each bind, so the rows always reflect this
                    // message's links.
                    linksList.setAdapter(new LinkAdapter(links));
                }

                final ArrayList<Hashtable> actions = card.actions;
                if (actions != null) {
                    // drop client actions that are not registered
                    for (int i = actions.size(); --i >= 0;) {
                        final Hashtable action = actions.get(i);
                        // The type check ignores case and skips null entries; entries of any other
                        // type, such as url, are always kept.
                        if (action != null && "client_action".equalsIgnoreCase(StringUtils.getString(action.get("type")))) {
                            final String name = StringUtils.getString(action.get("clientaction_name"));
                            if (!LiveChatRuntime.ClientActions.names.contains(name)) {
                                actions.remove(i);
                            }
                        }
                    }

                    // An action list that is empty after filtering is hidden, just like a missing
                    // one.
                    if (actions.size() > 0) {
                        actionListLayout.setVisibility(View.VISIBLE);
                        actionList.setLayoutManager(actionListLayoutManager);
                        actionAdapter = new ActionAdapter(actions, message);
                        actionList.setAdapter(actionAdapter);
                    } else {
                        actionListLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Without an image the view is hidden instead of keeping a recycled holder's previous
        // picture.
        if (messageMeta != null && messageMeta.displayCard != null && messageMeta.displayCard.image != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoaderKt.loadImageWithSize(cardImage, messageMeta.displayCard.image, 12.0F);
        } else {
            cardImage.setVisibility(View.GONE);
        }
        // The listener is set even when the image is hidden, and it reports the whole message to
        // the CardActionListener.
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onCardClick(message);
            }
        });
    }

    /**
     * Shows one row per link entry. Each entry is a Hashtable read for the keys text, url and
     * icon, and all three are cast to String.
     */
    public final class LinkAdapter extends RecyclerView.Adapter {
        public final ArrayList links;

        public LinkAdapter(final ArrayList links) {
            this.links = links;
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows rather than failing.
            if (links == null) {
                return 0;
            }
            return links.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.siq_widget_links_item, parent, false);
            return new LinkViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
            final LinkViewHolder holder = (LinkViewHolder) holder_;
            final Hashtable link = (Hashtable) links.get(position);
            final String text = (String) link.get("text");
            final String url = (String) link.get("url");
            final String image = (String) link.get("icon");

            // Blank or whitespace-only text falls back to the URL, so an entry with text "  " and
            // url U shows U.
            if (text == null || text.trim().length() <= 0) {
                holder.textView.setText(url);
            } else {
                holder.textView.setText(text);
            }

            if (image != null) {
                // The tint is cleared first because a recycled row may still carry the default
                // icon's tint, which would recolor the loaded image.
                holder.iconView.clearColorFilter();
                ImageLoaderKt.loadImage(holder.iconView, image);
            } else {
                holder.iconView.setImageDrawable(holder.iconView.getContext().getResources().getDrawable(R.drawable.salesiq_linkicon_default));
                holder.iconView.setColorFilter(ThemeColors.resolveColor(holder.iconView.getContext(), R.attr.siq_chat_card_links_iconcolor));
            }

            // Without a URL the listener is cleared, so a recycled row cannot open the previous
            // link.
            if (url != null) {
                holder.linkParent.setOnClickListener(new UrlClickListener2(url));
            } else {
                holder.linkParent.setOnClickListener(null);
            }

            // The divider is hidden only under the last row; with 3 links, rows 0 and 1 show it.
            if (position == getItemCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
        }

        public final class LinkViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout linkParent;
            public final ImageView iconView;
            public final TextView textView;
            public final View divider;

            public LinkViewHolder(final View itemView) {
                super(itemView);

                this.linkParent = itemView.findViewById(R.id.siq_chat_card_link_parent);
                this.iconView = itemView.findViewById(R.id.siq_chat_card_link_image);
                this.textView = itemView.findViewById(R.id.siq_chat_card_link_text);
                textView.setTypeface(UiUtils.mediumTypeface);
                this.divider = itemView.findViewById(R.id.siq_chat_card_link_divider);
            }
        }
    }

    /**
     * Binds the action buttons and receives ActionTimer callbacks for client actions. items is the
     * filtered card.actions list, and message supplies the msgId that keys pending records.
     */
    public final class ActionAdapter extends RecyclerView.Adapter implements LoaderTimerListener {
        /**
         * Timer taken from, or started for, the last matching pending record seen during binding;
         * it is shared by every row of this adapter.
         */
        public ActionTimer timer;
        public final ArrayList items;
        public final ChatMessage message;

        public ActionAdapter(final ArrayList items, final ChatMessage message) {
            this.items = items;
            this.message = message;
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }

            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            final View itemView = inflater.inflate(R.layout.siq_widget_actions_item, parent, false);
            return new ActionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
            final ActionViewHolder holder = (ActionViewHolder) holder_;
            try {
                final Hashtable action = (Hashtable) items.get(position);
                final String label = (String) action.get("label");
                final String name = (String) action.get("name");
                final String type = (String) action.get("type");

                // Rows are recycled, so label, color, spinner and click listener are reset before
                // any pending state is applied.
                holder.actionParent.setOnClickListener(null);
                holder.labelView.setText(label);
                holder.labelView.setVisibility(View.VISIBLE);
                holder.labelView.setTextColor(ThemeColors.resolveColor(holder.labelView.getContext(), R.attr.colorAccent));
                holder.progressBar.setVisibility(View.GONE);

                // type must be non-null, or the exception skips the rest of the row, leaving it
                // reset with no listener. A url action opens its link field; a client_action gets
                // a listener after its pending state is applied; any other type keeps only the
                // reset state.
                if (type.equalsIgnoreCase("url")) {
                    final String link = (String) action.get("link");
                    holder.actionParent.setOnClickListener(new UrlClickListener3(link));
                } else if (type.equalsIgnoreCase("client_action")) {
                    final String clientAction = (String) action.get("clientaction_name");
                    final ArrayList actions = PendingActions.actions;
                    // Looks for a pending record of this message whose client action name, label
                    // and name all equal this row's. The first match decides the row's state and
                    // ends the loop.
                    if (actions != null && actions.size() > 0) {
                        boolean startCountdown = false;
                        for (int i = 0; i < actions.size(); i++) {
                            final Hashtable record = (Hashtable) actions.get(i);
                            if (record != null) {
                                final ActionRecord oldRecord = (ActionRecord) record.get(message.msgId);
                                if (oldRecord != null && oldRecord.clientActionName.equals(clientAction) && oldRecord.label.equals(label) && oldRecord.name.equals(name)) {
                                    this.timer = oldRecord.timer;

                                    // A startTime of 0 means there is no countdown to resume;
                                    // onFinish sets it to 0.
                                    if (oldRecord.startTime != 0) {
                                        // Remaining seconds come from the stored timeout, 30000 ms
                                        // by default. With that default and 12000 ms elapsed since
                                        // startTime on ChatSyncUtil.getTimeSinceSync(), seconds is
                                        // 30 - 12 = 18 and a new 18000 ms ActionTimer starts. A
                                        // negative startTime gives 0 and no countdown.
                                        int seconds = (int) UiUtils.getPreferences().getLong("timeout", 30 * 1000) / 1000;
                                        if (oldRecord.startTime > 0) {
                                            seconds = seconds - (int) ((ChatSyncUtil.getTimeSinceSync() - oldRecord.startTime) / 1000);
                                        } else {
                                            seconds = 0;
                                        }
                                        if (seconds != 0) {
                                            startCountdown = true;
                                            // The earlier timer is cancelled before it is
                                            // replaced, so the same record does not run two
                                            // countdowns. The new timer is stored back on the
                                            // record so later binds find it.
                                            if (timer != null) {
                                                timer.cancel();
                                            }
                                            timer = new ActionTimer(seconds * 1000, oldRecord);
                                            // This adapter listens so that onFinish can mark the
                                            // record as timed out.
                                            timer.listeners.add(this);
                                            timer.start();
                                            oldRecord.timer = timer;
                                        }
                                    }

                                    // A record with a status is finished, and its status text
                                    // replaces the label, with Timeout swapped for the localized
                                    // timed-out string. The text is green for success and red for
                                    // failure or timeout; any other status keeps the accent color.
                                    if (oldRecord.status != null) {
                                        holder.labelView.setVisibility(View.VISIBLE);
                                        if (oldRecord.statusText != null) {
                                            holder.labelView.setText(oldRecord.statusText.equalsIgnoreCase("Timeout") ? holder.labelView.getContext().getResources().getString(R.string.livechat_message_timedout) : oldRecord.statusText);
                                            if (oldRecord.status.equalsIgnoreCase("success")) {
                                                holder.labelView.setTextColor(Color.GREEN);
                                            } else if (oldRecord.status.equalsIgnoreCase("failure") || oldRecord.status.equalsIgnoreCase("timeout")) {
                                                holder.labelView.setTextColor(Color.RED);
                                            }
                                        }
                                        final ActionRecord newRecord = new ActionRecord(message.msgId, message.msgId, name, label, clientAction, null, null, startCountdown ? timer : null);
                                        final Hashtable h = new Hashtable();
                                        h.put(message.msgId, newRecord);
                                        // With remove set to true, saveAction only deletes the
                                        // matching record from PendingActions. The finished status
                                        // is therefore shown from the record this once, and a
                                        // later bind finds no matching record and shows the plain
                                        // label.
                                        saveAction(h, message, name, label, clientAction, true);
                                        break;
                                    } else {
                                        // No status yet means the action is still running, so a
                                        // spinner replaces the label.
                                        holder.progressBar.setVisibility(View.VISIBLE);
                                        holder.labelView.setVisibility(View.GONE);
                                        break;
                                    }
                                }

                                // Reached only for records that do not match, since every match
                                // path breaks; it keeps the spinner hidden.
                                holder.progressBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    // The click listener is attached whether or not a pending record was found.
                    holder.actionParent.setOnClickListener(new ClientActionClickListener(this, message, clientAction, label, name));
                }
                // The divider is hidden only under the last action row.
                if (position == getItemCount() - 1) {
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } catch (final Exception e) {
                // binding errors are ignored
                final ThreadPoolExecutor executor = StringUtils.executor;
                final boolean enabled = SdkState.enabled;
            }
        }

        @Override
        public void onTick(int timeLeft) {

        }

        /**
         * Called when a record's countdown ends. It marks the record timed out with startTime 0,
         * so later binds skip the countdown and show the timeout text. It then moves the matching
         * entry to the end of PendingActions as a new single-entry Hashtable.
         */
        @Override
        public void onFinish(ActionRecord record) {
            record.status = "timeout";
            record.statusText = "Timeout";
            record.startTime = 0;

            final Hashtable h = new Hashtable();
            h.put(record.msgId, record);
            final ArrayList actions = PendingActions.actions;
            if (actions != null) {
                for (int i = 0; i < actions.size(); i++) {
                    final Hashtable record2 = (Hashtable) actions.get(i);
                    if (record2 != null) {
                        final ActionRecord oldRecord = (ActionRecord) record2.get(record.msgId);
                        if (oldRecord != null && oldRecord.clientActionName.equals(record.clientActionName) && oldRecord.label.equals(record.label) && oldRecord.name.equals(record.name)) {
                            // Only the first matching entry is replaced; if none matches,
                            // PendingActions is unchanged and the record is only updated in place.
                            actions.remove(i);
                            actions.add(h);
                            PendingActions.actions = actions;
                            break;
                        }
                    }
                }
            }

            // Refreshes the holder's current adapter so its rows rebind and show the timeout.
            if (actionAdapter != null) {
                actionAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Finds the first PendingActions entry whose record for this message matches clientAction,
         * label and name, and removes it. When remove is false it appends actionRecord at the end
         * of the list in its place; without a match nothing changes. PendingActions.actions must
         * be non-null, which the call in onBindViewHolder checks first.
         */
        public void saveAction(final Hashtable actionRecord, final ChatMessage message, final String name, final String label, final String clientAction, final boolean remove) {
            final ArrayList actions = PendingActions.actions;
            for (int i = 0; i < actions.size(); i++) {
                final Hashtable record2 = (Hashtable) actions.get(i);
                if (record2 != null) {
                    final ActionRecord oldRecord = (ActionRecord) record2.get(message.msgId);
                    if (oldRecord != null && oldRecord.clientActionName.equals(clientAction) && oldRecord.label.equals(label) && oldRecord.name.equals(name)) {
                        actions.remove(i);
                        if (!remove) {
                            actions.add(actionRecord);
                        }
                        PendingActions.actions = actions;
                        return;
                    }
                }
            }
        }

        /**
         * Row views: labelView and progressBar swap visibility while a client action is pending.
         */
        public final class ActionViewHolder extends RecyclerView.ViewHolder {
            public final LinearLayout actionParent;
            public final TextView labelView;
            public final View divider;
            public final ProgressBar progressBar;

            public ActionViewHolder(final View itemView) {
                super(itemView);

                this.actionParent = itemView.findViewById(R.id.siq_chat_card_actions_parent);
                this.labelView = itemView.findViewById(R.id.siq_chat_card_action_label);
                this.labelView.setTypeface(UiUtils.mediumTypeface);
                this.divider = itemView.findViewById(R.id.siq_chat_card_actions_divider);
                this.progressBar = itemView.findViewById(R.id.siq_chat_card_action_progressbar);
            }
        }
    }
}
