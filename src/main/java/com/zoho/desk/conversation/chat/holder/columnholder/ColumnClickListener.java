package com.zoho.desk.conversation.chat.holder.columnholder;

import android.view.View;

/**
 * This click handler only reads ColumnViewHolder.selectedPosition, a static value shared by all
 * holders.
 */
public final class ColumnClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        // The value is read but not used.
        int selectedPosition = ColumnViewHolder.selectedPosition;
    }
}
