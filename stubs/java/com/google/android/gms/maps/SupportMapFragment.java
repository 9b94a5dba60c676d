// Plain stand-in for Google Maps' SupportMapFragment, used because the real one needs Google Play services.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows its single GoogleMap as plain shapes on a placeholder view.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapPlaceholderView view = new MapPlaceholderView(inflater.getContext(), map);
        map.setView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.setView(null);
        super.onDestroyView();
    }

    public GoogleMap getMap() {
        return map;
    }
}
