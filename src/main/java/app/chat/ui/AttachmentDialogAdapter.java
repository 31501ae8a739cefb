/*
 * Lists attachment options in a dialog. Each ItemCount supplies a label in name and a drawable id
 * in count, which is drawn tinted with the theme's attachment icon color. Clicks are wired to
 * AttachmentClickListener only when a listener was assigned before binding, and that click
 * listener later reads the chosen row back through this adapter.
 */
package app.chat.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.util.StringUtils;
import app.chat.util.ThemeColors;
import app.chat.ItemCount;
import chat.sync.UiUtils;

import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class AttachmentDialogAdapter extends RecyclerView.Adapter {

    /**
     * Created empty in the constructor and final, so options are added to this same list.
     */
    public final ArrayList<ItemCount> items;
    public AttachmentDialogListener listener;

    public AttachmentDialogAdapter() {
        this.items = new ArrayList<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.siq_item_attachment_dialog, parent, false);

        return new AttachmentViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        AttachmentViewHolder viewHolder = (AttachmentViewHolder) holder;

        ArrayList<ItemCount> arrayList = this.items;
        ItemCount item = arrayList.get(position);

        viewHolder.text.setText(item.name);

        Drawable drawable = StringUtils.getTintedDrawable(viewHolder.itemView.getContext(),
                item.count, ThemeColors.resolveColor(
                        viewHolder.itemView.getContext(),
                R.attr.siq_chat_input_attachment_iconcolor));

        viewHolder.image.setImageDrawable(drawable);

        // A row bound while listener is still null gets no click handler from this bind.
        if (listener != null) {
            viewHolder.itemView.setOnClickListener(new AttachmentClickListener(this, viewHolder));
        }
    }

    @Override
    public final int getItemCount() {
        ArrayList<ItemCount> arrayList = this.items;
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    /**
     * Declares no methods; AttachmentClickListener casts it to
     * ChatFragment2.AttachmentDialogCallback to reach the fragment.
     */
    public interface AttachmentDialogListener {
    }

    public final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView text;

        public AttachmentViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.siq_attachment_dialog_image);
            this.text = (TextView) view.findViewById(R.id.siq_attachment_dialog_text);
            // The shared typeface is applied once per holder when it is created, not on every
            // bind.
            this.text.setTypeface(UiUtils.typeface);
        }
    }

}
