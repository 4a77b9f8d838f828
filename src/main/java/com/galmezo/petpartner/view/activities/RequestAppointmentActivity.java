/*
 * Collects and submits an appointment, refill or rebooking request for one place. onCreate reads
 * ids from the intent extras and loads the place, appointment, prescription and pet from the local
 * database, then initializeScreen and setupForm fill the form according to which of those were
 * supplied. Date fields open a calendar whose disabled days come from weekly closures and special
 * hours, and an accepted date builds a seek bar of request windows; the reasons screen returns the
 * chosen services. submitRequest validates the form and either asks for a smart link after a delay
 * or runs AppointmentSubmitTask, which updates the callback phone, sends the request and reports
 * the outcome. Most methods read and write shared fields such as place, appointmentType, isRefill,
 * dateInput and requestedDate, so the order in which they run decides what each one sees.
 */
package com.galmezo.petpartner.view.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import app.navigation.ActivityStarter;

import com.codetroopers.betterpickers.Utils;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter.CalendarDay;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.AppointmentReasons;
import com.galmezo.petpartner.data.models.db.BusinessAccount;
import com.galmezo.petpartner.data.models.db.Prescription;
import com.galmezo.petpartner.data.models.db.Reminder;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.db.place.CTASourceType;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.db.place.PlaceSpecialHours;
import com.galmezo.petpartner.data.models.db.place.ProviderService;
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkAppointmentDetails;
import com.galmezo.petpartner.data.models.db.smartlinks.SmartLinkResponse;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;
import com.galmezo.petpartner.data.repositories.AppointmentRepository;
import com.galmezo.petpartner.data.repositories.PlaceRepository;
import com.galmezo.petpartner.data.repositories.ReminderRepository;
import com.galmezo.petpartner.data.repositories.UserRepository;
import com.galmezo.petpartner.view.custom.RangeSeekBar;
import com.galmezo.petpartner.view.dialogs.AppointmentSubmittedDialog;

import common.DateUtil;
import com.galmezo.petpartner.utils.Resource;
import com.galmezo.petpartner.utils.ResourceStatus;


import gallery.PetGalleryAdapter;
import gallery.ServiceSelectionDialog;

import helpers.AppointmentRescheduleHelper;
import helpers.ReminderStateCalculator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.Pair;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vetstoria.VetstoriaSubmittedDialog;

import viewmodel.RequestViewModel;
import viewmodel.SmartLinkClient;

/**
 * Implements the submitted-dialog, pet-gallery and service-selection callbacks so those components
 * report back here; the listener methods further down are where the form reacts to each of them.
 */
public class RequestAppointmentActivity extends PetPartnerActivity implements AppointmentSubmittedDialog.ItemClickListener, PetGalleryAdapter.PetGalleryListener, ServiceSelectionDialog.ServiceSelectionListener {
    private RequestViewModel viewModel;
    private TextView reasonsField, submitButton;
    private AlertDialog alertDialog;
    private View reasonsContainer;
    private LinearLayout pickupDateLayout;
    private EditText phoneNumberInput;
    private TextView providerNameView;
    /**
     * Ids from the extras use -1 as "not supplied" and are tested with > 0, so a zero id is
     * handled the same way as a missing one.
     */
    private long placeId = -1;
    private long appointmentId = -1;
    private Appointment appointment = null;
    private long prescriptionId = -1;
    /**
     * Name of the place's refill service, set in setPlace; it is compared case-insensitively with
     * appointment types to recognise refills, and stays null while no place has been set.
     */
    private String refillServiceName;
    private Prescription prescription = null;
    /**
     * Id of the last pet whose reminders were checked; onPetSelected compares against it so that
     * reminders are reloaded only when the selection moves to a different pet.
     */
    private long selectedAnimalId;
    private Animal selectedAnimal;
    private Place place = null;
    /**
     * The selected service names as one string. Empty means no reason has been chosen, which fails
     * validation and makes applyAppointmentType hide the date and time sections.
     */
    private String appointmentType = "";
    /**
     * Taken from the requiresDuration flag of the chosen services: true selects drop-off and
     * pickup dates, false selects a single day with a time window, and submitRequest builds the
     * requested interval accordingly.
     */
    private boolean isPickupRequest = false;
    /**
     * Services chosen on the reasons screen or passed in the extras; the refill and virtual-care
     * checks read it, but only when providerServices is also set.
     */
    private ArrayList<ProviderService> selectedProviderServices;
    private ArrayList<ProviderService> providerServices;
    private boolean isRebooking = false;
    /**
     * Dates accepted by validateSelectedDate for the start field and the pickup field.
     * showDatePicker preselects them, and a pickup must fall after requestedDate.
     */
    private Date requestedDate = null;
    private Date requestedEndDate = null;
    /**
     * The background submission. A new one is created only when none exists or the last one has
     * finished or been cancelled, so further taps while it runs do nothing.
     */
    private AppointmentSubmitTask submitTask;
    private EditText notesInput = null;
    private ActionBar actionBar;
    /**
     * Points at whichever date field the user last opened, the start field or the pickup field;
     * showDatePicker and validateSelectedDate branch on its view id to decide which date they are
     * handling.
     */
    private EditText dateInput = null;
    private PetGalleryAdapter petGalleryAdapter = null;
    /**
     * Progress dialog shared by date validation and submission; AppointmentSubmitTask dismisses it
     * through its activity reference when the request ends.
     */
    private ProgressDialog progressDialog3;
    private RecyclerView petGalleryList = null;
    /**
     * Disabled picker days keyed by Utils.formatDisabledDayForKey. Both updateTitleAndLoadSpecialHours and
     * showDatePicker add to it.
     */
    private final SparseArray<CalendarDay> calendarDaysMap = new SparseArray<>();
    private String providerServiceName;
    /**
     * Special-hours entries of the place, sorted in updateTitleAndLoadSpecialHours. Closed entries
     * disable days in the picker, and the entry that matches a picked day is pushed into the place
     * before that day is validated.
     */
    private List<PlaceSpecialHours> specialHours = new ArrayList<>();
    private boolean isRefill;
    /**
     * True when at least one selected service of the place reports isVetstoriaEnabled();
     * updateSelectedServices recomputes it and the reasons screen result also sets it.
     */
    private boolean vetstoriaServicesSelected;
    /**
     * True when smartLinksEnabled is on and the place reports hasVetstoriaEnabledServices;
     * together with vetstoriaServicesSelected it switches the form to the smart-link flow, which
     * hides every date input.
     */
    private boolean vetstoriaEnabled;
    private String reminderDescription;
    private String origin;
    private String action;
    /**
     * Appointment type captured at the start of initializeScreen; submitRequest compares it with
     * the final type to log whether the user kept the same services.
     */
    private String initialAppointmentType;
    private String rewardsDescription = null;
    private String location;

