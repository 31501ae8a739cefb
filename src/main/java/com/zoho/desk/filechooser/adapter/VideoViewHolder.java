/*
 * Plain RecyclerView holder for video rows; MediaAdapter finds the preview view on each bind.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {

    public VideoViewHolder(View view) {
        super(view);
    }
}
