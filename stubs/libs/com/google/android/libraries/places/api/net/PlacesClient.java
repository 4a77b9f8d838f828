// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places).
// The only versions served here (6.0.2, 6.1.0) need Kotlin 2.4 and Compose 1.10, newer than this
// build pins, so the classes the app calls are re-done here. Places answers come from Google's
// Places service, which this build does not reach: every request fails with an ApiException
// (CommonStatusCodes.API_NOT_CONNECTED), which the app handles on its failure path.
package com.google.android.libraries.places.api.net;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlacesClient {

    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        return Tasks.forException(notConnected("fetchPlace " + request.getPlaceId()));
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        return Tasks.forException(notConnected("findAutocompletePredictions \"" + request.getQuery() + "\""));
    }

    private static ApiException notConnected(String what) {
        return new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED,
                "The Places service is not reachable from this build: " + what));
    }
}
