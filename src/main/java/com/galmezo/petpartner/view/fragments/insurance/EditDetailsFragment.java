/*
 * Shows a form for reviewing and editing one pet's details and its owner's contact details before
 * pricing quotes are requested. It fills the form from an activity-scoped
 * InsurancePricingViewModel. Text watchers validate each field as it changes by setting or
 * clearing an error on its layout, and isFormValid later reads only those errors. On submit, the
 * form is saved into the view model and the pet's breed is resolved, from cached breedData or a
 * breed search. Coverage filters are then posted for pricing options, the animal is updated or
 * created, and the user is optionally updated before navigating back. A pet gallery switches the
 * pet being edited, and changeBundle records which fields were touched so onDestroy can log them.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import ae.b_2;
import ae.d_2;
import ae.s_2;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.AnimalInsuranceDetail;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.payload.insurancemarket.ApplicationDetails;
import com.galmezo.petpartner.data.models.payload.insurancemarket.CoverageOptionFilters;
import com.galmezo.petpartner.data.models.payload.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.payload.insurancemarket.SearchBreed;
import com.galmezo.petpartner.data.models.payload.insurancemarket.quote.PetDetails;
import com.galmezo.petpartner.data.models.response.Breed;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.view.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;

import adapters.PetGalleryAdapter;

import args.EditDetailsArgs;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import picker.BreedPickerSheet;

import selection.ItemSelectionHost;

import utils.KeyboardUtils;

import viewmodels.InsurancePricingViewModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Registered as the single TextWatcher for every form field, so afterTextChanged tells fields
 * apart by comparing Editable references. Also acts as the BreedPickerSheet listener, so a picked
 * breed arrives through onBreedSelected and goes through the same breed validation as typed text.
 */
public class EditDetailsFragment extends Fragment implements TextWatcher, BreedPickerSheet.Listener {

    @BindView(R.id.appbar) AppBarLayout            editDetailsAppBarLayout;
    @BindView(R.id.nested_scroll_view) NestedScrollView editDetailsNestedScrollView;
    @BindView(R.id.toolbar) Toolbar                     toolbar;
    @BindView(R.id.toolbar_layout) CollapsingToolbarLayout collapsingToolbarLayout;
    // Views
    @BindView(R.id.mixed_breed_checkbox) CheckBox mixedBreedCheckbox;
    @BindView(R.id.mPetGalleryRecyclerView) RecyclerView mPetGalleryRecyclerView;
    /**
     * When checked, a user update is chained after the pet save response in updatePetAndUser; when
     * unchecked, only the pet is sent.
     */
    @BindView(R.id.update_user_checkbox) CheckBox updateUserCheckbox;
    /**
     * Chooses the save call in updatePetAndUser: checked sends the existing pet through
     * updateAnimal, unchecked sends its animalId and breed through createAnimal.
     */
    @BindView(R.id.update_pet_checkbox) CheckBox updatePetCheckbox;
    @BindView(R.id.update_pet_container) LinearLayout updatePetContainer;
    @BindView(R.id.update_user_container) LinearLayout updateUserContainer;
    @BindView(R.id.close_edit_details) ImageView closeEditDetails;
    @BindView(R.id.select_a_pet_title) TextView selectAPetTitle;
    @BindView(R.id.pet_status) TextView petStatus;
    @BindView(R.id.owner_title) TextView ownerTitle;
    @BindView(R.id.submit_edit_details) TextView submitEditDetails;

    @BindView(R.id.title_pet_details) TextView titlePetDetails;
    @BindView(R.id.pet_age_text_input_layout) TextInputLayout petAgeTextInputLayout;
    @BindView(R.id.pet_age_text_input) TextInputEditText petAgeTextInput;
    @BindView(R.id.pet_breed_text_input_layout) TextInputLayout petBreedTextInputLayout;
    /**
     * Its text is validated against the cached dog or cat breed list, whichever matches the
     * checked radio button. With no list loaded yet, any text counts as invalid.
     */
    @BindView(R.id.pet_breed_text_input) AppCompatAutoCompleteTextView petBreedTextInput;
    @BindView(R.id.pet_gender_text_input_layout) TextInputLayout petGenderTextInputLayout;
    @BindView(R.id.pet_weight_text_input_layout) TextInputLayout petWeightTextInputLayout;
    @BindView(R.id.pet_gender_text_input) AutoCompleteTextView petGenderTextInput;
    @BindView(R.id.pet_weight_text_input) TextInputEditText petWeightTextInput;
    @BindView(R.id.birthday_container) LinearLayout       birthdayContainer;
    @BindView(R.id.pet_type_container) LinearLayout       petTypeContainer;
    /**
     * Besides being the cat choice, this button carries the species error for the whole radio
     * group. isFormValid, setSectionsVisible and clearPetFields all read or write the species
     * state through its error.
     */
    @BindView(R.id.radio_button_cat) RadioButton          radioButtonCat;
    @BindView(R.id.radio_button_dog) RadioButton          radioButtonDog;
    @BindView(R.id.radio_group_pet_type) RadioGroup            radioGroupPetType;
    @BindView(R.id.gender_container) LinearLayout         genderContainer;
    @BindView(R.id.breed_container) LinearLayout          breedContainer;
    @BindView(R.id.weight_container) LinearLayout         weightContainer;
    @BindView(R.id.birthday_header) TextView              birthdayHeader;
    @BindView(R.id.pet_type_header) TextView              petTypeHeader;
    @BindView(R.id.gender_header) TextView                genderHeader;
    @BindView(R.id.breed_header) TextView                 breedHeader;
    @BindView(R.id.weight_header) TextView                weightHeader;
    @BindView(R.id.zip_code_container) LinearLayout       zipCodeContainer;
    @BindView(R.id.email_container) LinearLayout          emailContainer;
    @BindView(R.id.phone_number_container) LinearLayout       phoneNumberContainer;
    @BindView(R.id.zip_code_header) TextView              zipCodeHeader;
    @BindView(R.id.email_header) TextView                 emailHeader;
    @BindView(R.id.phone_header) TextView             phoneHeader;
    @BindView(R.id.first_name_header) TextView         firstNameHeader;
    @BindView(R.id.last_name_header) TextView             lastNameHeader;
    @BindView(R.id.first_name_container) LinearLayout     firstNameContainer;
    @BindView(R.id.last_name_container) LinearLayout      lastNameContainer;

    @BindView(R.id.zip_code_text_input) TextInputEditText zipCodeEditText;
    @BindView(R.id.zip_code_text_input_layout) TextInputLayout    zipCodeTextInputLayout;

    @BindView(R.id.email_text_input_layout) TextInputLayout    emailTextInputLayout;
    @BindView(R.id.email_text_input) TextInputEditText         emailTextInput;
    @BindView(R.id.phone_number_text_input_layout) TextInputLayout phoneNumberTextInputLayout;
    @BindView(R.id.phone_number_text_input) TextInputEditText      phoneNumberTextInput;
    @BindView(R.id.first_name_text_input_layout) TextInputLayout   firstNameTextInputLayout;
    @BindView(R.id.first_name_text_input) TextInputEditText       firstNameTextInput;
    @BindView(R.id.last_name_text_input_layout) TextInputLayout    lastNameTextInputLayout;
    @BindView(R.id.last_name_text_input) TextInputEditText         lastNameTextInput;
    // non UI
    private Bundle changeBundle;
    /**
     * Id of the last radio button handled by onPetTypeChanged. Starting at -1, the same value
     * RadioGroup reports for no selection, means the first real check always counts as a change,
     * while repeated callbacks for the same id are ignored.
     */
    private int     selectedPetType;
    /**
     * Read from the navigation arguments. It switches bindAnimal to the condensed layout with
     * petStatus, makes updateSubmitState refresh the status text, enables logMoreInfoNeeded and
     * makes finishEdit go through navigateAfterEdit.
     */
    private boolean isEducationFlow                     = false;
    /**
     * Keeps the "need more info" analytics event to one per created view. onCreateView resets it
     * to false.
     */
    private boolean needsMoreInfoSelectionEventLogged   = false;
    /**
     * True until the gallery handles its first selection. That first selection resolves the view
     * model's editingPet, and every later one resolves the adapter's selected item instead.
     */
    private boolean needsInitialBreedSelectionProcessed = true;
    /**
     * Set while fetchBreedMatches is running for a gallery selection, so a second selection that
     * also needs a network lookup returns instead of starting another. Each callback branch clears
     * it.
     */
    private boolean isSearchingBreed                    = false;
    /**
     * Obtained from ViewModelProvider with the activity as owner, so the same instance is shared
     * by every fragment of that activity that asks for this class.
     */
    private InsurancePricingViewModel viewModel;
    private PetGalleryAdapter         mPetGalleryAdapter;
    /**
     * Ripple background applied to the submit button by updateSubmitState when isFormValid returns
     * true.
     */
    private Drawable                  readyToSubmitBackground;
    /**
     * Resolved once in onCreateView. Headers of invalid fields turn errorColor and valid ones go
     * back to textColor, and the submit button is painted inactiveColor while the form is invalid.
     */
    private int                       errorColor;
    private int                       textColor;
    private int                       inactiveColor;

    /**
     * Stores -1 so onPetTypeChanged sees the first checked radio id as a change.
     */
    public EditDetailsFragment() {
        this.selectedPetType = -1;
    }

