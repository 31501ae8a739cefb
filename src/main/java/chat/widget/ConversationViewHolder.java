package chat.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ChatInfo;
import app.chat.ChatSession;
import json.JsonUtils;
import app.chat.network.ConversationSyncTask;
import app.chat.text.HtmlParser;
import app.chat.util.DeviceUtils;
import app.chat.util.LinkSpanUtils;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import androidx.core.content.ContextCompat;
import app.chat.util.RippleBackground;
import chat.listener.ConversationSyncListener;
import chat.listener.ConversationViewListener;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import chat2.LongCountdownTimer;
import chat.ui.ConversationListFragment;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.provider.CursorUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * List row for one conversation. It renders the title, a preview of the last message and the
 * unread badge, and it reacts to sync callbacks.
 */
public final class ConversationViewHolder extends RecyclerView.ViewHolder implements ConversationViewListener,
        ConversationSyncListener {

    public LongCountdownTimer userInfo;

    public final ConversationListFragment.ConversationListActions listener;
    /**
     * Assigned from outside the constructor. refreshConversation and fetchDetails read it, so it
     * must be set before either runs.
     */
    public ChatSession conversation;

    public final TextView subtext;
    public final TextView time;
    public final ProgressBar progressBar;
    public final ImageView avatar;
    public final ImageView clockIcon;
    public final TextView title;
    public final TextView badge;

    public final TextView status;

    public ConversationViewHolder(View itemView, ConversationListFragment.ConversationListActions listener) {
        super(itemView);
        this.listener = listener;
        RelativeLayout layout = itemView.findViewById(R.id.siq_conversationlist_parent);
        // A failure while applying the ripple background is caught, so the rest of the row is
        // still set up.
        try {
            RippleBackground.setRippleBackground(R.attr.siq_conversation_listitem_backgroundcolor, layout);
        } catch (Exception exx) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean logEnabled = app.chat.util.SdkState.debugLogging;
        }
        avatar = itemView.findViewById(R.id.siq_conversation_imageview);
        title = itemView.findViewById(R.id.siq_conversation_title);
        title.setTypeface(UiUtils.regularTypeface);
        subtext = itemView.findViewById(R.id.siq_conversation_subtext);
        subtext.setTypeface(UiUtils.regularTypeface);
        time = itemView.findViewById(R.id.siq_conversation_time);
        time.setTypeface(UiUtils.regularTypeface);
        progressBar = itemView.findViewById(R.id.siq_conversation_progressbar);
        clockIcon = itemView.findViewById(R.id.sessionclock);
        badge = itemView.findViewById(R.id.siq_conversation_badge);
        badge.setTypeface(UiUtils.regularTypeface);
        // The unread badge is drawn as a circle filled with the theme's badge color.
        badge.setBackground(ThemeColors.circleDrawable(ThemeColors.resolveColor(badge.getContext(),
                R.attr.siq_conversation_unreadbadge_backgroundcolor)));
        status = itemView.findViewById(R.id.siq_conversation_status);
        status.setTypeface(UiUtils.regularTypeface);
    }

    /**
     * Builds the preview text from session.lastMessage, which is JSON: either a plain string or a
     * map with "mtype", "sender" and "msg". If any exception is thrown before setText, the
     * TextView keeps its previous text.
     */
    public final void bindMessageText(TextView messageText, ChatSession session) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            // With no last message, or with status 1 or 5, the row shows the HTML-unescaped and
            // parsed subtitle instead.
            if (session.lastMessage == null ||
                session.status == 1 ||
                session.status == 5) {
                messageText.setText(HtmlParser.getInstance().parse(StringUtils.unescapeHtml(session.currentMessage)));
                return;
            }
            // Any parsed value that is not a String is cast to Hashtable. Another type throws, and
            // the outer catch handles it.
            if (JsonUtils.parse(session.lastMessage) instanceof String) { //string case
                CharSequence formatterMessage = HtmlParser.getInstance().parse(session.lastMessage);
                String str = StringUtils.asString(formatterMessage);
                builder.append(str);
            } else { //hashtable case
                Hashtable hashtable = (Hashtable) JsonUtils.parse(session.lastMessage);
                int mtype = StringUtils.toInteger(hashtable.get("mtype"));
                String sender = StringUtils.asString(hashtable.get("sender"));
                // This prefix goes before messages whose sender starts with "$".
                String who = messageText.getContext().getString(R.string.livechat_messages_you) + ": ";

                // mtype 12 carries its text in "msg", which is HTML-unescaped and parsed.
                if (mtype == 12) {
                    String message = StringUtils.unescapeHtml(StringUtils.asString(hashtable.get("msg")));
                    CharSequence msg = HtmlParser.getInstance().parse(message);
                    // Messages from a "$" sender get only the prefix. Other messages get link and
                    // bullet colors, and "___" markers are formatted.
                    if (sender.startsWith("$")) {
                        builder.append(who);
                    } else {
                        Context ctx = itemView.getContext();
                        SpannableStringBuilder formatted = LinkSpanUtils.applySpans(new SpannableStringBuilder(msg),
                                ThemeColors.resolveColor(ctx, R.attr.siq_chat_message_linkcolor),
                                0,
                                ThemeColors.resolveColor(ctx, R.attr.siq_chat_message_bulletcolor),
                                true);
                        msg = formatted;
                        LinkSpanUtils.applyHorizontalRule(formatted, "___");
                    }
                    builder.append(msg);
                } else if (mtype == 20) { //attachments
                    // For mtype 20, "msg" must be a Hashtable, or the cast throws.
                    Hashtable msghashtable = (Hashtable) hashtable.get("msg");
                    String mode = null;
                    String fileid = null;
                    String content = null;
                    String blurimg = null;
                    long size = 0;
                    String fName = null;
                    String url = null;
                    Hashtable dim = null;
                    Hashtable operator_Data = null;
                    Hashtable user_Data = null;
                    Hashtable transferDetails = null;
                    boolean hideEmailView = false;
                    String rating_message = null;
                    int rating = 0;
                    long msg_time = 0;
                    long id = 0;
                    String type = null;
                    String comment = null;
                    ArrayList rejected_Users_list = null;
                    // Keys missing from the map leave the defaults set above.
                    if (msghashtable.containsKey("mode")) {
                        mode = StringUtils.asString(msghashtable.get("mode"));
                    }
                    if (msghashtable.containsKey("fileId")) {
                        fileid = StringUtils.asString(msghashtable.get("fileId"));
                    }
                    if (msghashtable.containsKey("content")) {
                        content = StringUtils.asString(msghashtable.get("content"));
                    }
                    if (msghashtable.containsKey("blurimg")) {
                        blurimg = StringUtils.asString(msghashtable.get("blurimg"));
                    }
                    if (msghashtable.containsKey("size")) {
                        size = StringUtils.toLong(msghashtable.get("size"));
                    }
                    if (msghashtable.containsKey("fName")) {
                        fName = StringUtils.asString(msghashtable.get("fName"));
                    }
                    if (msghashtable.containsKey("url")) {
                        url = StringUtils.asString(msghashtable.get("url"));
                    }
                    if (msghashtable.containsKey("dim")) {
                        dim = (Hashtable) msghashtable.get("dim");
                    }
                    // "opruser" takes precedence over "operation_user" when both are present. The
                    // same applies to "userlist" over "user_list" and "msg_time" over "time"
                    // below.
                    if (msghashtable.containsKey("opruser")) {
                        operator_Data = (Hashtable) msghashtable.get("opruser");
                    } else if (msghashtable.containsKey("operation_user")) {
                        operator_Data = (Hashtable) msghashtable.get("operation_user");
                    }
                    if (msghashtable.containsKey("userlist")) {
                        user_Data = (Hashtable) msghashtable.get("userlist");
                    } else if (msghashtable.containsKey("user_list")) {
                        user_Data = (Hashtable) msghashtable.get("user_list");
                    }
                    if (msghashtable.containsKey("transferdetails")) {
                        transferDetails = (Hashtable) msghashtable.get("transferdetails");
                    }
                    if (msghashtable.containsKey("hideemailview")) {
                        hideEmailView = StringUtils.toBoolean(msghashtable.get("hideemailview"));
                    }
                    if (msghashtable.containsKey("ratingmessage")) {
                        rating_message = StringUtils.asString(msghashtable.get("ratingmessage"));
                    }
                    if (msghashtable.containsKey("rating")) {
                        rating = StringUtils.toInteger(msghashtable.get("rating"));
                    }
                    if (msghashtable.containsKey("msg_time")) {
                        msg_time = StringUtils.toLong(msghashtable.get("msg_time"));
                    } else if (msghashtable.containsKey("time")) {
                        msg_time = StringUtils.toLong(msghashtable.get("time"));
                    }
                    if (msghashtable.containsKey("userid")) {
                        id = StringUtils.toLong(msghashtable.get("userid"));
                    }
                    if (msghashtable.containsKey("type")) {
                        type = StringUtils.asString(msghashtable.get("type"));
                    }
                    if (msghashtable.containsKey("comment")) {
                        comment = StringUtils.asString(msghashtable.get("comment"));
                    }
                    if (msghashtable.containsKey("rejected_users")) {
                        rejected_Users_list = (ArrayList) msghashtable.get("rejected_users");
                    }

                    if (sender.startsWith("$")) {
                        builder.append(who);
                    }

                    // The order of these checks picks the icon. A content type containing "gif"
                    // wins over image dimensions, which win over audio and then video. Anything
                    // else gets the generic attachment icon and label.
                    String fileName;
                    Drawable drawable;
                    // These are substring checks, so a value like "image/gif" takes the gif
                    // branch.
                    if (content != null && content.contains("gif")) {
                        Context ctx = messageText.getContext();
                        drawable = ContextCompat.getDrawable(ctx, R.drawable.ic_gif_box_black);
                        if (drawable != null) {
                            drawable.setColorFilter(
                                    new PorterDuffColorFilter(
                                            ThemeColors.resolveColor(ctx, R.attr.siq_chat_image_gif_icon_color),
                                            PorterDuff.Mode.SRC_ATOP));
                        }
                        fileName = messageText.getContext().getString(R.string.livechat_conversation_filetype_gif);
                    } else if (dim != null) {
                        drawable = ContextCompat.getDrawable(messageText.getContext(), R.drawable.salesiq_vector_image);
                        fileName = messageText.getContext().getString(R.string.livechat_conversation_filetype_image);
                    } else if (content != null && content.contains("audio")) {
                        drawable = ContextCompat.getDrawable(messageText.getContext(), R.drawable.salesiq_vector_audio_icon);
                        fileName = messageText.getContext().getString(R.string.livechat_conversation_filetype_audio);
                    } else if (content != null && content.contains("video")) {
                        drawable = ContextCompat.getDrawable(messageText.getContext(), R.drawable.salesiq_vector_video);
                        fileName = messageText.getContext().getString(R.string.livechat_conversation_filetype_video);
                    } else {
                        drawable = ContextCompat.getDrawable(messageText.getContext(), R.drawable.salesiq_vector_attach);
                        fileName = messageText.getContext().getString(R.string.livechat_conversation_filetype_others);
                    }
                    // The icon is sized to 18dp square.
                    drawable.setBounds(0, 0, UiUtils.dpToPx(18.0F), UiUtils.dpToPx(18.0F));
                    // The first of the two leading spaces is covered by the icon span. The second
                    // separates the icon from the label.
                    SpannableStringBuilder builder1 = new SpannableStringBuilder("  " + fileName);
                    ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
                    // The span covers only index 0, so the label text stays plain.
                    builder1.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.append(builder1);
                } else if ("applogs".equals(hashtable.get("type"))) {
                    String message = messageText.getContext().getString(R.string.mobilisten_operator_has_requested_for_app_log);
                    CharSequence msg = message;
                    builder.append(msg);
                } else if (hashtable.containsKey("mode")) {
                    try {
                        ChatInfo chatinfo = new ChatInfo(hashtable);
                        String message = DeviceUtils.MessageFormatter.format(messageText.getContext(), chatinfo);
                        if (message != null) {
                            CharSequence msg = message;
                            builder.append(msg);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // This is also reached when no branch matched. In that case the builder is empty and
            // the preview is cleared.
            messageText.setText(builder);
        } catch (Exception exx) {
            ThreadPoolExecutor executor = StringUtils.executor;
            boolean logEnabled = app.chat.util.SdkState.debugLogging;
        }
    }

    /**
     * Stamps the current sync time on the bound conversation and writes it back through the
     * content resolver.
     */
    @Override
    public final void refreshConversation() {
        conversation.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
        ContentResolver resolver = com.zoho.livechat.android.LiveChatRuntime.applicationManager.context.getContentResolver();
        CursorUtility.INSTANCE.saveConversation(resolver, conversation, false);
    }

    @Override
    public final void onTimeChanged(long timeLeft) {
    }

    /**
     * Runs on a new thread. A sync task starts only if the stored session for this chid exists and
     * has status 1 or 5.
     */
    @Override
    public final void fetchDetails() {
        Thread thread = new Thread() {
            @Override
            public final void run() {
                // Reads the stored session by chid, not the bound object. If nothing is stored,
                // nothing starts.
                ChatSession session = StringUtils.getChat(conversation.chatId);
                if (session != null && (session.status == 1 || session.status == 5)) {
                    // The sync task is keyed by sessionId, not by chid.
                    ConversationSyncTask task = new ConversationSyncTask(conversation.conversationId, true);
                    task.start();
                }
            }
        };
        thread.start();
    }

    @Override
    public final void onProgress(long timeLeft) {
    }
}
