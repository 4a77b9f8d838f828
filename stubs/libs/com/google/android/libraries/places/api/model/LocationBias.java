// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places).
// The only versions served here (6.0.2, 6.1.0) need Kotlin 2.4 and Compose 1.10, newer than this
// build pins, so the classes the app calls are re-done here. Places answers come from Google's
// Places service, which this build does not reach: every request fails with an ApiException
// (CommonStatusCodes.API_NOT_CONNECTED), which the app handles on its failure path.
package com.google.android.libraries.places.api.model;

/** An area that results are preferred in, without being limited to it. */
public interface LocationBias {
}
