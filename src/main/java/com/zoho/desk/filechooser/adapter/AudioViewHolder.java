/*
 * Plain RecyclerView holder for audio rows; MediaAdapter finds the child views on each bind.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AudioViewHolder extends RecyclerView.ViewHolder {

    public AudioViewHolder(View view) {
        super(view);
    }
}
