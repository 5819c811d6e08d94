// Stand-in for Google Maps (a map renderer, not available here): keeps the markers and the camera it is given
// and shows them as text on the placeholder.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final TextView placeholder;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;

    GoogleMap(TextView placeholder) {
        this.placeholder = placeholder;
    }

    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
        show();
    }

    public void clear() {
        markers.clear();
        show();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    private void show() {
        StringBuilder text = new StringBuilder("Map");
        for (MarkerOptions marker : markers) {
            text.append("\n").append(marker.getTitle()).append(" (").append(marker.getPosition()).append(")");
        }
        if (camera != null) {
            text.append("\nzoom ").append(camera.zoom);
        }
        placeholder.setText(text);
    }
}
