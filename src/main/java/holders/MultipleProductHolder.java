/*
 * Shows a card message's text above a horizontal RecyclerView of products. Each bind builds a
 * fresh ItemsAdapter from the message's display card elements. The adapter binds each element, a
 * Hashtable, into an inflated siq_item_product row with its image, title and subtitle.
 */
package holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.ChatMessage;
import app.chat.ChatMessage2;
import app.chat.ChatSession;
import app.chat.ui.ChatMessageAdapter;
import app.chat.util.StringUtils;
import app.imageloader.ImageLoaderKt;
import chat.listener.CardActionListener;
import chat.sync.UiUtils;
import chat.widget.MessageViewHolder;
import com.zoho.livechat.android.R;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The product carousel card (TYPE 33): the card's text over a horizontal list of its products
 * (display_card.elements: image, title, subtitle); a tapped product's image opens in the image viewer.
 */
public final class MultipleProductHolder extends MessageViewHolder {
    public final CardActionListener cardListener;
    public final TextView cardText;
    public final RecyclerView productList;

    public MultipleProductHolder(View view, boolean operator, CardActionListener listener) {
        super(view, operator);
        this.cardListener = listener;
        LinearLayout parent = view.findViewById(R.id.siq_chat_card_type_multiple_product);
        // The card's container is forced to the full width, so the carousel spans the whole row
        // instead of a bubble's width.
        parent.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardText = view.findViewById(R.id.siq_chat_card_text);
        cardText.setTypeface(UiUtils.regularTypeface);
        productList = view.findViewById(R.id.siq_chat_card_products_list);
        // The list is horizontal and not reversed, so the first element sits at the start edge.
        productList.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));
    }

    @Override
    public void bind(ChatSession session, ChatMessage message, boolean isLast) {
        super.bind(session, message, isLast);
        ChatMessageAdapter.setMessageText(cardText, message.text, fromOperator);
        ChatMessage2 meta = message.msgMeta;
        // A message without meta or a display card gets a null list, which the adapter treats as
        // empty.
        ArrayList elements = meta != null && meta.displayCard != null ? meta.displayCard.elements : null;
        // A new adapter is set on every bind, so a recycled holder never shows the products of the
        // message it held before.
        productList.setAdapter(new ItemsAdapter(elements, message));
    }

    /** One page per product. */
    public final class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.ItemHolder> {
        /**
         * The enclosing holder, reachable from the adapter and the listeners it creates.
         */
        public final MultipleProductHolder outer = MultipleProductHolder.this;
        /**
         * A raw list whose elements are Hashtables, one per product; it may be null.
         */
        public final ArrayList products;
        /**
         * The card message these products belong to.
         */
        public final ChatMessage message;

        ItemsAdapter(ArrayList products, ChatMessage message) {
            this.products = products;
            this.message = message;
        }

        public final class ItemHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;
            final TextView subtitle;

            ItemHolder(View view) {
                super(view);
                image = view.findViewById(R.id.siq_product_image);
                title = view.findViewById(R.id.siq_product_title);
                title.setTypeface(UiUtils.boldTypeface);
                subtitle = view.findViewById(R.id.siq_product_subtitle);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 items, so a card without elements shows an empty carousel.
            return products == null ? 0 : products.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_product, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Each element must be a Hashtable; its title, subtitle and image keys fill the row.
            Hashtable product = (Hashtable) products.get(position);
            holder.title.setText(StringUtils.safeString(product.get("title")));
            holder.subtitle.setText(StringUtils.safeString(product.get("subtitle")));
            String url = StringUtils.asString(product.get("image"));
            // A product with no image string hides the image view, so a recycled row does not keep
            // the previous product's picture.
            holder.image.setVisibility(url == null ? View.GONE : View.VISIBLE);
            if (url != null) ImageLoaderKt.loadImage(holder.image, url);
            // A new listener is made on each bind, tying the tap to this adapter and this holder.
            holder.image.setOnClickListener(new chat.widget.ItemClickListener(this, holder));
        }
    }
}
