/*
 * Holds the views of one article category row. It gives the parent a ripple background and gives
 * the name and count texts the regular typeface. CategoryOpenListener reads the listener stored
 * here.
 */
package chat.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import app.chat.util.RippleBackground;
import chat.listener.CategoryListener;
import chat.sync.UiUtils;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null, in which case CategoryOpenListener does nothing on a click.
     */
    public final CategoryListener listener;
    public final TextView nameView;
    public final TextView countView;
    public final ImageView iconView;

    public CategoryViewHolder(View itemView, CategoryListener listener) {
        super(itemView);
        this.listener = listener;
        RelativeLayout parent = itemView.findViewById(R.id.siq_dept_parent);
        RippleBackground.setRippleBackground(R.attr.siq_article_category_list_item_background_color, parent);

        nameView = itemView.findViewById(R.id.siq_dept_name);
        nameView.setTypeface(UiUtils.regularTypeface);

        countView = itemView.findViewById(R.id.siq_articles_count);
        countView.setTypeface(UiUtils.regularTypeface);

        // The icon is only looked up here and gets no styling.
        iconView = itemView.findViewById(R.id.siq_dept_icon);
    }
}
