/*
 * Drives a single screen for creating or editing one pet profile. newInstance stores the pet id,
 * onboarding flag and insurance banner options in the arguments. onCreate reads them back, and
 * onCreateView loads the stored Animal and fills the form. While the user edits, spinner listeners
 * and text watchers keep the gender and species fields current. submitPet checks the name and
 * species, logs which fields are filled, turns the form into an AnimalDTO and hands it to
 * EditPetsActivity. Removing a pet or cancelling goes through the host's PetFragmentListener.
 */
package com.galmezo.petpartner.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditPetsActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.dto.AnimalDTO;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.StringUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link EditPetProfileFragment.PetFragmentListener } interface
 * to handle interaction events.
 * Use the {@link EditPetProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditPetProfileFragment extends GalmezoFragment
{
    /**
     * Argument keys written by newInstance and read back in onCreate. Both methods must use the
     * same keys.
     */
    private static final String ARG_SELECTED_ANIMAL_ID = "param_selected_animal_id";
    private static final String ARG_ONBOARDING = "param_is_onboarding";
    private static final String ARG_INSURANCE_BANNER_COLOR = "insurance_banner_color";
    private static final String ARG_INSURANCE_BANNER_COPY = "insurance_banner_copy";

    /**
     * The default of 0 means no saved pet, and loadAnimal only queries the repository when this is
     * greater than 0.
     */
    private long selectedAnimalId;
    private boolean onboarding;
    private Button removePetButton;
    private EditText fullNameField;
    private Animal animal;
    private View rootView;
    private LinearLayout insureButton;
    private TextView discoverInsuranceText;
    private PetFragmentListener listener;
    private EditPetsActivity editPetsActivity;
    /**
     * Copied from the loaded Animal in populateViews, so it must be set before the spinners, notes
     * field and text fields are set up, because each of them checks it to disable itself.
     */
    private boolean inactive;

    /**
     * Holds the current gender spinner choice, with "" for the "Gender" label row. The spinner
     * listener keeps it current, and buildAnimalDTO and logCompletedFields read it.
     */
    private String gender = "";

    /**
     * The "Species" label row is put in front of these, so "Other", the last entry, ends up at
     * index 9 of the 10-row spinner list. The first-selection logic relies on "Other" being last.
     */
    public String[] speciesOptions = {
            "Bird", "Cat", "Dog", "Ferret", "Horse", "Rabbit", "Reptile", "Rodent", "Other"
    };

    /**
     * The gender spinner shows a "Gender" label row in front of these entries, so each entry sits
     * one index higher in the spinner than in this array.
     */
    public String[] genderOptions = {
            "Male", "Female", "Male Neutered", "Female Spayed", "Unknown", "Other"
    };

    /**
     * Set when either spinner moves from one real entry to a different one. Moves away from the
     * label row at position 0 do not set it.
     */
    private boolean hasChanges = false;
    /**
     * Attached only while the free-text species box is shown, so that typing a custom species such
     * as "Hedgehog" overwrites the species field that submitPet validates.
     */
    private TextWatcher otherSpeciesWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            species = editable.toString();
        }

    };

    /**
     * Option codes for the insurance banner. They become null in onCreate if no value was given,
     * and the two banner methods return early in that case.
     */
    private String bannerColor = "";
    private String bannerCopy = "";

    /**
     * Arguments travel through the Bundle from newInstance, not through constructor parameters, so
     * they are still there when the system rebuilds the fragment with this no-argument
     * constructor.
     */
    public EditPetProfileFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param selectedPet - the Animal, or null to insert a NEW animal.
     * @return A new instance of fragment EditPetProfileFragment.
     */
    public static EditPetProfileFragment newInstance(Animal selectedPet, boolean onboarding, String bannerColor, String bannerCopy)
    {
        EditPetProfileFragment fragment = new EditPetProfileFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_ONBOARDING, onboarding);
        // The id is stored only for an existing pet. For a new pet the key is absent, so onCreate
        // reads 0 and the form starts empty.
        if (selectedPet != null) {
            args.putLong(ARG_SELECTED_ANIMAL_ID, selectedPet.animalId);
        }
        args.putString(ARG_INSURANCE_BANNER_COLOR, bannerColor);
        args.putString(ARG_INSURANCE_BANNER_COPY, bannerCopy);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getLong returns 0 when the key is missing, which marks a new pet.
            selectedAnimalId = args.getLong(ARG_SELECTED_ANIMAL_ID);
            onboarding = args.getBoolean(ARG_ONBOARDING);
            bannerColor = args.getString(ARG_INSURANCE_BANNER_COLOR);
            bannerCopy = args.getString(ARG_INSURANCE_BANNER_COPY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_edit_pet_profile, container, false);

        // Must run after rootView is assigned, because populateViews looks up every view through
        // rootView.
        loadAnimal();

        return rootView;
    }

    public void loadAnimal() {

        // A new pet leaves animal null. populateViews then skips filling the fields and leaves the
        // remove button as the layout defines it.
        if (selectedAnimalId > 0)
        {
            animal = (Animal) dataRepository.loadById(new Animal(), selectedAnimalId);
        }

        //populate the views.
        populateViews();
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Any host that does not implement the listener fails here when attached. This guarantees
        // that showRemoveDialog can call the listener while attached.
        if (context instanceof PetFragmentListener) {
            listener = (PetFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // editPetsActivity stays null for any other host, and submitPet calls saveAnimal on it, so
        // submitting needs an EditPetsActivity host.
        if(context instanceof  EditPetsActivity){
            editPetsActivity = (EditPetsActivity)context;
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the old activity. The remove dialog
        // callbacks use it, so they must only run while attached.
        listener = null;
    }

    /**
     * Reads every form field into a new AnimalDTO without validating anything. submitPet validates
     * first and then calls this. The result carries the animalId passed in, so the caller decides
     * whether it is an insert or an update.
     */
    public AnimalDTO buildAnimalDTO(long animalId) {
        //break apart the full name
        EditText nameField = findEditText(R.id.editText_editpets_fullname);
        String fullName = nameField.getText().toString();

        String firstName;
        String lastName;

        // The split is on single spaces, so "Max von Bark" gives firstName "Max" and lastName "von
        // Bark". An empty field gives the array [""], so firstName is "" and no index error
        // occurs.
        String[] splitNameArray = fullName.split(" ");

        firstName = splitNameArray[0];

        if (splitNameArray.length > 1)
        {
            lastName = "";

            for (int i = 1; i < splitNameArray.length; i++)
            {
                String nameElement = splitNameArray[i];
                lastName += nameElement + " ";
            }
            lastName = lastName.trim();
        }
        else
        {
            lastName = "";
        }

        EditText birthdateField = findEditText(R.id.editText_editpets_birthdate);
        String birthdatestr = birthdateField.getText().toString();

        Date birthdate = null;

        // The pattern and UTC zone match the ones populateViews uses to display the date, so a
        // shown value such as "March 5, 2019" parses back to the same instant.
        if (!TextUtils.isEmpty(birthdatestr))
        {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            try
            {
                birthdate = sdf.parse(birthdatestr);

            }
            catch (ParseException e)
            {
                // Text that does not parse leaves birthdate null, so the DTO is saved without a
                // birth date and no error reaches the user.
                e.printStackTrace();
            }
        }

        //initialize with the given animal id.
        AnimalDTO dto = new AnimalDTO(animalId);
        dto.firstName = firstName;
        dto.lastName = lastName;

        Spinner spinner_editpet_species = (Spinner) rootView.findViewById(R.id.spinner_editpet_species);

        // If the spinner has no selection, dto.species is never assigned and keeps the AnimalDTO
        // default.
        if(spinner_editpet_species != null && spinner_editpet_species.getSelectedItem() != null)
        {
            String selection = spinner_editpet_species.getSelectedItem().toString();

            // The label row counts as no species, and "Other" takes whatever was typed in the
            // free-text box instead of the word itself.
            if(selection.equals("Species"))
            {
                dto.species = "";
            }
            else if(selection.equals("Other"))
            {
                EditText otherSpeciesET = (EditText) rootView.findViewById(R.id.otherspecies_edittext);
                if(otherSpeciesET != null) dto.species = otherSpeciesET.getText().toString();
            }
            else
            {
                dto.species = selection;
            }
        }

        dto.gender = gender;
        dto.birthDateTime = birthdate;
        dto.breed = findEditText(R.id.editText_editpets_breed).getText().toString();

        String weightStr = findEditText(R.id.editText_editpets_weight).getText().toString();

        // Commas become dots so "4,5" parses as 4.5. This matches weights that populateViews
        // formatted with a comma decimal separator. Text that is still not numeric, such as "4kg",
        // makes parseDouble throw NumberFormatException, and nothing here catches it.
        if (!TextUtils.isEmpty(weightStr))
        {
            //Create a double and replace the commas (if any) with a dot. Parse the weight as a double.
            dto.weight = Double.parseDouble(weightStr.replace(",", "."));
        }

        dto.food = findEditText(R.id.editText_editpets_food).getText().toString();
        dto.microchipNumber = findEditText(R.id.editText_editpets_microchip).getText().toString();
        dto.rabiesTagNumber = findEditText(R.id.editText_editpets_rabies).getText().toString();
        dto.additionalNotes = findEditText(R.id.editText_editpets_notes).getText().toString();
        dto.catchPhrase = findEditText(R.id.editText_editpets_catchphrase).getText().toString();

        return dto;
    }

    /**
     * Returns null when validation fails, after showing an alert. Otherwise it logs, saves through
     * editPetsActivity and returns the saved DTO. The name is split again here only to check that
     * a first name exists.
     */
    public AnimalDTO submitPet(long petId) {
        //break apart the full name
        String fullName = findEditText(R.id.editText_editpets_fullname).getText().toString();

        String firstName;
        String lastName = "";

        String[] splitNameArray = fullName.split(" ");

        firstName = splitNameArray[0];

        if (splitNameArray.length > 1)
        {
            for (int i = 1; i < splitNameArray.length; i++)
            {
                String nameElement = splitNameArray[i];
                lastName += nameElement + " ";
            }
            lastName = lastName.trim();
        }

        // A name that is empty or starts with a space has an empty first token, so it is rejected.
        if (TextUtils.isEmpty(firstName))
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Unable to Submit Info");
            alert.setMessage("You must enter your pet's name.");
            alert.setPositiveButton("Ok", null);
            alert.show();

            return null;
        }
        else if (species.equalsIgnoreCase("Other"))
        {
            // species still equals "Other" when the user picked "Other" but typed nothing, because
            // the watcher only overwrites it after a text change. Typing "other" is rejected as
            // well, since the check ignores case.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setTitle("Species Required");
            alert.setMessage("Please enter your pet's species.");
            alert.setPositiveButton("Ok", null);
            alert.show();

            return null;
        }

        // Runs before the DTO is built, so analytics record the fields that were filled even if
        // saving fails later.
        logCompletedFields(firstName);

        // The petId given by the caller passes straight into the DTO. saveAnimal is called before
        // the method returns, so callers get a DTO that has already been handed off.
        AnimalDTO dto = buildAnimalDTO(petId);
        editPetsActivity.saveAnimal(dto);

        return dto;
    }

    /**
     * Sends one "Completed Profile Rows" event for each non-empty field. matches("") is true only
     * for an empty string.
     */
    public void logCompletedFields(String fullName){

        if (!TextUtils.isEmpty(fullName)) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Name");

        if (!findEditText(R.id.editText_editpets_catchphrase).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Catch Phrase");

        // Unlike the other checks, this one looks at the species stored on the loaded Animal, not
        // at the spinner, so a new pet never logs Species.
        if (animal != null && !animal.species.matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Species");

        if (!findEditText(R.id.editText_editpets_breed).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Breed");

        if (gender != null && !gender.matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Gender");

        if (!findEditText(R.id.editText_editpets_birthdate).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "BirthDate");

        if (!findEditText(R.id.editText_editpets_weight).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Weight");

        if (!findEditText(R.id.editText_editpets_food).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Food");

        if (!findEditText(R.id.editText_editpets_microchip).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Microchip Number");

        if (!findEditText(R.id.editText_editpets_rabies).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Rabies Tag Number");

        if (!findEditText(R.id.editText_editpets_notes).getText().toString().matches("")) AnalyticsTracker.trackEvent(getContext(), "Edit Pet", "Completed Profile Rows", "Additional Notes");
    }

    /**
     * Holds the current species: the chosen spinner label, "Other", or custom text from
     * otherSpeciesWatcher. Only submitPet's "Other" check reads it. buildAnimalDTO reads the
     * spinner and free-text box directly.
     */
    private String species = "";

    /**
     * Binds the views and sets their state from animal, or leaves them blank for a new pet. It
     * also sets up the insurance banner, spinners, notes and birth-date behaviour.
     */
    private void populateViews()
    {
        if (animal != null)
        {
            // This value decides for the rest of the method whether each input is disabled.
            inactive = animal.isInactive();
        }

        removePetButton = (Button) rootView.findViewById(R.id.button_editpets_removepet);
        fullNameField = findEditText(R.id.editText_editpets_fullname);
        insureButton = (LinearLayout) rootView.findViewById(R.id.button_insure_pet);
        discoverInsuranceText = (TextView) rootView.findViewById(R.id.text_view_discover_insurance);

        // An inactive pet gets a toast explaining why its fields are disabled, and never gets the
        // insurance banner.
        if (inactive) {

            rootView.findViewById(R.id.LinearLayout_petprofile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "This pet has been marked inactive, the text fields are currently disabled. Please tap the REACTIVATE button to edit your pet's details.", Toast.LENGTH_LONG).show();
                }
            });

            insureButton.setVisibility(View.GONE);
        }
        else if (!PetPartnerActivity.isInsuranceAvailable() || onboarding) {
            // The banner is hidden during onboarding or when insurance is unavailable, even for a
            // cat or dog.
            insureButton.setVisibility(View.GONE);
        }
        else if (animal != null && animal.species != null && (animal.species.toLowerCase().equals("dog") || animal.species.toLowerCase().equals("cat"))) {
            //Only if there is an animal, shows insurance button if cat or dog
            insureButton.setVisibility(View.VISIBLE);
            // The comparison lower-cases the species, so "Dog" and "CAT" both qualify. The "shown"
            // event fires only in this branch, where the banner is actually made visible.
            AnalyticsTracker.trackEventWithParams("insurance_discover_shown", "origin", "pet_profile");
            //Pick color: where 2=Positive, 1=Purple, default=ripple background
            applyBannerBackground(insureButton);
            //Pick text: where 1=Pet Specific, default=Generic
            setInsuranceText(discoverInsuranceText, animal);
            insureButton.setOnClickListener(this::openInsurance);

        }
        else {
            insureButton.setVisibility(View.GONE);
        }

        //SPECIES
        setupSpeciesSpinner();
        //GENDER
        setupGenderSpinner();
        //NOTES
        setupNotesField();

        //REMOVE PET button
        removePetButton.setOnClickListener(createRemoveClickListener());

        //birthdatefield
        EditText birthdateField = findEditText(R.id.editText_editpets_birthdate);
        if (inactive) {
            birthdateField.setEnabled(false);
        }
        // Input type 0 stops the keyboard from opening, so the date can only be set through the
        // date picker that the focus and click handlers open.
        birthdateField.setInputType(0);
        birthdateField.setOnFocusChangeListener(this::onBirthdateFocusChanged);
        birthdateField.setOnClickListener(this::onBirthdateClicked);

        //populate the other fields if we have an Animal.
        if (animal != null) {
            //NAME
            fullNameField.setText(animal.FullName());
            if (inactive) {
                fullNameField.setEnabled(false);
            }

            //BIRTHDATE
            EditText birthDate = findEditText(R.id.editText_editpets_birthdate);
            if (inactive) {
                birthDate.setEnabled(false);
            }

            //BORN
            if (animal.birthDateTime != null) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                birthDate.setText(sdf.format(animal.birthDateTime));
            }

            //Catch Phrase
            EditText catchphrase = findEditText(R.id.editText_editpets_catchphrase);
            if (inactive) {
                catchphrase.setEnabled(false);
            }
            catchphrase.setText(animal.catchPhrase);
            if (inactive) {
                catchphrase.setEnabled(false);
            }

            //BREED
            EditText breed = findEditText(R.id.editText_editpets_breed);
            breed.setText(animal.breed);
            if (inactive) {
                breed.setEnabled(false);
            }

            //WEIGHT
            EditText weight = findEditText(R.id.editText_editpets_weight);
            // A weight of 0 or less leaves the field empty. The "#.00" pattern always gives two
            // decimals with no forced leading zero, so 12.5 shows as "12.50" and 0.75 as ".75",
            // using the default locale's decimal separator.
            if (animal.weight > 0) {
                weight.setText(new DecimalFormat("#.00").format(animal.weight));
            }

            if (inactive) {
                weight.setEnabled(false);
            }

            //FOOD
            EditText food = findEditText(R.id.editText_editpets_food);
            food.setText(animal.food);
            if (inactive) {
                food.setEnabled(false);
            }

            //MICROCHIP
            EditText microchip = findEditText(R.id.editText_editpets_microchip);
            microchip.setText(animal.microchipNumber);
            if (inactive) {
                microchip.setEnabled(false);
            }

            //RABIES
            EditText rabies = findEditText(R.id.editText_editpets_rabies);
            rabies.setText(animal.rabiesTagNumber);
            if (inactive) {
                rabies.setEnabled(false);
            }

            //NOTES
            EditText additionalnotes = findEditText(R.id.editText_editpets_notes);
            additionalnotes.setText(animal.additionalNotes);
            if (inactive) {
                additionalnotes.setEnabled(false);
            }

            //only show Remove Pet button for updates.
            removePetButton.setVisibility(View.VISIBLE);
            // The remove button is made visible only for a pet that already exists. Setting the
            // listener again just replaces the one set earlier in this method.
            removePetButton.setOnClickListener(createRemoveClickListener());
        }
    }


    /**
     * Does nothing without a loaded pet or an attached activity. It passes the pet id and the
     * "pet_profile" origin to the host.
     */
    private void openInsurance(View view) {
        if (animal == null) return;
        PetPartnerActivity petPartnerActivity = (PetPartnerActivity) getActivity();
        if (petPartnerActivity != null) {
            petPartnerActivity.openInsuranceFor(animal.animalId, "pet_profile");
        }
    }


    /**
     * Builds the species list as the "Species" label followed by speciesOptions. It selects the
     * stored species and wires up the free-text box that shows for "Other" or custom species.
     */
    private void setupSpeciesSpinner()
    {
        Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_editpet_species);
        final View otherField = rootView.findViewById(R.id.otherspecies_edittext_container);
        final EditText otherEditText = findEditText(R.id.otherspecies_edittext);

        if (inactive) {
            spinner.setEnabled(false);
        }

        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayList<String> speciesList = new ArrayList<>();

        //first item is a label.
        speciesList.add("Species");

        //add the species options.
        speciesList.addAll(Arrays.asList(speciesOptions));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, speciesList);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

    /*
     * If the species does not match an entry in the list, then set the
     * spinner to "other" and populate the "other" field.
     */
        if (animal != null) {
            // A custom species such as "Hedgehog" is not in the list, so indexOf gives -1 here.
            // The listener's first call then moves the spinner to "Other".
            species = animal.species;
            spinner.setSelection(speciesList.indexOf(species));

            updateOtherFieldVisibility(otherField, otherEditText, species, speciesList);
        }
        // previousPos and initComplete live in this listener instance, so they track the history
        // of this spinner only.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int previousPos = 0;
            boolean initComplete = false;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && view != null)
                {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
                // After the first call, choosing the label row clears the free-text box but leaves
                // species unchanged. Choosing any other row copies its text into species.
                if(initComplete) {
                    if (position == 0) {
                        otherEditText.setText("");
                    } else {
                        species = parent.getItemAtPosition(position).toString();
                    }
                }
                else if(!StringUtils.isEmpty(species) ) {
                    // On the first call, a stored "Other" or custom species selects the last row,
                    // which is "Other", and puts the stored text into the free-text box.
                    if (species.equalsIgnoreCase("Other") || !speciesList.contains(species)) {
                        parent.setSelection(speciesList.size() - 1);
                        otherEditText.setText(species);
                    }
                }

                // Leaving the label row at position 0 is not counted as a change, so the initial
                // selection of a stored species does not set hasChanges.
                if (previousPos != 0 && position != previousPos) {
                    hasChanges = true;
                }

                updateOtherFieldVisibility(otherField,otherEditText,species,speciesList);
                previousPos = position;
                initComplete = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void updateOtherFieldVisibility(View otherField, EditText otherEditText, String selectedValue,
                                            ArrayList<String> dropdownOptions){
        // "Other", or any non-empty value missing from the list, shows the free-text box. "Cat"
        // hides it. An empty or null value hides it too.
        if (!StringUtils.isEmpty(selectedValue) && (selectedValue.equalsIgnoreCase("Other") || !dropdownOptions.contains(selectedValue))) {
            otherField.setVisibility(View.VISIBLE);
            otherEditText.addTextChangedListener(otherSpeciesWatcher);
        }
        else {
            // The watcher is removed before the text is cleared, so clearing does not write ""
            // into species.
            otherEditText.removeTextChangedListener(otherSpeciesWatcher);
            otherEditText.setText("");
            otherField.setVisibility(View.GONE);
        }
    }

    /**
     * Finds views under rootView, so it only works after onCreateView has inflated the layout.
     */
    private EditText findEditText(int ID){
        return (EditText) rootView.findViewById(ID);
    }

    private void applyBannerBackground(LinearLayout insureBtn) {
        if (insureBtn == null) {
            return;
        }
        if (bannerColor == null) {
            return;
        }
        // "2" and "1" pick solid colours. Any other code falls back to the ripple drawable, and a
        // null code returns earlier and keeps the layout's background.
        switch (bannerColor) {
            case "2":
                insureBtn.setBackgroundColor(getResources().getColor(R.color.positive));
                break;
            case "1":
                insureBtn.setBackgroundColor(getResources().getColor(R.color.purple));
                break;
            default:
                Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ripple_main, null);
                if (drawable != null) {
                    insureBtn.setBackground(drawable);
                }
        }
    }

    private void setInsuranceText(TextView insuranceText, Animal animal) {
        if (insuranceText == null || bannerCopy == null) return;
        String defaultText = "Discover Pet Insurance";
        // Code "1" names the pet when it has a first name, for example "Discover Pet Insurance for
        // Rex". Every other code shows the generic text, and a null code leaves the layout text
        // unchanged.
        switch (bannerCopy) {
            case "1":
                insuranceText.setText( animal != null && !animal.firstName.isEmpty() ? "Discover Pet Insurance for " + animal.firstName : defaultText);
                break;
            default:
                insuranceText.setText("Discover Pet Insurance");
        }

    }

    private View.OnClickListener createRemoveClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The delete tap is logged before the dialog opens, so it is counted even when the
                // user then cancels.
                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_add_edit_pet_category), getString(R.string.ga_delete_pet_action), getString(R.string.ga_from_button_option));
                showRemoveDialog();
            }
        };
    }


    private void showRemoveDialog()
    {
        // Only a saved pet, with an id greater than 0, can be removed. For an unsaved one, the
        // remove action tells the host to cancel instead.
        if (animal != null && animal.animalId > 0)
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setIcon((R.drawable.warning2));
            alert.setTitle("Want to remove " + animal.FullName() + "?");
            alert.setMessage("Warning: This will remove all data from the Pawbase app for " + animal.FullName() + ", including reminders.");
            // The listener removes the pet. The fragment itself deletes nothing.
            alert.setPositiveButton("Yes, Remove", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Confirmed: remove the pet.
                    listener.onRemovePet(animal.animalId);
                    dialog.dismiss();
                }
            });
            alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Canceled.
                    dialog.dismiss();
                }
            });
            alert.create().show();
        }
        else
        {
            //nothing to remove if it's not saved yet; just cancel.
            listener.onCancelled();
        }
    }

    /**
     * Opens the date picker with future dates disallowed. The starting date comes from the stored
     * birth date, not from any edited text.
     */
    private void showDatePicker()
    {
        DatePickerDialogFragment df = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("setMaxDateToday", true);

        if (animal != null && animal.birthDateTime != null) {
            Calendar selectedBirthday = Calendar.getInstance();
            selectedBirthday.setTimeZone(TimeZone.getTimeZone("UTC"));
            selectedBirthday.setTime(animal.birthDateTime);

            args.putInt("initialYear", selectedBirthday.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so March is sent as 2. The picker must read it in the
            // same way.
            args.putInt("initialMonth", selectedBirthday.get(Calendar.MONTH));
            args.putInt("initialDay", selectedBirthday.get(Calendar.DATE));
        }
        df.setArguments(args);
        // show() can throw IllegalStateException when the fragment manager cannot commit, for
        // example after state has been saved. This error is logged instead of crashing.
        try {

            df.show(getFragmentManager(), "DatePicker");
        } catch (IllegalStateException e) {

            AnalyticsTracker.logError("EditPetProfileFragment - showDatePicker", e.getMessage());
        }
    }

    /**
     * Both this handler and the focus handler open the picker, so it appears on the first focus
     * and on later taps while the field already has focus.
     */
    private void onBirthdateClicked(View v) {
        //hide the softkeyboard.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        showDatePicker();
    }

    private void onBirthdateFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            //hide the softkeyboard.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            showDatePicker();
        }

    }

    /**
     * Builds the gender list as the "Gender" label followed by genderOptions, selects the stored
     * gender and keeps the gender field in step with the spinner.
     */
    private void setupGenderSpinner()
    {
        Spinner genderSpinner = (Spinner) rootView.findViewById(R.id.spinner_editpet_gender);

        if (inactive) {
            genderSpinner.setEnabled(false);
        }
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayList<String> genderList = new ArrayList<>();

        //first item is a label.
        genderList.add("Gender");

        //add the gender options.
        genderList.addAll(Arrays.asList(genderOptions));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, genderList);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        genderSpinner.setAdapter(adapter);

        if (animal != null) {
            gender = animal.gender;
            genderSpinner.setSelection(genderList.indexOf(gender));
        }
        genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int previousGenderPos = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && view != null)
                {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                }
                // Unlike the species spinner, every call, including the first, writes gender, and
                // the label row maps to "".
                if (position == 0) {
                    gender = "";
                } else {
                    gender = parent.getItemAtPosition(position).toString();
                }

                // This rule matches the species spinner: leaving the label row does not count as a
                // change.
                if (previousGenderPos != 0 && position != previousGenderPos) {
                    hasChanges = true;
                }

                previousGenderPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Keeps the notes on one line by turning the Enter key into a way to close the keyboard.
     */
    private void setupNotesField()
    {
        final EditText notesField = findEditText(R.id.editText_editpets_notes);

        if (inactive) {
            notesField.setEnabled(false);
        }

        notesField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            @Override
            public void afterTextChanged(Editable editable)
            {
                // After a paste such as "a\nb", the text becomes "ab" and the keyboard closes.
                String noteString = editable.toString();

                //if the note contains any "\n" new lines, strip them.
                if (noteString.contains("\n"))
                {
                    noteString = noteString.replaceAll("[\n]", "");
                    // clear and append fire this watcher again. The second pass finds no newline,
                    // so the recursion stops after one step.
                    editable.clear();
                    editable.append(noteString);

                    //hide the softkeyboard.
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesField.getWindowToken(),0);
                }
            }
        });
    }

    /**
     * Host callbacks for leaving the screen. onRemovePet receives the id of a saved pet after the
     * user confirms, and onCancelled is called when there is nothing saved to remove.
     */
    public interface PetFragmentListener
    {
        void onRemovePet(long animalId);

        void onCancelled();
    }
}
