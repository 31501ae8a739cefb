/*
 * Click handler for a video row. It opens the detailed preview activity with the row's path,
 * isChooser=true and its display name. The activity is started for a result under SEND_CODE, so
 * the hosting activity receives the outcome.
 */
package com.zoho.desk.filechooser.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zoho.desk.filechooser.ZDFileChooserDetailedPreviewActivity;
import com.zoho.desk.filechooser.ZDFileChooserUtil;
import com.zoho.desk.filechooser.FileItem;

public final class VideoItemClickListener implements View.OnClickListener {
    public final VideoViewHolder holder;
    public final FileItem item;

    public VideoItemClickListener(VideoViewHolder videoViewHolder, FileItem FileItem) {
        this.holder = videoViewHolder;
        this.item = FileItem;
    }

    @Override
    public final void onClick(View view) {
        // The holder's context is cast to Activity for startActivityForResult, so the list must
        // live inside an Activity.
        Intent intent = new Intent(this.holder.itemView.getContext(), ZDFileChooserDetailedPreviewActivity.class);
        intent.putExtra("path", this.item.path);
        intent.putExtra("isChooser", true);
        intent.putExtra("fileName", this.item.displayName);
        ((Activity) this.holder.itemView.getContext()).startActivityForResult(intent, ZDFileChooserUtil.SEND_CODE);
    }
}
