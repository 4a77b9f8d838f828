/*
 * Screen that creates a new to-do for a pet or edits an existing one. onCreate reads the intent
 * extras, loads the note and pet from the local database and refreshes the user's active pets.
 * initViews then fills the form in one of four modes: an existing note, a title-only to-do, a
 * to-do preset from a title or the signup flow, or a blank form. Pickers, bottom sheets and child
 * activities write the user's choices into fields such as startDate, selectedFrequency and
 * followUpReminder, and saveNote validates these before it starts SaveNoteTask. The task saves to
 * the server and the local database, may upload a new photo, and on success returns the saved note
 * id and finishes; it is handed to the next instance across configuration changes through the
 * retained non-configuration instance and attachActivity.
 */
package com.galmezo.petpartner.view.activities;

import adapters.SelectableAdapter;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import bottomsheets.CustomFrequencyBottomSheet;
import bottomsheets.FollowUpReminderBottomSheet;
import bottomsheets.SelectFrequencyBottomSheet;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.models.db.ImageLinks;
import com.galmezo.petpartner.data.models.db.Note;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import com.galmezo.petpartner.data.repositories.ImageRepository;
import com.galmezo.petpartner.data.repositories.ToDoRepository;
import com.galmezo.petpartner.utils.providers.PhotoProvider;
import com.galmezo.petpartner.view.tabs.ToDosFragmentActivity;

import dialogs.MaterialDialog;
import dialogs.PopupGravity;

import gallery.PetGalleryAdapter;

import com.galmezo.petpartner.utils.CalendarHelper;
import helpers.DateUtil;
import com.galmezo.petpartner.utils.NotificationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import network.ApiCall;
import network.ApiResponse;

import views.ViewFader;

/**
 * Implements the three bottom-sheet listener interfaces, so picks of a frequency, a custom
 * frequency and a follow-up reminder arrive in this activity and update its fields and labels.
 */
