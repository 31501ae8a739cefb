/*
 * Click handler for an image row. It opens the image preview activity with the row's path,
 * isChooser=true and its display name. The activity is started for a result under SEND_CODE, so
 * the hosting activity receives the outcome.
 */
package com.zoho.desk.filechooser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zoho.desk.filechooser.ZDFileChooserImagePreviewActivity;
import com.zoho.desk.filechooser.ZDFileChooserUtil;
import com.zoho.desk.filechooser.FileItem;

public final class ImageItemClickListener implements View.OnClickListener {
    public final ImageViewHolder holder;
    public final FileItem item;

    public ImageItemClickListener(ImageViewHolder imageViewHolder, FileItem FileItem) {
        this.holder = imageViewHolder;
        this.item = FileItem;
    }

    @Override
    public final void onClick(View view) {
        // The holder's context is cast to Activity for startActivityForResult, so the list must
        // live inside an Activity.
        Intent intent = new Intent(this.holder.itemView.getContext(), ZDFileChooserImagePreviewActivity.class);
        intent.putExtra("path", this.item.path);
        intent.putExtra("isChooser", true);
        intent.putExtra("fileName", this.item.displayName);
        ((Activity) this.holder.itemView.getContext()).startActivityForResult(intent, ZDFileChooserUtil.SEND_CODE);
    }
}
