package chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.chat.ChatMessage2;
import app.chat.ui.LocationSuggestionAdapter;
import app.chat.util.SdkState;
import app.chat.util.StringUtils;
import chat.listener.FragmentListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ui.activities.ChatActivity;
import java.util.Hashtable;
import json.JsonUtils;

/**
 * The location card's picker: a map around the card's place, the places suggested near it (those
 * beyond the card's radius disabled), and a button that sends the picked place as the answer
 * {"type":"location","value":{"lat","lng","name"}}.
 */
public class LocationMapFragment extends Fragment {

    /** The suggestion list's listener: taps move the map. */
    public static final class LocationMapCallback implements LocationSuggestionAdapter.LocationSuggestionListener {
        public final LocationMapFragment outer;

        LocationMapCallback(LocationMapFragment outer) {
            this.outer = outer;
        }
    }

    public GoogleMap googleMap;
    public FragmentListener fragmentListener;
    public LatLng selected;
    public String selectedName;
    public TextView selectedText;
    MapView mapView;

    /** Moves the map to the place and picks it. */
    public static void showLocation(LocationMapFragment fragment, LatLng latLng, String name) {
        fragment.selected = latLng;
        fragment.selectedName = name;
        fragment.selectedText.setText(name);
        if (fragment.googleMap != null) {
            fragment.googleMap.clear();
            fragment.googleMap.addMarker(new MarkerOptions().position(latLng).title(name));
            fragment.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatMessage2 meta = new ChatMessage2((Hashtable) JsonUtils.parse(getArguments().getString("data")));
        ChatMessage2.InputCard card = meta.inputCard;
        LatLng origin = new LatLng(StringUtils.parseCoordinate(card == null ? null : card.lat), StringUtils.parseCoordinate(card == null ? null : card.lng));
        selected = origin;
        LinearLayout column = new LinearLayout(requireContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setClickable(true);
        column.setBackgroundColor(app.chat.util.ThemeColors.resolveColor(requireContext(), R.attr.siq_backgroundcolor));
        mapView = new MapView(requireContext());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            googleMap = map;
            showLocation(this, selected, selectedName);
        });
        column.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        RecyclerView suggestions = new RecyclerView(requireContext());
        suggestions.setLayoutManager(new LinearLayoutManager(getContext()));
        LocationSuggestionAdapter adapter = new LocationSuggestionAdapter(origin, StringUtils.parseCoordinate(card == null ? null : card.radius));
        adapter.locations = SdkState.messageList;
        adapter.listener = new LocationMapCallback(this);
        suggestions.setAdapter(adapter);
        column.addView(suggestions, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        selectedText = new TextView(requireContext());
        column.addView(selectedText);
        Button send = new Button(requireContext());
        send.setText(R.string.livechat_widgets_location_select);
        send.setOnClickListener(v -> submit());
        column.addView(send);
        return column;
    }

    /** Sends the picked place to the chat and closes the picker. */
    void submit() {
        Hashtable value = new Hashtable();
        value.put("lat", String.valueOf(selected.latitude));
        value.put("lng", String.valueOf(selected.longitude));
        if (selectedName != null) value.put("name", selectedName);
        Hashtable answer = new Hashtable();
        answer.put("type", "location");
        answer.put("value", JsonUtils.toJson(value));
        if (getActivity() instanceof ChatActivity) {
            ((ChatActivity) getActivity()).chatFragment.handleAction(answer, selectedName != null ? selectedName : selected.latitude + ", " + selected.longitude);
        }
        getParentFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