public class EditNoteActivity extends PetPartnerActivity  implements SelectFrequencyBottomSheet.Listener,
        CustomFrequencyBottomSheet.Listener, FollowUpReminderBottomSheet.Listener
{
	/**
	 * Static, so the static SaveNoteTask can read and write it as well. A value above zero selects
	 * the edit path in saveNote, the task and analytics; anything else means a new to-do.
	 */
	private static long		noteId = -1;
	private Note			note = null;
	private long			animalId = -1;
	private Animal			animal = null;
	private boolean			hasNewImage = false;
	/**
	 * List position received from the caller; it is put in the result intent only when it is above
	 * -1.
	 */
	private int editedPosition = -1;
	
	/**
	 * Combined date and time of the to-do. It is null until one of the pickers sets it or an
	 * existing note loads it. The date picker replaces the whole value, while the time picker
	 * replaces only hour and minute.
	 */
	private Date startDate = null;
	/**
	 * Set from the selection returned by ListSelectionActivity under request code 1.
	 */
	private String selectedReminderType = "";
	/**
	 * Filled from the reminderTypes array on the first tap of the search icon, then reused on
	 * later taps.
	 */
	private ArrayList<String> choicesList = null;
	
	/**
	 * Static copy of the "origin" extra, read by SaveNoteTask.onPostExecute to decide whether to
	 * log analytics.
	 */
	private static String origin;
	
	private PetGalleryAdapter petAdapter = null;
    private RecyclerView petGallery = null;
    private ProgressDialog progressDialog2;
    /**
     * When true, the preset start date in the title flow comes from DateUtil.getLoyaltySpecialDate
     * instead of five days ahead.
     */
    private boolean			loyaltySpecial = false;
    /**
     * Repeat frequency for the to-do; null means it does not repeat. saveNote requires a start
     * date and time whenever this or followUpReminder is set.
     */
    private RecurringFrequency selectedFrequency;
	private RecurringFrequency followUpReminder;
	private EditText startDateEditText;
	private EditText startTimeEditText;
	private ImageView startDateClearIcon;
	private ImageView startTimeClearIcon;
	private ImageView frequencyClearIcon;
	private ImageView followUpClearIcon;
	private TextView followUpTextView;
	private TextView frequencyTextView;
	private SwitchCompat syncCalendarSwitch;
	private SwitchCompat sendConfirmSwitch;
	/**
	 * Mode flags read from the intent extras in onCreate and used by initViews to decide how the
	 * form is prefilled.
	 */
	private boolean signupFlow;
	private boolean insuranceReminder;
	private boolean titleOnly;
	private boolean createFromTitle;
	private RecurringFrequency initialFrequency;
	private String initialMessage;
	private String noteTitle;
	private NestedScrollView scrollView;
	/**
	 * The running or last save. It is returned from onRetainCustomNonConfigurationInstance so a
	 * recreated activity can reattach to it.
	 */
	private SaveNoteTask saveTask;
	
	/**
	 * Tapping the photo and tapping the camera icon open the same options dialog.
	 */
	private void onImageClicked(View view) {
		showPhotoOptions();
	}
	
	private void onCameraClicked(View view) {
		showPhotoOptions();
	}
	
	/**
	 * The index follows the order of the item array chosen in showPhotoOptions: 0 takes a photo, 1
	 * picks a file, 2 opens the current image, and 3 crops it. Cases 2 and 3 read
	 * note.image.highResURL, so they assume the note already has an image.
	 */
	private void onPhotoOptionSelected(MaterialDialog dialog, View view, int i, CharSequence charSequence) {
		switch (i) {
			case 0:
				// Without camera permission the camera is not launched here;
				// onRequestPermissionsResult calls launchCamera for code 102 once the user grants
				// it.
				if (!hasPermission(Manifest.permission.CAMERA)) {
					// 102: camera permission request
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 102);
					break;
				}
				launchCamera();
				break;
			case 1:
				Intent chooseFromFilesIntent = new Intent(Intent.ACTION_PICK);
				chooseFromFilesIntent.setType("image/*");
				// Request code 11 is handled in onActivityResult together with the camera and crop
				// codes.
				startActivityForResult(Intent.createChooser(chooseFromFilesIntent, "Choose a picture to add to this task"), 11);
				dialog.dismiss();
				break;
			case 2:
				openImageExternally();
				break;
			case 3:
				startCrop(Uri.parse(note.image.highResURL));
				break;
		}
        // Closes the dialog after every choice, including the permission-request path.
        dialog.dismiss();
	}
	
	/**
	 * Starts the button bar at fade level 40, then recomputes the fade on every scroll of the
	 * form.
	 */
	private void setupScrollFade(NestedScrollView scrollView, View buttonLayout) {
		ViewFader.setFade(buttonLayout, 40);
		scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (recyclerView, dx, dy, oldDx, oldDy) -> {
			updateScrollFade(scrollView, buttonLayout, recyclerView, dx, dy, oldDx, oldDy);
		});
	}
	
	/**
	 * dy is the current vertical scroll position and diff is the scrollable range. percentOffset
	 * is how far the position is from the bottom, in percent. For example, with diff 1000 and dy
	 * 800, 800*100/1000 - 100 = -20, giving 20. The fade is changed only below 40, that is, in the
	 * last 40 percent of the range. When the view can no longer scroll down, the fade drops to 0.
	 */
	private static void updateScrollFade(NestedScrollView scrollView, View buttonLayout,
										 NestedScrollView recyclerView, int dx, int dy, int oldDx, int oldDy) {
		View child = scrollView.getChildAt(0);
		int diff = child.getHeight() - scrollView.getHeight();
		if (recyclerView.canScrollVertically(1)) {
			// Integer division, so positions closer than one percent of the range fall into the
			// same step.
			int percentOffset = Math.abs((dy * 100 / diff) - 100);
			if (percentOffset < 40)
				ViewFader.setFade(buttonLayout, Math.min(percentOffset, 40));
		} else {
			ViewFader.setFade(buttonLayout, 0);
		}
	}
	
	/**
	 * Shows the longer edit list only when the note already has a non-empty image URL; otherwise
	 * it shows the upload list.
	 */
	private void showPhotoOptions() {
		boolean hasPhoto = note != null && note.image != null && !TextUtils.isEmpty(note.image.highResURL);
		new MaterialDialog.Builder(this)
				.content("\nAdd a photo for your note")
				.items(hasPhoto ? R.array.editPhotoOptions : R.array.uploadPhotoOptions)
				.itemsColor(getResources().getColor(R.color.purple))
				.itemsGravity(PopupGravity.END)
				.itemsCallback((dialog, view, which, text) -> {
					onPhotoOptionSelected(dialog, view, which, text);
				})
				.show();
	}
	
	/**
	 * When no installed app handles viewing an image URL, the same URL opens in WebViewActivity
	 * instead.
	 */
	private void openImageExternally() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(note.image.highResURL), "image/*");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Intent webViewIntent = new Intent(getApplicationContext(), WebViewActivity.class);
			webViewIntent.putExtra("URL", note.image.highResURL);
			startActivity(webViewIntent);
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 85 to the private file petimage.jpg, replacing any
	 * earlier one. If compression fails or any exception is thrown, including on a null bitmap, it
	 * returns without touching the preview.
	 */
	private void saveImageFromBitmap(Bitmap bitmap) {
		try (FileOutputStream fo = openFileOutput("petimage.jpg", Context.MODE_PRIVATE)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fo))
				return;
		} catch (Exception ignored) {
			return;
		}
		// pendingPhotoUri points at the file just written, and the preview below shows it.
		pendingPhotoUri = PhotoProvider.getPhotoUri(new File(getFilesDir(), "petimage.jpg"));
		ImageView imageView = (ImageView) findViewById(R.id.imageView_note_image);
		imageView.setVisibility(View.VISIBLE);
		// The URI is the same on every call, and ImageView ignores a repeat of its current URI.
		// Clearing it first forces the new file contents to load.
		imageView.setImageURI(null);
		imageView.setImageURI(pendingPhotoUri);
	}
	
	/**
	 * Preselects startDate when one exists, else today. Selection is limited to today through one
	 * year ahead.
	 */
	private void showDatePicker() {
		Calendar c = Calendar.getInstance();
		if (startDate != null)
			c.setTime(startDate);
		CalendarDatePickerDialogFragment datepicker = new CalendarDatePickerDialogFragment()
				.setOnDateSetListener((view, year, monthOfYear, dayOfMonth) -> {
					onStartDateSet(view, year, monthOfYear, dayOfMonth);
				})
				.setPreselectedDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

		FragmentManager fragmentManager = getSupportFragmentManager();
		Calendar minDate = Calendar.getInstance();
		Calendar maxDate = Calendar.getInstance();
		maxDate.add(Calendar.YEAR, 1);
		datepicker.setDateRange(new MonthAdapter.CalendarDay(minDate.getTimeInMillis()), new MonthAdapter.CalendarDay(maxDate.getTimeInMillis()));
		datepicker.show(fragmentManager, "fragment_date_picker_name");
	}
	
	/**
	 * Keeps the picked day and sets the time to the start of the next hour after now, replacing
	 * any time chosen earlier. For example, picking Mar 3 at 14:20 gives Mar 3 15:00. At 23:xx the
	 * hour becomes 24, which the lenient Calendar rolls to 00:00 of the following day.
	 */
	private void onStartDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth, c.get(Calendar.HOUR_OF_DAY)+1, 0, 0);
		startDate = c.getTime();
		
		SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
		startDateEditText = (EditText) findViewById(R.id.todo_start_date_text_view);
		startDateEditText.setText(sdf.format(startDate));
		// Reveals the time row and fills it, so a chosen date always comes with a time and passes
		// the date-and-time check in saveNote.
		findViewById(R.id.LinearLayout_note_selecttime).setVisibility(View.VISIBLE);
		startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
		sdf.applyPattern("h:mm a");
		startTimeEditText.setText(sdf.format(startDate));
		startTimeClearIcon.setVisibility(View.VISIBLE);
		startDateClearIcon.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The picker opens at the next full hour. If no date exists yet, today becomes the date and is
	 * shown; the chosen hour and minute then replace the time while the day is kept.
	 */
	private void showTimePicker() {
		Calendar c = Calendar.getInstance();
		RadialTimePickerDialogFragment timepicker = new RadialTimePickerDialogFragment();
		timepicker.setOnTimeSetListener((info, hour, minute) -> {
					EditText editText = (EditText) findViewById(R.id.todo_reason_start_time);
					Calendar newTime = Calendar.getInstance();
					if (startDate == null) {
						startDate = newTime.getTime();
						SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d, yyyy", Locale.US);
						EditText startDateView = (EditText) findViewById(R.id.todo_start_date_text_view);
						startDateView.setText(sdf.format(startDate));
					}
					newTime.setTime(startDate);
					newTime.set(Calendar.HOUR_OF_DAY, hour);
					newTime.set(Calendar.MINUTE, minute);
					startDate = newTime.getTime();
					SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
					editText.setText(sdf.format(startDate));
					startDateClearIcon.setVisibility(View.VISIBLE);
					startTimeClearIcon.setVisibility(View.VISIBLE);
				}
		).setStartTime(c.get(Calendar.HOUR_OF_DAY)+1, 0);
		// Follows the device's 12 or 24 hour setting.
		if (DateFormat.is24HourFormat(this))
			timepicker.setForced24hFormat();
		else
			timepicker.setForced12hFormat();
		
		timepicker.show(getSupportFragmentManager(), "timePickerDialogFragment");
	}
    
    /**
     * Loads and shows the image only when the note has a non-empty high-resolution URL. A note
     * with an image record but an empty URL returns without hiding the view, and a missing note or
     * image hides it.
     */
    private void loadNoteImage() {
		String imageURL;
        ImageView imageView = (ImageView)findViewById(R.id.imageView_note_image);
        if (note != null && note.image != null) {
            imageURL = note.image.highResURL;
            if (imageURL != null && imageURL.length() > 0) {
                loadImage(imageURL, imageView);
                imageView.setVisibility(View.VISIBLE);
                imageView.setOnClickListener(this::onImageClicked);
            }
            return;
        }
        imageView.setVisibility(View.GONE);
    }
    
    /**
     * Builds a new adapter on each call, from initViews, onActivityResult and onResume. Because
     * the selection listener keeps this.animal current, a rebuild reselects the pet the user last
     * chose; otherwise it selects the first item.
     */
    private void setupPetGallery() {
    	petGallery = (RecyclerView)findViewById(R.id.pet_gallery_list);
		petAdapter = new PetGalleryAdapter(this, this, false);
		if (currentUser != null && currentUser.animals != null)
			petAdapter.setAnimals(currentUser.animals);
		petAdapter.setSelectionEnabled(true);
		petAdapter.setOnItemSelectionListener(new SelectableAdapter.OnItemSelectionListener() {
			@Override
			public void onItemSelected(int itemView, int previousSelectedItemPos, int itemPos) {
				// When the previous position is above 1, every selected position is toggled off
				// before the new item is selected.
				if (previousSelectedItemPos>1){
					for (Integer selectedItem : petAdapter.getSelectedPositions()) {
						petAdapter.toggleSelection(selectedItem);
					}
				}
				petAdapter.selectItem(itemView);
				animal = petAdapter.getSelectedAnimal();
			}
			@Override
			public void onItemDeselected(int itemView, int itemPos, int currentSelectedItemPos) {
				petAdapter.toggleSelection(itemView);
			}
		});
		petGallery.setAdapter(petAdapter);
		
		if (this.animal == null)
			petAdapter.selectItem(0);
		else {
			// An animal not found in the list, index -1, falls back to the first item.
			int animalIndex = petAdapter.getAnimalPosition(this.animal);
			if (animalIndex > -1) {
				petAdapter.selectItem(animalIndex);
				petGallery.scrollToPosition(animalIndex);
			} else
				petAdapter.selectItem(0);
		}
	}
	
	
    private void showMessageDialog(String title, String message) {
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setTitle(title);
	    dialog.setMessage(message);
	    dialog.setPositiveButton("Ok", null);
	    dialog.show();
    }
