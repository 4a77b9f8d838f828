/*
 * Hosts one provider screen that shows either a single place, chosen by a positive "placeId" extra
 * on the launching intent, or the user's whole provider list, in a RecyclerView driven by
 * ProviderAdapter. The outer activity attaches ProvidersFragment once and keeps the level value
 * across recreation. On start the fragment fills the list from the local database, then
 * refreshData fetches loyalty programs and chains into loadProviders, which loads either one
 * place's framework or the user's places. Both of those server calls are throttled by timestamps
 * kept in SharedPreferencesUtil. Fetched user places are stored by a background SavePlacesTask,
 * and only then does updatePlaceList push them to currentUser, the adapter and the PlaceViewModel.
 * The fragment's fields place, places and adapter are shared and changed by many asynchronous
 * callbacks, so their state at any moment depends on which responses have already arrived.
 */
package com.galmezo.petpartner.view.fragments;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.db.PlaceLoyalty;
import com.galmezo.petpartner.data.models.db.PlaceSpecial;
import com.galmezo.petpartner.data.models.db.ResponseError;
import com.galmezo.petpartner.data.models.db.Service;
import com.galmezo.petpartner.data.models.db.UserLoyalty;
import com.galmezo.petpartner.data.models.db.place.Framework;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours;
import com.galmezo.petpartner.data.models.dto.PlaceDTO;
import com.galmezo.petpartner.data.models.mappers.UserLoyaltyMapper;
import com.galmezo.petpartner.data.models.requests.AddUserLoyaltyRequestData;
import com.galmezo.petpartner.data.remote.api.PetPartnerAPI;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;
import com.galmezo.petpartner.data.repositories.LoyaltyRepository;
import com.galmezo.petpartner.view.activities.LoyaltyActivity;
import com.galmezo.petpartner.view.activities.LoyaltyWelcomeActivity;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;
import com.galmezo.petpartner.view.activities.SearchProvidersActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import na.PlaceSyncHelper;
import na.PlaceViewModel;

import com.galmezo.petpartner.utils.DateUtils2;
import p9.EmailHelper;
import p9.ErrorParser;

import pa.AppointmentRescheduleHelper;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import navigation.ActivityNavigator;
import navigation.ActivityRequestCode;

import ja.WebLinkLauncher;

import x9.ProviderAdapter;

/**
 * Beyond closing on the Up button, this activity only attaches the fragment on first creation and
 * saves and restores level.
 */
