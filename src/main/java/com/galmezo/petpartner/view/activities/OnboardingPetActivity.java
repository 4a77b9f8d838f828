/*
 * Runs the pet step of onboarding. It shows the user's pets from the server, lets the user add or
 * edit pets through EditPetsActivity, and then hands off to the main container. A refresh runs as
 * a chain: checkNetworkConnected calls loadUserAnimals, a successful reply is written locally by
 * SaveAnimalsTask, and that task's completion calls loadUserPlaces. A non-empty place reply is
 * written by SavePlacesTask, which ends by recomputing the education panel. The animals list,
 * currentUser and the adapter are shared by these callbacks. Finishing either opens the survey
 * dialog or goes straight to finishOnboarding, depending on onboardingSurvey.
 */
package com.galmezo.petpartner.view.activities;

import adapters.OnboardingPetAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;

import dialogs.SurveyDialogFragment;

import java.util.ArrayList;
import java.util.List;

import navigation.MainTabs;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

public class OnboardingPetActivity extends PetPartnerActivity implements SurveyDialogFragment.SurveyListener {

    /**
     * Deep-link context read in onCreate and forwarded by finishOnboarding; -1 means no id was
     * supplied.
     */
    private long placeId = -1;
    private long petId = -1;
    private boolean hasCareCreditDeepLink;
    private boolean hasInsuranceDeepLink;


    /**
     * Kept so that startSavingAnimals and startSavingPlaces can tell whether a save is still
     * pending or running, and skip starting a second one.
     */
    private SaveAnimalsTask saveAnimalsTask;
    private SavePlacesTask savePlacesTask;

    /**
     * Latest animal list, taken from either the server reply or the local database reload; being
     * final, it is cleared and refilled in place rather than replaced.
     */
    private final ArrayList<Animal> animals = new ArrayList<>();

    private OnboardingPetAdapter animalAdapter = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private LinearLayout educationContainer;
    private LinearLayout emptyStateContainer;
    private LinearLayout nextButtonContainer;
    ActivityResultLauncher<Intent> editPetsLauncher;
    private RadioGroup learnMoreRadioGroup;

