/*
 * Caches the info text view of an inflated chat row, found by the same id as the info-text holder,
 * for later binding.
 */
package com.zoho.desk.conversation.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.conversation.R;

public final class InfoViewHolder extends RecyclerView.ViewHolder {

    public final TextView info;
    public InfoViewHolder(@NonNull View itemView) {
        super(itemView);

        // findViewById returns null when the row has no such id, and the field is then null.
        info = itemView.findViewById(R.id.info);
    }
}
