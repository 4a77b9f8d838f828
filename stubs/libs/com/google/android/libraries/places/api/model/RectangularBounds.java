// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places).
// The only versions served here (6.0.2, 6.1.0) need Kotlin 2.4 and Compose 1.10, newer than this
// build pins, so the classes the app calls are re-done here. Places answers come from Google's
// Places service, which this build does not reach: every request fails with an ApiException
// (CommonStatusCodes.API_NOT_CONNECTED), which the app handles on its failure path.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class RectangularBounds implements LocationBias {

    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        return new RectangularBounds(southwest, northeast);
    }

}
