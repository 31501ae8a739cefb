/*
 * Binds a plain text chat message, either as styled, linkified rich text or, when showLineBreak is
 * set, as a thin horizontal rule in place of the text. The text is parsed from HTML and styled for
 * the operator or visitor side. For operator messages whose metadata carries an operation user, a
 * system-generated icon is shown and the text is dimmed to the secondary color.
 */
package chat.widget;

import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.livechat.android.R;

import chat.listener.CardActionListener;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.text.HtmlParser;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import chat.sync.UiUtils;

public final class TextMessageHolder extends MessageViewHolder {
    public final CardActionListener listener;
    public final LinearLayout systemIconLayout;
    public final ImageView systemIcon;
    public final View lineBreak;
    public final TextView messageText;
    /** The text is only a horizontal rule (a line of "*" or "-"). */
    public boolean showLineBreak;

    public TextMessageHolder(final View itemView, final boolean fromOperator, final CardActionListener listener) {
        super(itemView, fromOperator);
        this.listener = listener;
        this.messageText = itemView.findViewById(R.id.siq_msg_text);
        messageText.setTypeface(UiUtils.regularTypeface);
        enableLinks(messageText);
        this.lineBreak = itemView.findViewById(R.id.siq_line_break);
        systemIconLayout = itemView.findViewById(R.id.siq_system_generated_indication_icon_layout);
        systemIcon = itemView.findViewById(R.id.siq_system_generated_indication_icon);
    }

    @Override
    public void bind(final ChatSession session, final ChatMessage message, boolean isHighlighted) {
        super.bind(session, message, isHighlighted);
        // showLineBreak is read at bind time, so it must be set before bind. Both branches reset
        // the visibility of the text, the rule and the system icon because the holder is recycled.
        if (!showLineBreak) {
            messageText.setVisibility(View.VISIBLE);
            lineBreak.setVisibility(View.GONE);
            systemIconLayout.setVisibility(View.GONE);
            final String messageText_ = StringUtils.nullIfEmpty(message.text);
            // setTextAppearance can replace the typeface, so the regular typeface is set again
            // right after it.
            messageText.setTextAppearance(fromOperator ? messageText.getContext(): messageText.getContext(), fromOperator ? R.style.Theme_SalesIQ_TextStyle_LeftMessage : R.style.Theme_SalesIQ_TextStyle_RightMessage);
            messageText.setTypeface(UiUtils.regularTypeface);
            if (messageText_ != null) {
                final CharSequence text = HtmlParser.getInstance().parse(messageText_);
                final SpannableStringBuilder str = new SpannableStringBuilder(text);
                ChatMessageAdapter.applytextStyles(messageText.getContext(), fromOperator, str);

                if (fromOperator) {
                    final ChatMessage2 meta = message.msgMeta;
                    if (meta != null && meta.operationUser != null) {
                        systemIconLayout.setVisibility(View.VISIBLE);
                        messageText.setTextColor(ThemeColors.resolveColor(messageText.getContext(), android.R.attr.textColorSecondary));
                        systemIcon.setColorFilter(ThemeColors.resolveColor(systemIcon.getContext(), R.attr.siq_chat_abusealert_iconcolor), PorterDuff.Mode.SRC_ATOP);
                    }
                }

                // Operator messages use the theme's link color, while visitor messages draw links
                // in the visitor text color.
                final int linkColor = ThemeColors.resolveColor(messageText.getContext(), fromOperator ? R.attr.siq_chat_message_linkcolor : R.attr.siq_chat_message_textcolor_visitor);
                messageText.setOnLongClickListener(new CardLongClickListener(this, message));
                messageText.setText(str);
                // Linkify runs after setText because it scans the text that is currently in the
                // view, adding web, phone and email links.
                Linkify.addLinks(messageText, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
                messageText.setLinkTextColor(linkColor);
                messageText.setMaxWidth(maxSuggestionWidth() - UiUtils.dpToPx(28.0F));
            } else {
                // Absent text clears both the text and the long-press listener, so a recycled view
                // cannot act on an old message.
                messageText.setText(null);
                messageText.setOnLongClickListener(null);
            }
        } else {
            messageText.setVisibility(View.GONE);
            lineBreak.setVisibility(View.VISIBLE);
            systemIconLayout.setVisibility(View.GONE);

            // The rule is 2dp tall and as wide as the text's maximum width, maxSuggestionWidth()
            // minus 28dp, with 10dp margins above and below.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxSuggestionWidth() - UiUtils.dpToPx(28.0F), UiUtils.dpToPx(2.0F));
            params.setMargins(0, UiUtils.dpToPx(10.0F), 0, UiUtils.dpToPx(10.0F));
            lineBreak.setLayoutParams(params);
        }
    }
}
