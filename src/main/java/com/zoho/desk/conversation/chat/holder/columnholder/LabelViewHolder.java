/*
 * Keeps the label text view of an inflated column row so binding can set the label text directly.
 */
package com.zoho.desk.conversation.chat.holder.columnholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.conversation.R;

public final class LabelViewHolder extends RecyclerView.ViewHolder {

    public final TextView label;

    public LabelViewHolder(@NonNull View itemView) {
        super(itemView);
        // Null when the layout has no view with this id.
        label = itemView.findViewById(R.id.label);
    }
}