    /**
     * Fills every pet field from pet and then arranges the header for the flow. The show* calls
     * fire the text watchers, which write into changeBundle, so resetChangeBundle runs afterwards
     * to drop those programmatic edits from the analytics record. A null pet clears the fields
     * instead, colours the select-a-pet title with the error colour, and returns before the header
     * is touched.
     */
    private void bindAnimal(Animal pet) {
        if(pet == null) {
            selectAPetTitle.setTextColor(errorColor);
            clearPetFields();
            return;
        }
        selectAPetTitle.setTextColor(textColor);

        // Update the Pet Fields
        showPetAge(pet);
        showPetSpecies(pet);
        showPetGender(pet);
        showPetBreed(pet);
        showPetWeight(pet);

        // Finished with Pet bindings
        resetChangeBundle();
        // Update the condensed layout section.
        Context context = getContext();
        // Expanded toolbar title sits bottom-centred in both flows; only its text changes in the
        // education flow.
        collapsingToolbarLayout.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // In the education flow the header turns white and a status line replaces the section
        // titles. When the form is incomplete, setSectionsVisible(false) leaves only the sections
        // that still have errors on screen.
        if (isEducationFlow) {
            if (context != null) {
                titlePetDetails.setBackgroundColor(a0.a_2.c(context, R.color.white_color));
                editDetailsAppBarLayout.setBackgroundColor(a0.a_2.c(context, R.color.white_color));
            }

            String petName = pet.firstName;
            // With a null or empty first name the toolbar keeps the title it already had, from
            // onViewCreated or the title argument.
            if (petName != null && !petName.isEmpty()) {
                collapsingToolbarLayout.setTitle("Pet Insurance for " + pet.firstName);
            }

            // The show* calls above have just set or cleared field errors, so this check reflects
            // the newly bound pet.
            if(this.isFormValid()) {
                petStatus.setText(R.string.this_pet_is_ready);
                this.setSectionsVisible(true);
            }
            else {
                petStatus.setText(R.string.almost_there);
                this.setSectionsVisible(false);
            }
            petStatus.setVisibility(View.VISIBLE);
            titlePetDetails.setVisibility(View.GONE);
            selectAPetTitle.setVisibility(View.GONE);
        }
        else {
            // Outside the education flow the grey header is used and every section is shown,
            // whatever errors exist.
            if (context != null) {
                titlePetDetails.setBackgroundColor(a0.a_2.c(context, R.color.grey_light_0));
                editDetailsAppBarLayout.setBackgroundColor(a0.a_2.c(context, R.color.grey_light_0));
            }
            titlePetDetails.setVisibility(View.VISIBLE);
            petStatus.setVisibility(View.GONE);
            selectAPetTitle.setVisibility(View.VISIBLE);
            this.setSectionsVisible(true);
        }
    }

    /**
     * Empties the four pet text fields and unchecks the species group. Once the watchers are
     * attached, each empty text also runs afterTextChanged and sets its field's error. The species
     * error is set directly here because clearCheck reports -1, which onPetTypeChanged ignores.
     */
    private void clearPetFields() {
        petAgeTextInput.setText("");
        petBreedTextInput.setText("");
        petWeightTextInput.setText("");
        petGenderTextInput.setText("");
        radioGroupPetType.clearCheck();
        radioButtonCat.setError(getString(R.string.edit_details_species_error));
    }

    /**
     * Sets the breed text, which also runs the breed watcher, then validates again with
     * validateBreedSelection. That second check accepts a pet that already has breedData even when
     * its name is not in the cached list.
     */
    private void showPetBreed(Animal pet) {
        // Breed
        String petBreed = pet.getInsuranceBreed();
        if (petBreed == null || petBreed.isEmpty()) {
            petBreedTextInput.setText("");
            mixedBreedCheckbox.setChecked(false);
        }
        else {
            petBreedTextInput.setText(petBreed);
            // A case-insensitive "Mixed" ticks the mixed checkbox, and onMixedBreedToggled then
            // disables the breed field. For example, stored "mixed" stays as typed because it
            // already equals "Mixed" ignoring case.
            if(petBreed.equalsIgnoreCase("Mixed")) {
                this.mixedBreedCheckbox.setChecked(true);
            }
            else {
                this.mixedBreedCheckbox.setChecked(false);
            }
        }
        validateBreedSelection(petBreed, pet);
    }

    private void showPetWeight(Animal pet) {
        // A weight of 0 is shown as an empty field, and the weight watcher reports that as an
        // error. Non-zero values are printed with Double.toString, so 12 appears as "12.0".
        if(pet.weight != 0) {
            String weight = Double.toString(pet.weight);
            petWeightTextInput.setText(weight);
        }
        else {
            petWeightTextInput.setText("");
        }
    }

    /**
     * Posts bindAnimal to the view's message queue so the binding runs after the current callback
     * finishes. Without a view nothing is bound, but changeBundle is still reset. When the posted
     * bindAnimal runs, it resets changeBundle again after its own setText calls.
     */
    private void refreshPetView(Animal pet) {

        if(getView() != null) {
            getView().post(() -> bindAnimal(pet));
        }
        resetChangeBundle();
    }

    /**
     * The formatted text is written first, so the age watcher has already run. The checks below
     * then decide the final error: a null date or an empty formatted string sets the birthdate
     * error, and anything else clears it.
     */
    private void showPetAge(Animal pet) {
        // Birthday Date
        Date birthDateTime = pet.birthDateTime;
        String formattedBirthDate = pet.getFormattedBirthDate();
        this.petAgeTextInput.setText(formattedBirthDate);
        if(birthDateTime == null) {
            petAgeTextInputLayout.setError(getString(R.string.edit_details_birthdate_error));
        }
        else if(formattedBirthDate.isEmpty()) {
            petAgeTextInputLayout.setError(getString(R.string.edit_details_birthdate_error));
        }
        else {
            petAgeTextInputLayout.setError(null);
        }
    }

    /**
     * Clears the group first so a previous pet's species is not left checked. Species is compared
     * ignoring case, so "DOG" selects the dog button. Any other value leaves both buttons
     * unchecked and puts the species error on the cat button.
     */
    private void showPetSpecies(Animal pet) {
        // Pet Species
        String petSpecies = pet.species;
        radioGroupPetType.clearCheck();
        if (petSpecies.equalsIgnoreCase("dog")) {
            radioButtonDog.setChecked(true);
            radioButtonCat.setError(null);
        }
        else if (petSpecies.equalsIgnoreCase("cat")) {
            radioButtonCat.setChecked(true);
            radioButtonCat.setError(null);
        }
        else {
            radioButtonCat.setError(getString(R.string.edit_details_species_error));
        }
    }

    private void showPetGender(Animal pet) {
        // Pet Gender
        String petGender = pet.gender;
        // A null gender returns early and leaves whatever gender text was already in the field.
        if (petGender == null) {
            return;
        }
        this.petGenderTextInput.setText(petGender);
    }

    /**
     * Binds the editing pet before the user check, so pet fields are filled even when there is no
     * user. The gallery and owner fields need the user and are skipped when it is null.
     */
    private void loadCurrentData() {
        PetPartnerActivity activity = (PetPartnerActivity) this.getActivity();
        User user = (User) viewModel.user().getValue();
        Animal viewModelPet = viewModel.editingPet.getValue();
        viewModel.selectedPet.n(viewModelPet);

        // Display the pet details in the input fields
        refreshPetView(viewModelPet);

        if (user == null) {
            return;
        }
        this.setupPetGallery(activity, user);
        this.showUserFields(user);
    }

    /**
     * The zip code comes from the view model, not from the user object. Each setText runs the
     * matching watcher, so prefilled values that fail validation show their errors right away.
     */
    private void showUserFields(User user) {


        if (user == null) {
            return;
        }

        firstNameTextInput.setText(user.firstName);
        lastNameTextInput.setText(user.lastName);
        emailTextInput.setText(user.emailAddress);
        phoneNumberTextInput.setText(user.mobilePhoneNumber);
        zipCodeEditText.setText(viewModel.zipCode.getValue());
    }

    // Flags the education flow on the back stack entry, then goes back
    private void navigateAfterEdit(InsuranceMarketActivity activity) {
        // Without a view, or when the controller returns no entry, the method returns without
        // going back.
        View view = this.getView();
        if(view != null) {
            NavController navController = Navigation.findNavController(view);
            NavBackStackEntry prevBackStackEntry = navController.l();
            if(prevBackStackEntry != null) {
                // Stores Boolean.TRUE under "isEducationFlowKey" on that entry before the back
                // press.
                prevBackStackEntry.d().f("isEducationFlowKey", Boolean.TRUE);
                activity.onBackPressed();
            }
        }
    }

