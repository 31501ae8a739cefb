/*
 * Abstract base for column row holders; it only passes the item view up and adds no state or
 * behaviour of its own.
 */
package com.zoho.desk.conversation.chat.holder.columnholder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseColumnViewHolder extends RecyclerView.ViewHolder {

    public BaseColumnViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
