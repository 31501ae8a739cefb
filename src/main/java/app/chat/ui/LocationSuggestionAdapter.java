/*
 * A RecyclerView adapter for place suggestions around an origin point. Each row shows the first
 * non-empty title of four candidates and the address. A row is enabled only when its straight-line
 * distance from the origin is within the radius. Rows out of range are greyed out with the theme's
 * disabled colours and lose their click handler. Rows in range get a LocationClickListener, which
 * reads this adapter's listener at click time. The first row also shows the header.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.LocationSuggestion;
import app.chat.util.ThemeColors;

import chat.sync.UiUtils;

import com.google.android.gms.maps.model.LatLng;
import com.zoho.livechat.android.R;

import java.util.ArrayList;

public final class LocationSuggestionAdapter extends RecyclerView.Adapter {
    /**
     * A marker type read when a row is clicked; while it is null, taps on enabled rows do nothing.
     */
    public LocationSuggestionAdapter.LocationSuggestionListener listener;
    /**
     * Null until suggestions are assigned, which gives zero rows.
     */
    public ArrayList<LocationSuggestion> locations = null;
    public final LatLng origin;
    // Suggestions farther from the origin than this radius are shown disabled
    public final double radius;

    /**
     * radius is in metres: both it and the computed distance are divided by 1000 before they are
     * compared.
     */
    public LocationSuggestionAdapter(LatLng origin, double radius) {
        this.origin = origin;
        this.radius = radius;
    }

    @Override
    public int getItemCount() {
        return locations == null ? 0 : locations.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var inflater = LayoutInflater.from(parent.getContext());
        return new LocationSuggestionAdapter.LocationSuggestionHolder(inflater.inflate(R.layout.siq_item_location_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LocationSuggestionAdapter.LocationSuggestionHolder locationSuggestionHolder = (LocationSuggestionAdapter.LocationSuggestionHolder) holder;
        LocationSuggestion location = locations.get(position);
        View headerView;
        int visibility;
        // Only the first row shows the header, and recycled rows need the explicit GONE.
        if (position == 0) {
            headerView = locationSuggestionHolder.headerLayout;
            visibility = View.VISIBLE;
        } else {
            headerView = locationSuggestionHolder.headerLayout;
            visibility = View.GONE;
        }

        headerView.setVisibility(visibility);
        // The first non-null, non-empty title wins, in this order: placeName, primaryTitle,
        // secondaryTitle, tertiaryTitle. Example: placeName "" and primaryTitle "Cafe" show
        // "Cafe". If all are empty, the text is set to "" so that a recycled row does not keep an
        // old title.
        if (location.placeName != null && location.placeName.length() > 0) {
            locationSuggestionHolder.placeTitle.setText(location.placeName);
        } else if (location.primaryTitle != null && location.primaryTitle.length() > 0) {
            locationSuggestionHolder.placeTitle.setText(location.primaryTitle);
        } else if (location.secondaryTitle != null && location.secondaryTitle.length() > 0) {
            locationSuggestionHolder.placeTitle.setText(location.secondaryTitle);
        } else if (location.tertiaryTitle != null && location.tertiaryTitle.length() > 0) {
            locationSuggestionHolder.placeTitle.setText(location.tertiaryTitle);
        } else {
            locationSuggestionHolder.placeTitle.setText("");
        }

        locationSuggestionHolder.placeAddress.setText(location.address);
        // The provider strings are only labels; the two Location objects exist to call distanceTo.
        Location origin = new Location("point A");
        origin.setLatitude((this.origin).latitude);
        origin.setLongitude((this.origin).longitude);
        Location location1 = new Location("point B");
        // Double.parseDouble throws on a null or malformed coordinate string, so every suggestion
        // needs numeric latitude and longitude.
        location1.setLatitude(Double.parseDouble(location.latitude));
        location1.setLongitude(Double.parseDouble(location.longitude));
        // distanceTo returns metres, so dividing by 1000 gives kilometres. Example: 1500 m becomes
        // 1.5; with a radius of 1000 m (1.0), 1.5 > 1.0 and the row is disabled.
        double distance = origin.distanceTo(location1) / 1000.0F;
        double radius = (this.radius / 1000);
        LinearLayout placeLayout = locationSuggestionHolder.placeLayout;
        ImageView placeIcon = locationSuggestionHolder.placeIcon;
        TextView placeAddress = locationSuggestionHolder.placeAddress;
        TextView placeTitle = locationSuggestionHolder.placeTitle;
        // A distance exactly equal to the radius counts as in range.
        if (distance > radius) {
            // Clearing the click listener is needed because a recycled holder may still carry the
            // listener of an earlier row that was in range.
            placeLayout.setOnClickListener(null);
            int colorAttr = R.attr.siq_chat_location_title_disabled_textcolor;
            placeTitle.setTextColor(ThemeColors.resolveColor(placeTitle.getContext(), colorAttr));
            colorAttr = R.attr.siq_chat_location_subtitle_disabled_textcolor;
            placeAddress.setTextColor(ThemeColors.resolveColor(placeAddress.getContext(), colorAttr));
            colorAttr = R.attr.siq_chat_location_disabled_iconcolor;
            placeIcon.setColorFilter(ThemeColors.resolveColor(placeIcon.getContext(), colorAttr));
        } else {
            // Both branches set all three colours, so a recycled row never keeps the greyed-out or
            // normal look of its previous item.
            int colorAttr = R.attr.siq_chat_location_title_textcolor;
            placeTitle.setTextColor(ThemeColors.resolveColor(placeTitle.getContext(), colorAttr));
            colorAttr = R.attr.siq_chat_location_subtitle_textcolor;
            placeAddress.setTextColor(ThemeColors.resolveColor(placeAddress.getContext(), colorAttr));
            colorAttr = R.attr.siq_chat_location_iconcolor;
            placeIcon.setColorFilter(ThemeColors.resolveColor(placeIcon.getContext(), colorAttr));
            // The listener is created per bind and captures this row's suggestion.
            placeLayout.setOnClickListener(new LocationClickListener(this, location));
        }

    }

    /**
     * Caches the row's views, sets typefaces, and tints the icon background once when the holder
     * is created.
     */
    public final class LocationSuggestionHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout headerLayout;
        public final TextView headerText;
        public final LinearLayout placeLayout;
        public final ImageView placeIcon;
        public final TextView placeTitle;
        public final TextView placeAddress;

        public LocationSuggestionHolder(View view) {
            super(view);
            this.headerLayout = view.findViewById(R.id.siq_location_sug_header);
            this.headerText = view.findViewById(R.id.siq_location_sug_header_text);
            this.headerText.setTypeface(UiUtils.boldTypeface);
            this.placeLayout = view.findViewById(R.id.siq_location_sug_place_layout);
            this.placeIcon = view.findViewById(R.id.siq_location_sug_image);
            RelativeLayout imageLayout = view.findViewById(R.id.siq_location_sug_image_layout);
            Drawable background = imageLayout.getBackground();
            Context context = imageLayout.getContext();
            int bgcolor = R.attr.siq_chat_location_icon_backgroundcolor;
            // SRC_ATOP applies the colour only where the background already has pixels, so the
            // background's shape is kept.
            background.setColorFilter(ThemeColors.resolveColor(context, bgcolor), PorterDuff.Mode.SRC_ATOP);
            this.placeTitle = view.findViewById(R.id.siq_location_sug_place_title);
            this.placeTitle.setTypeface(UiUtils.regularTypeface);
            this.placeAddress = view.findViewById(R.id.siq_location_sug_place_address);
            this.placeAddress.setTypeface(UiUtils.regularTypeface);
        }
    }

    /**
     * A marker type with no methods; LocationClickListener casts it to the map fragment's
     * callback.
     */
    public interface LocationSuggestionListener {
    }
}