public class ProvidersFragmentActivity extends PetPartnerActivity
{
    /**
     * Written to the saved-state bundle under "level" and read back in onCreate after recreation;
     * on first creation it is passed to ProvidersFragment.newInstance.
     */
    int level = 1;
    /**
     * Static and shared by every instance, so it outlives this screen; it stays "" until a
     * fragment's onCreateView finds both insuranceOptIn and insurancePriceVisible set, and then
     * holds the remote config value "insurance_cached_price_tag".
     */
    public static String insuranceCachedPriceTag = "";
    /** Called when the activity is first created. */

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);

        // A non-null bundle means the FragmentManager is already restoring the earlier fragment,
        // so adding another here would stack a second copy in R.id.simple_fragment; in that case
        // only level is read back.
        if (savedInstanceState == null) {
            final ProvidersFragment friendlyFrag = ProvidersFragment.newInstance(level);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.simple_fragment, friendlyFrag)
                    .commit();
        } else {
            level = savedInstanceState.getInt("level");
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save the instance variables
        outState.putInt("level", this.level);
    }

    /**
     * The screen's logic: list or single-place display, the add, remove and refresh flows, loyalty
     * enrolment and the contact actions. It relies on fields such as db, progressDialog,
     * currentUser, currentUserId and accessToken that are not declared in this class.
     */
    public static class ProvidersFragment extends PetPartnerFragment
    {
        /**
         * Changed in place by onStart, loadSpecialHours, loadProviders and onActivityResult, and
         * replaced outright in onCreateView by the user's place list when no single place is
         * shown.
         */
        private ArrayList<Place> places = new ArrayList<>();
        private RecyclerView recyclerView = null;
        private ProviderAdapter adapter = null;
        private SwipeRefreshLayout swipeRefresh = null;
        /**
         * Stays -1 unless the intent carries a "placeId" extra; any value above 0 makes
         * loadPlaceFromExtras and loadSpecialHours work on that one place.
         */
        private long placeId = -1;
        /**
         * Non-null means the single-place layout is in use: onStart, loadProviders and
         * onCreateView branch on it, and confirmDelete refuses to delete while it is set.
         * openLoyalty also overwrites it with the place whose loyalty is being opened.
         */
        private Place place = null;
        /**
         * Together with scrollOffset, this is captured by setMenuVisibility and restored in
         * onCreateView. Because setRetainInstance keeps the fragment object, both values survive
         * the view being rebuilt.
         */
        private int scrollPosition = 0;
        private float scrollOffset = 0f;
        /**
         * Counts every refreshData call, including calls that canRefresh then blocks.
         */
        private int refreshCount = 0;
        /**
         * True only when loadPlaceFromExtras found the requested placeId in the local database.
         * The single-place branches in onStart and loadProviders need it in addition to a non-null
         * place.
         */
        private boolean placeLoaded = false;
        /**
         * Holds the most recent non-empty loyalty list from the server. loadPlaceFromExtras resets
         * it to an empty list each time a view is created.
         */
        private List<UserLoyaltyDataResponse> loyaltyResponses;
        /**
         * Used only by the loyalty flows and kept apart from progressDialog, which serves adding a
         * provider and loading special hours.
         */
        private ProgressDialog loadingDialog;
        private PlaceViewModel viewModel;
        /**
         * Lets startPlacesTask keep at most one save running at a time; a list that arrives while
         * a task is still pending or running is not started.
         */
        private SavePlacesTask placesTask;

        /**
         * Returns a fragment with no arguments set; everything it shows comes from the host intent
         * and from its own fields.
         */
        static ProvidersFragment newInstance(int level)
        {
            ProvidersFragment f = new ProvidersFragment();

            return f;
        }

        /**
         * Fetches the server's special-hours list for placeId, looks for the entry whose date is
         * today and applies it to place; when one matches, the adapter is rebuilt to show only
         * that place. With no positive placeId, the method just dismisses any visible progress
         * dialog.
         */
        private void loadSpecialHours()
        {
            if(placeId > 0) {
                // A dialog is only shown when progressDialog already exists and is hidden; when it
                // is null no dialog appears, and the dismiss checks further down are no-ops.
                if(progressDialog != null && !progressDialog.isShowing())
                {
                    Activity activity = getActivity();
                    progressDialog = ProgressDialog.show(activity, "", "Getting appointment hours...", true);
                    progressDialog.show();
                }

                PetPartnerAPI api = PetPartnerAPIServiceProvider.getInstance();
                api.GetSpecialHours(placeId).enqueue(new Callback<List<PlaceSpecialHours>>() {
                    @Override
                    public void onResponse(Call<List<PlaceSpecialHours>> call, Response<List<PlaceSpecialHours>> response) {
                        boolean success = false;
                        if (response.isSuccessful()) {
                            List<PlaceSpecialHours> specialHoursList = response.body();
                            // place may be null here because onCreateView clears it, so it is
                            // reloaded from the database when a valid id is known.
                            if(place == null && placeId > 0)
                            {
                                place = db.fetchObjectById(new Place(), placeId);
                            }

                            if (place != null) {
                                String todaysDateString = "";
                                Calendar calendar = null;
                                Date today = null;
                                // Today's string uses the device time zone, while the server date
                                // is formatted in UTC, so a server value at midnight UTC keeps its
                                // calendar day whatever zone the phone is in before the two
                                // strings are compared.
                                SimpleDateFormat compareFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                                serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                                if (specialHoursList != null && specialHoursList.size() > 0) {
                                    // Sorting uses the natural order of PlaceSpecialHours, and the
                                    // loop stops at the first match, so if several entries fall on
                                    // today, the first one after sorting wins.
                                    Collections.sort(specialHoursList);
                                    for (PlaceSpecialHours specialHours : specialHoursList) {
                                        today = specialHours.getDayOfYear();
                                        calendar = Calendar.getInstance();
                                        todaysDateString = compareFormat.format(calendar.getTime());
                                        String todaysSpecialString = serverFormat.format(today);

                                        if (todaysSpecialString.equals(todaysDateString)) {
                                            place.updateSpecialHours(specialHours);
                                            success = true;
                                            break;
                                        }
                                    }
                                }
                                // The list is redrawn only when an entry for today was applied; if
                                // no entry matches, the adapter keeps its current content.
                                if(success)
                                {
                                    if(adapter != null && places != null)
                                    {
                                        places.clear();
                                        places.add(place);
                                        adapter.clear();
                                        adapter.addPlaces(places);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        // Runs for both successful and error responses, so the dialog never stays
                        // up after an answer arrives.
                        if(progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PlaceSpecialHours>> call, Throwable t) {
                        if(progressDialog != null && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        CrashLogger.logWarning("GetSpecialHours", "Error: " + t.getMessage());

                    }
                });
            }
            else
            {
                // With no positive placeId there is nothing to request, so only a dialog that is
                // already showing gets closed.
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
        }

        /**
         * Reads the "placeId" and "openLoyalty" extras from the host intent. For a positive id it
         * loads the place from the database and enables the Up arrow. If "openLoyalty" is set, it
         * makes sure the place has a framework and then calls openLoyalty for each Loyalty
         * service. When extras are missing, placeId keeps its previous value.
         */
        private void loadPlaceFromExtras()
        {
            // Reset on every view creation because the retained fragment would otherwise keep
            // responses from an earlier view.
            loyaltyResponses = new ArrayList<UserLoyaltyDataResponse>();

            Intent intent = getActivity().getIntent();
            Bundle extras = intent.getExtras();
            if(extras != null) {
                placeId = extras.getLong("placeId", -1);
                boolean openLoyalty = extras.getBoolean("openLoyalty", false);
                if(placeId > 0) {
                    // The database must be open before the lookup; onStart only opens it later,
                    // and onCreateView runs first.
                    openDatabase();
                    place = db.fetchObjectById(new Place(), placeId);
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    // Records whether the lookup succeeded; a missing row leaves the screen in
                    // list mode even though placeId is positive.
                    placeLoaded = (place != null);

                    if(place != null && openLoyalty)
                    {
                        // need to get the framework data if it's not retrieved yet
                        Framework placeFramework = place.framework;
                        // A place saved without its framework has no services to search, so the
                        // framework is fetched, attached, saved and shown before loyalty can be
                        // opened.
                        if(placeFramework == null)
                        {
                            PetPartnerAPI api = PetPartnerAPIServiceProvider.getInstance();
                            api.GetPlaceFramework(placeId).enqueue(new Callback<Framework>() {
                                @Override
                                public void onResponse(Call<Framework> call, Response<Framework> response) {
                                    if (response.isSuccessful()) {
                                        Framework framework = response.body();
                                        // Update place with new provider info
                                        if(place == null)
                                        {
                                            if(db != null) {
                                                place = db.fetchObjectById(new Place(), placeId);
                                            }
                                        }
                                        place.framework = framework;
                                        // Saving the place with its framework means the next
                                        // launch with "openLoyalty" takes the cached branch below
                                        // and sends no request.
                                        db.CreateDBObject(place);

                                        // refresh UI
                                        adapter.clear();
                                        adapter.addPlace(place);
                                        adapter.notifyDataSetChanged();

                                        // Every service of type Loyalty gets its own openLoyalty
                                        // call, so a framework with two loyalty services starts
                                        // both flows.
                                        for(Service service : place.framework.services) {
                                            if (service.type == Service.ServiceType.Loyalty) {
                                                openLoyalty(service, place);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<Framework> call, Throwable t) {
                                    // The explanatory dialog appears only for a place flagged
                                    // deletedFromUserPlaces, which removePlace and SavePlacesTask
                                    // set; any other failure is only logged.
                                    if (place != null && place.deletedFromUserPlaces)
                                    {
                                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                                        builder.setMessage(place.name + " has been removed from your providers. Please re-add them to see your loyalty data.");
                                        builder.setPositiveButton("OK", (dialog, id) -> {
                                            dialog.dismiss();
                                        });

                                        android.app.AlertDialog alertDialog = builder.create();
                                        alertDialog.show();
                                    }
                                    CrashLogger.logError("ProvidersFragmentActivity", "Error retrieving framework" + t.getMessage());
                                }
                            });
                        }
                        else
                        {
                            // The framework is already present locally, so loyalty opens without a
                            // network call.
                            for(Service service : place.framework.services) {
                                if (service.type == Service.ServiceType.Loyalty) {
                                    openLoyalty(service, place);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Called from every onStart. It sets the action bar title in single-place mode, finds the
         * swipe layout again and reattaches its listener and colour, because the view may have
         * been recreated.
         */
        private void setupSwipeRefresh()
        {
            AppCompatActivity activity = (AppCompatActivity)getActivity();
            if(activity != null) {
                if (place != null) {
                    ActionBar actionBarCompat = activity.getSupportActionBar();
                    if(actionBarCompat != null)
                    {
                        // The title changes only when one place is shown; the list keeps whatever
                        // title the activity already has.
                        actionBarCompat.setTitle("Provider");
                    }
                }
            }

            swipeRefresh = getView().findViewById(R.id.activity_generic_swipe_refresh_layout);
            // A pull always goes through onRefreshRequested, which forces both throttled requests
            // to run.
            swipeRefresh.setOnRefreshListener(() -> onRefreshRequested());

            if(activity != null && swipeRefresh != null) {
                swipeRefresh.setColorSchemeColors(ContextCompat.getColor(activity, R.color.main_cta));
            }
        }

        /**
         * which is the list index handed to confirmDelete, not the dialog button index, and it is
         * passed on to removePlace unchanged.
         */
        private void onDeleteConfirmed(Place place, int which, DialogInterface dialog, int dialogIndex) {
            removePlace(place.placeId, which);
            dialog.dismiss();
        }

        @Override public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps places, the scroll position and the loaded place across
            // configuration changes, while onCreateView still rebuilds the views and the adapter.
            setRetainInstance(true);
        }

        /**
         * Builds the view in this order: read the intent, update insurance flags, then create the
         * RecyclerView with an adapter for either the single place or the user's places.
         * loadPlaceFromExtras must run first because place decides which of the two is used.
         */
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
        {
            View view = inflater.inflate(R.layout.providers_screen, container, false);
            // Cleared so that the intent alone decides between single-place and list mode, and not
            // a place kept on the retained instance.
            place = null;

            loadPlaceFromExtras();
            // The insurance flags are refreshed from the user's places before they are read on the
            // next line.
            updateInsuranceFlags(getUserPlaces());
            if(PetPartnerActivity.insuranceOptIn && PetPartnerActivity.insurancePriceVisible) {
                insuranceCachedPriceTag = PetPartnerActivity.remoteConfig.getString("insurance_cached_price_tag");
            }

            Activity activity = getActivity();

            recyclerView = null;
            recyclerView = view.findViewById(R.id.recyclerview_providers);
            recyclerView.setHasFixedSize(true);

            if(recyclerView != null) {

                // Captured before places is filled; the adapter uses it to render one place, which
                // is also the mode in which confirmDelete is refused.
                boolean isShowingSinglePlace = place != null;
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(linearLayoutManager);
                // Reapplies the position saved by setMenuVisibility; on first display both values
                // are 0, which means the top of the list.
                linearLayoutManager.scrollToPositionWithOffset(scrollPosition, (int) scrollOffset);

                // currentUser is needed by later flows such as addProvider, updatePlaceList and
                // emailProvider, so it is loaded here if absent.
                if (currentUser == null) {
                    currentUser = loadCurrentUser(getActivity().getApplicationContext());
                }
                if (place != null) {
                    places.add(place);
                } else {
                    places = getUserPlaces();
                }

                // The adapter receives this fragment, the single-place flag and smartLinksEnabled
                // along with the list it displays.
                adapter = new ProviderAdapter(places, activity, this, isShowingSinglePlace, smartLinksEnabled);
                recyclerView.setAdapter(adapter);
            }

            return view;
        }

        @Override public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // Created directly through the factory on every onViewCreated, so each view gets its
            // own PlaceViewModel, which updatePlaceList later feeds.
            PlaceViewModel.Factory factory = new PlaceViewModel.Factory(requireActivity().getApplication());
            viewModel = factory.create(PlaceViewModel.class);
        }

        /**
         * Shows local data at once, then starts the network refresh. setupSwipeRefresh needs the
         * view, so it cannot run earlier than onStart.
         */
        @Override public void onStart()
        {
            super.onStart();
            if(db == null) {
                openDatabase();
            }
            if(places == null) {
                places = new ArrayList<Place>();
            }
            setupSwipeRefresh();
            // In single-place mode places is reduced to that place, and the place is handed to
            // adapter.addPlace without clearing the adapter first.
            if(place != null && placeLoaded) {
                places.clear();
                places.add(place);

                adapter.addPlace(place);
            }
            else {
                if (currentUser == null) {
                    currentUser = loadCurrentUser(getActivity().getApplicationContext());
                }
                places.clear();
                // Up to 20 stored user places from the database are shown right away, before
                // refreshData answers.
                places.addAll(db.findAllUserPlaces(20));

                if (adapter != null) {
                    adapter.addPlaces(places);
                    adapter.notifyDataSetChanged();
                }
            }

            // forceRefresh false leaves both the loyalty and the providers throttles in effect.
            refreshData(getContext(), false);
        }

        @Override public boolean onOptionsItemSelected(MenuItem item)
        {
            int itemId = item.getItemId();
            if(itemId == R.id.item_providers_add) {

                Intent intent = new Intent(getContext(), SearchProvidersActivity.class);
                // Request code 1 is the one onActivityResult checks for; "origin" tells the search
                // screen where the request started.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("origin", "navbar button");
                startActivityForResult(intent, 1);
                return true;
            }
            else if(itemId == android.R.id.home) {
                getActivity().finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        /**
         * Adds a provider by referral code. A code already present in currentUser.places brings up
         * a "Duplicate Code" dialog and nothing else. Otherwise the code is posted to the server,
         * and the returned place is saved, put at the front of currentUser.places and the adapter,
         * and then followed by a forced reload. Needs currentUser and its places list to be set.
         */
        public void addProvider(int referralCode)
        {
            if(!canPerformAction())
            {
                return;
            }

            List<Place> userPlaces = currentUser.places;
            // Matching is on referralCode only, so two different places that share a code also
            // count as duplicates.
            for(Place place : userPlaces)
            {
                if(place.referralCode == referralCode)
                {
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("Duplicate Code");
                    adb.setMessage("You've already added this place");
                    adb.setPositiveButton("Ok", null);
                    adb.show();
                    return;
                }
            }
            progressDialog = ProgressDialog.show(getActivity(), "", "Adding Provider...", true);
            PetPartnerAPI api = PetPartnerAPIServiceProvider.getInstance();
            PlaceDTO dto = new PlaceDTO();
            dto.referralCode = referralCode;
            api.AddUserPlace(currentUserId, dto).enqueue(new Callback<Place>() {
                @Override
                public void onResponse(Call<Place> call, Response<Place> response) {
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }

                    if(response.isSuccessful()) {
                        Place place = response.body();
                        db.CreateDBObject(place);
                        if (places != null) {
                            currentUser.places.add(0, place);

                            // Both branches add the place. When the adapter's items report zero,
                            // the adapter is also set on the RecyclerView again.
                            if (adapter.items.u() == 0) {
                                adapter.addPlace(place);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.addPlace(place);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Reload updated providers
                        reloadProviders(true);
                    }
                }

                @Override
                public void onFailure(Call<Place> call, Throwable t) {
                    if(progressDialog != null && progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                    }
                    handleCallFailure("ProvidersFragmentActivity - AddUserPlace", t);
                }
            });
        }

        /**
         * When the fragment's menu is hidden while it is resumed, the first visible row and its
         * pixel offset are saved so onCreateView can scroll back there.
         */
        @Override public void setMenuVisibility(boolean visible)
        {
            super.setMenuVisibility(visible);
            if(!visible && isResumed())
            {
                //get current position
                if(recyclerView != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
                    if (linearLayoutManager != null) {
                        int i = linearLayoutManager.findFirstVisibleItemPosition();
                        View view = linearLayoutManager.findViewByPosition(i);
                        // view.getTop() is the row's top edge relative to the list, and is
                        // negative when the row is partly scrolled off; a top of -40 is later
                        // restored with scrollToPositionWithOffset(i, -40).
                        float offset = (view == null ? 0f : view.getTop());

                        scrollPosition = i;
                        scrollOffset = offset;
                    }
                }
            }
        }

        @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
        {

            super.onActivityResult(requestCode, resultCode, data);
            // Only results of request code 1, the add-provider search, are handled, and only when
            // they return OK with data.
            if(requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if(extras != null) {
                    // getLong returns 0 when the extra is missing, and in that case the database
                    // lookup below usually yields null, so only the reload runs.
                    long placeId = extras.getLong("placeId");
                    // Update our places
                    Place place = db.fetchObjectById(new Place(), placeId);
                    if(place != null)
                    {
                        // Both branches put the place at index 0 of places and add it to the
                        // adapter; when the adapter's items report zero, the adapter is also
                        // reattached.
                        if(adapter.items.u() == 0) {
                            places.add(0, place);
                            adapter.addPlace(place);
                            recyclerView.setAdapter(adapter);
                        } else {
                            places.add(0, place);
                            adapter.addPlace(place);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    // Runs even if the local lookup failed, so the server list still brings the
                    // new provider in.
                    reloadProviders(true);
                }
            }
        }

        /**
         * Entry point for both automatic and pull-to-refresh updates. It returns false and stops
         * the spinner when canRefresh says no. Otherwise it starts the loyalty fetch, directly or
         * after ensureValidTokens, and returns true before any result has arrived.
         */
        public boolean refreshData(Context context, boolean forceRefresh) {

            refreshCount++;
            new StringBuilder()
                    .append("refreshData called: ")
                    .append(refreshCount);

            if (!canRefresh())
            {
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                return false;
            }

            // A non-empty token that has not expired is used straight away; otherwise the fetch is
            // deferred until ensureValidTokens calls back.
            if (!accessToken.isEmpty() && !isAccessTokenExpired(context)) {
                fetchUserLoyalty(forceRefresh);
            } else {
                PetPartnerActivity.ensureValidTokens(getContext(), () -> fetchLoyaltyWhenReady(forceRefresh));
            }

            return true;
        }

        private void fetchLoyaltyWhenReady(boolean forceRefresh)
        {
            fetchUserLoyalty(forceRefresh);
        }

        /**
         * Shows the spinner itself, since refreshData may be reached programmatically, and forces
         * both throttled requests.
         */
        private void onRefreshRequested() {
            swipeRefresh.setRefreshing(true);
            refreshData(getContext(), true);
        }

        /**
         * If loyalty was fetched recently and forceRefresh is false, it skips straight to
         * reloadProviders. Otherwise it downloads all of the user's loyalty programs and stores
         * each one, clearing expired specials first. It then records the LOYALTY timestamp and
         * calls loadProviders with enforceFreshTimeStamp true.
         */
        private void fetchUserLoyalty(boolean forceRefresh) {
            boolean shouldReturnAlreadyLoadedData = SharedPreferencesUtil.hasFetchedDataRecently(getActivity(), SharedPreferencesUtil.ThrottledRequest.LOYALTY, forceRefresh);

            if (shouldReturnAlreadyLoadedData) {
                reloadProviders(forceRefresh);
            } else {
                Activity context = getActivity();
                LoyaltyRepository loyaltyRepository = LoyaltyRepository.create();

                loyaltyRepository.getUserLoyalty(new Callback<List<UserLoyaltyDataResponse>>() {
                    @Override
                    public void onResponse(Call<List<UserLoyaltyDataResponse>> call, Response<List<UserLoyaltyDataResponse>> response) {

                        if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                            loyaltyResponses = response.body();

                            UserLoyaltyMapper mapper = new UserLoyaltyMapper();
                            for (UserLoyaltyDataResponse responseData : loyaltyResponses) {
                                UserLoyalty userLoyalty = mapper.map(responseData);
                                // Runs against the stored program before the new record is saved,
                                // so the check sees the old specials and the incoming user loyalty
                                // together.
                                deleteExpiredSpecials(userLoyalty);

                                db.CreateDBObject(userLoyalty);
                            }
                            CrashLogger.info(this.getClass(), "Retrieved " + response.body().size() + " active user loyalty programs");

                        } else {
                            CrashLogger.info(this.getClass(), "Call succeeded but no active user loyalty programs");
                        }

                        // The timestamp is saved even for an empty or error response, so those
                        // also count as a recent fetch until the throttle window passes.
                        SharedPreferencesUtil.saveRequestTimeStamp(context, SharedPreferencesUtil.ThrottledRequest.LOYALTY);

                        // enforceFreshTimeStamp true means that a throttled PROVIDERS request
                        // still resyncs the stored places, because loyalty data has just changed.
                        loadProviders(forceRefresh, true);
                    }

                    @Override
                    public void onFailure(Call<List<UserLoyaltyDataResponse>> call, Throwable t) {
                        CrashLogger.error(this.getClass(), "Call failed to retrieve existing loyalty");

                        // On failure no timestamp is saved, so the next refresh tries the loyalty
                        // call again.
                        reloadProviders(forceRefresh);
                    }
                }, currentUserId);
            }
        }

        /**
         * With a loaded single place it fetches that place's framework, saves it, shows it and
         * then loads special hours. Otherwise, unless PROVIDERS was fetched recently, it fetches
         * the user's places and hands them to SavePlacesTask. When throttled, the stored places
         * are resynced only if enforceFreshTimeStamp is true.
         */
        public void loadProviders(boolean forceRefresh, boolean enforceFreshTimeStamp) {
            PetPartnerAPI api = PetPartnerAPIServiceProvider.getInstance();
            if (place != null && placeLoaded) //only 1
            {
                // The request goes out only when there is no adapter yet or adapter.startLoading()
                // returns true.
                if (adapter == null || adapter.startLoading())
                {
                    api.GetPlaceFramework(place.placeId).enqueue(new Callback<Framework>() {
                        @Override
                        public void onResponse(Call<Framework> call, Response<Framework> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                Framework framework = response.body();

                                place.framework = framework;

                                db.CreateDBObject(place);

                                if (places == null) {
                                    places = new ArrayList<Place>();
                                }

                                places.clear();
                                places.add(place);
                                adapter.addPlace(place);
                                recyclerView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                                // Runs after the adapter shows the new framework, and can replace
                                // the list again once today's hours are applied.
                                loadSpecialHours();
                            } else {
                                // A parseable error body goes to handleNeedToUpdateMessage;
                                // anything else is reported by its HTTP status code.
                                ResponseError responseError = ErrorParser.parseError(response.errorBody(), response.code());
                                if (responseError != null && responseError.isValid()) {
                                    handleNeedToUpdateMessage(responseError);
                                } else {
                                    handleServerErrorResponse(response.code());
                                }
                            }
                            // Success and error both stop the spinner and call finishLoading,
                            // while onFailure below calls setLoading(false) instead.
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            if (adapter != null) adapter.finishLoading();
                        }

                        @Override
                        public void onFailure(Call<Framework> call, Throwable t) {
                            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                            if (adapter != null) adapter.setLoading(false);
                            handleCallFailure("getProviders", t);
                        }
                    });
                }
            }
            else
            {
                FragmentActivity context = getActivity();
                // PROVIDERS has its own timestamp, separate from LOYALTY, so each request is
                // throttled independently.
                boolean shouldReturnAlreadyLoadedData = SharedPreferencesUtil.hasFetchedDataRecently(context, SharedPreferencesUtil.ThrottledRequest.PROVIDERS, forceRefresh);

                if (shouldReturnAlreadyLoadedData) {
                    if (enforceFreshTimeStamp) {
                        // Up to 50 stored places are passed to PlaceSyncHelper; reloadProviders
                        // passes false here, so it does nothing in this throttled case.
                        if (db != null) PlaceSyncHelper.syncPlaces(db.findAllUserPlaces(50), db);
                    }
                } else {
                    if (adapter == null || adapter.startLoading())
                {
                    // A non-positive user id is reported to Crashlytics and no request is sent.
                    if (currentUserId <= 0)
                    {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Unable to call GetUserPlaces, invalid mCurrentUserId"));
                    }
                    else {
                        api.GetUserPlaces(currentUserId).enqueue(new Callback<List<Place>>() {
                            @Override
                            public void onResponse(Call<List<Place>> call, Response<List<Place>> response) {
                                if (response.isSuccessful()) {
                                    final List<Place> places = response.body();
                                    // Storing the list happens in SavePlacesTask; the adapter and
                                    // currentUser are updated only in its onPostExecute.
                                    startPlacesTask(places);
                                } else {
                                    ResponseError responseError = ErrorParser.parseError(response.errorBody(), response.code());
                                    if (responseError != null && responseError.isValid()) {
                                        handleNeedToUpdateMessage(responseError);
                                    } else {
                                        handleServerErrorResponse(response.code());
                                    }
                                }

                                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                                if (adapter != null) adapter.finishLoading();

                                // Saved after error responses as well as successful ones, but not
                                // in onFailure, so a network failure leaves the next refresh free
                                // to retry.
                                SharedPreferencesUtil.saveRequestTimeStamp(context, SharedPreferencesUtil.ThrottledRequest.PROVIDERS);
                            }

                            @Override
                            public void onFailure(Call<List<Place>> call, Throwable t) {
                                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                                if (adapter != null) adapter.setLoading(false);
                                handleCallFailure("getUserPlaces", t);
                            }
                        });
                    }
                }
                }
            }
        }

        /**
         * Opens the database first because the task uses db on its worker thread. A new task
         * starts only when none exists or the last one has finished or been cancelled.
         */
        private void startPlacesTask(List<Place> places) {
            openDatabase();
            if (placesTask == null || placesTask.getStatus() == AsyncTask.Status.FINISHED || placesTask.isCancelled()) {
                placesTask = new SavePlacesTask();
                placesTask.execute(places);
            }
        }

        /**
         * Makes place the place whose loyalty is being opened. If a matching user loyalty is
         * stored locally, LoyaltyActivity opens at once without the welcome screen; otherwise the
         * program is fetched from the server.
         */
        public void openLoyalty(Service service, Place place)
        {
            this.place = place; // associate place with response
            UserLoyaltyDataResponse response = findUserLoyaltyResponse(service.placeLoyalty_PlaceLoyaltyId);
            if(response == null) {
                fetchLoyaltyForService(service);
            }
            else {
                openLoyaltyScreen(response, false, false);
            }
        }

        /**
         * Fetches all of the user's loyalty programs. Each one whose placeLoyalty id matches the
         * service is saved and opened with the welcome screen. If none matches, or the list is
         * empty or the call is unsuccessful, addUserLoyalty2 enrols the user. A transport failure
         * shows the server error dialog.
         */
        private void fetchLoyaltyForService(Service service) {
            showLoyaltyProgress();

            // loadCurrentUser is called when the token is empty or expired, before the repository
            // request is built.
            if (accessToken.isEmpty() || isAccessTokenExpired(getContext())) {
                loadCurrentUser(getContext());
            }

            LoyaltyRepository loyaltyRepository = LoyaltyRepository.create();

            loyaltyRepository.getUserLoyalty(new Callback<List<UserLoyaltyDataResponse>>() {
                @Override
                public void onResponse(Call<List<UserLoyaltyDataResponse>> call, Response<List<UserLoyaltyDataResponse>> response) {

                    boolean found = false;
                    if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                        loyaltyResponses = response.body();

                        UserLoyaltyMapper mapper = new UserLoyaltyMapper();
                        for (UserLoyaltyDataResponse responseData : loyaltyResponses) {
                            UserLoyalty userLoyalty = mapper.map(responseData);
                            if (service != null) {
                                // When a service is given, only the matching program is saved; the
                                // other entries are skipped, unlike the null-service branch, which
                                // saves every entry.
                                if (service.placeLoyalty_PlaceLoyaltyId == userLoyalty.getPlaceLoyaltyId()) {
                                    found = true;

                                    db.CreateDBObject(userLoyalty);

                                    // Now save the special and transform the loyalty data response
                                    UserLoyaltyDataResponse userLoyaltyData = mapper.map(userLoyalty);

                                    openLoyaltyScreen(userLoyaltyData, true, false);
                                }
                            } else {
                                db.CreateDBObject(userLoyalty);
                            }
                        }

                        if (found == false) {
                            if (service != null) {
                                addUserLoyalty2(service, true, true);
                            }
                        }
                        CrashLogger.info(this.getClass(), "Retrieved " + response.body().size() + " active user loyalty programs");
                    } else {
                        CrashLogger.info(this.getClass(), "Call succeeded but no active user loyalty programs");

                        // Also reached when the response is unsuccessful, so a server error here
                        // leads to an enrolment attempt rather than the error dialog.
                        addUserLoyalty2(service, true, true);
                    }
                }

                @Override
                public void onFailure(Call<List<UserLoyaltyDataResponse>> call, Throwable t) {
                    CrashLogger.error(this.getClass(), "Call failed to retrieve existing loyalty");
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showServerError();
                }
            }, currentUserId);
        }

        /**
         * Shows "Cannot find Loyalty for" followed by place.name, so place must be non-null when
         * this is called; openLoyalty sets it before every loyalty flow.
         */
        private void showServerError()
        {
            new AlertDialog.Builder(getContext())
                    .setTitle("Server Error")
                    .setMessage(String.format(Locale.getDefault(), "Cannot find Loyalty for %s", place.name))
                    .setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        /**
         * A new dialog is created only when none is showing, so calls that follow one another,
         * such as fetchLoyaltyForService and then addUserLoyalty2, reuse the visible dialog.
         */
        private void showLoyaltyProgress() {

            if (getActivity() != null) {
                if (loadingDialog == null || !loadingDialog.isShowing()) {

                    loadingDialog = new ProgressDialog(getContext());
                    loadingDialog.setMessage("Retrieving Loyalty Data...");
                    loadingDialog.show();
                }
            }
        }

        /**
         * Looks up locally in two steps: the PlaceLoyalty by id, then the UserLoyalty whose id it
         * stores. A miss at either step returns null, which makes openLoyalty go to the server.
         */
        public UserLoyaltyDataResponse findUserLoyaltyResponse(long placeLoyaltyId)
        {
            UserLoyaltyMapper mapper = new UserLoyaltyMapper();

            PlaceLoyalty placeLoyalty = db.fetchPlaceLoyalty(placeLoyaltyId);
            if(placeLoyalty == null)
            {
                return null;
            }

            UserLoyalty userLoyalty = db.fetchUserLoyalty(placeLoyalty.getUserLoyaltyId());
            if(userLoyalty == null)
            {
                return null;
            }

            UserLoyaltyDataResponse response = mapper.map(userLoyalty);
            return response;
        }

        /**
         * Tidies the stored specials of the program before an updated user loyalty is saved. If
         * the incoming record has no specials, every stored special is deleted. Otherwise only
         * specials whose end time is before now are deleted. A missing record, place loyalty or
         * stored list means nothing is deleted.
         */
        private void deleteExpiredSpecials(UserLoyalty userLoyalty)
        {
            Calendar endDateTime;
            Calendar today = Calendar.getInstance();

            if(userLoyalty == null || userLoyalty.getPlaceLoyalty() == null)
            {
                return;
            }

            PlaceLoyalty placeLoyalty = db.fetchPlaceLoyalty(userLoyalty.getPlaceLoyaltyId());
            if(placeLoyalty == null)
            {
                return;
            }

            List<PlaceSpecial> allPlaceSpecials = placeLoyalty.getPlaceSpecials();
            if(allPlaceSpecials == null)
            {
                return;
            }

            List<PlaceSpecial> userPlaceSpecials = userLoyalty.getPlaceLoyalty().getPlaceSpecials();
            if(userPlaceSpecials == null || userPlaceSpecials.isEmpty())
            {
                for(PlaceSpecial placeSpecial : allPlaceSpecials)
                {
                    db.deleteObject(placeSpecial);
                }
                return;
            }

            for(PlaceSpecial placeSpecial : allPlaceSpecials)
            {
                // A special that ended an hour ago has an end before today's instant and is
                // deleted; one ending later today is kept. A null end time is never deleted.
                endDateTime = DateUtils2.toCalendar(placeSpecial.getEndDateTime());
                if(endDateTime != null && endDateTime.before(today))
                {
                    db.deleteObject(placeSpecial);
                }
            }
        }

        /**
         * Dismisses the loyalty dialog and starts LoyaltyWelcomeActivity when showWelcome is true,
         * LoyaltyActivity otherwise. Without an attached activity nothing starts. With null data
         * the activity still starts, with empty extras, after an error is logged.
         */
        private void openLoyaltyScreen(UserLoyaltyDataResponse data, boolean showWelcome, boolean isNewUser) {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }

            Intent intent = null;
            Activity activity = getActivity();

            if(!showWelcome) {
                if (activity != null) {
                    intent = new Intent(activity, LoyaltyActivity.class);
                }
            }
            else
            {
                if (activity != null) {
                    intent = new Intent(activity, LoyaltyWelcomeActivity.class);
                }
            }

            if (intent != null) {
                Bundle extras = new Bundle();

                if(data != null) {
                    extras.putParcelable("userLoyaltyDataResponse", data);
                    extras.putBoolean("isNewLoyaltyUser", isNewUser);

                    // currentPlace is set only when data is present, and takes the place this
                    // fragment last associated through openLoyalty.
                    currentPlace = place;
                } else {
                    CrashLogger.error(this.getClass(), "loyaltyActivityStarted with no loyalty data!");
                }

                intent.putExtras(extras);
                startActivity(intent);
            }
        }

        /**
         * Enrols the user in the service's loyalty program for the current place. A successful
         * response is saved and opened with the given flags; an unsuccessful response or a failure
         * dismisses the dialog and shows the server error.
         */
        private void addUserLoyalty2(Service service, boolean showWelcome, boolean isNewUser)
        {
            showLoyaltyProgress();

            // The request carries place, so openLoyalty must already have set it.
            AddUserLoyaltyRequestData requestData = new AddUserLoyaltyRequestData(currentUserId, service.placeLoyalty_PlaceLoyaltyId, place);

            if(accessToken.isEmpty() || isAccessTokenExpired(getContext())) {
                loadCurrentUser(getContext());
            }

            LoyaltyRepository loyaltyRepository = LoyaltyRepository.create();

            loyaltyRepository.addUserLoyalty(new Callback<UserLoyaltyDataResponse>() {
                @Override
                public void onResponse(Call<UserLoyaltyDataResponse> call, Response<UserLoyaltyDataResponse> response) {
                    if (response.isSuccessful()) {
                        UserLoyaltyMapper mapper = new UserLoyaltyMapper();
                        UserLoyaltyDataResponse userLoyaltyDataResponse = response.body();

                        UserLoyalty loyalty = mapper.map(userLoyaltyDataResponse);
                        db.CreateDBObject(loyalty);

                        openLoyaltyScreen(userLoyaltyDataResponse, showWelcome, isNewUser);
                    }
                    else
                    {
                        if(loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        showServerError();
                    }
                }

                @Override
                public void onFailure(Call<UserLoyaltyDataResponse> call, Throwable t) {
                    CrashLogger.error(this.getClass(), "Add User Loyalty Failed!");
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    showServerError();
                }
            }, currentUserId, requestData);
        }

        /**
         * Asks the server to remove the place. On a response carrying a place id, every entry with
         * that id in the shared user place list is flagged deleted, saved, and removed from the
         * adapter and the list. With no user or an empty list, an empty body or an error, it falls
         * back to a forced reload. The analytics event is logged after every response, whatever
         * its outcome.
         */
        public void removePlace(long placeId, int which) {
            if(!canPerformAction())
            {
                return;
            }

            final Activity activity = getActivity();
            if(activity != null)
            {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }

            PetPartnerAPI api = PetPartnerAPIServiceProvider.getInstance();
            api.RemoveUserPlace(currentUserId, placeId).enqueue(new Callback<Place>() {
                @Override
                public void onResponse(Call<Place> call, Response<Place> response) {
                    if (response.isSuccessful()) {
                        Place place = response.body();
                        if (place != null && place.placeId > 0) {
                            ArrayList<Place> places = PetPartnerActivity.getUserPlaces();
                            if(currentUser != null && places != null && places.size() > 0) {
                                Iterator<Place> iterator = places.iterator();

                                // Removing through the iterator avoids the
                                // ConcurrentModificationException that list.remove would raise in
                                // this loop; all entries with the id are removed, duplicates
                                // included.
                                while (iterator.hasNext()) {
                                    Place p = iterator.next();
                                    if (p.placeId == placeId) {
                                        p.deletedFromUserPlaces = true;
                                        db.CreateDBObject(p);
                                        // The entry is saved as deleted, not erased, so the
                                        // framework-failure dialog in loadPlaceFromExtras can
                                        // still recognise a removed provider.
                                        if (adapter != null) {
                                            adapter.removePlace(p);
                                        }

                                        iterator.remove();
                                    }
                                }

                                if (recyclerView != null) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                            else
                            {
                                reloadProviders(true);
                            }
                        }
                        else
                        {
                            trackException("Empty place response", "Please try again in a moment (" + response.code() + ")");
                            reloadProviders(true);
                        }
                    }
                    else
                    {
                        String errorDetails = "Please try again in a moment (" + response.code() + ")";
                        trackException("Unable to Complete Request", errorDetails);
                        reloadProviders(true);
                    }

                    if (activity != null)
                    {
                        activity.setProgressBarIndeterminateVisibility(false);
                    }


                    AnalyticsTracker.logEvent("provider_Deleted", "", "");
                }

                @Override
                public void onFailure(Call<Place> call, Throwable t) {
                    handleCallFailure("removePlace", t);
                }
            });
        }

        /**
         * Passes enforceFreshTimeStamp as false, so in list mode a throttled call sends no request
         * and syncs nothing; only forceRefresh true or an expired window reaches the server.
         */
        public void reloadProviders(boolean forceRefresh)
        {
            loadProviders(forceRefresh, false);
        }

        @Override public void onDestroy() {
            super.onDestroy();
        }

        @Override public void onResume() {
            super.onResume();
        }

        /**
         * Builds a comma-joined address and opens it in the Google Maps app; empty city, state or
         * zip parts are skipped. For address1 A, city B, an empty state and zip C the query is
         * "A,B,C". Uri.encode leaves the commas and encodes everything else.
         */
        public void openMap(Place place)
        {
            String location = place.address1;
            if (!TextUtils.isEmpty(place.city)) location += "," + place.city;
            if (!TextUtils.isEmpty(place.state)) location += "," + place.state;
            if (!TextUtils.isEmpty(place.zipCode)) location += "," + place.zipCode;
            // Appended after encoding so that the z parameter separator is not escaped.
            String zoomString = "&z=13";
            Uri addressUri = Uri.parse("http://maps.google.com/maps?q=" + Uri.encode(location, ",") + zoomString);
            Intent googleMapsIntent = new Intent(Intent.ACTION_VIEW, addressUri);
            // The explicit component sends the intent only to that maps app; when
            // isIntentAvailable says no, the tap does nothing.
            googleMapsIntent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
            if (isIntentAvailable(googleMapsIntent)) {
                startActivity(googleMapsIntent);
            }
        }

        /**
         * A null service is ignored; link handling belongs to WebLinkLauncher.
         */
        public void openWebsite(Service service)
        {
            if(service != null) {
                WebLinkLauncher.openLink(service.webLink, getActivity());
            }
        }

        /**
         * Opens an SMS conversation with the service's number. A missing number, no app to handle
         * sms: URIs and any exception each show a toast and are logged, so the tap never reaches
         * the system unhandled.
         */
        public void sendSms(Service service)
        {
            Activity activity = getActivity();
            if(activity != null && service != null) {
                if(service.phoneNumber != null && !service.phoneNumber.isEmpty()) {
                    try {
                        // Uri.fromParts encodes the number as the scheme-specific part, so
                        // characters such as spaces or plus signs do not break the URI.
                        Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", service.phoneNumber, null));
                        if (smsIntent.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(smsIntent);
                        } else {
                            Toast.makeText(activity, "SMS app not available", Toast.LENGTH_LONG).show();
                            AnalyticsTracker.logMessage("smsClicked", "SMS app not available");
                        }
                    } catch (Exception e) {
                        Toast.makeText(activity, "Unable to open SMS app", Toast.LENGTH_LONG).show();
                        CrashLogger.logError("smsClicked", "Unable to open SMS app");
                        AnalyticsTracker.logException("smsClicked", e);
                    }
                } else {
                    Toast.makeText(activity, "No phone number available", Toast.LENGTH_LONG).show();
                    AnalyticsTracker.logMessage("smsClicked", "No phone number available");
                }
            }
        }

        /**
         * EmailHelper builds and sends the email. An IllegalArgumentException is turned into a
         * toast, a log entry and an analytics event whose value is placeId, which is -1 in list
         * mode.
         */
        public void emailProvider(Service service) {
            try {
                EmailHelper.sendEmail(getContext(), currentUser, service, db);
            } catch (IllegalArgumentException iae) {
                Toast.makeText(getContext(), "Unable to e-mail provider", Toast.LENGTH_SHORT).show();
                CrashLogger.error(this.getClass(), "Email Provider Failed: " + iae.getMessage());
                AnalyticsTracker.trackEventWithValue(getContext(), getString(R.string.ga_select_providers_category), "Email Provider", "Invalid Email", placeId);
            }
        }

        /**
         * Logs the call event first, so taps are counted even when no call follows. Without
         * telephony the user sees "Cannot Call". Without CALL_PHONE the permission is requested
         * and the method returns, so the user has to tap again once it is granted. With the
         * permission, a dialog shows the number and its Call button dials.
         */
        public void callProvider(Place place, Service service)
        {

            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_services_category), getString(R.string.ga_call_action), String.valueOf(place.placeId));

            if (getActivity().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                boolean permissionGranted = ((PetPartnerActivity) getActivity()).hasPermission(Manifest.permission.CALL_PHONE);

                if (!permissionGranted) {
                    final String [] permission = {Manifest.permission.CALL_PHONE};

                    // Must match the code checked in onRequestPermissionsResult.
                    int requestCode = 104;
                    requestPermissions(permission, requestCode);
                }
                else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // The service's own number takes priority over the place's, and the same rule
                    // is applied again when the call is placed.
                    if (service != null &&
                        !TextUtils.isEmpty(service.phoneNumber)) {

                        alertDialogBuilder.setTitle(service.phoneNumber);
                    }
                    else {
                        alertDialogBuilder.setTitle(place.phoneNumber);
                    }

                    alertDialogBuilder.setNeutralButton("Call", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_CALL dials straight away without opening the dialer, which is
                            // why the CALL_PHONE permission is required first.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            if (service != null &&
                                !TextUtils.isEmpty(service.phoneNumber)) {

                                intent.setData(Uri.parse("tel:" + service.phoneNumber));

                            } else {
                                intent.setData(Uri.parse("tel:" + place.phoneNumber));
                            }
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
            else {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Cannot Call");
                alert.setMessage("Sorry you cannot make phone calls with this device");
                alert.setPositiveButton("Ok", null);
                alert.show();
            }
        }

        /**
         * Asks for confirmation before removing a provider, but only in list mode (this.place
         * null) and while attached to an activity. which is handed through to removePlace.
         */
        public void confirmDelete(Place place, int which)
        {
            FragmentActivity activity = getActivity();
            if(this.place == null && activity != null)
            {
                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_select_providers_category), getString(R.string.ga_delete_provider_action), String.valueOf(place.placeId));

                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle("Remove " + place.name + "?");
                alert.setMessage("Removing this provider will not stop communications. Please contact this provider to inactivate your client account.");
                alert.setPositiveButton("Delete", (dialog, dialogIndex) -> onDeleteConfirmed(place, which, dialog, dialogIndex));
                alert.setNeutralButton("Cancel", (dialog, which1) -> dialog.dismiss());
                alert.create().show();
            }
        }

        /**
         * AppointmentRescheduleHelper decides whether the place accepts requests. If it does, the
         * request screen opens; if not, its unavailable dialog is shown, provided one is returned.
         */
        public void requestAppointment(Place place, String serviceName) {

            if (AppointmentRescheduleHelper.canRequestAppointment(place))
            {
                ActivityNavigator.navigate(getActivity(), place, null, serviceName, ActivityRequestCode.REQUEST_APPOINTMENT);
            }
            else
            {
                Dialog dialog = AppointmentRescheduleHelper.createUnavailableDialog(getActivity(), place);
                if (dialog != null)
                {
                    dialog.show();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions
                , @NonNull int[] grantResults ) {
            // Only the CALL_PHONE request made by callProvider is handled. A grant does nothing
            // further here, so the call has to be retried.
            if ( requestCode == 104 ) {
                boolean permissionGranted = grantResults.length > 0
                        && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED;
                // An empty result, as happens when the request is interrupted, is skipped. On
                // denial, shouldShowRequestPermissionRationale returning false (never asked again)
                // shows the denied dialog; otherwise the rationale dialog can request again.
                if ( grantResults.length > 0 && !permissionGranted ) {
                    if(!shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        //permission denied
                        ((PetPartnerActivity)getActivity()).showPermissionDeniedDialog(getActivity(), permissions[0]);
                    }
                    else
                    {
                        ((PetPartnerActivity)getActivity()).showPermissionRationaleDialog(getActivity(), requestCode, permissions[0]);
                    }
                }
            }
        }

        /**
         * Background task for storing places
         */
        private class SavePlacesTask extends AsyncTask<Object, Object, Boolean> {

            /**
             * Set in doInBackground and read in onPostExecute, carrying the server list from the
             * worker thread to the main thread.
             */
            private ArrayList<Place> places = new ArrayList<>();

            /**
             * Mirrors the server list into the database. It first flags every stored place as
             * deleted, then clears the flag on each place the server returned, saves it and prunes
             * its services. Places missing from the server stay flagged. Afterwards it syncs, then
             * applies today's special hours to each place in memory.
             */
            protected Boolean doInBackground(Object... data) {
                places = (ArrayList<Place>) data[0];

                // This has to run before the loop: everything is flagged first, and each server
                // place then clears its own flag.
                db.markAllPlacesAsDeletedByUser();

                if (places != null) {
                    for (Place place : places) {
                        // Both mark calls come before CreateDBObject and both delete calls after
                        // it, so the deletes act on whatever the save leaves marked; changing this
                        // order changes which services survive.
                        db.markPlaceProviderServicesNotOnServer(place);
                        db.markPlaceServicesNotOnServer(place);
                        place.deletedFromUserPlaces = false;
                        db.CreateDBObject(place);
                        db.deleteProviderServicesNotOnServer(place);
                        db.deletePlaceServicesNotOnServer(place);
                    }
                }

                // Receives the list even when it is null, before the empty check below.
                PlaceSyncHelper.syncPlaces(places, db);

                String todaysDateString = "";
                Calendar calendar = null;
                Date today = null;
                SimpleDateFormat compareFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                // With no places there are no special hours to apply, and returning true still
                // leads onPostExecute to updatePlaceList, which then returns at once for a null
                // list.
                if (places == null || places.size() <= 0) {
                    return true;
                }

                for (Place place : places) {
                    ArrayList<PlaceSpecialHours> specialHoursList = place.placeSpecialHours;

                    if (specialHoursList == null || specialHoursList.size() <= 0) {
                        continue;
                    }

                    // The same matching as in loadSpecialHours: the device-zone date of today
                    // against the UTC date of each entry, where the first match after sorting
                    // wins.
                    Collections.sort(specialHoursList);
                    for (PlaceSpecialHours specialHours : specialHoursList) {
                        today = specialHours.getDayOfYear();
                        calendar = Calendar.getInstance();
                        todaysDateString = compareFormat.format(calendar.getTime());
                        String todaysSpecialString = serverFormat.format(today);
                        if (todaysSpecialString.equals(todaysDateString)) {
                            place.updateSpecialHours(specialHours);
                            break;
                        }
                    }
                }
                return true;
            }

            /**
             * Runs on the main thread, which is where adapter changes and LiveData.setValue have
             * to happen.
             */
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                updatePlaceList(places);
            }
        }

        /**
         * Pushes the saved list to the three consumers in turn: the contents of currentUser.places
         * are replaced, the adapter gets the list and is reattached, and the view model's LiveData
         * is set and refreshed. A null list changes nothing.
         */
        private void updatePlaceList(List<Place> places)
        {
            if (places == null) return;

            // A new ArrayList copies the references, so the list given to currentUser and the
            // adapter is separate from the task's list.
            ArrayList<Place> updatePlaces = new ArrayList<>(places);

            if(currentUser != null) {
                if (currentUser.places == null) {
                    currentUser.places = new ArrayList<>();
                }

                currentUser.places.clear();
                currentUser.places.addAll(updatePlaces);
            }
            if(adapter != null) {
                adapter.setPlaces(updatePlaces);
                recyclerView.setAdapter(adapter);
            }

            if(viewModel != null) {
                // setValue, unlike postValue, delivers synchronously and must be called on the
                // main thread, which onPostExecute guarantees.
                viewModel.getPlaces().setValue(places);
                viewModel.refresh();
            }
        }
    }
}