    // Submit the Breed Search Api call
    private void submitBreedSearch(final Animal pet, String zipCode) {
        // The search request is built before the activity check, but nothing is sent when the
        // activity is null.
        final InsuranceMarketActivity activity = (InsuranceMarketActivity) this.getActivity();
        final InsuranceMarketRepository repository = InsuranceMarketRepository.create();
        SearchBreed breedSearch = new SearchBreed();
        breedSearch.setSearchTerm(pet.getInsuranceBreed());
        if (activity == null) {
            return;
        }
        activity.showLoading();

        // Without a network the loading indicator is hidden and the submit ends silently, with no
        // message.
        if (!activity.isNetworkAvailable()) {
            activity.hideLoading();
            return;
        }
        Breed breedData = pet.breedData;
        // A pet whose breedData has a positive id skips the search and goes straight to pricing.
        // Otherwise the insurance breed name is searched and results are filtered by species.
        if (breedData != null && breedData.getBreedId() > 0) {
            activity.hideLoading();
            requestPricingQuotes(zipCode, activity, repository, pet);
        }
        else {
            repository.searchBreeds(breedSearch, new d_2<List<Breed>>() {
                @Override
                public void onFailure(b_2<List<Breed>> call, Throwable t) {
                    activity.hideLoading();
                    activity.handleFailure("Insurance Market - EducationFragment", t);
                }

                @Override
                public void onResponse(b_2<List<Breed>> response, s_2<List<Breed>> apiResponse) {
                    List<Breed> breeds = apiResponse.a();
                    if (apiResponse.e() && breeds != null && breeds.size() > 0) {
                        activity.hideLoading();
                        // Take the results that match the pet's species
                        Animal animal = viewModel.editingPet.getValue();
                        // The loop does not stop at the first hit, so each non-null result whose
                        // species equals the pet's species id overwrites editingPet's breedData,
                        // and the last match wins. For example, if a dog's search returns a dog
                        // breed and a cat breed with the same name, only the dog entry is kept.
                        for (Breed breed : breeds) {
                            if (breed != null) {
                                long speciesId = PetDetails.getSpeciesId(pet.species);
                                if (breed.getSpecies() == speciesId) {
                                    if (animal != null) {
                                        animal.breedData = breed;
                                        viewModel.updatePet(animal);
                                    }
                                }
                            }
                        }

                        // Pricing is requested with the pet argument passed in, not the editingPet
                        // value updated above.
                        requestPricingQuotes(zipCode, activity, repository, pet);
                    }
                    else {
                        // A response that fails the e() check, or returns no breeds, ends the
                        // submit with an error dialog and no pricing request.
                        activity.hideLoading();
                        activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment (" + apiResponse.b() + ")");
                    }
                }
            });
        }
    }

    /**
     * Writes the zip code into the pricing filter's applicant details in place and attaches the
     * current coverage filters before posting. With no pricing filter the method returns at once
     * and sends nothing. A successful response stores the pricing options, editing pet and zip in
     * the view model, then continues to updatePetAndUser.
     */
    private void requestPricingQuotes(String zipCode, InsuranceMarketActivity activity, InsuranceMarketRepository repository, Animal pet) {
        // Now Request the Pricing Quotes
        PricingQuotesFilter filters = viewModel.pricingFilter();
        if (filters != null) {
            ApplicationDetails applicantDetails = filters.getApplicantDetails();
            if (applicantDetails != null) {
                applicantDetails.setZipCode(zipCode);
            }
        }
        else {
            return;
        }
        filters.setCoverageOptionFilters((CoverageOptionFilters) viewModel.coverageFilters().getValue());
        activity.showLoading();
        repository.postCoverageOptionsFilter(filters, new d_2<List<PricingOption>>() {
            @Override
            public void onFailure(b_2<List<PricingOption>> call, Throwable t) {
                activity.hideLoading();
                activity.handleFailure("Insurance Market - EducationFragment", t);
            }

            @Override
            public void onResponse(b_2<List<PricingOption>> response, s_2<List<PricingOption>> apiResponse) {
                if(apiResponse.e()) {
                    activity.hideLoading();
                    List<PricingOption> pricingOptions = apiResponse.a();
                    viewModel.setPricingOptions(pricingOptions);
                    if(viewModel != null) {
                        viewModel.setEditingPet(pet);
                        viewModel.setZipCode(zipCode);
                    }
                    updatePetAndUser(activity, pet);
                }
                else {
                    // On an unsuccessful response an "insCoverageOpt_error" event is logged when
                    // the analytics bundle exists, and the response error is shown.
                    Bundle analytics = viewModel.analyticsBundle();
                    if(analytics != null) {
                        AnalyticsTracker.logEventWithBundle("insCoverageOpt_error", analytics);
                    }
                    activity.hideLoading();
                    activity.showResponseError(apiResponse);
                    // When b() returns 400 the zip field gets an error and the page scrolls to the
                    // bottom with focus on the zip input. The zip error makes isFormValid false,
                    // so the updateSubmitState call below repaints the button as inactive.
                    if(apiResponse.b() == 400) {
                        zipCodeTextInputLayout.setError(getString(R.string.zip_code_general_error));
                        zipCodeHeader.setTextColor(errorColor);
                        // Posted so the scroll is measured on a later pass, after the newly set
                        // error text has been laid out.
                        editDetailsNestedScrollView.post(() -> {
                            editDetailsNestedScrollView.scrollTo(0, editDetailsNestedScrollView.getChildAt(0).getBottom());
                            zipCodeEditText.requestFocus();
                        });
                    }
                    updateSubmitState();
                }
            }
        });
    }

    /**
     * When pet.breedData is set, its name seeds the AnimalInsuranceDetail.
     */
    private void updatePetAndUser(InsuranceMarketActivity activity, Animal pet) {
        if (activity == null || pet == null) {
            return;
        }

        // Update breed in Insurance Detail
        activity.showLoading();
        // Replaces the pet's insurance detail with one built from the resolved breed name, so the
        // saved pet carries the breed found by the search. Without breedData the existing detail
        // is left as is.
        Breed breed = pet.breedData;
        if (breed != null) {
            pet.setAnimalInsuranceDetail(new AnimalInsuranceDetail(breed.getName()));
        }
        // On a successful pet response, updatePetResult runs only when a body came back, but
        // finishEdit runs either way. An unsuccessful response shows the error and stays on this
        // screen.
        d_2<Animal> petCallback = new d_2<Animal>() {
            @Override
            public void onFailure(b_2<Animal> call, Throwable t) {
                activity.hideLoading();
                activity.handleFailure("Insurance Market - EditDetailsFragment", t);
            }

            @Override
            public void onResponse(b_2<Animal> response, s_2<Animal> petApiResponse) {
                if(petApiResponse.e()) {
                    Animal petUpdate = petApiResponse.a();
                    if(petUpdate != null) {
                        activity.updatePetResult(petUpdate);
                        activity.hideLoading();
                    }
                    activity.hideLoading();
                    finishEdit(activity);
                }
                else {
                    activity.hideLoading();
                    activity.showResponseError(petApiResponse);
                }
                // A failed user update is only logged; the screen has usually already navigated
                // away through finishEdit.
                d_2<User> callbackUser = new d_2<User>() {
                    @Override
                    public void onFailure(b_2<User> call, Throwable t) {
                        CrashLogger.error("EditDetailsFragment", "Error updating user: " + t.getLocalizedMessage());
                    }

                    @Override
                    public void onResponse(b_2<User> response, s_2<User> userApiResponse) {
                        if(userApiResponse.e()) {
                            User userUpdate = userApiResponse.a();
                            if(userUpdate != null) {
                                activity.updateUserResult(userUpdate);
                            }
                        }
                    }
                };
                // The user update is chained inside the pet callback, so it runs after any pet
                // response, successful or not, whenever the checkbox is checked. A pet request
                // that fails outright reaches onFailure and skips it.
                if(updateUserCheckbox.isChecked()) {

                    activity.updateUser(callbackUser);
                }
            }
        };
        // The checkbox picks the save path: updateAnimal sends the whole pet, while createAnimal
        // receives only its animalId and breed.
        if(updatePetCheckbox.isChecked()) {

            activity.updateAnimal(pet, petCallback);
        }
        else {

            activity.createAnimal(pet.animalId, pet.breed, petCallback);
        }
    }

    /**
     * Sends the same breed search as submitBreedSearch, using the pet's insurance breed name, but
     * leaves every result to the caller's callback. The gallery selection listener uses it.
     */
    private void fetchBreedMatches(final Animal pet, d_2<List<Breed>> callback) {
        final InsuranceMarketRepository repository = InsuranceMarketRepository.create();
        SearchBreed breedSearch = new SearchBreed();
        breedSearch.setSearchTerm(pet.getInsuranceBreed());
        repository.searchBreeds(breedSearch, callback);
    }

