/*
 * Shows one pet's profile as tabs for medical reminders, lab results and prescriptions, or an edit
 * form when a pet is being added or edited. onCreate reads the animal id from the launching
 * intent, loads cached reminders, lab panels and prescriptions from the local database, sorts each
 * newest first, builds the views, and then either refreshes all three lists from the server or
 * opens the edit fragment. Server responses replace the in-memory lists, the animal's own lists
 * and the database rows, the last through background tasks, and are then passed to the pager
 * adapter. Saving, removing and reactivating go over the network and end the screen with a result
 * intent that carries the animal id for PetsFragmentActivity.
 */
package com.galmezo.petpartner.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.PhotoProvider;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.FragmentPager.PetProfilePagerAdapter;
import com.galmezo.petpartner.customcontrols.ClearableEditText;
import com.galmezo.petpartner.data.repositories.AnimalRepository;
import com.galmezo.petpartner.data.repositories.UserRepository;
import com.galmezo.petpartner.dto.AnimalDTO;
import com.galmezo.petpartner.fragments.DatePickerDialogFragment;
import com.galmezo.petpartner.fragments.EditPetProfileFragment;
import com.galmezo.petpartner.fragments.HealthServiceReminderFragment;
import com.galmezo.petpartner.fragments.LabPanelFragment;
import com.galmezo.petpartner.fragments.PetsFragmentActivity;
import com.galmezo.petpartner.fragments.PrescriptionsFragment;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.AnimalAdditionalData;
import com.galmezo.petpartner.models.ImageLinks;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.Prescription;
import com.galmezo.petpartner.models.Reminder;
import com.galmezo.petpartner.utils.ActivityLauncher;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi2;

import d.a.a.e_2;
import d.a.a.f_2;

