// Stand-in for Google Maps (a map renderer, not available here): a plain grey placeholder that lists the markers
// and camera the app gives its map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private GoogleMap map;
    private OnMapReadyCallback pendingCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(getActivity());
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setText("Map");
        map = new GoogleMap(placeholder);
        if (pendingCallback != null) {
            pendingCallback.onMapReady(map);
            pendingCallback = null;
        }
        return placeholder;
    }

    /**
     * Answers at once when the map's view exists, else as soon as it is made.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            pendingCallback = callback;
        }
    }
}
