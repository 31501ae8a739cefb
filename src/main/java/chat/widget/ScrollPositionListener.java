/*
 * Scroll listener for an actions card's image list: when scrolling settles, it stores the first
 * visible item position in the owning holder's selectedIndex.
 */
package chat.widget;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class ScrollPositionListener extends RecyclerView.OnScrollListener {
    public final ActionsCardViewHolder.ImagesAdapter owner;

    @Override // androidx.recyclerview.widget.RecyclerView.OnScrollListener
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // Remember the first visible item once scrolling has stopped
        if (i == 0) {
            ActionsCardViewHolder actionsCardViewHolder = owner.holder;
            // State 0 is SCROLL_STATE_IDLE. The cast needs a LinearLayoutManager, and the stored
            // index is NO_POSITION (-1) when no item is visible.
            actionsCardViewHolder.selectedIndex = ((LinearLayoutManager) actionsCardViewHolder.imagesList.getLayoutManager()).findFirstVisibleItemPosition();
        }
    }

    public ScrollPositionListener(ActionsCardViewHolder.ImagesAdapter imagesAdapter) {
        this.owner = imagesAdapter;
    }
}