/**
 * Checks run in this order: network, no save already running, pets exist, a pet is selected, a
 * subject is entered, date and time are both present where needed, and the insurance species rule.
 * Each failure shows a dialog and returns before any task starts.
 */
private void saveNote() {
	if (!isNetworkAvailable()) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(R.string.no_network_connection_title);
			dialogBuilder.setMessage(R.string.no_network_connection_message);
			dialogBuilder.setPositiveButton("Ok", null);
			dialogBuilder.show();
			return;
		}
    	// A tap while a save is still running is ignored without a message. A new task is made
    	// only when there is none, or the last one has finished or was cancelled.
    	if (saveTask == null || saveTask.getStatus()==AsyncTask.Status.FINISHED || saveTask.isCancelled()) {
			String subjectText;
			String messageText;
			
			petGallery = (RecyclerView) findViewById(R.id.pet_gallery_list);
			// Takes the pet from the adapter's current selection rather than from the intent.
			animal = petAdapter.getSelectedAnimal();
			
			if (currentUser != null && currentUser.animals != null && !currentUser.animals.isEmpty()) {
				if (this.animal != null) {
					this.animalId = this.animal.animalId;

					subjectText = ((EditText) findViewById(R.id.todo_reason_edit_text)).getText().toString();
					messageText = ((EditText) findViewById(R.id.todo_note_edit_text)).getText().toString();
					if (TextUtils.isEmpty(subjectText)) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(this);
						dialog.setTitle("More Info Needed");
						dialog.setMessage("You must enter a reason in the \"Type To Do Reason\" field");
						dialog.setPositiveButton("Ok", null);
						dialog.show();
						return;
					}
					// Tests the field text rather than startDate, because clearing only the time
					// keeps startDate but empties the time field.
					boolean hasStartDate = startDateEditText != null && !startDateEditText.getText().toString().isEmpty();
					boolean hasStartTime = startTimeEditText != null && !startTimeEditText.getText().toString().isEmpty();
					// A date without a time, or a time without a date, is rejected even for a
					// to-do that does not repeat.
					if (hasStartDate || hasStartTime) {
						if (!hasStartDate) {
							showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do date.");
							return;
						}
						if (!hasStartTime) {
							showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do time.");
							return;
						}
					}

					// A frequency or a follow-up reminder requires both a date and a time,
					// including the case where both fields are blank.
					if (!(selectedFrequency==null && followUpReminder==null)) {
						if (!hasStartDate) {
							showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do date.");
							return;
						}
						if (!hasStartTime) {
							showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do time.");
							return;
						}
					}

					boolean syncCalendarEvent = syncCalendarSwitch != null ? syncCalendarSwitch.isChecked(): false;
					boolean sendConfirmReminder = sendConfirmSwitch != null ? sendConfirmSwitch.isChecked(): false;

					// Applies only to insurance to-dos whose subject is exactly "Discover
					// Insurance". The species comparison ignores case, and only dogs and cats
					// pass.
					if (insuranceReminder && subjectText.equals("Discover Insurance")) {
						if (!animal.species.toLowerCase().equals("dog") &&
								!animal.species.toLowerCase().equals("cat")) {
							showMessageDialog("Uh oh", "At this time Pawvista only offers pet health insurance options for cats and dogs");
							return;
						}
					}

					// The progress dialog stays up until onPostExecute dismisses it, or until
					// onDestroy cancels it.
					if (noteId > 0) progressDialog2 = ProgressDialog.show(this, "", "Updating Task...", true);
					else progressDialog2 = ProgressDialog.show(this, "", "Creating Task...", true);

					saveTask = new SaveNoteTask(this);
					// The argument order must match the indexes read in doInBackground, 0 through
					// 9. The 0 at index 5 selects RepeatFrequency.valuesList[0].
					saveTask.execute(noteId, animalId, subjectText, messageText, startDate, 0, syncCalendarEvent, sendConfirmReminder, selectedFrequency, followUpReminder);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setTitle("Select a Pet");
					dialog.setMessage("You must select a pet first.");
					dialog.setPositiveButton("Ok", null);
					dialog.show();
				}
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("Missing Pet Info");
				dialog.setMessage("What pet would you like to create this reminder? Please create a pet profile before attempting to create a reminder.");
				// Offers to create a pet; the result comes back under request code 3 and rebuilds
				// the pet gallery.
				dialog.setPositiveButton("Create a Pet Profile", new DialogInterface.OnClickListener() {


					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(), EditPetsActivity.class);
						// 3: returns to onActivityResult after a pet profile was edited
						startActivityForResult(intent, 3);
					}
				});
				dialog.setNegativeButton("Dismiss", null);
				dialog.show();
			}
		}
    }

    /**
     * Must run after initViews has assigned the four icon fields, or these calls would meet null.
     */
    private void setupImageClickListeners() {
		startDateClearIcon.setOnClickListener(this::clearStartDate);
		startTimeClearIcon.setOnClickListener(this::clearStartTime);
		frequencyClearIcon.setOnClickListener(this::clearFrequency);
		followUpClearIcon.setOnClickListener(this::clearFollowUp);
    }
	
    /**
     * Runs only with camera permission. The camera writes the full image to getPhotoFile through a
     * FileProvider URI whose authority is the package name plus ".provider", and the result
     * returns under code 10.
     */
    private void launchCamera() {
		if (hasPermission(Manifest.permission.CAMERA)) {
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", getPhotoFile());
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(cameraIntent, 10);
		}
	}
    
    /**
     * Shows the note's existing photo, if any, before wiring the camera icon.
     */
    private void setupCameraButton() {
    	loadNoteImage();
        ImageView cameraImageView = (ImageView)findViewById(R.id.camera_image_view);
        cameraImageView.setOnClickListener(this::onCameraClicked);
    }
    
    /**
     * Order matters here. The gallery is built first, the icon and switch fields are assigned
     * before any branch sets their visibility, and the sync switch listener is attached before the
     * branches call setChecked, so those calls can trigger a calendar permission request.
     */
    private void initViews() {
		setupPetGallery();
		startDateClearIcon = (ImageView) findViewById(R.id.close_start_date);
		startTimeClearIcon = (ImageView) findViewById(R.id.close_start_time);
    	frequencyClearIcon = (ImageView) findViewById(R.id.close_frequency);
    	followUpClearIcon = (ImageView) findViewById(R.id.close_follow_up);
		followUpTextView = (TextView) findViewById(R.id.todo_follow_up_text_view);
		frequencyTextView = (TextView) findViewById(R.id.todo_frequency_text_view);
		syncCalendarSwitch = (SwitchCompat) findViewById(R.id.toggleButton_note_synccalendar);
		sendConfirmSwitch = (SwitchCompat) findViewById(R.id.toggleButton_note_sendconfirmreminder);
		
		LinearLayout buttonLayout = ((LinearLayout)findViewById(R.id.button_linear_layout));
		// The scroll view is looked up only when the button bar exists; setupScrollFade is called
		// either way.
		if (buttonLayout != null) {
			scrollView = (NestedScrollView)findViewById(R.id.scrollView_userdetails);
		}
		
		setupScrollFade(scrollView, buttonLayout);
		followUpTextView.setOnClickListener(this::showFollowUpPicker);
		frequencyTextView.setInputType(InputType.TYPE_NULL);
		syncCalendarSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			onSyncCalendarToggled(buttonView, isChecked);
		});
		
    	if (note != null) {
			if (getSupportActionBar() != null) getSupportActionBar().setTitle(R.string.title_activity_edit_note);
			// Rebuilds the frequency from its value and interval, passing the ordinal through
			// UnitOfTime.fromKey. SaveNoteTask later calls setters on the frequency it receives,
			// and a separate object keeps those changes away from the loaded note's own object.
			if (note.recurringFrequency != null && note.recurringFrequency.getValue() != 0 && note.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown) {
				int newValue = note.recurringFrequency.getValue();
				int newInterval = note.recurringFrequency.getInterval().ordinal();;
				selectedFrequency = new RecurringFrequency(newValue, RecurringFrequency.UnitOfTime.fromKey(newInterval));
			}
			// A follow-up reminder is taken only when both its value and its interval ordinal are
			// non-zero.
			if (note.followUpReminder != null && note.followUpReminder.getValue() != 0 && note.followUpReminder.getInterval().ordinal() != 0) {
				int newValue = note.followUpReminder.getValue();
				int newInterval = note.followUpReminder.getInterval().ordinal();;
				followUpReminder = new RecurringFrequency(newValue, RecurringFrequency.UnitOfTime.fromKey(newInterval));
			}
			if (selectedFrequency != null && selectedFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown && selectedFrequency.getValue() != 0) {
				String frequencyDisplayString = selectedFrequency.getFrequencyDisplayString();
				frequencyTextView.setText(frequencyDisplayString);
				frequencyClearIcon.setVisibility(View.VISIBLE);
			}
			if (followUpReminder != null && followUpReminder.getInterval() != RecurringFrequency.UnitOfTime.Unknown && followUpReminder.getValue() != 0) {
				String frequencyDisplayString = followUpReminder.getFollowUpString();
				followUpTextView.setText(frequencyDisplayString);
				followUpClearIcon.setVisibility(View.VISIBLE);
			}
    		// A stored event time fills both the date and the time field and reveals the time row,
    		// matching what the pickers do.
    		if (note.eventDateTimeOffset != null) {
    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.US);
                startDate = note.eventDateTimeOffset;
                sdf.applyPattern("EEE MMM d, yyyy");
                startDateEditText = (EditText)findViewById(R.id.todo_start_date_text_view);
                startDateEditText.setText(sdf.format(startDate));
				startDateClearIcon.setVisibility(View.VISIBLE);
                LinearLayout timeLayout = (LinearLayout)findViewById(R.id.LinearLayout_note_selecttime);
                timeLayout.setVisibility(View.VISIBLE);
                startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
                sdf.applyPattern("h:mm a");
                startTimeEditText.setText(sdf.format(startDate));
				startTimeClearIcon.setVisibility(View.VISIBLE);
    		}
    		
    		((EditText)findViewById(R.id.todo_reason_edit_text)).setText(note.subject);
    		((EditText)findViewById(R.id.todo_note_edit_text)).setText(note.message);
    		
    		// The sync switch starts on only when the note has a calendar event id and calendar
    		// permission is held. Without permission it requests code 106, and
    		// onRequestPermissionsResult turns the switch on when the user grants it.
    		if (!TextUtils.isEmpty(note.calendarEventId)) {
    			if (!CalendarHelper.CalendarQuery.hasCalendarPermissions(this)) {
    				requestPermissions(CalendarHelper.CalendarQuery.getCalendarPermissions(), 106);
    			} else {
    				if (syncCalendarSwitch != null) syncCalendarSwitch.setChecked(true);
    			}
    		} else {
    			if (syncCalendarSwitch != null) syncCalendarSwitch.setChecked(false);
    		}
    		if (sendConfirmSwitch != null) {
    			sendConfirmSwitch.setChecked(note.sendConfirmReminder);
    		}
    	} else {
			// Title-only mode prefills the subject and turns confirmation reminders on, but sets
			// no date, time or frequency.
			if (titleOnly) {
				if (noteTitle != null) {
					((EditText) findViewById(R.id.todo_reason_edit_text)).setText(noteTitle);
				}
				if (sendConfirmSwitch != null)
					sendConfirmSwitch.setChecked(true);
			} else if (createFromTitle) {
				getSupportActionBar().setTitle(R.string.title_activity_create_todo);
				((EditText) findViewById(R.id.todo_reason_edit_text)).setText(noteTitle);

				if (initialFrequency != null)
					selectedFrequency = initialFrequency;
				if (selectedFrequency != null && frequencyTextView != null) {
					frequencyTextView.setText(selectedFrequency.getFrequencyDisplayString());
				}

				if(initialMessage != null && initialMessage.isEmpty()==false) {
					((EditText) findViewById(R.id.todo_note_edit_text)).setText(initialMessage);
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d", Locale.US);
				if (loyaltySpecial) startDate = DateUtil.getLoyaltySpecialDate();
				else {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_YEAR, 5);
					startDate = c.getTime();
				}
				sdf.applyPattern("EEE MMM d, yyyy");
				Calendar c = Calendar.getInstance();
				if (insuranceReminder) {
					c.add(Calendar.DAY_OF_YEAR, 10);
					c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
					// The listener fires only when the checked state changes. Turning the switch
					// off and then on guarantees it fires, which requests calendar permission if
					// it is missing.
					syncCalendarSwitch.setChecked(false);
					syncCalendarSwitch.setChecked(true);
					startDate = c.getTime();
				}
				else {
					// The hour is taken from now before c is moved to startDate, so the day comes
					// from startDate and the hour from the current time.
					int nextHour = c.get(Calendar.HOUR_OF_DAY)+1;
					c.setTime(startDate);
					c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), nextHour, 0, 0);
					startDate = c.getTime();
				}
				((EditText)findViewById(R.id.todo_start_date_text_view)).setText(sdf.format(startDate));
				findViewById(R.id.LinearLayout_note_selecttime).setVisibility(View.VISIBLE);
				sdf.applyPattern("h:mm a");
				((EditText)findViewById(R.id.todo_reason_start_time)).setText(sdf.format(c.getTime()));
				if (sendConfirmSwitch != null)
					sendConfirmSwitch.setChecked(true);
				startDate = c.getTime();
			} else {
				getSupportActionBar().setTitle(R.string.title_activity_create_todo);
				if (sendConfirmSwitch != null)
					sendConfirmSwitch.setChecked(true);
				if(initialMessage!= null && initialMessage.isEmpty()==false) {
					((EditText) findViewById(R.id.todo_note_edit_text)).setText(initialMessage);
				}
			}
    	}
    	
    	// Hides the keyboard and opens a list of reminder types. The selection returns under
    	// request code 1 and replaces the subject text.
    	ImageView imageView = (ImageView) findViewById(R.id.imageView_note_search);
    	imageView.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    	    	Intent intent = new Intent(getApplicationContext(), ListSelectionActivity.class);
    	    	if (choicesList == null || choicesList.size()==0) {
    	    		List<String> list = Arrays.asList(getResources().getStringArray(R.array.reminderTypes));
    	    		choicesList = new ArrayList<String>(list);
    	    	}
    	    	intent.putStringArrayListExtra("choicesList", choicesList);
				// 1: returns the selected reminder type to onActivityResult
				startActivityForResult(intent, 1);
    	    }
    	});
    	startDateEditText = (EditText)findViewById(R.id.todo_start_date_text_view);
    	// TYPE_NULL keeps the soft keyboard away. The first tap on an unfocused field gives it
    	// focus rather than a click, so the focus listener opens the picker on that tap and the
    	// click listener handles later taps.
    	startDateEditText.setInputType(InputType.TYPE_NULL);
    	startDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					showDatePicker();
				}
			}
		});
		startDateEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				showDatePicker();
			}
		});
		startTimeEditText = (EditText)findViewById(R.id.todo_reason_start_time);
		// The time field uses the same focus-plus-click pair as the date field.
		startTimeEditText.setInputType(InputType.TYPE_NULL);
		startTimeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					showTimePicker();
				}
			}
		});
		startTimeEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				showTimePicker();
			}
		});
    	
    	frequencyTextView.setOnClickListener(this::showFrequencyPicker);
    	
        setupCameraButton();
    	
    	// The button is hidden, but its handler is still wired. It opens the calendar app's event
    	// editor from now to one hour later (60*60*1000 ms), with a recurrence rule built from
    	// selectedFrequency and the typed title and notes.
    	Button button = (Button)findViewById(R.id.button_notes_addtocalendar);
    	button.setVisibility(View.GONE);
    	button.setOnClickListener(new View.OnClickListener() {
    	    @Override
    	    public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    			Calendar beginTime = Calendar.getInstance();
    			Intent intent = new Intent(Intent.ACTION_EDIT);
    			intent.setType("vnd.android.cursor.item/event");
    			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime.getTimeInMillis());
    			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, beginTime.getTimeInMillis() + 60*60*1000);
    			Note note = new Note();		
    			note.recurringFrequency = selectedFrequency;
    			intent.putExtra("rrule", note.recurrenceRuleForRepeatFrequency());
    			String titleText = ((EditText)findViewById(R.id.todo_reason_edit_text)).getText().toString();
    			String notesText = ((EditText)findViewById(R.id.todo_note_edit_text)).getText().toString();
    			intent.putExtra(CalendarContract.Events.TITLE, titleText);
    			intent.putExtra(CalendarContract.Events.DESCRIPTION, notesText);
    			intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
    			startActivity(intent);
    	    }
    	});
    	
    	// Done runs the validation and save in saveNote.
    	Button doneButton = (Button)findViewById(R.id.button_done);
    	doneButton.setOnClickListener(this::onDoneClicked);
        setupImageClickListeners();
    }

    /**
     * Clears only the date. If the time text remains, saveNote then asks for a date.
     */
    private void clearStartDate(View view) {
		startDate = null;
		startDateEditText.setText("");
		startDateClearIcon.setVisibility(View.GONE);
    }
	
	/**
	 * Clearing the time keeps the date held in startDate while its text stays.
	 */
	private void clearStartTime(View view) {
		// When the date text is already empty, the stored date is dropped as well, so no value is
		// left behind after both fields are cleared.
		if (startDateEditText.getText().toString().isEmpty()) {
			startDate = null;
		}
		startTimeEditText.setText("");
		startTimeClearIcon.setVisibility(View.GONE);
	}
	
	private void clearFrequency(View view) {
		selectedFrequency = null;
		frequencyTextView.setText("");
		frequencyClearIcon.setVisibility(View.GONE);
	}
	
	private void clearFollowUp(View view) {
		followUpReminder = null;
		followUpTextView.setText("");
		followUpClearIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the sheet with the current value; the choice returns through
	 * onFollowUpReminderSelected.
	 */
	private void showFollowUpPicker(View v){
		FollowUpReminderBottomSheet fragment = FollowUpReminderBottomSheet.newInstance(followUpReminder);
		fragment.show(getSupportFragmentManager(),"FollowUpReminderBottomSheetFragment");
	}
	
	/**
	 * Asks for calendar permission only when the switch is turned on. A denial turns the switch
	 * back off in onRequestPermissionsResult.
	 */
	private void onSyncCalendarToggled(CompoundButton buttonView, boolean isChecked) {
		if (isChecked && !CalendarHelper.CalendarQuery.hasCalendarPermissions(this)) {
			requestPermissions(CalendarHelper.CalendarQuery.getCalendarPermissions(), 106);
		}
	}
	
	/**
	 * Opens the frequency sheet with the current value. Its custom option comes back through
	 * onCustomFrequencyRequested.
	 */
	private void showFrequencyPicker(View v){
		SelectFrequencyBottomSheet fragment = SelectFrequencyBottomSheet.newInstance(selectedFrequency);
		fragment.show(getSupportFragmentManager(),"SelectFrequencyBottomSheetFragment");
	}
	
	/**
	 * A null result clears the label and hides the clear icon.
	 */
	@Override
	public void onCustomFrequencySet(RecurringFrequency customFrequency) {
		selectedFrequency = customFrequency;
		if (selectedFrequency != null){
			frequencyTextView.setText(customFrequency.getFrequencyDisplayString());
			frequencyClearIcon.setVisibility(View.VISIBLE);
		}
		else {
			frequencyTextView.setText("");
			frequencyClearIcon.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same display rule as for a custom frequency: null clears the label and icon.
	 */
	@Override
	public void onFrequencySelected(RecurringFrequency recurringFrequency) {
		selectedFrequency = recurringFrequency;
		if (selectedFrequency != null){
			frequencyTextView.setText(recurringFrequency.getFrequencyDisplayString());
			frequencyClearIcon.setVisibility(View.VISIBLE);
		}
		else {
			frequencyTextView.setText("");
			frequencyClearIcon.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes the pet gallery before any result is handled. The form keeps what the user
		// has entered: initViews, which reapplies the stored note fields, runs only in onCreate.
		setupPetGallery();

		switch (requestCode) {
			// camera, file chooser and crop results
			case 10:
			case 11:
			case 69:
			case 96:
				// A new photo sets hasNewImage so SaveNoteTask uploads scaledBitmap. The thumbnail
				// is written to file before it is recycled, since a recycled bitmap cannot be
				// drawn again.
				if (resultCode == RESULT_OK) {
					hasNewImage = true;
					saveImageFromBitmap(thumbnailBitmap);
					if (thumbnailBitmap != null) {
						thumbnailBitmap.recycle();
					}
				} else if (resultCode == RESULT_CANCELED) {
					// On cancel, the preview goes back to the note's saved image.
					loadNoteImage();
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {
					// Selection extras may be missing; an empty selection clears the subject
					// field.
					Bundle extras = data.getExtras();
					if (extras != null) {
						selectedReminderType = extras.getString("selection");
						EditText petTypeEditText = (EditText)findViewById(R.id.todo_reason_edit_text);
						if (!TextUtils.isEmpty(selectedReminderType)) {
							petTypeEditText.setText(selectedReminderType);
						} else {
							petTypeEditText.setText(null);
						}
					}
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// The gallery is rebuilt from the current pet list. onResume, which runs after
					// this, reloads the pets from the database and rebuilds again.
					if (currentUser.animals != null && currentUser.animals.size() > 0) {
						setupPetGallery();
					}
				}
				break;
		}
}
	
	/**
	 * Reports a cancelled result so the caller knows nothing was saved.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
    
    /**
     * Sets the layout before any view lookup, then reads the extras, reattaches a retained save,
     * refreshes the pet list, and calls initViews last, because it needs the note, the pet, the
     * flags and the pet list.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_note);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportProgressBarIndeterminateVisibility(false);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		origin = getIntent().getStringExtra("origin");

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Without extras, noteId keeps whatever value the static field already holds.
			noteId = b.getLong("noteId", -1);
			if (noteId > 0)
				note = (Note) database.fetchObjectById(new Note(), noteId);
			
			animalId = b.getLong("animalId", -1);
			if (animalId > 0)
				animal = (Animal) database.fetchObjectById(new Animal(), animalId);
			
			editedPosition = b.getInt("editedPosition", -1);
			initialMessage=b.getString("todoNoteMessage", "");
			signupFlow = b.getBoolean("isSignupFlow", false);
			loyaltySpecial = b.getBoolean("isLoyaltySpecial", false);
			titleOnly = b.getBoolean("isTitleOnlyTodo", false);
			noteTitle = b.getString("noteTitle", "");
			insuranceReminder = b.getBoolean("isInsuranceReminder", false);
			// A non-empty title or the signup flow selects the preset mode. initViews checks
			// titleOnly first, so a title-only to-do with a title still takes the title-only
			// branch.
			createFromTitle = (noteTitle!=null&&noteTitle.isEmpty()==false) || signupFlow;

			if (createFromTitle) {
				// 0 means no preset frequency; any other key is mapped through
				// Note.RepeatFrequency.fromKey.
				int noteFrequency = b.getInt("noteFrequency", 0);
				if (noteFrequency != 0) {
					initialFrequency = Note.RepeatFrequency.fromKey(noteFrequency).getRecurringFrequency();
				}
			}
		}
    	// A save started before a configuration change is reclaimed here. attachActivity points it
    	// at this instance, and if it has not finished a new progress dialog replaces the one the
    	// old instance cancelled.
    	saveTask = (SaveNoteTask)getLastCustomNonConfigurationInstance();
		if (saveTask != null) {
			saveTask.attachActivity(this);
			if (!saveTask.done) {
				progressDialog2 = ProgressDialog.show(this, "", "Updating...", true);
			}
		}
		
		if (currentUser == null)
		   	currentUser = loadCurrentUser(getApplicationContext());
		
		// Replaces the user's pet list with the active animals from the database.
		if (currentUser != null) {
			if (currentUser.animals==null) currentUser.animals = new ArrayList<Animal>();
			currentUser.animals.clear();
        	currentUser.animals.addAll(database.fetchAllActiveAnimals(50));
		}
		
    	initViews();
	}
	
	/**
	 * Hands the save to the next instance, whether it is running or finished, so its result is not
	 * lost on rotation.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return saveTask;
	}
	
	/**
	 * A dialog still showing when its activity is destroyed would leak its window, so it is
	 * cancelled here; a recreated activity shows its own.
	 */
	@Override
	public void onDestroy() {
	  super.onDestroy();
	  if (progressDialog2 != null && progressDialog2.isShowing()) {
	    progressDialog2.cancel();
	  }
	}
	
	/**
	 * The up arrow acts like back: a cancelled result, then finish.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Static, so it reaches the screen only through the activity field, which attachActivity swaps
	 * on recreation. Its fields carry the save inputs and the server results from doInBackground
	 * to onPostExecute.
	 */
	private static class SaveNoteTask extends AsyncTask<Object, Object, Boolean> {
        EditNoteActivity activity = null;
        /**
         * Read by a recreated activity to decide whether to show a progress dialog again.
         */
        private boolean done = false;
        private Note savedNote = null;
        private String subject = "";
        private String message = "";
        private Date startDate = null;
        private long noteId = -1;
        private long petId = -1;
        private ImageLinks image = null;
        private Note.RepeatFrequency repeatFrequency = Note.RepeatFrequency.None;
        private boolean syncCalendar = false;
        private boolean sendConfirmReminder = false;
        private RecurringFrequency frequency = null;
		private RecurringFrequency followUpFrequency = null;


		SaveNoteTask(EditNoteActivity activity) {
            attachActivity(activity);
        }
        
        /**
         * Returns true only when the server save succeeds and either there is no new image or the
         * upload returns image links. Any other outcome returns false, and onPostExecute shows an
         * error.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            noteId = (Long)params[0];
            petId = (Long)params[1];
            subject = params[2].toString();
            message = params[3].toString();
            startDate = (Date)params[4];
            int repeatFreq = (Integer)params[5];
            // Index into RepeatFrequency.valuesList; saveNote always passes 0.
            repeatFrequency = Note.RepeatFrequency.valuesList[repeatFreq];
            syncCalendar = (Boolean)params[6];
            sendConfirmReminder = (Boolean)params[7];
            frequency = (RecurringFrequency)params[8];
			followUpFrequency = (RecurringFrequency)params[9];
			Note note = new Note();
            // Edits start from the stored note, so fields not assigned below keep their stored
            // values.
            if (noteId > 0)
				note = (Note) database.fetchObjectById(new Note(), noteId);
			if (petId > 0)
				note.animal = (Animal) database.fetchObjectById(new Animal(), petId);
			
			note.subject = subject;
			note.message = message;
			note.eventDateTimeOffset = startDate;
			note.sendConfirmReminder = sendConfirmReminder;
			note.recurringFrequency = frequency;
			note.followUpReminder = followUpFrequency;

            // Calendar work happens only with permission. Sync on creates or updates the event,
            // and sync off deletes the event of an existing note. For a new note, calendarEventId
            // as it stands after this block is sent to addPetToDo.
            if (CalendarHelper.CalendarQuery.hasCalendarPermissions(activity)) {
               if (syncCalendar)
				   note.addOrUpdateInCalendar(activity);
               else if (noteId > 0L)
				   note.deleteCalendarEvent(activity);
            }
            
            ToDoRepository toDoRepository = ToDoRepository.create(ApiClient.getService());
			if (noteId > 0)
				savedNote = toDoRepository.updatePetToDo(note);
			else
				savedNote = toDoRepository.addPetToDo(currentUserId, petId, subject, message, null, startDate, repeatFrequency, note.calendarEventId, note.sendConfirmReminder, frequency, followUpFrequency);
			// Blanks the local event id after the server call when sync is off, before the note is
			// stored locally.
			if (!syncCalendar)
				note.calendarEventId = "";

			// A null result or a result with errors skips storage and the upload and returns
			// false.
			if (savedNote != null && savedNote.errors == null) {
				if (savedNote.noteId>0) note.noteId = savedNote.noteId;
                if (null != savedNote.recurringFrequency) {
					// Copies the server's id, interval and value into the frequency object the
					// task received, which is the same object as the activity's selectedFrequency.
					// A server interval ordinal of 0 or a value of 0 drops the frequency instead.
					if (savedNote.recurringFrequency.getInterval().ordinal()>0 && savedNote.recurringFrequency.getValue()>0) {
						note.recurringFrequency.setRecurringFrequencyId(savedNote.recurringFrequency.getRecurringFrequencyId());
						note.recurringFrequency.setInterval(savedNote.recurringFrequency.getInterval().ordinal());
						note.recurringFrequency.setValue(savedNote.recurringFrequency.getValue());
					}
					else note.recurringFrequency = null;
                } else {
                    note.recurringFrequency = null;
                }
				if (null != savedNote.followUpReminder) {
					if (savedNote.followUpReminder.getInterval().ordinal()>0 && savedNote.followUpReminder.getValue()>0) {
						note.followUpReminder.setRecurringFrequencyId(savedNote.followUpReminder.getRecurringFrequencyId());
						note.followUpReminder.setInterval(savedNote.followUpReminder.getInterval().ordinal());
						note.followUpReminder.setValue(savedNote.followUpReminder.getValue());
					}
					else note.followUpReminder = null;
				} else {
					note.followUpReminder = null;
				}

				// The note is stored locally before the image upload, so it is kept even when the
				// upload fails.
				database.CreateDBObject(note);

           if (activity.hasNewImage) {
              try {
                  ApiResponse r = null;

                  ImageRepository imageRepository = ImageRepository.create(ApiClient.getService());
                  // An existing note uploads against its own id; a new note uses the id the server
                  // just returned.
                  if (noteId > 0) {
                      ApiCall<ImageLinks> call = imageRepository.uploadNoteImage(activity.scaledBitmap, noteId);
						if (call != null) {
							r = call.execute();
						}
                  } else {
                      ApiCall<ImageLinks> call = imageRepository.uploadNoteImage(activity.scaledBitmap, savedNote.noteId);
						if (call != null) {
							r = call.execute();
						}
                  }
                  if (r != null) image = (ImageLinks)r.body();
              } catch(Exception e) {
                  FirebaseCrashlytics.getInstance().recordException(e);
              }
              
              if (image == null) {
                  // The note now exists on the server, so another attempt updates it.
                  if (noteId <= 0) EditNoteActivity.noteId = savedNote.noteId;
                  return false;
              }
              
              // The scaled bitmap is recycled only after a successful upload, and the flag is
              // cleared with it.
              if (activity.scaledBitmap != null)
                  activity.scaledBitmap.recycle();
			  activity.hasNewImage = false;
              }
              return true;
            }
            
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
            if (activity == null) {
                done = true;
                return;
            }
			if (activity.progressDialog2 != null) {
			  activity.progressDialog2.dismiss();
			}
			activity.setSupportProgressBarIndeterminateVisibility(false);
			if (result) {
                if (image != null) {
                    database.CreateDBObject(image);
                    savedNote.image = image;
                }
				savedNote.animal = activity.animal;
				// The next occurrence is computed from the current time before the note is stored.
				savedNote.calculateNextEventDateWithCalendar(Calendar.getInstance());
				database.CreateDBObject(savedNote);
				if (NotificationHelper.NotificationSupport.areNotificationsAllowed(activity)) {
					savedNote.setReminderAlarms(activity.getApplicationContext());
				}
				Intent intent = new Intent(activity.getApplicationContext(), ToDosFragmentActivity.class);
				intent.putExtra("noteId", savedNote.noteId);
				if (activity != null && activity.editedPosition>-1)
					intent.putExtra("editedPosition", activity.editedPosition);
				Toast.makeText(activity, "Success! To Do has been created.", Toast.LENGTH_SHORT).show();
				// Analytics are logged only for the listed origins, compared without case. A new
				// note retried after a failed image upload counts as an edit, because the failed
				// attempt set the static noteId.
				if (origin != null && !origin.isEmpty() && (origin.equalsIgnoreCase("home_page") || origin.equalsIgnoreCase("todo_tab") || origin.equalsIgnoreCase("onboarding") || origin.equalsIgnoreCase("appointment_history") || origin.equalsIgnoreCase("loyalty_special") || origin.equalsIgnoreCase("pet_profile"))) {
					Bundle params = new Bundle();
					params.putString("origin", origin);
					if (EditNoteActivity.noteId > 0) {
						AnalyticsTracker.logEvent("edit_todo", params);
					} else {
						AnalyticsTracker.logEvent("create_todo", params);
					}
				}
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			} else {
                if (savedNote != null && savedNote.errors != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(savedNote.errors.errorMessage);
                    dialog.setPositiveButton("Ok", null);
                    dialog.show();
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setTitle("Unable to Update Info");
                    dialog.setMessage("Please try again in a moment");
                    dialog.setPositiveButton("Ok", null);
                    dialog.show();
                }
			}
            // Marks the task finished and tracks the event after every save, whether it succeeded
            // or failed.
            done = true;
            AnalyticsTracker.trackEvent(activity, "Create a to do");
		}
		
		@Override
		protected void onCancelled() {
			if (activity != null)
				activity.setSupportProgressBarIndeterminateVisibility(false);
		}
		
		@Override
		protected void onPreExecute() {
			// Resets done, so a recreated activity shows progress while this save runs.
			done = false;
			if (activity != null)
				activity.setSupportProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * Replaces the activity reference; later callbacks act on the instance given here.
		 */
		void attachActivity(EditNoteActivity activity) {
			this.activity = activity;
		}
	}
	
	/**
	 * Only the first permission's result is checked. A camera grant launches the camera. A
	 * calendar grant turns sync on, and its listener finds the permission held so it does not ask
	 * again. A denial turns sync off and then shows either the settings prompt or a rationale.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 102: camera, 105 and 106: calendar
			case 102:
			case 105:
			case 106:
				// An empty result array, as when the request is interrupted, changes nothing.
				if (grantResults.length > 0) {
					boolean isGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
					if (isGranted ) {
						if (requestCode == 102)
							launchCamera();
						else if (requestCode == 106 || requestCode == 105){
							if (syncCalendarSwitch != null)
								syncCalendarSwitch.setChecked(true);
						}
					}
					else{
						if (requestCode == 106 || requestCode == 105) {
							if (syncCalendarSwitch != null)
								syncCalendarSwitch.setChecked(false);
						}

						// When no rationale should be shown, the user is sent toward settings;
						// otherwise the rationale is shown with the same request code.
						boolean showRationale = shouldShowRequestPermissionRationale(permissions[0]);
						if (!showRationale) {
							showPermissionDeniedSettings(this, permissions[0]);
						} else {
							showPermissionRationale(this, requestCode, permissions[0]);
						}
					}
				}
				break;
		}
	}
    
    @Override
    protected void onResume() {
        // Reloads the active pets and rebuilds the gallery on each resume, including after
        // returning from pet editing.
        super.onResume();
    
        if (currentUser == null)
            currentUser = loadCurrentUser(this);
      
        if (currentUser != null) {
            if (currentUser.animals==null) currentUser.animals = new ArrayList<Animal>();
            currentUser.animals.clear();
            currentUser.animals.addAll(database.fetchAllActiveAnimals(50));
            setupPetGallery();
        }

		// The screen name follows the static noteId: edit when above zero, create otherwise.
		if (noteId>0) AnalyticsTracker.trackScreen(this, "Edit To Do", EditNoteActivity.class.getSimpleName());
		else AnalyticsTracker.trackScreen(this, "Create To Do", EditNoteActivity.class.getSimpleName());
    }

	@Override
	public void onFollowUpReminderSelected(RecurringFrequency followUpReminder) {
		this.followUpReminder = followUpReminder;
		if (this.followUpReminder != null){
			followUpTextView.setText(followUpReminder.getFollowUpString());
			followUpClearIcon.setVisibility(View.VISIBLE);
		}
		else {
			followUpTextView.setText("");
			followUpClearIcon.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCustomFrequencyRequested(RecurringFrequency recurringFrequency) {
		CustomFrequencyBottomSheet fragment = CustomFrequencyBottomSheet.newInstance(recurringFrequency);
		fragment.show(getSupportFragmentManager(),"CustomFrequencyBottomSheetFragment");
	}
	
	private void onDoneClicked(View view) {
		saveNote();
	}
	
	
	@Override
	public void onStart(){
		super.onStart();
		
	}

    @Override
    protected void onStop() {
        super.onStop();
    }
}
