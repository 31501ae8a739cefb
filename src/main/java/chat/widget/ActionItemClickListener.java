/*
 * Opens the tapped image of an image card through the fragment held by the adapter's parent
 * holder. The position is read when the tap happens, so it matches the row's current adapter
 * position.
 */
package chat.widget;

import android.view.View;

import chat.ui.ChatFragment2;

public final class ActionItemClickListener implements View.OnClickListener {
    public final ActionsCardViewHolder.ImagesAdapter owner;
    public final ActionsCardViewHolder.ImagesAdapter.ImageViewHolder holder;

    public ActionItemClickListener(ActionsCardViewHolder.ImagesAdapter imagesAdapter, ActionsCardViewHolder.ImagesAdapter.ImageViewHolder imageViewHolder) {
        this.owner = imagesAdapter;
        this.holder = imageViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ((ChatFragment2) this.owner.holder.listener).openImageAt(this.owner.card, this.holder.getAdapterPosition());
    }
}