import h.g0;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPetsActivity extends PetPartnerActivity implements EditPetProfileFragment.PetFragmentListener,
        HealthServiceReminderFragment.OnReminderClickListener,
        PrescriptionsFragment.PrescriptionListListener,
        LabPanelFragment.OnLabPanelClickListener,
        DatePickerDialogFragment.DateSelectedListener
{

    /**
     * Result extra key, set to true in the intent returned after a successful removal so the
     * caller can drop the pet.
     */
    public static String EXTRA_IS_DELETED = "isDeleted";
    /**
     * Result extra key, set to true in the intent returned after a successful reactivation.
     */
    public static String EXTRA_ANIMAL_REACTIVATED = "animalReactivated";
    /**
     * -1 means no pet. onCreate only queries the database when this is above zero, and the value
     * is passed into save DTOs, where an id of zero or below marks a new pet.
     */
    private long animalId = -1;
    /**
     * Stays null when adding a pet or when the id is not in the local database. Most of the screen
     * branches on it: header, menu, back handling and data loading.
     */
    private Animal animal = null;
    private PetProfilePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ProgressDialog progressDialog;
    /**
     * Set once a new photo has been written as the thumbnail. hasChanges treats it as a change,
     * and AnimalSaveTask uploads the image only while it is true and clears it after a successful
     * upload.
     */
    private boolean imageChanged = false;
    /**
     * Distinct place ids taken from the reminders by collectPlaceIds. emailMedicalRecords sends
     * one request per id, and does nothing while this is still null.
     */
    private List<Long> placeIds;
    /**
     * Static, so it is shared by every instance. Each onCreate overwrites it, and the static
     * AnimalSaveTask reads it when logging that a new pet was added.
     */
    private static String origin; //Source of Launch
    /**
     * Current or last save. Besides guarding against two saves at once, it can come back from the
     * previous instance after a configuration change, and onCreate then reattaches it.
     */
    private AnimalSaveTask saveTask;
    private boolean isOnboarding = false;
    private String species = "";

    private View petNameContainer;
    private TextView tapToEditText;
    private FrameLayout fragmentContainer;
    private EditPetProfileFragment editProfileFragment;
    private Button reactivateButton;
    private Button deleteButton;
    private String gender = "";
    /**
     * Tab requested by the launcher through the "selectedOption" extra. setupTabs maps it to a
     * page index, and "Edit" opens the edit form instead.
     */
    private String selectedOption;
    /**
     * Cached reminders, kept sorted newest first. The same contents are mirrored into
     * animal.reminders and handed to the pager adapter when the Medical tab is selected.
     */
    private ArrayList<Reminder> reminders = new ArrayList<Reminder>();
    private Comparator<Reminder> reminderComparator = null;
    private ReminderSaveTask reminderTask;
    private ArrayList<Prescription> prescriptions = new ArrayList<Prescription>();
    private Comparator<Prescription> prescriptionComparator = null;
    private Comparator<LabPanel> labPanelComparator = null;
    private PrescriptionSaveTask prescriptionTask;
    /**
     * Set by a photo change or a birth date pick. onBackPressed combines it with hasChanges to
     * decide whether to ask about unsaved edits.
     */
    private boolean dataChanged = false;
    /**
     * True once showEditProfile has run. It shows the save menu item, makes the photo tap open the
     * picker and makes back check for unsaved changes.
     */
    private boolean editMode = false;
    /**
     * Copied from animal.isInactive in onCreate. setupViews uses it to show the reactivate and
     * delete buttons, and analytics labels get an "(Inactive)" suffix.
     */
    private boolean inactive = false;
    private ArrayList<LabPanel> labPanels = new ArrayList<>();
    /**
     * The two banner values are read from the launch extras and passed unchanged to
     * EditPetProfileFragment.newInstance. They can be null when the extras lack them.
     */
    private String insuranceBannerColor = "";
    private String insuranceBannerCopy = "";


    //region Lifecycle Methods.

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pets);

        getSupportActionBar().y(true);
        setSupportProgressBarIndeterminateVisibility(false);

        // Keeps the soft keyboard closed when the screen opens, even though the edit form contains
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Intent caller = getIntent();
        // Stored in the static field so AnimalSaveTask can tag the "pet added" analytics event
        // with where the screen was launched from.
        origin = caller.getStringExtra("origin");
        isOnboarding = caller.getBooleanExtra("isOnboarding", false);

        // Orders lab panels by entered date, newest first. Equal dates fall back to the larger
        // panel id first, so two panels on the same date with ids 7 and 9 sort as 9, 7. A null on
        // either side compares as equal.
        labPanelComparator = new Comparator<LabPanel>() {
            @Override
            public int compare(LabPanel lhs, LabPanel rhs) {

                if (lhs == null || rhs == null) {
                    return 0;
                } else {

                    // If either panel has no date, only the ids decide the order, so an undated
                    // panel lands among dated ones according to its id alone.
                    if (lhs.getEnteredDateTime() != null && rhs.getEnteredDateTime() != null) {

                        if (lhs.getEnteredDateTime().after(rhs.getEnteredDateTime()))
                            return -1;
                        else if (lhs.getEnteredDateTime().before(rhs.getEnteredDateTime()))
                            return 1;
                        else {
                            //Note: doing this to reverse the order
                            if (lhs.getLabPanelId() > rhs.getLabPanelId())
                                return -1;
                            else if (lhs.getLabPanelId() < rhs.getLabPanelId()){
                                return 1;
                            }else {
                                return 0;
                            }
                        }
                    }else{
                        //Note: doing this to reverse the order
                        if (lhs.getLabPanelId() > rhs.getLabPanelId())
                            return -1;
                        else if (lhs.getLabPanelId() < rhs.getLabPanelId()){
                            return 1;
                        }else {
                            return 0;
                        }
                    }

                }
            }

        };

        // Same newest-first order for reminders: later eventDateTime first, then the higher
        // reminderId. A reminder due next month sorts above one due today.
        reminderComparator = new Comparator<Reminder>() {

            @Override
            public int compare(Reminder lhs, Reminder rhs) {

                if (lhs == null || rhs == null) {
                    return 0;
                } else {

                    if (lhs.eventDateTime != null && rhs.eventDateTime != null) {

                        if (lhs.eventDateTime.after(rhs.eventDateTime))
                            return -1;
                        else if (lhs.eventDateTime.before(rhs.eventDateTime))
                            return 1;
                        else {
                            //Note: doing this to reverse the order
                            if (lhs.reminderId > rhs.reminderId)
                                return -1;
                            else if (lhs.reminderId < rhs.reminderId)
                                return 1;
                            else
                                return 0;
                        }
                    } else {
                        //Note: doing this to reverse the order
                        if (lhs.reminderId > rhs.reminderId)
                            return -1;
                        else if (lhs.reminderId < rhs.reminderId)
                            return 1;
                        else
                            return 0;
                    }

                }
            }
        };

        // Same newest-first order for prescriptions: later issuedDate first, then the higher
        // prescriptionId.
        prescriptionComparator = new Comparator<Prescription>() {

            @Override
            public int compare(Prescription lhs, Prescription rhs) {

                if (lhs == null || rhs == null) {
                    return 0;
                } else {

                    if (lhs.issuedDate != null && rhs.issuedDate != null) {

                        if (lhs.issuedDate.after(rhs.issuedDate))
                            return -1;
                        else if (lhs.issuedDate.before(rhs.issuedDate))
                            return 1;
                        else {
                            //Note: doing this to reverse the order
                            if (lhs.prescriptionId > rhs.prescriptionId)
                                return -1;
                            else if (lhs.prescriptionId < rhs.prescriptionId)
                                return 1;
                            else
                                return 0;
                        }
                    } else {
                        //Note: doing this to reverse the order
                        if (lhs.prescriptionId > rhs.prescriptionId)
                            return -1;
                        else if (lhs.prescriptionId < rhs.prescriptionId)
                            return 1;
                        else
                            return 0;
                    }

                }
            }
        };

        // With no extras at all, animal stays null and the screen opens in add-pet mode.
        Bundle extras = caller.getExtras();
        if (extras != null) {
            selectedOption = extras.getString("selectedOption", "");
            animalId = extras.getLong("animalId", -1L);
            // An id of zero or below skips the lookup, which also leaves the screen in add-pet
            // mode.
            if (animalId > 0) {
                animal = (Animal) dbAdapter.getById(new Animal(), animalId);
                if (animal != null) {

                    // Cached rows fill the tabs right away, before loadAllData refreshes them from
                    // the server. The note on the lab panel call below gives 25 as the number of
                    // rows kept.
                    reminders.addAll(dbAdapter.getReminders(animalId, 25));
                    Collections.sort(reminders, reminderComparator);
                    // collectPlaceIds reads the reminders field, so it has to run after the list
                    // is filled and sorted.
                    collectPlaceIds();

                    labPanels.addAll(dbAdapter.getLabPanels(animalId,25)); //Note: keeping max 25 lab panels
                    Collections.sort(labPanels, labPanelComparator);
                    // Cached panels exist but the animal's flag says not to show them, so
                    // saveAdditionalDataToCache is called with true. This happens before
                    // setupViews builds the pager adapter from this animal.
                    if(labPanels != null && !labPanels.isEmpty() && !animal.showLabPanels()){
                        animal.saveAdditionalDataToCache(dbAdapter,true);
                    }

                    // An animal read from the database may have no reminder list. One is created
                    // so that the clear and addAll below have a list to work on.
                    if(animal != null && animal.reminders == null){
                        animal.reminders = new ArrayList<Reminder>();
                    }
                    animal.reminders.clear();
                    animal.reminders.addAll(reminders);

                    prescriptions.addAll(dbAdapter.getPrescriptions(animalId, 25)); //Note: keeping max 25 prescriptions

                    Collections.sort(prescriptions, prescriptionComparator);
                    if(animal != null && animal.prescriptions == null){
                        animal.prescriptions = new ArrayList<Prescription>();
                    }

                    animal.prescriptions.clear();
                    animal.prescriptions.addAll(prescriptions);

                    // Only the flag and analytics are set here. setupViews later reads inactive to
                    // choose the header layout.
                    if (animal.isInactive()) {
                        inactive = true;

                        AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category) ,
                                "Inactive Pet" , "Opened");
                        CrashLogger.info(getClass() , "Inactive Pet Selected");

                    }

                    //Bring up the upload photo dialog box.
                    if (extras.getBoolean("imageClicked", false)) {
                        // The caller reports a tap on an empty photo, so the photo options dialog
                        // opens at once. It is a standalone dialog and needs none of the views
                        // built later in onCreate.
                        showPhotoDialog();
                        AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category) ,
                                "Empty Pet Photo Tapped" , "Show Upload Photo Dialog");
                    }

                    AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category) ,
                            "Edit Pet" , "Activity Opened with Pet" + (inactive ?  "(Inactive)": ""));

                }
                else {
                    // An id was supplied but no local row matched it, so the screen is treated as
                    // adding a pet.
                    AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category) ,
                            "Add Pet" , "Activity Opened to add new pet");

                }

            }

            // Read for any extras, including add-pet launches, because showEditProfile passes them
            // to the edit fragment.
            insuranceBannerColor = extras.getString("insurance_banner_color");
            insuranceBannerCopy = extras.getString("insurance_banner_copy");

        }

        //Check for existing save task, possibly a config change.
        saveTask = (AnimalSaveTask) getLastCustomNonConfigurationInstance();
        // A task handed over from a previous instance is pointed at this one so that its
        // onPostExecute updates the live screen. If it is still running, the progress dialog is
        // shown again, because the old dialog belonged to the destroyed instance.
        if (saveTask != null) {
            saveTask.attachActivity(this);
            if (!saveTask.saveComplete) progressDialog = ProgressDialog.show(this, "", "Updating...", true);
        }


        //Setup tabs and view pager
        setupViews();

        // setupViews must already have run, since both branches use viewPager, tabLayout and
        // pagerAdapter. A known pet is refreshed from the server; otherwise the form opens for a
        // new pet.
        if (animal != null){
            loadAllData();
        } else {
            showEditProfile();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.editpets_menu, menu);


        // Sharing needs at least one reminder, because the emailed records go to the places found
        // on reminders. loadReminders calls invalidateOptionsMenu after filling the list, so this
        // check runs again.
        if (animal == null || reminders == null || reminders.isEmpty()) {
            menu.findItem(R.id.item_share_medical_records).setVisible(false);
        }

        // The save item only appears in edit mode. showEditProfile invalidates the menu so that
        // this check is repeated after the mode changes.
        if (editMode) {
            menu.findItem(R.id.item_save).setVisible(true);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        CrashLogger.info(getClass() , "onDestroy - finishing EditPetsActivity");
        finish();
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.item_share_medical_records: {
                // Both the pet and a signed-in user are required, because the share dialog
                // prefills the user's email and names the pet.
                if (animal != null && currentUser != null) {
                    AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_add_edit_pet_category),
                            getString(R.string.ga_share_medical_records_action),
                            getString(R.string.ga_dialog_opened));
                    showShareDialog();
                }
                break;
            }
            case R.id.item_delete_pet: {
                AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_add_edit_pet_category),
                        getString(R.string.ga_delete_pet_action),
                        getString(R.string.ga_from_menu_option));
                showRemoveDialog();
                break;
            }
            case R.id.item_save: {
                // Delegates to the edit fragment. The save item is only visible in edit mode,
                // where editProfileFragment exists.
                saveEdits(animalId);
                break;
            }
            case android.R.id.home: {
                // The toolbar home button goes through onBackPressed, so it gets the same
                // unsaved-changes check as the back button.
                onBackPressed();
                break;
            }

            default: {
                // Items this screen does not handle go to the superclass; handled ones fall
                // through to return true.
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    //endregion

    @Override
    public boolean loadAllData() {

        // When the superclass reports it cannot load, none of the three requests below are made.
        // They are started together and their callbacks can arrive in any order.
        if (!super.loadAllData())
            return false;

        //Gets latest reminders data and display in Medical Records tab.
        loadReminders();
        //Provides exposure to prescriptions for the user to request a refill if available.
        loadPrescriptions();
        //Load any available lab panel results for this animal.
        loadLabPanels();

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        switch (requestCode) {
            // Codes 69 and 96 are both treated as a finished image pick. The bitmap is taken from
            // thumbnailImage, which must already hold the processed image when the result arrives.
            case 69:
            case 96: {

                if (resultCode == RESULT_OK) {

                    Bitmap image = thumbnailImage;
                    // A null thumbnail means the source app gave nothing usable, so the stored
                    // image is shown again and nothing is marked as changed.
                    if (image == null) {
                        Toast.makeText(this, "Could not process image, please try using a " +
                                "different app to select image to load.", Toast.LENGTH_SHORT).show();
                        AnalyticsTracker.trackError("EditPetsActivity-onActivityResult" , "Error: Null Image Thumbnail");
                        showPetImage();
                        return;
                    }

                    // Both flags are set: dataChanged makes back prompt to save, and imageChanged
                    // makes AnimalSaveTask upload the photo.
                    dataChanged = true;
                    imageChanged = true;
                    saveThumbnailImage(image);

                } else if (resultCode == RESULT_CANCELED) {

                    //Reverts back to the original image.
                    showPetImage();

                }

                break;
            }

            // On OK for code 22, the edit fragment reloads the animal so the form shows the
            // updated data.
            case 22: {

                if (resultCode == RESULT_OK) {

                    editProfileFragment.loadAnimal();

                }
                break;
            }

            // Code 5 is the child edit screen started by openEditScreen. A successful edit there
            // is passed up with this pet's id and this screen closes, so the caller refreshes its
            // list.
            case 5: {
                if(resultCode == RESULT_OK){
                    Intent intent = new Intent(getApplicationContext(), PetsFragmentActivity.class);
                    intent.putExtra("animalId", animalId);
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Only editing an existing pet checks for unsaved changes. Adding a new pet or viewing the
        // tabs just closes the screen.
        if (editMode && animal != null) {
            if (editProfileFragment == null) {
                finish();
                return;
            }

            // Builds a DTO from the current form fields so it can be compared with the stored
            // animal. A null DTO means the form could not produce one.
            AnimalDTO dto = editProfileFragment.buildAnimalDTO(animal.animalId);
            if (dto != null) {
                //Check for data changes before going back.

                if (!dataChanged && !hasChanges(dto, animal)) {
                    finish();
                } else {

                    AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category),
                            "Unsaved changes" , "Show Dialog");

                    // The return keeps the screen open while the dialog decides whether to save or
                    // discard.
                    createUnsavedChangesDialog().show();
                    return;
                }
            } else {
                // Note: Something is definitely wrong here, but let's just leave without saving at this point.
                finish();
                // Leaves without saving and reports the failure to Crashlytics as a recorded
                // exception.
                Toast.makeText(this, "An error has occurred, please try again later...", Toast.LENGTH_SHORT).show();
                FirebaseCrashlytics.getInstance().recordException(new Exception("User encountered error saving animal information."));
            }

        } else {
            finish();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 102 is the camera request and 103 the storage request, both made from showPhotoDialog.
        // An empty grant array means the request was interrupted before an answer, so nothing
        // happens.
        if ((requestCode == 102 || requestCode == 103) && grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The camera permission is checked again before launching, so the camera only
                // opens with permission in hand.
                if (requestCode == 102) {
                    if (hasPermission(Manifest.permission.CAMERA)) {
                        launchCamera();
                    }
                } else {
                    // The same gallery picker the dialog opens when permission was already
                    // granted, using request code 11.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent,
                            "Choose a picture to use for your pet"), 11);
                }

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || !shouldShowRequestPermissionRationale(permissions[0])) {
                showPermissionSettingsDialog(this, permissions[0]);
            } else {
                showPermissionRationaleDialog(this, requestCode, permissions[0]);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //region Setup Related Methods

    private void setupViews() {

        // loadLabPanels calls this again to rebuild the pager, so every step here must work when
        // repeated: lookups are repeated and listeners replaced.
        petNameContainer = findViewById(R.id.pet_name_container);
        tapToEditText = (TextView) findViewById(R.id.pet_tap_to_edit_text);
        fragmentContainer = (FrameLayout) findViewById(R.id.edit_pet_fragment_container);

        setupTabs();

        reactivateButton = (Button)findViewById(R.id.button_editpets_reactivatepet);
        deleteButton = (Button)findViewById(R.id.button_editpets_deletepet);

        // Inactive pets show the reactivate and delete buttons with a smaller header, and the
        // tap-to-edit hint is hidden because openEditScreen refuses inactive pets.
        if (inactive) {
            findViewById(R.id.edit_pet_inactive_actions_container).setVisibility(View.VISIBLE);
            tapToEditText.setVisibility(View.GONE);

            //Need a smaller header when deleting or reactivating an animal.
            ImageView petImage = (ImageView) findViewById(R.id.imageView_editpets_petimage);
            float pixels = this.getResources().getDimensionPixelSize(R.dimen.petimage_height);
            // The height is written into the existing layout params and takes effect on the next
            // layout pass.
            petImage.getLayoutParams().height = (int) pixels;

            reactivateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReactivateDialog();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRemoveDialog();
                }
            });

        }

        if (animal != null) {

            TextView fullNameTextView = (TextView) findViewById(R.id.edit_pet_name_title);
            // The name header appears only when there is a first name. Inactive pets get a fixed
            // action bar title instead of the name.
            if (animal.firstName != null && !animal.firstName.equals("")) {

                String fullName = animal.FullName();
                fullNameTextView.setText(fullName);
                if(animal.isInactive()){
                    getSupportActionBar().H("Inactive Pet");

                }else {
                    getSupportActionBar().H(fullName); //Use the full name as the header if available
                }
                // Tapping the name moves the pager to the first tab.
                fullNameTextView.setOnClickListener(createTitleClickListener());
                fullNameTextView.setVisibility(View.VISIBLE);

            } else {
                fullNameTextView.setVisibility(View.GONE);
            }
        } else {
            // Adding a pet: the header uses the smaller placeholder height and the "add pet"
            // title.
            ImageView petImage = (ImageView) findViewById(R.id.imageView_editpets_petimage);
            float pixels = this.getResources().getDimensionPixelSize(R.dimen.petimage_height);
            petImage.getLayoutParams().height = (int) pixels;

            getSupportActionBar().G(R.string.title_activity_add_pet);
        }

        // Outside edit mode, tapping the name area opens the edit screen. In edit mode the area is
        // hidden because the form already holds the name.
        if (!editMode) {
            petNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEditScreen(false);
                }
            });
        } else {
            petNameContainer.setVisibility(View.GONE);
        }

        // Runs last, after editMode is settled. The image click listener reads editMode each time
        // it fires, not a copy taken here.
        setupPetImage();

    }

    private void openEditScreen(boolean isPhotoTap) {

        //Not allowed to open the edit screen for an inactive animal.
        if (animal != null && !animal.isInactive()) {
            // Starts another instance of this activity with selectedOption "Edit"; its setupTabs
            // then calls showEditProfile. The result comes back under code 5 in onActivityResult.
            Intent miIntent = new Intent(getApplicationContext(), EditPetsActivity.class);
            miIntent.putExtra("animalId", animal.animalId);
            miIntent.putExtra("selectedOption", "Edit");

            startActivityForResult(miIntent, 5);
        } else {
            Toast.makeText(this , "This pet has been marked inactive. " +
                    "Please tap the REACTIVATE button to edit your pet's details" ,
                    Toast.LENGTH_LONG).show();
        }
    }

    private View.OnClickListener createTitleClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(EditPetsActivity.this , EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                        EditPetsActivity.this.getString(R.string.ga_quickactionicon_action),
                        "Edit Profile");

                // Jumps to the first page with animation, then calls the adapter's release.
                viewPager.setCurrentItem(0, true);
                pagerAdapter.release();
            }
        };
    }


    private View.OnClickListener createImageClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In edit mode the photo opens the photo options dialog. Otherwise it goes to the
                // edit screen, so the photo is only changed through the edit form.
                if (editMode) {
                    AnalyticsTracker.trackEvent(EditPetsActivity.this , EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_quickactionicon_action),
                            "Pet Photo");

                    showPhotoDialog();
                } else {
                    openEditScreen(true);
                }
            }
        };
    }

    private void setupTabs() {

        tabLayout = (TabLayout) findViewById(R.id.pet_tablayout);

        // setElevation only exists from Lollipop on, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tabLayout.setElevation(100);
        }

        // A new adapter is built from the current animal on every call. That is what lets the
        // rebuild in loadLabPanels pick up the changed lab panel flag.
        pagerAdapter = new PetProfilePagerAdapter(getApplicationContext(), getSupportFragmentManager(), animal);

        viewPager = (ViewPager) findViewById(R.id.pets_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager raises any limit below 1 to its default of 1, so this still keeps one page on
        // each side.
        viewPager.setOffscreenPageLimit(0);

        tabLayout.setupWithViewPager(viewPager);

        viewPager.c(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // The tab name is only used as the analytics label. The Medical and Prescriptions
                // pages get the current lists on every selection, so data that arrived while
                // another tab was shown reaches them.
                String tabName = "";
                switch (position) {
                    case 0: {

                        pagerAdapter.setReminders(reminders);
                        hideKeyboard();
                        tabName = "Medical";
                        break;
                    }
                    case 1: {

                        tabName = "Lab Results";
                        break;
                    }
                    case 2: {

                        pagerAdapter.setPrescriptions(prescriptions);
                        hideKeyboard();
                        tabName = "Prescriptions";
                        break;
                    }

                }

                // The event is only sent when analytics is enabled.
                if(AnalyticsTracker.isEnabled()){

                    AnalyticsTracker.trackEvent(EditPetsActivity.this ,
                            EditPetsActivity.this.getString(R.string.ga_pet_profile_category),
                            EditPetsActivity.this.getString(R.string.ga_pet_profile_tab_selected_action) ,
                            tabName);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

                // While a page scrolls, asks the parent not to intercept the touch, so a scrolling
                // parent does not take over horizontal swipes.
                viewPager.getParent().requestDisallowInterceptTouchEvent(true);

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                //Do Nothing
            }

        });

        //When a specific tab is requested, this is where it should get selected in the viewpager.
        if(selectedOption != null && !selectedOption.isEmpty()){
            // Maps the requested option to a page: "LabResults" to 1, "Prescriptions" to 2,
            // anything else to 0. "Edit" also opens the form, which hides the pager, and still
            // selects page 0.
            int selectedTab = 0;
            switch(selectedOption){
                case "LabResults": {
                    selectedTab = 1;
                    break;
                }
                case "Prescriptions": {
                    selectedTab = 2;
                    break;

                }
                case "Edit": {
                    showEditProfile();
                    break;
                }
                case "MedicalRecords":
                default: {
                    break;
                }
            }
            viewPager.setCurrentItem(selectedTab, true);
        }

    }

    private void setupPetImage() {

        //This is first called inside the onCreate method where animal properties may be null.
        showPetImage();
        ImageView petImage = (ImageView)findViewById(R.id.imageView_editpets_petimage);
        petImage.setOnClickListener(createImageClickListener());

    }

    /**
     * Replaces the tab view with the edit form. The fragment is stored so that back handling,
     * saving and result code 22 can reach the form.
     */
    private void showEditProfile(){

        editMode = true;
        // Makes onCreateOptionsMenu run again so that the save item appears.
        invalidateOptionsMenu();

        findViewById(R.id.pet_tablayout_drop_shadow).setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);

        viewPager.setVisibility(View.GONE);

        // For a new pet the name area is hidden, since there is no name yet and the form asks for
        // one.
        if(animal == null){
            petNameContainer.setVisibility(View.GONE);
        }
        fragmentContainer.setVisibility(View.VISIBLE);
        // A new fragment is created on each call, taking the current animal (null for a new pet)
        // and the onboarding and banner values.
        editProfileFragment = EditPetProfileFragment.newInstance(animal,
                isOnboarding, insuranceBannerColor , insuranceBannerCopy);
        getSupportFragmentManager().m().b(R.id.edit_pet_fragment_container, editProfileFragment).j();
    }


    //endregion


    //region Helper Methods

    private void hideKeyboard() {

        // Hiding needs a window token from the focused view. With nothing focused, no keyboard can
        // be up, so nothing is done.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    private void saveThumbnailImage(final Bitmap image) {

        // A recycled bitmap can no longer be compressed, so null and recycled images are logged
        // and ignored.
        if (image == null || image.isRecycled()) {
            AnalyticsTracker.trackError("EditPetsActivity - saveThumbnailImage" , "Attempted to save null or recycled image.");
            return;
        }

        File file = getThumbnailFile();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Writes the bitmap as a full-quality JPEG over the thumbnail file.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);

        } catch (Exception exc) {
            CrashLogger.error(getClass() , "Image compression and save failed.\n" + exc.getMessage());
            AnalyticsTracker.trackError("EditPetsActivity - saveThumbnailImage" , exc.getMessage());
        } finally {
            // Closing sits in finally so the stream is released whether or not compress threw. A
            // failure to close is only logged.
            if (fos != null) {
                try {
                    fos.close();
                }
                catch(Throwable t) {
                    AnalyticsTracker.trackError("EditPetsActivity - saveThumbnailImage" , t.getMessage());
                }

            }
        }

        // tempImageUri is pointed at the written file through PhotoProvider.
        tempImageUri = PhotoProvider.getPhotoUri(file);

        //Clears the current image just to make sure the source is updated and not cached.
        ((ImageView) findViewById(R.id.imageView_editpets_petimage)).setImageURI(null);

        //Updates the image view with the image.
        showThumbnail(image);

    }

    private void showPetImage() {
        //Decide whether to show animal image or default add photo icon.


        if (animal != null && animal.image != null) {

            // Only a non-empty high-res URL loads the remote image and enlarges the header to card
            // height. An image object with an empty URL leaves the view unchanged.
            if (animal.image.highResURL != null && animal.image.highResURL.length() > 0) {
                ImageView petImage = (ImageView) findViewById(R.id.imageView_editpets_petimage);
                loadImage(animal.image.highResURL, petImage);
                float pixels = this.getResources().getDimensionPixelSize(R.dimen.dimen_petcard_image_height);
                petImage.getLayoutParams().height = (int) pixels;

                String fullName = animal.FullName();
                if(fullName != null && !fullName.isEmpty())
                    petImage.setContentDescription(fullName + " image");
            }

        } else {
            // No animal image, show default add photo icon.
            ImageView petImage = (ImageView) findViewById(R.id.imageView_editpets_petimage);
            // No image: the add-photo icon at the smaller header height.
            petImage.setImageResource(R.drawable.ic_add_a_photo);
            float pixels = this.getResources().getDimensionPixelSize(R.dimen.petimage_height);
            petImage.getLayoutParams().height = (int) pixels;

        }

    }

    private void showThumbnail(Bitmap image) {

        // A null bitmap leaves the current image in place.
        if(image != null) {
            ImageView petImage = (ImageView) findViewById(R.id.imageView_editpets_petimage);
            petImage.setImageBitmap(image);
            float pixels = this.getResources().getDimensionPixelSize(R.dimen.dimen_petcard_image_height);
            petImage.getLayoutParams().height = (int) pixels;
        }

    }

    private void showRemoveDialog() {

        // A local copy is used for the checks and the message text.
        Animal animal = this.animal;
        // Only a pet saved on the server (id above zero) can be removed. On an unsaved pet,
        // "remove" just leaves the add screen.
        if (animal != null && animal.animalId > 0) {

            AnalyticsTracker.trackEvent(getApplicationContext(), this.getString(R.string.ga_add_edit_pet_category),
                    this.getString(R.string.ga_removepet_action) + (inactive ?  "(Inactive)": ""),
                    this.getString(R.string.ga_dialog_shown_action));

            //Prompt the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(EditPetsActivity.this);
            builder.f(R.drawable.warning2);
            builder.s("Want to remove " + animal.FullName() + "?");
            builder.j("Warning: This will remove all data from the PrinoTec app for " + animal.FullName() + ", including reminders.");
            builder.p("Yes, Remove", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // removeAnimal does the work in the background and finishes the screen with a
                    // result on success.
                    removeAnimal(EditPetsActivity.this.animal.animalId);

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category) ,
                            EditPetsActivity.this.getString(R.string.ga_removepet_action) + (inactive ?  "(Inactive)": ""),
                            EditPetsActivity.this.getString(R.string.ga_delete_pet_action));

                    dialog.dismiss();


                }
            });
            builder.m("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_removepet_action) + (inactive ?  "(Inactive)": ""),
                            EditPetsActivity.this.getString(R.string.ga_cancel_action));

                    dialog.dismiss();


                }
            });
            builder.a().show();

        } else {

            AnalyticsTracker.trackEvent(getApplicationContext(), this.getString(R.string.ga_add_edit_pet_category)
                    , this.getString(R.string.ga_removepet_action) , "Cancel Add Pet");

            // Nothing was saved yet, so giving up on the new pet only means closing the screen.
            finish();
        }

    }

    private void showReactivateDialog() {

        Animal animal = this.animal;
        // For an unsaved pet no dialog is shown.
        if (animal != null && animal.animalId > 0) {

            AnalyticsTracker.trackEvent(getApplicationContext(), this.getString(R.string.ga_add_edit_pet_category) ,
                    this.getString(R.string.ga_reactivatepet_action),
                    this.getString(R.string.ga_dialog_shown_action));

            //Prompt the user.
            AlertDialog.Builder builder = new AlertDialog.Builder(EditPetsActivity.this);
            builder.s("Reactivate " + animal.FullName() + "?");

            String message = "Want to restore " + animal.FullName() + " as an active pet, and move it's profile card back to the main pets list?";
            builder.j(message);
            builder.p("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // On success, reactivateAnimal2 finishes with EXTRA_ANIMAL_REACTIVATED in the
                    // result.
                    reactivateAnimal2(EditPetsActivity.this.animal.animalId);

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_reactivatepet_action),
                            EditPetsActivity.this.getString(R.string.ga_reactivatepet_label));

                    dialog.dismiss();


                }
            });
            builder.m("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_reactivatepet_action),
                            EditPetsActivity.this.getString(R.string.ga_cancel_action));

                    dialog.dismiss();
                }
            });
            builder.a().show();

        }

    }

    private void showReminderDialog(final Reminder reminder) {

        AlertDialog.Builder builder = new AlertDialog.Builder(EditPetsActivity.this);
        builder.s("Remind me");
        builder.j("Would you like us to remind you next week?");
        builder.f(R.drawable.bell);

        builder.p("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (dialog != null) dialog.dismiss();

                // The progress dialog only exists if a save created one earlier. Without it, the
                // reminder is created with no indicator shown.
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }

                //Creates a reminder, saves it to the database and adds it to the device calendar.
                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        // The time is one week plus one hour ahead, on the hour. A tap at 14:25
                        // becomes 15:25 a week later, then 15:00 after minutes and seconds are
                        // zeroed. Milliseconds are left as they were.
                        final Calendar calendar =  Calendar.getInstance();
                        calendar.add(Calendar.WEEK_OF_YEAR, 1);
                        calendar.add(Calendar.HOUR, 1);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        PetPartnerApi2 api = new PetPartnerApi2();
                        Note note = api.createNote(currentUserId,
                                reminder.animal.animalId,
                                reminder.place.placeId,
                                "Request an Appointment",
                                reminder.description,
                                reminder.place.name,
                                calendar.getTime(),
                                Note.RepeatFrequency.None,
                                "",
                                true,
                                null,
                                null);

                        // A returned note with no errors counts as success. Anything else shows
                        // the failure toast.
                        if (note != null && note.errors == null) {

                            // The device calendar entry is only added when calendar write
                            // permission is already granted. The note is saved locally either way.
                            if (hasPermission(Manifest.permission.WRITE_CALENDAR)) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    note.AddorUpdateInCalendar(EditPetsActivity.this);
                                }

                            }

                            dbAdapter.save(note);

                            //Need to send this message back to the UI thread for display.
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(EditPetsActivity.this, "Reminder successfully created!", Toast.LENGTH_LONG).show();
                                        }
                                    });

                        } else {
                            new Handler(Looper.getMainLooper())
                                    .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(EditPetsActivity.this, "Reminder failed to create, please try again", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }

                        if (progressDialog != null) progressDialog.hide();

                    }

                }).start();

            }

        });
        builder.k("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                if (dialog != null) dialog.dismiss();

            }
        });

        builder.u();

    }

    private void showShareDialog() {

        // Prefilled with the signed-in user's address, which the user can change before sending.
        final ClearableEditText emailAddress = createEmailField(this);
        emailAddress.setText(currentUser != null ? currentUser.emailAddress : "");

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .s("Share Medical Records")
                .j(String.format("Email Medical Records for %s", animal.firstName))
                .t(emailAddress)
                .p("Send", null)
                .k("Cancel", null)
                .a();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface aDialog) {

                AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                        EditPetsActivity.this.getString(R.string.ga_share_medical_records_action),
                        EditPetsActivity.this.getString(R.string.ga_dialog_shown_action));

                Button button = dialog.e(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String email = String.valueOf(emailAddress.getText()); //May be a user's email or newly provided email address.

                        // Checked against Android's standard email pattern. For example, "name@"
                        // fails, shows a toast and leaves the dialog open for correction.
                        boolean invalidEmail = !Patterns.EMAIL_ADDRESS.matcher(email).matches();

                        if (invalidEmail) {
                            Toast toast = Toast.makeText(EditPetsActivity.this, String.format("'%s' is an invalid email address.", email), Toast.LENGTH_LONG);
                            // A text toast can return a null view, in which case the message is
                            // shown without centering.
                            TextView message = toast.getView() != null ? (TextView)toast.getView().findViewById(android.R.id.message) : null;

                            if (message != null) message.setGravity(Gravity.CENTER);
                            toast.show();

                        } else {
                            // The dialog closes only after the requests have been started with a
                            // valid address.
                            emailMedicalRecords(email);
                            aDialog.dismiss();
                        }
                    }

                });
            }

        });
        dialog.show();

    }

    private void showPhotoDialog() {

        AnalyticsTracker.trackEvent(this, getString(R.string.ga_add_edit_pet_category) , "Pet Profile Image Dialog" , "Show Dialog");

        // Pets with a photo get the edit option list, others the upload list. Cases 2 and 3 read
        // animal.image.highResURL, so they depend on those rows being offered only when hasImage
        // is true.
        boolean hasImage = animal != null && animal.image != null && !TextUtils.isEmpty(animal.image.highResURL);

        new f_2.d_2(this)
                .d("\nAdd a photo for your pet")
                .f(hasImage ? R.array.editPhotoOptions : R.array.uploadPhotoOptions)
                .i(getResources().getColor(R.color.purple))
                .j(e_2.END)
                .h(new f_2.h_2() {
                    @Override
                    public void a(f_2 dialog, View view, int which, CharSequence text) {

                        // which is the index of the chosen row: 0 camera, 1 gallery, 2 view, 3
                        // edit.
                        switch (which) {

                            case 0: {

                                // Without camera permission, code 102 is requested, and
                                // onRequestPermissionsResult launches the camera once it is
                                // granted. Below M the compat call is used.
                                if (!hasPermission(Manifest.permission.CAMERA)) {

                                    //Request permission for accessing device camera.
                                    String[] permissions = {Manifest.permission.CAMERA};
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        requestPermissions(permissions, 102);

                                    }
                                    else {
                                        ActivityCompat.requestPermissions(EditPetsActivity.this, permissions, 102);
                                    }

                                } else {

                                    EditPetsActivity.this.launchCamera();

                                }

                                AnalyticsTracker.trackEvent(EditPetsActivity.this , getString(R.string.ga_add_edit_pet_category),
                                        "Pet Profile Image Dialog" , "Upload Image from Camera");


                                // The dialog closes whether the camera opened or a permission
                                // request went out.
                                dialog.dismiss();

                                break;
                            }

                            case 1: {

                                // Same pattern for storage with code 103. The gallery opens here
                                // only when permission is already held; otherwise it opens from
                                // onRequestPermissionsResult.
                                if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) { //Request permission for reading external storage.
                                    String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(permissions, 103);
                                    else
                                        ActivityCompat.requestPermissions(EditPetsActivity.this, permissions, 103);

                                }
                                else { //Permission is granted, open gallery for user to select an image.

                                    Intent intent = new Intent(Intent.ACTION_PICK);       //Open the Gallery Picker.
                                    intent.setType("image/*");
                                    startActivityForResult(Intent.createChooser(intent,
                                            "Choose a picture to use for your pet"),
                                            11);
                                    AnalyticsTracker.trackEvent(EditPetsActivity.this ,
                                            getString(R.string.ga_add_edit_pet_category),
                                            "Pet Profile Image Dialog" , "Upload Image from Gallery");

                                }

                                dialog.dismiss();

                                break;
                            }

                            case 2: {

                                // Opens the photo URL in any app that can view images. When none
                                // resolves, WebViewActivity shows the URL instead.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.parse(animal.image.highResURL), "image/*");

                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    startActivity(intent);
                                } else {
                                    //No app to handle the image viewing, so let's open a web view to display it.
                                    Intent miIntent = new Intent(getApplicationContext(), WebViewActivity.class);
                                    miIntent.putExtra("URL", animal.image.highResURL);

                                    startActivity(miIntent);
                                }
                                AnalyticsTracker.trackEvent(EditPetsActivity.this ,
                                        getString(R.string.ga_add_edit_pet_category),
                                        "Pet Profile Image Dialog" , "View Image");

                                dialog.dismiss();
                                break;

                            }

                            case 3: {

                                // Passes the current photo's URL to editImage. This case leaves
                                // the dialog open.
                                final Uri imageUri = Uri.parse(animal.image.highResURL);
                                editImage(imageUri);
                                AnalyticsTracker.trackEvent(EditPetsActivity.this ,
                                        getString(R.string.ga_add_edit_pet_category),
                                        "Pet Profile Image Dialog",
                                        "Edit Image");
                                break;
                            }

                        }
                    }
                })
                .m();

    }

    private void launchCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File imageFile = getCameraImageFile();

        // Get the content URI for the image file
        Uri imageUri = FileProvider.getUriForFile(getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider", imageFile);

        // Add the URI so the camera can store the image
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Launch the camera activity
        startActivityForResult(cameraIntent, 10);

    }

    //endregion


    //region Services and Tasks

    private void removeAnimal(final long animalId) {

        // Without a connection, no request is sent.
        if (!hasConnection()) return;

        setProgressBarIndeterminateVisibility(true);

        //Delete this animal from our database and the API.
        ApiClient.getService()
                .removeUserAnimal(currentUserId, animalId)
                .enqueue(new Callback<Animal>() {
                    @Override
                    public void onResponse(Call<Animal> call, Response<Animal> response) {
                        // The animal in the response body identifies what the server removed;
                        // local cleanup uses that id.
                        if (response.isSuccessful()) {
                            Animal animal = response.body();
                            if (animal != null) {
                                // Removes the first matching pet from the user's list and stops at
                                // once. Stopping also avoids continuing a for-each after removing
                                // from the same list.
                                for (Animal miAnimal : currentUser.animals) {
                                    if (miAnimal.animalId == animal.animalId) {
                                        currentUser.animals.remove(miAnimal);
                                        break;
                                    }
                                }

                                Animal animal2 = (Animal) dbAdapter.getById(new Animal(), animal.animalId);
                                if (animal2 != null) {

                                    // Up to 50 notes for the pet have their alarms and calendar
                                    // events removed before the row is deleted, while they can
                                    // still be looked up by this animal id.
                                    List<Note> notes = dbAdapter.getNotes(animal2.animalId, 50);   //Reminders for this animal.
                                    for (Note note : notes) {

                                        note.DeleteReminderAlarms(getApplicationContext());
                                        note.DeleteCalendarEvent(getApplicationContext());
                                    }

                                    dbAdapter.delete(animal2);
                                }
                            }

                            setProgressBarIndeterminateVisibility(false);

                            Toast.makeText(getApplicationContext(), EditPetsActivity.this.animal.firstName + " has been removed.", Toast.LENGTH_SHORT).show();

                            // Go back to the main card activity by default
                            Intent intent = new Intent(EditPetsActivity.this.getApplicationContext(), PetsFragmentActivity.class);
                            // The result carries the removed id and EXTRA_IS_DELETED so
                            // PetsFragmentActivity can update its list.
                            intent.putExtra("animalId", animalId);
                            intent.putExtra(EXTRA_IS_DELETED, true);

                            setResult(RESULT_OK, intent);

                            finish();
                        } else {
                            setProgressBarIndeterminateVisibility(false);
                            Toast.makeText(getApplicationContext(), "Unable to remove pet, please try again later.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Animal> call, Throwable t) {
                        // Failures go to the superclass handler with this screen's tag.
                        EditPetsActivity.this.handleRequestFailure("EditPetsActivity - RemoveUserAnimal", t);
                    }
                });
    }

    private void reactivateAnimal2(final long animalId) {

        // Reloads the session first when the stored token is empty or expired.
        if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isTokenExpired(this.getApplicationContext())) {
            PetPartnerActivity.reloadSession(this);
        }

        AnimalRepository repo = new AnimalRepository();
        repo.reactivateAnimal(String.valueOf(animalId), new Callback<g0>() {
            @Override
            public void onResponse(Call<g0> call, Response<g0> response) {

                if (response.isSuccessful()) {

                    // The message uses the animal field, which is set because the reactivate
                    // dialog requires it.
                    Toast.makeText(getApplicationContext(), animal.firstName + " has been reactivated", Toast.LENGTH_LONG).show();

                    //Go back to the main fragment activity by default.
                    Intent intent = new Intent(getApplicationContext(), PetsFragmentActivity.class);
                    // Returns the reactivation flag and this screen's animal id, then closes.
                    intent.putExtra(EXTRA_ANIMAL_REACTIVATED, true);
                    intent.putExtra("animalId", EditPetsActivity.this.animalId);

                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(), "Reactivation failed, please try again later", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<g0> call, Throwable t) {
                Toast.makeText(getApplicationContext(), "Reactivation failed, please try again later", Toast.LENGTH_LONG).show();
                CrashLogger.error(getClass(), "Failed to reactivate animal");
            }

        });

    }
    //endregion

    //region Save related methods

    private void saveAnimal(final long animalId) {

        // Offline: a dialog explains it and nothing is saved.
        if (!isNetworkAvailable()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.r(R.string.no_network_connection_title);
            builder.i(R.string.no_network_connection_message);
            builder.p("Ok", null);
            builder.u();
            return;

        }

        // Only one save can run. While a task is pending or running, another tap does nothing.
        if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED || saveTask.isCancelled()) {

            EditText descField = (EditText) findViewById(R.id.editText_editpets_fullname);
            String name = descField.getText().toString();

            // The name is split on single spaces: the first word becomes the first name and the
            // rest the last name. "Sir Fluffy Pants" gives "Sir" and "Fluffy Pants". Text that
            // starts with a space gives an empty first name, and the error dialog below is shown.
            String [] parts = name.split(" ");
            String firstName = parts[0];
            String lastName = "";

            if (parts.length > 1){

                for (int i=1; i<parts.length; i++) {

                    lastName += parts[i] + " ";

                }
                lastName = lastName.trim();
            }

            if (!TextUtils.isEmpty(firstName)) {

                EditText birthDateField = (EditText) findViewById(R.id.editText_editpets_birthdate);
                String birthDate = birthDateField.getText().toString();
                Date date = null;

                if (!TextUtils.isEmpty(birthDate)) {

                    // Parses the long form that onDateSelected writes (month name, day, comma,
                    // four-digit year) in the US locale, so month names stay in English on every
                    // device.
                    SimpleDateFormat format = new SimpleDateFormat("MMMM d, yyyy" , Locale.US);
                    try {
                        date = format.parse(birthDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }

                AnimalDTO dto = new AnimalDTO(animalId);
                dto.firstName = firstName;
                dto.lastName = lastName;
                dto.species = species;
                dto.gender = gender;
                dto.birthDateTime = date;

                EditText breedField = (EditText) findViewById(R.id.editText_editpets_breed);
                dto.breed = breedField.getText().toString();

                EditText weightField = (EditText) findViewById(R.id.editText_editpets_weight);
                String weight = weightField.getText().toString();
                // An empty field leaves the DTO's default weight. Otherwise the text must be a
                // plain number such as 12.5.
                if (!TextUtils.isEmpty(weight))
                    dto.weight = Double.parseDouble(weight);

                dto.food = ((EditText) findViewById(R.id.editText_editpets_food)).getText().toString();
                dto.microchipNumber = ((EditText) findViewById(R.id.editText_editpets_microchip)).getText().toString();
                dto.rabiesTagNumber = ((EditText) findViewById(R.id.editText_editpets_rabies)).getText().toString();
                dto.additionalNotes = ((EditText) findViewById(R.id.editText_editpets_notes)).getText().toString();
                dto.catchPhrase = ((EditText) findViewById(R.id.editText_editpets_catchphrase)).getText().toString();

                // Kept in the field so that AnimalSaveTask.onPostExecute can dismiss it.
                progressDialog = ProgressDialog.show(this, "", "Saving Info...", true);

                saveTask = new AnimalSaveTask(this);
                saveTask.execute(dto);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.s("Unable to Submit Info");
                builder.j("You must enter your pet's name.");
                builder.p("Ok", null);
                builder.u();

            }
        }

    }

    private AlertDialog createUnsavedChangesDialog() {

        //This dialog is only presented if user changes existing data.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditPetsActivity.this);
        // Yes rebuilds the DTO from the form and submits it; the save task closes the screen on
        // success. No closes the screen and discards the edits.
        return builder.s("Unsaved Changes Detected").j("Would you like to save these changes before going back?")
                .p("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.trackEvent(EditPetsActivity.this, getString(R.string.ga_add_edit_pet_category), "Unsaved changes" ,
                                "Save Changes Selected");
                        submitAnimal(editProfileFragment.buildAnimalDTO(animalId));

                    }
                }).k("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsTracker.trackEvent(EditPetsActivity.this, getString(R.string.ga_add_edit_pet_category),
                                "Unsaved changes", "Dismiss Changes Selected");
                        finish();
                    }
                }).a();

    }

    private boolean hasChanges(AnimalDTO dto, Animal animal) {

        // Checks field by field and returns on the first difference. equals is called on the DTO's
        // strings, so those must be non-null; a null on the animal side counts as a change.
        if (imageChanged) return true;
        if (!dto.firstName.equals(animal.firstName)) return true;
        if (!dto.lastName.equals(animal.lastName)) return true;
        if (!dto.breed.equals(animal.breed)) return true;
        if (!dto.gender.equals(animal.gender)) return true;
        if (!dto.species.equals(animal.species)) return true;
        if (!dto.microchipNumber.equals(animal.microchipNumber)) return true;
        if (!dto.rabiesTagNumber.equals(animal.rabiesTagNumber)) return true;
        if (!dto.additionalNotes.equals(animal.additionalNotes)) return true;
        if (!dto.catchPhrase.equals(animal.catchPhrase)) return true;
        if (dto.weight != animal.weight) return true;
        if (!dto.food.equals(animal.food)) return true;

        // Returned only when every compared field matches and no new photo is pending.
        return false;
    }

    //endregion

    //region Reminders

    private void loadReminders() {

        ApiClient.getService()
                .getAnimalReminders(animal.animalId)
                .enqueue(new Callback<List<Reminder>>() {

                    @Override
                    public void onResponse(Call<List<Reminder>> call, Response<List<Reminder>> response) {
                        if (response.isSuccessful()) {

                            final List<Reminder> responseList = response.body();
                            // An empty list from the server leaves the cached reminders and the
                            // tab unchanged.
                            if (!responseList.isEmpty()) {

                                for (Reminder r : responseList) {
                                    // The server's reminders do not carry the animal object, so
                                    // each one gets it here. Saving and the reminder dialogs read
                                    // reminder.animal.
                                    r.animal = animal; // Manually set deserialized animal object.
                                }

                                //Save the updated list in the database.
                                saveReminders(responseList);

                                // The field list is changed in place, not replaced, so anything
                                // holding this list sees the new contents.
                                reminders.clear();
                                reminders.addAll(responseList);

                                Collections.sort(reminders, reminderComparator);
                                collectPlaceIds();

                                invalidateOptionsMenu(); //Show share medical records item.

                                // animal.reminders exists because onCreate creates it before
                                // loadAllData can run.
                                animal.reminders.clear(); //Removes old reminders
                                animal.reminders.addAll(reminders);

                                //This statement should present an updated list of reminders to user
                                pagerAdapter.setReminders(reminders);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Reminder>> call, Throwable t) {
                        //Do nothing

                    }
                });
    }

    private void saveReminders(List<Reminder> reminders) {

        // If an earlier save is pending or running, this list is not written to the database; the
        // caller still updates the in-memory list.
        if (reminderTask == null || reminderTask.getStatus() == AsyncTask.Status.FINISHED || reminderTask.isCancelled()) {

            reminderTask = new ReminderSaveTask();
            // The list and the animal are passed in this order, which ReminderSaveTask reads by
            // index.
            reminderTask.execute(reminders, animal);
        }

    }

    private void collectPlaceIds() {

        // With no reminders, placeIds keeps its previous value, null at first, so emailing records
        // then sends nothing.
        if (reminders != null && reminders.size() > 0) {

            // Rebuilt from scratch each time, with duplicates and ids of zero or below skipped.
            // Reminders at places 4, 4 and 9 give [4, 9].
            placeIds = new ArrayList<Long>();

            for (Reminder r : reminders) {

                if (r.place != null && r.place.placeId > 0 && !placeIds.contains(r.place.placeId)) {
                    placeIds.add(r.place.placeId);
                }

            }
        }

    }

    //endregion

    //region Prescriptions

    private void loadPrescriptions() {

        ApiClient.getService()
                .getAnimalPrescriptions(animal.animalId)
                .enqueue(new Callback<List<Prescription>>() {

                    @Override
                    public void onResponse(Call<List<Prescription>> call, Response<List<Prescription>> response) {
                        if (response.isSuccessful()) {

                            final List<Prescription> responseList = response.body();
                            // An empty list from the server leaves the cached prescriptions
                            // unchanged.
                            if (!responseList.isEmpty()) {

                                for (Prescription p : responseList) {
                                    p.animal = animal; // Manually set deserialized animal object.
                                }

                                prescriptions.clear();
                                prescriptions.addAll(responseList);

                                //Save the updated list in the database.
                                savePrescriptions(new ArrayList<Prescription>(prescriptions));

                                // Sorting happens after the copy, so the database gets the
                                // server's order and the screen gets newest first.
                                Collections.sort(prescriptions, prescriptionComparator);

                                //This statement should present an updated list of prescriptions to user
                                pagerAdapter.setPrescriptions(prescriptions);

                                // animal.prescriptions exists because onCreate creates it before
                                // loading.
                                animal.prescriptions.clear(); //Removes old prescriptions
                                animal.prescriptions.addAll(prescriptions);

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Prescription>> call, Throwable t) {
                        //Do nothing
                    }
                });
    }

    private void savePrescriptions(List<Prescription> prescriptions) {

        if (prescriptionTask == null || prescriptionTask.getStatus() == AsyncTask.Status.FINISHED || prescriptionTask.isCancelled()) {

            prescriptionTask = new PrescriptionSaveTask();
            prescriptionTask.execute(prescriptions, animal);
        }

    }

    //endregion

    //region Lab Panels

    /**
     * Gets lab panel data specific to the selected animal.
     */
    private void loadLabPanels() {
        AnimalRepository repository = new AnimalRepository();
        // Uses the screen's animalId field for the request and to stamp each returned panel.
        repository.fetchAnimalLabPanels(animalId, new Callback<List<LabPanel>>() {
            @Override
            public void onResponse(Call<List<LabPanel>> call, Response<List<LabPanel>> response) {
                if (response.isSuccessful() && response.body() != null) {

                    // Unlike reminders and prescriptions, the stored panels are cleared and
                    // replaced by whatever the server returns, even an empty list.
                    dbAdapter.clearLabPanels(animal);
                    List<LabPanel> labPanels = response.body();
                    for (LabPanel panel : labPanels) {
                        // Each panel is marked as coming from the server and tied to the requested
                        // animal before it is saved.
                        panel.setExistsOnServer(true);
                        panel.setAnimalId(animalId); //Assign the animal id of the request.
                        dbAdapter.save(panel);
                    }

                    // The first time panels arrive for a pet whose flag hides them, the flag is
                    // cached and the whole view is rebuilt. setAdapter(null) detaches the old
                    // adapter, and setupViews creates a new one from the updated animal.
                    if(!labPanels.isEmpty() && animal != null && !animal.showLabPanels()){
                        animal.saveAdditionalDataToCache(dbAdapter, true);

                        //Refresh the page to include the new tab.
                        pagerAdapter = null;
                        viewPager.setAdapter(null);
                        setupViews();
                        pagerAdapter.notifyDataSetChanged();
                    }

                    if(!labPanels.isEmpty()){
                        // Sorted newest first and handed to the current adapter, which is the
                        // rebuilt one when the block above ran.
                        Collections.sort(labPanels, labPanelComparator);
                        pagerAdapter.setLabPanels(labPanels);
                    }

                    // The local copy is refreshed after all the panel rows are written.
                    dbAdapter.refreshLabPanels(animal);

                }
            }

            @Override
            public void onFailure(Call<List<LabPanel>> call, Throwable t) {
                // Failure shows a toast and logs to both the crash logger and analytics, including
                // the throwable's message.
                Toast.makeText(getApplicationContext(),
                        "Unable to retrieve Lab Panel data, please try again later", Toast.LENGTH_SHORT).show();
                CrashLogger.error(getClass(), "Failed to fetch lab panel data for animal");
                AnalyticsTracker.trackError(EditPetsActivity.this.getLocalClassName(), "Failed to retrieve lab panel data for animal.\nMessage from throwable: " + t.getMessage());
            }
        });
    }

    //endregion

    public void saveEdits(long animalId){

        // The fragment collects and submits the form.
        editProfileFragment.submitPet(animalId);

        // Sets OK with no data right away. A successful AnimalSaveTask then replaces it with an
        // intent that carries the saved id.
        setResult(RESULT_OK);

    }

    public void submitAnimal(AnimalDTO dto) {

        // A null DTO means the form could not be turned into one, so the user is asked to retry.
        if (dto == null) {
            Toast.makeText(this, "Something went wrong, please try again shortly.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!isNetworkAvailable()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.r(R.string.no_network_connection_title);
            builder.i(R.string.no_network_connection_message);
            builder.p("Ok", null);
            builder.u();
            return;

        }

        // Same single-save guard as saveAnimal. The progress dialog is stored so the task can
        // dismiss it.
        if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED || saveTask.isCancelled()) {

            progressDialog = ProgressDialog.show(this, "", "Saving Info...", true);

            saveTask = new AnimalSaveTask(this);
            saveTask.execute(dto);
        }

    }

    //region AsyncTasks

    //Adds or updates an animal's information.
    private static class AnimalSaveTask extends AsyncTask<Object, Object, Boolean> {

        /**
         * The class is static so it holds no hidden reference to an activity. The activity is a
         * plain field that attachActivity swaps after a configuration change, and currentUser,
         * currentUserId and dbAdapter must be static on the superclass for this class to use them.
         */
        private boolean isNewAnimal = false;
        /**
         * Read by onCreate to decide whether a reattached task still needs the progress dialog.
         */
        private boolean saveComplete = false;
        private Animal savedAnimal = null;
        private AnimalDTO animalDto = null;
        private ImageLinks imageLinks = null;

        EditPetsActivity activity = null;
        AnimalSaveTask(EditPetsActivity activity) {
            attachActivity(activity);
        }
        void attachActivity(EditPetsActivity activity) {
            this.activity = activity;
        }

        @Override
        protected Boolean doInBackground(Object... parameters) {

            // parameters[0] must be the AnimalDTO. An id of zero or below means the pet is added
            // rather than updated.
            animalDto = (AnimalDTO) parameters[0];
            isNewAnimal = animalDto.animalId <= 0;

            // Reloads the session when no user is loaded yet.
            if (currentUser == null || currentUserId < 0) {
                PetPartnerActivity.reloadSession(activity);
            }

            PetPartnerApi2 api2 = new PetPartnerApi2();

            // Both API calls block, which is why they run in doInBackground.
            if (!isNewAnimal) {

                AnalyticsTracker.trackEvent(activity.getApplicationContext(), activity.getString(R.string.ga_add_edit_pet_category),
                        activity.getString(R.string.ga_pet_updated_action),
                        String.valueOf(currentUserId));

                savedAnimal = api2.updateAnimal(animalDto);
            } else {

                if (origin != null) {
                    AnalyticsTracker.trackEventWithValue(activity.getApplicationContext(), activity.getString(R.string.ga_add_edit_pet_category),
                            activity.getString(R.string.ga_pet_added_action),
                            "from " + origin, 1L);
                }
                AnalyticsTracker.trackEvent(activity.getApplicationContext(), activity.getString(R.string.ga_add_edit_pet_category),
                        activity.getString(R.string.ga_pet_added_action),
                        String.valueOf(currentUserId));

                savedAnimal = api2.addAnimal(currentUserId, animalDto);

            }

            // The photo is uploaded only after the pet is saved, because the upload needs the
            // pet's id. For a new pet that id exists only now.
            if (savedAnimal != null && savedAnimal.errors == null) {

                if (activity.imageChanged) {

                    imageLinks = api2.uploadImage(activity.selectedImage,
                            PetPartnerApi2.EntityType.Animal, savedAnimal.animalId);

                    AnalyticsTracker.trackEvent(activity.getApplicationContext(), "Edit Pet",
                            "Completed Profile Rows", "Photo");

                    // When the upload returns nothing, the result is false even though the pet was
                    // saved. onPostExecute then reaches the generic "Unable to Update Info"
                    // dialog, since savedAnimal has no errors.
                    if (imageLinks == null) return false;
                    if(activity.selectedImage != null){
                        // After a successful upload the selected bitmap is recycled and the flag
                        // cleared, so a later save does not upload it again.
                        activity.selectedImage.recycle();
                    }
                    activity.imageChanged = false;
                }

            }

            return savedAnimal != null && savedAnimal.errors == null;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            //Activity not attached, will update when it is attached
            if (activity == null) {
                // No screen is attached, so only completion is recorded.
                saveComplete = true;
                return;
            }

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            activity.setSupportProgressBarIndeterminateVisibility(false);

            if (result && savedAnimal != null) {

                // The returned image links are stored locally and attached to the pet before the
                // pet is cached.
                if (imageLinks != null) {
                    //Save the image links object locally if not null
                    dbAdapter.save(imageLinks);
                    savedAnimal.image = imageLinks;
                }

                // New pets are cached with additional data that says they have no lab panels.
                if(isNewAnimal){
                    savedAnimal.additionalData = new AnimalAdditionalData();
                    savedAnimal.additionalData.hasLabPanels = false;
                }
                dbAdapter.save(savedAnimal);

                // Only a newly added pet is appended to the user's list; an updated one is already
                // in it.
                if (animalDto.animalId <1) {
                    currentUser.animals.add(savedAnimal);
                }

                //Go back to the main fragment activity by default.
                Intent intent = new Intent(activity.getApplicationContext(), PetsFragmentActivity.class);
                intent.putExtra("animalId", savedAnimal.animalId);

                // Returns the saved id to the caller and closes the screen.
                activity.setResult(RESULT_OK, intent);
                activity.finish();

            } else if (savedAnimal != null && savedAnimal.errors != null) {

                // Server validation errors are shown to the user as the server wrote them.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.j(savedAnimal.errors.errorMessage);
                builder.p("Ok", null);
                builder.u();

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.s("Unable to Update Info");
                builder.j("Please try again in a moment");
                builder.p("Ok", null);
                builder.u();
            }

            // Marked complete after handling, so onCreate does not show a progress dialog for a
            // finished task.
            saveComplete = true;
        }

        @Override
        protected void onCancelled() {
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(false);
            }
        }

        @Override
        protected void onPreExecute() {

            // Reset at the start so a reused reference reads as unfinished until onPostExecute
            // runs.
            saveComplete = false;
            if (activity != null) {
                activity.setSupportProgressBarIndeterminateVisibility(true);
            }
        }
    }


    private static class ReminderSaveTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<Reminder> reminders = new ArrayList<Reminder>();
        private Animal animal = null;

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Object... parameters) {

            // The list must be at index 0 and the animal at index 1, matching saveReminders.
            reminders = (ArrayList<Reminder>) parameters[0];
            animal = (Animal)parameters[1];

            //Clear and save all reminders for this animal

            dbAdapter.clearReminders(animal);

            // The animal's stored reminders are cleared, each one saved again, and the animal
            // refreshed, all off the main thread.
            for(Reminder item : reminders) {

                dbAdapter.save(item);

            }

            dbAdapter.refreshReminders(animal);

            return true;
        }

    }


    private static class PrescriptionSaveTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<Prescription> prescriptions = new ArrayList<Prescription>();
        private Animal animal = null;

        @SuppressWarnings("unchecked")
        @Override
        protected Boolean doInBackground(Object... parameters) {

            // Same order as savePrescriptions: the list at index 0, the animal at index 1.
            prescriptions = (ArrayList<Prescription>) parameters[0];
            animal = (Animal)parameters[1];

            //Clear and save all prescriptions for this animal

            dbAdapter.clearPrescriptions(animal);

            // Iterates a copy of the list passed in.
            for(Prescription prescription : new ArrayList<Prescription>(prescriptions)) {

                dbAdapter.save(prescription);

            }

            // Refreshes the animal's prescriptions after all rows are written.
            dbAdapter.refreshPrescriptions(animal);

            return true;
        }

    }

    //endregion

    //region Listener Callbacks

    @Override
    public void onCancelled() {

        // Cancelling in the edit fragment closes the screen without saving.
        finish();

    }


    @Override
    public void onRemovePet(long animalId) {

        // Removal requested from the edit fragment calls removeAnimal directly, without the
        // confirmation dialog.
        removeAnimal(animalId);

    }

    @Override
    public void onReminderClicked(final Reminder reminder) {

        // Only reminders of an active pet that have a known place can be acted on; other taps do
        // nothing.
        if (animal != null && !animal.isInactive() && reminder != null && reminder.place != null) {

            AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                    EditPetsActivity.this.getString(R.string.ga_share_health_service_reminder_action),
                    "Health Service Clicked - Dialog Opened");

            AlertDialog.Builder builder = new AlertDialog.Builder(EditPetsActivity.this);
            builder.s("Request an appointment from reminder for " + reminder.description + "?");
            builder.p("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    // reminder.animal is also needed here; loadReminders sets it for reminders
                    // that came from the server.
                    if (reminder == null || reminder.place == null || reminder.animal == null) return;

                    Intent intent = new Intent(EditPetsActivity.this, RequestAppointmentActivity.class);
                    // The service name is always "Vaccination", and the reminder's description is
                    // passed along with the place and pet ids.
                    intent.putExtra("providerServiceName", "Vaccination");
                    intent.putExtra("reminderDescription", reminder.description);
                    intent.putExtra("placeId", reminder.place.placeId);
                    intent.putExtra("selectedAnimalId", reminder.animal.animalId);
                    intent.putExtra("isRebooking", true);

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_share_health_service_reminder_action),
                            "Request Appointment Started from Reminder");
                    ActivityLauncher.launchForPlace(EditPetsActivity.this, reminder.place, intent);

                }
            });
            builder.k("Maybe Later", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    if (dialog != null) dialog.dismiss();

                    // "Maybe Later" offers a one-week follow-up reminder instead.
                    showReminderDialog(reminder);

                    AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                            EditPetsActivity.this.getString(R.string.ga_share_health_service_reminder_action),
                            EditPetsActivity.this.getString(R.string.ga_cancel_action));

                }
            });
            builder.u();

        }
    }

    @Override
    public void onPrescriptionRefillRequested(Prescription prescription) {

        if (animal != null && !animal.isInactive() && prescription != null && prescription.place != null) {

            // A prescription flagged against refills stops here with a toast.
            if (prescription.doNotAllowRefillRequests) {
                Toast.makeText(this, String.format("%s does not allow refill requests.", prescription.description),
                        Toast.LENGTH_LONG).show();
                return;
            }

            //The provider has to be known locally before a refill can be requested.
            if (dbAdapter.getById(new Place(), prescription.place.placeId) == null) {
                Toast.makeText(this, String.format("%s is not listed as a provider. Please add this provider then try again.",
                        prescription.place.name), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(this, RequestAppointmentActivity.class);
            intent.putExtra("prescriptionId", prescription.prescriptionId);
            intent.putExtra("placeId", prescription.place.placeId);
            intent.putExtra("isRebooking", true);

            AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_add_edit_pet_category),
                    getString(R.string.ga_prescription_action),
                    "Request Appointment Started from Reminder");
            // Starts the request screen for this prescription and place as a rebooking, with
            // request code 4.
            startActivityForResult(intent, 4);
        }
    }

    @Override
    public void onLabPanelClicked(LabPanel panel) {

        Intent intent = new Intent(getApplicationContext(), LabPanelTestResultsActivity.class);
        // The panel is passed whole as an extra, so LabPanel must be a type that putExtra accepts.
        intent.putExtra("selected-lab-panel", panel);
        intent.putExtra("animalId", animalId);
        startActivity(intent);

    }

    @Override
    public void onDateSelected(int year, int month, int day) {
        try {

            // Set before parsing, so even a date that fails to parse counts as a change for the
            // back prompt.
            dataChanged = true;

            EditText birthdateID = (EditText) findViewById(R.id.editText_editpets_birthdate);
            String dateString = String.valueOf(year) + "/" + String.valueOf(month) + "/" + String.valueOf(day);
            // The parts are joined with slashes, parsed with single-letter M and d so that values
            // without leading zeros parse, and then rewritten in the long form that saveAnimal
            // parses. The month is used as it arrives.
            SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d" , Locale.US);
            Date date = format.parse(dateString);

            format.applyPattern("MMMM d, yyyy");
            birthdateID.setText(format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    //endregion

    //region AnimalRoutes calls
    private void emailMedicalRecords(String emailAddress) {

        // Reloads the session first when the stored token is empty or expired, so the repository
        // below gets the current token.
        if (PetPartnerActivity.accessToken.isEmpty() || PetPartnerActivity.isTokenExpired(getApplicationContext())) {
            PetPartnerActivity.reloadSession(this);
        }

        // No reminder places means no request is sent and no analytics event is logged.
        if (placeIds != null && !placeIds.isEmpty()) {
            final String email = emailAddress;
            UserRepository repo = new UserRepository(accessToken);

            // A one-element array lets the anonymous callbacks write the flag, since captured
            // locals must be effectively final. It is shared by every place id.
            final boolean[] requestFailed = {false};
            // Callbacks still to arrive; the one that brings it to zero shows the message.
            final int[] remaining = {placeIds.size()};

            //Vaccination records are sent to each place id.
            for (final Long placeId : placeIds) {

                // Each place gets its own callback, but all of them share requestFailed and
                // remaining, so one message covers the whole batch.
                Callback<g0> callback = new Callback<g0>() {

                    @Override
                    public void onResponse(Call<g0> call, Response<g0> response) {

                        // The outcome message is shown only by the last callback to arrive.
                        boolean lastRequest = --remaining[0] == 0;

                        if (response.isSuccessful()) {

                            // Example with three places where the second fails: 3 to 2 success and
                            // no message, 2 to 1 failure sets the flag, 1 to 0 success sees the
                            // flag and shows the failure message once.
                            if (lastRequest && !requestFailed[0]) {
                                showMessage(String.format("Vaccination records sent to '%s'", email));

                            } else if (lastRequest && requestFailed[0]) {
                                showMessage(String.format("Vaccination records failed to send to '%s', please try again.", email));

                            }

                        } else {

                            // A non-success response sets the flag before the last check, so the
                            // final message reports failure whichever callback comes last.
                            requestFailed[0] = true;
                            if (lastRequest) {
                                showMessage(String.format("Vaccination records failed to send to '%s', please try again.", email));
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<g0> call, Throwable t) {

                        // A network failure also counts toward the total, so the batch still ends
                        // with one message.
                        boolean lastRequest = --remaining[0] == 0;

                        requestFailed[0] = true;
                        if (lastRequest) {
                            showMessage(String.format("Vaccination records failed to send to '%s', please try again.", email));
                        }
                    }

                    // Centers the text when the toast exposes its message view, the same way the
                    // share dialog does.
                    void showMessage(String message) {
                        Toast toast = Toast.makeText(EditPetsActivity.this, message, Toast.LENGTH_LONG);
                        TextView message2 = toast.getView() != null ? (TextView) toast.getView().findViewById(android.R.id.message) : null;

                        if (message2 != null) message2.setGravity(Gravity.CENTER);
                        toast.show();
                    }
                };

                // All ids are sent as strings, one call per place with the same email, user and
                // pet.
                repo.emailMedicalRecords(callback, email, String.valueOf(currentUserId),
                        String.valueOf(placeId),
                        String.valueOf(animalId));
            }


            // Logged when the requests are queued, before any of them returns.
            AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                    EditPetsActivity.this.getString(R.string.ga_share_medical_records_action),
                    "Records Emailed");

            // A separate event marks that the records went to the signed-in user's own address.
            if (currentUser != null && email.equals(currentUser.emailAddress)) {
                AnalyticsTracker.trackEvent(getApplicationContext(), EditPetsActivity.this.getString(R.string.ga_add_edit_pet_category),
                        EditPetsActivity.this.getString(R.string.ga_share_medical_records_action),
                        "Sent to User's Email Address");
            }
        }


    }
    //endregion

}