    public OnboardingPetActivity() {
        super();
        // Registering in the constructor meets the AndroidX rule that result launchers be
        // registered before the activity is started; results from EditPetsActivity arrive in
        // onEditPetResult.
        editPetsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    onEditPetResult(result);
                }
        );
    }

    /**
     * Background mark-then-sweep sync of animals: every local animal is marked as not on the
     * server, each received animal is written, and the sweep step runs last.
     */
    private class SaveAnimalsTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<Animal> animals = new ArrayList<Animal>();

        SaveAnimalsTask() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Object... args) {
            // args[0] is the list handed to execute by startSavingAnimals; the cast is unchecked.
            animals = (ArrayList<Animal>) args[0];

            prinoTecDatabase.markAnimalsNotOnServer();
            for (Animal animal : animals) {
                prinoTecDatabase.CreateDBObject(animal);
            }
            //delete methods only run if all local methods were imported correctly without any errors.
            prinoTecDatabase.deleteAnimalsNotOnServer();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Places are fetched only after the animal write has finished, so the place sync
            // follows the animal sync instead of running alongside it.
            loadUserPlaces();
        }
    }

    /**
     * Background sync of places: all local places are first flagged as deleted by the user, then
     * each server place has that flag cleared and is written, so places missing from the reply
     * keep the flag. For each place, its services are marked, the place is written, and the
     * services still marked are deleted.
     */
    private class SavePlacesTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<Place> places = new ArrayList<Place>();

        SavePlacesTask() {

        }

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Object... args) {
            places = (ArrayList<Place>) args[0];
            prinoTecDatabase.markAllPlacesAsDeletedByUser();

            for (Place place : places) {
                //set provider services and place services to not on server so we can delete after save
                prinoTecDatabase.markPlaceProviderServicesNotOnServer(place);
                prinoTecDatabase.markPlaceServicesNotOnServer(place);

                // Undoes the markAllPlacesAsDeletedByUser flag for this place only, so the written
                // place stays among the user's places.
                place.deletedFromUserPlaces = false;

                prinoTecDatabase.CreateDBObject(place);
                //delete methods only run if all local methods were imported correctly without any errors.
                prinoTecDatabase.deleteProviderServicesNotOnServer(place);
                prinoTecDatabase.deletePlaceServicesNotOnServer(place);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs after the places are stored, so allPlacesOptedOut sees the freshly saved
            // places.
            updateEducationVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_pet_profile);

        // A care-credit link carries only a place id, while an insurance link carries a pet id and
        // a place id. If both flags are set, the care-credit branch wins and petId stays -1.
        Intent paramIntent = getIntent();
        if (paramIntent != null) {
            hasCareCreditDeepLink = paramIntent.getBooleanExtra("isCareCreditAutoDeepLink", false);
            hasInsuranceDeepLink = paramIntent.getBooleanExtra("isInsMarketAutoDeepLink", false);

            if (hasCareCreditDeepLink) {
                placeId = paramIntent.getLongExtra("placeId", -1L);
            } else if (hasInsuranceDeepLink) {
                petId = paramIntent.getLongExtra("petId", -1L);
                placeId = paramIntent.getLongExtra("placeId", -1L);
            }
        }

        // animalCount records the pet count when the screen opens; onFinishClicked compares it
        // with the count at finish.
        User user = getUserWithAnimals();
        if (user != null && user.animals != null) {
            animalCount = user.animals.size();
        }

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkNetworkConnected();
        // Recomputes the education panel from local data immediately, without waiting for the
        // refresh chain that checkNetworkConnected starts.
        updateEducationVisibility();
    }

    private int animalCount = 0;

    @Override
    public boolean checkNetworkConnected() {
        // When online, this also calls loadUserAnimals, so each resume, pull-to-refresh and
        // non-matching activity result triggers a full animal-then-place refresh; offline, it only
        // stops the spinner.
        boolean isNetworkConnected = super.checkNetworkConnected();

        if (isNetworkConnected) {
            swipeRefreshLayout.setRefreshing(true);

            loadUserAnimals();

        } else if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }

        return isNetworkConnected;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 5 reloads pets from the local database rather than the server, and keeps
        // currentUser.animals in step with the adapter. Any other request code falls through to a
        // network refresh.
        if (requestCode == 5) {
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    return;
                }

                Bundle extras = data.getExtras();
                if (extras != null) {
                    animals.clear();
                    animals.addAll(prinoTecDatabase.fetchAllActiveAnimals(50));

                    if (currentUser.animals == null) {
                        currentUser.animals = new ArrayList<Animal>();
                    }
                    currentUser.animals.clear();
                    currentUser.animals.addAll(animals);

                    animalAdapter.updateAnimals(animals);
                }
            }
        } else {
            checkNetworkConnected();
        }

    }

    private void onAddPetClicked(View view) {
        openAddPet();
    }

    private void setupViews() {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.title_activity_completepetprofile);
        }

        // Views are already set up
        if (recyclerView != null)
            return;

        TextView finishButton = findViewById(R.id.onboarding_pets_finish_button);
        if (finishButton != null) {
            finishButton.setOnClickListener(this::onFinishClicked);
            // A value of "1" or "2" means a survey follows this screen, so the button reads Next;
            // onFinishClicked makes the same check before showing the dialog.
            if (onboardingSurvey.equals("1") || onboardingSurvey.equals("2")) {
                finishButton.setText(R.string.next);
            } else {
                finishButton.setText(R.string.finish);
            }
        }

        CardView addAPetButton = findViewById(R.id.add_a_pet_button);
        if (addAPetButton != null) {
            addAPetButton.setOnClickListener(this::onAddPetClicked);
        }

        emptyStateContainer = findViewById(R.id.empty_state);
        nextButtonContainer = findViewById(R.id.next_button_container);
        educationContainer = findViewById(R.id.education_container);
        learnMoreRadioGroup = findViewById(R.id.radio_group_learn_more);
        recyclerView = findViewById(R.id.recyclerview_default);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager moot_Manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(moot_Manager);

        animalAdapter = new OnboardingPetAdapter(getApplicationContext(), this, null);
        recyclerView.setAdapter(animalAdapter);

        swipeRefreshLayout = findViewById(R.id.activity_generic_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        if (currentUser == null) {
            loadCurrentUser(this);
        }

        updateBottomPadding();
    }

    private void updateBottomPadding() {
        if (nextButtonContainer != null && recyclerView != null) {
            // Posting defers the measurement until after the next layout pass, when the button
            // container has a real height.
            nextButtonContainer.post(this::applyRecyclerPadding);
        }
    }

    /**
     * Pads the list bottom by the button container's height. A height of 0 means the container is
     * not measured yet, and a fixed padding of 700 pixels is used instead.
     */
    private void applyRecyclerPadding() {
        int buttonHeight = nextButtonContainer.getHeight();
        if (buttonHeight > 0) {
            recyclerView.setPadding(0, 0, 0, buttonHeight);
        } else {
            recyclerView.setPadding(0, 0, 0, 700);
        }
    }

    private void onFinishClicked(View v) {
        User userWithAnimals = getUserWithAnimals();
        int animalsSkipped = 0;
        if (userWithAnimals != null && userWithAnimals.animals != null) {
            // Example: 2 pets when the screen opened and 5 now gives -3, which is tracked as
            // onboard_pets_added_nonsync_-3. With no user or animal list this event is skipped,
            // but onboard_nonsync_end is still sent.
            animalsSkipped = animalCount - userWithAnimals.animals.size();
            AnalyticsTracker.trackEvent("onboard_pets_added_nonsync_" + animalsSkipped);
        }
        AnalyticsTracker.trackEvent("onboard_nonsync_end");
        // With a survey, the dialog's onSurveyCompleted or onSurveySkipped calls finishOnboarding
        // later; without one, it runs now.
        if (onboardingSurvey.equals("1") || onboardingSurvey.equals("2")) {
            SurveyDialogFragment.newInstance().show(getSupportFragmentManager(), "OnboardingSurveyDialog");
        } else {
            finishOnboarding();
        }
    }

    private void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        checkNetworkConnected();
    }

    /**
     * The edited or new pet is reloaded by the returned id and pushed into the adapter. The empty
     * state is recomputed only for RESULT_OK with non-null extras.
     */
    private void onEditPetResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data == null) {
                return;
            }

            Bundle extras = data.getExtras();
            if (extras == null) {
                return;
            }

            // getLong returns 0 when "animalId" is absent, so the lookup then asks for id 0.
            Long animalID = extras.getLong("animalId");
            Animal editedPet = prinoTecDatabase.fetchObjectById(new Animal(), animalID);
            if (editedPet != null) {
                animalAdapter.updateAnimal(editedPet);
                animalAdapter.notifyDataSetChanged();
            }
            updateEmptyState();
        }
    }

    private void openAddPet() {
        Intent intent = new Intent(this, EditPetsActivity.class);
        intent.putExtra("origin", "original blank state add button");
        intent.putExtra("isOnboarding", true);

        if (editPetsLauncher != null) {
            editPetsLauncher.launch(intent);
        }
    }

    private void updateEmptyState() {
        // The empty panel shows only when the adapter has a non-null, empty item list; a null
        // adapter or null list keeps the list visible.
        if (animalAdapter != null && animalAdapter.items != null && animalAdapter.items.size() <= 0) {
            emptyStateContainer.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            emptyStateContainer.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateEducationVisibility() {
        User userWithAnimals = getUserWithAnimals();
        ArrayList<Animal> animalsToCheck = null;
        if (userWithAnimals != null && userWithAnimals.animals != null) {
            animalsToCheck = userWithAnimals.animals;
        }

        int visibility = View.GONE;
        // The panel is shown when hasDogOrCat is true for the user's animals and allPlacesOptedOut
        // is false. A missing user or animal list passes null to hasDogOrCat.
        boolean showEducation = hasDogOrCat(animalsToCheck) && !allPlacesOptedOut();
        if (showEducation) {
            visibility = View.VISIBLE;
        }
        educationContainer.setVisibility(visibility);
        updateBottomPadding();
    }

    /**
     * Stores the learn-more answer, marks onboarding complete, and starts the main container on
     * the YOU tab with any deep-link ids.
     */
    private void finishOnboarding() {
        if (learnMoreRadioGroup != null) {
            // With no button checked this returns View.NO_ID, which never matches
            // radio_button_sure_thing, so the stored answer is false.
            int selectedId = learnMoreRadioGroup.getCheckedRadioButtonId();

            // 1) persist whatever they chose
            boolean sureThing = (selectedId == R.id.radio_button_sure_thing);
            SecurePreferences secure = new SecurePreferences(this);
            secure.putBoolean("onboarding_insurance_learn_more", sureThing);

            //AnalyticsProperty
            Bundle properties = new Bundle();
            properties.putString("selection", sureThing ? "sure_thing" : "no");
            properties.putString("status", "non-sync");
            AnalyticsTracker.trackEvent("onboarding_insurance_learn_more");
        }

        completeOnboarding();

        Intent intent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
        intent.putExtra("origin", "pet profile");

        // A care-credit link is forwarded only with a positive place id; an insurance link is
        // forwarded even when placeId or petId is still -1.
        boolean hasPlace = placeId > 0;

        if (hasCareCreditDeepLink && hasPlace) {
            intent.putExtra("isCareCreditAutoDeepLink", true);
            intent.putExtra("placeId", placeId);
        } else if (hasInsuranceDeepLink) {
            intent.putExtra("isInsMarketAutoDeepLink", true);
            intent.putExtra("placeId", placeId);
            intent.putExtra("petId", petId);
        }

        intent.putExtra("userId", currentUserId);
        intent.putExtra("isSignupFlow", true);
        intent.putExtra("addedToDoFromSignup", true);
        intent.putExtra("startingTabIndex", MainTabs.Tab.YOU.getIndex());
        // NEW_TASK with CLEAR_TASK clears the existing task, so the main container starts as the
        // root and Back does not return to onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        setResult(Activity.RESULT_OK);
    }

    /**
     * A save starts only when there is no earlier task, the last one finished, or it was
     * cancelled. A call made while a save is pending or running is dropped, and so is the
     * loadUserPlaces call its completion would have made.
     */
    private void startSavingAnimals(List<Animal> animals) {

        ensureDatabaseInit();

        if (saveAnimalsTask == null || saveAnimalsTask.getStatus() == AsyncTask.Status.FINISHED || saveAnimalsTask.isCancelled()) {
            saveAnimalsTask = new SaveAnimalsTask();
            saveAnimalsTask.execute(animals);
        }
    }

    private void startSavingPlaces(List<Place> places) {
        // Same single-task rule as startSavingAnimals; a dropped call also skips the
        // updateEducationVisibility call in onPostExecute.
        if (savePlacesTask == null || savePlacesTask.getStatus() == AsyncTask.Status.FINISHED || savePlacesTask.isCancelled()) {
            savePlacesTask = new SavePlacesTask();
            savePlacesTask.execute(places);
        }
    }

    /**
     * Fetches only when the adapter is missing or its startLoading returns true; both reply paths
     * then clear the spinner and the adapter's loading state.
     */
    public void loadUserAnimals() {
        if (animalAdapter == null || animalAdapter.startLoading()) {
            ApiCall<List<Animal>> apiCall = PetPartnerAPIServiceProvider.getInstance().GetUserAnimals(currentUserId, false, true);

            apiCall.enqueue(new ApiCallback<List<Animal>>() {

                @Override
                public void onFailure(ApiCall<List<Animal>> call, Throwable throwable) {

                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);

                    if (animalAdapter != null) {
                        animalAdapter.setLoading(false);
                    }

                    // A failed fetch still moves on to places, so the place sync runs even when
                    // the animals cannot be loaded.
                    showErrorDialog("CompletePetProfileActivity - GetUserAnimals", throwable, "Problem communicating with server", "Please try refreshing again in a moment");
                    loadUserPlaces();
                }

                @Override
                public void onResponse(ApiCall<List<Animal>> call, ApiResponse<List<Animal>> response) {

                    // An unsuccessful response or a null body neither saves animals nor loads
                    // places, but the empty-state and spinner cleanup below still runs.
                    if (response.isSuccessful()) {
                        List<Animal> animals = response.body();
                        if (animals != null) {

                            startSavingAnimals(animals);

                            OnboardingPetActivity.this.animals.clear();
                            OnboardingPetActivity.this.animals.addAll(animals);

                            // A list showing at most one item is replaced whole with setAnimals;
                            // longer lists go through updateAnimals.
                            if (animalAdapter.getItemCount() <= 1) {
                                animalAdapter.setAnimals(animals);

                                // scroll back to the top after replacing the list
                                recyclerView.scrollToPosition(0);

                            } else {
                                animalAdapter.updateAnimals(animals);
                            }
                        }
                    }
                    updateEmptyState();

                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (animalAdapter != null) {
                        animalAdapter.finishLoading();
                    }
                }
            });

        }
    }

    /**
     * Failures are logged only when the throwable has a message, and the education panel is then
     * recomputed from local data.
     */
    private void loadUserPlaces() {

        ApiCall<List<Place>> apiCall = PetPartnerAPIServiceProvider.getInstance().GetUserPlaces(PetPartnerActivity.currentUserId);

        apiCall.enqueue(new ApiCallback<List<Place>>() {

            @Override
            public void onFailure(ApiCall<List<Place>> call, Throwable throwable) {

                if (throwable.getMessage() != null)
                    CrashLogger.d("CompletePetProfileActivity", throwable.getMessage());
                updateEducationVisibility();
            }

            @Override
            public void onResponse(ApiCall<List<Place>> call, ApiResponse<List<Place>> response) {
                if (response.isSuccessful()) {
                    List<Place> places = response.body();

                    // A failed, null or empty reply saves nothing, leaves currentUser.places
                    // unchanged, and leads to no later updateEducationVisibility call.
                    if (places != null && !places.isEmpty()) {

                        startSavingPlaces(places);

                        // The in-memory user receives the same places, reusing its existing list
                        // when there is one.
                        if (currentUser != null) {
                            if (currentUser.places == null) {
                                currentUser.places = new ArrayList<Place>();
                            } else {
                                currentUser.places.clear();
                            }
                            currentUser.places.addAll(places);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSurveyCompleted() {
        finishOnboarding();
    }

    @Override
    public void onSurveySkipped() {
        finishOnboarding();
    }
}
