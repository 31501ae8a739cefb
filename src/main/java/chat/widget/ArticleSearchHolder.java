/*
 * Holds the views of one article search result row: a bold header and a regular-weight article
 * title, with a themed ripple background on the title area. The selection listener is only stored
 * here; the constructor attaches no click handling of its own.
 */
package chat.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;

import app.chat.util.RippleBackground;
import chat.listener.ArticleSelectionListener;
import chat.sync.UiUtils;

public final class ArticleSearchHolder extends RecyclerView.ViewHolder {
   public final TextView headerView;
   public final TextView titleView;
   public final LinearLayout titleLayout;
   public final ArticleSelectionListener articleListener;

   public ArticleSearchHolder(View view, ArticleSelectionListener articleListener) {
      super(view);
      this.articleListener = articleListener;
      this.headerView = (TextView)view.findViewById(R.id.siq_search_header);
      this.headerView.setTypeface(UiUtils.boldTypeface);
      this.titleView = (TextView)view.findViewById(R.id.siq_search_article_title);
      this.titleView.setTypeface(UiUtils.regularTypeface);
      this.titleLayout = (LinearLayout)view.findViewById(R.id.siq_search_title_layout);
      RippleBackground.setRippleBackground(R.attr.siq_articles_listitem_backgroundcolor, this.titleLayout);
   }
}
