/*
 * Lets the user correct a pet's and the applicant's details before coverage options are requested.
 * The form is filled from the shared view model's selected animal and user, and each text field is
 * validated as it changes. Validation sets or clears errors on the input layouts, and the submit
 * button is styled as enabled only while no layout shows an error. On submit, valid input is
 * written to the view model, and the breed is resolved by a search when it has no positive id.
 * Coverage options are then posted with the zip code, and the animal, and optionally the user, is
 * saved before going back. pendingChanges records which fields the user edited and is sent to
 * analytics in onDestroy.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.InsuranceMarketActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.adapters.BreedAdapter;
import com.galmezo.petpartner.adapters.PetGalleryAdapter;
import com.galmezo.petpartner.data.models.requests.insurancemarket.ApplicationDetails;
import com.galmezo.petpartner.data.models.requests.insurancemarket.CoverageOptionFilters;
import com.galmezo.petpartner.data.models.requests.insurancemarket.PricingQuotesFilter;
import com.galmezo.petpartner.data.models.requests.insurancemarket.SearchBreed;
import com.galmezo.petpartner.data.models.requests.insurancemarket.quote.PetDetails;
import com.galmezo.petpartner.data.models.response.Breed;
import com.galmezo.petpartner.data.models.response.PricingOption;
import com.galmezo.petpartner.data.repositories.InsuranceMarketRepository;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.AnimalInsuranceDetail;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.ui.common.KeyboardUtils;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;
import com.galmezo.petpartner.viewmodels.InsuranceMarketViewModel;
import gallery.selection.core.listeners.GalleryListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment that shows when the user edits pet details for pricing quotes filter.
 */