    /**
     * Builds the gallery from the owner's animals in single-selection mode. With no animals, no
     * adapter is created and the gallery stays empty. The listener resolves a selected pet's breed
     * before binding it, then the initial position is chosen from selectedPet or editingPet.
     */
    private void setupPetGallery(final PetPartnerActivity activity, User owner) {
        final ArrayList<Animal> pets = owner.animals;
        if (pets == null || pets.size() == 0) {
            return;
        }
        mPetGalleryAdapter = new PetGalleryAdapter(this.getContext(), activity, true);
        mPetGalleryAdapter.setItems(pets);
        mPetGalleryAdapter.setSingleSelection(true);
        mPetGalleryAdapter.setSelectionListener(new ItemSelectionHost.Listener() {
            @Override
            public void onItemSelected(int position, int selectedCount, int totalCount) {
                // When more than one position is selected, all of them are cleared before the
                // tapped one is selected, so at most one pet stays selected.
                if (selectedCount > 1) {
                    for (Integer selectedPet : mPetGalleryAdapter.getSelectedPositions()) {
                        mPetGalleryAdapter.deselectPosition(selectedPet);
                    }
                }
                mPetGalleryAdapter.selectPosition(position);
                // First Selection
                if (needsInitialBreedSelectionProcessed) {
                    needsInitialBreedSelectionProcessed = false;

                    Animal selectedPet = viewModel.editingPet.getValue();
                    if (selectedPet == null) {
                        return;
                    }
                    Breed breed = selectedPet.breedData;
                    // Breed resolution order: existing breedData with a name is used as is. A pet
                    // with no insurance breed name is bound without a breed. A name found in the
                    // cached list for its species is attached. Otherwise a network search starts,
                    // unless one is already running.
                    if (breed != null && breed.getName() != null && !breed.getName().isEmpty()) {
                        viewModel.setEditingPet(selectedPet);
                        refreshPetView(selectedPet);
                    } else {
                        String petBreed = selectedPet.getInsuranceBreed();
                        if (petBreed == null || petBreed.isEmpty()) {
                            viewModel.setEditingPet(selectedPet);
                            refreshPetView(selectedPet);
                            isSearchingBreed = false;

                            return;
                        }
                        String species = selectedPet.species;
                        List<Breed> breedList = null;
                        // Species other than "dog" (ignoring case) use the cat list.
                        if (species.equalsIgnoreCase("dog")) {
                            breedList = viewModel.dogBreeds.getValue();
                        } else {
                            breedList = viewModel.catBreeds.getValue();
                        }
                        // Matching ignores case and surrounding spaces, so "beagle " finds a
                        // cached "Beagle" without any request.
                        Breed displayBreed = findBreedByName(petBreed, breedList);
                        if (displayBreed != null) {
                            selectedPet.breedData = displayBreed;
                            viewModel.setEditingPet(selectedPet);
                            refreshPetView(viewModel.selectedPet.getValue());
                            isSearchingBreed = false;

                            return;
                        }

                        // A search is already in flight; its callback binds its own pet when it
                        // returns, so this selection is dropped.
                        if (isSearchingBreed) {

                            return;
                        }
                        isSearchingBreed = true;
                        fetchBreedMatches(selectedPet, new d_2<List<Breed>>() {
                            @Override
                            public void onFailure(b_2<List<Breed>> call, Throwable t){
                                CrashLogger.debug("startSearchBreeds", "Pet Gallery initial setup: " + t.getMessage());
                                isSearchingBreed = false;
                            }

                            @Override
                            public void onResponse(b_2<List<Breed>> call, s_2<List<Breed>> response) {
                                // The first non-null result whose species matches the pet is
                                // attached and bound. If nothing matches, or the call fails, only
                                // the flag is cleared and the form keeps whatever was bound
                                // before.
                                List<Breed> breeds = response.a();
                                if (response.e() && breeds != null && breeds.size() > 0) {
                                    // Use the first result that matches the pet's species
                                    for (Breed breed : breeds) {
                                        if (breed != null) {
                                            long speciesId = PetDetails.getSpeciesId(selectedPet.species);
                                            if (breed.getSpecies() == speciesId) {
                                                selectedPet.breedData = breed;
                                                viewModel.setEditingPet(selectedPet);
                                                refreshPetView(selectedPet);
                                                isSearchingBreed = false;

                                                return;
                                            }
                                        }
                                    }
                                }
                                isSearchingBreed = false;
                            }
                        });
                    }

                }
                // Secondary Selection (Pet Gallery selection)
                else {
                    // For later selections the pet comes from the adapter, so tapping a different
                    // gallery item switches which animal is edited.
                    Animal selectedPet = mPetGalleryAdapter.getSelectedItem();
                    if (selectedPet == null) {
                        return;
                    }

                    Breed breed = selectedPet.breedData;
                    if (breed != null && breed.getName() != null && !breed.getName().isEmpty()) {
                        viewModel.setEditingPet(selectedPet);
                        refreshPetView(viewModel.selectedPet.getValue());

                    }
                    else {
                        String petBreed = selectedPet.getInsuranceBreed();
                        if(petBreed == null || petBreed.isEmpty()) {
                            viewModel.setEditingPet(selectedPet);
                            refreshPetView(selectedPet);
                            isSearchingBreed = false;

                            return;
                        }
                        String species = selectedPet.species;
                        List<Breed> breedList = null;
                        if(species.equalsIgnoreCase("dog")) {
                            breedList = viewModel.dogBreeds.getValue();
                        }
                        else {
                            breedList = viewModel.catBreeds.getValue();
                        }
                        Breed displayBreed = findBreedByName(petBreed, breedList);
                        if(displayBreed != null) {
                            selectedPet.breedData = displayBreed;
                            viewModel.setEditingPet(selectedPet);
                            refreshPetView(viewModel.selectedPet.getValue());
                            needsInitialBreedSelectionProcessed = false;
                            isSearchingBreed = false;

                            return;
                        }
                        // Skip while a breed search is still running
                        if(isSearchingBreed) {
                            return;
                        }
                        isSearchingBreed = true;
                        fetchBreedMatches(selectedPet, new d_2<List<Breed>>() {
                            @Override
                            public void onFailure(b_2<List<Breed>> call, Throwable t) {
                                CrashLogger.debug("startSearchBreeds", "Pet Gallery, selected pet: " + t.getMessage());
                                isSearchingBreed = false;
                            }

                            @Override
                            public void onResponse(b_2<List<Breed>> call, s_2<List<Breed>> response) {
                                List<Breed> breeds = response.a();
                                if (response.e() && breeds != null && breeds.size() > 0) {
                                    // Use the first result that matches the pet's species
                                    for (Breed breed : breeds) {
                                        if (breed != null) {
                                            long speciesId = PetDetails.getSpeciesId(selectedPet.species);
                                            if (breed.getSpecies() == speciesId) {

                                                selectedPet.breedData = breed;
                                                viewModel.setEditingPet(selectedPet);
                                                refreshPetView(viewModel.selectedPet.getValue());
                                                needsInitialBreedSelectionProcessed = false;
                                                isSearchingBreed = false;

                                                return;
                                            }
                                        }
                                    }
                                }
                                isSearchingBreed = false;
                            }
                        });
                    }

                }
            }

            @Override
            public void onItemRemoved(int position, int selectedCount, int totalCount) {
                mPetGalleryAdapter.deselectPosition(position);
                viewModel.setEditingPet(null);
                refreshPetView(viewModel.selectedPet.getValue());
            }
        });

        // Initial position after the adapter is attached: a selectedPet found in the list has its
        // position passed to j1. A selectedPet not in the list falls back to selecting position 0.
        // With no selectedPet and no editingPet, position 0 is also selected.
        mPetGalleryRecyclerView.setAdapter(mPetGalleryAdapter);

        if (viewModel.selectedPet.getValue() != null) {
            int position = mPetGalleryAdapter.findPosition(viewModel.selectedPet.getValue());
            if (position > -1) {
                mPetGalleryRecyclerView.j1(position);
            }
            else {
                mPetGalleryAdapter.selectPosition(0);
            }
        }
        else {
            Animal selectedPet = viewModel.editingPet.getValue();
            if (selectedPet != null) {
                mPetGalleryAdapter.findPosition(selectedPet);
            }
            else {
                mPetGalleryAdapter.selectPosition(0);
            }
        }
    }

    /**
     * Returns without an adapter when the fragment has no context. A threshold of 50 typed
     * characters means typing almost never opens the suggestions, so the list is shown explicitly
     * through showDropDown in scrollToGender.
     */
    private void setupGenderDropdown() {
        Context context = this.getContext();
        if (context == null) {
            return;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, ApplicationDetails.mGenderList);
        this.petGenderTextInput.setAdapter(adapter);
        this.petGenderTextInput.setThreshold(50);
    }

