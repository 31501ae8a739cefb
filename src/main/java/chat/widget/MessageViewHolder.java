/*
 * Renders one chat message row in a RecyclerView, covering incoming messages from an operator or
 * bot and outgoing messages from the visitor. The constructor looks up every child view once, and
 * bind then re-applies all per-message state, because RecyclerView reuses a holder for different
 * messages. For incoming messages bind can also show a skip card, tappable suggestion chips, a
 * department picker or campaign options, and their click handlers pass work to actionListener cast
 * to ChatFragment2. The three inner adapters back the horizontal suggestionsList, and the flow
 * layout is filled inline when the theme asks for wrapped chips. Callers set fromOperator,
 * bottomMargin, actionListener and the visibility setters before bind reads them.
 */
package chat.widget;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.provider.CursorUtility;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.customviews.FlowLayout;

import chat.listener.ActionHandler;
import app.chat.AgentStatus;
import app.chat.ChatMessage;
import app.chat.ChatSession;
import app.chat.util.Departments;
import app.chat.util.DeviceUtils;
import app.chat.util.LinkTouchHandler;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;
import chat.SendMessageThread;
import chat.sync.ChatSyncUtil;
import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import chat.ui.RefreshClickListener;
import app.chat.text.HtmlParser;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Lays out the row from message data on each bind and holds no message state between binds, apart
 * from the public fields that callers set.
 */
