/*
 * Shows the user's list of pet-care providers, or a single provider when the launching intent
 * carries a placeId, and runs the actions offered on each one: call, text, e-mail, map, website,
 * appointment request, removal and loyalty programs. The host activity only puts one
 * ProvidersFragment into its container, and the fragment does the work. On start the fragment
 * fills the list from the session user or the local data repository. checkConnection then
 * refreshes the token if needed, fetches the user's loyalties and only after that fetches places,
 * which are saved by a background SavePlacesTask and pushed into ProviderAdapter. The fields
 * place, places, adapter and the two progress dialogs are shared by all these callbacks, and place
 * is cleared in onResume and after a successful special-hours response.
 */
package com.galmezo.petpartner.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.LoyaltyActivity;
import com.galmezo.petpartner.activities.LoyaltyWelcomeActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.SearchProvidersActivity;
import com.galmezo.petpartner.adapters.ProviderAdapter;
import com.galmezo.petpartner.data.mappers.UserLoyaltyMapper;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.requests.AddUserLoyaltyRequestData;
import com.galmezo.petpartner.data.repositories.LoyaltyRepository;
import com.galmezo.petpartner.dto.PlaceDTO;
import com.galmezo.petpartner.models.DayOfYearHours;
import com.galmezo.petpartner.models.Framework;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.PlaceLoyalty;
import com.galmezo.petpartner.models.PlaceSpecial;
import com.galmezo.petpartner.models.Service;
import com.galmezo.petpartner.models.UserLoyalty;
import com.galmezo.petpartner.utils.ActivityLauncher;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.BrowserUtils;
import com.galmezo.petpartner.utils.DateUtils;
import com.galmezo.petpartner.utils.EmailSender;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProvidersFragmentActivity extends PetPartnerActivity {

    /**
     * Passed to the fragment as its "num" argument when the fragment is first created, and written
     * to and read back from the saved state under "level", so it survives recreation of the
     * activity.
     */
    int level = 1;
    /**
     * Static, so it holds the value from the latest launch of the host activity; it stays null
     * when the intent has no "origin" extra, and then the referral analytics event that names the
     * origin is skipped.
     */
    private static String origin;  //used to tell analytics where provider came from

    /**
     * Refreshed from remote config in every fragment onStart, where only the text "1" turns it on;
     * it gates loadSpecialHours and the hour update in SavePlacesTask.onPostExecute.
     */
    public static boolean placeHoursEnabled = false;        //determines whether or not to use 'PlaceHours' service
    /**
     * Set in onCreateView from the remote config key compared with "1" and handed to each new
     * ProviderAdapter, so a change takes effect only when the view is rebuilt.
     */
    public  static boolean careCreditEnabled = false;       //determines whether or not to enable care credit functionality

    /**
     * Serves two modes: place mode when the place field is non-null, with one row, a "Provider"
     * title and no add menu, and list mode otherwise. The fragment passes itself to
     * ProviderAdapter, and its public methods take the Place or Service a row action concerns.
     */
    public static class ProvidersFragment extends GalmezoFragment {

        /**
         * Last non-empty loyalty list from the server, replaced by loadUserLoyalty and
         * fetchLoyaltyForService; onCreate starts it as an empty list.
         */
        private List<UserLoyaltyDataResponse> loyaltyResponses;
        /**
         * Most recent background save; savePlaces reads its status to decide whether stored places
         * must be cleared before the next task starts.
         */
        private SavePlacesTask savePlacesTask;
        /**
         * Null until the first onStart, which uses that null to tell a first start from a restart
         * of the retained fragment; updateAdapter and onActivityResult call methods on it, so they
         * rely on onStart having run.
         */
        private ArrayList<Place> places = null;
        private RecyclerView recyclerView = null;
        private ProviderAdapter adapter = null;
        private SwipeRefreshLayout swipeRefreshLayout = null;
        /**
         * Stays -1 when the intent carries no placeId; every check uses > 0, so 0 and negative ids
         * also count as no place.
         */
        private long placeId = -1;
        /**
         * Non-null selects place mode for the adapter, menu and title. Set in onCreate and
         * openLoyalty, and cleared in onResume and at the end of a successful special-hours
         * response, so later readers see null unless one of those setters ran again.
         */
        private Place place = null;
        /**
         * Saved when the fragment is hidden and given to the layout manager in onCreateView, so a
         * rebuilt list starts at the same row with the same pixel offset.
         */
        private int scrollPosition = 0;
        private float scrollOffset = 0;
        /**
         * Dialog used only by the loyalty flows, kept apart from the inherited progressDialog used
         * by special hours and referrals; showLoyaltyProgress creates it and each loyalty outcome
         * dismisses it.
         */
        private ProgressDialog progressDialog4;

        /**
         * The number is stored under "num" in the arguments Bundle, which the framework keeps when
         * it recreates the fragment, unlike constructor parameters.
         */
        static ProvidersFragment newInstance(int num) {
            ProvidersFragment fragment = new ProvidersFragment();

            Bundle args = new Bundle();
            args.putInt("num", num);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Registers the user in the place loyalty program named by the service, then saves the
         * returned loyalty and opens the loyalty screen. The flags are passed through unchanged to
         * openLoyaltyActivity, where openLoyaltyImmediately set to true selects
         * LoyaltyWelcomeActivity. Both callers pass true and true.
         */
        private void addLoyalty(Service service, boolean openLoyaltyImmediately, boolean isNewLoyaltyUser) {
            showLoyaltyProgress();
            // The request carries the current place field, so place must already be set, as
            // openLoyalty does before any lookup starts.
            AddUserLoyaltyRequestData addUserLoyaltyRequestData = new AddUserLoyaltyRequestData(PetPartnerActivity.currentUserId, service.placeLoyalty_PlaceLoyaltyId, place);

            // The session is restored before the repository call when the static access token is
            // empty or expired; the repository call itself is made on both paths.
            if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isTokenExpired(getContext())) {
                PetPartnerActivity.restoreSession(getContext());
            }

            LoyaltyRepository addLoyaltyRepository = new LoyaltyRepository();
            addLoyaltyRepository.addUserLoyalty(new Callback<UserLoyaltyDataResponse>() {
                @Override
                public void onResponse(Call<UserLoyaltyDataResponse> call, Response<UserLoyaltyDataResponse> response) {
                    // On success the mapped UserLoyalty is saved locally before the screen opens,
                    // so a later findUserLoyalty for the same program finds it and skips the
                    // server round trip.
                    if (response.isSuccessful()) {
                        UserLoyaltyMapper mapper = new UserLoyaltyMapper();
                        UserLoyaltyDataResponse userLoyaltyDataResponse = response.body();
                        UserLoyalty userLoyalty = mapper.map(userLoyaltyDataResponse);
                        dataRepository.save(userLoyalty);
                        openLoyaltyActivity(userLoyaltyDataResponse, openLoyaltyImmediately, isNewLoyaltyUser);
                    } else {
                        // The dialog is dismissed before the error dialog appears; on success
                        // openLoyaltyActivity dismisses it instead.
                        if (progressDialog4 != null && progressDialog4.isShowing()) {
                            progressDialog4.dismiss();
                        }
                        showServerError();
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyDataResponse> call, Throwable t) {
                    CrashLogger.warn(getClass(), "Add User Loyalty Failed!");
                    if (progressDialog4 != null && progressDialog4.isShowing()) {
                        progressDialog4.dismiss();
                    }
                    showServerError();
                }
            }, PetPartnerActivity.currentUserId, addUserLoyaltyRequestData);
        }

        /**
         * Prunes specials of a loyalty program from local storage by comparing what is stored with
         * what the server just sent. The stored PlaceLoyalty is read from the repository, not
         * taken from the incoming object, so this must run before the incoming loyalty is saved.
         */
        private void removeExpiredSpecials(UserLoyalty userLoyalty) {
            //check for expired specials
            Calendar now = Calendar.getInstance();

            if (userLoyalty != null && userLoyalty.getPlaceLoyalty() != null) {
                PlaceLoyalty placeLoyalty = this.dataRepository.getPlaceLoyalty(userLoyalty.getPlaceLoyaltyId());
                if (placeLoyalty != null) {
                    List<PlaceSpecial> placeSpecials = placeLoyalty.getPlaceSpecials();
                    if (placeSpecials != null) {
                        List<PlaceSpecial> updatedSpecials = userLoyalty.getPlaceLoyalty().getPlaceSpecials();
                        // A null or empty list from the server deletes every stored special of
                        // that program; otherwise only stored specials whose end time has passed
                        // are removed.
                        if (updatedSpecials == null || updatedSpecials.isEmpty()) {
                            //if server didn't send specials list, remove all of the old specials
                            for (PlaceSpecial placeSpecial : placeSpecials) {
                                this.dataRepository.deletePlaceSpecial(placeSpecial);
                            }
                        } else {
                            Calendar cal;
                            for (PlaceSpecial placeSpecial : placeSpecials) {
                                // An end time one minute before now makes cal.before(now) true and
                                // the special is deleted; an end time that DateUtils cannot turn
                                // into a Calendar gives null, and that special is kept.
                                cal = DateUtils.toCalendar(placeSpecial.getEndDateTime());
                                if (cal != null) {
                                    if (cal.before(now)) {
                                        this.dataRepository.deletePlaceSpecial(placeSpecial);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reads place.name for the message, so it needs the place field to be non-null when it
         * runs.
         */
        private void showServerError() {
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .s("Server Error")
                    .j(String.format(Locale.getDefault(),"Cannot find Loyalty for %s", place.name))
                    .p("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * Refreshes the displayed places from the server. In place mode it fetches the place and
         * then its framework, and in list mode it fetches all of the user's places. Every outcome
         * stops the pull-to-refresh spinner; success paths call finishLoading, while network
         * failures call setLoadSuccess(false).
         */
        private void loadPlaces() {
            // A null adapter lets loading start; with an adapter, canLoad decides, which keeps
            // overlapping loads from starting while one is in progress as the adapter tracks it.
            if (this.adapter == null || this.adapter.canLoad()) {
                PetPartnerApi api = ApiClient.getApi();
                if (place != null) {
                    // Two chained calls: the framework is requested only after the place arrives,
                    // and the list changes only when both succeed with a body, so a place without
                    // its framework is never shown or saved.
                    api.getPlace(this.place.placeId).enqueue(new Callback<Place>() {
                        @Override
                        public void onResponse(Call<Place> call, Response<Place> response) {
                            if (response.isSuccessful()) {
                                final Place updatedPlace = response.body();

                                ApiClient.getApi().getFramework(updatedPlace.placeId).enqueue(new Callback<Framework>() {
                                    @Override
                                    public void onResponse(Call<Framework> call, Response<Framework> response) {
                                        if (response.isSuccessful()) {
                                            if (response.body() != null) {
                                                Framework f = response.body();
                                                updatedPlace.framework = f;

                                                dataRepository.save(updatedPlace);

                                                if (places == null)
                                                    places = new ArrayList<>();

                                                // The list is cut to exactly one element, the
                                                // refreshed place, before the adapter gets it.
                                                places.clear();
                                                places.add(updatedPlace);

                                                adapter.addPlace(updatedPlace);
                                            }
                                        }

                                        // This cleanup also runs when the framework response
                                        // failed or had no body, so the spinner stops even when
                                        // nothing was shown.
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }

                                        if (adapter != null) {
                                            adapter.finishLoading();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Framework> call, Throwable t) {
                                        // A failed framework request marks the load as
                                        // unsuccessful instead of finishing it, so the adapter can
                                        // tell a network error from a finished load.
                                        if (swipeRefreshLayout != null) {
                                            swipeRefreshLayout.setRefreshing(false);
                                        }

                                        if (adapter != null) {
                                            adapter.setLoadSuccess(false);
                                        }
                                    }
                                });
                            } else {
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                if (adapter != null) {
                                    adapter.finishLoading();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Place> call, Throwable t) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (adapter != null) {
                                adapter.setLoadSuccess(false);
                            }
                        }
                    });
                } else {
                    // In list mode the response feeds both local storage and the adapter; with a
                    // response that was not successful nothing is saved and the current rows
                    // remain.
                    api.getUserPlaces(PetPartnerActivity.currentUserId).enqueue(new Callback<List<Place>>() {
                        @Override
                        public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                            if (response.isSuccessful()) {
                                List<Place> placeList = response.body();
                                // savePlaces rewrites the stored places in the background, while
                                // the adapter is updated straight from the response.
                                savePlaces(placeList);
                                updateAdapter(placeList);

                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                if (adapter != null) {
                                    adapter.finishLoading();
                                }
                            } else {
                                if (swipeRefreshLayout != null) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }

                                if (adapter != null) {
                                    adapter.finishLoading();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<List<Place>> call, Throwable t) {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (adapter != null) {
                                adapter.setLoadSuccess(false);
                            }
                        }
                    });
                }
            }
        }

        /**
         * Loads date-specific opening hours for the place given by placeId and applies today's
         * entry to the place shown. Without a positive placeId it only dismisses any visible
         * dialog. The response is used only when placeHoursEnabled is true and the call succeeds.
         */
        private void loadSpecialHours() {
            if (placeId > 0) {
                // A new dialog is shown only when progressDialog already exists and is hidden;
                // with a null field no dialog appears during this load.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(getActivity(), "", "Getting appointment hours...", true);
                    progressDialog.show();
                }

                PetPartnerApi api = ApiClient.getApi();
                api.getSpecialHours(placeId).enqueue(new Callback<List<DayOfYearHours>>() {
                    @Override
                    public void onResponse(Call<List<DayOfYearHours>> call, Response<List<DayOfYearHours>> response) {
                        if (response.isSuccessful() && placeHoursEnabled) {
                            // onResume clears place, so when the response arrives the place is
                            // read again from the repository using placeId.
                            if (place == null && placeId > 0) {
                                Place temp = new Place();
                                temp = dataRepository.findById(temp, placeId);
                                place = temp;
                            }

                            if (place != null) {
                                // Each day is formatted in UTC while now is formatted in the
                                // device zone; an entry stored as midnight UTC keeps its own
                                // calendar day this way, where formatting it in a zone behind UTC
                                // would show the previous day.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US );
                                SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd", Locale.US );
                                sdfGMT.setTimeZone(TimeZone.getTimeZone("UTC"));

                                List<DayOfYearHours> dayOfYearHoursList = response.body();
                                if (dayOfYearHoursList != null && dayOfYearHoursList.size() > 0) {
                                    // After sorting by the natural order of DayOfYearHours, the
                                    // first entry whose day equals today is applied and the break
                                    // stops the search, so later entries for the same day are
                                    // ignored.
                                    Collections.sort(dayOfYearHoursList);

                                    for (DayOfYearHours dayOfYearHours : dayOfYearHoursList) {
                                        Date date = dayOfYearHours.getDayOfYear();
                                        Calendar now = Calendar.getInstance();
                                        if (sdfGMT.format(date).equals(sdf.format(now.getTime()))) {
                                            place.updateSpecialHours(dayOfYearHours);

                                            // The rows are replaced only when places already
                                            // exists, which onStart guarantees; the list becomes
                                            // just this one place.
                                            if (adapter != null && places != null) {
                                                places.clear();
                                                places.add(place);
                                                adapter.clear();
                                                adapter.setPlaces(places);
                                                adapter.notifyDataSetChanged();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            // Cleared after each successful response that passed the gate, so a
                            // later place mode flow has to set place again.
                            place = null;
                        }

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<DayOfYearHours>> call, Throwable t) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String errorMessage = t.getMessage();
                        CrashLogger.debug("GetSpecialHours", "Error: " + errorMessage);
                    }
                });
            } else {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * In place mode the action bar title becomes "Provider". Pulling to refresh shows the
         * spinner and calls checkConnection, which starts the loyalty-then-places load or, when
         * offline, stops the spinner again.
         */
        private void setupRefresh() {
            if (place != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().H("Provider");
            }
            swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.activity_generic_swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefreshLayout.setRefreshing(true);
                    if (!checkConnection()) {
                        return;
                    }
                }
            });
        }

        /**
         * Fetches the user's active loyalties, prunes expired specials, saves each loyalty and
         * then calls loadPlaces on every outcome, so the place list is always requested after
         * loyalty data has had its chance to reach local storage.
         */
        private void loadUserLoyalty() {
            LoyaltyRepository loyaltyRepository = new LoyaltyRepository();
            loyaltyRepository.getUserLoyalty(new Callback<List<UserLoyaltyDataResponse>>() {
                @Override
                public void onResponse(Call<List<UserLoyaltyDataResponse>> call, Response<List<UserLoyaltyDataResponse>> response) {
                    //save any active user loyalty returned
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        loyaltyResponses = response.body();
                        UserLoyaltyMapper userLoyaltyMapper = new UserLoyaltyMapper();
                        for (UserLoyaltyDataResponse userLoyaltyDataResponse : loyaltyResponses) {
                            UserLoyalty ul = userLoyaltyMapper.map(userLoyaltyDataResponse);
                            // Pruning must come before save, because removeExpiredSpecials
                            // compares against the loyalty that is stored before this response
                            // overwrites it.
                            removeExpiredSpecials(ul);
                            dataRepository.save(ul);
                        }
                        int size = response.body().size();
                        CrashLogger.info(getClass(), "Retrieved " + size + " active user loyalty programs");

                    } else {
                        CrashLogger.info(getClass(), "Call succeeded but no active user loyalty programs");
                    }
                    loadPlaces();
                }

                @Override
                public void onFailure(Call<List<UserLoyaltyDataResponse>> call, Throwable t) {
                    //call failed to return anything; can still proceed with loadPlaces
                    CrashLogger.warn(getClass(), "Call failed to retrieve existing loyalty");
                    loadPlaces();
                }
            }, PetPartnerActivity.currentUserId);
        }

        /**
         * Writes the server list into the session user, the local places list and the adapter. A
         * non-empty list replaces both lists fully; a null or empty list leaves them untouched and
         * is only handed to the adapter.
         */
        private void updateAdapter(List<Place> placeList) {
            if (placeList != null && !placeList.isEmpty()) {
                // Keeping currentUser.places in step lets the next onStart and the duplicate check
                // in addProviderByReferral use this list without a server call.
                if (currentUser != null) {
                    if (currentUser.places == null) {
                        currentUser.places = new ArrayList<>();
                    }
                    currentUser.places.clear();
                    currentUser.places.addAll(placeList);
                }

                places.clear();
                places.addAll(placeList);

                // With 0 or 1 row shown the adapter gets a full setPlaces and the list scrolls to
                // the top; with 2 or more rows it goes through updatePlaces. An adapter showing
                // one row that receives five places takes the first path.
                if (adapter.getItemCount() <= 1) {
                    adapter.setPlaces(placeList);
                    recyclerView.scrollToPosition(0);
                } else {
                    adapter.updatePlaces(placeList);
                }

                // When the adapter's data source holds exactly one entry the adapter is set on the
                // RecyclerView again, as the add paths also do for an empty adapter.
                if (adapter.dataSource.count() == 1) {
                    recyclerView.setAdapter(adapter);
                }
            } else {
                adapter.updatePlaces(placeList);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Looks up the loyalty for one service on the server, because it was not in local storage.
         * A matching program is saved and opened; when the user has none, or none that matches,
         * addLoyalty enrolls the user. With a null service each returned loyalty is only saved.
         */
        private void fetchLoyaltyForService(Service service) {
            showLoyaltyProgress();

            //retrieve latest user loyalties and look for loyaltyId match
            if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isTokenExpired(getContext())) {
                PetPartnerActivity.restoreSession(getContext());
            }

            LoyaltyRepository loyaltyRepository = new LoyaltyRepository();
            loyaltyRepository.getUserLoyalty(new Callback<List<UserLoyaltyDataResponse>>() {
                @Override
                public void onResponse(Call<List<UserLoyaltyDataResponse>> call, Response<List<UserLoyaltyDataResponse>> response) {
                    //save any active user loyalty returned
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        loyaltyResponses = response.body();
                        UserLoyaltyMapper userLoyaltyMapper = new UserLoyaltyMapper();
                        UserLoyalty matchedLoyalty = null;
                        UserLoyalty existingLoyalty;
                        boolean matchFound = false;
                        for (UserLoyaltyDataResponse userLoyaltyDataResponse : loyaltyResponses) {
                            existingLoyalty = userLoyaltyMapper.map(userLoyaltyDataResponse);
                            if (service != null) {
                                // Matching is by place loyalty id; each match saves and opens a
                                // screen, so two matching entries would open two screens.
                                if (service.placeLoyalty_PlaceLoyaltyId == existingLoyalty.getPlaceLoyaltyId()) {
                                    matchedLoyalty = existingLoyalty;
                                    dataRepository.save(matchedLoyalty);
                                    // The stored model is mapped back to the response form for the
                                    // Bundle; passing true as isNewLoyalty selects
                                    // LoyaltyWelcomeActivity, and isNewLoyaltyUser is false
                                    // because the user is already enrolled.
                                    openLoyaltyActivity(userLoyaltyMapper.map(matchedLoyalty), true, false);
                                    matchFound = true;
                                }
                            } else {
                                //no service, so just add loyalty to database
                                dataRepository.save(existingLoyalty);
                            }
                        }
                        // Runs only after the whole list is checked, so enrolment happens once,
                        // and only when no entry matched.
                        if (!matchFound && service != null) {
                            //user has other active loyalty but not this one..so user is new to this loyalty
                            addLoyalty(service, true, true);
                        }
                        int size = response.body().size();
                        CrashLogger.info(getClass(), "Retrieved " + size + " active user loyalty programs");
                    } else {
                        CrashLogger.info(getClass(), "Call succeeded but no active user loyalty programs");
                        //failed to retrieve any existing loyalties, so have to add this one
                        addLoyalty(service, true, true);
                    }
                }

                @Override
                public void onFailure(Call<List<UserLoyaltyDataResponse>> call, Throwable t) {
                    CrashLogger.warn(getClass(), "Call failed to retrieve existing loyalty");
                    if (progressDialog4 != null && progressDialog4.isShowing()) {
                        progressDialog4.dismiss();
                    }

                    showServerError();
                }
            }, PetPartnerActivity.currentUserId);
        }

        /**
         * Needs an attached activity to build the dialog; while one is already showing no second
         * dialog is created, so the nested calls from fetchLoyaltyForService to addLoyalty reuse
         * the same dialog.
         */
        private void showLoyaltyProgress() {
            if (getActivity() != null) {
                if (progressDialog4 == null || !progressDialog4.isShowing()) {
                    progressDialog4 = new ProgressDialog(getContext());
                    progressDialog4.setMessage("Retrieving Loyalty Data...");
                    progressDialog4.show();
                }
            }
        }

        /**
         * Dismisses the loyalty dialog and starts LoyaltyWelcomeActivity when isNewLoyalty is true
         * and LoyaltyActivity otherwise. With a null response a warning is logged and the screen
         * starts with an empty Bundle and currentPlace unchanged.
         */
        private void openLoyaltyActivity(UserLoyaltyDataResponse userLoyaltyDataResponse, boolean isNewLoyalty, boolean isNewLoyaltyUser) {
            if (progressDialog4 != null) {
                progressDialog4.dismiss();
            }
            Intent loyaltyIntent;
            if (!isNewLoyalty) {
                loyaltyIntent = new Intent(getContext(), LoyaltyActivity.class);
            } else {
                loyaltyIntent = new Intent(getContext(), LoyaltyWelcomeActivity.class);
            }

            Bundle bundle = new Bundle();

            if (userLoyaltyDataResponse != null) {
                bundle.putParcelable("userLoyaltyDataResponse", userLoyaltyDataResponse);
                bundle.putBoolean("isNewLoyaltyUser", isNewLoyaltyUser);
                // currentPlace is set only when loyalty data is present, copying the place the
                // flow was opened for.
                currentPlace = place;
            } else {
                CrashLogger.warn(this.getClass(), "loyaltyActivityStarted with no loyalty data!");
            }
            loyaltyIntent.putExtras(bundle);

            startActivity(loyaltyIntent);
        }

        private void savePlaces(List<Place> placeList) {
            // The stored places are cleared here only when no SavePlacesTask is pending or
            // running. Each call queues its own task, and the tasks run one at a time in order.
            if ( savePlacesTask == null
                    || savePlacesTask.getStatus() == AsyncTask.Status.FINISHED
                    || savePlacesTask.isCancelled()) {
                dataRepository.clearPlaces();
            }
            // Every call starts a new task with the whole list; the field is overwritten, so the
            // next status check only sees the latest task.
            savePlacesTask = new SavePlacesTask();
            savePlacesTask.execute(placeList);
        }

        /**
         * Reads the host activity's intent: a positive placeId puts the fragment into place mode,
         * and openLoyalty set to true also opens the loyalty screen of each Loyalty service of
         * that place.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The fragment instance survives configuration changes, so places, place and the
            // scroll fields keep their values; onStart depends on this to tell a first start from
            // a restart.
            this.setRetainInstance(true);

            setHasOptionsMenu(true);

            loyaltyResponses = new ArrayList<>();

            Bundle info = getActivity().getIntent().getExtras();

            if (info != null) {
                placeId = info.getLong("placeId", -1);

                final boolean openLoyalty = info.getBoolean("openLoyalty", false);

                if (placeId > 0) {
                    // The repository is set up here only for the place path; the list path relies
                    // on it being available by the time onStart calls getPlaces.
                    initDataRepository();

                    Place savedPlace = new Place();
                    savedPlace = dataRepository.findById(savedPlace, placeId);
                    place = savedPlace;
                    ((AppCompatActivity)getActivity()).getSupportActionBar().y(true);

                    getActivity().setProgressBarIndeterminateVisibility(false);

                    // openLoyalty runs once per Loyalty service, so a place with two such services
                    // starts two lookups.
                    if (place != null && openLoyalty) {
                        if (place.framework != null) {
                            for (Service service : place.framework.services) {
                                if (service.type == Service.ServiceType.Loyalty) {
                                    openLoyalty(service, place);
                                }
                            }
                        } else {
                            // A place stored without its framework has its framework fetched
                            // first, then saved so the next visit can use the stored copy.
                            ApiClient.getApi().getFramework(this.placeId).enqueue(new Callback<Framework>() {
                                @Override
                                public void onResponse(Call<Framework> call, Response<Framework> response) {
                                    if (response.isSuccessful()) {
                                        Framework placeFramework = response.body();

                                        // onResume may have cleared place before this callback
                                        // runs, so it is read again from the repository by
                                        // placeId.
                                        if (place == null) {
                                            if (dataRepository != null) {
                                                place = dataRepository.findById(new Place(), placeId);
                                            }
                                        }
                                        place.framework = placeFramework;
                                        dataRepository.save(place);

                                        // The adapter, built in onCreateView, is reset to show
                                        // only this place with its new framework.
                                        adapter.clear();
                                        adapter.addPlace(place);
                                        adapter.notifyDataSetChanged();

                                        for (Service service : place.framework.services) {
                                            if (service.type == Service.ServiceType.Loyalty) {
                                                openLoyalty(service, place);
                                            }
                                        }
                                    }
                                }
                                @Override
                                public void onFailure(Call<Framework> call, Throwable t) {
                                    // The flag is set by deletePlace; a place removed from the
                                    // user's list gets an explanation instead of a silent failure.
                                    if (place != null && place.deletedFromUserPlaces) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(place.name + " has been removed from your providers. Please re-add them to see your loyalty data.");
                                        builder.setPositiveButton("OK", (dialog, which) -> {
                                            dialog.dismiss();
                                        });
                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    }

                                    String errorMessage = t.getMessage();
                                    CrashLogger.error("ProvidersFragmentActivity", "Error retrieving framework" + errorMessage);
                                }
                            });
                        }
                    }
                }
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The add-provider menu is created only in list mode; place mode has no add item.
            if (place == null) {
                inflater.inflate(R.menu.providers_tab_menu, menu);
            }
        }

        /**
         * Inflates the list, reads the care credit flag and builds a fresh ProviderAdapter on each
         * call; the adapter's mode is fixed by whether place is set at this point.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.providers_screen, container, false);
            careCreditEnabled = remoteConfig.getString("enableCareCredit2_Android").equals("1");

            recyclerView = null;
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_providers);
            recyclerView.setHasFixedSize(true);
            if (recyclerView != null) {
                final boolean isPlaceMode = (place != null);

                recyclerView.setHasFixedSize(true);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.B2(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                // Restores the position and pixel offset saved by setUserVisibleHint; both are 0
                // on first creation, which starts at the top.
                layoutManager.A2(scrollPosition, (int)scrollOffset);

                adapter = new ProviderAdapter(getActivity(), this, isPlaceMode, careCreditEnabled);
                recyclerView.setAdapter(adapter);
            }

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Request code 1 is what onActivityResult checks to add the provider chosen in
            // SearchProvidersActivity.
            switch (item.getItemId()) {
                case R.id.item_providers_add:
                    Intent intent = new Intent(getContext(), SearchProvidersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("origin", "navbar button");
                    startActivityForResult(intent, 1);
                    return true;

                // The up button closes the host activity rather than navigating within it.
                case android.R.id.home:
                    getActivity().finish();
                    return true;

                default:
                    return super.onOptionsItemSelected(item);
            }
        }

        /**
         * Handles only code 104, the CALL_PHONE request made by callProvider; granting needs no
         * action here, so the user taps call again.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            switch (requestCode) {
                case 104: {
                    if (grantResults.length > 0
                            && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                        // After a denial, a false result from shouldShowRequestPermissionRationale
                        // leads to the permission-denied dialog, and a true result to the
                        // rationale dialog that can ask again with the same code.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            ((PetPartnerActivity)getActivity()).showPermissionDeniedDialog(getActivity(), permissions[0]);
                        } else {
                            ((PetPartnerActivity)getActivity()).showPermissionRationale(getActivity(), requestCode, permissions[0]);
                        }

                    }
                    return;
                }
            }
        }

        /**
         * Clearing place here runs after onStart has used it to fill the list, so later reads of
         * place see null unless openLoyalty or loadSpecialHours sets it again.
         */
        @Override
        public void onResume() {
            super.onResume();
            place = null;
        }

        /**
         * Fills the list on first start and re-applies the kept list on later starts, then loads
         * special hours when enabled; super.onStart runs last.
         */
        @Override
        public void onStart() {
            placeHoursEnabled = remoteConfig.getString("UsePlaceHoursService").equals("1");

            // A null list means this is the first start for this fragment instance; the retained
            // instance keeps the list across later starts.
            if (places == null) {
                places = new ArrayList<>();

                setupRefresh();

                // In place mode the list is just the place read in onCreate, and no server refresh
                // is started here.
                if (this.place != null) {
                    places.add(this.place);
                    this.adapter.addPlace(this.place);
                } else {
                    // The session user is restored from storage when the inherited field is empty,
                    // so its cached places can be shown before any network call.
                    if (currentUser == null) {
                        currentUser = PetPartnerActivity.restoreSession(getActivity().getApplicationContext());
                    }

                    if (currentUser != null && currentUser.places != null && currentUser.places.size() > 0) {
                        places.addAll(currentUser.places);
                    } else {
                        // With no cached user places, the repository's stored places, requested
                        // with a count of 20, are shown instead.
                        places.addAll(dataRepository.getPlaces(20));
                    }
                    if (adapter != null) {
                        adapter.setPlaces(places);
                    }

                    // Starts the loyalty-then-places refresh; offline it just stops the spinner
                    // and leaves the cached rows.
                    checkConnection();
                }
            } else {
                setupRefresh();

                if (adapter != null) {
                    adapter.setPlaces(places);
                }
            }

            if (placeHoursEnabled) {
                loadSpecialHours();
            }

            super.onStart();
        }

        /**
         * Becoming visible triggers a connection check and reload; becoming hidden records the
         * first visible row and how far its top edge is shifted.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser) {
                if (!checkConnection()) {
                    return;
                }

            } else if (!isVisibleToUser) {
                if (recyclerView != null) {
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // With row 3 partly scrolled so its top is 40 pixels above the list,
                    // scrollPosition becomes 3 and scrollOffset -40, values onCreateView later
                    // uses.
                    int i = llm.findFirstVisibleItemPosition();
                    View v = llm.C(i);
                    float offset = 0;
                    if (v != null) {
                        offset = v.getTop();
                    }

                    scrollPosition = i;
                    scrollOffset = offset;
                }
            }
        }

        /**
         * Extends the base check: offline it stops the spinner and returns false; online it
         * refreshes an empty or expired token first and then starts loadUserLoyalty, which in turn
         * calls loadPlaces.
         */
        @Override
        public boolean checkConnection() {
            if (!super.checkConnection()) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return false;
            }

            if (accessToken.isEmpty() || PetPartnerActivity.isTokenExpired(getContext())) {
                PetPartnerActivity.refreshToken(getContext(), new Runnable() {
                    @Override
                    public void run() {
                        loadUserLoyalty();
                    }
                });
            } else {
                loadUserLoyalty();
            }

            // Returns as soon as loading is started, not when it finishes; callers only learn
            // whether the device was online.
            return true;
        }

        /**
         * Asks for confirmation and places a call to the service number, or to the place number
         * when the service has none. Without the telephony feature it shows a notice, and without
         * the CALL_PHONE permission it requests it under code 104 and returns without calling.
         */
        public void callProvider(final Place place, final Service service) {
            AnalyticsTracker.logEvent(getContext(), getString(R.string.ga_services_category), getString(R.string.ga_call_action), String.valueOf(place.placeId));
            boolean hasTelephone = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

            if (hasTelephone) {
                if (!((PetPartnerActivity)getActivity()).hasPermission(Manifest.permission.CALL_PHONE)) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 104);
                    return;
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

                // The same rule picks the number in the dialog title and in the dial intent, so
                // the user confirms the number that is dialed.
                if (service != null && !TextUtils.isEmpty(service.phoneNumber)) {
                    builder.s(service.phoneNumber);
                } else {
                    builder.s(place.phoneNumber);
                }

                builder.m("Call", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_CALL);

                        if (service != null && !TextUtils.isEmpty(service.phoneNumber)) {
                            intent.setData(Uri.parse("tel:" + service.phoneNumber));
                        } else {
                            intent.setData(Uri.parse("tel:" + place.phoneNumber));
                        }

                        startActivity(intent);

                        dialog.dismiss();
                    }
                });
                builder.p("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                androidx.appcompat.app.AlertDialog alert = builder.a();
                alert.show();
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.s("Cannot Call");
                builder.j("Sorry you cannot make phone calls with this device");
                builder.p("Ok", null);
                builder.show();
            }
        }

        /**
         * Builds one query from the address parts, skipping empty city, state and zip code. With
         * address1 "X", no city and zip "Y" the text is "X,Y", which Uri.encode turns into
         * "X%2CY". Zoom level 13 is fixed. The intent names a specific maps component, and nothing
         * happens when canHandleIntent returns false.
         */
        public void openMap(final Place place) {
            AnalyticsTracker.logEvent(getContext(), getString(R.string.ga_select_providers_category), getString(R.string.ga_place_clicked_action), String.valueOf(place.placeId));
            String address = place.address1;
            if (!TextUtils.isEmpty(place.city)) {
                address += ("," + place.city);
            }

            if (!TextUtils.isEmpty(place.state)) {
                address += ("," + place.state);
            }

            if (!TextUtils.isEmpty(place.zipCode)) {
                address += ("," + place.zipCode);
            }

            String uri = "http://maps.google.com/maps?q=" + Uri.encode(address) + "&z=13";

            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));

            if (canHandleIntent(intent)) {
                startActivity(intent);
            }
        }

        /**
         * Place mode returns early; otherwise a confirmation dialog passes the place id and the
         * adapter position to deletePlace.
         */
        public void confirmRemovePlace(final Place place, final int position) {
            if (this.place != null) { //we're in place mode so no delete
                return;
            }

            AnalyticsTracker.logEvent(getContext(), getString(R.string.ga_select_providers_category), getString(R.string.ga_delete_provider_action), String.valueOf(place.placeId));
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.j("Remove " + place.name + "?");
            builder.p("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePlace(place.placeId, position);
                    dialog.dismiss();
                }
            });
            builder.m("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            androidx.appcompat.app.AlertDialog alertDialog = builder.a();
            alertDialog.show();
        }

        /**
         * Logs the click with the place id as value, then hands the place to ActivityLauncher to
         * open the appointment request.
         */
        public void openRequestAppointment(Place place) {
            AnalyticsTracker.logValueEvent(getContext(), getString(R.string.ga_services_category), getString(R.string.ga_service_clicked_action), getString(R.string.ga_request_appointment_label), place.placeId);
            ActivityLauncher.launchRequestAppointment(getActivity(), place);
        }

        /**
         * Logs the click with the service id as value and opens the service's web link through
         * BrowserUtils.
         */
        public void openWebsite(Service service) {
            AnalyticsTracker.logValueEvent(getContext(), getString(R.string.ga_services_category), getString(R.string.ga_service_clicked_action), getString(R.string.ga_website_label), service.serviceId);
            BrowserUtils.openUrl(getContext(), service.webLink);
        }

        /**
         * Adds a provider from its referral code. It returns at once when offline and shows a
         * "Duplicate Code" dialog when a place in the user's list already has that code. On
         * success the place is saved, shown first and then refreshed with loadPlaces.
         */
        public void addProviderByReferral(int referralCode) {
            if (!isOnline()) {
                return;
            }

            if (this.currentUser.places == null) {
                this.currentUser.places = new ArrayList<>();
            }
            List<Place> myPlaces = this.currentUser.places;

            // The check uses currentUser.places, so it only catches duplicates already in the
            // session user's list; that list is created empty if it was null.
            for (Place place : myPlaces) {
                if (place.referralCode == referralCode) {
                    androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                    builder1.s("Duplicate Code");
                    builder1.j("You've already added this place");
                    builder1.p("Ok", null);
                    builder1.show();
                    return;
                }
            }

            progressDialog = ProgressDialog.show(getActivity(), "", "Adding Provider...", true);

            final PetPartnerApi api = ApiClient.getApi();
            PlaceDTO referredPlace = new PlaceDTO();
            referredPlace.referralCode = referralCode;

            api.addUserPlace(currentUserId, referredPlace).enqueue(new Callback<Place>() {
                @Override
                public void onResponse(Call<Place> call, Response<Place> response) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (response.isSuccessful()) {
                        final Place storedPlace = response.body();

                        dataRepository.save(storedPlace);

                        // The new place goes to the front of the session user's list, and the
                        // adapter gets it even when it was empty, in which case the adapter is set
                        // on the RecyclerView again.
                        if (places != null) {
                            currentUser.places.add(0, storedPlace);

                            if (adapter.dataSource.count() == 0) {
                                adapter.addPlace(storedPlace);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.addPlace(storedPlace);
                            }

                            adapter.notifyDataSetChanged();
                        }

                        // A full refresh follows the local insert, so the rows end up matching the
                        // server list.
                        loadPlaces();

                        if (origin != null) {
                            AnalyticsTracker.logValueEvent(getContext(), getString(R.string.ga_provider_added2_category), getString(R.string.ga_using_referral_code_action), "from " + origin, 1);
                        }

                        AnalyticsTracker.logValueEvent(getContext(), getString(R.string.ga_provider_added_category), getString(R.string.ga_using_referral_code_action), storedPlace.name, storedPlace.placeId);
                    }
                }

                @Override
                public void onFailure(Call<Place> call, Throwable t) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    showError("ProvidersFragmentActivity - AddUserPlace", t);
                }
            });
        }

        /**
         * EmailSender raises IllegalArgumentException for input it rejects; that case shows a
         * toast, logs a warning and records an analytics event with this fragment's placeId.
         */
        public void emailProvider(Service service) {
            try {
                EmailSender.sendEmail(getContext(), currentUser, service, dataRepository);
            } catch (IllegalArgumentException e) {
                Toast.makeText(getContext(), "Unable to e-mail provider", Toast.LENGTH_SHORT).show();
                CrashLogger.warn(this.getClass(), "Email Provider Failed: " + e.getMessage());
                AnalyticsTracker.logValueEvent(getContext(), getString(R.string.ga_select_providers_category), "Email Provider", "Invalid Email", placeId);
            }
        }

        /**
         * Sets place first, because the lookup, enrolment and screen launch that follow all read
         * it. A loyalty found in local storage opens LoyaltyActivity directly; otherwise
         * fetchLoyaltyForService asks the server.
         */
        public void openLoyalty(Service service, Place place) {
            this.place = place;

            UserLoyaltyDataResponse userLoyalty = findUserLoyalty(service.placeLoyalty_PlaceLoyaltyId);
            if (userLoyalty == null) {
                fetchLoyaltyForService(service);
            } else {
                openLoyaltyActivity(userLoyalty, false, false);
            }
        }

        /**
         * Removes a place on the server and then locally. The position comes from the confirmation
         * dialog, so the adapter removes the row that was on screen then.
         */
        public void deletePlace(long placeToDelete, final int position) {
            if (!isOnline()) {
                return;
            }

            getActivity().setProgressBarIndeterminateVisibility(true);

            PetPartnerApi api = ApiClient.getApi();
            api.deleteUserPlace(currentUserId, placeToDelete).enqueue(new Callback<Place>() {
                @Override
                public void onResponse(final Call<Place> call, Response<Place> response) {
                    if (response.isSuccessful()) {
                        final Place deletedPlace = response.body();
                        // List.remove uses equals, so the place leaves currentUser.places and
                        // places only if the returned Place equals the stored entry.
                        currentUser.places.remove(deletedPlace);
                        deletedPlace.deletedFromUserPlaces = true;     //if this place fails to return a framework when fetching loyalty details, let the user know
                        dataRepository.save(deletedPlace);

                        if (adapter != null) {
                            places.remove(deletedPlace);
                            adapter.removePlace(position);
                        }
                    }

                    getActivity().setProgressBarIndeterminateVisibility(false);
                }

                @Override
                public void onFailure(Call<Place> call, Throwable t) {
                    getActivity().setProgressBarIndeterminateVisibility(false);

                    showError("ProvidersFragmentActivity - DeleteUserPlace", t);
                }
            });
        }

        /**
         * Two lookups: the place loyalty by its id, then the user loyalty it points to. A missing
         * record at either step returns null, which makes openLoyalty go to the server.
         */
        public UserLoyaltyDataResponse findUserLoyalty(long placeLoyaltyId) {
            UserLoyaltyMapper mapper = new UserLoyaltyMapper();
            PlaceLoyalty placeLoyalty = dataRepository.getPlaceLoyalty(placeLoyaltyId);
            if (placeLoyalty == null) {
                return null;
            } else {
                UserLoyalty userLoyalty = dataRepository.getUserLoyalty(placeLoyalty.getUserLoyaltyId());
                if (userLoyalty == null) {
                    return null;
                } else {
                    return mapper.map(userLoyalty);
                }
            }
        }

        /**
         * Opens the SMS app for the service number only when an activity resolves the sms intent;
         * every other path, including a null service, an empty number or an exception, ends with
         * the "not available" toast and an analytics event.
         */
        public void sendText(Service service) {
            String content = "";
            AnalyticsTracker.logEvent(getActivity(), "Services", "Text Option Clicked", content);

            if (service != null) {
                String phoneNum = service.phoneNumber;

                if (phoneNum != null && !phoneNum.isEmpty()) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", service.phoneNumber, null));

                        PackageManager packageManager = getActivity().getPackageManager();
                        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        boolean isSafe = resolveInfos != null && resolveInfos.size() > 0;

                        if (isSafe) {
                            startActivity(intent);
                            AnalyticsTracker.logEvent(getActivity(), "Services", "Send Text", "Presented");
                            return;
                        }
                    } catch (Exception e) {
                        AnalyticsTracker.logError("Services - Unable to open SMS app", e.getMessage());
                    }
                }
            }

            Toast.makeText(getActivity(), "This function is not available on this device.", Toast.LENGTH_LONG).show();
            AnalyticsTracker.logEvent(getActivity(), "Services", "Send Text", "Unable to open SMS app");
        }

        /**
         * Handles the result of SearchProvidersActivity under code 1: the chosen place is read
         * from local storage, added at the top and followed by a full refresh.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case 1: {
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                // Bundle.getLong returns 0 when the key is missing; the repository
                                // lookup for that id then decides whether a row is added, and
                                // loadPlaces runs either way.
                                final long placeId = extras.getLong("placeId");

                                Place t = new Place();

                                Place place = dataRepository.findById(t, placeId);
                                if (place != null) {
                                    if (adapter.dataSource.count() == 0) {
                                        places.add(0, place);
                                        adapter.addPlace(place);
                                        recyclerView.setAdapter(adapter);
                                    } else {
                                        places.add(0, place);
                                        adapter.addPlace(place);
                                    }

                                    adapter.notifyDataSetChanged();
                                }

                                loadPlaces();
                            }
                        }
                    }
                    break;
                }
            }
        }

        /**
         * Saves a place list to local storage off the main thread, then, when place hours are
         * enabled, applies today's special hours and refreshes the adapter on the main thread.
         */
        private class SavePlacesTask extends AsyncTask<Object, Object, Boolean> {
            private ArrayList<Place> places = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Object... objects) {
                // The list arrives as the first execute argument, from savePlaces.
                this.places = (ArrayList<Place>)objects[0];

                // Clears the stored places again inside the task, so each task rewrites the stored
                // list to its own content.
                dataRepository.clearPlaces();

                for (Place place : this.places) {
                    dataRepository.savePlaceDetails(place);

                    dataRepository.savePlaceContent(place);

                    // Each place from the server is stored as still in the user's list, clearing
                    // any flag deletePlace set earlier.
                    place.deletedFromUserPlaces = false;
                    dataRepository.save(place);

                    dataRepository.savePlaceSpecials(place);
                    dataRepository.savePlaceServices(place);
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean successfulSave) {
                super.onPostExecute(successfulSave);

                if (placeHoursEnabled) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    sdfGMT.setTimeZone(TimeZone.getTimeZone("UTC"));

                    if (this.places != null && this.places.size() > 0) {
                        for (Place place : this.places) {
                            if (place.dayOfYearHours != null && place.dayOfYearHours.size() > 0) {
                                Collections.sort(place.dayOfYearHours);
                                for (DayOfYearHours dayOfYearHours : place.dayOfYearHours) {
                                    Date date = dayOfYearHours.getDayOfYear();
                                    Calendar now = Calendar.getInstance();
                                    // Same rule as in loadSpecialHours: the day is formatted in
                                    // UTC, today in the device zone, and the first sorted match is
                                    // applied.
                                    if (sdfGMT.format(date).equals(sdf.format(now.getTime()))) {
                                        place.updateSpecialHours(dayOfYearHours);
                                        break;
                                    }
                                }
                            }
                        }

                        // The adapter is refreshed a second time with the hour-adjusted places,
                        // after loadPlaces has already shown the raw response.
                        updateAdapter(this.places);
                    }
                }
            }
        }

    }

    /**
     * Sets the container layout and reads the analytics origin on every creation; a fragment is
     * added only on a fresh start, because after recreation the fragment manager already holds the
     * retained fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);

        origin = getIntent().getStringExtra("origin");  //retrieve origin info if sent

        if (savedInstanceState == null) {
            ProvidersFragment fragment = ProvidersFragment.newInstance(level);
            getSupportFragmentManager().m()
                    .b(R.id.simple_fragment, fragment)
                    .j();
        } else {
            level = savedInstanceState.getInt("level");
        }
    }
    /**
     * Stores level so onCreate can read it back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("level", level);
    }

}
