package com.galmezo.petpartner.data.mappers.Search;

import com.google.android.gms.maps.model.LatLng;

/**
 * Row of a search suggestion list. type 0 is a header, 1 a suggested search, 2 a recent search
 * or location; value and latLng are set only for locations.
 */
public class ListItem {

    private final int type;
    private final String name;
    private final String value;
    private final LatLng latLng;

    public ListItem(int type, String name) {
        this(type, name, null, null);
    }

    public ListItem(int type, String name, String value, LatLng latLng) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.latLng = latLng;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
