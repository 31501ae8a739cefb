/*
 * Binds a cursor of chat message rows to a RecyclerView, with one holder class per message kind
 * and each bubble placed on the left or right. getItemViewType reads TYPE, SENDER and MSGMETA from
 * a row and packs side and kind into one int: side × 100 + kind, or 3 for info rows.
 * onCreateViewHolder splits that int back to pick a base layout and inflate the kind's content
 * into its container. onBindViewHolder reads the row and its two neighbours to set avatar, sender
 * name, time and bottom gap, wires click, long-click and failed-send handlers, then calls the
 * holder's bind. getItemViewType and onBindViewHolder both move the shared cursor, and
 * selectedPosition persists between binds.
 */
package app.chat.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import chat.listener.ActionHandler;
import chat.listener.CardActionListener;

import app.chat.ChatInfo;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.util.DeviceUtils;
import app.chat.util.LinkSpanUtils;
import app.chat.util.LinkTouchHandler;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.imageloader.ImageLoaderKt;

import chat.sync.UiUtils;
import chat.ui.ChatFragment2;
import chat.ui.CopyClickListener;
import chat.ui.DeleteMessageListener;
import chat.ui.ResendMessageListener;
import chat.ui.SendMessageClickListener;

import chat.widget.ActionClickListener;
import chat.widget.ActionsCardHolder;
import chat.widget.ActionsCardViewHolder;
import chat.widget.ArticleButtonHolder;
import chat.widget.ArticlesCardHolder;
import chat.widget.AudioMessageViewHolder;
import chat.widget.CardViewHolder;
import chat.widget.CardViewHolder2;
import chat.widget.DropdownCardViewHolder;
import chat.widget.EmailInputHolder;
import chat.widget.FeedbackCardHolder;
import chat.widget.FileAttachmentViewHolder;
import holders.HappinessRatingHolder;
import chat.widget.ImageMessageViewHolder;
import chat.widget.InfoMessageHolder;
import chat.widget.LocationCardHolder;
import chat.widget.LocationHolder;
import chat.widget.MessageViewHolder;
import holders.MultipleProductHolder;
import chat.widget.NameInputHolder;
import chat.widget.PasswordInputHolder;
import holders.PhoneInputHolder;
import chat.widget.PhrasesCardViewHolder;
import chat.widget.RatingCardHolder;
import chat.widget.RatingCardViewHolder;
import chat.widget.RequestLogHolder;
import chat.widget.ResourceCardViewHolder;
import chat.widget.RichCardViewHolder;
import chat.widget.SliderCardHolder;
import chat.widget.TextMessageHolder;
import chat.widget.TimeslotHolder;
import chat.widget.TypingIndicatorHolder;
import chat.widget.UrlInputHolder;

import chat.widget.DropdownDialogClickListener;
import com.zoho.livechat.android.R;

import java.util.Hashtable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import json.JsonUtils;
import app.chat.text.HtmlParser;