public class MessageViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout mainMsgLayout;
    public final ImageView senderAvatar;
    public final LinearLayout senderTimeContainer;
    public final LinearLayout senderNameContainer;
    public final RecyclerView suggestionsList;
    public final FlowLayout suggestionFlowLayout;
    public final CardView skipCardLayout;
    public final LinearLayout skipParent;
    public final RelativeLayout ratingLayout;
    public final RelativeLayout skipView;
    public final TextView skipText;
    public final ImageView ratingIcon;
    public final LinearLayout msgStateLayout;
    public final TextView msgStateText;
    public final ImageView statusFailedIcon;
    public final RelativeLayout msgContainer;
    public final TextView timeText;
    public final TextView senderNameText;
    public boolean isHighlighted;
    /**
     * Created once per holder and attached to suggestionsList only in the branches that show that
     * list, so repeated binds reuse one horizontal manager.
     */
    public final LinearLayoutManager suggestionsLayoutManager;
    /**
     * Picks the branch in bind: true gives the incoming layout with avatar, suggestions and skip
     * card, and false gives the outgoing layout with delivery status.
     */
    public boolean fromOperator;
    /**
     * Every click handler in this class does nothing while this is null, and each one casts it to
     * ChatFragment2, so any other ActionHandler type fails at click time.
     */
    public ActionHandler actionListener;
    /**
     * Applied in pixels as the bottom margin of mainMsgLayout at the start of every bind, so a
     * change takes effect only on the next bind.
     */
    public int bottomMargin;

    /**
     * Each id looked up here must exist in the inflated layout, because several of the views get a
     * typeface right away and would fail on a missing view.
     */
    public MessageViewHolder(View view, boolean isOperator) {
        super(view);

        fromOperator = isOperator;
        mainMsgLayout = view.findViewById(R.id.siq_main_msg_layout);
        senderAvatar = view.findViewById(R.id.siq_sender_avatar);
        msgContainer = view.findViewById(R.id.siq_msg_container);
        senderTimeContainer = view.findViewById(R.id.siq_sender_time_container);
        timeText = view.findViewById(R.id.siq_timetextview);
        timeText.setTypeface(UiUtils.typeface);
        senderNameContainer = view.findViewById(R.id.siq_sender_name_container);
        senderNameText = view.findViewById(R.id.siq_sender_name);
        senderNameText.setTypeface(UiUtils.typeface);

        suggestionsList = view.findViewById(R.id.siq_suggestions_list);
        // Horizontal and not reversed, so suggestion items scroll sideways starting from the left
        // in left-to-right layouts.
        suggestionsLayoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        suggestionFlowLayout = view.findViewById(R.id.siq_suggestion_flowlayout);
        // Replaces the flow layout's own params with full width, wrapped height and a 15 dp bottom
        // margin, which only apply if its parent is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,0, UiUtils.dpToPx(15));
        suggestionFlowLayout.setLayoutParams(layoutParams);
        skipCardLayout = view.findViewById(R.id.siq_chat_card_bot_skip_layout);
        skipParent = view.findViewById(R.id.siq_skip_parent);
        skipView = view.findViewById(R.id.siq_skip_view);
        skipText = view.findViewById(R.id.siq_skip_text);
        skipText.setTypeface(UiUtils.typeface);
        ratingLayout = view.findViewById(R.id.siq_msg_rating_layout);
        ratingIcon = view.findViewById(R.id.siq_msg_rating_icon);
        msgStateLayout = view.findViewById(R.id.siq_msg_state_layout);
        msgStateText = view.findViewById(R.id.siq_msg_state_textview);
        msgStateText.setTypeface(UiUtils.typeface);
        statusFailedIcon = view.findViewById(R.id.siq_message_status_failed);
    }

    /**
     * The radii array holds eight values as x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. In left-to-right layouts {0,0,r,r,r,r,0,0} rounds the two right corners and
     * leaves the left side square, and in right-to-left layouts the left corners are rounded
     * instead. The color goes through ThemeColors.resolveColor first, so pass whatever that method
     * accepts.
     */
    public static void applyRoundedBackground(int color, View mainLayout, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(DeviceUtils.isRtl() ? new float[]{radius, radius, 0, 0, 0, 0, radius, radius}:
                new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        gradientDrawable.setColor(ThemeColors.resolveColor(mainLayout.getContext(), color));
        androidx.core.view.ViewCompat.setBackground(mainLayout, gradientDrawable);
    }

    /**
     * Converted from 270 dp to pixels on every call, so the result follows the current display
     * density; the flow chips in bind subtract 10 dp from it to cap text width.
     */
    public static int maxSuggestionWidth() {
        return UiUtils.dpToPx(270);
    }

    /**
     * Uses the single shared LinkTouchHandler instance as movement method, so link spans in the
     * text react to touch.
     */
    public static void enableLinks(TextView textView) {
        textView.setMovementMethod(LinkTouchHandler.getInstance());
    }

    // Set avatar visibility
    public final void setAvatarVisibility (int visibility) {
        // bind loads an avatar image only when this view is VISIBLE, so set this before bind for
        // the row.
        senderAvatar.setVisibility(visibility);
    }

    // Set sender name visibility
    public final void setSenderNameVisibility (int visibility) {
        senderNameContainer.setVisibility(visibility);
    }

    // Set time visibility
    public final void setTimeVisibility (int visibility) {
        senderTimeContainer.setVisibility(visibility);
    }

    /**
     * Resets the optional views, then takes the incoming or outgoing branch to set name, margins,
     * avatar, suggestions or delivery status, and finally writes the date and time label for both
     * branches. showTime is only read as one of the conditions for the suggestion and skip UI; the
     * time label is written either way.
     */
    @SuppressLint("SetTextI18n")
    public void bind(final ChatSession chatSession, ChatMessage msg, boolean showTime) {
        // A reused holder may still show chips, a skip card or a rating from its previous message,
        // so these start hidden and each branch below shows only what this message needs.
        suggestionsList.setVisibility(View.GONE);
        suggestionFlowLayout.setVisibility(View.GONE);
        skipCardLayout.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.GONE);
        // The cast assumes mainMsgLayout sits in a LinearLayout; start and end margins are zeroed
        // as well, so no direction-aware margin from an earlier bind survives.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mainMsgLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        layoutParams.setMarginStart(0);
        layoutParams.setMarginEnd(0);
        // These params are changed in place; both branches write every margin on them, so values
        // from a previous bind do not carry over.
        RelativeLayout.LayoutParams timeParams = (RelativeLayout.LayoutParams) senderTimeContainer.getLayoutParams();
        RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) senderNameContainer.getLayoutParams();
        if (fromOperator) { // Incoming msgs
            // Avatar work runs only for a visible avatar, so hidden avatars never start an image
            // load.
            if (senderAvatar.getVisibility() == View.VISIBLE) { // Operator/Bot DP

                // SRC_ATOP paints the themed background color only where the background drawable
                // is already opaque, keeping its shape.
                senderAvatar.getBackground().setColorFilter(ThemeColors.resolveColor(senderAvatar.getContext(), R.attr.siq_backgroundcolor), PorterDuff.Mode.SRC_ATOP);

                // Bots get the bot vector; other senders get the dark or light operator image,
                // chosen by a case-insensitive match of the theme name against "DARK".
                Drawable defaultImg = ContextCompat.getDrawable(msgContainer.getContext(),
                        msg.isBot ? R.drawable.salesiq_vector_bot_default :
                                ("DARK".equalsIgnoreCase(ThemeColors.getThemeName(msgContainer.getContext())) ?
                                        R.drawable.salesiq_operator_default_dark : R.drawable.salesiq_operator_default_light));

                // The default is set first, so it shows while a load runs and stays when neither
                // branch below applies, for example a null sender or the "form_sender" sender.
                senderAvatar.setImageDrawable(defaultImg);
                // A message with operationUser meta whose sender starts with "$" gets the
                // system-generated icon for the theme, and the same test turns the name red
                // further down.
                if (msg.msgMeta != null && msg.msgMeta.operationUser != null && msg.sender != null && msg.sender.startsWith("$")) {
                    senderAvatar.setImageDrawable(ContextCompat.getDrawable(msgContainer.getContext(), ThemeColors.getThemeName(senderAvatar.getContext()).equalsIgnoreCase("DARK") ? R.drawable.siq_system_generated_dark : R.drawable.siq_system_generated));
                } else if (msg.sender != null && !msg.sender.equals("form_sender")) {
                    // The URL comes from the sender and the bot flag, and defaultImg is handed to
                    // the loader both directly and through DrawableLoadListener.
                    String url = UrlUtil.getAvatarUrl(msg.sender, msg.isBot);
                    ImageLoaderKt.loadImageInto(senderAvatar, url, null, false, true, new DrawableLoadListener(this, defaultImg, url), defaultImg, msg.sender);
                }
            }

            senderNameText.setVisibility(View.VISIBLE);
            // The display name is unescaped and then parsed as HTML, so entities and tags in dname
            // show as formatted text rather than raw markup.
            senderNameText.setText(HtmlParser.getInstance().parse(StringUtils.unescapeHtml(msg.dname)));
            senderNameText.setTextColor(msg.msgMeta != null && msg.msgMeta.operationUser != null && msg.sender != null && msg.sender.startsWith("$") ? Color.RED : ThemeColors.resolveColor(senderNameText.getContext(), R.attr.siq_chat_message_sendername_textcolor));
            // Worked example: with the "component_operator_image" preference true or absent the
            // margin is 10 + 40 = 50 dp, which clears the avatar column. With that preference
            // false, or with no preferences at all, it stays 10 dp.
            int margin = UiUtils.dpToPx(10);
            if (UiUtils.getPreferences() != null && UiUtils.getPreferences().getBoolean("component_operator_image", true)) {
                margin += UiUtils.dpToPx(40);
            }
            // setMargins fills left and right, and the start and end values set next cover
            // direction-aware layout, so both kinds of margin match.
            nameParams.setMargins(margin, 0, 0, UiUtils.dpToPx(4));
            timeParams.setMargins(margin, UiUtils.dpToPx(4), 0, 0);
            nameParams.setMarginStart(margin);
            nameParams.setMarginEnd(0);
            timeParams.setMarginStart(margin);
            timeParams.setMarginEnd(0);

            // Worked example: for a 20-character dname, count is capped at 18, and "hh:mm a" gives
            // an 8-character time such as "03:45 PM", so the limit is 18 + 8 - 5 = 21. Rating text
            // of 21 characters or fewer replaces the time margins with only a 70 pixel bottom
            // margin, dropping the left margin set above.
            if (msg.meta != null && msg.meta.rating != 0) {
                final String name = msg.dname;
                int count = name.length() <= 18 ? name.length() : 18;
                String currentTime = new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(msg.sendTime);
                // A non-empty ratingMessage from the message wins; otherwise
                // StringUtils.getRatingText builds the text from the numeric rating.
                String ratingText = (msg.meta.ratingMessage != null && msg.meta.ratingMessage.length() > 0) ? msg.meta.ratingMessage : StringUtils.getRatingText(timeText.getContext(), msg.meta.rating);
                if (ratingText.length() <= (count + currentTime.length()) - 5) {
                    timeParams.setMargins(0, 0, 0, 70);
                }
            }

            // All of these must hold before any suggestion or skip UI is built: a session whose
            // status is not 4, showTime true and message meta present. The inner check then leaves
            // out type 23.
            if (chatSession != null && chatSession.status != 4 && showTime && msg.msgMeta != null) {
                if (msg.type != 23) {
                    final LinearLayoutManager layoutManager = suggestionsLayoutManager;
                    // In the form branch the three cases exclude each other, tried in this order:
                    // skip card, department picker, campaign options.
                    if (msg.msgMeta.formMsg) {
                        if (msg.msgMeta.skippable && msg.msgMeta.campaignSuggestions == null) {
                            skipCardLayout.setVisibility(View.VISIBLE);
                            skipParent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(skipParent.getContext(), R.attr.siq_chat_card_skiplayout_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(skipCardLayout.getContext(), R.attr.siq_chat_card_skiplayout_strokecolor)));
                            // A new listener on every bind replaces the one from the previous
                            // message, since the view is reused.
                            skipView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    if (MessageViewHolder.this.actionListener != null) {
                                        ActionHandler actionListener = MessageViewHolder.this.actionListener;
                                        ChatFragment2 chatFragment2 = (ChatFragment2) actionListener;
                                        //noinspection ConstantConditions
                                        if (UiUtils.isNetworkAvailable()) {
                                            if (chatFragment2.inputViews != null && chatFragment2.inputViews.messageInput != null) {
                                                StringUtils.hideKeyboard(chatFragment2.inputViews.messageInput);
                                            }
                                            ContentResolver cr = chatFragment2.getActivity().getContentResolver();
                                            chatFragment2.currentChat.currentMessage = "";
                                            chatFragment2.currentChat.lastModifiedTime = ChatSyncUtil.getTimeSinceSync();
                                            CursorUtility.INSTANCE.saveConversation(cr, chatFragment2.currentChat, false);
                                            if (chatFragment2.inputViews != null && chatFragment2.inputViews.messageInput != null) {
                                                chatFragment2.inputViews.messageInput.setText("");
                                            }
                                            long cId = chatFragment2.addMessage("-", cr);
                                            chatFragment2.loadMessages();
                                            SendMessageThread sendMessageThread = new SendMessageThread(chatFragment2.currentChat, StringUtils.getVisitorId(), "-", "" + cId);
                                            Hashtable hashtable = new Hashtable();
                                            hashtable.put("type", "skip"); // No i18n
                                            hashtable.put("value", "-"); // No i18n
                                            sendMessageThread.meta = hashtable;
                                            sendMessageThread.callback = chatFragment2;
                                            sendMessageThread.start();
                                        } else {
                                            Toast.makeText(chatFragment2.getContext(), R.string.livechat_common_nointernet, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else if (msg.msgMeta.suggestions != null) {
                            // The department list is fetched again on each bind; the suggestion
                            // entries themselves are not read here, and an empty result shows
                            // nothing.
                            ArrayList<AgentStatus> departments = Departments.getFilteredDepartments(false);
                            if (departments.size() > 0) {
                                TypedValue typedValue1 = new TypedValue();
                                // Only a theme string equal to "VERTICAL", in any case, gives
                                // wrapped chips. Any other value, including an unset one that
                                // String.valueOf turns into "null", falls through to the
                                // horizontal list.
                                mainMsgLayout.getContext().getTheme().resolveAttribute(R.attr.siq_chat_message_suggestion_style, typedValue1, true); // No i18n
                                if ("VERTICAL".equalsIgnoreCase(String.valueOf(typedValue1.string))) { // No i18n
                                    suggestionFlowLayout.setVisibility(View.VISIBLE);
                                    // Earlier chips are cleared first, otherwise a reused holder
                                    // would add this message's departments after the old ones.
                                    suggestionFlowLayout.removeAllViews();
                                    for (int i = 0; i < departments.size(); i++) {
                                        final AgentStatus agentStatus = departments.get(i);
                                        // Inflated with no parent, so the item has no layout
                                        // params until they are set on its container just below.
                                        View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.siq_item_dept_selection, null);

                                        FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        // 6 dp on the right and bottom spaces the chips apart as
                                        // the flow layout wraps them into rows.
                                        linearParams.setMargins(UiUtils.dpToPx(0), UiUtils.dpToPx(0), UiUtils.dpToPx(6), UiUtils.dpToPx(6));

                                        LinearLayout chatContainer = itemView.findViewById(R.id.siq_dept_suggestion_parent);
                                        chatContainer.setLayoutParams(linearParams);
                                        chatContainer.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_department_suggestion_bordercolor)));

                                        LinearLayout suggestionView = itemView.findViewById(R.id.siq_dept_suggestion_view);
                                        View statusView = itemView.findViewById(R.id.siq_dept_suggestion_status);

                                        GradientDrawable shape = new GradientDrawable();
                                        shape.setShape(GradientDrawable.OVAL);
                                        // The status dot color comes from the available or the
                                        // unavailable theme attribute, depending on isAvailable.
                                        shape.setColor(ThemeColors.resolveColor(agentStatus.isAvailable() ? statusView.getContext() : statusView.getContext(),
                                                agentStatus.isAvailable() ? R.attr.siq_chat_department_suggestion_available_statusviewcolor : R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor));
                                        androidx.core.view.ViewCompat.setBackground(statusView, shape);

                                        TextView suggestionText = itemView.findViewById(R.id.siq_dept_suggestion_text);
                                        String _dName = agentStatus.name;
                                        String dName = StringUtils.unescapeHtml(_dName);
                                        // Falls back to the raw name when unescaping returns null.
                                        suggestionText.setText(dName != null ? dName : _dName);
                                        suggestionFlowLayout.addView(itemView);

                                        suggestionView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (MessageViewHolder.this.actionListener != null) {
                                                    ActionHandler actionListener = MessageViewHolder.this.actionListener;
                                                    ChatFragment2 chatFragment2 = (ChatFragment2) actionListener;
                                                    //noinspection ConstantConditions
                                                    if (StringUtils.hasActiveChat()) {
                                                        chatFragment2.showConfirmation("", new RefreshClickListener(chatFragment2, agentStatus));
                                                    } else {
                                                        chatFragment2.onDepartmentSelected(agentStatus);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else {
                                    suggestionsList.setVisibility(View.VISIBLE);
                                    // 44 dp of left padding with clipping off indents the first
                                    // item while letting items scroll through the padding area.
                                    suggestionsList.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                                    suggestionsList.setClipToPadding(false);
                                    suggestionsList.setLayoutManager(layoutManager);
                                    // A new adapter is built on every bind, so the list always
                                    // shows this bind's department snapshot.
                                    DepartmentAdapter departmentAdapter = new DepartmentAdapter(departments);
                                    suggestionsList.setAdapter(departmentAdapter);
                                }
                            }
                        } else if (msg.msgMeta.campaignSuggestions != null) {
                            suggestionsList.setVisibility(View.VISIBLE);
                            suggestionsList.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                            suggestionsList.setClipToPadding(false);
                            suggestionsList.setLayoutManager(layoutManager);
                            // OptionAdapter reads each campaign entry as a String.
                            OptionAdapter optionAdapter = new OptionAdapter(msg.msgMeta.campaignSuggestions);
                            suggestionsList.setAdapter(optionAdapter);
                        }
                    } else {
                        // Outside forms, the suggestion chips and the skip card are checked on
                        // their own, so one message can show both.
                        if (msg.msgMeta.suggestions != null && msg.msgMeta.suggestions.size() > 0) {
                            TypedValue typedValue1 = new TypedValue();
                            mainMsgLayout.getContext().getTheme().resolveAttribute(R.attr.siq_chat_message_suggestion_style, typedValue1, true); // No i18n
                            if ("VERTICAL".equalsIgnoreCase(String.valueOf(typedValue1.string))) { // No i18n
                                suggestionFlowLayout.setVisibility(View.VISIBLE);
                                suggestionFlowLayout.removeAllViews();
                                for (int i = 0; i < msg.msgMeta.suggestions.size(); i++) {
                                    String id = "";
                                    final String value;
                                    // An entry is either a Hashtable with "text" and "id" keys or
                                    // a plain value turned into text; plain values keep an empty
                                    // id, which the click handler leaves out of the submitted map.
                                    if (msg.msgMeta.suggestions.get(i) instanceof Hashtable) {
                                        Hashtable suggestionHashtable = (Hashtable) msg.msgMeta.suggestions.get(i);
                                        value = StringUtils.toStringValue(suggestionHashtable.get("text"));
                                        id = StringUtils.toStringValue(suggestionHashtable.get("id"));
                                    } else {
                                        value = StringUtils.toStringValue(msg.msgMeta.suggestions.get(i));
                                    }
                                    final String suggestionId = id;
                                    View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.siq_item_bot_suggestions, null);

                                    FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                    LinearLayout chatContainer = itemView.findViewById(R.id.siq_suggestion_parent);
                                    chatContainer.setLayoutParams(linearParams);
                                    chatContainer.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_strokecolor)));

                                    RelativeLayout suggestionView = itemView.findViewById(R.id.siq_suggestion_view);

                                    TextView suggestionText = itemView.findViewById(R.id.siq_suggestion_text);
                                    suggestionText.setTypeface(UiUtils.typeface);
                                    // Worked example: 270 dp minus 10 dp gives a 260 dp maximum
                                    // text width, so long suggestions wrap inside a chip instead
                                    // of stretching it.
                                    suggestionText.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(10));
                                    suggestionText.setText(value);
                                    suggestionFlowLayout.addView(itemView);

                                    suggestionView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (MessageViewHolder.this.actionListener != null) {
                                                // Submits a map with type "suggestions" and the chip
                                                // text as value, adds "id" only when it is
                                                // non-empty, and passes the text again as the second
                                                // argument.
                                                Hashtable hashtable1 = app.chat.util.MapValues.singleEntry("type", "suggestions");
                                                final String str = value;
                                                hashtable1.put("value", str);
                                                if (suggestionId != null && suggestionId.length() > 0) {
                                                    hashtable1.put("id", suggestionId);
                                                }
                                                ((ChatFragment2) MessageViewHolder.this.actionListener).onSubmit(hashtable1, str);
                                            }
                                        }
                                    });
                                }
                            } else {
                                suggestionsList.setVisibility(View.VISIBLE);
                                suggestionsList.setPadding(UiUtils.dpToPx(44), 0, 0, 0);
                                suggestionsList.setClipToPadding(false);
                                suggestionsList.setLayoutManager(layoutManager);
                                // Entries go to the adapter unchanged; no id is taken from them on
                                // this path, unlike the flow layout branch.
                                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(msg.msgMeta.suggestions);
                                suggestionsList.setAdapter(suggestionAdapter);
                            }
                        }
                        // This skip card submits a map with type "skip" and value "-" through
                        // onSubmit, unlike the form skip card, which saves and sends through a
                        // thread itself.
                        if (msg.msgMeta.inputCard != null && msg.msgMeta.skippable) {
                            skipCardLayout.setVisibility(View.VISIBLE);
                            skipParent.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(skipCardLayout.getContext(), R.attr.siq_chat_card_skiplayout_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(skipCardLayout.getContext(), R.attr.siq_chat_card_skiplayout_strokecolor)));
                            skipView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    if (MessageViewHolder.this.actionListener != null) {

                                        Hashtable hashtable = new Hashtable();
                                        hashtable.put("type", "skip"); // No i18n
                                        hashtable.put("value", "-"); // No i18n

                                        //noinspection ConstantConditions
                                        ((ChatFragment2) MessageViewHolder.this.actionListener).onSubmit(hashtable, "-");
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else { // Outgoing msgs
            senderNameText.setVisibility(View.VISIBLE);
            // Hidden first so a reused holder shows the failure icon only when the FAILURE case
            // below sets it.
            statusFailedIcon.setVisibility(View.GONE);
            // Outgoing rows show the visitor's dname only when the "visitor_name" preference is
            // true and dname is not empty; otherwise they show the localized "you" string. Missing
            // preferences count as false.
            boolean visitorNameVisible = UiUtils.getPreferences() != null && UiUtils.getPreferences().getBoolean("visitor_name", false);
            senderNameText.setText(visitorNameVisible && !StringUtils.isEmpty(msg.dname) ? HtmlParser.getInstance().parse(StringUtils.unescapeHtml(msg.dname)) : senderNameText.getContext().getResources().getString(R.string.livechat_messages_you));
            RelativeLayout.LayoutParams statusParams = (RelativeLayout.LayoutParams) msgStateLayout.getLayoutParams();
            // The end margin of 5 dp set afterward is the one used in direction-aware layout, over
            // the 10 dp right margin set here.
            timeParams.setMargins(0, UiUtils.dpToPx(4), UiUtils.dpToPx(10), 0);
            nameParams.setMargins(0, 0, UiUtils.dpToPx(10), UiUtils.dpToPx(4));
            timeParams.setMarginStart(0);
            timeParams.setMarginEnd(UiUtils.dpToPx(5));
            nameParams.setMarginStart(0);
            nameParams.setMarginEnd(UiUtils.dpToPx(5));
            statusParams.setMarginStart(0);
            statusParams.setMarginEnd(UiUtils.dpToPx(5));
            // DELIVERED and SENT show the sent label; ONPROGRESS, SENDING and NOTSENT show the
            // sending label followed by "..."; FAILURE swaps the text for the icon. Any other
            // status leaves msgStateText as the last bind left it.
            if (msg.status == ZohoLDContract.MSGSTATUS.DELIVERED.getValue() || msg.status == ZohoLDContract.MSGSTATUS.SENT.getValue()) {
                msgStateText.setVisibility(View.VISIBLE);
                msgStateText.setText(msgStateText.getContext().getResources().getString(R.string.livechat_message_status_sent));
            } else if (msg.status == ZohoLDContract.MSGSTATUS.ONPROGRESS.getValue() || msg.status == ZohoLDContract.MSGSTATUS.SENDING.getValue() || msg.status == ZohoLDContract.MSGSTATUS.NOTSENT.getValue()) {
                msgStateText.setVisibility(View.VISIBLE);
                msgStateText.setText(msgStateText.getContext().getResources().getString(R.string.livechat_message_status_sending) + "...");
            } else if (msg.status == ZohoLDContract.MSGSTATUS.FAILURE.getValue()) {
                msgStateText.setVisibility(View.GONE);
                statusFailedIcon.setVisibility(View.VISIBLE);
            }
        }

        // The calendar is moved to local midnight of today, so any send time after it is labeled
        // as today.
        Context context1 = timeText.getContext();
        Long timeValue = msg.sendTime;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        String prev = "";
        String dateFormat;
        // The test is strictly greater, so a message sent exactly at midnight gets a date label
        // rather than the today label.
        if (timeValue > calendar.getTimeInMillis()) {
            prev = context1.getResources().getString(R.string.livechat_day_today);
        } else {
            String strDate = "yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(strDate);
            // The formatted string is thrown away; format sets the formatter's internal calendar
            // to the given time, so getCalendar then gives that instant's year. A second formatter
            // reads the message year the same way.
            sdf.format(System.currentTimeMillis());
            Calendar calendar1 = sdf.getCalendar();
            int current = calendar1.get(Calendar.YEAR);
            sdf = new SimpleDateFormat(strDate);
            sdf.format(timeValue);
            calendar1 = sdf.getCalendar();
            int before = calendar1.get(Calendar.YEAR);
            // A message from the current year gets the pattern "MMM dd"; older ones add a
            // two-digit year as "MMM dd, yy".
            if (current == before) {
                dateFormat = "MMM dd"; // No i18n
            } else {
                dateFormat = "MMM dd, yy"; // No i18n
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
            prev = simpleDateFormat.format(timeValue);
        }
        Long timeValue1 = msg.sendTime;
        // "hh:mm aa" is a 12-hour clock with an AM/PM marker, using the default locale, as do the
        // date formatters above.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm aa");
        String time = simpleDateFormat.format(timeValue1);
        // Today's messages show only the time; others show the date, a comma and the time, and the
        // check works by comparing against the same localized today string set above.
        if (prev.equals(timeText.getContext().getResources().getString(R.string.livechat_day_today))) {
            timeText.setText(time);
        } else {
            timeText.setText(prev + ", " + time);
        }
    }

    /**
     * Backs the horizontal list for campaign suggestions. Each entry is cast to String at bind,
     * and taps go to ChatStartClickListener with the adapter, the text and the position.
     */
    public final class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

        public final ArrayList items;
        public final MessageViewHolder holder = MessageViewHolder.this;

        public OptionAdapter(ArrayList items) {
            this.items = items;
        }

        public final int getItemCount() {
            // A null list counts as empty, so no item views are created.
            return this.items == null ? 0 : this.items.size();
        }

        @NonNull
        @Override
        public final OptionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated against the parent without attaching, so RecyclerView attaches the item
            // view itself and keeps the list's layout params.
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_item_bot_suggestions, viewGroup, false);
            return new OptionHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull final OptionHolder optionHolder, final int position) {
            //noinspection unchecked
            final String statement = (String) this.items.get(position);
            optionHolder.labelText.setText(statement);
            // A new listener on each bind carries the current text and position, so a recycled
            // item view never fires for its earlier entry.
            optionHolder.clickArea.setOnClickListener(new ChatStartClickListener(this, statement, position));
        }

        public final class OptionHolder extends RecyclerView.ViewHolder {

            public final RelativeLayout clickArea;
            public final TextView labelText;

            /**
             * The rounded chip background is built once when the holder is created, not on every
             * bind.
             */
            public OptionHolder(View itemView) {
                super(itemView);
                LinearLayout chatContainer = itemView.findViewById(R.id.siq_suggestion_parent);
                chatContainer.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_strokecolor)));
                clickArea = itemView.findViewById(R.id.siq_suggestion_view);
                labelText = itemView.findViewById(R.id.siq_suggestion_text);
                labelText.setTypeface(UiUtils.typeface);
            }
        }
    }

    /**
     * Backs the horizontal list for non-form suggestions with the same chip layout as
     * OptionAdapter. Each entry is cast to String, and taps go to ChoiceClickListener with the
     * adapter and the text.
     */
    public final class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionHolder> {

        public final ArrayList items;
        public final MessageViewHolder holder = MessageViewHolder.this;

        public SuggestionAdapter(ArrayList items) {
            this.items = items;
        }

        public final int getItemCount() {
            // A null list counts as empty.
            return this.items == null ? 0 : this.items.size();
        }

        @NonNull
        @Override
        public final SuggestionHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_item_bot_suggestions, viewGroup, false);
            return new SuggestionHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull final SuggestionHolder suggestionHolder, int position) {
            //noinspection ConstantConditions
            final String statement = (String) this.items.get(position);
            suggestionHolder.labelText.setText(statement);
            // Rebound per position, so the listener always carries the text now shown.
            suggestionHolder.clickArea.setOnClickListener(new ChoiceClickListener(this, statement));
        }

        public final class SuggestionHolder extends RecyclerView.ViewHolder {
            public final RelativeLayout clickArea;
            public final TextView labelText;

            public SuggestionHolder(View itemView) {
                super(itemView);
                LinearLayout chatContainer = itemView.findViewById(R.id.siq_suggestion_parent);
                chatContainer.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_suggestionview_strokecolor)));
                clickArea = itemView.findViewById(R.id.siq_suggestion_view);
                labelText = itemView.findViewById(R.id.siq_suggestion_text);
                labelText.setTypeface(UiUtils.typeface);
            }
        }
    }

    /**
     * Horizontal version of the department chips that bind builds by hand in the flow layout: same
     * item layout, name fallback and status dot colors. Taps go to ActionClickListener2 with the
     * department.
     */
    public final class DepartmentAdapter extends RecyclerView.Adapter<DepartmentAdapter.DepartmentHolder> {

        public final ArrayList<AgentStatus> departments;
        public final MessageViewHolder owner = MessageViewHolder.this;

        public DepartmentAdapter(ArrayList<AgentStatus> departments) {
            this.departments = departments;
        }

        public final int getItemCount() {
            // A null list counts as empty.
            return this.departments == null ? 0 : this.departments.size();
        }

        @NonNull
        @Override
        public final DepartmentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.siq_item_dept_selection, viewGroup, false);
            return new DepartmentHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(@NonNull final DepartmentHolder suggestionHolder, final int position) {
            final AgentStatus agentStatus = this.departments.get(position);
            // Falls back to the raw name when unescaping returns null.
            String dName = StringUtils.unescapeHtml(agentStatus.name);
            if (dName != null) {
                suggestionHolder.labelText.setText(dName);
            } else {
                suggestionHolder.labelText.setText(agentStatus.name);
            }

            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // The dot color is rebuilt on every bind, so a recycled item picks up the current
            // department's availability.
            shape.setColor(ThemeColors.resolveColor(agentStatus.isAvailable() ? suggestionHolder.statusView.getContext() : suggestionHolder.statusView.getContext(),
                    agentStatus.isAvailable() ? R.attr.siq_chat_department_suggestion_available_statusviewcolor : R.attr.siq_chat_department_suggestion_unavailable_statusviewcolor));
            androidx.core.view.ViewCompat.setBackground(suggestionHolder.statusView, shape);
            suggestionHolder.clickArea.setOnClickListener(new ActionClickListener2(this, agentStatus));
        }

        public final class DepartmentHolder extends RecyclerView.ViewHolder {

            public final LinearLayout clickArea;
            public final View statusView;
            public final TextView labelText;

            /**
             * The border and background are applied once per holder; statusView is looked up here
             * and colored later in onBindViewHolder.
             */
            public DepartmentHolder(View itemView) {
                super(itemView);
                LinearLayout chatContainer = itemView.findViewById(R.id.siq_dept_suggestion_parent);
                chatContainer.setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_backgroundcolor), UiUtils.dpToPx(20), UiUtils.dpToPx(1.5f), ThemeColors.resolveColor(chatContainer.getContext(), R.attr.siq_chat_card_department_suggestion_bordercolor)));
                clickArea = itemView.findViewById(R.id.siq_dept_suggestion_view);
                labelText = itemView.findViewById(R.id.siq_dept_suggestion_text);
                labelText.setTypeface(UiUtils.typeface);
                statusView = itemView.findViewById(R.id.siq_dept_suggestion_status);
            }
        }
    }
}