    /**
     * Registered in a field initializer so the launcher exists before the activity is started, as
     * the Activity Result API requires; results are delivered to handleEditPetsResult.
     */
    ActivityResultLauncher<Intent> editPetsLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        this::handleEditPetsResult);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_appt_screen);

        // Views are bound and the view model observed before the extras are read, so a place
        // delivered later by the view model can rebuild the form through handlePlaceResult.
        bindViews();
        createViewModel();
        observeViewModel();

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setSupportProgressBarIndeterminateVisibility(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // currentUser is shared through the base class and reloaded only when missing; setupForm
        // closes the screen if it is still null.
        if (currentUser == null) {
            currentUser = loadCurrentUser(getApplicationContext());
        }

        // getLong returns 0 for an absent key, which the > 0 checks treat as not supplied, so each
        // database lookup below is skipped for a missing id.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
            placeId = extras.getLong("placeId");
            if (placeId > 0) {
                place = (Place)prinoTecDatabase.fetchObjectById(new Place(), placeId);
            }
            // Called even when the lookup found nothing; setPlace ignores null and leaves place,
            // refillServiceName and providerServices unchanged.
            setPlace(place);

            appointmentId = extras.getLong("appointmentId");
            if (appointmentId > 0)
            {
                appointment = (Appointment)prinoTecDatabase.fetchObjectById(new Appointment(), appointmentId);
                if (appointment != null && appointment.appointmentId > 0) {
                    // Depends on setPlace having run first so refillServiceName is known; a null
                    // name compares unequal under equalsIgnoreCase, leaving isRefill false.
                    if (appointment.appointmentType.equalsIgnoreCase(refillServiceName)) {
                        isRefill = true;
                    }
                    selectedProviderServices = extras.getParcelableArrayList("providerServices");
                }
            }

            // A prescription id on its own marks the request as a refill, whatever services are
            // selected later.
            prescriptionId = extras.getLong("prescriptionId");
            if (prescriptionId > 0) {
                prescription = (Prescription)prinoTecDatabase.fetchObjectById(new Prescription(), prescriptionId);
                isRefill = true;
            }

            selectedAnimalId = extras.getLong("selectedAnimalId");
            if (selectedAnimalId > 0) {
                selectedAnimal = (Animal)prinoTecDatabase.fetchObjectById(new Animal(), selectedAnimalId);
            }

            providerServiceName = extras.getString("providerServiceName","");
            reminderDescription = extras.getString("reminderDescription", "");
            isRebooking = extras.getBoolean("isRebooking", false);
            origin = extras.getString("origin");
            location = extras.getString("location");
            action = extras.getString("action");
            rewardsDescription = extras.getString("rewardsDescription");
         }

        // Runs after the extras block so the view model receives the supplied place id instead of
        // the -1 default.
        viewModel.init(this, placeId);
        AnalyticsTracker.logRequestStart(currentUserId, placeId, isRebooking, appointment, prescription);
        // The user's pet list is refilled from the local database's active animals so the gallery
        // built in setupForm shows the current pets.
        if (currentUser != null) {
            if (currentUser.animals == null) {
                currentUser.animals = new ArrayList<>();
            }
            currentUser.animals.clear();
            currentUser.animals.addAll(prinoTecDatabase.fetchAllActiveAnimals(50));
        }

        // if there is an existing task running, grab it and start the progress dialog.
        submitTask = (AppointmentSubmitTask) getLastCustomNonConfigurationInstance();
        if (submitTask != null) {
            // tell the task the new activity is back.
            submitTask.attachActivity(this);
            // isFinished tells whether the retained task is still sending; only then is the
            // sending dialog shown again for the recreated screen.
            if (!submitTask.isFinished) {
                progressDialog3 = ProgressDialog.show(this, "", "Sending Request...", true);}
        }
        // A new indeterminate dialog is stored for onDatePicked, which shows and dismisses it
        // around date validation; submitRequest later replaces it with a dialog that is already
        // showing.
        progressDialog3 = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog3.setIndeterminate(true);

        // Fills the form from whatever place was loaded locally; handlePlaceResult runs
        // initializeScreen again when the view model delivers a place.
        initializeScreen();
    }

    private void bindViews() {
        reasonsField = findViewById(R.id.editText_requestappt_reasons);
        phoneNumberInput = findViewById(R.id.editText_requestappt_phonenumber);
        notesInput = findViewById(R.id.editText_requestappt_notes);
        reasonsContainer = findViewById(R.id.requestappt_reasons_container);
        pickupDateLayout = findViewById(R.id.linearLayout_requestappt_pickupdate);
        providerNameView = findViewById(R.id.requestappt_provider_name);
    }

    /**
     * Builds the reminder and place repositories over the shared database instance and API client
     * and passes them to the view model factory; the view model then serves reminders and place
     * data to the observers.
     */
    private void createViewModel() {
        PrinoTecDB prinoTecDb = PrinoTecDB.getInstance(this);
        ReminderRepository reminderRepository = ReminderRepository.getInstance(prinoTecDb, PetPartnerAPIServiceProvider.getInstance());
        PlaceRepository placeRepository = PlaceRepository.create(ApiClient.getClient(), prinoTecDb);
        RequestViewModel.Factory factory = new RequestViewModel.Factory(reminderRepository, placeRepository);
        viewModel = factory.create(RequestViewModel.class);
    }

    /**
     * Both LiveData results are observed with this activity as lifecycle owner, so the handlers
     * run on the main thread and only while the activity is at least started.
     */
    private void observeViewModel() {
        viewModel.getReminderResult().observe(this, this::handleReminderResult);
        viewModel.getPlaceResult().observe(this, this::handlePlaceResult);
    }

    /**
     * Only a successful load can open the reminder dialog; an error shows its message as a toast,
     * and loading states are ignored.
     */
    private void handleReminderResult(Resource<List<Reminder>> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.getStatus()) {
            case SUCCESS:
                handleRemindersLoaded(resource.getData());
                break;
            case ERROR:
                Toast.makeText(this, resource.getMessage(), Toast.LENGTH_LONG).show();
                break;
            case LOADING:
            default:
                break;
        }
    }

    /**
     * A successful load replaces the place and rebuilds the form through initializeScreen, so
     * special hours, services and titles follow the fresh data; loading shows the progress message
     * and an error ends it with a toast.
     */
    private void handlePlaceResult(Resource<Place> resource) {
        if (resource == null) {
            return;
        }

        switch (resource.getStatus()) {
            case LOADING:
                showProgress(resource.getMessage());
                break;
            case SUCCESS:
                dismissProgressDialog();
                setPlace(resource.getData());
                initializeScreen();
                break;
            case ERROR:
                dismissProgressDialog();
                Toast.makeText(this, resource.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * The gallery is rebuilt before the new pet is selected so that the pet exists in the adapter;
     * a returned id of -1 or 0 means no pet was added.
     */
    private void handleEditPetsResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            setupPetGallery();

            Intent data = result.getData();
            if (data != null) {
                long newAnimalId = data.getLongExtra("animalId",-1);
                if (newAnimalId > 0) {
                    // select this pet in the gallery
                    petGalleryAdapter.selectAnimalById(newAnimalId);
                }
            }
        }
    }

    /**
     * Chooses the gallery's contents by priority: the appointment's pet, then the prescription's
     * pet, then the pet passed in the extras, otherwise all of the user's pets. In the first three
     * cases the gallery holds a single pet.
     */
    private void setupPetGallery() {

        petGalleryList  = findViewById(R.id.pet_gallery_list);

        // if a pet is already known, show only that pet
        if (appointment != null && appointment.animal != null) {
            ArrayList<Animal> petList= new ArrayList<>();
            petList.add(appointment.animal);
            petGalleryAdapter = new PetGalleryAdapter(this);
            petGalleryAdapter.setPets(petList);
        } else if (prescription != null && prescription.animal != null) {
            ArrayList<Animal> petList= new ArrayList<>();
            petList.add(prescription.animal);
            petGalleryAdapter = new PetGalleryAdapter(this);
            petGalleryAdapter.setPets(petList);
        } else if (selectedAnimal != null) {
            ArrayList<Animal> petList= new ArrayList<>();
            petList.add(selectedAnimal);
            petGalleryAdapter = new PetGalleryAdapter(this);
            petGalleryAdapter.setPets(petList);
        } else {
            petGalleryAdapter = new PetGalleryAdapter(this);
            petGalleryAdapter.setPets(PetPartnerActivity.currentUser.animals);
        }

        // The adapter receives its pets and listener before it is attached, and the list is
        // scrolled to the start before the new adapter replaces any earlier one.
        petGalleryAdapter.setListener(this);
        petGalleryList.scrollToPosition(0);
        petGalleryList.setAdapter(petGalleryAdapter);
        // With no preselected pet the first item is selected; with one, the list scrolls to where
        // findPosition found it, falling back to the first item when it returns -1.
        if (selectedAnimal == null) {
            petGalleryAdapter.selectPosition(0);
        } else {
            int position = petGalleryAdapter.findPosition(selectedAnimal, true);
            if (position > -1) {
                petGalleryList.scrollToPosition(position);
            } else {
                petGalleryAdapter.selectPosition(0);
            }
        }

    }

    /**
     * Occurs each time a pet gallery item is clicked
     *
     * @param wrappingPosition      position in the wrapped set of elements
     * @param originalPosition      position in the original set of pets
     * @param selectablePosition    position in the set of selectable elements
     */
    @Override
    public void onPetSelected(int wrappingPosition, int originalPosition, int selectablePosition) {
        // The submit button's colour is refreshed after every selection because isFormValid
        // requires a selected pet.
        petGalleryAdapter.selectPosition(wrappingPosition);
        setSubmitEnabled(isFormValid());

        Animal selectedAnimal = petGalleryAdapter.getSelectedAnimal();
        // Reminders are checked only outside rebooking and for a pet with a real id. While a
        // reminder load is still running the method returns before recording the id, so the next
        // tap on that pet checks again.
        if (!isRebooking && selectedAnimal != null && selectedAnimal.animalId > 0) {
            if (selectedAnimalId != selectedAnimal.animalId) {
                Resource<List<Reminder>> reminderResourceResource = viewModel.getReminderResult().getValue();
                if (reminderResourceResource != null && reminderResourceResource.getStatus() == ResourceStatus.LOADING) {
                    return;
                }

                // a different pet was selected, re-check for reminders.
                viewModel.loadReminders(selectedAnimal);
            }

            // Recorded even when the pet did not change, so further taps on the same pet do not
            // reload its reminders.
            selectedAnimalId = selectedAnimal.animalId;
        }
    }

    @Override
    public void onAddPetRequested() {
        // Uses the result launcher, so the outcome arrives in handleEditPetsResult rather than in
        // onActivityResult.
        Intent intent = new Intent(this, EditPetsActivity.class);
        editPetsLauncher.launch(intent);
    }

    /**
     * handle the back result from either the pet management screen or from
     * the service selection screen
     */
    @Override
    protected void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        // Code 4 rebuilds the gallery only when the user now has pets; code 5 matches the request
        // code used by onReasonsClicked for the reasons screen.
        switch(requestCode){
            case 4:
                if (result == RESULT_OK) {
                    if (PetPartnerActivity.currentUser.animals != null && PetPartnerActivity.currentUser.animals.size() > 0) {
                        setupPetGallery();
                    }
                }
                break;

            case 5: // the services activity returns the selected service names as a string
                if (result == RESULT_OK)
                {
                    Bundle extras1 = data.getExtras();
                    if (extras1 != null) {
                        selectedProviderServices = extras1.getParcelableArrayList("providerServices");
                        // isRefill is recomputed from the returned list, so selecting anything
                        // besides the single refill service turns refill mode off.
                        isRefill = hasOnlyRefillService();
                        vetstoriaServicesSelected =
                                extras1.getBoolean("areVetstoriaServicesSelected", false);

                        // selectedItems is the display string of the chosen services and
                        // requiresDuration selects drop-off and pickup mode;
                        // updateSelectedServices recomputes vetstoriaServicesSelected, replacing
                        // the value read just above.
                        updateSelectedServices(extras1.getString("selectedItems"),
                                extras1.getBoolean("requiresDuration"));

                    }
                }
        }
    }


    /**
     * Flags services of an existing appointment that the place no longer offers. With none missing
     * the field shows appointmentType; otherwise a dialog lists the missing ones and the field
     * shows only the remaining ones. Without an appointment buildReasons returns two empty lists.
     */
    private void updateReasonsField() {
        AppointmentReasons appointmentReasons = buildReasons();
        List<String> unavailableServices = appointmentReasons.getInactiveAppointmentReasons();
        if (unavailableServices.size() == 0) {
            if (reasonsField != null) {
                reasonsField.setText(appointmentType);
            }
            return;
        }

        showUnavailableServicesDialog(unavailableServices);

        if (reasonsField != null) {
            reasonsField.setText(appointmentReasons.getActiveAppointmentReasonsString());
            reasonsField.setHint(R.string.reason_hint);
        }
    }

    /**
     * Opens the calendar for the field in dateInput. The earliest day is today, or, when the place
     * disallows same-day requests, today plus earliestAppointmentInDays (at least one). The last
     * day is the end of the month six months after the preselected day. Weekly closed days,
     * special closures and in some cases today are disabled, and the first free day is preselected
     * when no date is held yet.
     */
    private void showDatePicker() {

        if (place == null && placeId > 0) {
            place = (Place)prinoTecDatabase.fetchObjectById(new Place(), placeId);
        }
        if (place == null ) {
            return;
        }

        Calendar calendarToday = Calendar.getInstance();
        Calendar calendarMin = Calendar.getInstance();
        Date selectedDate = null;

        // The previously accepted date of the field being edited becomes the preselection, so
        // reopening the picker returns to the user's earlier choice.
        if (dateInput != null && dateInput.getId() == R.id.editText_requestappt_date) {
            selectedDate = requestedDate;
        } else if (dateInput != null && dateInput.getId() == R.id.editText_requestappt_enddate){
            selectedDate = requestedEndDate;
        }

        if (place != null) {
            // Example: with allowsDayOfAppointments false and earliestAppointmentInDays 0 the
            // minimum is tomorrow; with 3 it is three days from now. Places that allow same-day
            // requests keep today as the minimum.
            if (!place.allowsDayOfAppointments) {
                int allowedDaysInFuture = 1;
                if (place.earliestAppointmentInDays > 0) {
                    allowedDaysInFuture = place.earliestAppointmentInDays;
                }

                calendarMin.add(Calendar.DAY_OF_YEAR, allowedDaysInFuture);
            }
        }

        // For the pickup field with no date yet, the day after the drop-off date is suggested,
        // since validateSelectedDate refuses a pickup on or before the drop-off.
        if (selectedDate == null && requestedDate != null) {

            if (dateInput != null && dateInput.getId() == R.id.editText_requestappt_enddate){
                // recommend one day after the requested date
                calendarToday.setTime(requestedDate);
                calendarToday.add(Calendar.DAY_OF_YEAR, 1);
                selectedDate = calendarToday.getTime();
            }
        }

        // These values are compared with Calendar.DAY_OF_WEEK below, so they use that numbering, 1
        // for Sunday through 7 for Saturday; with seven or more entries an alert is shown instead
        // of the picker.
        List<Integer> closedDays = place.daysClosedForAppointments();
        boolean isSelectedDateValid = false;

        // A date the user already holds counts as valid, which later skips the search for the
        // first open day; otherwise the picker starts at the minimum day.
        if (selectedDate != null) {
            isSelectedDateValid = true;
            calendarToday.setTime(selectedDate);
        } else {
            calendarToday = (Calendar)calendarMin.clone();
        }

        // apptTargetFormat is handed to onDatePicked and validateSelectedDate, which change its
        // pattern; a fresh one is created each time the picker opens.
        SimpleDateFormat apptTargetFormat = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);

        // isoDateKey formats in the device zone and dateKey in UTC, so a special day is matched by
        // its UTC calendar day against the picked day as seen locally, whatever zone the device
        // uses.
        SimpleDateFormat isoDateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat dateKey = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        dateKey.setTimeZone(TimeZone.getTimeZone("UTC"));

        FragmentManager fm = getSupportFragmentManager();
        CalendarDatePickerDialogFragment datePicker = new CalendarDatePickerDialogFragment();
        if (closedDays.size() < 7) {

            datePicker.setPreselectedDate(calendarToday.get(Calendar.YEAR), calendarToday.get(Calendar.MONTH), calendarToday.get(Calendar.DAY_OF_MONTH));
            datePicker.setOnDateSetListener((calendarDatePicker, year, monthOfYear, dayOfMonth) ->
                    onDatePicked(dateKey, isoDateKey, apptTargetFormat, calendarDatePicker, year, monthOfYear, dayOfMonth));

            // Example: a preselected day in month M gives an end on the last day of month M plus
            // six. Every day from the minimum through that end is visited once, and those on a
            // closed weekday are added to calendarDaysMap.
            Calendar completeDateRange = (Calendar)calendarMin.clone();
            Calendar endCal = (Calendar)calendarToday.clone();
            endCal.add(Calendar.MONTH, 6);
            endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
            // The selectable range starts at calendarMin even when the preselected day is later,
            // so earlier open days stay reachable.
            datePicker.setDateRange(new CalendarDay(calendarMin), new CalendarDay(endCal));


            // A do-while visits calendarMin before testing the end, so the minimum day itself is
            // always checked.
            do {
                int key = Utils.formatDisabledDayForKey(completeDateRange.get(Calendar.YEAR), completeDateRange.get(Calendar.MONTH), completeDateRange.get(Calendar.DAY_OF_MONTH));
                if(closedDays.contains(completeDateRange.get(Calendar.DAY_OF_WEEK))) {
                    calendarDaysMap.put(key, new CalendarDay(completeDateRange));
                }
                completeDateRange.add(Calendar.DAY_OF_MONTH, 1);
            } while (!completeDateRange.after(endCal));

            // special closures are unavailable, other special days are available again
            if (specialHours != null && specialHours.size() > 0) {
                for(PlaceSpecialHours spHours : specialHours) {
                    // Closed days are keyed from the day's fields in UTC: setTimeZone after
                    // setTime keeps the instant and recomputes the fields in that zone. Special
                    // days that are open remove their key, reopening a day the weekly schedule had
                    // disabled.
                    if (spHours.isClosed() || spHours.isClosedForAppointment()) {
                        Calendar special = Calendar.getInstance();
                        special.setTime(spHours.getDayOfYear());
                        special.setTimeZone(TimeZone.getTimeZone("UTC"));
                        int closedDayKey = Utils.formatDisabledDayForKey(special.get(Calendar.YEAR), special.get(Calendar.MONTH), special.get(Calendar.DAY_OF_MONTH));
                        calendarDaysMap.put(closedDayKey, new CalendarDay(special));
                    } else {
                        int closedDayKey = spHours.getDayOfYearKey();
                        calendarDaysMap.remove(closedDayKey);
                    }
                }
            }

            // today is unavailable when the place isn't open and its opening time has passed
            if (place != null && place.isPlaceOpen() != Place.PlaceOpenState.Open) {
                Calendar calendar = Calendar.getInstance();
                if (place.isAfterOpeningTime(calendar)) {
                    int key = Utils.formatDisabledDayForKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    calendarDaysMap.put(key, new CalendarDay(calendar));
                }
            }

            // This search window starts at calendarMin and ends at the end of the month six months
            // later, which differs from the picker's range when a later date was preselected.
            Calendar calendarStart = (Calendar)calendarMin.clone();
            Calendar calendarEnd = (Calendar)calendarStart.clone();
            calendarEnd.add(Calendar.MONTH, 6);
            calendarEnd.set(Calendar.DAY_OF_MONTH, calendarEnd.getActualMaximum(Calendar.DAY_OF_MONTH));

            // check for first available date
            if (!isSelectedDateValid && calendarDaysMap != null && calendarDaysMap.size() > 0) {
                while (calendarStart.before(calendarEnd)) {
                    int key = Utils.formatDisabledDayForKey(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
                    if (calendarDaysMap.get(key) == null) {
                        datePicker.setPreselectedDate(calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DAY_OF_MONTH));
                        break;
                    }
                    calendarStart.add(Calendar.DATE, 1);
                }
            }

            // The map itself is passed, so the picker sees every key added so far, including keys
            // from earlier openings; nothing in this class clears it.
            if (calendarDaysMap.size() > 0) {
                datePicker.setDisabledDays(calendarDaysMap);
            }

            datePicker.show(fm, "fragment_date_picker_name");

        } else {

            // Reached when closedDays has seven or more entries; no picker is shown at all.
            String error = "We are sorry, there are no appointment dates available, please try again later.";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(error);
            builder.setPositiveButton("Ok", null);
            builder.show();
        }
    }

    /**
     * Handles a picked day: builds that day at midnight in the device zone, applies the matching
     * special-hours entry to the place, validates the day, then reloads the place and refreshes
     * the submit button colour.
     */
    private void onDatePicked(SimpleDateFormat dateKey, SimpleDateFormat isoDateKey,
                              SimpleDateFormat apptTargetFormat, CalendarDatePickerDialogFragment calendarDatePicker,
                              int year, int monthOfYear, int dayOfMonth) {
        Calendar calendarToday = Calendar.getInstance();
        // This set call zeroes only the hour and minute; seconds and milliseconds keep their
        // current values.
        calendarToday.set(year, monthOfYear, dayOfMonth, 0, 0);
        Date selectedDate = calendarToday.getTime();

        // The picker callback can arrive after the activity has stopped being active; nothing is
        // changed in that case.
        if (!isActivityActive()) {
            return;
        }
        // confirm the place/provider has a schedule that applies to the selected day
        // and display any known closure or early closing times for the selected day
        if (progressDialog3 != null && !progressDialog3.isShowing()) {
            progressDialog3.show();
        }

        PlaceSpecialHours closingHours = null;
        // The first entry whose UTC day equals the picked local day is applied through
        // updateSpecialHours, so validateSelectedDate sees that day's adjusted opening and closing
        // times.
        if (specialHours != null && specialHours.size() > 0) {
            for(PlaceSpecialHours spHours : specialHours) {
                String dayOfYearKey = dateKey.format(spHours.getDayOfYear());
                if (dayOfYearKey.equals(isoDateKey.format(selectedDate))) {
                    closingHours = spHours;
                    break;
                }
            }

            if (closingHours != null) {
                place.updateSpecialHours(closingHours);
            }
        }

        validateSelectedDate(apptTargetFormat, selectedDate);

        // Reloading from the database after validation discards the in-memory special-hours
        // change, so it affects only the validation of this one day.
        if (placeId > 0) {
            place = (Place)prinoTecDatabase.fetchObjectById(new Place(), placeId);
        }
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
        setSubmitEnabled(isFormValid());
    }

    /**
     * Order matters here: special hours reach the disabled-day map before setupForm builds the
     * form, and vetstoriaEnabled must be known before setupForm applies services through
     * updateSelectedServices.
     */
    private void initializeScreen() {
        updateTitleAndLoadSpecialHours();
        // Captured before setupForm applies the appointment, prescription or reminder services, so
        // it holds the type set before this call, which is the empty string on the first run.
        initialAppointmentType = appointmentType;

        AnalyticsTracker.logEvent("requestAppointmentView", "placeId", Long.toString(placeId));

        vetstoriaEnabled = smartLinksEnabled &&
                place != null && place.hasVetstoriaEnabledServices();


        setupForm();
        updateReasonsField();

        // The smart-link flow sends no date at all, so every date and time input is hidden.
        if (vetstoriaEnabled) {
            // hide the date related UI
            findViewById(R.id.requestappt_date_container)
                    .setVisibility(View.GONE);

            if (pickupDateLayout != null) {
                pickupDateLayout.setVisibility(View.GONE);
            }

            View timeLayout = findViewById(R.id.linearLayout_requestappt_starttimes);
            if (timeLayout != null) {
                timeLayout.setVisibility(View.GONE);
            }
        }

        // A launch with this location shows the pickup layout after the hiding above, so it wins
        // over the smart-link setting.
        if (location!=null && location.equals("appointment_re-schedule")) {
            if (pickupDateLayout != null) {
                pickupDateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Colours the lunch-hours label red when the request window comes within an hour of the lunch
     * break. Example: lunch from 12:00 to 13:00 widens to 11:00 to 14:00; a window of 9:00 to
     * 10:30 stays grey, while 9:00 to 11:30 turns red because its end falls inside.
     */
    private void updateLunchHoursColor(Date selectedDate, Date startingTime, Date endTimeTime) {
        Date openingTime = place.openingTimeOnDateWithLunchHours(selectedDate);
        Date closingTime = place.closingTimeOnDateWithLunchHours(selectedDate);

        if (openingTime == null || closingTime == null) {
            return;
        }

        // determine if any portion of the request window falls within our "blackout" window
        Date minTimeWithPadding = new Date(openingTime.getTime() - 3600000);   //60 * 60 * 1000
        Date maxTimeWithPadding = new Date(closingTime.getTime() + 3600000);

        TextView lunchHours = findViewById(R.id.textView_lunchhours_blockedhours);
        final int conflictColor = getResources().getColor(R.color.bpDarker_red);
        final int normalColor = getResources().getColor(R.color.color_grey);

        if (((startingTime.before(minTimeWithPadding) || startingTime.after(maxTimeWithPadding))) &&
                ((endTimeTime.before(minTimeWithPadding) || endTimeTime.after(maxTimeWithPadding)))) {
            lunchHours.setTextColor(normalColor);
        } else {
            lunchHours.setTextColor(conflictColor);
        }
    }

    /**
     * resolveCtaHint returns a pair whose second value, when non-empty, becomes the action bar
     * subtitle; a null or empty value leaves the current subtitle.
     */
    private void updateCtaHint(CTASourceType type) {
        if (place == null || type == null) {
            return;
        }

        Pair<Boolean, String> answer = viewModel.resolveCtaHint(place, type);

        if (answer != null) {
            String ctaHintOrButton = answer.getSecond();
            if (ctaHintOrButton != null && !ctaHintOrButton.isEmpty() && actionBar != null) {
                actionBar.setSubtitle(ctaHintOrButton);
           }
        }
    }

    /**
     * Recomputes vetstoriaServicesSelected from scratch and applies the services. Matching is by
     * substring: a place service counts when its name appears anywhere inside selectedServices and
     * it reports isVetstoriaEnabled().
     */
    private void updateSelectedServices(String selectedServices, boolean requiresDuration) {

        vetstoriaServicesSelected = false;

        // Check if any of the selected services are provided via Vetstoria and if so, whether or
        // not the Vetstoria flow should continue.
        ArrayList<ProviderService> providerServices = place != null ? place.providerServices : null;
        // The loop runs only when vetstoriaEnabled is set, which initializeScreen allows only with
        // a non-null place.
        if (vetstoriaEnabled) {
            for (ProviderService ps : providerServices) {
                if (ps != null && ps.name != null && selectedServices.contains(ps.name) && ps.isVetstoriaEnabled()) {
                    vetstoriaServicesSelected = true;
                }
            }
        }

        applyAppointmentType(selectedServices, requiresDuration, vetstoriaServicesSelected);
    }

    /**
     * Applies a service selection to the whole form: notes hint, reasons text, date and time
     * visibility, disclaimer, button label and title. isPickupRequest comes from the second
     * argument, so every caller chooses between drop-off and pickup mode and time-window mode.
     */
    private void applyAppointmentType(String type,
            boolean requestedStartTimeVisible, boolean vetstoria) {

        appointmentType = type;
        isPickupRequest = requestedStartTimeVisible;

        if (notesInput == null) {
            notesInput = findViewById(R.id.editText_requestappt_notes);
        }

        // Only an exact single service name gets a tailored hint; any other string, such as
        // several names together, falls through to the default.
        switch (appointmentType) {
            case "Sick Pet Exam":
                notesInput.setHint("List the Symptoms");
                break;
            case "Surgery":
                notesInput.setHint("Name the procedure");
                break;
            case "Other":
                notesInput.setHint("Describe the Reason(s)");
                break;
            default:
                notesInput.setHint(getString(R.string.notes_hint));
                break;
        }

        // updateDateVisibility empties the field dateInput points at, so a change of services
        // makes the user pick that date again; it runs once more with the same arguments at the
        // end.
        updateDateVisibility(vetstoria, requestedStartTimeVisible);
        // With no service every date and time section is hidden, so nothing can be entered until a
        // reason is chosen.
        if (TextUtils.isEmpty(appointmentType)) {
            // clear the reasons field
            if (reasonsField != null) {
                reasonsField.setText("");
            }

            ViewGroup startingTimes = findViewById(R.id.linearLayout_requestappt_starttimes);
            startingTimes.setVisibility(View.GONE);
            ViewGroup datePickers = findViewById(R.id.requestappt_date_container);
            datePickers.setVisibility(View.GONE);
            LinearLayout pickupDate = findViewById(R.id.linearLayout_requestappt_pickupdate);
            pickupDate.setVisibility(View.GONE);
        } else {
            if (reasonsField != null) {
                reasonsField.setText(appointmentType);
                reasonsField.setHint(null);
                reasonsField.setTextColor(getResources().getColor(R.color.black_color));
            }

            // Drop-off mode hides the time window and relabels the first date as the drop-off
            // date.
            if (isPickupRequest) {
                ViewGroup startingTimes = findViewById(R.id.linearLayout_requestappt_starttimes);
                startingTimes.setVisibility(View.GONE);
                EditText editText = findViewById(R.id.editText_requestappt_date);
                editText.setHint(R.string.requestdate_dropoff_hint);

                if (!vetstoria && vetstoriaEnabled) {
                    setPickupDateVisibility(View.VISIBLE);
                }
            } else {
                setPickupDateVisibility(View.GONE);

                EditText editText = findViewById(R.id.editText_requestappt_date);
                editText.setHint(R.string.requestdate_hint);
                // When the start field still holds text, the time seek bar is rebuilt for
                // requestedDate.
                if (!TextUtils.isEmpty(editText.getText())) {
                    loadStartTimes(requestedDate);
                }
            }
        }

        // Disclaimer depends on a Vetstoria booking or a refill request.
        TextView disclaimer = findViewById(R.id.textView_requestappt_disclaimer);
        if (vetstoria && vetstoriaEnabled) {
            disclaimer.setText(R.string.disclaimer_vetstoria_appointment);
        } else {
            if (isRefill) {
                disclaimer.setText(R.string.disclaimer_medication_refill);
            } else {
                disclaimer.setText(R.string.disclaimer_appointment_request);
            }
        }

        // Button should read "Next" if Vetstoria services are selected.
        if (vetstoria && vetstoriaEnabled) {
            if (submitButton != null) {
                submitButton.setText(R.string.request_appointment_next);
            }
        } else {
            if (submitButton != null) {
                submitButton.setText(R.string.request_appointement_submit);
            }
        }

        updateTitle();
        updateDateVisibility(vetstoria, requestedStartTimeVisible);
    }

    /**
     * Shows or hides the date sections: refills hide the date container and time window,
     * smart-link bookings hide every date input, and drop-off mode shows the pickup layout. It
     * also empties whichever field dateInput points at.
     */
    private void updateDateVisibility(boolean vetstoria, boolean requestedStartTimeVisible) {
        View dateLayout = findViewById(R.id.requestappt_date_container);

        if (dateInput == null) {
            dateInput = findViewById(R.id.editText_requestappt_date);
        }
        dateInput.setText("");

        dateLayout.setVisibility(isRefill ? View.GONE : View.VISIBLE);

        View startingTimes = findViewById(R.id.linearLayout_requestappt_starttimes);
        if (isRefill && startingTimes != null) {
            startingTimes.setVisibility(View.GONE);
        }

        if (vetstoria && vetstoriaEnabled) {
            dateLayout.setVisibility(View.GONE);

            if (startingTimes != null) {
                startingTimes.setVisibility(View.GONE);
            }
            if (pickupDateLayout != null) {
                pickupDateLayout.setVisibility(View.GONE);
            }
        } else if (requestedStartTimeVisible) {
            if (pickupDateLayout != null) {
                pickupDateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Joins the missing service names with commas into one alert; a join failure is reported to
     * Crashlytics and, like an empty list, skips the dialog.
     */
    private void showUnavailableServicesDialog(List<String> unavailableServices) {
        if (unavailableServices == null) {
            return;
        }

        String services = null;
        try
        {
            services = String.join(", ", unavailableServices);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        if (services == null || services.isEmpty()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Provider Services");
        builder.setMessage(place.name + " is no longer offering online requests or bookings for the following service(s): " + services);
        builder.setPositiveButton("OK", RequestAppointmentActivity::dismissDialogOk);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Any earlier reminder dialog is dismissed first so only one is open; the pet shown is the
     * first reminder's animal, and a null builder from ReminderStateCalculator means no dialog is
     * shown.
     */
    private void showReminderDialog(List<Reminder> reminders) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        Animal animal;
        if (reminders == null || reminders.size() <= 0) {
            return;
        }

        animal = reminders.get(0).animal;
        if (animal  == null) {
            return;
        }

        String descriptions = ReminderStateCalculator.getReminderNames(reminders);
        AlertDialog.Builder builder = ReminderStateCalculator.buildReminderDialog(reminders, animal, this);
        if (builder == null) {
            return;
        }

        // Yes copies the reminder names into the notes field, replacing anything typed; No only
        // closes the dialog.
        builder.setPositiveButton("Yes", (dialogInterface, i1) -> fillNotesFromDescription(descriptions, dialogInterface, i1));
        builder.setNegativeButton("No", RequestAppointmentActivity::dismissDialogNo);

        alertDialog = builder.create();
        // The buttons exist only once the dialog is shown, so their colours are applied from the
        // show listener.
        alertDialog.setOnShowListener(this::colorDialogButtons);
        alertDialog.show();
    }

    /**
     * Only reminders kept by filterActive can open the dialog.
     */
    private void handleRemindersLoaded(List<Reminder> loadedReminders) {
        if (loadedReminders == null || loadedReminders.isEmpty()) {
            return;
        }

        List<Reminder> reminders = ReminderStateCalculator.filterActive(loadedReminders);
        if (reminders != null && !reminders.isEmpty()) {
            showReminderDialog(reminders);
        }
    }

    /**
     * Sends the request through the smart-link flow: the notes become the appointment type plus
     * any typed notes, a waiting dialog appears, and 2.5 seconds later SmartLinkClient is asked
     * for a URL. A successful reply with a URL closes this screen and opens it; every failure
     * closes the waiting dialog and shows an error.
     */
    private void submitVetstoriaAppointment() {
        if (place == null || currentUser == null || selectedAnimal == null) {
            return;
        }

        int refCode = place.referralCode;
        long animalId = selectedAnimal.animalId;
        String syncCode = currentUser.syncCode;
        String userNotes = "";

        if (notesInput != null && !notesInput.getText().toString().isEmpty()) {
            userNotes = " - Notes: " + notesInput.getText().toString();
        }
        // Example: type Surgery with notes limping gives "Surgery  - Notes: limping" with two
        // spaces; with no notes it gives "Surgery ".
        userNotes = appointmentType + " " + userNotes;

        SmartLinkAppointmentDetails details = new SmartLinkAppointmentDetails(animalId, userNotes);

        // A missing referral code or sync code stops the flow before the waiting dialog appears.
        if (refCode <= 0 || syncCode == null || syncCode.isEmpty()) {
            showErrorDialog("startVetstoriaAppointment", null, "Problem communicating with server", "Please try refreshing again in a moment");
            return;
        }

        VetstoriaSubmittedDialog dialog = VetstoriaSubmittedDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "VetstoriaAppointmentSubmittedDialog");

        Callback<SmartLinkResponse> callback = new Callback<SmartLinkResponse>() {
            @Override
            public void onFailure(Call<SmartLinkResponse> apiCall, Throwable throwable) {
                // Unable to make a connection.
                if (dialog.isVisible()) {
                    dialog.dismiss();
                }

                showError("vetstoria_appt", throwable);
            }

            @Override
            public void onResponse(Call<SmartLinkResponse> apiCall, Response<SmartLinkResponse> apiResponse) {
                // Connection succeeds.
                if (dialog.isVisible()) {
                    dialog.dismiss();
                }

                SmartLinkResponse response = apiResponse.body();

                // A response outside the 2xx range or with an empty body puts the HTTP code in the
                // message and is reported to Crashlytics.
                if (!apiResponse.isSuccessful() || response == null) {
                    showErrorDialog("startVetstoriaAppointment", null, "Problem communicating with server", "Please try refreshing again in a moment (" + apiResponse.code() + ")");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Problem communicating with server " + apiResponse.code()));
                } else {
                    String smartLinkUrl = response.getUrl();
                    if (smartLinkUrl == null || smartLinkUrl.isEmpty()) {
                        showErrorDialog("startVetstoriaAppointment", null, "Problem communicating with server", "Please try refreshing again in a moment");
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Empty SmartLink URL" + apiResponse.code()));
                    } else {
                        // The screen is finished before the URL is opened, so leaving the opened
                        // page does not return to this form.
                        finish();
                        ActivityStarter.openUrl(smartLinkUrl, RequestAppointmentActivity.this);
                    }
                }
            }
        };

        // request the smart link after a short delay
        if (refCode > 0 && syncCode != null && !syncCode.isEmpty()) {
            // The request is posted to the main looper 2500 milliseconds later, leaving the
            // waiting dialog on screen in the meantime.
            new Handler(Looper.getMainLooper()).postDelayed(() -> requestSmartLink(refCode, syncCode, details, callback), 2500);
        }
    }

    /**
     * Validates and sends the form. Checks run in order: network, reschedulability, no running
     * task, pets, selected pet, phone, reason and notes rules; smart-link services then leave
     * through submitVetstoriaAppointment before any date check. The rest builds the requested
     * interval and starts AppointmentSubmitTask. Each failing check shows one alert and returns.
     */
    private void submitRequest() {
        if (!isNetworkAvailable()) {
            String message = getResources().getString(R.string.no_network_connection_message);
            String error_title = getResources().getString(R.string.no_network_connection_title);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(error_title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok", null);
            builder.show();
            return;
        }

        // A place that AppointmentRescheduleHelper reports as not reschedulable stops the
        // submission with the helper's dialog, when it builds one.
        if (!AppointmentRescheduleHelper.isReschedulable(place)
        ) {
            Dialog dialog = AppointmentRescheduleHelper.createRescheduleDialog(this, place);
            if (dialog != null) {
                dialog.show();
            }
            return;
        }

        if (submitTask == null || submitTask.getStatus() == AsyncTask.Status.FINISHED || submitTask.isCancelled()) {
            // The gallery's current selection replaces selectedAnimal, which
            // submitVetstoriaAppointment and the task arguments read.
            selectedAnimal = petGalleryAdapter.getSelectedAnimal();
            String phoneNumber = "";
            String message = "";
            String error_title = "Unable to Update Info";
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // These checks repeat those of isFormValid because the submit button stays clickable
            // when the form is invalid.
            if (currentUser.animals == null || currentUser.animals.size() == 0) {
                error_title = "Add a Pet first";
                message = "You must add a pet first.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            } else if (selectedAnimal == null) {
                error_title = "Select a Pet";
                message = "You must select a pet first.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            phoneNumber = phoneNumberInput.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(phoneNumberInput.getWindowToken(), 0);

            // dateInput is reset to the start field because it may still point at the pickup field
            // from the last picker.
            dateInput = findViewById(R.id.editText_requestappt_date);

            String dateEntered = dateInput.getText().toString();

            if (TextUtils.isEmpty(phoneNumber)) {
                error_title = "Missing Info";
                message = "You must enter a callback phone number.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            } else if (TextUtils.isEmpty(appointmentType)) {
                error_title = "Missing Info";
                message = "You must select a reason for the appointment.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            // refill requests need notes naming the medication
            String notes = notesInput.getText().toString();
            if (isRefill && TextUtils.isEmpty(notes)) {
                error_title = "Medication Name Required";
                message = "Please include details on the prescription you want to refill";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            // contains applies the rule whenever the name appears anywhere in appointmentType, not
            // only when it is the sole service.
            if (appointmentType.contains("Other") && TextUtils.isEmpty(notes)) {
                error_title = "Appointment Notes Required";
                message = "Please enter reason for appointment in the notes field.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            if (appointmentType.contains("Sick Pet Exam") && TextUtils.isEmpty(notes)) {
                error_title = "Appointment Notes Required";
                message = "You must enter details about your pet's symptoms in the Notes field.";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            AnalyticsTracker.logAppointmentRequest(vetstoriaEnabled, vetstoriaServicesSelected, selectedAnimal, appointmentType, notes);

            // Smart-link services skip every date check; their date inputs are hidden.
            if (vetstoriaEnabled && vetstoriaServicesSelected) {
                submitVetstoriaAppointment();
                return;
            }

            // Refills need no date: they are sent with the current time as the start and no end.
            if (!isRefill && TextUtils.isEmpty(dateEntered)) {
                error_title = "Missing Info";
                message = "You must enter a desired date for the appointment";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            // df parses the date text together with the seek bar's time labels; dateFormat parses
            // the date-only text of drop-off and pickup.
            SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM d, yyyy h:mm a", Locale.US);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
            Date requestTimeMin = null;
            Date requestTimeMax = null;

            if (isRefill) {
                Date currentDate = new Date();
                requestTimeMin = currentDate;
            } else if (!isPickupRequest) {
                TextView minTimeField, maxTimeField;
                String maxTimeString, minTimeString, startDate, endDate;
                minTimeField = findViewById(R.id.textView_requestappt_mintime);
                minTimeString = minTimeField.getText().toString();
                maxTimeField = findViewById(R.id.textView_requestappt_maxtime);
                maxTimeString = maxTimeField.getText().toString();
                startDate = dateEntered + " " + minTimeString;
                endDate = dateEntered + " " + maxTimeString;
                try {
                    requestTimeMin = df.parse(startDate);
                    requestTimeMax = df.parse(endDate);

                    // The window start must lie after the moment of submission.
                    if (requestTimeMin.before(new Date())) {
                        error_title = "Requested Time Passed";
                        message = "Please request a time in the future.";
                        builder.setTitle(error_title);
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                        return;
                    }
                    // A window ending at 12:00 AM parses to the start of the chosen day, so one
                    // day is added to make it the following midnight; otherwise the end would come
                    // before the start.
                    if (requestTimeMax != null && maxTimeString.equals("12:00 AM")) {
                        Calendar c = Calendar.getInstance();
                        c.setTime(requestTimeMax);
                        c.add(Calendar.DATE, 1);
                        requestTimeMax = c.getTime();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    error_title = "Missing Info";
                    message = "You must enter a desired time for the appointment";
                    builder.setTitle(error_title);
                    builder.setMessage(message);
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }
            } else {
                // Drop-off mode reads the pickup field as the end of the interval, and dateInput
                // is left pointing at that field.
                dateInput = findViewById(R.id.editText_requestappt_enddate);
                String endingDate = dateInput.getText().toString();

                if (TextUtils.isEmpty(endingDate)) {
                    error_title = "Missing Info";
                    message = "You must enter a pickup date.";
                    builder.setTitle(error_title);
                    builder.setMessage(message);
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }

                try {
                    requestTimeMin = dateFormat.parse(dateEntered);
                    requestTimeMax = dateFormat.parse(endingDate);

                    // A pickup before the drop-off is refused here; a pickup on the drop-off day
                    // is already refused by validateSelectedDate.
                    if (requestTimeMin.after(requestTimeMax)) {
                        error_title = "Incorrect Dates";
                        message = "Your pickup date needs to be after your drop off date.";
                        builder.setTitle(error_title);
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                        return;
                    }

                    if (requestTimeMin.before(new Date())) {
                        error_title = "Requested Time Passed";
                        message = "Please request a time in the future.";
                        builder.setTitle(error_title);
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                        return;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The shown dialog replaces progressDialog3, so onPostExecute dismisses this one.
            progressDialog3 = ProgressDialog.show(this, "",
                    "Sending Request...", true);

            // For an existing appointment that is not a rebooking, the request is written into
            // that appointment, which the task then sends with sendAppointmentClientSelection
            // instead of creating a new request.
            if (appointment != null && !isRebooking) {
                appointment.requestedDateTimeOffset = requestTimeMin;
                appointment.latestRequestDateTimeOffset = requestTimeMax;
                appointment.callBackPhoneNumber = phoneNumber;
                appointment.appointmentType = appointmentType;
                appointment.userNotes = notes;
                appointment.clientSelectedOption = Appointment.ClientSelectedOption.NewClientIntervalRequested;
            }

            // Logged only when the launch supplied origin and action and both types are non-empty;
            // the label records whether the final services equal those captured in
            // initializeScreen, ignoring case.
            if (origin != null && action != null && appointmentType != null && initialAppointmentType != null
            && !origin.isEmpty() && !action.isEmpty() && !appointmentType.isEmpty() && !initialAppointmentType.isEmpty()) {
                String label = appointmentType.equalsIgnoreCase(initialAppointmentType) ? "same services" : "different services";
                AnalyticsTracker.logEventWithValue(getApplicationContext(), origin, action, label);
            }

            // The place is reloaded if missing; without it, or without a business account id above
            // zero, the sending dialog is closed and a retry message is shown under the default
            // title.
            if (place == null && placeId > 0) {
                place = (Place) prinoTecDatabase.fetchObjectById(new Place(), placeId);
            }
            if (place == null) {
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                message = "Please try again in a moment";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            if (place.framework==null || place.framework.businessAccountId <= 0) {
                if (progressDialog3 != null) {
                    progressDialog3.dismiss();
                }
                message = "Please try again in a moment";
                builder.setTitle(error_title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);
                builder.show();
                return;
            }

            // The argument order must match doInBackground: three ids unboxed to long, two dates,
            // three values read with toString, then a boolean. Changing the order or a boxed type
            // fails at run time with a ClassCastException.
            submitTask = new AppointmentSubmitTask(this);
            submitTask.execute(
                    place.framework.businessAccountId,
                    selectedAnimal.animalId,
                    place.placeId,
                    requestTimeMin,
                    requestTimeMax,
                    phoneNumber,
                    appointmentType,
                    notes,
                    isPickupRequest);
        }
    }

    /**
     * Title priority: an existing appointment (rebooking or new interval), then a refill, then a
     * reminder-driven request with a place, otherwise the generic request title.
     */
    private void updateTitle() {
        if (appointment != null) {
            if (isRebooking) {
                setActionBarTitle(R.string.title_activity_rebooking);
            } else {
                setActionBarTitle(R.string.title_activity_new_interval);
            }
        } else if (isRefill) {
            setActionBarTitle(R.string.title_activity_request_refill);
        } else if (reminderDescription != null && !reminderDescription.equals("") && place != null) {
            setActionBarTitle(R.string.request_appointment);
        } else {
            setActionBarTitle(R.string.title_activity_request_appt);
        }
    }

    /**
     * Loads the place if needed, keeps its special hours in specialHours and disables each closed
     * or appointment-closed day in calendarDaysMap; it sets no title itself.
     */
    private void updateTitleAndLoadSpecialHours() {
        if (place == null && placeId > 0) {
            place = (Place) prinoTecDatabase.fetchObjectById(new Place(), placeId);
        }

        if (place == null) {
            return;
        }

        List<PlaceSpecialHours> hours = place.placeSpecialHours;
        if (hours != null && hours.size() > 0) {
            // update the scheduling services to exclude the closed days and hours
            specialHours = hours;

            // hours, specialHours and the place's list are the same object, so this in-place sort
            // orders all three.
            Collections.sort(hours);

            for (PlaceSpecialHours spHours : specialHours) {
                if (spHours.isClosed() || spHours.isClosedForAppointment()) {
                    if (spHours.getDayOfYear() != null) {
                        Calendar special = Calendar.getInstance();
                        special.setTime(spHours.getDayOfYear());
                        special.setTimeZone(TimeZone.getTimeZone("UTC"));
                        int calendarKey = Utils.formatDisabledDayForKey(special.get(Calendar.YEAR), special.get(Calendar.MONTH), special.get(Calendar.DAY_OF_MONTH));
                        if (calendarDaysMap != null) {
                            calendarDaysMap.put(calendarKey, new CalendarDay(special));
                        }
                    }
                }
            }
        }
    }

    /**
     * True when exactly one service is selected and it is a prescription refill, or when a
     * prescription was passed in; providerServices must be set for the first case.
     */
    private boolean isPrescriptionRefill() {
        if (providerServices != null && selectedProviderServices != null && selectedProviderServices.size() == 1) {
            for (ProviderService ps : selectedProviderServices) {
                if (ps.type == ProviderService.ServiceClassification.PrescriptionRefill) {
                    return true;
                }
            }
        }
        return prescription != null;
    }

    /**
     * Checks a picked day and, when it is accepted, stores it as requestedDate or requestedEndDate
     * according to dateInput, writes it into the field and, outside drop-off mode, loads the time
     * window. A day without appointment hours gets a closure alert instead.
     */
    private void validateSelectedDate(SimpleDateFormat apptTargetFormat, Date selectedDate) {
        Date openingTime = place.openingTimeOnDateWithApptHours(selectedDate);
        Date closingTime = place.closingTimeOnDateWithApptHours(selectedDate);

        // A day counts as open for requests when it has a closing time and either an opening time
        // or a place without valid hours info.
        if (closingTime != null && (openingTime != null || !place.hasValidHoursInfo())) {
            String title = "", message = "";
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);

            // The threshold is midnight today plus the allowed days, less one minute. Example:
            // earliestAppointmentInDays 2 gives 23:59 tomorrow, so picking tomorrow is refused and
            // the day after is accepted. Same-day places get 23:59 yesterday, so today passes.
            if (!place.allowsDayOfAppointments) {
                int allowedDaysInFuture = 1;
                if (place.earliestAppointmentInDays > 0) {
                    allowedDaysInFuture = place.earliestAppointmentInDays;
                }

                title = "Please select a different date";
                message = "The earliest appt request that " + place.name + " allows is " + String.valueOf(allowedDaysInFuture) + " day(s) from now.";

                calendarToday.add(Calendar.DAY_OF_YEAR, allowedDaysInFuture);
                calendarToday.add(Calendar.MINUTE, -1);
            } else {
                title = "Please select a future date";
                message = "We're still working on that time machine. For now, please choose a date in the future for your appointment.";
                calendarToday.add(Calendar.MINUTE, -1);
            }


            // The formatter is shared with the picker's callback and may still hold the EEEE
            // pattern from an earlier closure check, so the full date pattern is set first.
            apptTargetFormat.applyPattern("EEE, MMMM d, yyyy");

            if(dateInput != null && dateInput.getId() == R.id.editText_requestappt_date) {
                String endDate = ((TextView)findViewById(R.id.editText_requestappt_enddate)).getText().toString();
                String startingDate  = apptTargetFormat.format(selectedDate);
                if(selectedDate.before(calendarToday.getTime())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }

                // Compares display strings: a start date equal to the pickup field's text is
                // refused.
                if (endDate.equals(startingDate)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Please select a different date");
                    builder.setMessage("Select a date at least 1 day after your dropoff date");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }
                requestedDate = selectedDate;
            } else if (dateInput != null && dateInput.getId() == R.id.editText_requestappt_enddate) {
                String startingDate = ((TextView) findViewById(R.id.editText_requestappt_date)).getText().toString();
                String endDate = apptTargetFormat.format(selectedDate);

                // A pickup is refused when it equals the drop-off text or falls on or before
                // requestedDate.
                if (startingDate.equals(endDate) ||
                        (requestedDate != null && (selectedDate.before(requestedDate) || selectedDate.equals(requestedDate)))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Please select a different date");
                    builder.setMessage("Select a date at least 1 day after your dropoff date");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }

                if(selectedDate.before(calendarToday.getTime())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                    return;
                }

                requestedEndDate = selectedDate;
            }

            if (dateInput != null) {
                dateInput.setText(apptTargetFormat.format(selectedDate));
            }

            // In time-window mode the pickup layout is hidden and the seek bar is rebuilt for the
            // new day; drop-off mode has no time window.
            if (!isPickupRequest) {
                setPickupDateVisibility(View.GONE);
                if (dateInput != null) {
                    dateInput.setHint(R.string.requestdate_hint);
                }
                loadStartTimes(selectedDate);
            }
            return;
        }

        // Reached only when the day has no appointment hours; either result of the general
        // opening-hours check shows the same closure alert.
        openingTime = place.openingTimeOnDate(selectedDate);
        closingTime = place.closingTimeOnDate(selectedDate);
        apptTargetFormat.applyPattern("EEEE");
        apptTargetFormat.format(selectedDate);

        if (closingTime != null && (openingTime != null || !place.hasValidHoursInfo())) {
            String msgError = String.format("Due to a scheduled closure, %s is not accepting appointment requests on this day. Please select another day.", place.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msgError);
            builder.setPositiveButton("Ok", null);
            builder.show();
        } else {
            String msgError = String.format("Due to a scheduled closure, %s is not accepting appointment requests on this day. Please select another day.", place.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msgError);
            builder.setPositiveButton("Ok", null);
            builder.show();
        }

        // For today, a place whose isPlaceOpenForAppts reports Closed adds a further closure
        // alert.
        if (DateUtil.isSameDay(new Date(), selectedDate) && place.isPlaceOpenForAppts() == Place.PlaceOpenState.Closed) {
            String msgError = String.format("Due to a scheduled closure, %s is not accepting appointment requests on this day. Please select another day.", place.name);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msgError);
            builder.setPositiveButton("Ok", null);
            builder.show();
        }
    }

    /**
     * The dialog arguments are ignored; an empty description leaves the notes unchanged.
     */
    private void fillNotesFromDescription(String description,
                                          DialogInterface dialogInterface, int i) {
        if (description != null && !description.isEmpty() && notesInput != null) {
            notesInput.setText(description);
        }
    }

    private static void dismissDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialogNo(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void requestSmartLink(int referralCode, String syncCode, SmartLinkAppointmentDetails details,
                                         Callback<SmartLinkResponse> callback) {
        SmartLinkClient.requestSmartLink(referralCode, syncCode, details, callback);
    }

    /**
     * Reads the alertDialog field, which showReminderDialog assigns before showing, so the
     * recoloured buttons belong to the dialog being shown.
     */
    private void colorDialogButtons(DialogInterface dialogInterface) {
        int negativeColor = ContextCompat.getColor(RequestAppointmentActivity.this, R.color.color_dark_gray_text);
        int positiveColor = ContextCompat.getColor(RequestAppointmentActivity.this, R.color.main_cta);

        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (nbutton != null) {
            nbutton.setTextColor(negativeColor);
        }
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (pbutton != null) {
            pbutton.setTextColor(positiveColor);
        }
    }

    /**
     * Only the background colour changes; the click listener stays active, which is why
     * submitRequest repeats every check itself.
     */
    private void setSubmitEnabled(boolean formValid) {
        if (submitButton == null) {
            return;
        }

        if (!formValid) {
            int disabledColor = ContextCompat.getColor(RequestAppointmentActivity.this, R.color.main_disabled);
            submitButton.setBackgroundColor(disabledColor);
        } else {
            int enabledColor = ContextCompat.getColor(RequestAppointmentActivity.this, R.color.main_cta);
            submitButton.setBackgroundColor(enabledColor);
        }
    }

    private void setActionBarTitle(int messageId) {
        if (actionBar != null) {
            actionBar.setTitle(messageId);
        }
    }

    /**
     * Null is ignored so a failed lookup cannot erase a place already known; refillServiceName and
     * providerServices are assigned in this class only here.
     */
    private void setPlace(Place newPlace) {
        if (newPlace != null) {
            place = newPlace;
            refillServiceName = newPlace.retrievePrescriptionRefillServiceName();
            providerServices = place.providerServices;
        }
    }

    /**
     * Dismisses a still-visible progress dialog so it is not left attached to the destroyed
     * window.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog3 != null && progressDialog3.isShowing()) {
            progressDialog3.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Builds the request-window seek bar for one day. Each step is appointmentSchedulingInterval
     * minutes (30 if unset) from the appointment opening time, and a remainder adds a final
     * partial step. Example: 8:00 to 17:15 is 555 minutes, 18 steps plus 15 minutes, so the bar
     * runs from 0 to 19 and step 19 means 17:15.
     */
    private void loadStartTimes(Date targetDate) {
        ViewGroup timesLayout = findViewById(R.id.linearLayout_requestappt_starttimes);
        if (isRefill) {
            timesLayout.setVisibility(View.GONE);
            return;
        }

        // Tag 99 marks the seek bar added by an earlier call, so loading another day replaces that
        // bar instead of stacking a second one.
        View slider = timesLayout.findViewWithTag(99);      // remove prior seekbar created for selecting request window
        if (slider != null) {
            timesLayout.removeView(slider);
        }

        // minimumRequestableAppointmentInterval, 30 minutes when unset, is the shortest window the
        // listener accepts.
        int minutesPerInterval = place.minimumRequestableAppointmentInterval > 0 ? place.minimumRequestableAppointmentInterval : 30;
        int intervalGranularity = place.appointmentSchedulingInterval > 0 ? place.appointmentSchedulingInterval : 30;  // 30 minutes by default

        final Date startDateTime = place.openingTimeOnDateWithApptHours(targetDate);
        final Date endDateTime = place.closingTimeOnDateWithApptHours(targetDate);

        if (startDateTime == null || endDateTime == null) {
            return;
        }

        long timeDiffMillis = endDateTime.getTime() - startDateTime.getTime();
        int requestedMinutes = (int) (timeDiffMillis / (60 * 1000));
        int rsTop = requestedMinutes / intervalGranularity;
        int remainderMinutes = requestedMinutes % intervalGranularity;

        if (remainderMinutes != 0) {
            rsTop = rsTop + 1;  // the extra minutes represent a partial interval.
        }
        final int rangeTop = rsTop;

        final TextView minTimeField = findViewById(R.id.textView_requestappt_mintime);
        final TextView maxTimeField = findViewById(R.id.textView_requestappt_maxtime);

        final SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
        // Time labels use the device zone, the same zone in which df parses them back in
        // submitRequest.
        timeFormat.setTimeZone(TimeZone.getDefault());

        minTimeField.setText(timeFormat.format(startDateTime));
        maxTimeField.setText(timeFormat.format(endDateTime));

        final RangeSeekBar<Integer> seekBar = new RangeSeekBar<>(0, rangeTop, getApplicationContext());

        // Set the range
        seekBar.setNotifyWhileDragging(true);
        seekBar.setTag(99);
        seekBar.setContentDescription(getString(R.string.accessibility_seekbar));

        final int minRequestableIntervalMinutes = minutesPerInterval;
        final int requestIntervalGranularity = intervalGranularity;
        final int remainderIntervalMinutes = remainderMinutes;
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            // lastLeft and lastRight start at the full range and hold the last accepted thumbs, to
            // which a too-narrow drag is snapped back.
            int lastLeft = 0;
            int lastRight = rangeTop;
            Toast toast = Toast.makeText(getApplicationContext(), String.format(Locale.getDefault(), "Request time window must be %d minutes or more", minRequestableIntervalMinutes), Toast.LENGTH_SHORT);
            @Override
            public void onRangeChanged(RangeSeekBar bar, Integer minValue, Integer maxValue) {

                // The required number of steps is the minimum minutes divided by the step size,
                // plus one when the day ends in a partial step. Example: a 60-minute minimum with
                // 30-minute steps needs 2 steps, or 3 when there is a remainder.
                if (maxValue - minValue < (minRequestableIntervalMinutes / requestIntervalGranularity) + (remainderIntervalMinutes == 0 ? 0 : 1) ) {
                    // One toast object is reused and shown only when it is not already on screen,
                    // so fast drags do not queue repeats.
                    if (toast != null && toast.getView() != null && !toast.getView().isShown()) {
                        toast.show();
                    }
                    // keep last pick
                    bar.setSelectedMaxValue(lastRight);
                    bar.setSelectedMinValue(lastLeft);
                    return;
                }

                Date minDate = new Date(startDateTime.getTime() + minValue * requestIntervalGranularity * 60 * 1000); // values are in minutes
                Date maxDate;
                // if the client selects the last remainder minutes then set it to be the end time.
                if ((remainderIntervalMinutes != 0) && maxValue == rangeTop) {
                    maxDate = endDateTime;
                } else {
                    maxDate = new Date(startDateTime.getTime() + maxValue * requestIntervalGranularity * 60 * 1000); // values are in minutes
                }

                minTimeField.setText(timeFormat.format(minDate));
                maxTimeField.setText(timeFormat.format(maxDate));
                lastLeft = minValue;
                lastRight = maxValue;
                // The lunch label is recoloured for the new window.
                updateLunchHoursColor(targetDate, minDate, maxDate);
            }
        });

        timesLayout.setVisibility(View.VISIBLE);
        timesLayout.addView(seekBar);

        Date lunchHoursStart = place.openingTimeOnDateWithLunchHours(targetDate);
        Date lunchHoursEnd = place.closingTimeOnDateWithLunchHours(targetDate);

        final TextView lunchHours = findViewById(R.id.textView_lunchhours_blockedhours);
        ViewGroup lunchHoursContainer = findViewById(R.id.linearLayout_lunchhours);

        // The lunch container is removed and added again so it sits after the newly added seek
        // bar; its colour is first set for the whole appointment-hours span.
        if (lunchHoursStart != null && lunchHoursEnd != null && place.hasValidLunchHoursInfo() && place.hasValidLunchHoursInfo()) {
            lunchHours.setText(String.format("%s %s to %s", getString(R.string.startingtimes_lunchhours), timeFormat.format(lunchHoursStart), timeFormat.format(lunchHoursEnd)));
            timesLayout.removeView(lunchHoursContainer);
            timesLayout.addView(lunchHoursContainer);
            updateLunchHoursColor(targetDate, place.openingTimeOnDateWithApptHours(targetDate), place.closingTimeOnDateWithApptHours(targetDate));
            lunchHoursContainer.setVisibility(View.VISIBLE);
        } else {
            lunchHours.setText("");
            lunchHours.setTextColor(getResources().getColor(R.color.color_grey));
            lunchHoursContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the form from the launch context. One branch applies: an existing appointment restores
     * its services, notes and date; a prescription prefills refill notes and the first open day; a
     * reminder with a place prefills its notes, the given service and the first open day;
     * otherwise only the time-range title is set. A rewards description then replaces the notes.
     */
    private void setupForm()
    {
        // if there is no user yet, load it again.
        if (currentUser == null) {
            loadCurrentUser(getApplicationContext());
        }

        // isFormValid and submitRequest read the user's pets, so without a user the screen logs a
        // warning and closes.
        if (currentUser == null) {
            AnalyticsTracker.logWarning("RequestAppointmentActivity", "Failed to load user during UI initialization. Exiting RequestAppointmentActivity and Resuming Normally");
            finish();
            return;
        }

        setupPetGallery();
        addNotesTextWatcher();

        if (place != null && place.name != null && providerNameView != null) {
            providerNameView.setText(place.name);
        }

        View dateLayout = findViewById(R.id.requestappt_date_container);
        dateInput = findViewById(R.id.editText_requestappt_date);
        // TYPE_NULL keeps the keyboard from editing the date; focus and clicks open the calendar
        // instead.
        dateInput.setInputType(InputType.TYPE_NULL);
        dateInput.setOnFocusChangeListener(this::onDateFocusChanged);
        dateInput.setOnClickListener(this::onDateClicked);
        submitButton = findViewById(R.id.submit_request_appointment);
        submitButton.setOnClickListener(this::onSubmitClicked);
        dateLayout.setOnClickListener(this::onDateContainerClicked);

        EditText endDateInput = findViewById(R.id.editText_requestappt_enddate);
        endDateInput.setInputType(InputType.TYPE_NULL);
        endDateInput.setOnFocusChangeListener(this::onEndDateFocusChanged);
        endDateInput.setOnClickListener(this::onEndDateClicked);

        if (reasonsField != null) {
            reasonsField.setInputType(InputType.TYPE_NULL);
        }

        if (reasonsContainer == null) {
            reasonsContainer = findViewById(R.id.requestappt_reasons_container);
        }
        reasonsContainer.clearFocus();
        reasonsContainer.setOnClickListener(this::onReasonsClicked);

        if (!TextUtils.isEmpty(currentUser.mobilePhoneNumber)) {
            phoneNumberInput.setText(currentUser.mobilePhoneNumber);
        }

        String tzString = "";
        if (place != null) {
            tzString = DateUtil.getTimeZoneLabel(place.utcOffset, place.state);
        }

        updateCtaHint(CTASourceType.APPOINTMENTS);
        if (appointment != null) {
            if (isRebooking) {
                setActionBarTitle(R.string.title_activity_rebooking);
            } else {
                setActionBarTitle(R.string.title_activity_new_interval);
            }

            // isRefill is recomputed before the services are applied, so updateDateVisibility,
            // reached through updateSelectedServices, hides the date for a single refill service.
            isRefill = isPrescriptionRefill();
            updateSelectedServices(appointment.appointmentType, appointment.requiresDuration);
            notesInput.setText(appointment.userNotes);

            // A new interval for an existing appointment starts from its earlier requested date
            // and window; a rebooking starts with an empty date.
            if (appointment.requestedDateTimeOffset != null && !isRebooking) {
                EditText editText = findViewById(R.id.editText_requestappt_date);
                SimpleDateFormat formatter = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
                String requestStr = formatter.format(appointment.requestedDateTimeOffset);
                editText.setText(requestStr);
                loadStartTimes(appointment.requestedDateTimeOffset);
            }
        } else if (prescription != null) {
            setActionBarTitle(R.string.title_activity_request_refill);

            String notes = "";
            if (prescription.animal != null && prescription.animal.firstName != null) {
                notes = prescription.animal.firstName + " needs a refill on " + prescription.description;
            } else {
                notes = prescription.description;
            }

            notesInput.setText(notes);
            isRefill = isPrescriptionRefill();
            updateSelectedServices(refillServiceName != null ? refillServiceName : "", false);

            // The suggestion starts at 7:00 today, moves forward by the earliest allowed days,
            // then by up to seven more days until openingTimeOnDate finds hours, stopping early
            // when the place has no valid hours info. Example: same-day requests disallowed,
            // earliest one day, Sunday closed: a Saturday launch suggests Monday.
            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 7);
            calendarToday.set(Calendar.MINUTE, 0);

            if (place != null) {
                if (!place.allowsDayOfAppointments) {
                    int allowedDaysInFuture = 1;
                    if (place.earliestAppointmentInDays > 0) {
                        allowedDaysInFuture = place.earliestAppointmentInDays;
                    }

                    calendarToday.add(Calendar.DAY_OF_YEAR, allowedDaysInFuture);
                }

                int days = 0;
                while (days < 7 && place.openingTimeOnDate(calendarToday.getTime()) == null && place.hasValidHoursInfo()) {
                    calendarToday.add(Calendar.DATE, 1);
                    days++;
                }

                // The time window is loaded for the suggested day, though with isRefill set
                // loadStartTimes hides it.
                loadStartTimes(calendarToday.getTime());
            }

            EditText editText = findViewById(R.id.editText_requestappt_date);
            SimpleDateFormat format = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
            editText.setText(format.format(calendarToday.getTime()));

            if (dateInput != null) {
                dateInput.setText(format.format(calendarToday.getTime()));
            }
        } else if (reminderDescription != null && !reminderDescription.equals("") && place != null) {
            // The reminder path follows the prescription path; the branch condition already
            // guarantees a non-null place.
            updateCtaHint(CTASourceType.APPOINTMENTS);
            notesInput.setText(reminderDescription);
            String services = "";
            if (providerServiceName != null && !providerServiceName.isEmpty()) {
                services = providerServiceName;
            }

            isRefill = isPrescriptionRefill();
            updateSelectedServices(services, false);

            Calendar calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 7);
            calendarToday.set(Calendar.MINUTE, 0);

            if (!place.allowsDayOfAppointments) {
                int allowedDaysInFuture = 1;
                if (place.earliestAppointmentInDays > 0) {
                    allowedDaysInFuture = place.earliestAppointmentInDays;
                }

                calendarToday.add(Calendar.DAY_OF_YEAR, allowedDaysInFuture);
            }

            int days = 0;
            while (days < 7 && place.openingTimeOnDate(calendarToday.getTime()) == null && place.hasValidHoursInfo()) {
                calendarToday.add(Calendar.DATE, 1);
                days++;
            }

            EditText editText = findViewById(R.id.editText_requestappt_date);
            SimpleDateFormat format = new SimpleDateFormat("EEE, MMMM d, yyyy", Locale.US);
            editText.setText(format.format(calendarToday.getTime()));

            if (dateInput != null) {
                dateInput.setText(format.format(calendarToday.getTime()));
            }

            loadStartTimes(calendarToday.getTime());
        } else {
            // The generic path adds the place's time-zone label to the time-range title when
            // DateUtil returns one.
            TextView timeRange = findViewById(R.id.textView_requestappt_timerangetitle);

            if (!tzString.isEmpty()) {
                timeRange.setText(getString(R.string.startingtimes_title) + " " + tzString);
            } else {
                timeRange.setText(getString(R.string.startingtimes_title_default));
            }

            updateCtaHint(CTASourceType.APPOINTMENTS);
        }

        // Runs last, so a rewards description replaces any notes set by the branches above.
        if (rewardsDescription != null && !rewardsDescription.isEmpty()) {
            if (notesInput != null) {
                notesInput.setText(rewardsDescription);
            }
        }
    }

    /**
     * Repeats the checks of submitRequest without alerts, to colour the submit button. The date is
     * required only when vetstoriaEnabled is set and no such service is selected, and refills are
     * exempt from it.
     */
    private boolean isFormValid() {
        Animal selectedAnimal = petGalleryAdapter.getSelectedAnimal();
        String phoneNumber, dateEntered;

        if (currentUser.animals == null || currentUser.animals.size() == 0 || selectedAnimal == null) {
            return false;
        }

        phoneNumber = phoneNumberInput.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        } else if (TextUtils.isEmpty(appointmentType)) {
            return false;
        }

        String notes = notesInput.getText().toString();

        if (isRefill && TextUtils.isEmpty(notes)) {
            return false;
        }

        if (appointmentType.contains("Other") && TextUtils.isEmpty(notes)) {
            return false;
        }

        if (appointmentType.contains("Sick Pet Exam") && TextUtils.isEmpty(notes)) {
            return false;
        }

        if (vetstoriaServicesSelected || !vetstoriaEnabled) {
            return true;
        }

        dateEntered = dateInput.getText().toString();
        return (isRefill || !TextUtils.isEmpty(dateEntered));
    }

    /**
     * An inner class, so it reads the activity's fields such as currentUser, place and
     * refillServiceName directly, while also holding activity, which attachActivity can point at
     * the new instance after a configuration change.
     */
    private class AppointmentSubmitTask extends AsyncTask<Object, Object, Boolean> {
        RequestAppointmentActivity activity = null;
        /**
         * Reset in onPreExecute and set at the end of onPostExecute; onCreate reads it to decide
         * whether to show the sending dialog again.
         */
        private boolean isFinished = false;
        private Appointment appointmentResult = null;
        private long businessAccountId = -1;
        private long animalId = -1;
        private long placeIdParam = -1;
        private Date requestedDateParam = null;
        private Date latestRequestedDate = null;
        private String callbackPhone = "";
        private String appointmentTypeName = "";
        private String userNotes = "";
        private User updatedUser = null;
        private boolean isPickupParam = false;

        AppointmentSubmitTask(RequestAppointmentActivity act) {
            this.attachActivity(act);
        }

        void attachActivity(RequestAppointmentActivity act) {
            activity = act;
        }

        /**
         * With careCreditDialogEnabled and a place with hasCareCredit, a non-refill request shows
         * AppointmentSubmittedDialog, whose callbacks close the screen; otherwise a plain alert
         * names refill or appointment success and closes with RESULT_OK when OK is tapped.
         */
        private void showSuccessDialog() {
            if (activity == null) {
                return;
            }

            if (careCreditDialogEnabled && place != null && place.hasCareCredit && !isPrescriptionRefill()) {
                AppointmentSubmittedDialog dialog = AppointmentSubmittedDialog.newInstance(appointmentType);
                dialog.show(getSupportFragmentManager(), "AppointmentSubmittedDialog");
                AnalyticsTracker.logEvent("cc_Show_PopUp", "","");
            } else {
                String message = "";
                AlertDialog.Builder builder3 = new AlertDialog.Builder(activity);
                // A request counts as a refill when a prescription was passed in or the sent type
                // equals the refill service name, ignoring case.
                if(activity.prescription != null || appointmentTypeName.equalsIgnoreCase(refillServiceName)) {
                    message = activity.getResources().getString(R.string.refillrequest_submit_success);
                } else {
                    message = activity.getResources().getString(R.string.apptrequest_submit_success);
                }
                builder3.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.setResult(RESULT_OK);
                        activity.finish();
                        dialog.dismiss();
                    }
                });
                builder3.setMessage(message);
                builder3.create().show();
            }
        }

        /**
         * Runs off the main thread: unpacks the arguments in submitRequest's order, updates the
         * user's phone on the server when it differs from the stored one, sends the appointment,
         * and returns true only when the server returned an appointment without errors.
         */
        @Override
        protected Boolean doInBackground(Object... params) {

            businessAccountId = (long)params[0];
            animalId = (long)params[1];
            placeIdParam = (long)params[2];
            requestedDateParam = (Date)params[3];
            latestRequestedDate = (Date)params[4];
            callbackPhone = params[5].toString();
            appointmentTypeName = params[6].toString();
            userNotes = params[7].toString();
            isPickupParam = (boolean)params[8];

            if (currentUser != null &&  currentUserId >= 0) {
                boolean pushNotifications = currentUser.pushNotify;
                boolean emailNotifications = currentUser.emailNotify;
                boolean smsNotifications = currentUser.smsNotify;

                // The phone update runs when no mobile number is stored or the callback number
                // differs, ignoring case; a failed update returns before the appointment is sent
                // and leaves updatedUser null.
                if (TextUtils
                        .isEmpty(currentUser.mobilePhoneNumber) ||
                        !callbackPhone.equalsIgnoreCase(currentUser.mobilePhoneNumber)) {

                    UserRepository userRepo = UserRepository.create(ApiClient.getClient());
                    Response<User> userUpdated = userRepo.updateUserDetails(currentUserId, null, null, null, callbackPhone, pushNotifications, emailNotifications, smsNotifications);
                    if (!userUpdated.isSuccessful()) {
                        return false;
                    }
                    updatedUser = userUpdated.body();
                }

                AnalyticsTracker.logAppointmentSubmission(currentUserId, placeIdParam, activity.isRebooking, appointmentTypeName, userNotes, activity.appointment, activity.prescription);
                if (userNotes != null && !userNotes.isEmpty()) {
                   AnalyticsTracker.logEvent("request_appointment_user_notes", "", "");
                }
                // send appointment request to server
                AppointmentRepository repo = new AppointmentRepository(ApiClient.getClient(), PrinoTecDB.getInstance(activity));
                // Same rule as in submitRequest: an existing non-rebooking appointment is sent as
                // the client's selection with the fields written into it, otherwise a new request
                // is built from the arguments.
                if (activity.appointment != null && !activity.isRebooking) {
                    appointmentResult = repo.sendAppointmentClientSelection(activity.appointment);
                } else {
                    appointmentResult = repo.sendAppointmentRequest(businessAccountId, currentUserId, animalId, placeIdParam, requestedDateParam, latestRequestedDate, callbackPhone, appointmentTypeName, userNotes, isPickupParam);
                }

                // clear state
                SharedPreferencesUtil.clearRequestTimeStamps(activity, SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS);
                SharedPreferencesUtil.clearRequestTimeStamps(activity, SharedPreferencesUtil.ThrottledRequest.MESSAGES);

                // A returned appointment that carries errors counts as failure, and onPostExecute
                // then shows its error message.
                return (appointmentResult != null && appointmentResult.errors == null);
            } else {
                return false;
            }

        }

        /**
         * The flag is reset before the work starts, so a recreated activity sees the task as still
         * running.
         */
        @Override
        protected void onPreExecute() {
            // show the progress indicator
            isFinished = false;
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // With no activity attached only the finished flag is set.
            if (activity == null) {
                isFinished = true;
                return;
            }
            if (activity.progressDialog3 != null) {
                activity.progressDialog3.dismiss();
            }
            activity.setSupportProgressBarIndeterminateVisibility(false);

            if (success) {
                if (appointmentResult != null) {
                    AnalyticsTracker.logAppointmentCreated(appointmentResult.appointmentId, appointmentResult.appointmentType, "Request Appointment");
                }

                Bundle bundle = new Bundle();
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    CharSequence actionBarTitle = actionBar.getTitle();
                    if (actionBarTitle != null) {
                        // cta_pref is "request" when the action bar title contains Request and
                        // "book" otherwise; the title is read from the enclosing activity's action
                        // bar.
                        String cta_pref = actionBarTitle.toString().contains("Request") ? "request" : "book";
                        bundle.putString("cta_pref", cta_pref);
                    }
                }
                if (location != null && !location.isEmpty()) {
                    bundle.putString("location", location);
                }

                // The event type depends on whether any selected service is classed as virtual
                // care.
                boolean hasVetCare = hasVirtualCareService();
                if (hasVetCare) {
                    bundle.putString("type", "virtual care");
                    AnalyticsTracker.logEventBundle("request_appointment", bundle);
                    AnalyticsTracker.logEvent("request_appointment_virtual_care", "", "");
                }
                else {
                    bundle.putString("type", "other");
                    AnalyticsTracker.logEventBundle("request_appointment", bundle);
                    AnalyticsTracker.logEvent("request_appointment_other", "", "");
                }

                if (currentUser != null && currentUser.createDateTime != null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String dateCreated = dateFormat.format(currentUser.createDateTime);
                    AnalyticsTracker.logEventWithValue(activity, "Appointment", "Appt Created when user created account", dateCreated);
                }
                if (currentUser != null && currentUser.animals != null) {
                    // Breeds are joined with a trailing separator and empty ones skipped: pets of
                    // breed Beagle and Pug give "Beagle, Pug, ".
                    ArrayList<String> petBreeds = new ArrayList<>();
                    for (Animal animal : currentUser.animals) {
                        if (animal.breed.length() > 0) {
                            petBreeds.add(animal.breed);
                        }
                    }
                    String breedString = "";
                    if (petBreeds.size() > 0) {
                        for (String breed : petBreeds) {
                            if (breed.length() > 0) {
                                breedString += breed + ", ";
                            }
                        }
                    }
                    AnalyticsTracker.logEventWithValue(activity, "Appointment", "Appt Created user pets breed", breedString);
                }

                // The user returned by the phone update and the created appointment are saved
                // locally, and the in-memory user takes the new phone so a later request skips the
                // update.
                if (updatedUser != null) {
                    prinoTecDatabase.CreateDBObject(updatedUser);
                    currentUser.mobilePhoneNumber = updatedUser.mobilePhoneNumber;
                }
                if (appointmentResult != null) {
                    prinoTecDatabase.CreateDBObject(appointmentResult);
                }

                showSuccessDialog();
                AnalyticsTracker.logScreenComplete(activity, "Request appointment");

            } else {

                // Error priority: the user update's message, then the appointment's message, then
                // a generic retry message.
                if (updatedUser != null && updatedUser.errors != null) {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    builder2.setMessage(updatedUser.errors.errorMessage);
                    builder2.setPositiveButton("Ok", null);
                    builder2.show();

                } else if (appointmentResult != null && appointmentResult.errors != null) {

                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    builder2.setMessage(appointmentResult.errors.errorMessage);
                    builder2.setPositiveButton("Ok", null);
                    builder2.show();

                } else {

                    String error_title = "Unable to Update Info", message = "Please try again in a moment";
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                    builder2.setTitle(error_title);
                    builder2.setMessage(message);
                    builder2.setPositiveButton("Ok", null);
                    builder2.show();
                }

            }
            isFinished = true;
        }

        /**
         * A cancelled task only turns off the action bar spinner.
         */
        @Override
        protected void onCancelled() {
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
        }

    }

    /**
     * The up arrow closes the screen without setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * On each resume the button colour is refreshed and the business account status rechecked; a
     * cancelled account hides the submit button, and the dialog's OK closes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        setSubmitEnabled(isFormValid());
        if (place != null && place.framework != null && place.framework.businessAccount != null) {
            if (place.framework.businessAccount.accountStatus == BusinessAccount.AccountStatus.CANCELLED) {
                submitButton.setVisibility(View.GONE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Your provider is not accepting appointment requests.  ");
                if (place.name != null) {
                    builder.setMessage(place.name + " has turned off appointment requests. Please call your provider to schedule an appointment.");
                }
                builder.setPositiveButton("Ok", this::onBookingDisabledOk);
                builder.show();
            } else {
                submitButton.setVisibility(View.VISIBLE);
            }
        }

        AnalyticsTracker.logScreenView(this, "Request Appointment", RequestAppointmentActivity.class.getSimpleName());
    }

    private void onBookingDisabledOk(DialogInterface dialogInterface, int which) {
        finish();
    }

    /**
     * A newline typed into the notes is removed and the keyboard closed, so Enter ends editing.
     * Example: "limping" + newline + "badly" becomes "limpingbadly". clear and append fire this
     * watcher again, but that pass finds no newline and only revalidates the form.
     */
    private void addNotesTextWatcher()
    {
        notesInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable editable)
            {
                String input = editable.toString();
                if (input.matches(".*[\n].*"))
                {
                    input = input.replaceAll("[\n]", "");
                    editable.clear();
                    editable.append(input);

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(notesInput.getWindowToken(), 0);
                }

                boolean isValid = isFormValid();
                setSubmitEnabled(isValid);
            }
        });
    }

    private void setPickupDateVisibility(int visibility) {
        if (pickupDateLayout != null) {
            pickupDateLayout.setVisibility(visibility);
        }
    }

    /**
     * The same test as the first part of isPrescriptionRefill without the prescription fallback:
     * true only for a single selected refill service.
     */
    private boolean hasOnlyRefillService() {
        if (providerServices != null && selectedProviderServices != null && selectedProviderServices.size() == 1) {
            for (ProviderService ps : selectedProviderServices) {
                if (ps.type == ProviderService.ServiceClassification.PrescriptionRefill) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Splits the existing appointment's types into those the place still offers and those it does
     * not, comparing trimmed names case-insensitively. Example: types " Surgery" and "Grooming"
     * with only Surgery offered give active [" Surgery"] and inactive ["Grooming"]; the untrimmed
     * text is kept.
     */
    private AppointmentReasons buildReasons() {
        List<String> activeReasons = new ArrayList<>();
        List<String> inactiveReasons = new ArrayList<>();

        if (providerServices != null && appointment != null) {
            for (String reason : appointment.getAppointmentTypesList()) {
                boolean matchFound = false;
                for(ProviderService ps : providerServices) {
                    if (reason.trim().equalsIgnoreCase(ps.name)) {
                        matchFound = true;
                        break;
                    }
                }

                if (!matchFound) {
                    inactiveReasons.add(reason);
                } else {
                    activeReasons.add(reason);
                }
            }
        }

        return new AppointmentReasons(activeReasons, inactiveReasons);
    }

    /**
     * Closes this screen with RESULT_OK and saves the don't-show-again choice, then opens the
     * education screen for the chosen type; starting an activity still works after finish has been
     * called.
     */
    @Override
    public void onLearnMoreClicked(boolean dontShowAgain, CareCreditEducationActivity.CareCreditType appointmentReasons) {
        finishAfterCareCredit(dontShowAgain);

        Intent careCreditEducation = new Intent(this, CareCreditEducationActivity.class);
        careCreditEducation.putExtra("appointmentReasons", appointmentReasons.ordinal());
        careCreditEducation.putExtra("placeId", placeId);
        careCreditEducation.putExtra("educationEventOriginKey", "cc_Show_Education_RequestAppointment");
        careCreditEducation.putExtra("applyNowEventOriginKey", "cc_Tap_ApplyNow_RequestAppointment");
        startActivity(careCreditEducation);
    }

    @Override
    public void onDismissed(boolean dontShowAgain) {
        finishAfterCareCredit(dontShowAgain);
    }

    private void finishAfterCareCredit(boolean dontShowAgain) {
        if (dontShowAgain) {
            AnalyticsTracker.logEvent("cc_Tap_DontShowPopUp", "", "");
            SharedPreferencesUtil.saveDisableCareCreditDialog(this, true);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * True when any selected service is classed as VirtualCare; both service lists must be set.
     */
    public boolean hasVirtualCareService() {
        if (providerServices != null && selectedProviderServices != null) {
            for (ProviderService ps : selectedProviderServices) {
                if (ps.type == ProviderService.ServiceClassification.VirtualCare) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Tapping the container always edits the start date, so dateInput is reset to the start field
     * before the picker opens.
     */
    private void onDateContainerClicked(View view) {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateInput.getWindowToken(), 0);
        dateInput = findViewById(R.id.editText_requestappt_date);
        showDatePicker();
    }

    private void onSubmitClicked(View view) {
        submitRequest();
    }

    /**
     * The tapped field becomes dateInput, which tells showDatePicker and validateSelectedDate
     * whether the start or the pickup date is being chosen.
     */
    private void onDateClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(dateInput.getWindowToken(), 0);
        dateInput = (EditText) view;
        showDatePicker();
    }

    /**
     * Gaining focus opens the picker just as a click does; losing focus does nothing.
     */
    private void onDateFocusChanged(View view, boolean b) {
        if (b) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(dateInput.getWindowToken(), 0);
            dateInput = (EditText) view;
            showDatePicker();
        }
    }

    /**
     * The reasons screen receives the place id and the current selection; its reply arrives in
     * onActivityResult under request code 5.
     */
    private void onReasonsClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        Intent intentServiceSelection = new Intent(getApplicationContext(), AppointmentReasonsActivity.class);
        intentServiceSelection.putExtra("placeId", placeId);
        if (!TextUtils.isEmpty(appointmentType)) {
            intentServiceSelection.putExtra("selectedReasons", appointmentType);
        }
        startActivityForResult(intentServiceSelection, 5);
    }

    private void onEndDateClicked(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        dateInput = (EditText) view;
        showDatePicker();
    }

    private void onEndDateFocusChanged(View view, boolean b) {
        if (b) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            dateInput = (EditText) view;
            showDatePicker();
        }
    }
}
