package com.zoho.gc.livechat.asZia;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import app.chat.ChatMessage2;

import app.chat.util.StringUtils;

import chat.widget.CardViewHolder2;

import com.zoho.gc.livechat.R;

public final class ZiaClickListener implements View.OnClickListener {
    // 0 -> toggles the header group, otherwise -> handles the card's url

    public final int mode;
    /**
     * Types depend on mode: ImageView and Group for 0, CardViewHolder2 and ChatMessage2 otherwise;
     * a mismatch throws ClassCastException on click.
     */
    public final Object first;
    public final Object second;

    public ZiaClickListener(final int mode, final Object first, final Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0:
                ImageView reactionsView = (ImageView) first;
                Group header = (Group) second;
                // The icon follows the state before toggling: a shown header gets zd_menu and is
                // hidden. A null header sets zd_close and toggles nothing.
                boolean isVisible = header != null && header.isShown();
                reactionsView.setImageResource(isVisible ? R.drawable.zd_menu : R.drawable.zd_close);
                if (header != null)
                    header.setVisibility(header.isShown() ? View.GONE : View.VISIBLE);
                break;

            case 1:
            default:
                CardViewHolder2 viewHolder = (CardViewHolder2) first;
                ChatMessage2 cardView = (ChatMessage2) second;
                // The url is handled only when a listener is set and the field is non-null.
                if (viewHolder.listener != null && cardView.content.fields.get("url") != null) {
                    String url = StringUtils.toText(cardView.content.fields.get("url"));
                    StringUtils.process(url);
                }
                break;
        }
    }
}
