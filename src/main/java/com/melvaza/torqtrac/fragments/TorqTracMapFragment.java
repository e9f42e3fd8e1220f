package com.melvaza.torqtrac.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base for fragments holding a child map fragment. The map is asked for once the view exists;
 * map stays null until onMapReady, which also makes this fragment the map's click listener.
 */
public abstract class TorqTracMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    protected GoogleMap map;

    protected abstract SupportMapFragment findMapFragment();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findMapFragment().getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
    }
}