    private void setupPetFieldListeners() {
        // Runs before any watcher or radio listener is attached, so this first clear sets no text
        // errors and records nothing in changeBundle; only the species error is set.
        clearPetFields();
        this.petAgeTextInput.addTextChangedListener(this);
        this.petGenderTextInput.addTextChangedListener(this);
        this.petBreedTextInput.addTextChangedListener(this);
        this.petWeightTextInput.addTextChangedListener(this);

        this.petBreedTextInput.setOnItemClickListener((parent, view, position, id) -> onBreedItemSelected(parent, view, position, id));
        if (petBreedTextInputLayout != null) {
            // The breed layout shows no floating hint, for both typed and picked text.
            petBreedTextInputLayout.setHintEnabled(false);
            petBreedTextInputLayout.setHintAnimationEnabled(false);
        }
        // The pet is captured once here, so the radio listener keeps validating against this
        // instance even if selectedPet changes later.
        Animal pet = viewModel.selectedPet.getValue();
        this.radioGroupPetType.setOnCheckedChangeListener((group, checkedId) -> onPetTypeChanged(pet, group, checkedId));

        mixedBreedCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onMixedBreedToggled(buttonView, isChecked);
        });

        setupGenderDropdown();
        setupWeightSuffix();
        // Tapping the field and tapping its end icon both open the breed picker sheet.
        petBreedTextInput.setOnClickListener(v -> onBreedFieldClicked(v));
        petBreedTextInputLayout.setEndIconOnClickListener((v) -> onBreedEndIconClicked(v));
    }

    /**
     * Stretches the weight layout's suffix view to fill its parent and centres its text. Returns
     * when the layout is not bound.
     */
    private void setupWeightSuffix() {
        if (petWeightTextInputLayout == null) {
            return;
        }

        // Set the layout params to fill parent
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        // Get the auto-created suffix TextView
        TextView suffixTextView = petWeightTextInputLayout.getSuffixTextView();
        suffixTextView.setLayoutParams(layoutParams);
        suffixTextView.setGravity(Gravity.CENTER);
    }

    /**
     * After a dropdown suggestion is chosen, the keyboard is hidden and focus leaves the field.
     * The new text has already gone through the breed watcher.
     */
    private void onBreedItemSelected(AdapterView parent, View view, int position, long id) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            KeyboardUtils.hideKeyboard(activity);
        }
        petBreedTextInput.clearFocus();
    }

    /**
     * The phone field gets two watchers: this fragment's validator, added first, and the platform
     * formatter. Watchers run in the order they were added.
     */
    private void setupUserFieldListeners() {
        this.firstNameTextInput.addTextChangedListener(this);
        this.lastNameTextInput.addTextChangedListener(this);
        this.emailTextInput.addTextChangedListener(this);
        this.zipCodeEditText.addTextChangedListener(this);
        phoneNumberTextInput.addTextChangedListener(this);
        phoneNumberTextInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    /**
     * Posted so the scroll happens after pending layout. Clicking the birthdate input reaches the
     * pet_age case in onViewClicked, which opens the date picker.
     */
    private void scrollToInvalidView(View v) {
        editDetailsNestedScrollView.post(() -> {
            editDetailsNestedScrollView.N(0, v.getTop());
            v.performClick();
        });
    }

    /**
     * Passes the weight layout's top to N, then focuses and clicks the weight input.
     */
    private void scrollToWeight() {
        editDetailsNestedScrollView.N(0, petWeightTextInputLayout.getTop());
        petWeightTextInput.requestFocus();
        petWeightTextInput.performClick();
    }

    /**
     * Scrolls using the scroll view's own bottom rather than its child's, then requests focus on
     * the first-name layout.
     */
    private void scrollToFirstName() {
        editDetailsNestedScrollView.scrollTo(0,editDetailsNestedScrollView.getBottom());
        this.firstNameTextInputLayout.requestFocus();
    }

    /**
     * Same scroll as scrollToFirstName, with focus on the last-name layout.
     */
    private void scrollToLastName() {
        editDetailsNestedScrollView.scrollTo(0,editDetailsNestedScrollView.getBottom());
        this.lastNameTextInputLayout.requestFocus();
    }

    /**
     * Uses the content child's bottom, the same target the 400 pricing response scrolls to, so the
     * zip field at the end of the form comes into view.
     */
    private void scrollToZipCode() {
        this.editDetailsNestedScrollView.scrollTo(0, editDetailsNestedScrollView.getChildAt(0).getBottom());
        this.zipCodeEditText.requestFocus();
    }

    /**
     * Passes FOCUS_DOWN to t, then focuses the email input.
     */
    private void scrollToEmail() {
        this.editDetailsNestedScrollView.t(View.FOCUS_DOWN);
        this.emailTextInput.requestFocus();
    }

    private void scrollToPhone() {
        this.editDetailsNestedScrollView.t(View.FOCUS_DOWN);
        this.phoneNumberTextInput.requestFocus();
    }

    /**
     * Because of the high threshold set in setupGenderDropdown, this explicit showDropDown is how
     * the gender list appears.
     */
    private void scrollToGender() {
        this.editDetailsNestedScrollView.N(0, petGenderTextInput.getBottom());
        petGenderTextInput.showDropDown();
    }

    private void scrollToBreed() {
        this.editDetailsNestedScrollView.N(0, petBreedTextInputLayout.getBottom());
    }

    /**
     * Same as scrollToInvalidView without posting, so it runs against the current layout.
     */
    private void scrollToView(final View v) {
        editDetailsNestedScrollView.N(0, v.getTop());
        v.performClick();
    }

    /**
     * Turns the picker's year, zero-based month and day into "yyyy/M/d", parses it, then formats
     * it as "MMM d, yyyy" in the US locale. That is the pattern savePetDetails parses. For
     * example, monthOfYear 0 becomes month 1 and prints as that month's short name. The new text
     * runs the age watcher and clears the birthdate error. A parse failure only prints the stack
     * trace.
     */
    private void onBirthdateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        try {
            String yearStr = year + "";
            // DatePicker months start at 0
            String month = (monthOfYear + 1) + "";
            String day = dayOfMonth + "";
            String dateStr = yearStr + "/" + month + "/" + day;
            SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d", Locale.US);
            Date date = df.parse(dateStr);
            df.applyPattern("MMM d, yyyy");
            if (date != null) {
                String formattedString = df.format(date);
                this.petAgeTextInput.setText(formattedString);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a selectedPet, otherwise no picker opens. The calendar starts at the pet's
     * birthDateTime, or today when it has none.
     */
    private void openBirthdatePicker() {

        Animal pet = this.viewModel.selectedPet.getValue();
        if (pet == null) {
            return;
        }
        Calendar cal = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // Calendar fields are read in UTC, so the preselected day is the UTC day of birthDateTime,
        // which can differ from the device's local day.
        cal.setTimeZone(tz);
        try {
            Date birthDateTime = pet.birthDateTime;
            if (birthDateTime != null) {
                cal.setTime(birthDateTime);
            }
            int month = cal.get(Calendar.MONTH);
            int day   = cal.get(Calendar.DAY_OF_MONTH);
            int year  = cal.get(Calendar.YEAR);
            DatePickerDialog dialog = new DatePickerDialog(requireActivity(), (v, y, m, d) -> this.onBirthdateSet(v, y, m, d), year, month, day);
            // The maximum is the current time, so a future birthdate cannot be picked.
            dialog.getDatePicker().setMaxDate(new Date().getTime());
            dialog.show();
        } catch (IllegalStateException ex) {
            AnalyticsTracker.logError("EditDetailsFragment - selectDateForPet", ex.getMessage());
        }
    }

    /**
     * Ignores a cleared group (-1) and repeats of the last handled id. A real change clears the
     * species error, loads breeds for the new species and rechecks the current breed text against
     * that species' list. For example, a name found only in the dog list becomes a breed error
     * after switching to cat. It then refreshes the submit button and marks "pet_type" as changed.
     */
    private void onPetTypeChanged(Animal pet, RadioGroup group, int checkedId) {
        if (checkedId == -1 || selectedPetType == checkedId) {
            return;
        }
        selectedPetType = checkedId;
        radioButtonCat.setError(null);
        loadBreedsForType();

        // Re-validate breed
        if (petBreedTextInput != null) {
            String breedText = petBreedTextInput.getText().toString();
            validateBreedText(breedText, pet);
        }
        updateSubmitState();
        if (changeBundle != null) {
            changeBundle.putBoolean("pet_type", true);
        }
    }

    /**
     * Uses the cached list for the checked species when it is non-empty. Otherwise it fetches from
     * the repository, provided an insurance activity exists and the network is available. Species
     * code 1 is sent for dog and 2 for anything else, including an empty selection. Without a
     * context nothing is loaded.
     */
    private void loadBreedsForType() {
        InsuranceMarketActivity insuranceActivity = (InsuranceMarketActivity) this.getActivity();
        Context context = this.getContext();
        if(context == null) {
            return;
        }
        final int checkedRadioButtonId = this.radioGroupPetType.getCheckedRadioButtonId();
        List<Breed> breeds = null;
        if (checkedRadioButtonId == R.id.radio_button_dog) {
            breeds = viewModel.dogBreeds.getValue();
        } else {
            breeds = viewModel.catBreeds.getValue();
        }
        final int speciesCode = (checkedRadioButtonId == R.id.radio_button_dog) ? 1 : 2;
        if (breeds != null && breeds.size() > 0) {
            onBreedsReady(context, breeds);
            logMoreInfoNeeded();
        } else {
            // Fetch breeds from API
            if (insuranceActivity == null) {
                return;
            }

            if (!insuranceActivity.isNetworkAvailable()) {
                return;
            }
            insuranceActivity.showLoading();
            InsuranceMarketRepository.create().getBreeds(speciesCode, new d_2<List<Breed>>() {
                @Override
                public void onResponse(b_2<List<Breed>> call, s_2<List<Breed>> response) {
                    // A non-empty successful response is cached under the matching species, and
                    // selectedPet's breed name is revalidated. When it matches, the view model's
                    // breed selection is updated. An empty or unsuccessful response goes to
                    // handleErrorResponse, and loading is hidden in every onResponse path.
                    if (response.e()) {
                        if (response.a() != null && response.a().size() > 0) {
                            // Cache breeds based on selected pet type
                            if (speciesCode == 1) {
                                viewModel.setDogBreeds(response.a());
                                onBreedsReady(context, viewModel.dogBreeds.getValue());
                            } else {
                                viewModel.setCatBreeds(response.a());
                                onBreedsReady(context, viewModel.catBreeds.getValue());
                            }
                            Animal selectedPet = viewModel.selectedPet.getValue();
                            if (selectedPet != null) {
                                String breedName = selectedPet.getInsuranceBreed();
                                if (validateBreedText(breedName, selectedPet)) {
                                    viewModel.updateBreedSelection(breedName, selectedPet);
                                }
                            }
                            updateSubmitState();
                            logMoreInfoNeeded();
                        } else {
                            insuranceActivity.handleErrorResponse(response);
                        }
                    } else {
                        insuranceActivity.handleErrorResponse(response);
                    }
                    insuranceActivity.hideLoading();
                }

                @Override
                public void onFailure(b_2<List<Breed>> call, Throwable t) {
                    insuranceActivity.handleFailure("Insurance Market - EditDetailsFragment", t);
                    insuranceActivity.hideLoading();
                }
            });
        }
    }

    private void onBreedsReady(Context context, List<Breed> breeds) {
    }

    private void onBreedFieldClicked(View v) {
        openBreedPicker();
    }

    private void onBreedEndIconClicked(View v) {
        openBreedPicker();
    }

    /**
     * Opens the picker with the list for the checked species and the current breed text. Nothing
     * opens while that list is still null, for example before loadBreedsForType has cached it.
     */
    private void openBreedPicker() {
        FragmentActivity activity = this.getActivity();
        List<Breed> breeds = null;
        if (activity != null) {
            if (radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog) {
                breeds = viewModel.dogBreeds.getValue();
            } else {
                breeds = viewModel.catBreeds.getValue();
            }
            if (breeds != null) {
                BreedPickerSheet.newInstance(breeds, this, petBreedTextInput.getText().toString())
                        .M(activity.getSupportFragmentManager(), "BreedPickerBottomSheet");
            }
        }
    }

    /**
     * viewModel must be assigned before setupViews, because setupPetFieldListeners reads
     * selectedPet. ButterKnife.bind must run before any bound view is touched. Colours and the
     * submit drawable are resolved here once and reused by every later validation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_details_fragment, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(InsurancePricingViewModel.class);
        ButterKnife.bind(this, view);
        Resources resources = getResources();
        errorColor = resources.getColor(R.color.negative);
        textColor = resources.getColor(R.color.text_light);
        inactiveColor = resources.getColor(R.color.main_disabled);
        readyToSubmitBackground = c0.f_2.b(resources, R.drawable.ripple_main, null);
        this.setupViews();
        needsMoreInfoSelectionEventLogged = false;

        return view;
    }

    /**
     * Pet listeners are attached before user listeners; the user fields are filled later by
     * loadCurrentData, which then runs their watchers.
     */
    private void setupViews() {
        this.setupPetFieldListeners();
        this.setupUserFieldListeners();
    }

    /**
     * Logs "insCoverageOpt_need_more_info" only in the education flow and only once per view. The
     * flag is set even when the analytics bundle is null, so a missing bundle is not retried.
     */
    public void logMoreInfoNeeded() {
        if(isEducationFlow && !needsMoreInfoSelectionEventLogged) {
            Bundle bundle = viewModel.analyticsBundle();
            if(bundle != null) {
                AnalyticsTracker.logEventWithBundle("insCoverageOpt_need_more_info", bundle);
            }
            needsMoreInfoSelectionEventLogged = true;
        }
    }

    /**
     * Copies the pet form into the view model through submitPetDetails. The birthdate must parse
     * as "MMM d, yyyy" in the US locale, species must be checked, and gender and breed must be
     * non-empty. Any missing piece returns silently without saving. Weight is passed as raw text
     * and can be empty.
     */
    private void savePetDetails() {
        // Date
        Editable dateEditable = this.petAgeTextInput.getText();
        Date date = null;
        if (dateEditable != null) {
            String dateStr = dateEditable.toString();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);

            try {
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (date == null) {
            return;
        }
        // Species
        final int checkedRadioButtonId = this.radioGroupPetType.getCheckedRadioButtonId();
        String petType = null;
        // The species is sent as the localized cat or dog string resource, not the radio id.
        if (checkedRadioButtonId == R.id.radio_button_cat) {
            petType = this.getString(R.string.cat);
        } else if (checkedRadioButtonId == R.id.radio_button_dog) {
            petType = this.getString(R.string.dog);
        }
        if (petType == null) {
            return;
        }
        // Gender
        String petGender = this.petGenderTextInput.getText().toString();
        if (petGender.isEmpty()) {
            return;
        }
        // Breed
        String petBreed = this.petBreedTextInput.getText().toString();
        if (petBreed.isEmpty()) {
            return;
        }
        // Weight
        Editable weightEditable = this.petWeightTextInput.getText();
        String weightStr = "";
        if (weightEditable != null) {
            weightStr = weightEditable.toString();
        }

        viewModel.submitPetDetails(date, petType, petGender, petBreed, weightStr);
    }

    /**
     * Sends first name, last name, email, phone and zip to the view model only when all five are
     * non-empty. Otherwise nothing is saved and no message is shown.
     */
    private void saveUserDetails() {

        String first = getTextOrNull(this.firstNameTextInput);
        if (first == null || first.isEmpty()) {
            return;
        }
        String last = getTextOrNull(this.lastNameTextInput);
        if (last == null || last.isEmpty()) {
            return;
        }
        String email = getTextOrNull(this.emailTextInput);
        if (email == null || email.isEmpty()) {
            return;
        }
        String phone = getTextOrNull(this.phoneNumberTextInput);
        if (phone == null || phone.isEmpty()) {
            return;
        }

        String zipStr = getTextOrNull(this.zipCodeEditText);

        if (zipStr == null || zipStr.isEmpty()) {
            return;
        }
        viewModel.submitUserDetails(first, last, email, phone, zipStr);
    }

    /**
     * Returns the field's text, or null when the Editable itself is null.
     */
    private String getTextOrNull(TextInputEditText editText) {
        Editable pText = editText.getText();
        if (pText == null) {
            return null;
        }
        return pText.toString();
    }

    /**
     * Decides validity only from the errors currently set on the layouts and on the cat button. No
     * text is re-read, so a field that has never run its validation counts as valid.
     * updateSubmitState, bindAnimal and the submit click all rely on this.
     */
    private boolean isFormValid() {

        if (this.petAgeTextInput != null && this.petAgeTextInputLayout.getError() != null) {
            return false;
        }
        if (this.radioButtonCat != null && this.radioButtonCat.getError() != null) {
            return false;
        }
        if (this.petGenderTextInput != null && this.petGenderTextInputLayout.getError() != null) {
            return false;
        }
        if (this.petBreedTextInput != null && this.petBreedTextInputLayout.getError() != null) {
            return false;
        }
        if (this.firstNameTextInput != null && this.firstNameTextInputLayout.getError() != null) {
            return false;
        }
        if (this.lastNameTextInput != null && this.lastNameTextInputLayout.getError() != null) {
            return false;
        }
        if (this.zipCodeEditText != null && this.zipCodeTextInputLayout.getError() != null) {
            return false;
        }
        if (this.emailTextInput != null && this.emailTextInputLayout.getError() != null) {
            return false;
        }
        if (this.petWeightTextInput != null && this.petWeightTextInputLayout.getError() != null) {
            return false;
        }
        if (this.phoneNumberTextInput != null && this.phoneNumberTextInputLayout.getError() != null) {
            return false;
        }
        return true;
    }

    /**
     * Trims the input and compares it ignoring case with each entry of
     * ApplicationDetails.mGenderList. For example, if the list contains "Male", " male " passes.
     * Null or empty input fails.
     */
    private boolean isValidGender(String gender) {

        if (gender != null && !gender.isEmpty()) {
            for (String validGender : ApplicationDetails.mGenderList) {
                if (validGender.equalsIgnoreCase(gender.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any breed name equals the trimmed text ignoring case. Null or empty text, or a
     * null list, returns false.
     */
    private boolean breedMatches(String breedText, List<Breed> breedList) {
        if (breedText == null || breedText.isEmpty() || breedList == null) {
            return false;
        }
        for (Breed breed : breedList) {
            String name = breed.getName();
            if (name != null && name.equalsIgnoreCase(breedText.trim())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    /**
     * Finds the edited field by comparing Editable references and validates only that field,
     * setting or clearing its error and header colour. It also records the field's key as true in
     * changeBundle. Every branch except a detached phone check ends with updateSubmitState.
     */
    @Override
    public void afterTextChanged(android.text.Editable text) {
        String filteredString = text.toString();
        if(text == this.petAgeTextInput.getEditableText()) {
            if (filteredString.isEmpty()) {
                petAgeTextInputLayout.setError(getString(R.string.edit_details_birthdate_error));
                birthdayHeader.setTextColor(errorColor);
            }
            else {
                petAgeTextInputLayout.setError(null);
                birthdayHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("age", true);
            }
        }
        else if(text == this.petGenderTextInput.getEditableText()) {

            boolean validGender = this.isValidGender(filteredString);

            // Empty text and text outside the gender list get the same error message.
            if(filteredString.isEmpty()) {
                this.petGenderTextInputLayout.setError(getString(R.string.edit_details_sex_error_message));
                genderHeader.setTextColor(errorColor);
            }
            else if(!validGender) {
                this.petGenderTextInputLayout.setError(getString(R.string.edit_details_sex_error_message));
                genderHeader.setTextColor(errorColor);
            }
            else {
                this.petGenderTextInputLayout.setError(null);
                genderHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("gender", true);
            }
        }
        else if(text == this.petBreedTextInput.getEditableText()) {
            List<Breed> breeds = null;
            if (this.radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog) {
                breeds = viewModel.dogBreeds.getValue();
            } else {
                breeds = viewModel.catBreeds.getValue();
            }
            // With the species list not loaded, every breed text is treated as invalid.
            boolean validBreed = (breeds != null) ? this.breedMatches(filteredString, breeds) : false;

            if(!validBreed) {
                this.petBreedTextInputLayout.setErrorEnabled(true);
                this.petBreedTextInputLayout.setError(getString(R.string.edit_details_breed_error));
                breedHeader.setTextColor(errorColor);
            }
            else {
                // Turning error display off makes the layout's getError report null, so
                // isFormValid counts the breed as valid.
                petBreedTextInputLayout.setErrorEnabled(false);
                petBreedTextInputLayout.setError(null);
                breedHeader.setTextColor(textColor);
                // A valid "Mixed" ticks the mixed checkbox and any other valid breed unticks it.
                // onMixedBreedToggled then disables or re-enables the field.
                if(this.mixedBreedCheckbox != null) {
                    if(filteredString.equalsIgnoreCase("Mixed")) {
                        this.mixedBreedCheckbox.setChecked(true);
                    }
                    else {
                        this.mixedBreedCheckbox.setChecked(false);
                    }
                }
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("breed", true);
            }
        }
        else if(text == this.petWeightTextInput.getEditableText()) {
            // Unparseable text leaves weight at 0. For example, "12.5" passes, while "abc", "0"
            // and "-3" all get the weight error.
            double weight = 0;
            try {
                weight = Double.parseDouble(filteredString);
            }
            catch (Exception ex) {
                CrashLogger.debug("filteredString", "parse error");
            }
            if(filteredString.isEmpty()) {
                petWeightTextInputLayout.setError(getString(R.string.edit_details_weight_error));
                weightHeader.setTextColor(errorColor);
            }
            else if(weight <= 0) {
                petWeightTextInputLayout.setError(getString(R.string.edit_details_weight_error));
                weightHeader.setTextColor(errorColor);
            }
            else {
                petWeightTextInputLayout.setError(null);
                weightHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("weight", true);
            }
        }
        else if(text == this.emailTextInput.getEditableText()) {
            // Check valid email
            boolean isValidEmail = Patterns.EMAIL_ADDRESS.matcher(filteredString).matches();
            if(!isValidEmail) {
                emailTextInputLayout.setError(getString(R.string.edit_details_email_error));
                emailHeader.setTextColor(errorColor);
            }
            else {
                emailTextInputLayout.setError(null);
                emailHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("email", true);
            }
        }
        else if(text == this.phoneNumberTextInput.getEditableText()) {
            // The phone number is checked after activity.normalizePhoneNumber. A result of 10 or
            // 11 characters passes, and 9 or 12 fails. Without an activity the method returns
            // before updateSubmitState.
            PetPartnerActivity activity = (InsuranceMarketActivity) this.getActivity();
            if(activity == null) {
                return;
            }
             String phoneText = activity.normalizePhoneNumber(filteredString);
            boolean validPhone = (phoneText != null && !phoneText.isEmpty()) && phoneText.length() >= 10 && phoneText.length() <= 11;
            if(!validPhone) {
                phoneNumberTextInputLayout.setError(getString(R.string.phone_number_general_error));
                phoneHeader.setTextColor(errorColor);
            }
            else {
                phoneNumberTextInputLayout.setError(null);
                phoneHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("phone", true);
            }
        }
        else if(text == this.firstNameTextInput.getEditableText()) {
            // Name rules live in validateNameField, which needs an activity to run.
            validateNameField(text, firstNameTextInputLayout, firstNameHeader, getString(R.string.first_name_general_error), getString(R.string.allowed_character_error));
            if (changeBundle != null) {
                changeBundle.putBoolean("first_name", true);
            }
        }
        else if(text == this.lastNameTextInput.getEditableText()) {
            validateNameField(text, lastNameTextInputLayout, lastNameHeader, getString(R.string.last_name_general_error), getString(R.string.allowed_character_error));
            if (changeBundle != null) {
                changeBundle.putBoolean("last_name", true);
            }
        }
        else if(text == this.zipCodeEditText.getEditableText()) {
            // Check valid zip
            if (filteredString.length() < 5) {
                zipCodeTextInputLayout.setError(getString(R.string.zip_code_general_error));
                zipCodeHeader.setTextColor(errorColor);
            }
            else {
                zipCodeTextInputLayout.setError(null);
                zipCodeHeader.setTextColor(textColor);
            }
            if (changeBundle != null) {
                changeBundle.putBoolean("zip", true);
            }
        }
        this.updateSubmitState();
    }

    /**
     * The lenient breed check used when a pet is bound: a pet with breedData passes even if its
     * text is missing from the cached list. A failure enables error display; a success turns it
     * off and hides the floating hint.
     */
    private boolean validateBreedSelection(String breedText, Animal pet) {
        List<Breed> breeds = null;
        if (this.radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog) {
            breeds = viewModel.dogBreeds.getValue();
        } else {
            breeds = viewModel.catBreeds.getValue();
        }

        boolean isValidBreed = (pet != null && pet.breedData != null) || this.breedMatches(breedText, breeds);

        if (!isValidBreed) {

            petBreedTextInputLayout.setError(getString(R.string.edit_details_breed_error));
            petBreedTextInputLayout.setErrorEnabled(true);
            breedHeader.setTextColor(errorColor);
        } else {

            petBreedTextInputLayout.setError(null);
            breedHeader.setTextColor(textColor);
            petBreedTextInputLayout.setHintEnabled(false);
            petBreedTextInputLayout.setErrorEnabled(false);
        }
        return isValidBreed;
    }

    /**
     * The strict check: passes only when the text is in the current species list. It changes the
     * error text and header colour but not the error-enabled state.
     */
    private boolean validateBreedText(String breedText, Animal pet) {

        List<Breed> breeds = null;
        if (this.radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog) {
            breeds = viewModel.dogBreeds.getValue();
        } else {
            breeds = viewModel.catBreeds.getValue();
        }
        boolean isValidBreed = this.breedMatches(breedText, breeds);
        if (!isValidBreed) {
            petBreedTextInputLayout.setError(getString(R.string.edit_details_breed_error));
            breedHeader.setTextColor(errorColor);
        } else {

            petBreedTextInputLayout.setError(null);
            breedHeader.setTextColor(textColor);
        }
        return isValidBreed;
    }

    /**
     * Changes only the button's background and accessibility description. The button stays
     * clickable, and onViewClicked checks isFormValid again before submitting. In the education
     * flow it also updates petStatus.
     */
    private void updateSubmitState() {
        if(isFormValid()) {
            this.submitEditDetails.setBackground(readyToSubmitBackground);
            submitEditDetails.setContentDescription(null);
        }
        else {
            submitEditDetails.setBackgroundColor(inactiveColor);
            submitEditDetails.setContentDescription(this.submitEditDetails.getText() + " button is disabled, please verify your pet's information.");
        }
        if(this.isEducationFlow) {
            if(this.isFormValid()) {
                petStatus.setText(R.string.this_pet_is_ready);
            }
            else {
                petStatus.setText(R.string.almost_there);
            }
        }
    }

    /**
     * The submit path first requires a selectedPet. A valid form saves user and pet values into
     * the view model, takes the zip from the field over the stored one, and starts
     * submitBreedSearch. That chain leads to pricing, then the pet save, then navigation. An
     * invalid form scrolls to the first invalid field in this order: date, gender, breed, weight,
     * first name, last name, zip, email, phone.
     */
    @OnClick({R.id.submit_edit_details, R.id.close_edit_details, R.id.update_user_container, R.id.update_pet_container, R.id.pet_age_text_input, R.id.mixed_breed_container})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.submit_edit_details: {

                // Select a pet
                if (viewModel == null || viewModel.selectedPet.getValue() == null) {
                    Toast.makeText(requireActivity(), "Please select a pet", Toast.LENGTH_SHORT).show();
                }
                else if(this.isFormValid()) {

                    // Save Values to the View Model
                    saveUserDetails();
                    savePetDetails();
                    String zipCode = viewModel.zipCode.getValue();
                    if (zipCodeEditText != null) {
                        if (zipCodeEditText.getText() != null) {
                            zipCode = zipCodeEditText.getText().toString();
                        }
                    }

                    // The breed search runs on the view model's editingPet, not on selectedPet.
                    Animal selectedPet = viewModel.editingPet.getValue();
                    if(selectedPet != null) {

                        // Submit the Breed Search, it will submit the Quote Request
                        submitBreedSearch(selectedPet, zipCode);
                    }
                }
                // Date Invalid
                else if (this.petAgeTextInput != null && this.petAgeTextInputLayout.getError() != null) {
                    scrollToInvalidView(this.petAgeTextInput);
                }
                // Gender Invalid
                else if (this.petGenderTextInput != null && this.petGenderTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToGender());
                }
                // Breed Invalid
                else if (this.petBreedTextInput != null && this.petBreedTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToBreed());
                }
                // Weight Invalid
                else if (this.petWeightTextInput != null && this.petWeightTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToWeight());
                }
                // First Name Invalid
                else if (this.firstNameTextInput != null && this.firstNameTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToFirstName());
                }
                // Last Name Invalid
                else if (this.lastNameTextInput != null && this.lastNameTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToLastName());
                }
                // Zip Code Invalid
                else if (this.zipCodeEditText != null && this.zipCodeTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToZipCode());
                }
                // Email Invalid
                else if (this.emailTextInput != null && this.emailTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToEmail());
                }
                // Phone Invalid
                else if (this.phoneNumberTextInput != null && this.phoneNumberTextInputLayout.getError() != null) {
                    this.editDetailsNestedScrollView.post(() -> scrollToPhone());
                }
                break;
            }

            // Finishes the whole activity rather than popping this fragment.
            case R.id.close_edit_details: {
                PetPartnerActivity activity = (PetPartnerActivity) this.getActivity();
                if (activity == null) {
                    return;
                }
                activity.finish();
                break;
            }
            // Tapping either container row toggles its checkbox, so the whole row acts as the
            // control.
            case R.id.update_user_container: {
                updateUserCheckbox.setChecked(!updateUserCheckbox.isChecked());
                break;
            }
            case R.id.update_pet_container: {
                updatePetCheckbox.setChecked(!updatePetCheckbox.isChecked());
                break;
            }
            case R.id.pet_age_text_input: {
                openBirthdatePicker();
                break;
            }
            // Toggling here runs onMixedBreedToggled through the checkbox's change listener.
            case R.id.mixed_breed_container: {
                if (mixedBreedCheckbox == null) {
                    return;
                }
                mixedBreedCheckbox.setChecked(!mixedBreedCheckbox.isChecked());
                break;
            }
        }
    }

    /**
     * Installs the toolbar as the action bar with the back arrow and a default title.
     * readArguments must come before loadCurrentData, because bindAnimal reads isEducationFlow and
     * the title argument overrides the default. The final reset drops the changes recorded when
     * the owner fields were filled.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (PetPartnerActivity) this.getActivity();
        if (activity != null) {
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            toolbar.setTitle("Edit details");
            activity.setSupportActionBar(this.toolbar);
            ActionBar pBar = activity.getSupportActionBar();
            if(pBar != null) {
                pBar.y(true);
                pBar.A(true);
            }
        }
        this.readArguments();
        this.loadCurrentData();
        this.resetChangeBundle();
    }

    /**
     * Always leaves a new empty Bundle in changeBundle, so later puts never need a null check
     * after the first call.
     */
    private void resetChangeBundle() {
        if(this.changeBundle != null) {
            this.changeBundle.clear();
        }
        this.changeBundle = null;
        this.changeBundle = new Bundle();
    }

    /**
     * Without arguments, the education flow stays false and the default title is kept. An empty
     * title argument also keeps the default.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            EditDetailsArgs args = EditDetailsArgs.fromBundle(bundle);
            String title = args.getTitle();
            isEducationFlow = args.isEducationFlow();
            if (title != null && !title.isEmpty()) {
                toolbar.setTitle(title);
            }
        }
    }

    /**
     * true shows every section. false hides each section whose error is null. It also hides the
     * pet update row when all five pet fields are valid, and the owner title and user update row
     * when all five owner fields are valid. For example, with only an email error, just the email
     * section, owner title and user update row remain.
     */
    private void setSectionsVisible(boolean visible) {
        if (visible) {
            birthdayContainer.setVisibility(View.VISIBLE);
            petTypeContainer.setVisibility(View.VISIBLE);
            genderContainer.setVisibility(View.VISIBLE);
            breedContainer.setVisibility(View.VISIBLE);
            firstNameContainer.setVisibility(View.VISIBLE);
            lastNameContainer.setVisibility(View.VISIBLE);
            zipCodeContainer.setVisibility(View.VISIBLE);
            emailContainer.setVisibility(View.VISIBLE);
            weightContainer.setVisibility(View.VISIBLE);
            phoneNumberContainer.setVisibility(View.VISIBLE);
            ownerTitle.setVisibility(View.VISIBLE);
            updateUserContainer.setVisibility(View.VISIBLE);
            updatePetContainer.setVisibility(View.VISIBLE);
            titlePetDetails.setVisibility(View.VISIBLE);
        }
        // Else - show only the sections that still have errors
        else {
            boolean validBirthday = (this.petAgeTextInputLayout.getError() == null);
            birthdayContainer.setVisibility(validBirthday ? View.GONE : View.VISIBLE);
            boolean validType = (this.radioButtonCat.getError() == null);
            petTypeContainer.setVisibility(validType ? View.GONE : View.VISIBLE);
            boolean validGender = (this.petGenderTextInputLayout.getError() == null);
            genderContainer.setVisibility(validGender ? View.GONE : View.VISIBLE);
            boolean validBreed = (this.petBreedTextInputLayout.getError() == null);
            breedContainer.setVisibility(validBreed ? View.GONE : View.VISIBLE);
            boolean validWeight = (this.petWeightTextInputLayout.getError() == null);
            weightContainer.setVisibility(validWeight ? View.GONE : View.VISIBLE);
            boolean validPet = validBirthday && validType && validGender && validBreed && validWeight;
            updatePetContainer.setVisibility(validPet ? View.GONE : View.VISIBLE);
            boolean validFirstName = (this.firstNameTextInputLayout.getError() == null);
            firstNameContainer.setVisibility(validFirstName ? View.GONE : View.VISIBLE);
            boolean validLastName = (this.lastNameTextInputLayout.getError() == null);
            lastNameContainer.setVisibility(validLastName ? View.GONE : View.VISIBLE);
            boolean validZipcode = (this.zipCodeTextInputLayout.getError() == null);
            zipCodeContainer.setVisibility(validZipcode ? View.GONE : View.VISIBLE);
            boolean validEmail = (this.emailTextInputLayout.getError() == null);
            emailContainer.setVisibility(validEmail ? View.GONE : View.VISIBLE);
            boolean validMobilePhone = (this.phoneNumberTextInputLayout.getError() == null);
            phoneNumberContainer.setVisibility(validMobilePhone ? View.GONE : View.VISIBLE);
            boolean validUser = validFirstName && validLastName && validZipcode && validEmail && validMobilePhone;
            this.ownerTitle.setVisibility(validUser ? View.GONE : View.VISIBLE);
            this.updateUserContainer.setVisibility(validUser ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Puts the allowed_name_chars resource inside "[^...]", so any character outside that set
     * gives invalidCharsMsg. The resource is inserted unescaped, so it must be valid
     * character-class content. Otherwise, non-empty text clears the error, and empty text gets
     * emptyMsg or "This field is required". Without an activity no validation runs.
     */
    private void validateNameField(Editable editable, TextInputLayout fieldLayout, TextView fieldHeader, String emptyMsg, String invalidCharsMsg){
        String fieldText = editable.toString();
        FragmentActivity activity = this.getActivity();
        if(activity == null) {
            return;
        }

        int red = a0.a_2.c(activity, R.color.negative);
        int black = a0.a_2.c(activity, R.color.text_light);
        if (fieldText.matches(".*[^" + getString(R.string.allowed_name_chars) + "].*")) {
            fieldLayout.setError(invalidCharsMsg);
            fieldHeader.setTextColor(red);
        }
        else {
            if(!fieldText.isEmpty()) {
                fieldLayout.setError(null);
                fieldHeader.setTextColor(black);
                return;
            }
            fieldLayout.setError((emptyMsg != null && !emptyMsg.isEmpty()) ? emptyMsg : "This field is required");
            fieldHeader.setTextColor(red);
        }
    }

    /**
     * Returns the first breed whose name equals the trimmed text ignoring case, or null for null
     * or empty text, a null list or no match.
     */
    private Breed findBreedByName(String breedText, List<Breed> breedList) {
        if (breedText == null || breedText.isEmpty() || breedList == null) {
            return null;
        }
        for (Breed breed : breedList) {
            String name = breed.getName();
            if (name != null && name.equalsIgnoreCase(breedText.trim())) {
                return breed;
            }
        }
        return null;
    }

    /**
     * Logs one "insure_change_edit_details" event carrying the whole bundle when any recorded key
     * is true. Every put in this class stores true, so any recorded edit triggers it. For example,
     * edits to email and zip send one event holding both keys.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(changeBundle != null) {
            for (String key : changeBundle.keySet()) {
                if (changeBundle.getBoolean(key)) {
                    AnalyticsTracker.logEventWithBundle("insure_change_edit_details", changeBundle);
                    return;
                }
            }
        }
    }

    /**
     * Logs "insure_apply_edit_details" and then leaves the screen. The education flow goes back
     * through navigateAfterEdit, which first flags the previous entry.
     */
    private void finishEdit(InsuranceMarketActivity activity) {
        AnalyticsTracker.logEvent("insure_apply_edit_details");
        if(isEducationFlow) {
            navigateAfterEdit(activity);
        }
        else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onBreedSelected(Breed breed) {
        // The new text runs the breed watcher, which validates it against the current species
        // list.
        petBreedTextInput.setText(breed.getName());
    }

    /**
     * Checking writes "Mixed" unless the text already equals it ignoring case, then disables the
     * field and turns off its error display. Inside the watcher, setChecked(true) does not call
     * this listener again because the state does not change. Unchecking re-enables the field but
     * leaves "Mixed" as its text.
     */
    private void onMixedBreedToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            if(this.petBreedTextInput != null) {
                if(!this.petBreedTextInput.getText().toString().equalsIgnoreCase("Mixed")) {
                    this.petBreedTextInput.setText("Mixed");
                }
                this.petBreedTextInput.setEnabled(false);
                this.petBreedTextInput.clearFocus();
                if(this.petBreedTextInputLayout != null) {
                    this.petBreedTextInputLayout.setErrorEnabled(false);
                }
            }
        }
        else {
            if(this.petBreedTextInput != null) {
                this.petBreedTextInput.setEnabled(true);
                this.petBreedTextInput.clearFocus();
            }
        }
    }
}
