/*
 * Runs the pet-insurance marketplace screen. onCreate puts a navigation host fragment in
 * R.id.ins_base_nav and seeds an InsuranceMarketViewModel with education text from remote config,
 * the current user and their dogs and cats, and the place and pet ids from the intent. It then
 * logs analytics about how the screen was opened. Fragments call its public methods to request a
 * quote, report viewed coverage options, save the user or pet locally, and push profile or breed
 * changes through repositories. The loading and error paths share one alertDialog field and the
 * inherited progressDialog. The static origin and quoteListPosition are shared across instances of
 * the activity.
 */
package com.galmezo.petpartner.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.requests.insurancemarket.CoverageOptionFilters;
import com.galmezo.petpartner.data.models.requests.insurancemarket.CoverageOptionViewed;
import com.galmezo.petpartner.data.models.requests.insurancemarket.quote.ApplicantDetails;
import com.galmezo.petpartner.data.models.requests.insurancemarket.quote.PetDetails;
import com.galmezo.petpartner.data.models.requests.insurancemarket.quote.RequestQuote;
import com.galmezo.petpartner.data.models.response.ErrorMessage;
import com.galmezo.petpartner.data.models.response.InsuranceProvider;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.models.response.QuoteResponse;
import com.galmezo.petpartner.data.repositories.AnimalRepository;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.data.repositories.UserRepository;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.AnimalInsuranceDetail;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.ActivityLauncher;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InsuranceMarketActivity extends PetPartnerActivity {

    /**
     * Shared by showErrorAlert and showErrorDialog. showErrorAlert builds it only while it is null
     * and afterwards only changes its title and message; showErrorDialog always replaces it.
     */
    private AlertDialog alertDialog;
    private InsuranceMarketViewModel viewModel;
    /**
     * Static, so it keeps its value across activity instances. applyIntentExtras overwrites it
     * only when the intent has extras, and uses "" when "origin" is absent.
     */
    public static String origin = "";
    public static int quoteListPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset before the restore below so that a fresh launch does not inherit the static value
        // left by an earlier instance.
        quoteListPosition = 0;
        setContentView(R.layout.activity_ins_market_place);
        if (savedInstanceState != null) {
            quoteListPosition = savedInstanceState.getInt("QUOTE_LIST_POSITION", 0);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_cta)));
        }

        // View model.
        viewModel = new ViewModelProvider(this).get(InsuranceMarketViewModel.class);

        Bundle navBundle = null;
        NavHostFragment navHost = NavHostFragment.create(R.navigation.ins_nav_graph, navBundle);

        // Marking the host as primary lets its child fragment manager handle back-stack pops.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ins_base_nav, navHost)
                .setPrimaryNavigationFragment(navHost)
                .commit();

        String educationText = remoteConfig.getString("insurance_education");
        String educationText2 = remoteConfig.getString("insurance_education_2");
        viewModel.setEducationText(educationText);
        viewModel.setEducationText2(educationText2);
        // These must run in this order: trackOpenOrigin reads the origin set by applyIntentExtras,
        // and trackPetDetails and trackPlaceDetails read viewModel.pet and placeId, which are also
        // filled there.
        ensureUserAndAnimals();
        applyIntentExtras();
        applyStatusBarStyle();
        trackOpenOrigin();
        trackPetDetails();
        trackPlaceDetails();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("QUOTE_LIST_POSITION", quoteListPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Gives the view model the current user once. Unless the view model's user already has
     * animals, it sets the pet list to the current user's animals whose species is "dog" or "cat",
     * ignoring case. For example, species "Dog", null and "Bird" keep only the first. If
     * user.animals is null, the list is empty. Nothing happens when there is no current user.
     */
    private void ensureUserAndAnimals() {
        User user = getCurrentUser();

        if(viewModel != null && user != null) {
            // Set user
            if(viewModel.user.getValue() == null) {
                viewModel.setUser(user);
            }
            // Pets
            if( viewModel.user.getValue().animals != null && viewModel.user.getValue().animals.size() != 0) {
                return;
            }
            ArrayList<Animal> animalList = new ArrayList<>();
            if(user.animals != null) {
                for (Animal a : user.animals) {
                    String s = a.species;
                    if (s == null) {
                        continue; // Skip unspecified species.
                    }

                    s = s.toLowerCase();
                    if (s.equals("dog") || s.equals("cat")) {
                        animalList.add(a);
                    }
                }
            }
            viewModel.setPets(animalList);
        }
    }

    /**
     * Shows the loading dialog, builds a RequestQuote from the chosen pricing option and the view
     * model's pet, user and place, and posts it. A successful response with a body opens the
     * returned URL through ActivityLauncher. Any other response logs the request's bundle data and
     * shows an alert that includes the HTTP code. When offline, it only dismisses the spinner and
     * returns with no alert.
     */
    public void requestQuote2(PricingOption pricingOption) {

        showProgress();
        if(!isOnline()) {
            dismissDialogs();
            return;
        }

        Animal animal = viewModel.pet.getValue();
        User user = viewModel.user.getValue();
        String placeName = viewModel.placeName.getValue();
        Long placeId = viewModel.placeId.getValue();
        // Non-positive place ids are sent as 0.
        if(placeId <= 0) {
            placeId = 0L;
        }

        // This check comes after showProgress, so the spinner has to be dismissed before the alert
        // is shown.
        if (pricingOption == null) {
            dismissDialogs();
            showErrorAlert("Unable to get pricing data", "Please try again in a moment ");
            return;
        }

        RequestQuote requestBody = RequestQuote.getInstance(pricingOption,
                placeId,
                ApplicantDetails.getInstance(user, animal, placeName),
                new PetDetails(animal));

        InsuranceMarketRepository.getInstance().requestQuote(requestBody, new Callback<QuoteResponse>() {
            @Override
            public void onResponse(Call<QuoteResponse> call, Response<QuoteResponse> response) {
                QuoteResponse quoteResponse = response.body();

                if(response.isSuccessful() && quoteResponse != null) {
                    dismissDialogs();
                    String url = quoteResponse.getURL();
                    ActivityLauncher.openUrl(InsuranceMarketActivity.this, url);
                }
                else {
                    Bundle data = requestBody.getBundleData();
                    if(data != null) {
                        // Log the failed request's data
                        AnalyticsTracker.logEventBundle("insQuote_error", data);
                    }

                    dismissDialogs();
                    // For example, a 500 response gives the message "Please try again in a moment
                    // (500)".
                    showErrorAlert("Unable to get pricing data", "Please try again in a moment (" + response.code() + ")");
                }
            }

            @Override
            public void onFailure(Call<QuoteResponse> call, Throwable t) {
                dismissDialogs();
                // Transport failures go to showErrorDialog with empty strings, so its default
                // title and message appear.
                onError("Insurance Market - Policy Details Fragment", t);
            }
        });
    }

    /**
     * Starts WebViewActivity with the address in the "URL" extra.
     */
    public void openWebView(String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

    /**
     * Writes the user to the local database on a background task. The caller gets no result back.
     */
    public void saveUserLocally(User user) {
        new SaveUserTask().execute(user);
    }

    /**
     * Shows a custom exit dialog. "Leave" logs "leave", dismisses the dialog and finishes the
     * activity; "cancel" logs "cancel" and only dismisses. Touching outside or pressing back
     * dismisses it without any logging.
     */
    public void showLeaveDialog() {

        View view = this.getLayoutInflater().inflate(R.layout.dialog_exit_insurance, null);
        TextView leave = view.findViewById(R.id.leave_button);
        TextView cancel = view.findViewById(R.id.cancel_button);

        final Dialog dialog = new Dialog(this, R.style.Dialog_ContactDialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        leave.setOnClickListener(v -> {
            leaveAndClose(dialog, v);
        });

        cancel.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                AnalyticsTracker.logEvent("insurance_modal", "action", "cancel");
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on a background task, which sets RESULT_OK once the pet is stored.
     */
    public void savePet(Animal animal) {
        new InsuranceMarketActivity.SavePetTask().execute(animal);
    }

    /**
     * Copies the applicant's non-empty name, email and mobile fields onto the shared
     * PetPartnerActivity.currentUser, then sends the whole applicant to the server with the static
     * access token. The callback receives the server result. Returns without using the callback
     * when the view model has no applicant.
     */
    public void updateUserProfile(Callback<User> callback) {
        User user = (User) viewModel.getApplicant().getValue();
        if(user == null) return;

        // Copy non-empty fields onto the global user.
        if(PetPartnerActivity.currentUser != null) {
            // Null or empty fields leave the existing value, so the cached user only gains values
            // here.
            if(user.firstName != null && !user.firstName.isEmpty())
                PetPartnerActivity.currentUser.firstName = user.firstName;
            if(user.lastName != null && !user.lastName.isEmpty())
                PetPartnerActivity.currentUser.lastName = user.lastName;
            if(user.emailAddress != null && !user.emailAddress.isEmpty())
                PetPartnerActivity.currentUser.emailAddress = user.emailAddress;
            if(user.mobilePhoneNumber != null && !user.mobilePhoneNumber.isEmpty())
                PetPartnerActivity.currentUser.mobilePhoneNumber = user.mobilePhoneNumber;
        }
        // The full applicant is sent, including fields that were skipped above.
        UserRepository repos = new UserRepository(PetPartnerActivity.accessToken);
        repos.updateUser(user.userId, user, callback);
    }

    /**
     * Posted to the UI thread by showErrorDialog. It is skipped while the activity is finishing,
     * so no dialog is shown on a closing window.
     */
    private void showDialog() {
        if (!isFinishing()) {
            if(alertDialog != null && !alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * Dismissing and then showing makes the dialog appear again with the title and message that
     * showErrorAlert just set. A BadTokenException from a window that is no longer valid is logged
     * rather than thrown.
     */
    private void refreshDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            if (!isFinishing()) {
                if(alertDialog != null && !alertDialog.isShowing()) {
                    alertDialog.show();
                }
            }
        }
        catch (WindowManager.BadTokenException e) {
            CrashLogger.error("Insurance Market", e.getMessage());
        }
    }

    /**
     * The isShowing guard makes a second tap after dismissal do nothing, so finish runs at most
     * once per dialog.
     */
    private void leaveAndClose(Dialog dialog, View view) {
        if(dialog.isShowing()) {
            AnalyticsTracker.logEvent("insurance_modal", "action", "leave");
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Loads the locally stored animal with the same id and overlays the birth date, non-empty
     * species and gender, and a positive weight. It attaches a fresh insurance detail carrying the
     * new breed and sends it through AnimalRepository. If the db adapter, the pet or the local
     * record is missing, no request is made and the callback is never called.
     */
    public void updatePetInsuranceBreed(Animal insPet, Callback<Animal> callback) {

        if(dbAdapter == null || insPet == null) return;

        Animal local = (Animal) dbAdapter.fetchObjectById(new Animal(), insPet.animalId);
        if(local != null) {

            // set local animal values
            if(insPet.birthDateTime != null) local.birthDateTime = insPet.birthDateTime;
            if(insPet.species != null && !insPet.species.isEmpty()) local.species = insPet.species;
            if(insPet.gender != null && !insPet.gender.isEmpty()) local.gender = insPet.gender;
            if(insPet.weight > 0.0) local.weight = insPet.weight;

            local.setAnimalInsuranceDetail(new AnimalInsuranceDetail(insPet.breed));

            AnimalRepository repos = new AnimalRepository();
            repos.updatePetInsuranceBreed(local, callback);
        }
    }

    /**
     * Same as updatePetInsuranceBreed, but it only replaces the breed on the stored animal with
     * the given id.
     */
    public void updatePetInsuranceBreedById(long insPetId, String breed, Callback<Animal> callback) {

        if(dbAdapter == null) return;

        Animal local = (Animal) dbAdapter.fetchObjectById(new Animal(), insPetId);
        if(local != null) {
            local.setAnimalInsuranceDetail(new AnimalInsuranceDetail(breed));
            AnimalRepository repos = new AnimalRepository();
            repos.updatePetInsuranceBreed(local, callback);
        }
    }

    /**
     * Replaces any visible progress dialog with a new indeterminate "Loading..." one. It is
     * reached on the UI thread through showProgress.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(this, "", "Loading...", true);
            }
        }
        catch (WindowManager.BadTokenException e) {
            CrashLogger.error("Insurance Market", e.getMessage());
        }
    }

    /**
     * Records the viewed policy on the server. When the provider has a non-empty name, it also
     * logs an analytics event keyed by that name.
     */
    public void onPolicyDetailsClicked(PricingOption policy, CoverageOptionFilters filters) {
        User user = viewModel.user.getValue();
        Long placeId = viewModel.placeId.getValue();
        String sessionId = viewModel.sessionId.getValue();
        CoverageOptionViewed body = new CoverageOptionViewed(policy, user, placeId, filters, sessionId);
        trackPolicyViewed(body);

        InsuranceProvider provider = policy.getInsuranceProvider();
        if(provider != null && provider.getName() != null && !provider.getName().isEmpty()) {
            AnalyticsTracker.logEvent("insurance_view_policy", "provider", provider.getName());
        }
    }

    /**
     * Sends the same server record as onPolicyDetailsClicked, without the analytics event.
     */
    public void onCoverageOptionViewed(CoverageOptionFilters filters, PricingOption policy) {
        // User, placeId, pricing filter
        User user = viewModel.user.getValue();
        Long placeId = viewModel.placeId.getValue();
        String sessionId = viewModel.sessionId.getValue();
        CoverageOptionViewed body = new CoverageOptionViewed(policy, user, placeId, filters, sessionId);
        trackPolicyViewed(body);
    }

    /**
     * Fire-and-forget: neither outcome is shown to the user or changes any state.
     */
    private void trackPolicyViewed(CoverageOptionViewed body) {
        InsuranceMarketRepository repos = InsuranceMarketRepository.getInstance();
        repos.policyDetailWasViewed(body, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                String foo = "onResponse: " + response.code();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                String foo = "onFailure: " + t.getMessage();
            }
        });

    }

    private void trackOpenOrigin() {
        if(origin != null && !origin.isEmpty()) {
            AnalyticsTracker.logEvent("insurance_open", "origin", origin);
        }
    }

    /**
     * Builds an analytics bundle from the pet chosen in applyIntentExtras, adding only fields that
     * have values. The name value joins firstName and lastName directly, so "Rex" and "Smith" give
     * "RexSmith".
     */
    private void trackPetDetails() {
        Animal pet = viewModel.pet.getValue();
        if(pet != null) {
            Bundle b = new Bundle();
            if(!pet.firstName.isEmpty()) {
                b.putString("name", pet.firstName + pet.lastName);
            }
            if(!pet.species.isEmpty()) {
                b.putString("species", pet.species);
            }
            if(pet.breed != null && !pet.breed.isEmpty()) {
                b.putString("breed", pet.breed);
            }
            if(pet.ageString != null && !pet.ageString.isEmpty()) {
                b.putString("age", pet.ageString);
            }
            if(pet.weight > 0) {
                b.putDouble("weight", pet.weight);
            }
            if(pet.gender != null && !pet.gender.isEmpty()) {
                b.putString("gender", pet.gender);
            }
            if(pet.birthDateTime != null) {
                // The birthday is added only when formatDate returns a non-empty string.
                String dobString = AnalyticsTracker.formatDate(pet.birthDateTime);
                if(dobString != null && !dobString.isEmpty()) {
                    b.putString("birthday", dobString);
                }
            }
            AnalyticsTracker.logEventBundle("insurancePetDetails", b);
        }
    }

    /**
     * Does nothing for a non-positive place id. Otherwise it looks the place up in the local
     * database and logs its id as a double, its name, and its referral code when positive.
     */
    private void trackPlaceDetails() {

        Long placeId = viewModel.placeId.getValue();
        if(placeId <= 0) {
            return;
        }

        Place place = (Place) dbAdapter.fetchObjectById(new Place(), placeId);
        if(place != null) {
            Bundle b = new Bundle();
            // placeId, name
            if(place.placeId > 0) {
                b.putDouble("placeid", (double) place.placeId);
            }
            if(!place.name.isEmpty()) {
                b.putString("name", place.name);
            }
            if(place.referralCode > 0) {
                b.putInt("referralCode", place.referralCode);
            }
            AnalyticsTracker.logEventBundle("insurancePlaceDetails", b);
        }
    }

    /**
     * Reads placeId and petId, both defaulting to -1, and origin. placeId is stored even when it
     * is -1. A pet is loaded only when petId is positive, the record exists locally and no initial
     * pet is set yet, so a pet chosen earlier is not replaced.
     */
    private void applyIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            long placeId = extras.getLong("placeId", -1);
            long petId = extras.getLong("petId", -1);
            origin = extras.getString("origin", "");
            viewModel.placeId.setValue(placeId);
            if( petId > 0) {
                Animal pet = (Animal) dbAdapter.fetchObjectById(new Animal(), petId);
                if(pet != null && viewModel.initialPet.getValue() == null) {
                    viewModel.setPet(pet);
                    viewModel.setInitialPet(pet);
                }
            }
        }
    }

    private void applyStatusBarStyle() {
        // Light status bar icons on an opaque grey background.
        Window w = getWindow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23, so older versions keep the default status
        // bar.
        if (w != null && Build.VERSION.SDK_INT >= 23) {
            w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // setStatusBarColor only takes effect with translucency cleared and system-bar
            // background drawing enabled.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.grey_light_0));
        }
    }

    /**
     * Any non-null response is passed to handleErrorResponse. An exception from parsing, such as a
     * missing error body, is logged and the spinner is dismissed with no alert.
     */
    public void handlePricingResponse(Response<List<PricingOption>> response) {
        try {
            if (response != null) {
                handleErrorResponse(response);
            }
            else {
                dismissDialogs();
                showErrorAlert("Unable to get pricing data", "Please try again in a moment");
            }
        }
        catch(Exception e) {
            CrashLogger.debug("FilterFragment", "onResponse: " + e.getMessage());
            dismissDialogs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Passes empty strings so that showErrorDialog supplies its default title and message.
     */
    @Override
    public void onError(String tag, Throwable e) {
        showErrorDialog(tag, e, "", "");
    }

    /**
     * Dismisses both shared dialogs. A BadTokenException from an invalid window is logged instead
     * of being thrown.
     */
    public void dismissDialogs() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        catch (WindowManager.BadTokenException e) {
            CrashLogger.error("Insurance Market", e.getMessage());
        }
    }

    /**
     * Always builds a new alertDialog so that older content is replaced. errorMsg becomes the
     * dialog title and title becomes its message; each gets a default when empty. An empty tag
     * becomes "PetPartnerActivity". The throwable is logged to crash reporting and analytics.
     */
    @Override
    public void showErrorDialog(String tag, Throwable e, String errorMsg, String title) {

        if (tag.isEmpty()) {
            tag = "PetPartnerActivity";
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        if (errorMsg == null || errorMsg.isEmpty()) {
            errorMsg = "Unable to Complete Request";
        }

        if (title == null || title.isEmpty()) {
            title = "Please try again in a moment";
        }

        setProgressBarIndeterminateVisibility(false);
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
        aBuilder.setTitle(errorMsg);
        aBuilder.setMessage(title);
        aBuilder.setPositiveButton("Ok", null);
        alertDialog = aBuilder.create();

        try {
            // Posting to the UI thread lets this method be called from network callbacks.
            runOnUiThread(this::showDialog);
            CrashLogger.error(tag, e.toString());
            AnalyticsTracker.logError(tag, e.toString());
        }
        catch (Exception ex) {
            CrashLogger.error(tag, "Unable to parse error response " + ex.toString());
            AnalyticsTracker.logError(tag, "Unable to parse error response " + ex.toString());
        }
    }

    /**
     * Parses the error body as ErrorMessage JSON. A null result gives a generic alert with the
     * HTTP code. A non-empty server message is shown as the alert message with a null title. A
     * parsed message with empty text leaves the dialogs as they are and shows nothing.
     */
    public void handleErrorResponse(Response<List<PricingOption>> response) {
        // Show the server's error message when it sent one.
        Gson gson = new Gson();
        ErrorMessage msg = gson.fromJson(response.errorBody().charStream(), ErrorMessage.class);
        if(msg == null) {
            dismissDialogs();
            showErrorAlert("Unable to get pricing data", "Please try again in a moment (" + response.code() + ")");
        }
        else if(msg.getErrorMessage() != null && !msg.getErrorMessage().isEmpty()) {
            String errMsg = msg.getErrorMessage();
            dismissDialogs();
            showErrorAlert(null, errMsg);
        }
    }

    /**
     * The first parameter becomes the dialog title and the second its message. The first call
     * builds the shared dialog; later calls only change its text, and refreshDialog then shows it
     * again on the UI thread.
     */
    public void showErrorAlert(String errorMsg, String title) {
        if (alertDialog == null) {
            AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
            aBuilder.setTitle(errorMsg);
            aBuilder.setMessage(title);
            aBuilder.setPositiveButton("Ok", null);
            alertDialog = aBuilder.create();
        } else {
            alertDialog.setTitle(errorMsg);
            alertDialog.setMessage(title);
        }
        runOnUiThread(this::refreshDialog);
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread.
     */
    public void showProgress() {
        runOnUiThread(this::showProgressDialog);
    }

    /**
     * Stores the first parameter as an Animal in the database and caches its additional data using
     * its hasLabPanels flag. It returns true and sets RESULT_OK even when dbAdapter is null. Any
     * exception is logged and returns false.
     */
    private class SavePetTask extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            if (params == null) {
                return false;
            }

            try {
                Animal animal = (Animal) params[0];
                if(dbAdapter != null) {
                    dbAdapter.CreateDBObject(animal);

                    if(animal != null && animal.additionalData != null) {
                        animal.saveAdditionalDataToCache(dbAdapter, animal.additionalData.hasLabPanels);
                    }
                }
            } catch (Exception ex) {
                CrashLogger.debug("InsuranceMarketActivity", "Error saving pet to DB: " + ex.getMessage());
                return false;
            }
            setResult(RESULT_OK);
            return true;
        }
    }

    /**
     * Saves the first parameter as a User through saveUserToDb when a db adapter exists.
     * Exceptions are logged and return false. No activity result is set.
     */
    private class SaveUserTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            if (params == null) {
                return false;
            }

            try {
                User user = (User) params[0];
                if (dbAdapter != null) {
                    saveUserToDb(user);
                }
            } catch (Exception ex) {
                CrashLogger.debug("InsuranceMarketActivity", "Error saving user to DB: " + ex.getMessage());
                return false;
            }
            return true;
        }
    }
}
