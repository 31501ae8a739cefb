package com.zoho.gc.livechat.asZia;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.Group;

import com.zoho.gc.livechat.R;

public final class ZiaClickListener implements View.OnClickListener {
    // 0 -> toggles the header group (the visitor chat's card links, once mode 1 here, are its own)

    public final int mode;
    /**
     * An ImageView and a Group; other types throw ClassCastException on click.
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

        }
    }
}