public class EditDetailsFragment extends Fragment implements TextWatcher
{
    /**
     * Views below are bound by ButterKnife.bind in onCreateView, so they are null before that
     * call; isFormValid and onViewClicked null-check some of them before use.
     */
    @BindView(R.id.radio_group_pet_type)
    RadioGroup radioGroupPetType;
    @BindView(R.id.radio_button_dog)
    RadioButton radioButtonDog;
    @BindView(R.id.radio_button_cat)
    RadioButton radioButtonCat;
    /**
     * Filled by setupPetGallery with the user's animals; picking a pet changes which animal the
     * form is filled from.
     */
    @BindView(R.id.pet_gallery_recycler_view)
    RecyclerView mPetGalleryRecyclerView;
    /**
     * Holds the birth date as text in the US "MMM d, yyyy" pattern that onBirthDateSet writes and
     * savePetDetails parses back; tapping it opens the date picker through onViewClicked.
     */
    @BindView(R.id.pet_age_text_input)
    TextInputEditText petAgeTextInput;
    /**
     * Dropdown fed from ApplicationDetails.mGenderList; afterTextChanged accepts only text equal
     * to one of those entries, ignoring case and surrounding spaces.
     */
    @BindView(R.id.pet_gender_text_input)
    AutoCompleteTextView petGenderTextInput;
    /**
     * isFormValid reads the errors on these layouts rather than the field text, so any error set
     * on a layout blocks submission until it is cleared.
     */
    @BindView(R.id.pet_age_text_input_layout)
    TextInputLayout petAgeTextInputLayout;
    @BindView(R.id.pet_gender_text_input_layout)
    TextInputLayout petGenderTextInputLayout;
    /**
     * Its text is valid only when it equals, ignoring case, a breed name in the cached list for
     * the checked pet type.
     */
    @BindView(R.id.pet_breed_text_input)
    AppCompatAutoCompleteTextView petBreedTextInput;
    @BindView(R.id.pet_breed_text_input_layout)
    TextInputLayout petBreedTextInputLayout;
    @BindView(R.id.pet_weight_text_input)
    TextInputEditText petWeightTextInput;
    @BindView(R.id.pet_weight_text_input_layout)
    TextInputLayout petWeightTextInputLayout;
    /**
     * Styled as enabled or disabled by updateSubmitButton, but clicks still reach onViewClicked,
     * which either submits or scrolls to the first field in error.
     */
    @BindView(R.id.submit_edit_details)
    TextView submitEditDetails;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.title_pet_details)
    TextView titlePetDetails;
    @BindView(R.id.close_edit_details)
    ImageView closeEditDetails;
    /**
     * Headers are switched between the negative and light colours to mirror their field's error
     * state.
     */
    @BindView(R.id.birthday_header)
    TextView birthdayHeader;
    @BindView(R.id.weight_header)
    TextView weightHeader;
    @BindView(R.id.gender_header)
    TextView genderHeader;
    @BindView(R.id.breed_header)
    TextView breedHeader;
    @BindView(R.id.pet_type_header)
    TextView petTypeHeader;
    /**
     * Scrolled by the scrollTo helpers so that the first field in error comes into view after an
     * invalid submit.
     */
    @BindView(R.id.edit_details_nested_scroll_view)
    NestedScrollView editDetailsNestedScrollView;
    /**
     * Needs at least five characters; an HTTP 400 from the coverage options post also puts this
     * field in error.
     */
    @BindView(R.id.zip_code_text_input)
    TextInputEditText zipCodeEditText;
    @BindView(R.id.zip_code_header)
    TextView zipCodeHeader;
    @BindView(R.id.first_name_header)
    TextView firstNameHeader;
    @BindView(R.id.last_name_header)
    TextView lastNameHeader;
    @BindView(R.id.email_header)
    TextView emailHeader;
    @BindView(R.id.phone_header)
    TextView phoneHeader;
    @BindView(R.id.zip_code_text_input_layout)
    TextInputLayout zipCodeTextInputLayout;
    @BindView(R.id.first_name_text_input_layout)
    TextInputLayout firstNameTextInputLayout;
    @BindView(R.id.last_name_text_input_layout)
    TextInputLayout lastNameTextInputLayout;
    @BindView(R.id.email_text_input_layout)
    TextInputLayout emailTextInputLayout;
    @BindView(R.id.phone_number_text_input_layout)
    TextInputLayout phoneNumberTextInputLayout;
    @BindView(R.id.first_name_text_input)
    TextInputEditText firstNameTextInput;
    @BindView(R.id.last_name_text_input)
    TextInputEditText lastNameTextInput;
    @BindView(R.id.email_text_input)
    TextInputEditText emailTextInput;
    @BindView(R.id.phone_number_text_input)
    TextInputEditText phoneNumberTextInput;
    /**
     * Shown in the negative colour when no animal is selected, as populateFields does.
     */
    @BindView(R.id.select_a_pet_title)
    TextView selectAPetTitle;

    /**
     * When checked, updateAnimal saves the whole animal; when unchecked it only updates the
     * animal's breed. Tapping the surrounding container toggles it.
     */
    @BindView(R.id.update_pet_checkbox)
    CheckBox updatePetCheckbox;

    /**
     * When checked, a user update is started once the animal request returns a response.
     */
    @BindView(R.id.update_user_checkbox)
    CheckBox updateUserCheckbox;

    /**
     * Obtained with the activity as owner, so the selected animal, breed lists, zip code and
     * filters are shared with the activity's other screens.
     */
    private InsuranceMarketViewModel viewModel;
    private PetGalleryAdapter petGalleryAdapter;

    /**
     * The colours and drawable below are read once in onCreateView and used to mark headers as in
     * error or normal and to style the submit button.
     */
    private int negativeColor;
    private int textLightColor;
    private Drawable rippleBackground;
    private int disabledColor;
    // -1 means that no pet type is selected
    private int selectedPetTypeId = -1;
    /**
     * Maps each edited field key, such as "age" or "zip", to true; resetChangeBundle recreates it
     * empty, and onDestroy logs it only when some value is true.
     */
    private Bundle pendingChanges;

    /**
     * Read from the navigation arguments; it chooses how goBack leaves the screen and whether
     * sendMoreInfoEvent logs anything.
     */
    private boolean isEducationFlow = false;
    /**
     * Keeps sendMoreInfoEvent to a single log per created view; onCreateView sets it back to
     * false.
     */
    private boolean moreInfoSent = false;

    /**
     * Changes only the look and the accessibility text. When the form is invalid, the description
     * becomes the button text plus a hint; for a button reading Submit it is "Submit button is
     * disabled, please verify your pet's information."
     */
    private void updateSubmitButton()
    {
        if (isFormValid())
        {
            submitEditDetails.setBackground(rippleBackground);
            // With no content description, accessibility services read the button's own text.
            submitEditDetails.setContentDescription(null);
        }
        else
        {
            submitEditDetails.setBackgroundColor(disabledColor);
            String currentButtonText = submitEditDetails.getText() + " button is disabled, please verify your pet's information.";
            submitEditDetails.setContentDescription(currentButtonText);
        }
    }

    /**
     * A null list leaves the current adapter in place. A threshold of 1 makes breed suggestions
     * appear from the first typed character.
     */
    private void setupBreedAdapter(Context context, List<Breed> breeds)
    {
        if (breeds != null)
        {
            BreedAdapter adapter = new BreedAdapter(context, breeds);
            petBreedTextInput.setThreshold(1);
            petBreedTextInput.setAdapter(adapter);
        }
    }

    /**
     * Without arguments, isEducationFlow keeps its default false. A null or empty title leaves the
     * "Edit details" title that onViewCreated sets just before calling this.
     */
    private void readArguments()
    {
        if (getArguments() != null)
        {
            EditDetailsArgs args = EditDetailsArgs.fromBundle(getArguments());
            String title = args.getTitle();
            isEducationFlow = args.getIsEducationFlow();

            if (title != null && !title.isEmpty())
            {
                this.toolbar.setTitle(title);
            }
        }
    }

    /**
     * Fills in the zip code on the shared pricing filter's applicant details, attaches the current
     * coverage option filters and posts the filter. On success, the options, animal and zip are
     * stored in the view model and updateAnimal continues the save chain. On an HTTP 400, the zip
     * field is put in error and scrolled to.
     */
    private void postCoverageOptions(String zipCode, InsuranceMarketActivity activity, InsuranceMarketRepository repository, Animal animal)
    {
        PricingQuotesFilter pricingQuotesFilter = viewModel.getPricingQuotesFilter();

        // Without a filter nothing can be posted, so the user gets an error dialog and no request
        // is made.
        if (pricingQuotesFilter == null)
        {
            activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment");
            return;
        }

        if (pricingQuotesFilter != null)
        {
            ApplicationDetails appDetails = pricingQuotesFilter.getApplicantDetails();

            // Without applicant details, the zip code is not set on the filter and only reaches
            // the view model after a successful response.
            if (appDetails != null)
            {
                appDetails.setZipCode(zipCode);
            }
        }

        // Attached just before the request so that the latest coverage filters held by the view
        // model are sent.
        pricingQuotesFilter.setCoverageOptionFilters((CoverageOptionFilters) viewModel.getCoverageOptionFilters().f());
        // Each branch of the callback hides the loading view; on success, updateAnimal shows it
        // again for the next request.
        activity.showLoading();

        repository.postCoverageOptionsFilter(pricingQuotesFilter, new Callback<List<PricingOption>>()
        {
            @Override
            public void onResponse(Call<List<PricingOption>> call, Response<List<PricingOption>> response)
            {
                if (response.isSuccessful())
                {
                    activity.hideLoading();
                    List<PricingOption> pricingOptions = response.body();
                    // The options, selected animal and zip are stored before updateAnimal starts
                    // the animal save, so they stay set whether or not that save succeeds.
                    viewModel.setPricingOptions(pricingOptions);
                    if (viewModel != null)
                    {
                        viewModel.setSelectedAnimal(animal);
                        viewModel.setZipCode(zipCode);
                    }
                    updateAnimal(activity, animal);
                }
                else
                {
                    // An error response logs insCoverageOpt_error with the view model's analytics
                    // bundle when one exists, and then the activity handles the response.
                    Bundle bundle = viewModel.getAnalyticsBundle();

                    if (bundle != null)
                    {
                        AnalyticsTracker.logEvent("insCoverageOpt_error", bundle);
                    }

                    activity.hideLoading();
                    activity.handleErrorResponse(response);

                    // A 400 is shown as a zip code error; because isFormValid reads layout errors,
                    // submit stays blocked until the zip field is edited again.
                    if (response.code() == 400)
                    {
                        zipCodeTextInputLayout.setError(getString(R.string.zip_code_general_error));
                        zipCodeHeader.setTextColor(negativeColor);
                        // Posted so that the scroll runs after the error text has been laid out.
                        editDetailsNestedScrollView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                scrollToZipCode();
                            }
                        });
                    }
                    // Needed here because setting an error from code does not pass through
                    // afterTextChanged, which otherwise refreshes the button.
                    updateSubmitButton();
                }
            }

            @Override
            public void onFailure(Call<List<PricingOption>> call, Throwable t)
            {
                activity.hideLoading();
                // A network failure goes to handleFailure and leaves the form and button styling
                // unchanged.
                activity.handleFailure("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Logs the apply-edit event. In the education flow it returns through navigateBackWithFlag;
     * otherwise it delegates to the activity's back handling.
     */
    private void goBack(InsuranceMarketActivity activity)
    {
        AnalyticsTracker.trackEvent("insure_apply_edit_details", "", "");

        if (isEducationFlow)
        {
            navigateBackWithFlag(activity);
        }
        else
        {
            activity.onBackPressed();
        }
    }

    /**
     * Writes the four applicant fields only when all are non-empty; any empty field returns early
     * and leaves the view model's applicant details unchanged. Values keep any surrounding spaces,
     * because getTrimmedText returns the raw text.
     */
    private void saveUserInfo()
    {
        String firstName = getTrimmedText(firstNameTextInput);
        if (firstName == null || firstName.isEmpty()) return;

        String lastName = getTrimmedText(lastNameTextInput);
        if (lastName == null || lastName.isEmpty()) return;

        String email = getTrimmedText(emailTextInput);
        if (email == null || email.isEmpty()) return;

        String phone = getTrimmedText(phoneNumberTextInput);
        if (phone == null || phone.isEmpty()) return;

        viewModel.setApplicantDetails(firstName, lastName, email, phone);
    }

    /**
     * Called once from onCreateView. The pet field listeners are attached first, then the
     * applicant field watchers.
     */
    private void setupListeners()
    {
        bindInputListeners();
        addUserFieldWatchers();
    }

    /**
     * Collects the pet values and passes them to viewModel.setPetDetails. It returns without
     * saving when the date cannot be parsed, no pet type is checked, or gender or breed is empty.
     * Weight may be empty and is passed on as a string.
     */
    private void savePetDetails()
    {
        Date age = null;

        if (petAgeTextInput.getText() != null)
        {
            String ageString = petAgeTextInput.getText().toString();
            // Must match the pattern onBirthDateSet formats with, a three-letter month, the day, a
            // comma and a four-digit year; any other text fails to parse, and nothing is saved.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            try
            {
                age = sdf.parse(ageString);
            }
            catch (ParseException e)
            {
                // A parse failure leaves age null, which makes the method return just below.
                e.printStackTrace();
            }
        }

        if (age == null) return;

        String species;
        int radioButtonId = radioGroupPetType.getCheckedRadioButtonId();

        // Species is sent as the cat or dog string resource, not as the radio button id.
        if (radioButtonId == R.id.radio_button_cat)
        {
            species = getString(R.string.cat);
        }
        else if (radioButtonId == R.id.radio_button_dog)
        {
            species = getString(R.string.dog);
        }
        else
        {
            species = null;
        }

        if (species == null) return;

        String gender = petGenderTextInput.getText().toString();
        if (gender.isEmpty()) return;

        String breed = petBreedTextInput.getText().toString();
        if (breed.isEmpty()) return;

        String weight = "";

        if (petWeightTextInput.getText() != null)
            weight = petWeightTextInput.getText().toString();

        viewModel.setPetDetails(age, species, gender, breed, weight);
    }

    /**
     * Returns the field's text unchanged, or null when the field has no Editable; no whitespace is
     * removed.
     */
    private String getTrimmedText(TextInputEditText editText)
    {
        Editable text = editText.getText();

        String textStr = null;

        if (text != null) textStr = text.toString();

        return textStr;
    }

    /**
     * Last step of the submit chain. It needs breedData on the animal, whether set by the breed
     * search or earlier, and stores that breed's name as the animal's insurance detail. It then
     * saves either the whole animal or only its breed, depending on updatePetCheckbox. After the
     * animal request returns a response, the user is also updated if updateUserCheckbox is
     * checked.
     */
    private void updateAnimal(InsuranceMarketActivity activity, Animal animal)
    {
        if (activity == null || animal == null) return;

        activity.showLoading();
        Breed breed = animal.breedData;
        if (breed == null)
        {
            activity.hideLoading();
            activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment");
            return;
        }
        // The insurance detail takes breed.getName(), so the saved animal carries the resolved
        // breed's name rather than the typed text.
        animal.setAnimalInsuranceDetail(new AnimalInsuranceDetail(breed.getName()));

        Callback<Animal> updateAnimalCallback = new Callback<Animal>()
        {
            @Override
            public void onResponse(Call<Animal> call, Response<Animal> response)
            {
                if (response.isSuccessful())
                {
                    Animal updatedAnimal = response.body();
                    if (updatedAnimal != null)
                    {
                        activity.onAnimalUpdated(updatedAnimal);
                        activity.hideLoading();
                    }
                    activity.hideLoading();
                    // The screen is left once the animal request succeeds, even when the body is
                    // empty.
                    goBack(activity);
                }
                else
                {
                    activity.hideLoading();
                    activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment (" + response.code() + ")");
                }

                // Built inside the animal response, so the user update starts only after the
                // animal request has answered; a user update failure is only logged and shows no
                // dialog.
                Callback<User> updateUserCallback = new Callback<User>()
                {
                    @Override
                    public void onResponse(Call<User> call, Response<User> response)
                    {
                        if (response.isSuccessful())
                        {
                            User user = response.body();
                            if (user != null)
                            {
                                activity.onUserUpdated(user);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<User> call, Throwable t)
                    {
                        CrashLogger.logError("EditDetailsFragment", "Error updating user: " + t.getLocalizedMessage());
                    }
                };

                // The checkbox is read when the response arrives, so a toggle made while the
                // request was in flight still counts.
                if (updateUserCheckbox.isChecked())
                {
                    activity.updateUser(updateUserCallback);
                }
            }

            @Override
            public void onFailure(Call<Animal> call, Throwable t)
            {
                activity.hideLoading();
                activity.handleFailure("Insurance Market - EditDetailsFragment", t);
            }
        };

        // A checked box sends the full edited animal; an unchecked box sends only its id and breed
        // through updateAnimalBreed.
        if (updatePetCheckbox.isChecked())
        {
            activity.saveAnimal(animal, updateAnimalCallback);
        }
        else
        {
            activity.updateAnimalBreed(animal.animalId, animal.breed, updateAnimalCallback);
        }
    }

    /**
     * The form counts as valid when no checked layout shows an error. The text itself is not
     * re-checked, so this relies on afterTextChanged, the fill methods and validateBreed having
     * set or cleared each error. A field whose view is unbound is skipped, and the first error
     * found returns false.
     */
    private boolean isFormValid()
    {
        if (petAgeTextInput != null)
        {
            CharSequence error = petAgeTextInputLayout.getError();

            if (error != null) return false;
        }

        // Pet type errors are shown on the cat radio button
        if (radioButtonCat != null)
        {
            CharSequence error = radioButtonCat.getError();

            if (error != null) return false;
        }

        if (petGenderTextInput != null)
        {
            CharSequence error = petGenderTextInputLayout.getError();

            if (error != null) return false;
        }

        if (petBreedTextInput != null)
        {
            CharSequence error = petBreedTextInputLayout.getError();

            if (error != null) return false;
        }

        if (firstNameTextInput != null)
        {
            CharSequence error = firstNameTextInputLayout.getError();

            if (error != null) return false;
        }

        if (lastNameTextInput != null)
        {
            CharSequence error = lastNameTextInputLayout.getError();

            if (error != null) return false;
        }

        if (zipCodeEditText != null)
        {
            CharSequence error = zipCodeTextInputLayout.getError();

            if (error != null) return false;
        }

        if (emailTextInput != null)
        {
            CharSequence error = emailTextInputLayout.getError();

            if (error != null) return false;
        }

        if (petWeightTextInput != null)
        {
            CharSequence error = petWeightTextInputLayout.getError();

            if (error != null) return false;
        }

        if (phoneNumberTextInput != null)
        {
            CharSequence error = phoneNumberTextInputLayout.getError();

            if (error != null) return false;
        }

        return true;
    }

    /**
     * Matches the text against the breed list of the checked pet type and sets or clears the breed
     * error and header colour to match. With cat or no type checked, the cat list is used. A list
     * that has not loaded yet counts as no match, so the error stays until breeds arrive.
     */
    private boolean validateBreed(String text)
    {
        boolean validBreed = false;
        boolean isDogChecked = radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog;
        List<Breed> breeds = isDogChecked ? viewModel.dogBreeds.f() : viewModel.catBreeds.f();

        if (matchesBreed(text, breeds))
        {
            validBreed = true;
        }

        if (!validBreed)
        {
            petBreedTextInputLayout.setError(getString(R.string.breed_general_error));
            breedHeader.setTextColor(negativeColor);
        }
        else
        {
            petBreedTextInputLayout.setError(null);
            breedHeader.setTextColor(textLightColor);
        }

        return validBreed;
    }

    /**
     * True only when the trimmed text equals an entry of ApplicationDetails.mGenderList, ignoring
     * case; null or empty text gives false.
     */
    private boolean isValidGender(String gender)
    {
        boolean validGender = false;

        if (gender != null && !gender.isEmpty()) {
            for (String validGen : ApplicationDetails.mGenderList)
            {
                if (validGen.equalsIgnoreCase(gender.trim()))
                {
                    validGender = true;
                    break;
                }
            }
        }
        return validGender;
    }

    /**
     * The invalid-character check runs before the empty check, and empty text never matches the
     * pattern. For example "Ann-Lee 2" passes, "Ann's" is rejected for the apostrophe, and
     * accented letters are rejected too. Empty text gets the given message, or "This field is
     * required" when none is given. Colours are read from resources on each call rather than from
     * the cached fields.
     */
    private void validateNameField(Editable editable, TextInputLayout textInputLayout, TextView textView, String emptyErrorMessage, String invalidInputErrorMessage)
    {
        String filteredString = editable.toString();
        int negativeColor = getResources().getColor(R.color.negative);
        int textLightColor = getResources().getColor(R.color.text_light);
        // Matches any character other than letters, digits, spaces and '-'
        String regex = ".*[^a-zA-Z0-9 -].*";

        if (filteredString.matches(regex))
        {
            textInputLayout.setError(invalidInputErrorMessage);
            textView.setTextColor(negativeColor);
        }
        else if (filteredString.isEmpty())
        {
            emptyErrorMessage = emptyErrorMessage != null && !emptyErrorMessage.isEmpty() ? emptyErrorMessage : "This field is required";
            textInputLayout.setError(emptyErrorMessage);
            textView.setTextColor(negativeColor);
        }
        else
        {
            textInputLayout.setError(null);
            textView.setTextColor(textLightColor);
        }
    }

    /**
     * Only the typed text is trimmed, and names are compared ignoring case; for example " labrador
     * " matches a list name "Labrador". Null or empty text, or a null list, gives false.
     */
    private boolean matchesBreed(String breed, List<Breed> breeds)
    {
        boolean match = false;
        if (breed == null || breed.isEmpty()) return false;

        if (breeds == null) return false;

        for (Breed item : breeds)
        {
            String name = item.getName();

            if (name != null && name.equalsIgnoreCase(breed.trim()))
            {
                match = true;
                break;
            }
        }

        return match;
    }

    /**
     * Fills the pet fields from the selected animal; with none selected, it clears the form and
     * marks the pet title. Each fill sets text, which runs afterTextChanged and records the field
     * as changed. pendingChanges is therefore reset at the end so that it counts only the user's
     * own edits.
     */
    private void populateFields()
    {
        Animal selectedAnimal = viewModel.selectedAnimal.f();

        if (selectedAnimal == null)
        {
            selectAPetTitle.setTextColor(negativeColor);
            clearForm();
            return;
        }
        else
        {
            selectAPetTitle.setTextColor(textLightColor);
        }

        fillBirthDate(selectedAnimal);
        fillSpecies(selectedAnimal);
        fillGender(selectedAnimal);
        fillBreed(selectedAnimal);
        fillWeight(selectedAnimal);
        resetChangeBundle();
    }

    /**
     * Scrolls to the bottom of the scroll view's first child, which is the end of the content, and
     * then focuses the zip field.
     */
    private void scrollToZipCode()
    {
        editDetailsNestedScrollView.scrollTo(0, editDetailsNestedScrollView.getChildAt(0).getBottom());
        zipCodeEditText.requestFocus();
    }

    /**
     * Moves the scroll view with View.FOCUS_DOWN and then gives the email field focus.
     */
    private void scrollToEmail()
    {
        editDetailsNestedScrollView.t(View.FOCUS_DOWN);
        emailTextInput.requestFocus();
    }

    private void scrollToPhone()
    {
        editDetailsNestedScrollView.t(View.FOCUS_DOWN);
        phoneNumberTextInput.requestFocus();
    }

    /**
     * Opens the gender dropdown instead of only focusing, since the field accepts only entries
     * from that list.
     */
    private void scrollToGender()
    {
        editDetailsNestedScrollView.N(0, petGenderTextInput.getBottom());
        petGenderTextInput.showDropDown();
    }

    private void scrollToBreed()
    {
        editDetailsNestedScrollView.N(0, petBreedTextInputLayout.getBottom());
        petBreedTextInput.requestFocus();
    }

    /**
     * Targets the top of the weight layout, while gender and breed use a bottom edge; performClick
     * also runs any click listener on the field.
     */
    private void scrollToWeight()
    {
        editDetailsNestedScrollView.N(0, petWeightTextInputLayout.getTop());
        petWeightTextInput.requestFocus();
        petWeightTextInput.performClick();
    }

    /**
     * Scrolls by the scroll view's own height, not the height of its content, and then requests
     * focus on the TextInputLayout rather than on the edit text.
     */
    private void scrollToFirstName()
    {
        editDetailsNestedScrollView.scrollTo(0, editDetailsNestedScrollView.getBottom());
        firstNameTextInputLayout.requestFocus();
    }

    private void scrollToLastName()
    {
        editDetailsNestedScrollView.scrollTo(0, editDetailsNestedScrollView.getBottom());
        lastNameTextInputLayout.requestFocus();
    }

    /**
     * Scrolls to the target's top and then performs a click on it; for the birth date field, that
     * click opens the date picker through onViewClicked.
     */
    private void scrollToView(View view)
    {
        editDetailsNestedScrollView.N(0, view.getTop());
        view.performClick();
    }

    /**
     * DatePicker months start at zero, so month is incremented before formatting: a picked month
     * of 2 goes into the "yyyy/M/d" string as 3. The parsed date is then written in the display
     * pattern that savePetDetails reads.
     */
    private void onBirthDateSet(DatePicker view, int year, int month, int dayOfMonth)
    {
        Date selectedDate;

        try
        {
            month++;
            String dateString = year + "/" + month + "/" + dayOfMonth;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.US);
            selectedDate = sdf.parse(dateString);
            // Reusing the same formatter with the new pattern turns the parsed date into display
            // text; setting it runs afterTextChanged, which clears the birth date error.
            sdf.applyPattern("MMM d, yyyy");

            if (selectedDate != null)
            {
                petAgeTextInput.setText(sdf.format(selectedDate));
            }
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Picking a suggestion hides the keyboard and takes focus off the breed field; the chosen text
     * reaches afterTextChanged, which validates it.
     */
    private void onBreedItemClicked(AdapterView<?> parent, View view, int position, long id)
    {
        //Hide keyboard
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            KeyboardUtils.hideKeyboard(activity);
        }

        petBreedTextInput.clearFocus();
    }

    /**
     * clearCheck reports -1, which is ignored, and checking the type that is already stored does
     * nothing. A real change clears the type error, loads or reuses the breed list for that type,
     * re-validates the breed text and records pet_type as changed.
     */
    private void onPetTypeChanged(RadioGroup group, int radioButtonId)
    {
        //If the selected radio button is different
        if (radioButtonId != -1 && selectedPetTypeId != radioButtonId)
        {
            selectedPetTypeId = radioButtonId;
            radioButtonCat.setError(null);

            //In this case the api gives different groups of breeds for cats and dogs
            loadBreeds();

            if (petBreedTextInput != null)
            {
                // If the list for the new type is still loading, this marks the breed invalid, and
                // loadBreeds checks it again when the list arrives.
                validateBreed(petBreedTextInput.getText().toString());
            }

            updateSubmitButton();

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("pet_type", true);
            }
        }
    }

    /**
     * setText runs afterTextChanged first, which sets the error and header colour from emptiness
     * alone. The checks below then set the error again, raising it when the animal has no date or
     * the formatted text is empty.
     */
    private void fillBirthDate(Animal animal)
    {
        Date birthDateTime = animal.birthDateTime;

        String birthDate = animal.getFormattedBirthDate();
        petAgeTextInput.setText(birthDate);

        if (birthDateTime == null)
        {
            petAgeTextInputLayout.setError(getString(R.string.birthdate_general_error));
        }
        else if (birthDate.isEmpty())
        {
            petAgeTextInputLayout.setError(getString(R.string.birthdate_general_error));
        }
        else
        {
            petAgeTextInputLayout.setError(null);
        }
    }

    /**
     * Shows the animal's insurance breed, or empty text, and then validates it; a null breed fails
     * matchesBreed, so the breed error is set.
     */
    private void fillBreed(Animal animal)
    {
        String breed = animal.getInsuranceBreed();

        if (breed != null)
        {
            petBreedTextInput.setText(breed);
        }
        else
        {
            petBreedTextInput.setText("");
        }

        validateBreed(breed);
    }

    /**
     * A null gender leaves whatever text the field already held.
     */
    private void fillGender(Animal animal)
    {
        String gender = animal.gender;

        if (gender == null) return;

        petGenderTextInput.setText(gender);
    }

    /**
     * Refills the fields on a later pass of the view's message queue, so the refill runs after the
     * current selection callback or view setup has finished. pendingChanges is reset now, and
     * populateFields resets it again after its own text changes.
     */
    private void reloadAnimalDetails()
    {
        if (getView() != null)
        {
            getView().post(new Runnable()
            {
                @Override
                public void run()
                {
                    populateFields();
                }
            });
        }

        resetChangeBundle();
    }

    /**
     * Clears the group first, so the listener sees -1, which it ignores, and then the matching
     * type; if that type equals selectedPetTypeId, the listener does nothing. Lower-casing lets
     * "Dog" and "DOG" both check the dog button; any other value puts the type error on the cat
     * button.
     */
    private void fillSpecies(Animal animal)
    {
        String species = animal.species;

        radioGroupPetType.clearCheck();

        if (species.toLowerCase().equals("dog"))
        {
            radioButtonDog.setChecked(true);
        }
        else if (species.toLowerCase().equals("cat"))
        {
            radioButtonCat.setChecked(true);
        }
        else
        {
            radioButtonCat.setError(getString(R.string.species_general_error));
        }
    }

    /**
     * Starts the deferred refill of the pet fields. When the view model has a user, it also builds
     * the pet gallery and fills the applicant fields.
     */
    private void initData()
    {
        PetPartnerActivity activity = (PetPartnerActivity) getActivity();
        User user = (User) viewModel.getUser().f();

        reloadAnimalDetails();

        if (user != null)
        {
            setupPetGallery(activity, user);
            fillUserFields(user);
        }
    }

    /**
     * Each setText runs afterTextChanged, so the applicant fields are validated at once; the zip
     * comes from the view model rather than from the user.
     */
    private void fillUserFields(User user)
    {
        if (user == null) return;

        firstNameTextInput.setText(user.firstName);
        lastNameTextInput.setText(user.lastName);
        emailTextInput.setText(user.emailAddress);
        phoneNumberTextInput.setText(user.mobilePhoneNumber);
        zipCodeEditText.setText(viewModel.zipCode.f());
    }

    /**
     * Zero is shown as empty text, which afterTextChanged flags as a weight error; other values
     * use Double.toString, so 12 shows as "12.0".
     */
    private void fillWeight(Animal animal)
    {
        double weight = animal.weight;

        if (weight != 0)
        {
            String weightString = Double.toString(weight);
            petWeightTextInput.setText(weightString);
        }
        else
        {
            petWeightTextInput.setText("");
        }
    }

    /**
     * Makes sure the edited animal has breedData before coverage options are posted. A positive
     * breed id skips the search; otherwise the insurance breed name is searched. Each result whose
     * species id equals the animal's is written to editedAnimal. Without an activity, or without
     * network, nothing is sent.
     */
    private void searchBreedAndUpdate(Animal animal, String zipCode)
    {
        InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        InsuranceMarketRepository repository = InsuranceMarketRepository.getInstance();

        SearchBreed searchTerm = new SearchBreed();
        searchTerm.setSearchTerm(animal.getInsuranceBreed());
        if (activity != null)
        {
            activity.showLoading();
        }
        else return;

        if (!activity.isNetworkAvailable())
        {
            activity.hideLoading();
            return;
        }

        Breed breed = animal.breedData;

        if (breed != null && breed.getBreedId() > 0)
        {
            activity.hideLoading();
            //When the breed has already a resolved breedId we don't need to search
            postCoverageOptions(zipCode, activity, repository, animal);
            return;
        }

        repository.searchBreeds(searchTerm, new Callback<List<Breed>>()
        {
            @Override
            public void onResponse(Call<List<Breed>> call, Response<List<Breed>> response)
            {
                List<Breed> breeds = response.body();
                if (response.isSuccessful() && breeds != null && breeds.size() > 0)
                {
                    activity.hideLoading();
                    Animal currentAnimal = viewModel.editedAnimal.f();
                    // Each matching result overwrites breedData, so with several matches the last
                    // one wins. If none matches, breedData stays as it was, and updateAnimal later
                    // stops with an error dialog when it is null.
                    for (Breed breed : breeds)
                    {
                        if (breed == null) continue;
                        long speciesId = PetDetails.getSpeciesId(animal.species);
                        long breedSpeciesId = breed.getSpecies();

                        if (breedSpeciesId == speciesId && currentAnimal != null)
                        {
                            currentAnimal.breedData = breed;
                            viewModel.setEditedAnimal(currentAnimal);
                        }
                    }
                    postCoverageOptions(zipCode, activity, repository, animal);
                }
                else
                {
                    activity.hideLoading();
                    activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment (" + response.code() + ")");
                }
            }

            @Override
            public void onFailure(Call<List<Breed>> call, Throwable t)
            {
                activity.hideLoading();
                activity.handleFailure("Insurance Market - EducationFragment", t);
            }
        });
    }

    /**
     * Posting to the scroll view delays the scroll until after pending layout work.
     */
    private void scrollToViewDeferred(final View targetView)
    {
        editDetailsNestedScrollView.post(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToView(targetView);
            }
        });
    }

    /**
     * Opens a date picker at the selected animal's birth date, or at today when it has none, and
     * caps it at the current time. The IllegalStateException that requireActivity throws when the
     * fragment is detached is logged instead of crashing.
     */
    private void showBirthDatePicker()
    {
        Animal animal = viewModel.selectedAnimal.f();

        if (animal == null) return;

        Calendar calendar = Calendar.getInstance();
        // With UTC set, the day, month and year read below are the UTC calendar fields of the
        // stored date.
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));

        try
        {
            Date birthDate = animal.birthDateTime;

            if (birthDate != null) calendar.setTime(birthDate);

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
                {
                    onBirthDateSet(view, year, month, dayOfMonth);
                }
            }, year, month, day);

            // Future dates cannot be picked
            final DatePicker datePicker = datePickerDialog.getDatePicker();
            Date currentDate = new Date();
            long currentMillis = currentDate.getTime();
            datePicker.setMaxDate(currentMillis);

            datePickerDialog.show();
        }
        catch (IllegalStateException e)
        {
            AnalyticsTracker.logError("EditDetailsFragment - selectDateForPet", e.getMessage());
        }
    }

    /**
     * Uses the cached list for the checked type when it is non-empty. Otherwise it fetches the
     * list, stores it in the view model and attaches the adapter, then re-validates the typed
     * breed and refreshes the button. It returns without fetching when there is no context,
     * activity or network.
     */
    private void loadBreeds()
    {
        final InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();
        final Context context = getContext();

        if (context == null) return;

        int checkedId = radioGroupPetType.getCheckedRadioButtonId();
        List<Breed> breeds = checkedId == R.id.radio_button_dog ? viewModel.dogBreeds.f() : viewModel.catBreeds.f();

        // Type 1 is requested for dog and 2 for any other choice, so with no button checked, the
        // cat list and type 2 are used.
        final int breedType = checkedId == R.id.radio_button_dog ? 1 : 2;

        if (breeds == null || breeds.size() <= 0)
        {
            if (activity == null) return;

            if (!activity.isNetworkAvailable()) return;

            activity.showLoading();
            InsuranceMarketRepository repo = InsuranceMarketRepository.getInstance();
            repo.getBreeds(breedType, new Callback<List<Breed>>()
            {
                @Override
                public void onResponse(Call<List<Breed>> call, Response<List<Breed>> response)
                {
                    if (response.isSuccessful())
                    {
                        if (response.body() != null && response.body().size() > 0)
                        {
                            if (breedType == 1)
                            {
                                viewModel.setDogBreeds(response.body());
                                // The adapter is built from the list that the view model now
                                // holds.
                                setupBreedAdapter(context, viewModel.dogBreeds.f());
                            }
                            else
                            {
                                viewModel.setCatBreeds(response.body());
                                setupBreedAdapter(context, viewModel.catBreeds.f());
                            }

                            //Re evaluates the current breed with the new list
                            Animal animal = viewModel.selectedAnimal.f();

                            if (animal != null)
                            {
                                // The typed breed is re-validated here against the new list. It
                                // is written back to the selected animal only when it appears in
                                // the new list.
                                String typedBreed = petBreedTextInput.getText().toString();
                                if (validateBreed(typedBreed))
                                {
                                    viewModel.setInsuranceBreed(typedBreed, animal);
                                }
                            }

                            updateSubmitButton();

                            // Called after a successful fetch, and after a cache hit below; a
                            // failed or empty fetch does not log the event.
                            sendMoreInfoEvent();
                        }
                        else
                        {
                            // An empty list is treated as an error too.
                            activity.showErrorDialog("Unable to retrieve pet data", "Please try again in a moment (" + response.code() + ")");
                        }
                    }
                    else
                    {
                        activity.showErrorDialog("Unable to retrieve pet data", "" + response.code());
                    }

                    // Loading is hidden after every response, success or error.
                    activity.hideLoading();
                }

                @Override
                public void onFailure(Call<List<Breed>> call, Throwable t)
                {
                    activity.handleFailure("Insurance Market - EditDetailsFragment", t);
                    activity.hideLoading();
                }
            });
        }
        else
        {
            // On a cache hit, only the adapter is set; no request is made and the breed text is
            // not re-validated here.
            setupBreedAdapter(context, breeds);
            sendMoreInfoEvent();
        }
    }

    /**
     * Shows the user's animals with selection enabled and preselects the view model's animal, or
     * else the first one. The two listener callbacks act differently. onItemSelected toggles the
     * position and clears the view model's animal. onItemUnselected drops other selections,
     * selects the position and makes its animal the view model's selection.
     */
    private void setupPetGallery(PetPartnerActivity activity, User user)
    {
        ArrayList<Animal> pets = user.animals;

        if (pets == null || pets.size() == 0) return;

        petGalleryAdapter = new PetGalleryAdapter(getContext(), activity, true);
        petGalleryAdapter.setAnimals(pets);
        petGalleryAdapter.setSelectionEnabled(true);

        petGalleryAdapter.setSelectionListener(new GalleryListener()
        {
            @Override
            public void onItemSelected(int position, int selectedCount, int itemCount)
            {
                petGalleryAdapter.toggleSelection(position);
                // Clear the selected animal
                viewModel.setSelectedAnimal(null);
                // With the view model's animal cleared, the posted refill clears the form and
                // marks the pet title.
                reloadAnimalDetails();
            }

            @Override
            public void onItemUnselected(int position, int selectedCount, int itemCount)
            {
                // With more than one selection, every selected position is toggled off first, so
                // only the tapped one ends up selected.
                if (selectedCount > 1)
                {
                    for (Object index : petGalleryAdapter.getSelectedPositions())
                    {
                        petGalleryAdapter.toggleSelection((Integer) index);
                    }
                }
                petGalleryAdapter.select(position);
                // The gallery's selected animal becomes the view model's selection and is loaded
                // into the form.
                viewModel.setSelectedAnimal(petGalleryAdapter.getSelectedAnimal());
                reloadAnimalDetails();
            }
        });

        mPetGalleryRecyclerView.setAdapter(petGalleryAdapter);
        Animal vmAnimal = viewModel.selectedAnimal.f();

        // selectAnimal returns -1 when the animal is not in the list, and that case also falls
        // back to the first pet.
        if (vmAnimal == null)
        {
            petGalleryAdapter.select(0);
        }
        else
        {
            int position = petGalleryAdapter.selectAnimal(vmAnimal);
            if (position > -1)
            {
                mPetGalleryRecyclerView.scrollToPosition(position);
            }
            else
            {
                petGalleryAdapter.select(0);
            }
        }

        // An edited animal, when present, is selected after this, overriding the choice made
        // above.
        Animal animal = viewModel.editedAnimal.f();
        if (animal != null)
        {
            petGalleryAdapter.selectAnimal(animal);
        }
    }

    /**
     * Does nothing without a context. With a threshold of 50, typed text shorter than 50
     * characters does not open the list; scrollToGender opens it with showDropDown.
     */
    private void setupGenderDropdown()
    {
        if (getContext() == null) return;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_dropdown_item_1line, ApplicationDetails.mGenderList);
        petGenderTextInput.setAdapter(adapter);
        petGenderTextInput.setThreshold(50);
    }

    /**
     * Clears the old bundle before replacing it with a new empty one, so any other holder of the
     * old bundle sees it emptied too.
     */
    private void resetChangeBundle()
    {
        if (pendingChanges != null)
        {
            pendingChanges.clear();
        }

        pendingChanges = null;
        pendingChanges = new Bundle();
    }

    /**
     * One fragment-level TextWatcher serves all pet text fields, and afterTextChanged tells them
     * apart by the identity of their Editable.
     */
    private void bindInputListeners()
    {
        // Cleared before any watcher is attached, so these empty texts are neither validated nor
        // recorded; the cat button still gets the type error directly.
        clearForm();
        petAgeTextInput.addTextChangedListener(this);
        petGenderTextInput.addTextChangedListener(this);
        petBreedTextInput.addTextChangedListener(this);
        petWeightTextInput.addTextChangedListener(this);


        petBreedTextInput.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                onBreedItemClicked(parent, view, position, id);
            }
        });

        radioGroupPetType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                onPetTypeChanged(group, checkedId);
            }
        });

        setupGenderDropdown();
        styleWeightSuffix();
    }

    /**
     * Called later, as populateFields does when no animal is selected, each emptied text runs
     * afterTextChanged and raises its own error; clearCheck reports -1, which onPetTypeChanged
     * ignores.
     */
    private void clearForm()
    {
        petAgeTextInput.setText("");
        petBreedTextInput.setText("");
        petWeightTextInput.setText("");
        petGenderTextInput.setText("");
        radioGroupPetType.clearCheck();
        radioButtonCat.setError(getString(R.string.species_general_error));
    }

    /**
     * Stretches the weight suffix view to fill its parent and centres its text.
     */
    private void styleWeightSuffix()
    {
        if (petWeightTextInputLayout == null) return;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView suffix = petWeightTextInputLayout.getSuffixTextView();
        suffix.setLayoutParams(layoutParams);
        suffix.setGravity(Gravity.CENTER);
    }

    /**
     * With no view, or when navController.j() gives null, nothing happens and the screen stays
     * open. Otherwise the key "isEducationFlowKey" and Boolean.TRUE are handed to that entry's
     * SavedStateHandle before going back.
     */
    private void navigateBackWithFlag(InsuranceMarketActivity activity)
    {
        View v = getView();

        if (v != null)
        {
            NavController navController = Navigation.findNavController(v);
            NavBackStackEntry previousBackStackEntry = navController.j();

            if (previousBackStackEntry != null)
            {
                SavedStateHandle savedStateHandle = previousBackStackEntry.getSavedStateHandle();
                savedStateHandle.f("isEducationFlowKey", Boolean.TRUE);
                activity.onBackPressed();
            }
        }
    }

    /**
     * The phone field has two watchers: this fragment for validation and
     * PhoneNumberFormattingTextWatcher for formatting. Validation counts only the digits returned
     * by getPhoneDigits, so formatting characters do not affect the length check.
     */
    private void addUserFieldWatchers()
    {
        firstNameTextInput.addTextChangedListener(this);
        lastNameTextInput.addTextChangedListener(this);
        emailTextInput.addTextChangedListener(this);
        zipCodeEditText.addTextChangedListener(this);
        phoneNumberTextInput.addTextChangedListener(this);
        phoneNumberTextInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    /**
     * Required by TextWatcher; validation happens only in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Shared watcher for every text field. It finds the source field by comparing Editable
     * identity, sets or clears that field's error and header colour, records the field key in
     * pendingChanges and refreshes the submit button. Text set from code, as in the fill methods,
     * passes through here too.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String filteredString = s.toString();

        // The birth date only has to be non-empty here, since its format comes from the date
        // picker.
        if (s == petAgeTextInput.getEditableText())
        {
            if (filteredString.isEmpty())
            {
                petAgeTextInputLayout.setError(getString(R.string.birthdate_general_error));
                birthdayHeader.setTextColor(negativeColor);
            }
            else
            {
                petAgeTextInputLayout.setError(null);
                birthdayHeader.setTextColor(textLightColor);
            }

            // Any edit, even one that leaves the field invalid, records the field as changed.
            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("age", true);
            }
        }
        else if (s == petGenderTextInput.getEditableText())
        {
            boolean validGender = isValidGender(filteredString);

            // Empty and unknown genders get the same error.
            if (filteredString.isEmpty())
            {
                petGenderTextInputLayout.setError(getString(R.string.gender_general_error));
                genderHeader.setTextColor(negativeColor);
            }
            else if (!validGender)
            {
                petGenderTextInputLayout.setError(getString(R.string.gender_general_error));
                genderHeader.setTextColor(negativeColor);
            }
            else
            {
                petGenderTextInputLayout.setError(null);
                genderHeader.setTextColor(textLightColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("gender", true);
            }
        }
        else if (s == petBreedTextInput.getEditableText())
        {
            boolean validBreed = false;
            boolean isDogChecked = radioGroupPetType.getCheckedRadioButtonId() == R.id.radio_button_dog;
            // Same rule as validateBreed, written inline; while the list for the checked type has
            // not loaded, the breed stays in error.
            List<Breed> breeds = isDogChecked ? viewModel.dogBreeds.f() : viewModel.catBreeds.f();

            if (breeds != null)
            {
                validBreed = matchesBreed(filteredString, breeds);
            }

            if (!validBreed)
            {
                petBreedTextInputLayout.setError(getString(R.string.breed_general_error));
                breedHeader.setTextColor(negativeColor);
            }
            else
            {
                petBreedTextInputLayout.setError(null);
                breedHeader.setTextColor(textLightColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("breed", true);
            }
        }
        else if (s == petWeightTextInput.getEditableText())
        {
            double weight = 0.0;
            try
            {
                // Unparsable text leaves weight at 0.0, which the check below rejects. For example
                // "12.5" passes, while "0", "-3", "abc" and "" are rejected.
                weight = Double.parseDouble(filteredString);
            }
            catch (Exception e)
            {
                CrashLogger.log("filteredString", "parse error");
            }

            if (!filteredString.isEmpty() && !(weight <= 0))
            {
                petWeightTextInputLayout.setError(null);
                weightHeader.setTextColor(textLightColor);
            }
            else
            {
                petWeightTextInputLayout.setError(getString(R.string.weight_general_error));
                weightHeader.setTextColor(negativeColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("weight", true);
            }
        }
        else if (s == emailTextInput.getEditableText())
        {
            // Uses the platform's Patterns.EMAIL_ADDRESS, which an empty field does not match, so
            // empty is an error too.
            if (!Patterns.EMAIL_ADDRESS.matcher(filteredString).matches())
            {
                emailTextInputLayout.setError(getString(R.string.email_general_error));
                emailHeader.setTextColor(negativeColor);
            }
            else
            {
                emailTextInputLayout.setError(null);
                emailHeader.setTextColor(textLightColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("email", true);
            }
        }
        else if (s == phoneNumberTextInput.getEditableText())
        {
            InsuranceMarketActivity activity = (InsuranceMarketActivity) getActivity();

            // Without an activity the method returns here and skips updateSubmitButton as well.
            if (activity == null) return;
            String phone = activity.getPhoneDigits(filteredString);

            // 10 or 11 digits pass; 9 digits or 12 digits fail.
            if (phone == null || phone.isEmpty() || phone.length() < 10 || phone.length() > 11)
            {
                phoneNumberTextInputLayout.setError(getString(R.string.phone_number_general_error));
                phoneHeader.setTextColor(negativeColor);
            }
            else
            {
                phoneNumberTextInputLayout.setError(null);
                phoneHeader.setTextColor(textLightColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("phone", true);
            }
        }
        else if (s == firstNameTextInput.getEditableText())
        {
            validateNameField(s, firstNameTextInputLayout, firstNameHeader, getString(R.string.first_name_general_error), getString(R.string.invalid_first_name));

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("first_name", true);
            }
        }
        else if (s == lastNameTextInput.getEditableText())
        {
            validateNameField(s, lastNameTextInputLayout, lastNameHeader, getString(R.string.last_name_general_error), getString(R.string.invalid_last_name));

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("last_name", true);
            }
        }
        else if (s == zipCodeEditText.getEditableText())
        {
            // Only the length is checked: "1234" fails, while any five or more characters, such as
            // "12345", clear the error.
            if (filteredString.length() < 5)
            {
                zipCodeTextInputLayout.setError(getString(R.string.zip_code_general_error));
                zipCodeHeader.setTextColor(negativeColor);
            }
            else
            {
                zipCodeTextInputLayout.setError(null);
                zipCodeHeader.setTextColor(textLightColor);
            }

            if (pendingChanges != null)
            {
                pendingChanges.putBoolean("zip", true);
            }
        }

        updateSubmitButton();
    }

    /**
     * Binds the views, takes the activity-scoped view model and caches colours before
     * setupListeners, since the watchers and validation use the bound views and cached colours.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.edit_details_fragment, container, false);
        viewModel = new ViewModelProvider(requireActivity()).get(InsuranceMarketViewModel.class);
        ButterKnife.bind(this, view);

        negativeColor = getResources().getColor(R.color.negative);
        textLightColor = getResources().getColor(R.color.text_light);
        disabledColor = getResources().getColor(R.color.main_disabled);
        rippleBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_main, null);

        setupListeners();

        // Each new view may log the more-info event again.
        moreInfoSent = false;

        return view;
    }

    /**
     * Logs the change event once, with the whole bundle, when any recorded field is true.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (pendingChanges != null)
        {
            for (String key : pendingChanges.keySet())
            {
                if (pendingChanges.getBoolean(key))
                {
                    AnalyticsTracker.logEvent("insure_change_edit_details", pendingChanges);
                    break;
                }
            }
        }
    }

    /**
     * Handles close, the birth date field, submit and the two checkbox containers. Submit needs a
     * selected animal. With a valid form, it saves the user and pet input to the view model and
     * starts the breed search and save chain. Otherwise it scrolls to the first field in error, in
     * this order: birth date, gender, breed, weight, first name, last name, zip, email, phone.
     */
    @OnClick({R.id.close_edit_details, R.id.pet_age_text_input, R.id.submit_edit_details, R.id.update_pet_container, R.id.update_user_container})
    public void onViewClicked(View view)
    {
        switch (view.getId())
        {
            case R.id.close_edit_details:
                PetPartnerActivity activity1 = (PetPartnerActivity) getActivity();
                if (activity1 != null)
                {
                    // Close finishes the whole activity rather than popping this fragment.
                    activity1.finish();
                }
                break;
            case R.id.pet_age_text_input:
                showBirthDatePicker();
                break;
            case R.id.submit_edit_details:
                if (viewModel != null && viewModel.selectedAnimal.f() != null)
                {
                    if (isFormValid())
                    {
                        saveUserInfo();
                        savePetDetails();
                        // The zip typed in the form takes precedence over the view model's value.
                        String zipCode = viewModel.zipCode.f();

                        if (zipCodeEditText != null && zipCodeEditText.getText() != null)
                        {
                            zipCode = zipCodeEditText.getText().toString();
                        }

                        // The animal taken from editedAnimal, not selectedAnimal, is sent on; when
                        // it is null, nothing is submitted.
                        Animal animal = viewModel.editedAnimal.f();

                        if (animal != null)
                        {
                            searchBreedAndUpdate(animal, zipCode);
                        }
                    }
                    else
                    {
                        if (petAgeTextInput != null)
                        {
                            CharSequence error = petAgeTextInputLayout.getError();

                            if (error != null)
                            {
                                scrollToViewDeferred(petAgeTextInput);
                                // break leaves the switch, so only the first field in error is
                                // scrolled to.
                                break;
                            }
                        }

                        if (petGenderTextInput != null)
                        {
                            CharSequence error = petGenderTextInputLayout.getError();

                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToGender();
                                    }
                                });
                                break;
                            }
                        }

                        if (petBreedTextInput != null)
                        {
                            CharSequence error = petBreedTextInputLayout.getError();

                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToBreed();
                                    }
                                });
                                break;
                            }
                        }

                        if (petWeightTextInput != null)
                        {
                            CharSequence error = petWeightTextInputLayout.getError();

                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToWeight();
                                    }
                                });
                                break;
                            }
                        }

                        if (firstNameTextInput != null)
                        {
                            CharSequence error = firstNameTextInputLayout.getError();
                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToFirstName();
                                    }
                                });
                                break;
                            }
                        }

                        if (lastNameTextInput != null)
                        {
                            CharSequence error = lastNameTextInputLayout.getError();
                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToLastName();
                                    }
                                });
                                break;
                            }
                        }

                        if (zipCodeEditText != null)
                        {
                            CharSequence error = zipCodeTextInputLayout.getError();
                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToZipCode();
                                    }
                                });
                                break;
                            }
                        }

                        if (emailTextInput != null)
                        {
                            CharSequence error = emailTextInputLayout.getError();
                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToEmail();
                                    }
                                });
                                break;
                            }
                        }

                        if (phoneNumberTextInput != null)
                        {
                            CharSequence error = phoneNumberTextInputLayout.getError();
                            if (error != null)
                            {
                                editDetailsNestedScrollView.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        scrollToPhone();
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
                else
                {
                    // Without a selected animal, submit only shows a toast.
                    Toast.makeText(requireActivity(), "Please select a pet", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.update_pet_container:
                // Tapping the container row flips the checkbox, which updateAnimal reads later.
                updatePetCheckbox.setChecked(!updatePetCheckbox.isChecked());
                break;
            case R.id.update_user_container:
                updateUserCheckbox.setChecked(!updateUserCheckbox.isChecked());
                break;
        }
    }

    /**
     * Sets the toolbar up as the action bar, reads the arguments, which may replace the title,
     * fills the form and resets pendingChanges.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        PetPartnerActivity activity = (PetPartnerActivity) getActivity();

        if (activity != null)
        {
            toolbar.setNavigationIcon(R.drawable.ic_back_arrow);
            toolbar.setTitle("Edit details");
            activity.setSupportActionBar(toolbar);
            ActionBar ab = activity.getSupportActionBar();

            if (ab != null)
            {
                ab.y(true);
                ab.A(true);
            }
        }

        readArguments();
        initData();
        // Reset after initData so the text set while filling the applicant fields is not counted
        // as user changes; the posted populateFields resets it again after its own fill.
        resetChangeBundle();
    }

    /**
     * Logs the "need more info" analytics event once when the screen is opened from the education flow.
     */
    public void sendMoreInfoEvent()
    {
        // Runs after breeds are set up, from the cache or a fetch. moreInfoSent is set even when
        // no analytics bundle exists, so in that case the event is skipped for this view.
        if (isEducationFlow && !moreInfoSent)
        {
            Bundle bundle = viewModel.getAnalyticsBundle();

            if (bundle != null)
            {
                AnalyticsTracker.logEvent("insCoverageOpt_need_more_info", bundle);
            }

            moreInfoSent = true;
        }
    }
}
