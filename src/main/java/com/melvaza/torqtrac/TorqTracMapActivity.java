package com.melvaza.torqtrac;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * Base for screens showing a map fragment. The map is asked for after onCreate, when the content
 * view and its map fragment exist; map stays null until onMapReady.
 */
public abstract class TorqTracMapActivity extends TorqTracActivity implements OnMapReadyCallback {

    protected GoogleMap map;

    protected abstract SupportMapFragment findMapFragment();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        findMapFragment().getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }
}
