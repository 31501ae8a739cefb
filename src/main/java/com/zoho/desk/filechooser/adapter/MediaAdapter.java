/*
 * Shows a mixed list of media FileItems, choosing a layout for each item from its MIME type. The
 * layout resource id itself is the view type, so getItemViewType and onCreateViewHolder must agree
 * on the same four layouts. Images and videos get a center-cropped Glide thumbnail of their path,
 * and audio rows show a name and size in theme colours. Clicking an image, video or audio row
 * starts the matching preview activity; other rows are left unbound.
 */
package com.zoho.desk.filechooser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zoho.desk.filechooser.R;
import com.zoho.desk.filechooser.FileItem;
import com.zoho.desk.conversation.util.ZDUIUtil;
import com.zoho.gc.gc_base.ZDThemeUtil;

import java.io.File;
import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

public final class MediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by position in both binding and view-type lookup, so it must match what the
     * RecyclerView was last told.
     */
    public ArrayList<FileItem> items = new ArrayList<>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which onCreateViewHolder chose from the view type;
        // OtherViewHolder matches no branch and stays unbound.
        if(holder instanceof ImageViewHolder){
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                FileItem FileItem = items.get(position);
                ImageView imageView = imageViewHolder.itemView.findViewById(R.id.preview);
            // Glide loads the local path and crops it to fill the preview.
            Glide.with(imageView).load(FileItem.path).apply(new RequestOptions().transforms(new CenterCrop())).into(imageView);
            imageViewHolder.itemView.setOnClickListener(new ImageItemClickListener(imageViewHolder,FileItem));
        }else if(holder instanceof VideoViewHolder) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
                FileItem FileItem = items.get(position);
                ImageView imageView = videoViewHolder.itemView.findViewById(R.id.preview);
            // For a video path, Glide decodes a frame of the file to use as the thumbnail.
            Glide.with(imageView).load(FileItem.path).apply(new RequestOptions().transforms(new CenterCrop())).into(imageView);
            videoViewHolder.itemView.setOnClickListener(new VideoItemClickListener(videoViewHolder,FileItem));
        }else if(holder instanceof AudioViewHolder){
                AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
                FileItem FileItem = items.get(position);
                TextView textView = audioViewHolder.itemView.findViewById(R.id.audio_name);
                TextView textView1 = audioViewHolder.itemView.findViewById(R.id.file_size);
                ImageView imageView = audioViewHolder.itemView.findViewById(R.id.preview);
                // Colours are fetched from the theme utility on every bind, so rows follow the
                // current theme.
                imageView.setImageTintList(ZDUIUtil.getTintColorList(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY)));
                textView.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY));
                textView1.setTextColor(ZDThemeUtil.INSTANCE.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_SECONDARY));
                textView.setText(FileItem.displayName);
                // Converts bytes to MB by integer division by 1000, then division by 1000.0. For
                // example, 2345678 bytes → 2345 → 2.345MB; bytes below a whole kilobyte are
                // dropped.
                textView1.setText(((double) (new File(FileItem.path).length()/1000))*1.0/1000.0+"MB");
                audioViewHolder.itemView.setOnClickListener(new AudioItemClickListener(audioViewHolder,FileItem));
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // Matching uses contains, so image/jpeg picks the image layout; a null mimeType throws
        // here.
        if(items.get(position).mimeType.contains("image")){
            return R.layout.zd_media_image_item;
        }else if(items.get(position).mimeType.contains("video")){
            return R.layout.zd_media_video_item;
        }if(items.get(position).mimeType.contains("audio")){
            return R.layout.zd_media_audio_item;
        }else{
            return R.layout.zd_media_type_other;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is a layout id; any id not matched inflates the fallback layout.
        if (viewType == R.layout.zd_media_image_item) {
            View view = inflater.inflate(R.layout.zd_media_image_item, parent, false);
            return new ImageViewHolder(view);
        }else if(viewType == R.layout.zd_media_video_item){
            View view = inflater.inflate(R.layout.zd_media_video_item, parent, false);
            return new VideoViewHolder(view);
        }else if(viewType == R.layout.zd_media_audio_item){
            View view = inflater.inflate(R.layout.zd_media_audio_item, parent, false);
            return new AudioViewHolder(view);
        }else {
            View view = inflater.inflate(R.layout.zd_media_type_other, parent, false);
            return new OtherViewHolder(view);
        }
    }

    /**
     * Holder for the fallback layout; onBindViewHolder binds nothing to it.
     */
    public static final class OtherViewHolder extends RecyclerView.ViewHolder {
        public OtherViewHolder(View view) {
            super(view);
        }
    }
}
