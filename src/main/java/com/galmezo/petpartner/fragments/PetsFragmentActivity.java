/*
 * Drives the pets tab. The outer activity only sets a fragment container layout. The nested
 * fragment loads the user's pets from the web service, adds the inactive pets, and shows them
 * through an AnimalAdapter in a RecyclerView with pull-to-refresh. The usual path starts in
 * onStart, which seeds the list from the local repository and calls checkConnection. That reaches
 * loadPets, whose callback replaces the shared animals list, updates the adapter, then chains
 * fetchInactivePets and maybeShowBanner. A banner is configured from remote-config strings read in
 * onCreate, and screens launched for a result report back through onActivityResult by request
 * code.
 */
package com.galmezo.petpartner.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.InactivePetsActivity;
import com.galmezo.petpartner.activities.LaunchActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.PetPartnerMainContainerActivity;
import com.galmezo.petpartner.adapters.AnimalAdapter;
import com.galmezo.petpartner.customcontrols.Banner;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.tasks.LoadPetsTask;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only inflates the generic container layout; every pets-tab behaviour in this class lives in the
 * nested PetsFragment.
 */
public class PetsFragmentActivity extends PetPartnerActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);
    }

    /**
     * Calls setRetainInstance in onCreate, so fields such as animals, loadTask and the saved
     * scroll values outlive configuration changes while views are rebuilt in onCreateView.
     */
    public static class PetsFragment extends GalmezoFragment  {

        /**
         * Holds the most recent background load, so a new task starts only after the previous one
         * finished or was cancelled.
         */
        private LoadPetsTask loadTask;

        /**
         * Stays null until the first onStart, which uses null to tell a first start (seed and
         * fetch) from a later one (reuse). loadPets clears and refills this list, and
         * onActivityResult edits it in place.
         */
        private ArrayList<Animal> animals = null;
        private RecyclerView recyclerView = null;
        private SwipeRefreshLayout swipeRefreshLayout = null;

        private AnimalAdapter petsAdapter = null;

        /**
         * Captured when the menu is hidden (setMenuVisibility(false)) and handed to the layout
         * manager in onCreateView; both start at 0, so a first view opens at the top.
         */
        private int scrollPosition = 0;
        private float scrollOffset = 0.0f;

        private MotionLayout backgroundLayout;
        private Banner insuranceBanner;
        /**
         * The empty defaults keep the equals checks in setupBanner and maybeShowBanner away from
         * null when remoteConfig is null, and leave the banner off.
         */
        private String bannerColor = "";
        private String bannerCopy = "";
        private String petTabBannerFlag = "";

        /**
         * The null check lets onActivityResult and the banner listeners call this even when no
         * view has been created yet.
         */
        private void resetBackgroundTransition(){
            if(backgroundLayout != null) {
                backgroundLayout.r0();
            }
        }

        private void dismissAdapterBanner(){
            if(petsAdapter != null) {
                petsAdapter.dismissBanner();
            }
        }

        /**
         * Tries to reload currentUser from storage first. If it is still null, it logs an
         * analytics event and returns without setting swipeRefreshLayout, so later refresh-related
         * calls skip the spinner through their null checks. It also needs getView(), so it has
         * effect only after onCreateView.
         */
        private void setupRefreshLayout() {
            if (currentUser == null) {
                CrashLogger.debug(getClass(), "lost reference to current user");
                currentUser = PetPartnerActivity.loadCurrentUser( getContext());
            }

            if (currentUser == null) {
                AnalyticsTracker.logEvent(getContext(),
                        "Error Logging", "Null CurrentUser Reference", "currentEmail reference: " + currentEmail + " , currentId reference: " + currentUserId);
                return;
            }
            View view = getView();
            if (view == null) {
                return;
            }

            swipeRefreshLayout = view.findViewById(R.id.petstab_swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(() -> onRefresh());
        }

        /**
         * Reachable only through the listener installed in setupRefreshLayout, so
         * swipeRefreshLayout is set here. The spinner is turned off later by the loadPets
         * callbacks, or by checkConnection when it reports no connection.
         */
        private void onRefresh() {
            swipeRefreshLayout.setRefreshing(true);
            checkConnection();
        }

        /**
         * Any exception is logged rather than thrown, including a NullPointerException if
         * backgroundLayout is null when the delayed post runs.
         */
        private void showInsuranceBanner(){
            try{
                backgroundLayout.q0();
            }catch(Exception e){
                CrashLogger.error("PetsFragment","showInsuranceBanner: " + e.getMessage());
            }
        }

        /**
         * Sends a second request with the flags (true, true), where loadPets uses (false, true).
         * It appends the result to the list it was given and hands the combined list to
         * loadPetsInBackground. A null body only logs. A failed call changes nothing.
         */
        private void fetchInactivePets(final ArrayList<Animal> loadedAnimals) {
            ApiClient.getInstance().getUserAnimals(currentUserId, true, true).enqueue(new Callback<List<Animal>>() {
                @Override
                public void onResponse(Call<List<Animal>> call, Response<List<Animal>> response) {
                    if (response.isSuccessful()) {

                        List<Animal> animals = response.body();
                        if(animals != null){
                            CrashLogger.info(getClass(), "Inactive pets found");
                            loadedAnimals.addAll(animals);

                            loadPetsInBackground(loadedAnimals);
                        }else{
                            CrashLogger.info(getClass(), "No inactive pets returned");
                        }

                        // Invalidating the menu makes onCreateOptionsMenu run again and re-read
                        // the inactive animals, so the inactive-pets item can appear.
                        if(getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Animal>> call, Throwable t) {
                }
            });
        }

        /**
         * Shows the banner only if all of these hold: the adapter has animals that pass
         * isInsuranceEligible, the user has not dismissed it, the flag is "1" or "2", and
         * backgroundLayout exists. For example, flag "2" with three eligible pets and no dismissal
         * posts the show; flag "0" or "" does nothing.
         */
        private void maybeShowBanner(Context context){
            if(context == null || !isAdded()){
                return;
            }

            boolean isDismissed = AppPreferences.isBannerDismissed(context);

            // The ternary skips the eligibility call when the adapter is missing or has no
            // animals, treating that case as not eligible.
            boolean eligible = petsAdapter != null && petsAdapter.animalList.getCount() > 0 ?
                    PetPartnerActivity.isInsuranceEligible(petsAdapter.animalList) : false;

            if(eligible && !isDismissed && (petTabBannerFlag.equals("1") || petTabBannerFlag.equals("2")) && backgroundLayout != null) {
                // Posts through a Handler on the main looper, so showInsuranceBanner runs on the
                // UI thread 500 ms later.
                Handler handler = new Handler(context.getMainLooper());
                handler.postDelayed( () -> showInsuranceBanner(), 500);
            }
        }

        /**
         * Starts a task only when none exists, or the previous one is finished or cancelled; a
         * call while a task is still running is dropped.
         */
        private void loadPetsInBackground(List<Animal> animals){
            if(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED || loadTask.isCancelled()){
                loadTask = new LoadPetsTask();
                loadTask.execute(animals);
            }
        }

        /**
         * Skips the request while an existing adapter reports it is not ready. On success it
         * replaces the animals list, pushes the new data to the adapter, stops the spinner, then
         * chains the inactive-pets fetch and the banner check. On an HTTP error or a failure it
         * stops the spinner and loading, and shows an error dialog.
         */
        public void loadPets() {

            if(petsAdapter != null && !petsAdapter.isReady()){
                return;
            }

            ApiClient.getInstance().getUserAnimals(currentUserId, false, true).enqueue(new Callback<List<Animal>>() {
                @Override
                public void onResponse(Call<List<Animal>> call, Response<List<Animal>> response) {
                    if (response.isSuccessful()) {

                        List<Animal> allAnimals = response.body();
                        if(allAnimals == null){
                            allAnimals = new ArrayList<>();
                        }

                        // Creates the list if a response arrives before onStart has created it.
                        if(PetsFragment.this.animals == null){
                            PetsFragment.this.animals = new ArrayList<>();
                        }

                        PetsFragment.this.animals.clear();
                        PetsFragment.this.animals.addAll(allAnimals);

                        // On the first load swap in the whole data set,
                        // otherwise only update the adapter's existing items
                        if(petsAdapter != null && petsAdapter.getItemCount() <= 1) {
                            // The threshold is <= 1, so an adapter holding 0 or 1 rows is replaced
                            // wholesale, while one holding, say, 4 rows goes through
                            // updateAnimals.
                            petsAdapter.setAnimals(allAnimals);

                            // scroll the list back to the top
                            recyclerView.scrollToPosition(0);
                        } else if(petsAdapter != null) {
                            petsAdapter.updateAnimals(allAnimals);
                        }

                        // Stops the spinner started by a pull-to-refresh, if the layout was ever
                        // set up.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if(petsAdapter != null) {
                            petsAdapter.finishLoading();
                        }

                        // Passes a clone, so the inactive pets are appended to the copy and the
                        // animals list keeps only this response. ArrayList.clone returns Object,
                        // hence the cast.
                        fetchInactivePets((ArrayList<Animal>) PetsFragment.this.animals.clone());
                        // Runs after the adapter has the new data, so the eligibility check sees
                        // the fresh list.
                        maybeShowBanner(getContext());
                    } else {
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // The error dialog is shown only when an adapter exists, which in this
                        // class means onCreateView has run.
                        if(petsAdapter != null) {
                            petsAdapter.setLoading(false);
                            showErrorDialog("PetsFragment - GetUserAnimals", new Exception("HTTP " + response.code()), "Problem communicating with server", "Please try refreshing again in a moment");
                        }
                    }
                }

                @Override
                public void onFailure(Call<List<Animal>> call, Throwable t) {
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    if(petsAdapter != null) {
                        petsAdapter.setLoading(false);
                        showErrorDialog("PetsFragment - GetUserAnimals", t, "Problem communicating with server", "Please try refreshing again in a moment");
                    }
                }
            });
        }

        /**
         * Flag "1" sets up the insurance banner and flag "2" the profile-update banner. Any other
         * non-empty value except "0" (for example "3") hides the banner. An empty or "0" flag
         * leaves it as the layout defines it. insuranceBanner must already have been found in the
         * layout.
         */
        public void setupBanner(){

            if (petTabBannerFlag != null && !petTabBannerFlag.isEmpty() && !petTabBannerFlag.equals("0")) {

                if (petTabBannerFlag.equals("1")) {

                    insuranceBanner.setBannerTitle("Discover Pet Insurance");
                    insuranceBanner.setBannerMessage("Be prepared for a lifetime action plan by adding pet insurance to your pet’s profile.");
                    insuranceBanner.setLeftButtonText("DISMISS");
                    insuranceBanner.setRightButtonText("GET STARTED");

                    insuranceBanner.setClickListener(new Banner.OnBannerClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            resetBackgroundTransition();
                            // Persisting the dismissal makes maybeShowBanner skip the banner from
                            // then on.
                            AppPreferences.setBannerDismissed(requireContext());
                            AnalyticsTracker.trackEvent("cancel_banner_insurance", "", "");
                        }

                        @Override
                        public void onRightButtonClick() {
                            // The profile flow, the adapter banner dismissal and the stored
                            // dismissal happen only when the adapter holds at least one animal;
                            // the analytics event is tracked either way.
                            if(petsAdapter != null && petsAdapter.animalList != null && petsAdapter.animalList.getCount() > 0) {
                                startProfileFlow(petsAdapter.animalList, "pets_tab", requireActivity());
                                dismissAdapterBanner();
                                AppPreferences.setBannerDismissed(requireContext());
                            }
                            AnalyticsTracker.trackEvent("open_banner_insurance", "", "");
                        }
                    });

                    // Tracked when the banner is configured, which happens on each onCreateView,
                    // not when maybeShowBanner actually shows it.
                    AnalyticsTracker.trackEvent("show_banner_insurance", "", "");
                } else if (petTabBannerFlag.equals("2")) {

                    insuranceBanner.setBannerTitle("Update Your Pet’s Profiles");
                    insuranceBanner.setBannerMessage("Be prepared for a lifetime action plan by updating your pet’s profile.");
                    insuranceBanner.setLeftButtonText("DISMISS");
                    insuranceBanner.setRightButtonText("GET STARTED");

                    insuranceBanner.setClickListener(new Banner.OnBannerClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            resetBackgroundTransition();
                            AppPreferences.setBannerDismissed(requireContext());
                            AnalyticsTracker.trackEvent("cancel_banner_pet_profile", "", "");
                        }

                        @Override
                        public void onRightButtonClick() {
                            // Unlike the insurance banner, this button always dismisses and
                            // persists, whether or not the adapter holds any animals.
                            dismissAdapterBanner();
                            if(petsAdapter!=null) {
                                petsAdapter.startProfileUpdate();
                            }
                            AppPreferences.setBannerDismissed(requireContext());
                            AnalyticsTracker.trackEvent("open_banner_pet_profile", "", "");
                        }
                    });

                    AnalyticsTracker.trackEvent("show_banner_pet_profile", "", "");

                } else {
                    insuranceBanner.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            switch(requestCode) {
                // Always reloads from the network, whatever the result code, then continues into
                // the code 3 handling below.
                case 14:
                    loadPets();
                    if(resultCode == Activity.RESULT_OK) {
                        CrashLogger.info(getClass(), "Sucessfully reactivated pet.");

                        if (data != null) {
                            data.getExtras();
                        }
                    }
                    // falls through to the logout check

                case 3:
                    // A "logout" extra set to true finishes the host activity and opens
                    // LaunchActivity. A missing extra reads as false, so nothing happens.
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            return;
                        } else {
                            Bundle extras = data.getExtras();
                            if (extras != null) {
                                if (extras.getBoolean("logout")) {
                                    getActivity().finish();
                                    startActivity(new Intent(getActivity().getApplicationContext(), LaunchActivity.class));
                                }
                            }
                        }
                    }
                    break;

                // After a pet is added, the new animal is read from the local repository by the
                // returned "animalId" (0 if absent) and put at the front of both the working list
                // and the adapter.
                case 4:
                    if(resultCode != Activity.RESULT_OK) {
                        return;
                    } else {
                        if(data != null) {
                            // check to see if we got added
                            Bundle extras = data.getExtras();
                            if(extras != null) {

                                long selectedAnimalId = extras.getLong("animalId");
                                Animal found = (Animal) dataRepository.getAnimal(new Animal(), selectedAnimalId);
                                if(found != null) {
                                    // When the list was empty before the insert, the adapter is
                                    // attached to the RecyclerView again before the change
                                    // notification.
                                    if (animals.size() == 0) {
                                        animals.add(0, found);
                                        petsAdapter.addAnimal(found);
                                        recyclerView.setAdapter(petsAdapter);
                                    } else {
                                        animals.add(0, found);
                                        petsAdapter.addAnimal(found);
                                    }

                                    // notify the data changed
                                    petsAdapter.notifyDataSetChanged();

                                    maybeShowBanner(getContext());
                                }

                            }
                        } else {
                            // With no result data there is no id to insert, so the background is
                            // reset and the whole list is fetched again.
                            resetBackgroundTransition();
                            checkConnection();
                        }
                    }
                    break;

                // Reloads up to 50 animals from the local repository into both the working list
                // and currentUser.animals, then pushes them to the adapter. Only the path where
                // the list was non-empty re-attaches the adapter and re-checks the banner. Either
                // path with extras then resets the background and fetches from the network.
                case 5:
                    if(resultCode != Activity.RESULT_OK) {
                        return;
                    }

                    if(data != null) {
                        Bundle extras = data.getExtras();
                        if(extras != null) {
                            long selectedAnimalId = extras.getLong("animalId");

                            Animal found = (Animal) dataRepository.getAnimal(new Animal(), selectedAnimalId);

                            if (animals.size() != 0) {
                                animals.clear();
                                animals.addAll(dataRepository.getAnimals(50));

                                if(PetPartnerActivity.currentUser.animals == null) {
                                    PetPartnerActivity.currentUser.animals = new ArrayList<>();
                                }
                                currentUser.animals.clear();
                                currentUser.animals.addAll(animals);
                                petsAdapter.updateAnimals(animals);
                                recyclerView.setAdapter(petsAdapter);
                                petsAdapter.notifyDataSetChanged();

                                maybeShowBanner(getContext());
                            } else {
                                animals.clear();
                                animals.addAll(dataRepository.getAnimals(50));

                                if(PetPartnerActivity.currentUser.animals == null) {
                                    PetPartnerActivity.currentUser.animals = new ArrayList<>();
                                }
                                currentUser.animals.clear();
                                currentUser.animals.addAll(animals);
                                petsAdapter.updateAnimals(animals);
                            }
                        }
                        resetBackgroundTransition();
                        checkConnection();
                    }
                    else{
                        resetBackgroundTransition();
                        checkConnection();
                    }
                    break;

                // Any other request code resets the background and refreshes through
                // checkConnection.
                default:
                    resetBackgroundTransition();
                    checkConnection();
                    break;
            }

        }

        @Override
        public void onCreate(Bundle savedState) {
            super.onCreate(savedState);

            setRetainInstance(true);
            setHasOptionsMenu(true);

            if(remoteConfig != null) {
                bannerColor = remoteConfig.getString("insurance_banner_color");
                bannerCopy = remoteConfig.getString("insurance_banner_copy");
                petTabBannerFlag = remoteConfig.getString("insurance_pet_tab_banner");
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The inactive-pets item is visible only when the repository returns at least one
            // inactive animal, looking at up to 50. fetchInactivePets invalidates the menu, so
            // this check runs again.
            inflater.inflate(R.menu.pets_menu, menu);

            List<Animal> animals = dataRepository.getInactiveAnimals(50);
            MenuItem inactiveMenuItem = menu.findItem(R.id.action_inactive_pets_menu);

            if(animals != null && !animals.isEmpty()){
                inactiveMenuItem.setVisible(true);
            }else{
                inactiveMenuItem.setVisible(false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
            // Builds a new AnimalAdapter each time the view is created. The banner is set up only
            // when the RecyclerView is found in the layout.
            View view = inflater.inflate(R.layout.pets_screen, parent, false);

            // keep referenced and initialize the pets screen view components
            recyclerView = null;
            recyclerView = view.findViewById(R.id.recyclerview_pets);
            backgroundLayout = view.findViewById(R.id.pets_screen_backgroung);
            insuranceBanner = view.findViewById(R.id.insurance_banner);

            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true);

                PetPartnerActivity activity = (PetPartnerActivity) getActivity();
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(linearLayoutManager);
                // Passes the saved position and offset; the float offset is truncated to int, so
                // for example -40.7 becomes -40.
                linearLayoutManager.A2(scrollPosition, (int) scrollOffset);

                // Read once per view creation, so a change in layout mode takes effect only when
                // the view is rebuilt.
                final boolean compactMode = PetPartnerActivity.isCompactLayout();
                petsAdapter = new AnimalAdapter(activity, this, new AnimalAdapter.PetsAdapterListener() {
                    @Override
                    public void onScrollRequested(int position) {
                        recyclerView.scrollToPosition(position);
                        resetBackgroundTransition();
                    }

                    @Override
                    public void onAnimalSelected(Animal animal) {
                        activity.openAnimalDetails(animal.animalId, "pets_tab");
                    }
                }, compactMode, bannerColor, bannerCopy);

                if(recyclerView != null) {
                    recyclerView.setAdapter(petsAdapter);
                }

                setupBanner();
            }

            return view;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            switch(id) {
                case R.id.item_pets_add:
                    AnalyticsTracker.logEvent(getActivity().getApplicationContext(), getString(R.string.ga_pets_tab_screen), "Action bar click", "Add pets");
                    Intent createScreen = new Intent(getActivity().getApplicationContext(), EditPetsActivity.class);
                    createScreen.putExtra("origin", "navbar add button");
                    startActivityForResult(createScreen, 4);
                    break;
                case R.id.action_inactive_pets_menu:
                    Intent inactiveScreen = new Intent(getActivity().getApplicationContext(), InactivePetsActivity.class);
                    startActivity(inactiveScreen);
                    break;
                case R.id.action_contact_support_menu:
                    AnalyticsTracker.logEvent(getActivity().getApplicationContext(), getString(R.string.ga_pets_tab_screen), "Action bar click", "Contact acmevet support");
                    // Casting a null activity gives null, which the check below handles; a host of
                    // any other type would throw ClassCastException here.
                    PetPartnerMainContainerActivity activity = (PetPartnerMainContainerActivity) getActivity();
                    if(activity != null) {
                        activity.contactSupport(getContext());
                    }
                    break;
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public void onStart() {
            if (animals == null) {
                animals = new ArrayList<>();
                setupRefreshLayout();
                animals.addAll(dataRepository.getAnimals(50));

                // Restores currentUser if setupRefreshLayout could not. The mirror below is
                // skipped when it is still null.
                if(currentUser == null) {
                    currentUser = PetPartnerActivity.loadCurrentUser(getActivity().getApplicationContext());
                }

                if(currentUser != null) {
                    if (currentUser.animals == null) {
                        currentUser.animals = new ArrayList<>();
                    }

                    currentUser.animals.clear();
                    currentUser.animals.addAll(dataRepository.getAnimals(50));
                }

                if (petsAdapter != null) {
                    petsAdapter.setAnimals(animals);
                }
                // check if we need to update data
                checkConnection();
            } else {
                setupRefreshLayout();
                if (petsAdapter != null) {
                    petsAdapter.setAnimals(animals);
                }
            }
            super.onStart();
        }

        @Override
        public void setMenuVisibility(boolean visible) {
            super.setMenuVisibility(visible);
            // check for updates when visibility changes
            if(visible) {
                checkConnection();
            }
            else if(!visible) {
                if(recyclerView != null) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstCompletelyVisibleItemPosition = linearLayoutManager.a2();
                    View v = linearLayoutManager.C(firstCompletelyVisibleItemPosition);
                    float offset = v != null ? v.getTop() : 0;
                    scrollPosition = firstCompletelyVisibleItemPosition;
                    scrollOffset = offset;
                }
            }
        }

        @Override
        public boolean checkConnection() {

            if(!super.checkConnection()) {
                if(swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return false;
            }  else {
                // update screen data
                loadPets();
                return true;
            }
        }
    }
}
