/*
 * A RecyclerView row holder that only keeps the inflated item view, with no child views looked up
 * or styled here.
 */
package com.zoho.desk.conversation.chat.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public final class BasicViewHolder extends RecyclerView.ViewHolder {

    public BasicViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
