package chat.ui;

import android.view.View;

import app.chat.util.StringUtils;

import java.util.Map;

public final class ArticleActionClickListener implements View.OnClickListener {
    public final TimezonePickerFragment.ZoneAdapter.ZoneViewHolder holder;
    public final Map data;

    public ArticleActionClickListener(TimezonePickerFragment.ZoneAdapter.ZoneViewHolder holder, Map data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // The selection is reported before the back press, while the fragment and its
        // callback are still reachable through the holder.
        holder.adapter.fragment.callback.onTimeZoneSelected(data);
        StringUtils.hideKeyboard(holder.itemView);
        holder.adapter.fragment.getActivity().onBackPressed();
    }
}
