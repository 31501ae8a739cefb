/*
 * Handles a tap on an enabled location suggestion. When the adapter has a listener and the map
 * fragment's map is ready, it parses the suggestion's coordinate strings into a LatLng and asks
 * the map fragment to show that point with the place name. Otherwise the tap does nothing.
 */
package app.chat.ui;

import android.view.View;

import app.chat.LocationSuggestion;
import app.chat.util.StringUtils;

import chat.ui.LocationMapFragment;

import com.google.android.gms.maps.model.LatLng;

public final class LocationClickListener implements View.OnClickListener {
    public final LocationSuggestionAdapter adapter;
    public final LocationSuggestion location;

    public LocationClickListener(LocationSuggestionAdapter adapter, LocationSuggestion location) {
        this.adapter = adapter;
        this.location = location;
    }

    @Override
    public void onClick(View it) {
        LocationSuggestionAdapter.LocationSuggestionListener listener = adapter.listener;
        if (listener != null) {
            // The cast requires the listener to be a LocationMapCallback.
            LocationMapFragment.LocationMapCallback callback = (LocationMapFragment.LocationMapCallback) listener;
            if (callback.outer.googleMap != null) {
                // Latitude and longitude are stored as strings and are parsed here with
                // StringUtils.parseCoordinate.
                LatLng latLng = new LatLng(StringUtils.parseCoordinate(location.latitude), StringUtils.parseCoordinate(location.longitude));
                LocationMapFragment.showLocation(callback.outer, latLng, location.name);
            }
        }
    }
}
