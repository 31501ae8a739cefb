package chat.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.util.StringUtils;
import app.chat.util.TimeZones;
import callbacks.TimeZoneCallback;
import chat.sync.UiUtils;
import com.zoho.livechat.android.R;
import java.util.ArrayList;
import java.util.Map;

/** Lists the time zones, narrowed as the visitor types; a tapped one goes to the callback. */
public class TimezonePickerFragment extends Fragment {

    public TimeZoneCallback callback;
    public ZoneAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(app.chat.util.ThemeColors.resolveColor(requireContext(), R.attr.siq_backgroundcolor));
        column.setClickable(true);
        EditText search = new EditText(requireContext());
        search.setHint(R.string.livechat_widgets_calendar_timezone);
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ZoneAdapter(this);
        adapter.zones = TimeZones.searchZones("");
        list.setAdapter(adapter);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.zones = TimeZones.searchZones(s.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        column.addView(search);
        column.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return column;
    }

    /** One row per zone: its GMT offset and name. */
    public static final class ZoneAdapter extends RecyclerView.Adapter<ZoneAdapter.ZoneViewHolder> {
        public final TimezonePickerFragment fragment;
        public ArrayList<Map<String, Object>> zones = new ArrayList<>();

        ZoneAdapter(TimezonePickerFragment fragment) {
            this.fragment = fragment;
        }

        public final class ZoneViewHolder extends RecyclerView.ViewHolder {
            public final ZoneAdapter adapter = ZoneAdapter.this;
            final TextView text;

            ZoneViewHolder(TextView view) {
                super(view);
                text = view;
            }
        }

        @Override
        public int getItemCount() {
            return zones.size();
        }

        @Override
        public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            int pad = UiUtils.dpToPx(16);
            view.setPadding(pad, pad, pad, pad);
            return new ZoneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ZoneViewHolder holder, int position) {
            Map<String, Object> zone = zones.get(position);
            holder.text.setText(StringUtils.safeString(zone.get("gmt")) + " " + StringUtils.safeString(zone.get("name")));
            holder.itemView.setOnClickListener(new ArticleActionClickListener(holder, zone));
        }
    }
}
