/*
 * Turns a list of ChatSession objects into conversation rows. Each bind first resets what a
 * recycled ConversationViewHolder may carry over: subtitle text, progress bar and any running
 * countdown. It then draws the avatar, chooses title and subtitle by the session's status code,
 * and shows either an end-chat timer or an unread badge. Waiting sessions also get a queue
 * position or a countdown, and every row ends with a relative time label. setItems swaps in a
 * whole list and redraws every row.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatSession;
import app.chat.text.HtmlParser;
import app.chat.util.Departments;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import androidx.core.content.ContextCompat;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import chat.widget.ConversationClickListener;
import chat.widget.ConversationViewHolder;
import chat.widget.ImageLoadListener;
import chat.ui.ConversationListFragment;
import chat2.LongCountdownTimer;
import timeformat.TimeUnits;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public final class ConversationAdapter extends RecyclerView.Adapter {

    public ArrayList<ChatSession> items;

    /**
     * Handed to every view holder at creation, so all rows report actions to the same handler.
     */
    public final ConversationListFragment.ConversationListActions listener;

    public ConversationAdapter(ConversationListFragment.ConversationActionHandler actions) {
        this.items = null;
        this.listener = actions;
    }

    @Override
    public final int getItemCount() {
        ArrayList<ChatSession> arrayList = this.items;
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_conversation, parent, false);

        return new ConversationViewHolder(view, listener);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ConversationViewHolder viewHolder = (ConversationViewHolder) holder;

        ArrayList<ChatSession> arrayList = this.items;
        ChatSession chatSession = arrayList.get(position);

        viewHolder.conversation = chatSession;

        ImageView imageView = viewHolder.avatar;

        Context context = imageView.getContext();

        int avatarResource;
        // Bot sessions always use the bot icon; other sessions use the default operator icon that
        // matches the dark or light theme.
        if (chatSession.isBot) {
            avatarResource = R.drawable.salesiq_vector_bot;
        } else if ("DARK".equalsIgnoreCase(ThemeColors.getThemeName(imageView.getContext()))) {
            avatarResource = R.drawable.salesiq_operator_default_dark;
        } else {
            avatarResource = R.drawable.salesiq_operator_default_light;
        }
        final Drawable drawable = ContextCompat.getDrawable(context, avatarResource);

        GradientDrawable gd = new GradientDrawable();

        gd.setShape(GradientDrawable.OVAL);
        androidx.core.view.ViewCompat.setBackground(imageView, gd);

        imageView.setImageDrawable(drawable);

        // Picks the key for the remote avatar: attenderId if non-empty, else attenderImageKey,
        // else empty. When it is empty, no load starts and the default icon set above stays.
        String userName = chatSession.attenderId != null && !chatSession.attenderId.isEmpty() ? chatSession.attenderId
                : chatSession.attenderImageKey != null ? chatSession.attenderImageKey : "";

        if (!userName.isEmpty()) {
            String url = UrlUtil.getAvatarUrl(userName, chatSession.isBot);
            ImageLoaderKt.loadImageInto(viewHolder.avatar, url, null, false, true,
                    new ImageLoadListener(viewHolder, url, drawable), drawable, userName);
        }

        TextView textView = viewHolder.subtext;
        // Clears state a recycled holder may still show: an old subtitle, a visible progress bar
        // and a countdown started for another session.
        textView.setText(null);

        View view = viewHolder.progressBar;
        view.setVisibility(View.GONE);
        if (viewHolder.userInfo != null) {
            viewHolder.userInfo.cancel();
        }

        // Status 3 and 4 share the closed layout; every other status takes the open branch below.
        boolean isClosed = chatSession.status == 4 || chatSession.status == 3;

        String[] units = TimeUnits.labels;

        TextView statusView = viewHolder.status;
        ImageView clockView = viewHolder.clockIcon;
        TextView countView = viewHolder.badge;
        TextView titleView = viewHolder.title;

        if (isClosed) {
            statusView.setVisibility(View.GONE);

            SpannableStringBuilder title = HtmlParser.getInstance().parse(StringUtils.toDisplayText(chatSession.currentMessage));

            String channel = chatSession.departmentName;
            // For example, departmentName Support and message Hi give #Support | Hi; without a
            // department, only the message text is shown.
            titleView.setText(channel != null && channel.length() > 0 ? "#" + chatSession.departmentName + " | " + title : "" + title);

            // Status 3 always shows the missed-subtitle string, as does any session without an
            // attender name. Otherwise the attender name is parsed as HTML and reduced to plain
            // text.
            String statusText = chatSession.status != 3 && chatSession.attenderName != null && chatSession.attenderName.length() > 0 ?
                    StringUtils.toPlainText(HtmlParser.getInstance().parse(StringUtils.toDisplayText(chatSession.attenderName)))
                    : textView.getContext().getString(R.string.livechat_conversation_subtitle_missed);

            textView.setText(statusText);
            textView.setTextColor(ThemeColors.resolveColor(
                    textView.getContext(),
                    R.attr.siq_conversation_subtitle_textcolor));
            countView.setVisibility(View.GONE);
            clockView.setVisibility(View.GONE);
        } else {
            statusView.setVisibility(View.VISIBLE);
            statusView.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(
                    statusView.getContext(), R.attr.siq_conversation_status_backgroundcolor), UiUtils.dpToPx(10f), 0, 0));
            statusView.setText(R.string.livechat_conversation_status);

            // Status 2 puts the attender name in the title and the message in the subtitle. Status
            // 1 and 5 put the message in the title and a waiting text below. Any other open status
            // puts the message in the subtitle.
            if (chatSession.status == 2) {
                titleView.setText(StringUtils.toDisplayText(chatSession.attenderName));
                viewHolder.bindMessageText(textView, chatSession);
            } else if (chatSession.status == 1 || chatSession.status == 5) {
                viewHolder.bindMessageText(titleView, chatSession);

                String proactiveId = UiUtils.getPreferences().getString("proactive_chid", null);
                // The two fixed temporary ids, or the id stored under proactive_chid while a
                // proactive chat is active, show the progress bar and the waiting-details text
                // instead of the waiting-response text.
                if (chatSession.chatId != null && (chatSession.chatId.equalsIgnoreCase("temp_chid") || chatSession.chatId.equalsIgnoreCase("trigger_temp_chid") || (proactiveId != null && chatSession.chatId.equalsIgnoreCase(proactiveId) && StringUtils.isProactiveChatActive()))) {
                    view.setVisibility(View.VISIBLE);
                    textView.setText(textView.getContext().getString(R.string.livechat_conversation_subtitle_waiting_details));
                } else {
                    textView.setText(textView.getContext().getString(R.string.livechat_operator_waiting_response));
                }
            } else {
                viewHolder.bindMessageText(textView, chatSession);

                // When there is no attender name, a non-empty department builds the title from the
                // in-department string with the department name in bold.
                if (chatSession.attenderName != null && chatSession.attenderName.length() > 0) {
                    titleView.setText(StringUtils.toDisplayText(chatSession.attenderName));
                } else {
                    if (chatSession.departmentName != null && chatSession.departmentName.length() > 0) {
                        String conversationSubjectPrefix = chatSession.departmentName;
                        int preFixLength = conversationSubjectPrefix != null ? conversationSubjectPrefix.length() : 0;
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (preFixLength > 0) {
                            builder.append(titleView.getContext().getString(R.string.livechat_conversation_in_dept, conversationSubjectPrefix));
                            // Bolds the last preFixLength characters, which cover the department
                            // name only when the formatted string ends with it.
                            builder.setSpan(new StyleSpan(1), builder.length() - preFixLength, builder.length(), 33);
                        }

                        if (!TextUtils.isEmpty(chatSession.attenderName)) {
                            builder.append(titleView.getContext().getString(R.string.livechat_conversation_with_attender, chatSession.attenderName));
                            builder.setSpan(new StyleSpan(1), builder.length() - chatSession.attenderName.length(), builder.length(), 33);
                        }

                        titleView.setText(builder);
                    } else {
                        viewHolder.bindMessageText(textView, chatSession);
                    }
                }
            }

            // On a status-2 session, a positive end-chat timer replaces the subtitle with the
            // timer value followed by units[12], trimmed, and hides the unread badge.
            if (chatSession.status == 2 && StringUtils.getEndChatTimer(chatSession.chatId) > 0) {
                clockView.setVisibility(View.VISIBLE);
                clockView.setColorFilter(ThemeColors.resolveColor(
                        clockView.getContext(),
                        R.attr.siq_conversation_timer_iconcolor));

                textView.setText(textView.getContext().getString(R.string.livechat_conversation_endchat_timer,
                        (StringUtils.getEndChatTimer(chatSession.chatId) + " " + units[12].trim()).trim()));
                textView.setTextColor(ThemeColors.resolveColor(
                        textView.getContext(),
                        R.attr.siq_conversation_timer_textcolor));

                countView.setVisibility(View.GONE);
            } else {
                // Otherwise the clock is hidden and the badge appears only for a positive unread
                // count; for example, 3 shows 3 and 0 hides it.
                int unread = chatSession.unreadCount;
                clockView.setVisibility(View.GONE);
                if (unread > 0) {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText(String.valueOf(chatSession.unreadCount));
                } else {
                    countView.setVisibility(View.GONE);
                }

                textView.setTextColor(ThemeColors.resolveColor(
                        textView.getContext(),
                        R.attr.siq_conversation_subtitle_textcolor));
            }

            if (chatSession.status == 1 || chatSession.status == 5 || chatSession.status == 2) {
                // Queue position applies only to status 1 and is zero-padded to two digits; for
                // example, 7 becomes 07 while 12 stays 12.
                if ((chatSession.status == 1) && chatSession.queuePosition > 0) {
                    NumberFormat decimalFormat = new DecimalFormat("00");
                    // The filter is called with false here because the status is 1. With more than
                    // one department and a known department name, the subtitle reads name | queue
                    // text.
                    if (Departments.getFilteredDepartments(chatSession.status == 5).size() > 1 && chatSession.departmentName != null) {

                        String s = chatSession.departmentName + " | " + textView.getContext().getResources().getString(R.string.livechat_conversation_subtitle_queue_position, decimalFormat.format(chatSession.queuePosition));

                        SpannableStringBuilder textString = new SpannableStringBuilder(s);
                        // The bold span starts after the name and the three characters of the
                        // separator; for example, Sales (length 5) is bold from index 8 to the
                        // end.
                        textString.setSpan(new StyleSpan(1), chatSession.departmentName.length() + 3, s.length(), 33);
                        textView.setText(textString);

                        textView.setTextColor(ThemeColors.resolveColor(
                                textView.getContext(),
                                R.attr.siq_conversation_subtitle_textcolor));

                    } else {
                        textView.setText(textView.getContext().getResources().getString(R.string.livechat_conversation_subtitle_queue_position, decimalFormat.format(chatSession.queuePosition)));
                        textView.setTextColor(ThemeColors.resolveColor(
                                textView.getContext(),
                                R.attr.colorAccent));
                    }
                } else if ((StringUtils.getWaitingTimeLimit() > 0 && chatSession.status == 1) || chatSession.status == 5) {
                    // Status 5 always reaches this countdown; status 1 reaches it only with no
                    // positive queue position and a waiting-time limit above 0.
                    int timeRemaining = StringUtils.getRemainingSeconds(StringUtils.convertWaitingTime(StringUtils.getWaitingTimeLimit()),
                            chatSession.waitingTimerStartTime);
                    CountDownTimer waitingConversationTimer = viewHolder.userInfo;
                    if (waitingConversationTimer != null) {
                        waitingConversationTimer.cancel();
                    }
                    // Any previous timer is cancelled first, and a new one starts only while time
                    // remains. Its length is converted from seconds to milliseconds, for example
                    // 45 becomes 45000, and the holder registers as its listener.
                    if (timeRemaining > 0) {
                        viewHolder.userInfo = new LongCountdownTimer(timeRemaining * 1000);
                        viewHolder.userInfo.listeners.add(viewHolder);
                        viewHolder.userInfo.start();
                    }
                }
            }

            if (chatSession.status == 2) {
                CountDownTimer timer = viewHolder.userInfo;
                if (timer != null) {
                    timer.cancel();
                }
            }
        }

        // Relative label for the time of the last update
        long lastMessageTime = chatSession.lastModifiedTime;
        // Sessions without a positive lastModifiedTime skip this block, leaving the time text as
        // it was.
        if (lastMessageTime > 0) {
            // Seconds between ChatSyncUtil.getTimeSinceSync() and lastModifiedTime; a negative
            // result means lastModifiedTime lies after that value.
            long timeSinceLastSync = (ChatSyncUtil.getTimeSinceSync() - lastMessageTime) / 1000;
            // Ascending thresholds in seconds, and the loop picks the first one above the elapsed
            // time. Odd indexes give a fixed label, while even indexes give a count made by
            // dividing by the matching expectedTimeArray entry.
            long[] timeArray = {60, 120, 3600, 7200, 86400, 172800, 604800, 1209600, 2419200, 4838400, 29030400, 58060800};
            String[] timeStringArray = {"", "1 minute from now", "", "1 hour from now", "", "Tomorrow", "", "Next week", "", "Next month", "", "Next year"};
            long[] expectedTimeArray = {1, 0, 60, 0, 3600, 0, 86400, 0, 604800, 0, 2419200, 0};
            int j = 0;

            String timeSum;
            if (timeSinceLastSync >= 0 && timeSinceLastSync < 60) {
                timeSum = "Just now";
            } else {
                String onsetWord = "ago";
                if (timeSinceLastSync < 0) {
                    onsetWord = "from now";
                    timeSinceLastSync = Math.abs(timeSinceLastSync);
                    // j = 2 marks a future time, so matches at odd indexes take their wording from
                    // timeStringArray instead of units.
                    j = 2;
                }

                timeSum = "";
                // Example: 150 seconds in the past is not below 60 or 120 but is below 3600 at
                // index 2, so the label is floor(150 / 60) = 2, then units[2], then ago. 90
                // seconds in the future stops at index 1 and gives 1 minute from now. Values of
                // 58060800 or more match nothing and leave an empty label.
                for (int i = 0; i < 12; ++i) {
                    if (timeSinceLastSync < timeArray[i]) {
                        if (i % 2 != 0) {
                            timeSum = j == 2 ? timeStringArray[i] : units[i];
                        } else {
                            timeSum = new StringBuilder().append((int) Math.floor((double) timeSinceLastSync / (double) expectedTimeArray[i])).append(units[i]).append(" ").append(onsetWord).toString();
                        }
                        break;
                    }
                }
            }

            timeSum = timeSum.trim();
            viewHolder.time.setText(timeSum);
        }

        // Re-created on each bind so the click refers to the session now shown in this row.
        viewHolder.itemView.setOnClickListener(new ConversationClickListener(viewHolder, chatSession));
    }

    /**
     * Keeps the given list itself and asks RecyclerView to rebind all rows, since no finer change
     * is reported.
     */
    public final void setItems(ArrayList<ChatSession> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

}
