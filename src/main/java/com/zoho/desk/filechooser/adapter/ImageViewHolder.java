/*
 * Plain RecyclerView holder for image rows; MediaAdapter finds the preview view on each bind.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {

    public ImageViewHolder(View view) {
        super(view);
    }
}
