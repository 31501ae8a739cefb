/*
 * Keeps the info text view of an inflated chat row so a binder can set its text without looking it
 * up again on every bind.
 */
package com.zoho.desk.conversation.chat.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.desk.conversation.R;

public final class InfoTextViewHolder extends RecyclerView.ViewHolder {

    public final TextView infoText;

    public InfoTextViewHolder(@NonNull View itemView) {
        super(itemView);

        // Null when the row layout has no view with this id.
        infoText = itemView.findViewById(R.id.info);
    }
}
