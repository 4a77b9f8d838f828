package com.galmezo.petpartner.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.BaseListAdapter;
import com.galmezo.petpartner.adapters.PlaceAdapter;
import com.galmezo.petpartner.dto.PlaceDTO;
import com.galmezo.petpartner.fragments.ProvidersFragmentActivity;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows nearby places for the current location, or the results of a text search. A click on a
 * place either hands it back to the caller or adds it to the user's account.
 */
public class PlacesActivity extends PetPartnerActivity {

    private ArrayList<Place> places = null;
    private PlaceAdapter placeAdapter = null;
    private int locationUpdateCount = 0;
    private Handler timeoutHandler = new Handler();
    private Handler delayHandler = new Handler();
    private boolean waitingForAccuracy = false;
    private boolean selectPlaceOnly = false; // controls the click action on a place item - just select the place or add it to the account (default)
    private String activityTitle = null; // optional user-defined action bar title (i.e. only used if not null)
    private ListView listView = null;
    private Comparator<Place> distanceComparator = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_listview_screen);

        getSupportActionBar().y(true);
        setSupportProgressBarIndeterminateVisibility(false);

        if (places == null) {
            places = new ArrayList<>();
            setupListView();

            // Get the intent, verify the action and get the query
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                // Check there is a query string
                String query = bundle.getString(SearchManager.QUERY);
                // A non-empty query means search mode. In that mode selectPlaceOnly and
                // activityTitle are never read, so a click always adds the place to the account.
                if (!TextUtils.isEmpty(query)) {
                    // There is a query string so do the search
                    searchPlaces(query);
                }
                else {
                    // Check whether to automatically select and return the selected place
                    selectPlaceOnly = bundle.getBoolean("selectPlaceOnly", false);

                    // Check whether a custom action bar title needs to be set
                    activityTitle = bundle.getString("activityTitle");
                    if (!TextUtils.isEmpty(activityTitle)) {
                        getSupportActionBar().H(activityTitle);
                    }

                    // There isn't a query string so get the nearby places
                    locationUpdateCount = 0;
                    waitingForAccuracy = false;
                    requestLocation();
                }
            }
            else {
                // Get a list of nearby places
                locationUpdateCount = 0;
                waitingForAccuracy = false;
                requestLocation();
            }
        }
        else {
            setupListView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.findme_menu, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Compare places by distance from current location
        distanceComparator = new Comparator<Place>() {
            @Override
            public int compare(final Place o1, final Place o2) {
                // Check whether the places are claimed
                if (o1.isClaimed && !o2.isClaimed) {
                    return -1;
                }
                else if (!o1.isClaimed && o2.isClaimed) {
                    return 1;
                }
                else if (o1.isClaimed && o2.isClaimed) {
                    return 0;
                }
                else if (lastLocation == null) {
                    return 0;
                }
                else {
                    // distanceBetween puts the distance in metres at index 0 and the bearings
                    // after it. Only index 0 is read, so the same array can serve both calls.
                    float results[] = new float[3];
                    Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), o1.latitude, o1.longitude, results);
                    float distance1 = results[0];
                    Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), o2.latitude, o2.longitude, results);
                    float distance2 = results[0];

                    if (distance1 < distance2) return -1;
                    if (distance1 > distance2) return 1;
                    return 0;
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        timeoutHandler.removeCallbacks(locationTimeoutTask);
        delayHandler.removeCallbacks(locationTimeoutTask);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will automatically handle clicks on the Home/Up button,
        // so long as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.item_findme_search:
                onSearchRequested();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSearchRequested() {
        startSearch(null, false, null, false);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // When a child started with request code 1 returns RESULT_OK, this screen closes as well.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) { // Exit now
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Check whether permission was denied
        if (requestCode == 101 && grantResults.length > 0) {
            //Check whether permission was granted
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted so continue
                requestLocation();
            }
            else if (!shouldShowRequestPermissionRationale(permissions[0])) {
                // User denied permission and selected Never Ask Again OR permission is disabled in device policy so inform user and disable feature that requires this permission
                showPermissionDeniedDialog(this, permissions[0]);
            }
            else {
                // User denied permission so show a dialog to request the permission again
                showPermissionRationaleDialog(this, requestCode, permissions[0]);
            }
        }
    }

    private void handleSearchIntent(Intent intent) {
        String query;
        Intent searchIntent;

        // Only ACTION_SEARCH intents are handled. The new results replace the current list in this
        // instance rather than opening a new screen.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            // Get the search query
            query = intent.getStringExtra(SearchManager.QUERY);

            searchIntent = new Intent(getApplicationContext(), PlacesActivity.class);
            searchIntent.putExtra(SearchManager.QUERY, query);

            // Search for providers in the same activity
            searchPlaces(query);
        }
    }

    private void setupListView() {
        // Set the page title programmatically because of custom action bar
        getSupportActionBar().G(R.string.title_activity_addproviders);

        if (listView != null) {
            return; // don't need to setup listView
        }

        listView = (ListView) findViewById(R.id.listView_default);
        placeAdapter = new PlaceAdapter(this, R.layout.place_list_item, places, this);
        listView.setAdapter(placeAdapter);

        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Get the place that was just clicked
                PlaceAdapter adapter = (PlaceAdapter) parent.getAdapter();
                Place place = adapter.getItem(position);

                // Select mode returns the id, name and photo URL, then closes. croppedHighResURL
                // is sent only when it is non-empty, so the caller must treat a missing extra as
                // no photo.
                if (selectPlaceOnly) {
                    // Return selected place back to calling activity
                    Intent resultIntent = new Intent(getApplicationContext(), SelectProvidersActivity.class);
                    resultIntent.putExtra("placeId", place.placeId);
                    resultIntent.putExtra("name", place.name);
                    resultIntent.putExtra("googlePhotoURL", place.googlePhotoURL);
                    resultIntent.putExtra("origin", "place activity");

                    // Get the place photo (if it exists)
                    if ((place.image != null) && !TextUtils.isEmpty(place.image.croppedHighResURL)) {
                        resultIntent.putExtra("croppedHighResURL", place.image.croppedHighResURL);
                    }
                    setResult(Activity.RESULT_OK, resultIntent);
                    finish();
                }
                else {
                    // Add place to the user's places
                    addPlace(place.placeId);
                }
            }
        });

        // lastLocation may still be null here. The adapter gets the real fix again when results
        // arrive.
        placeAdapter.setLocation(lastLocation);

        // Add swipe to refresh functionality
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                requestLocation();
            }
        });
    }

    /**
     * Permission is checked first. When it is missing, a request is made and this method returns;
     * a grant calls back into this method. A fix younger than 2 minutes is reused without new
     * updates or a timeout. Otherwise both providers are subscribed and a 20 s timeout is armed.
     */
    private void requestLocation() {
        // Check whether ACCESS_COARSE_LOCATION permission is granted
        if (!hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Need to request permission - call will trigger onRequestPermissionsResult
            // Can't get location if new permission model is used and permission isn't granted
            requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 101);
            return;
        }

        // Check whether last location is available and it's not too old: less than 2 minutes
        if ((lastLocation != null) && (new Date().getTime() - lastLocation.getTime() < 1000 * 120)) {
            loadNearbyPlaces();
            if (placeAdapter != null) {
                placeAdapter.loading = true;
                placeAdapter.notifyDataSetChanged();
            }
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            return; // last location is good so use it
        }

        // Check whether location services is turned on
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog appears only when both providers are off. A null LocationManager skips this
        // check and ends up in the timeout task, which reports the error if no fix exists.
        if ((locationManager != null) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Inform the user and return
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.j(getResources().getString(R.string.nolocation_error));

            alertDialogBuilder.p("Ok", null);
            alertDialogBuilder.u();
            return;
        }

        // Try to get the current location from GPS and Wifi/Network provider
        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Both providers use the same listener with minTime 0 and a minimum distance of 20
                // m. Fixes from either provider therefore share one update counter and one set of
                // timers.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 20, locationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 20, locationListener);
            }
        }

        // Set timeout handler to get location and disable refresh layout
        timeoutHandler.removeCallbacks(locationTimeoutTask);
        timeoutHandler.postDelayed(locationTimeoutTask, 20000);
        if (placeAdapter != null) {
            placeAdapter.loading = true;
            placeAdapter.notifyDataSetChanged();
        }
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Fixes worse than 5000 m are dropped and not counted. A fix is accepted once it is better
     * than 1000 m, or on the fourth counted update. A reported accuracy of 0 means none is known;
     * it is counted but never accepted on accuracy alone. For example, a 1500 m fix is counted and
     * then a 5 s wait starts for a better one.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            // Get the accuracy of the location, in meters
            float accuracy = location.getAccuracy();

            // Check whether accuracy is really bad (i.e. greater than 5000 meters)
            if ((accuracy > 0.0) && (accuracy > 5000.0)) {
                // Accuracy is really bad so ignore fix and start a delay timeout to wait for more accurate update
                timeoutHandler.removeCallbacks(locationTimeoutTask);
                // The same Runnable can be queued on either handler. Each handler removes only its
                // own messages, so both must be cleared before reposting.
                delayHandler.removeCallbacks(locationTimeoutTask);
                // A very poor fix cancels the 20 s timeout and replaces it with a 5 s wait. After
                // that wait, the timeout task loads with whatever lastLocation holds.
                delayHandler.postDelayed(locationTimeoutTask, 5000);
                waitingForAccuracy = true;
                return;
            }

            // Increment counter for total number of location updates
            locationUpdateCount++;

            // Check whether we need to stop waiting for a more accurate location fix
            // First check how accurate the location is (i.e. horizontal accuracy in meters)
            if ((locationUpdateCount > 3) || ((accuracy > 0.0) && (accuracy < 1000.0))) {
                // Location is accurate enough - stop the timeout and remove location update so it stops
                timeoutHandler.removeCallbacks(locationTimeoutTask);
                delayHandler.removeCallbacks(locationTimeoutTask);
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (locationManager != null) {
                    // Passing this unregisters the listener from both providers.
                    locationManager.removeUpdates(this);
                }
                waitingForAccuracy = false;
            }
            else {
                // Location fix isn't accurate enough - start new timeout so we keep waiting for a better fix
                timeoutHandler.removeCallbacks(locationTimeoutTask);
                // Only the first inaccurate fix starts the 5 s wait. Later ones do not push it
                // back, so the wait ends 5 s after the first poor fix.
                if (!waitingForAccuracy) {
                    delayHandler.removeCallbacks(locationTimeoutTask);
                    delayHandler.postDelayed(locationTimeoutTask, 5000);
                    waitingForAccuracy = true;
                }
            }

            // Check whether this is a better location than the current "best" location
            if (isBetterLocation(location, lastLocation) || ((locationUpdateCount > 3) && !waitingForAccuracy)) {
                // This is a new/better location so replace the previous location with this location
                lastLocation = location;

                // Refresh list with new locations
                if (!waitingForAccuracy) {
                    delayHandler.removeCallbacks(locationTimeoutTask);
                    loadNearbyPlaces();
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Runs from either the 20 s or the 5 s timer. Updates always stop here. With a fix, places are
     * loaded. Without one, the error is shown and the loading state is cleared.
     */
    private Runnable locationTimeoutTask = new Runnable() {
        public void run() {
            // Stop location updates, whether we have a location or not
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            waitingForAccuracy = false;

            // Check whether a location is available - such as maybe from last known location
            if (lastLocation != null) {
                // Get places that meet the current filters/options
                loadNearbyPlaces();
            }
            else {
                // No location receieved so inform user and return
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlacesActivity.this);
                alertDialogBuilder.j(getResources().getString(R.string.nolocation_error));

                alertDialogBuilder.p("Ok", null);
                try {
                    // show() can throw when the activity's window is no longer valid. The
                    // exception is swallowed so the loading state below is still reset.
                    alertDialogBuilder.u();
                }
                catch (Exception e) { }
                placeAdapter.loading = false;
                placeAdapter.notifyDataSetChanged();
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Does nothing without a fix, or when the adapter reports a load already in progress. The
     * search radius passed is 10.0.
     */
    private void loadNearbyPlaces() {
        // Exit if there's no last location
        if (lastLocation == null) {
            return;
        }

        // Stop if places are already being loaded
        if ((placeAdapter != null) && !placeAdapter.startLoading()) {
            return;
        }

        PetPartnerApi petPartnerService = ApiClient.getService();
        Call<List<Place>> call = petPartnerService.getNearbyPlaces(lastLocation.getLatitude(), lastLocation.getLongitude(), 10.0);

        // Execute the call asynchronously
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                // There was a network error so just return
                placeAdapter.setLoading(false);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // Check if successful call
                if (response.isSuccessful()) {
                    // Go through and add all places to places list
                    List<Place> nearbyPlaces = response.body();
                    // An empty result keeps the previous list, so a refresh with no results does
                    // not blank the screen.
                    if (!nearbyPlaces.isEmpty()) {
                        places.clear();
                        places.addAll(nearbyPlaces);

                        if (placeAdapter != null) {
                            // The adapter gets the fix the places were fetched for, before sorting
                            // by distance from it.
                            placeAdapter.setLocation(lastLocation);
                            placeAdapter.sort(distanceComparator);
                        }
                        ((ListView)findViewById(R.id.listView_default)).smoothScrollToPosition(0);
                    }
                }
                if (placeAdapter != null) {
                    placeAdapter.stopLoading();
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Runs even when no fix exists and ignores the result of startLoading. Without a fix, 0.0/0.0
     * is sent as the position, with radius 25.0.
     */
    private void searchPlaces(String queryString) {
        // Get places that meet the current filters/options
        BaseListAdapter adapter = placeAdapter;
        if (adapter != null) {
            adapter.startLoading();
        }

        PetPartnerApi petPartnerService = ApiClient.getService();
        double latitude = 0.0;
        double longitude = 0.0;
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
        }
        Call<List<Place>> call = petPartnerService.searchPlaces(queryString, latitude, longitude, 25.0);

        // Execute the call asynchronously
        call.enqueue(new Callback<List<Place>>() {
            @Override
            public void onFailure(Call<List<Place>> call, Throwable t) {
                // There was a network error so just return
                placeAdapter.setLoading(false);
            }

            @Override
            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                // Check if successful call
                if (response.isSuccessful()) {
                    // Go through and add all places to places list
                    List<Place> nearbyPlaces = response.body();
                    if (!nearbyPlaces.isEmpty()) {
                        if (placeAdapter != null) {
                            placeAdapter.setLocation(lastLocation);
                        }
                        places.clear();
                        places.addAll(nearbyPlaces);
                        placeAdapter.sort(distanceComparator);
                    }
                }
                if (placeAdapter != null) {
                    placeAdapter.stopLoading();
                }
            }
        });
    }

    /**
     * Needs a connection. The progress dialog is dismissed on both failure and response. Only a
     * non-null body is saved locally, added to currentUser.places, tracked, and returned to the
     * caller as the result.
     */
    private void addPlace(long placeId) {
        if (!checkConnection()) {
            return;
        }

        progressDialog = ProgressDialog.show(PlacesActivity.this, "", "Adding Provider...", true);
        setSupportProgressBarIndeterminateVisibility(true);

        PetPartnerApi petPartnerApi = ApiClient.getService();
        PlaceDTO placeDTO = new PlaceDTO(placeId);
        Call<Place> call = petPartnerApi.addUserPlace(currentUserId, placeDTO);

        // Execute the call asynchronously
        call.enqueue(new Callback<Place>() {
            @Override
            public void onFailure(Call<Place> call, Throwable t) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // There was a network error so just return
                setSupportProgressBarIndeterminateVisibility(false);
                handleApiFailure("PlacesActivity - AddUserPlace", t);
            }

            @Override
            public void onResponse(Call<Place> call, Response<Place> response) {
                if ((progressDialog != null) && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Check if successful call
                if (response.isSuccessful()) {
                    // Add place to local database
                    Place place = response.body();
                    // With a null body the screen stays open, so the user can pick again.
                    if (place != null) {
                        dbAdapter.savePlace(place);
                        currentUser.places.add(place);

                        // Track provider added in Google Analytics
                        AnalyticsTracker.trackEvent(getApplicationContext(),
                                getString(R.string.ga_select_providers_category),
                                getString(R.string.ga_provider_added_action),
                                place.name, place.placeId);

                        // Return the newly added place to the calling activity
                        Intent addProviderIntent = new Intent(getApplicationContext(), ProvidersFragmentActivity.class);
                        addProviderIntent.putExtra("placeId", place.placeId);
                        addProviderIntent.putExtra("origin", "places activity");
                        setResult(RESULT_OK, addProviderIntent);
                        finish();
                    }
                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PlacesActivity.this);
                    alertDialogBuilder.j("Unable to add provider");
                    alertDialogBuilder.p("Ok", null);
                    alertDialogBuilder.u();
                }
                setSupportProgressBarIndeterminateVisibility(false);
            }
        });
    }
}
