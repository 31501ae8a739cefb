package chat.widget;

import android.view.View;

import chat.ui.ChatFragment2;

public final class ActionItemClickListener implements View.OnClickListener {
    public final MultiImageViewHolder.ImagesAdapter owner;
    public final MultiImageViewHolder.ImagesAdapter.ImageViewHolder holder;

    public ActionItemClickListener(MultiImageViewHolder.ImagesAdapter imagesAdapter, MultiImageViewHolder.ImagesAdapter.ImageViewHolder imageViewHolder) {
        this.owner = imagesAdapter;
        this.holder = imageViewHolder;
    }

    /**
     * The position is read at click time, so it follows rows inserted or removed after binding. It
     * is -1 if the row is no longer in the adapter.
     */
    @Override
    public final void onClick(View view) {
        ((ChatFragment2) this.owner.owner.listener).openImageAt(this.owner.card, this.holder.getAdapterPosition());
    }
}