public final class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Rows are read by position, and getItemViewType and onBindViewHolder both move this cursor,
     * so no code may rely on where it points between calls. When it is null, getItemCount returns
     * 0 and RecyclerView asks for no rows, so the other methods never touch it.
     */
    public Cursor cursor;
    public ChatSession chatSession;
    public final CardActionListener actionCallback;
    /**
     * Sets which neighbour counts as the row before. When true, the preceding message is read from
     * i + 1 and the following one from i - 1. When false it is the other way round.
     */
    public boolean reversed;
    /**
     * Adapter position of the tapped bubble, or -1 for none. A selected row always shows its time,
     * whatever the grouping rules decide.
     */
    public int selectedPosition = -1;
    /**
     * Read only when holders are created, both as a constructor argument and into actionListener.
     * Holders built before a new value is assigned keep the reference they were given.
     */
    public ActionHandler actionHandler;
    public Hashtable<String, String> metaCache = null;

    public ChatMessageAdapter(Cursor c, ChatSession chatSession, boolean reversed, CardActionListener cardActionListener) {
        this.cursor = c;
        this.chatSession = chatSession;
        this.actionCallback = cardActionListener;
        this.reversed = reversed;
        // Replaces both listeners on the shared LinkTouchHandler instance with new anonymous
        // implementations that declare no members of their own. Each new adapter therefore resets
        // whatever listeners an earlier one left there.
        LinkTouchHandler.getInstance().longPressListener = new LinkTouchHandler.ClickDispatchListener() { };
        LinkTouchHandler.getInstance().clickListener = new LinkTouchHandler.HighlightListener() { };
    }

    @Override
    public final int getItemViewType(int position) {
        // Leaves the cursor on this row, which onBindViewHolder relies on when it calls this
        // method in the middle of binding row i.
        this.cursor.moveToPosition(position);
        int value = this.cursor.getInt(this.cursor.getColumnIndex("TYPE"));
        // Info rows (cursor type 5) become view type 3, which onCreateViewHolder turns into an
        // InfoMessageHolder. This cannot clash with image rows, because those become 103 or 203.
        if(value == 5) {
            value=3;
        } else {
            String string = this.cursor.getString(this.cursor.getColumnIndex("SENDER"));
            Hashtable hashtable = null;
            String string2 = this.cursor.getString(this.cursor.getColumnIndex("MSGMETA"));
            // A missing, empty or unparsable MSGMETA leaves hashtable null, and null counts as
            // having no operation_user key.
            try {
                if(!TextUtils.isEmpty(string2)) {
                    hashtable = (Hashtable) JsonUtils.parse(string2);
                }
            } catch (Exception e) {
                ThreadPoolExecutor executor = StringUtils.executor;
                boolean debugLogging = SdkState.debugLogging;
                hashtable = null;
            }

            // 1xx: operator bubble (left side), 2xx: visitor bubble (right side)
            if (value == 1 || string != null && string.startsWith("$") && (hashtable == null || !hashtable.containsKey("operation_user"))) {
                value+=200;
            } else {
                value+=100;
            }
        }
        return value;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // chatMessage is the neighbour before this row and chatMessage2 the one after, in the
        // order set by reversed. Each is null at its end of the list. For example, with reversed
        // true, i = 0 and five rows, chatMessage comes from row 1 and chatMessage2 stays null.
        ChatMessage chatMessage;
        ChatMessage chatMessage2 = null;
        if (this.reversed) {
            if (i != getItemCount() - 1) {
                cursor.moveToPosition(i + 1);
                chatMessage = new ChatMessage(cursor);
            } else {
                chatMessage = null;
            }
            if (i != 0) {
                cursor.moveToPosition(i - 1);
                chatMessage2 = new ChatMessage(cursor);
            }
        } else {
            if (i != 0) {
                cursor.moveToPosition(i - 1);
                chatMessage = new ChatMessage(cursor);
            } else {
                chatMessage = null;
            }
            if (i != getItemCount() - 1) {
                cursor.moveToPosition(i + 1);
                chatMessage2 = new ChatMessage(cursor);
            }
        }
        // Must follow the neighbour reads. Holders later ask cursor.isFirst() about this row, so
        // the cursor has to be back on i.
        cursor.moveToPosition(i);
        ChatMessage chatMessage3 = new ChatMessage(cursor);
        // Info rows skip grouping and listeners altogether. The text is cleared first so a
        // recycled holder never keeps an older row's text when meta is null or formats to null.
        if (holder instanceof InfoMessageHolder) {
            InfoMessageHolder infoMessageHolder = (InfoMessageHolder) holder;
            TextView textView = infoMessageHolder.messageView;
            textView.setText(null);
            ChatInfo chatInfo = chatMessage3.meta;
            if (chatInfo != null) {
                String infoMessage = DeviceUtils.MessageFormatter.format(textView.getContext(), chatInfo);
                if (infoMessage != null) {
                    textView.setText(infoMessage);
                    return;
                }
                return;
            }
            return;
        }
        // Every view type other than 3 creates a MessageViewHolder subclass in onCreateViewHolder,
        // so this cast holds for all remaining holders.
        MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
        // The avatar starts GONE on every bind. It is switched on only for operator-side holders,
        // and only when preferences exist and component_operator_image is absent or true.
        messageViewHolder.setAvatarVisibility(View.GONE);
        ThreadPoolExecutor executor = StringUtils.executor;
        boolean showOperatorImage = UiUtils.getPreferences() != null && UiUtils.getPreferences().getBoolean("component_operator_image", true);
        String str = chatMessage3.sender;
        if (showOperatorImage && messageViewHolder.fromOperator) {
            if (chatMessage != null) {
                String str2 = chatMessage.sender;
                // A run from one non-"$" sender shows the avatar only on its first row. Later rows
                // get INVISIBLE, which keeps the space so the bubbles stay aligned, unless the
                // row above carries details.operationUser.
                if (StringUtils.asString(str2).equals(str) && !str2.startsWith("$") && chatMessage.type != 5) {
                    ChatMessage2 details = chatMessage.msgMeta;
                    if (details == null || details.operationUser == null) {
                        messageViewHolder.setAvatarVisibility(View.INVISIBLE);
                    } else {
                        messageViewHolder.setAvatarVisibility(View.VISIBLE);
                    }
                } else {
                    messageViewHolder.setAvatarVisibility(View.VISIBLE);
                }
            } else {
                messageViewHolder.setAvatarVisibility(View.VISIBLE);
            }
        }
        // The state layout is hidden on every bind. It is shown only for the last row of the list
        // when that row sits on the 2xx side.
        View view = messageViewHolder.msgStateLayout;
        view.setVisibility(View.GONE);
        // Typing rows never show a time, and a selected row always does. Otherwise only the last
        // row of a same-sender run shows it. For senders a, a, b, row 0 hides the time and row 1
        // shows it. Row 2 is last, so it shows the time on the 1xx side and the state layout on
        // the 2xx side.
        if (!(holder instanceof TypingIndicatorHolder)) {
            if (this.selectedPosition != i) {
                if (chatMessage2 == null || !StringUtils.asString(chatMessage2.sender).equals(str) || chatMessage2.type == 5) {
                    // getItemViewType(i) re-reads row i and leaves the cursor there. Dividing by
                    // 100 yields the side digit.
                    if (chatMessage2 != null || getItemViewType(i) / 100 != 2) {
                        messageViewHolder.setTimeVisibility(0);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        messageViewHolder.setTimeVisibility(8);
                    }
                } else {
                    messageViewHolder.setTimeVisibility(8);
                }
            } else {
                messageViewHolder.setTimeVisibility(0);
            }
        } else {
            messageViewHolder.setTimeVisibility(8);
        }
        // The sender name shows at the start of a run, when the row above is absent, from another
        // sender or of type 5. Further rows in the run hide it unless the row above has
        // details.operationUser.
        if (chatMessage == null || !StringUtils.asString(chatMessage.sender).equals(str) || chatMessage.type == 5) {
            messageViewHolder.setSenderNameVisibility(0);
        } else {
            ChatMessage2 details = chatMessage.msgMeta;
            if (details == null || details.operationUser == null) {
                messageViewHolder.setSenderNameVisibility(8);
            } else {
                messageViewHolder.setSenderNameVisibility(0);
            }
        }
        // details.operationUser on this row always forces the name on, overriding the checks above.
        ChatMessage2 details = chatMessage3.msgMeta;
        if (details != null && details.operationUser != null) {
            messageViewHolder.setSenderNameVisibility(0);
        }
        // The position is read through getAdapterPosition at click time, because i may be stale
        // after inserts. Tapping the selected row again clears the selection. For example, with 3
        // selected, tapping 5 selects 5 and rebinds rows 5 and 3; tapping 5 again sets -1 and
        // rebinds 5. Nothing happens when actionCallback is null.
        messageViewHolder.mainMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ChatMessageAdapter chatMessageAdapter = ChatMessageAdapter.this;
                if (chatMessageAdapter.actionCallback != null) {
                    int position = holder.getAdapterPosition();
                    int previous = chatMessageAdapter.selectedPosition;
                    chatMessageAdapter.selectedPosition = position;
                    if (previous == position) {
                        chatMessageAdapter.selectedPosition = -1;
                    }
                    if (position != -1) {
                        chatMessageAdapter.notifyItemChanged(position);
                        if (previous != -1) {
                            chatMessageAdapter.notifyItemChanged(previous);
                        }
                    }
                }
            }
        });
        // Only layouts that contain the failed-status icon get this handler. It casts
        // actionCallback to ChatFragment2, so it requires that concrete listener and uses its
        // activity for the sheet.
        View view2 = messageViewHolder.statusFailedIcon;
        if (view2 != null) {
            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ChatFragment2 chatFragment = (ChatFragment2) ChatMessageAdapter.this.actionCallback;
                    BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(chatFragment.getActivity());
                    View inflate = chatFragment.getActivity().getLayoutInflater().inflate(R.layout.siq_bottomsheet_message_faillure, null);
                    LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.siq_resend_layout);
                    LinearLayout linearLayout2 = (LinearLayout) inflate.findViewById(R.id.siq_copy_layout);
                    LinearLayout linearLayout3 = (LinearLayout) inflate.findViewById(R.id.siq_delete_layout);
                    ImageView imageView = (ImageView) inflate.findViewById(R.id.siq_resend_imageview);
                    ImageView imageView2 = (ImageView) inflate.findViewById(R.id.siq_copy_imageview);
                    ImageView imageView3 = (ImageView) inflate.findViewById(R.id.siq_delete_imageview);
                    // Resend and copy icons are tinted only under the DARK theme and keep their
                    // drawable colours otherwise.
                    if (ThemeColors.getThemeName(imageView.getContext()).equalsIgnoreCase("DARK")) {
                        imageView.setColorFilter(ThemeColors.resolveColor(imageView.getContext(), R.attr.siq_dropdown_downarrow_iconcolor));
                        imageView2.setColorFilter(ThemeColors.resolveColor(imageView2.getContext(), R.attr.siq_dropdown_downarrow_iconcolor));
                    }
                    // -65536 is 0xFFFF0000, opaque red, so the delete icon is red in every theme.
                    imageView3.setColorFilter(-65536);
                    ((TextView) inflate.findViewById(R.id.siq_resend_textview)).setTypeface(UiUtils.typeface);
                    ((TextView) inflate.findViewById(R.id.siq_copy_textview)).setTypeface(UiUtils.typeface);
                    ((TextView) inflate.findViewById(R.id.siq_delete_textview)).setTypeface(UiUtils.typeface);
                    // When the fragment's current chat has status 3 or 4, the resend row is
                    // hidden. Delete remains available, and copy still depends on the message type
                    // below.
                    ChatSession chatSession = chatFragment.currentChat;
                    if (chatSession != null) {
                        int i = chatSession.status;
                        if (i == 4 || i == 3) {
                            linearLayout.setVisibility(View.GONE);
                        }
                    }
                    ChatMessage chatMessage = chatMessage3;
                    // Types 1 and 2 show copy and resend through SendMessageClickListener. Every
                    // other type hides copy and resends through ResendMessageListener, which also
                    // receives the resend row. Each listener gets the dialog it belongs to.
                    int i2 = chatMessage.type;
                    if (i2 == 1 || i2 == 2) {
                        linearLayout2.setVisibility(View.VISIBLE);
                        linearLayout.setOnClickListener(new SendMessageClickListener(chatFragment, chatMessage, bottomSheetDialog));
                        linearLayout2.setOnClickListener(new CopyClickListener(chatFragment, chatMessage, bottomSheetDialog));
                    } else {
                        linearLayout2.setVisibility(View.GONE);
                        linearLayout.setOnClickListener(new ResendMessageListener(chatFragment, chatMessage, linearLayout, bottomSheetDialog));
                    }
                    linearLayout3.setOnClickListener(new DeleteMessageListener(chatFragment, chatMessage, bottomSheetDialog));
                    bottomSheetDialog.setContentView(inflate);
                    bottomSheetDialog.show();
                }
            });
        }
        // The gap uses the same run test as the time. It is 4 dp when the following row is from
        // the same sender and not type 5, otherwise 16 dp. Types 32 and 33 always get 4 dp.
        int gap = 16;
        if (!(chatMessage2 == null || !StringUtils.asString(chatMessage2.sender).equals(str) || chatMessage2.type == 5)) {
            gap = 4;
        }
        int type = chatMessage3.type;
        messageViewHolder.bottomMargin = (type == 32 || type == 33) ? UiUtils.dpToPx(4.0f) : UiUtils.dpToPx(gap);
        // Returning true consumes the long press, so the selection click listener above does not
        // also fire.
        messageViewHolder.mainMsgLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View v) {
                ((ChatFragment2) ChatMessageAdapter.this.actionCallback).onMessageLongClick(chatMessage3);
                return true;
            }
        });
        String str3 = chatMessage3.text;
        // Each branch casts holder to the class that onCreateViewHolder builds for the same kind,
        // so the two type lists must stay in step. Every bind receives whether the cursor, still
        // on row i, is at its first row.
        if (type == 1 || type == 2) {
            TextMessageHolder textMessageHolder = (TextMessageHolder) holder;
            boolean z = false;
            // matches() must cover the whole text, and . does not cross a newline, so only a bare
            // run of three or more '*' or '-' matches, optionally after one leading newline. For
            // example, "-----" matches but "--- ok" does not. The line break also requires a
            // sender that does not start with "$".
            if (str3 != null && Pattern.compile("(^|[\\n])(\\*{3,}|\\-{3,})(?=$|[\\n])(.*)").matcher(str3).matches() && !str.startsWith("$")) {
                z = true;
            }
            textMessageHolder.showLineBreak = z;
            textMessageHolder.bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 3 || type == 38) {
            ((ImageMessageViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 4) {
            ((FileAttachmentViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 7) {
            ((AudioMessageViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 24) {
            ((LocationHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 23) {
            ((TypingIndicatorHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 25) {
            ((FeedbackCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 26) {
            ((RequestLogHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 31) {
            ((ArticleButtonHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 9 || type == 13) {
            ((CardViewHolder2) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 11) {
            ((HappinessRatingHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 12) {
            ((RatingCardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 14 || type == 16) {
            ((CardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 17 || type == 18) {
            ((TimeslotHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 20 || type == 21) {
            ((SliderCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 15) {
            ((RatingCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 19) {
            ((LocationCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 10) {
            ((ActionsCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 8 || type == 39) {
            ((RichCardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 22) {
            ((ArticlesCardHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 27) {
            ((NameInputHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 28) {
            ((EmailInputHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 30) {
            ((UrlInputHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 29) {
            ((PhoneInputHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 32) {
            ((ActionsCardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 33) {
            ((MultipleProductHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 34) {
            // The dropdown card runs the common bind, then sets up its own text, optional image
            // and selectable input.
            DropdownCardViewHolder dropdownCardViewHolder = (DropdownCardViewHolder) holder;
            boolean first = cursor.isFirst();
            dropdownCardViewHolder.bind(this.chatSession, chatMessage3, first);
            TextView textView2 = dropdownCardViewHolder.text;
            // true selects link-colour Linkify styling and the extra span styling in
            // applytextStyles.
            setMessageText(textView2, str3, true);
            // The text is capped at 28 dp less than the suggestion width.
            textView2.setMaxWidth(MessageViewHolder.maxSuggestionWidth() - UiUtils.dpToPx(28.0f));
            ChatMessage2 chatMessage4 = chatMessage3.msgMeta;
            ImageView imageView = dropdownCardViewHolder.image;
            ChatMessage2.DisplayCard displayCard;
            String str4;
            boolean imageHidden;
            // The image shows only when msgMeta, its displayCard and that card's image are all
            // non-null. Otherwise the image view is GONE and counts as hidden for the width choice
            // below.
            if (chatMessage4 != null && (displayCard = chatMessage4.displayCard) != null && (str4 = displayCard.image) != null) {
                imageView.setVisibility(View.VISIBLE);
                ImageLoaderKt.loadImageWithSize(imageView, str4, 12.0f);
                imageHidden = false;
            } else {
                imageView.setVisibility(View.GONE);
                imageHidden = true;
            }
            imageView.setOnClickListener(new ActionClickListener(dropdownCardViewHolder, chatMessage3));
            View view3 = dropdownCardViewHolder.dropdownParent;
            // Wrap the card only when neither the image nor the dropdown is shown
            boolean z2 = false;
            ChatMessage2.InputCard inputCard;
            // The selectable dropdown appears only on the cursor's first row. On any other row it
            // stays GONE even when inputCard exists.
            if (first && chatMessage4 != null && (inputCard = chatMessage4.inputCard) != null) {
                view3.setVisibility(View.VISIBLE);
                dropdownCardViewHolder.dropdownEditText.setText(inputCard.placeholder);
                dropdownCardViewHolder.items = inputCard.options;
                // Every option with selected true overwrites selectedLabel, so when several are
                // marked the last one wins.
                for (int i4 = 0; i4 < dropdownCardViewHolder.items.size(); i4++) {
                    Hashtable hashtable = dropdownCardViewHolder.items.get(i4);
                    if (hashtable.containsKey("selected") && StringUtils.asBoolean(hashtable.get("selected"))) {
                        dropdownCardViewHolder.selectedLabel = StringUtils.asString(hashtable.get("label"));
                    }
                }
                // Multi-select mode, its selection limit and the submit label come from the input
                // card as they are.
                dropdownCardViewHolder.multiSelect = inputCard.multiple;
                dropdownCardViewHolder.selectionLimit = inputCard.maxSelection;
                dropdownCardViewHolder.qSubmitLabel = inputCard.selectLabel;
                // One listener serves both the whole dropdown area and its button, so either tap
                // opens the same dialog with the current label.
                DropdownDialogClickListener dropdownClickListener = new DropdownDialogClickListener(dropdownCardViewHolder, dropdownCardViewHolder.selectedLabel);
                view3.setOnClickListener(dropdownClickListener);
                dropdownCardViewHolder.dropdownButtonParent.setOnClickListener(dropdownClickListener);
            } else {
                view3.setVisibility(View.GONE);
                z2 = imageHidden;
            }
            // -2 is WRAP_CONTENT. The card wraps its content only when both the image and the
            // dropdown are hidden; otherwise it takes maxSuggestionWidth so the dropdown has room.
            RelativeLayout.LayoutParams layoutParams = z2 ? new RelativeLayout.LayoutParams(-2, -2) : new RelativeLayout.LayoutParams(MessageViewHolder.maxSuggestionWidth(), -2);
            dropdownCardViewHolder.typeDropdown.setLayoutParams(layoutParams);
        } else if (type == 35) {
            ((PhrasesCardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 36) {
            ((PasswordInputHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        } else if (type == 37) {
            ((ResourceCardViewHolder) holder).bind(this.chatSession, chatMessage3, cursor.isFirst());
        }
    }

    /**
     * Does nothing when z is false. When true, it colours links, quotes and bullets from the
     * theme, then turns each "__________" marker in the same builder into a horizontal rule.
     */
    public static void applytextStyles(Context context, boolean z, SpannableStringBuilder spannableStringBuilder) {
        if (z) {
            LinkSpanUtils.applySpans(spannableStringBuilder, ThemeColors.resolveColor(context, R.attr.siq_chat_message_linkcolor), ThemeColors.resolveColor(context, R.attr.siq_chat_message_quotecolor), ThemeColors.resolveColor(context, R.attr.siq_chat_message_bulletcolor), false);
            LinkSpanUtils.applyHorizontalRule(spannableStringBuilder, "__________");
        }
    }

    /**
     * Prepares the string, parses it as HTML into spans, applies styles, sets the text, then
     * linkifies it. Linkify must run after setText because it scans the view's current text. Mask
     * 7 is WEB_URLS | EMAIL_ADDRESSES | PHONE_NUMBERS. When z is false, links take the visitor
     * text colour instead of the link colour.
     */
    public static void setMessageText(TextView textView, String str, boolean z) {
        int resolveColor = ThemeColors.resolveColor(textView.getContext(), z ? R.attr.siq_chat_message_linkcolor : R.attr.siq_chat_message_textcolor_visitor);
        HtmlParser htmlParser = HtmlParser.getInstance();
        String prepared = StringUtils.prepareForHtml(str);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(htmlParser.parse(prepared));
        applytextStyles(textView.getContext(), z, spannableStringBuilder);
        textView.setText(spannableStringBuilder);
        Linkify.addLinks(textView, 7);
        textView.setLinkTextColor(resolveColor);
        textView.setIncludeFontPadding(false);
    }

    /**
     * Each input holder is its own TextWatcher and is added only while on screen. It must be
     * removed in onViewDetachedFromWindow with the same branch, or repeated attaches would stack
     * duplicate watchers on one field.
     */
    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof NameInputHolder) {
            NameInputHolder nameInputHolder = (NameInputHolder) holder;
            nameInputHolder.nameInput.addTextChangedListener(nameInputHolder);
        } else if (holder instanceof EmailInputHolder) {
            EmailInputHolder emailInputHolder = (EmailInputHolder) holder;
            emailInputHolder.emailInput.addTextChangedListener(emailInputHolder);
        } else if (holder instanceof UrlInputHolder) {
            UrlInputHolder urlInputHolder = (UrlInputHolder) holder;
            urlInputHolder.inputEditText.addTextChangedListener(urlInputHolder);
        } else if (holder instanceof PhoneInputHolder) {
            PhoneInputHolder phoneInputHolder = (PhoneInputHolder) holder;
            phoneInputHolder.phoneInput.addTextChangedListener(phoneInputHolder);
        } else if (holder instanceof PasswordInputHolder) {
            PasswordInputHolder passwordInputHolder = (PasswordInputHolder) holder;
            passwordInputHolder.inputEditText.addTextChangedListener(passwordInputHolder);
        }
    }

    /**
     * Mirrors onViewAttachedToWindow case by case, so a detached or recycled holder stops reacting
     * to text changes.
     */
    @Override
    public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof NameInputHolder) {
            NameInputHolder nameInputHolder = (NameInputHolder) holder;
            nameInputHolder.nameInput.removeTextChangedListener(nameInputHolder);
        } else if (holder instanceof EmailInputHolder) {
            EmailInputHolder emailInputHolder = (EmailInputHolder) holder;
            emailInputHolder.emailInput.removeTextChangedListener(emailInputHolder);
        } else if (holder instanceof UrlInputHolder) {
            UrlInputHolder urlInputHolder = (UrlInputHolder) holder;
            urlInputHolder.inputEditText.removeTextChangedListener(urlInputHolder);
        } else if (holder instanceof PhoneInputHolder) {
            PhoneInputHolder phoneInputHolder = (PhoneInputHolder) holder;
            phoneInputHolder.phoneInput.removeTextChangedListener(phoneInputHolder);
        } else if (holder instanceof PasswordInputHolder) {
            PasswordInputHolder passwordInputHolder = (PasswordInputHolder) holder;
            passwordInputHolder.inputEditText.removeTextChangedListener(passwordInputHolder);
        }
    }

    @Override
    // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The typing animation is stopped before reuse. The rich card preview is cleared so a
        // reused holder does not show the previous row's image while the new one loads.
        if (holder instanceof TypingIndicatorHolder) {
            ((TypingIndicatorHolder) holder).stopAnimation();
            return;
        }
        if (holder instanceof RichCardViewHolder) {
            ((RichCardViewHolder) holder).previewImage.setImageDrawable(null);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        MessageViewHolder messageViewHolder;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater layoutInflater = (LayoutInflater) viewGroup.getContext().getSystemService("layout_inflater");
        if (i == 3) {
            // View type 3 is the info row and uses its own layout, without the side-specific base.
            View inflate = layoutInflater.inflate(R.layout.siq_item_msg_info, viewGroup, false);
            viewHolder = new InfoMessageHolder(inflate);
        } else {
            // Reverses getItemViewType's packing; for example, 204 gives side 2 and type 4. Side 1
            // gets the left base with the operator colour, and any other side gets the right base
            // with the visitor colour. Both containers get a 12 dp rounded background.
            int side = i / 100;
            int messageType = i % 100;
            if (side == 1) {
                view = layoutInflater.inflate(R.layout.siq_item_msg_base_left, viewGroup, false);
                ((RelativeLayout) view.findViewById(R.id.siq_msg_container)).setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(view.getContext(), R.attr.siq_chat_message_backgroundcolor_operator), UiUtils.dpToPx(12.0f), 0, 0));
            } else {
                View inflate2 = layoutInflater.inflate(R.layout.siq_item_msg_base_right, viewGroup, false);
                ((RelativeLayout) inflate2.findViewById(R.id.siq_msg_container)).setBackground(ThemeColors.roundedDrawable(ThemeColors.resolveColor(inflate2.getContext(), R.attr.siq_chat_message_backgroundcolor_visitor), UiUtils.dpToPx(12.0f), 0, 0));
                view = inflate2;
            }
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.siq_msg_container);
            CardActionListener cardActionListener = this.actionCallback;
            // Tells every holder which side it was built for. onBindViewHolder reads this back as
            // fromOperator to decide on avatars.
            boolean fromOperator = side == 1;
            // The kind's layout is added into the shared container, so each holder wraps the base
            // view and finds its widgets inside it. Types not listed here, such as 1 and 2, fall
            // to the text layout.
            switch (messageType) {
                case 3:
                case 38:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_img, viewGroup, false));
                    messageViewHolder = new ImageMessageViewHolder(view, fromOperator, cardActionListener);
                    break;
                case 4:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_att, viewGroup, false));
                    messageViewHolder = new FileAttachmentViewHolder(view, fromOperator, cardActionListener);
                    break;
                case 7:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_audio, viewGroup, false));
                    messageViewHolder = new AudioMessageViewHolder(view, fromOperator);
                    break;
                case 8:
                case 39:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_image, viewGroup, false));
                    messageViewHolder = new RichCardViewHolder(view, fromOperator, cardActionListener);
                    break;
                case 9:
                case 13:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_selection, viewGroup, false));
                    messageViewHolder = new CardViewHolder2(view, fromOperator, this.actionHandler, messageType, this.actionCallback);
                    break;
                case 10:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_links, viewGroup, false));
                    messageViewHolder = new ActionsCardHolder(view, fromOperator, cardActionListener);
                    break;
                case 11:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_happiness_rating, viewGroup, false));
                    messageViewHolder = new HappinessRatingHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 12:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_like_rating, viewGroup, false));
                    messageViewHolder = new RatingCardViewHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 14:
                case 16:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_calendar, viewGroup, false));
                    messageViewHolder = new CardViewHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 15:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_star_rating, viewGroup, false));
                    messageViewHolder = new RatingCardHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 17:
                case 18:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_timeslot, viewGroup, false));
                    messageViewHolder = new TimeslotHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 19:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_location, viewGroup, false));
                    messageViewHolder = new LocationCardHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 20:
                case 21:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_slider, viewGroup, false));
                    messageViewHolder = new SliderCardHolder(view, fromOperator, this.actionHandler, messageType, this.actionCallback);
                    break;
                case 22:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_articles, viewGroup, false));
                    messageViewHolder = new ArticlesCardHolder(view, fromOperator, cardActionListener);
                    break;
                case 23: {
                    Context context = relativeLayout.getContext();
                    TypedValue typedValue = new TypedValue();
                    // The theme attribute picks the typing layout: data 0 selects style0, and any
                    // other value selects style1.
                    context.getTheme().resolveAttribute(R.attr.siq_chat_message_typingIndicator_style, typedValue, true);
                    relativeLayout.addView(layoutInflater.inflate(typedValue.data == 0 ? R.layout.siq_item_typing_style0 : R.layout.siq_item_typing_style1, viewGroup, false));
                    messageViewHolder = new TypingIndicatorHolder(view, fromOperator);
                    break;
                }
                case 24:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_location, viewGroup, false));
                    messageViewHolder = new LocationHolder(view, fromOperator);
                    break;
                case 25:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_feedback, viewGroup, false));
                    messageViewHolder = new FeedbackCardHolder(view, fromOperator);
                    break;
                case 26:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_requestlog, viewGroup, false));
                    messageViewHolder = new RequestLogHolder(view, fromOperator, cardActionListener);
                    break;
                case 27:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_input_name, viewGroup, false));
                    // The input holders also receive this adapter, in addition to the handler and
                    // listener the other holders get.
                    messageViewHolder = new NameInputHolder(view, fromOperator, this.actionHandler, this, this.actionCallback);
                    break;
                case 28:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_input_email, viewGroup, false));
                    messageViewHolder = new EmailInputHolder(view, fromOperator, this.actionHandler, this, this.actionCallback);
                    break;
                case 29:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_input_phone, viewGroup, false));
                    messageViewHolder = new PhoneInputHolder(view, fromOperator, this.actionHandler, this, this.actionCallback);
                    break;
                case 30:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_input_url, viewGroup, false));
                    messageViewHolder = new UrlInputHolder(view, fromOperator, this.actionHandler, this, this.actionCallback);
                    break;
                case 31:
                    // Type 31 reuses the request-log layout but binds it with ArticleButtonHolder.
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_requestlog, viewGroup, false));
                    messageViewHolder = new ArticleButtonHolder(view, fromOperator, cardActionListener);
                    break;
                case 32:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_single_product, viewGroup, false));
                    messageViewHolder = new ActionsCardViewHolder(view, fromOperator, cardActionListener);
                    break;
                case 33:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_multiple_product, viewGroup, false));
                    messageViewHolder = new MultipleProductHolder(view, fromOperator, cardActionListener);
                    break;
                case 34:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_dropdown, viewGroup, false));
                    messageViewHolder = new DropdownCardViewHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 35:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_phrases, viewGroup, false));
                    messageViewHolder = new PhrasesCardViewHolder(view, fromOperator, this.actionHandler, cardActionListener);
                    break;
                case 36:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_widget_input_password, viewGroup, false));
                    messageViewHolder = new PasswordInputHolder(view, fromOperator, this.actionHandler, this, this.actionCallback);
                    break;
                case 37:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_resource_sharing, viewGroup, false));
                    messageViewHolder = new ResourceCardViewHolder(view, fromOperator, this.actionHandler);
                    break;
                default:
                    relativeLayout.addView(layoutInflater.inflate(R.layout.siq_item_msg_text, viewGroup, false));
                    messageViewHolder = new TextMessageHolder(view, fromOperator, cardActionListener);
                    break;
            }
            viewHolder = messageViewHolder;
            // Set on every message holder, including those that already received actionHandler
            // through their constructor.
            messageViewHolder.actionListener = this.actionHandler;
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        Cursor cursor2 = this.cursor;
        if (cursor2 == null) {
            return 0;
        }
        return cursor2.getCount();
    }
}
