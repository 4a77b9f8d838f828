// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places).
// The only versions served here (6.0.2, 6.1.0) need Kotlin 2.4 and Compose 1.10, newer than this
// build pins, so the classes the app calls are re-done here. Places answers come from Google's
// Places service, which this build does not reach: every request fails with an ApiException
// (CommonStatusCodes.API_NOT_CONNECTED), which the app handles on its failure path.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;

public final class FetchPlaceRequest {

    private final String placeId;
    private final List<Place.Field> placeFields;

    private FetchPlaceRequest(String placeId, List<Place.Field> placeFields) {
        this.placeId = placeId;
        this.placeFields = placeFields;
    }

    public static Builder builder(String placeId, List<Place.Field> placeFields) {
        return new Builder(placeId, placeFields);
    }

    public String getPlaceId() {
        return placeId;
    }

    public static final class Builder {
        private final String placeId;
        private final List<Place.Field> placeFields;

        Builder(String placeId, List<Place.Field> placeFields) {
            this.placeId = placeId;
            this.placeFields = new ArrayList<>(placeFields);
        }

        public FetchPlaceRequest build() {
            return new FetchPlaceRequest(placeId, placeFields);
        }
    }
}
