/*
 * Runs the screen where a user creates or edits a to-do note for one of their pets. onCreate reads
 * the intent extras, loads any existing note and animal from dbAdapter, refreshes
 * currentUser.animals and then calls initViews. initViews fills the form in one of four modes:
 * existing note, title-only, prefilled title, or plain new. The date and time pickers and the
 * bottom sheets write eventDate, recurringFrequency and followUpReminder through their callbacks.
 * saveNote validates these fields and starts SaveNoteTask, which writes the calendar, calls
 * PetPartnerApi2, saves locally, uploads any new image and returns RESULT_OK to the caller; the
 * task survives configuration changes by being retained and reattached.
 */
package com.galmezo.petpartner.activities;

import android.Manifest;
import android.app.Activity;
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
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import c.h.k.w;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.b_2;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.galmezo.petpartner.DateUtils;
import com.galmezo.petpartner.PhotoProvider;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.PetGalleryAdapter;
import com.galmezo.petpartner.data.models.requests.RecurringFrequency;
import com.galmezo.petpartner.fragments.ToDoFragmentActivity;
import com.galmezo.petpartner.fragments.bottomsheets.CustomFrequencyBottomSheetFragment;
import com.galmezo.petpartner.fragments.bottomsheets.FollowUpReminderBottomSheetFragment;
import com.galmezo.petpartner.fragments.bottomsheets.SelectFrequencyBottomSheetFragment;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.ImageLinks;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.PetPartnerApi2;

import d.a.a.MaterialDialog;
import d.a.a.e_2;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Screen for creating or editing a pet's to-do note.
 */

	public class EditNoteActivity extends PetPartnerActivity implements SelectFrequencyBottomSheetFragment.Listener, CustomFrequencyBottomSheetFragment.Listener, FollowUpReminderBottomSheetFragment.Listener {
	/**
	 * -1 means a new note. saveNote and SaveNoteTask treat only values above zero as an existing
	 * note to update.
	 */
	private long noteId = -1;
    /**
     * Loaded in onCreate only when noteId > 0. A null value sends initViews to one of the create
     * branches instead of the edit branch.
     */
    private Note note = null;
	/**
	 * Starts from the "animalId" extra, but saveNote overwrites it with the id of the pet selected
	 * in the gallery before saving.
	 */
	private long animalId = -1;
	/**
	 * Preselects a pet when the gallery is built. The gallery's selection callback and saveNote
	 * both replace it with the adapter's selected animal.
	 */
	private Animal animal = null;
    /**
     * Set to true by a successful camera or gallery result. SaveNoteTask uploads
     * activity.imageBitmap only while this is true and resets it after a successful upload.
     */
    private boolean imageChanged = false;
	/**
	 * Passed back in the result intent only when it is above -1.
	 */
	private int editedPosition = -1;
	/**
	 * Holds the combined start date and time. The date picker sets the day with the next whole
	 * hour, the time picker replaces hour and minute, and clearing the start date nulls it. It is
	 * sent to the task as the fifth parameter.
	 */
	private Date eventDate = null;
	private String selectedReason = "";
	/**
	 * Filled lazily from R.array.reminderTypes the first time the lookup button is tapped while it
	 * is null or empty. After that the same list is reused.
	 */
	private ArrayList<String> reasonChoices = null;
	private PetGalleryAdapter petAdapter = null;
	/**
	 * Static, so every instance shares it, and the static SaveNoteTask can read it for the "from
	 * ..." analytics label. onCreate overwrites it from the "origin" extra, leaving null when that
	 * extra is absent.
	 */
	private static String originScreen;
	private RecyclerView petGalleryList = null;
	/**
	 * Shown by saveNote, or by onCreate when it reattaches an unfinished task. onPostExecute
	 * dismisses it and onDestroy cancels it if it is still showing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Used by saveNote to ignore a second tap while a save is running. It is handed across
	 * configuration changes through onRetainCustomNonConfigurationInstance.
	 */
	private SaveNoteTask saveTask;
	private String noteTitle;
	/**
	 * In the prefill branch, true takes the start day from DateUtils.getLoyaltySpecialDate instead
	 * of five days ahead.
	 */
	private boolean isLoyaltySpecial = false;
	private String todoNoteMessage;
	/**
	 * prefillTitle is true when noteTitle is non-empty or isSignupFlow is set. It picks the
	 * prefill branch of initViews when there is no note and isTitleOnlyTodo is false, and it adds
	 * a prompt analytics event when a new note is created.
	 */
	private boolean isSignupFlow, prefillTitle;
	/**
	 * Built from the "noteFrequency" extra only when prefillTitle is set and the key is non-zero.
	 * The prefill branch copies it into recurringFrequency.
	 */
	private RecurringFrequency noteFrequency;
	/**
	 * Each close button is made visible when its field gets a value; bindClickListeners wires its
	 * click to clear that field.
	 */
	private ImageView closeStartDateButton, closeStartTimeButton, closeFrequencyButton, closeFollowUpButton;
	/**
	 * saveNote tests these for emptiness to validate the start date and time pair. initViews sets
	 * their input type to 0 so tapping them opens a picker rather than a keyboard.
	 */
	private EditText startDateEditText, startTimeEditText;
	private NestedScrollView scrollView;
	/**
	 * These values are sent to the server, and null means none. The bottom-sheet callbacks set
	 * them and the close buttons clear them.
	 */
	private RecurringFrequency followUpReminder, recurringFrequency;
	/**
	 * Show the display strings of the current frequency and follow-up. Tapping them opens the
	 * matching bottom sheet.
	 */
	private TextView followUpTextView, frequencyTextView;
	private boolean isTitleOnlyTodo;


    /**
     * Bound to the done button at the end of initViews.
     */
    private void onDoneClick(View v) {
        saveNote();
    }

	/**
	 * which is the position picked in the list that showPhotoOptions shows. Cases 2 and 3 read
	 * note.image.highResURL, so they rely on a note that has an image.
	 */
	private void onPhotoOptionSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
		switch (which) {
			case 0: // take photo
				if (hasPermission(Manifest.permission.CAMERA)) {
					// Below API 24 the output URI comes from PhotoProvider and the intent is
					// wrapped in a chooser; from API 24 on, launchCamera builds a FileProvider URI
					// with a read grant. Both use request code 10, so onActivityResult treats them
					// alike.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.getUriForFile(getPhotoFile()));
						startActivityForResult(Intent.createChooser(intent, "Take a photo to add to this task"), 10);

					} else {
						launchCamera();
					}
				} else {
					// Without camera permission, code 102 is requested, and
					// onRequestPermissionsResult repeats this same launch on grant. Below API 23
					// nothing is requested and the tap has no effect.
					String[] permission = new String[]{Manifest.permission.CAMERA};
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions(permission, 102);
					}
				}
				break;
			case 1: // choose gallery
				if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					Intent i = new Intent(Intent.ACTION_PICK);
					i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "Choose a picture to add to this task"), 11);
				} else {
					// Code 103 is requested, and a later grant opens the same gallery picker from
					// onRequestPermissionsResult.
					String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions(permission, 103);
					}
				}
				dialog.dismiss();
				break;
			case 2: // View Full Size
				viewFullImage();
				break;
			case 3: // Go to full size
				// Hands the high-resolution URL to openUri instead of the viewer logic in
				// viewFullImage.
				Uri imageUri = Uri.parse(note.image.highResURL);
				openUri(imageUri);
				break;
		}
		// Runs for every option, so the dialog closes whichever branch was taken.
		dialog.dismiss();
	}

	private void onImageClick(View v) {
		showPhotoOptions();
	}

	private void showPhotoOptions() {
		// True only for a loaded note whose image has a non-empty high-resolution URL. It chooses
		// R.array.editPhotoOptions over R.array.uploadPhotoOptions.
		boolean hasImage = note != null && note.image != null && !TextUtils.isEmpty(note.image.highResURL);

		new MaterialDialog.Builder(this).d("\nAdd a photo for your note").f(hasImage ? R.array.editPhotoOptions : R.array.uploadPhotoOptions).i(getResources().getColor(R.color.purple)).j(e_2.END).h((dialog, view, which, text) -> onPhotoOptionSelected(dialog, view, which, text)).m();
	}


    private void viewFullImage() {
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(note.image.highResURL), "image/*");
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		} else {
			Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
			i.putExtra("URL", note.image.highResURL);
			startActivity(i);
		}

	}

	/**
	 * Writes the bitmap as JPEG at quality 85 to the app-private file petimage.jpg, overwriting it
	 * each time. Any write error is caught and ignored, and the preview URI is still built and
	 * shown.
	 */
	private void saveImageBitmap(Bitmap bitmap) {

		try (FileOutputStream out = openFileOutput("petimage.jpg", Context.MODE_PRIVATE)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		} catch (Exception e) {

		}
		tempImageUri = PhotoProvider.getUriForFile(new File(this.getFilesDir(), "petimage.jpg"));
		ImageView iv = (ImageView) findViewById(R.id.imageView_note_image);
		iv.setVisibility(View.VISIBLE);
		// The URI is the same on every call, so clearing it first makes the ImageView load the new
		// file contents instead of keeping the old drawable.
		iv.setImageURI(null);
		iv.setImageURI(tempImageUri);
	}

	/**
	 * The picker opens on eventDate when one is set, otherwise on today.
	 */
	private void showDatePicker() {
		Calendar cal = Calendar.getInstance();
		if (this.eventDate != null) {
			cal.setTime(this.eventDate);
		}

		FragmentManager fm = getSupportFragmentManager();
		final CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment().M(
				cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH)
		).L(new CalendarDatePickerDialogFragment.d_2() {
			@Override
			public void a(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
				final Calendar c = Calendar.getInstance();
				// The chosen day takes the current hour plus one at minute 0. Picking at 14:37
				// gives 15:00 on the chosen day. At 23:10 the hour becomes 24, which the lenient
				// Calendar rolls to 00:00 of the day after the chosen one.
				c.set(year, monthOfYear, dayOfMonth, c.get(Calendar.HOUR_OF_DAY) + 1, 0, 0);
				eventDate = c.getTime(); // eventDate

				// The US-locale pattern shows the abbreviated weekday, abbreviated month, day and
				// four-digit year, the same format initViews uses.
				SimpleDateFormat df = new SimpleDateFormat("EEE MMM d, yyyy", java.util.Locale.US);

				startDateEditText = (EditText) findViewById(R.id.todo_start_date_text_view);
				startDateEditText.setText(df.format(eventDate));

				// Choosing a date reveals the time row and overwrites any earlier time text with
				// the computed next hour.
				LinearLayout startTimeLayout = (LinearLayout) findViewById(R.id.LinearLayout_note_selecttime);
				startTimeLayout.setVisibility(View.VISIBLE);
				startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
				// The same formatter is reused with the time pattern, so both fields reflect the
				// single eventDate.
				df.applyPattern("h:mm a");
				startTimeEditText.setText(df.format(eventDate));

				closeStartTimeButton.setVisibility(View.VISIBLE);
				closeStartDateButton.setVisibility(View.VISIBLE);

			}
		});

		/* Allow dates from today up to one year after the preselected date.*/
		Calendar minCal = Calendar.getInstance();
		// The upper limit is cloned from the preselected date, so an existing date pushes the
		// allowed range past one year from today.
		Calendar maxCal = (Calendar) cal.clone();
		// Adding zero leaves the lower limit at the current moment.
		minCal.add(Calendar.DAY_OF_WEEK, 0);
		maxCal.add(Calendar.YEAR, 1);
		// Both limits are passed as millisecond timestamps built from the two Calendars.
		cdp.J(
				new b_2.a(minCal.getTimeInMillis()),
				new b_2.a(maxCal.getTimeInMillis())
		);
		cdp.E(fm, "fragment_date_picker_name");

	}

	private void showTimePicker() {
		Calendar now = Calendar.getInstance();
		// The initial hour is always the current hour plus one at minute 0, whatever eventDate
		// already holds.
		final RadialTimePickerDialogFragment picker = new RadialTimePickerDialogFragment()
				.g0(
						now.get(Calendar.HOUR_OF_DAY) + 1,
						0)
				.f0(new RadialTimePickerDialogFragment.h_2() {
					@Override
					public void a(RadialTimePickerDialogFragment dialog, int hour, int minute) {
						EditText startTime = (EditText) findViewById(R.id.todo_reason_start_time);
						Calendar calendarTime = Calendar.getInstance();
						// When no date was chosen yet, today is used and written into the date
						// field, so saveNote's check that both date and time are filled can pass.
						if (eventDate == null) {
							eventDate = calendarTime.getTime();
							SimpleDateFormat df = new SimpleDateFormat("EEE MMM d, yyyy", java.util.Locale.US);
							EditText startDate = (EditText) findViewById(R.id.todo_start_date_text_view);
							startDate.setText(df.format(eventDate));
						}
						// Keeps the day from eventDate and replaces only hour and minute; seconds
						// and milliseconds carry over from the earlier value, or from now when it
						// was null.
						calendarTime.setTime(eventDate);
						calendarTime.set(Calendar.HOUR_OF_DAY, hour);
						calendarTime.set(Calendar.MINUTE, minute);

						eventDate = calendarTime.getTime();

						SimpleDateFormat df2 = new SimpleDateFormat("h:mm a", java.util.Locale.US);
						startTime.setText(df2.format(eventDate));
						closeStartDateButton.setVisibility(View.VISIBLE);
						closeStartTimeButton.setVisibility(View.VISIBLE);
					}
				});
		// The system 24-hour setting chooses whether c0 or b0 is called on the picker before it is
		// shown.
		if (DateFormat.is24HourFormat(this)) {
			picker.c0();
		} else {
			picker.b0();
		}
		picker.E(getSupportFragmentManager(), "timePickerDialogFragment");
	}

	/**
	 * w.B0 is first called with 40. On each scroll, extraHeight is how far the content exceeds the
	 * viewport, deltaY is the percent scrolled, and elevation is the percent left. For example,
	 * extraHeight 500 and scrollY 400 give deltaY 80 and pass 20. Values are passed only when
	 * below 40, and 0 is passed once the view can no longer scroll down.
	 */
	private void setupScrollFade(final NestedScrollView scrollLayout, final View buttonsLayout) {
		int maxDp = 40;
		w.B0(buttonsLayout, (float) maxDp);
		scrollLayout.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
			int extraHeight = (scrollLayout.getChildAt(0).getHeight() - scrollLayout.getHeight());
			if (v.canScrollVertically(1)) {
				//can scroll
				int deltaY = scrollY * 100 / extraHeight;
				int elevation = Math.abs(deltaY - 100);
				if (elevation < maxDp) { // no need to update if already max height
					w.B0(buttonsLayout, Math.min(elevation, maxDp));
				}
			} else {
				//cannot scroll
				w.B0(buttonsLayout, 0f);
			}


		});
	}

	/**
	 * A note with a non-empty image URL gets its image loaded, shown and made tappable for the
	 * photo options. With no note or no image the view is hidden; an image whose URL is empty
	 * leaves the view unchanged.
	 */
	private void loadNoteImage() {
		if (this.note != null && this.note.image != null) {
			String imageUrl = this.note.image.highResURL;
			if (imageUrl != null && imageUrl.length() > 0) {
				ImageView iv = (ImageView) findViewById(R.id.imageView_note_image);
				loadImage(imageUrl, iv);
				iv.setVisibility(View.VISIBLE);
				iv.setOnClickListener(v -> onImageClick(v));
			}
		} else {
			ImageView imageViewImage = (ImageView) findViewById(R.id.imageView_note_image);
			imageViewImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from initViews, onResume and after pet creation, so the adapter is rebuilt each time
	 * and the selection is restored from the animal field rather than from the old adapter.
	 */
	private void loadPetGallery(){
		petGalleryList = (RecyclerView) findViewById(R.id.pet_gallery_list);
		petAdapter = new PetGalleryAdapter(this, this, false);
		petAdapter.setAnimals(currentUser.animals);
		petAdapter.setSelectable(true);
		// Gives single-choice behaviour on top of the adapter's multi-selection. a logs and
		// toggles position i; b toggles off every selected position when more than one is
		// selected, then selects i and records the selected animal.
		petAdapter.setOnSelectionListener(new d.d.a.a.d_2() {
			@Override
			public void a(int i, int itemSelectedCount, int allItemCount) {
				CrashLogger.log("Test", "Item Deselected, i:" + i + " itemSelectedCount: " + itemSelectedCount + " allItemCount:" + allItemCount);
				petAdapter.toggleSelection(i);
			}

			@Override
			public void b(int i, int itemSelectedCount, int allItemCount) {
				//deselect everything
				if (itemSelectedCount > 1) {
					CrashLogger.log("Test", "Deselect All Previous Positions");
					for (int k : petAdapter.getSelectedPositions()
							) {
						petAdapter.toggleSelection(k);
					}
				} else {
					CrashLogger.log("Test", "Selecting new position:" + i);
				}
				// Runs after the loop, so i ends up selected even if the loop toggled it off.
				petAdapter.selectItem(i);
				animal = petAdapter.getSelectedAnimal();
			}
		});
		petGalleryList.setAdapter(petAdapter);
		// With no animal the first pet is selected. An animal missing from the list also falls
		// back to the first pet, while a found one is selected and scrolled to.
		if(animal == null){
			petAdapter.selectItem(0);
		}else{
			int position = petAdapter.indexOf(animal);
			if (position > -1) {
				petAdapter.selectItem(position);
				petGalleryList.scrollToPosition(position);
			}else{
				petAdapter.selectItem(0);
			}

		}
	}

	/**
	 * The Ok button has no listener, so tapping it only closes the dialog.
	 */
	private void showMessageDialog(String messageTitle, String messageBody) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(messageTitle);
		builder.setMessage(messageBody);
		builder.setPositiveButton("Ok", null);
		builder.show();
	}

	// Validates the form and saves the note
	private void  saveNote() {

		// Checks run in a fixed order: network, a save already in flight, pets exist, a pet is
		// selected, the reason is non-empty, and the date and time pair is valid. Each failure
		// shows a dialog and returns before anything is sent.
		if (!isNetworkAvailable()) {
			AlertDialog.Builder noNetworkBuilder = new AlertDialog.Builder(this);
			noNetworkBuilder.setTitle(R.string.no_network_connection_title);
			noNetworkBuilder.setMessage(R.string.no_network_connection_message);
			noNetworkBuilder.setPositiveButton("Ok", null);
			noNetworkBuilder.show();
			return;
		}

		// A task that is neither finished nor cancelled is still saving, so repeat taps are
		// ignored. A finished or cancelled task is replaced by a new one further down.
		if (saveTask != null && (saveTask.getStatus() != AsyncTask.Status.FINISHED && !saveTask.isCancelled())) {
			return; // already executing
		}

		this.petGalleryList = (RecyclerView) findViewById(R.id.pet_gallery_list);
		// Read from the adapter at save time instead of trusting the field.
		this.animal = petAdapter.getSelectedAnimal();

		// With no pets at all, the positive button opens EditPetsActivity with request code 3. Its
		// OK result reloads the gallery in onActivityResult.
		if (currentUser == null || currentUser.animals == null || currentUser.animals.isEmpty()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Missing Pet Info");
			builder.setMessage("What pet would you like to create this reminder? Please create a pet profile before attempting to create a reminder.");
			builder.setPositiveButton("Create a Pet Profile", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(getApplicationContext(), EditPetsActivity.class);
					startActivityForResult(intent, 3);
				}
			});
			builder.setNegativeButton("Dismiss", null);
			builder.show();
			return;
		} else {
			if (this.animal == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select a Pet");
				builder.setMessage("You must select a pet first.");
				builder.setPositiveButton("Ok", null);
				builder.show();
				return;
			}
		}
		// The saved note uses the selected pet, replacing any id from the intent extras.
		this.animalId = this.animal.animalId;
		TextView typeToDoReasonEditText = (EditText) findViewById(R.id.todo_reason_edit_text);
		String s = typeToDoReasonEditText.getText().toString();

		TextView typeToDoNoteEditText = (EditText) findViewById(R.id.todo_note_edit_text);
		String n = typeToDoNoteEditText.getText().toString();

		// Only the reason is required; the note body may be empty.
		if (TextUtils.isEmpty(s)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("More Info Needed");
			builder.setMessage("You must enter a reason in the \"Type To Do Reason\" field");
			builder.setPositiveButton("Ok", null);
			builder.show();
			return;
		}

		// A field that was never bound counts as empty.
		boolean startDateHasValue = this.startDateEditText != null && !this.startDateEditText.getText().toString().isEmpty();
		boolean startTimeHasValue = this.startTimeEditText != null && !this.startTimeEditText.getText().toString().isEmpty();

		// Date and time must be both set or both empty. One without the other fails here even when
		// no frequency is chosen.
		if (startDateHasValue || startTimeHasValue){
			if(!startDateHasValue){
				showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do date.");
				return;
			}
			if(!startTimeHasValue){
				showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do time.");
				return;
			}
		}

		// A frequency or follow-up needs both date and time. With both empty, the pair check above
		// passes and this one stops the save.
		if((this.recurringFrequency != null) || (this.followUpReminder != null)){
			if(!startDateHasValue){
				showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do date.");
				return;
			}
			if(!startTimeHasValue){
				showMessageDialog("More Info Needed", "To create a recurring To Do you must add a starting To Do time.");
				return;
			}
		}

		// A switch missing from the layout counts as off.
		Switch calendarSwitch = (Switch) findViewById(R.id.toggleButton_note_synccalendar);
		boolean addToCalendar = false;
		if (calendarSwitch != null) {
			addToCalendar = calendarSwitch.isChecked();
		}

		Switch confirmSwitch = (Switch) findViewById(R.id.toggleButton_note_sendconfirmreminder);
		boolean sendConfirmReminder = false;
		if (confirmSwitch != null) {
			sendConfirmReminder = confirmSwitch.isChecked();
		}

		// noteId > 0 only changes the progress text; the task itself makes the same choice to call
		// update or create.
		if (this.noteId > 0) {
			progressDialog = ProgressDialog.show(this, "", "Updating Task...", true);
		} else {
			progressDialog = ProgressDialog.show(this, "", "Creating Task...", true);
		}

		saveTask = new SaveNoteTask(this);
		// The order must match the indexes cast in doInBackground, from 0 to 9. The literal 0 at
		// index 5 always selects Note.RepeatFrequency.valuesList[0]. The ids autobox to Long and
		// the 0 to Integer, matching those casts.
		saveTask.execute(this.noteId, this.animalId, s, n, this.eventDate, 0, addToCalendar, sendConfirmReminder, this.recurringFrequency, this.followUpReminder);

	}

	/**
	 * Runs at the end of initViews, after the close buttons have been looked up.
	 */
	private void bindClickListeners() {

		closeStartDateButton.setOnClickListener(v -> clearStartDate(v));

		closeStartTimeButton.setOnClickListener(v -> clearStartTime(v));

		closeFrequencyButton.setOnClickListener(v -> clearFrequency(v));

		closeFollowUpButton.setOnClickListener(v -> clearFollowUp(v));
	}

	/**
	 * Checks the camera permission again and does nothing without it. The photo file is exposed
	 * through the authority made of the package name plus ".provider", with a read grant so the
	 * camera app can use the URI.
	 */
	private void launchCamera() {
		if (hasPermission(Manifest.permission.CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", getPhotoFile());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 10);
		}
	}

	/**
	 * Static, so it holds no hidden reference to the activity. The explicit activity field is
	 * swapped by setActivity when the screen is recreated, so results reach the live instance.
	 */
	private static class SaveNoteTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * onCreate reads this after reattaching to decide whether to show the progress dialog
		 * again.
		 */
		private boolean isFinished = false;

		EditNoteActivity activity = null;
		private Note resultNote = null;
		private String subject = "";
		private String message = "";
		private Date eventDate = null;

		private long noteId = -1;
		private long animalId = -1;
		private ImageLinks image = null;
		private Note.RepeatFrequency repeatFrequency = Note.RepeatFrequency.None;
		private boolean addToCalendar = false;
		private boolean sendConfirmReminder = false;
		private RecurringFrequency frequency = null;
		private RecurringFrequency reminder = null;


		SaveNoteTask(EditNoteActivity a) {
			setActivity(a);
		}

		/**
		 * onCreate calls this with the new instance, so onPostExecute dismisses that instance's
		 * dialog and finishes it.
		 */
		void setActivity(EditNoteActivity a) {
			activity = a;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Unpacks the parameters in the order saveNote passes them; a different order or type
			// fails on these casts.
			this.noteId = (Long) params[0];
			this.animalId = (Long) params[1];
			this.subject = params[2].toString();
			this.message = params[3].toString();
			this.eventDate = (Date) params[4];
			int freq = (Integer) params[5];
			// freq indexes valuesList directly, and saveNote always passes 0.
			this.repeatFrequency = Note.RepeatFrequency.valuesList[freq];
			this.addToCalendar = (Boolean) params[6];
			this.sendConfirmReminder = (Boolean) params[7];
			this.frequency = (RecurringFrequency) params[8];
			this.reminder = (RecurringFrequency) params[9];


			Note note = new Note();
			// Starts from the locally stored note when editing. If it is missing locally, a fresh
			// Note carries the id so the local save stays under that id.
			if (this.noteId > 0) {
				note = (Note) dbAdapter.findById(new Note(), this.noteId);
				if (note == null) {
					note = new Note();
					note.noteId = this.noteId;
				}
			}

			// The animal is looked up only for a positive id; otherwise the note's animal is left
			// as is.
			if (this.animalId > 0) {
				note.animal = (Animal) dbAdapter.findById(new Animal(), this.animalId);
			}


			note.subject = this.subject;
			note.message = this.message;
			note.eventDateTimeOffset = this.eventDate;
			note.sendConfirmReminder = this.sendConfirmReminder;
		    note.recurringFrequency = this.frequency;
			note.followUpReminder = this.reminder;

			// Calendar writes happen only with WRITE_CALENDAR granted. With the switch on, the
			// event is added or updated; with it off on an existing note, the event is deleted. A
			// new note with the switch off leaves the calendar untouched.
			if (activity.hasPermission(Manifest.permission.WRITE_CALENDAR)) {
				int sdk = Build.VERSION.SDK_INT;
				if (this.addToCalendar && sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					note.AddorUpdateInCalendar(activity);
				} else if (!this.addToCalendar && sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && this.noteId > 0) {
					note.DeleteCalendarEvent(activity);
				}
			}
			PetPartnerApi2 ppa = new PetPartnerApi2();
			// Editing calls updateNote with the merged note. Creating calls createNote with the
			// form values and note.calendarEventId as it stands after the calendar step.
			if (this.noteId > 0) {
				AnalyticsTracker.track(activity, activity.getString(R.string.ga_notes_category), activity.getString(R.string.ga_note_updated_action), String.valueOf(currentUserId));
				resultNote = ppa.updateNote(note);
			} else {
				// The extra "from ..." event is sent only when the screen was opened with an
				// "origin" extra.
				if (originScreen != null) {
					AnalyticsTracker.trackWithValue(activity.getApplicationContext(), activity.getString(R.string.ga_notes_category), activity.getString(R.string.ga_note_added_action), "from " + originScreen, 1L);
				}
				AnalyticsTracker.track(activity, activity.getString(R.string.ga_notes_category), activity.getString(R.string.ga_note_added_action), String.valueOf(currentUserId));

				if (activity.prefillTitle) {
					AnalyticsTracker.track(activity, activity.getString(R.string.ga_todo_category), activity.getString(R.string.ga_prompt_todo_action), activity.getString(R.string.ga_prompt_todo_created));
				}

				resultNote = ppa.createNote(currentUserId, this.animalId, 0L, this.subject, this.message, null, this.eventDate, this.repeatFrequency, note.calendarEventId, note.sendConfirmReminder, frequency, reminder);

			}

			// In case user cancels addition to calendar
			if (!addToCalendar) {
				// This runs after the server call, so only the local copy saved below loses the
				// calendar id.
				note.calendarEventId = "";
			}

			// Success needs a non-null result without errors; otherwise false is returned and
			// onPostExecute shows either the server's message or a generic one.
			if ((resultNote != null) && (resultNote.errors == null)) {
				// A positive server id replaces the local one, so a new note is stored locally
				// under the server id.
				if (resultNote.noteId > 0) {
					note.noteId = resultNote.noteId;
				}

				if(resultNote.recurringFrequency != null){
					// The server's frequency is kept only when both the interval ordinal and the
					// value are above zero. Its id, interval ordinal and value are copied into the
					// form's frequency object; any other result clears the local frequency.
					if((resultNote.recurringFrequency.getInterval().ordinal() > 0) && (resultNote.recurringFrequency.getValue() > 0)) {

						// update for new frequencies
						note.recurringFrequency.setRecurringFrequencyId(resultNote.recurringFrequency.getRecurringFrequencyId());
						note.recurringFrequency.setInterval(resultNote.recurringFrequency.getInterval().ordinal());
						note.recurringFrequency.setValue(resultNote.recurringFrequency.getValue());
					} else {
						note.recurringFrequency = null;

					}

				} else {
					note.recurringFrequency = null;
				}

				if(resultNote.followUpReminder != null){
					// The follow-up reminder goes through the same rule as the frequency: kept
					// only with interval ordinal and value above zero, otherwise cleared.
					if((resultNote.followUpReminder.getInterval().ordinal() > 0) && (resultNote.followUpReminder.getValue() > 0)){
						// update for new frequencies
						note.followUpReminder.setRecurringFrequencyId(resultNote.followUpReminder.getRecurringFrequencyId());
						note.followUpReminder.setInterval(resultNote.followUpReminder.getInterval().ordinal());
						note.followUpReminder.setValue(resultNote.followUpReminder.getValue());
					} else {
						note.followUpReminder = null;

					}
				} else {
					note.followUpReminder = null;
				}

				// The note is saved locally before the image upload, so a failed upload returns
				// false even though the note is already stored.
				dbAdapter.save(note);

				if (activity.imageChanged) {
					// Editing uploads against the original id, while a new note uses the id from
					// the server result.
					if (this.noteId > 0) {
						this.image = ppa.uploadImage(activity.imageBitmap, PetPartnerApi2.EntityType.Note, this.noteId);
					} else {
						this.image = ppa.uploadImage(activity.imageBitmap, PetPartnerApi2.EntityType.Note, resultNote.noteId);
					}
					if (this.image == null) {
						// image upload failed
						return false;
					} else {
						// After a successful upload the bitmap is recycled and imageChanged is
						// reset, so a later save does not upload it again.
						if (activity.imageBitmap != null) {
							activity.imageBitmap.recycle();
						}
						activity.imageChanged = false;
					}
				}

				return true;
			} else {
				return false;
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (activity == null) {
				isFinished = true;
				return;
			}
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			activity.setSupportProgressBarIndeterminateVisibility(false);
			if (success) {
				if (this.image != null) {
					dbAdapter.save(this.image);
					resultNote.image = this.image;
				}
				// The animal comes from the activity as it was at save time, not from the server
				// result.
				resultNote.animal = activity.animal;
				resultNote.calculateNextEventDateWithCalendar(Calendar.getInstance());

				dbAdapter.save(resultNote);
				resultNote.SetReminderAlarms(activity.getApplicationContext());

				Intent intent = new Intent(activity.getApplicationContext(), ToDoFragmentActivity.class);
				intent.putExtra("noteId", resultNote.noteId);
				if (activity != null) {
					if (activity.editedPosition > -1) {
						intent.putExtra("editedPosition", activity.editedPosition);
					}
				}
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			} else {
				// A server error shows its own message without a title; any other failure shows a
				// generic retry message.
				if ((resultNote != null) && (resultNote.errors != null)) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setMessage(resultNote.errors.errorMessage);
					alertDialog.setPositiveButton("Ok", null);
					alertDialog.show();
				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
					alertDialog.setTitle("Unable to Update Info");
					alertDialog.setMessage("Please try again in a moment");
					alertDialog.setPositiveButton("Ok", null);
					alertDialog.show();
				}
			}
			// Set only after the result is handled, so a recreated activity that sees false shows
			// the progress dialog again.
			isFinished = true;
		}

		@Override
		protected void onCancelled() {

			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		protected void onPreExecute() {
			isFinished = false;
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}


	}


	/**
	 * The time text is left as it is, so saveNote then reports a missing date until a new one is
	 * picked.
	 */
	private void clearStartDate(View view){
		this.eventDate = null;
		this.startDateEditText.setText("");
		this.closeStartDateButton.setVisibility(View.GONE);
	}

	/**
	 * When the date is still filled, eventDate keeps its old hour even though the time field is
	 * empty, and saveNote reports the missing time. With no date either, eventDate is cleared too.
	 */
	private void clearStartTime(View view){
		if (this.startDateEditText.getText().toString().isEmpty()) {
			this.eventDate = null;
		}
		this.startTimeEditText.setText("");
		this.closeStartTimeButton.setVisibility(View.GONE);
	}

	/**
	 * With the frequency cleared, the next save sends null for it.
	 */
	private void clearFrequency(View view){
		this.recurringFrequency = null;
		this.frequencyTextView.setText("");
		this.closeFrequencyButton.setVisibility(View.GONE);
	}

	/**
	 * With the follow-up cleared, the next save sends null for it.
	 */
	private void clearFollowUp(View view){
		this.followUpReminder = null;
		this.followUpTextView.setText("");
		this.closeFollowUpButton.setVisibility(View.GONE);
	}
	
	/**
	 * Bound to the camera icon in setupPhotoSection; it opens the same options as tapping the
	 * image.
	 */
	private void onCameraClick(View v){
		showPhotoOptions();
	}

	/**
	 * The sheet is seeded with the current value, and its choice comes back through
	 * onFollowUpReminderSelected.
	 */
	private void showFollowUpPicker(View v){
		FollowUpReminderBottomSheetFragment.newInstance(this.followUpReminder).E(getSupportFragmentManager(), "FollowUpReminderBottomSheetFragment");
	}

	/**
	 * The sheet is seeded with the current frequency; its choice comes back through
	 * onFrequencySelected or leads to onCustomFrequencyRequested.
	 */
	private void showFrequencyPicker(View v){
		SelectFrequencyBottomSheetFragment.newInstance(this.recurringFrequency).E(getSupportFragmentManager(), "SelectFrequencyBottomSheetFragment");
	}

	@Override
	public void onCustomFrequencyRequested(@NonNull RecurringFrequency existingFrequency) {
		CustomFrequencyBottomSheetFragment.newInstance(existingFrequency).E(getSupportFragmentManager(), "CustomFrequencyBottomSheetFragment");
	}


	@Override
	public void onFrequencySelected(@Nullable RecurringFrequency frequency) {
		this.recurringFrequency = frequency;
		if(this.recurringFrequency != null){
			this.frequencyTextView.setText(this.recurringFrequency.getFrequencyDisplayString());
			this.closeFrequencyButton.setVisibility(View.VISIBLE);
		} else {
			this.frequencyTextView.setText("");
			this.closeFrequencyButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCustomFrequencySelected(RecurringFrequency frequency) {
		this.recurringFrequency = frequency;
		if(this.recurringFrequency != null){
			this.frequencyTextView.setText(this.recurringFrequency.getFrequencyDisplayString());
			this.closeFrequencyButton.setVisibility(View.VISIBLE);
		} else {
			this.frequencyTextView.setText("");
			this.closeFrequencyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onFollowUpReminderSelected(RecurringFrequency reminder) {
		this.followUpReminder = reminder;
		if(followUpReminder != null){
			this.followUpTextView.setText(this.followUpReminder.getFollowUpString());
			this.closeFollowUpButton.setVisibility(View.VISIBLE);
		} else {
			this.followUpTextView.setText("");
			this.closeFollowUpButton.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// The views bound at creation are reused, so values already entered on the form are
		// kept when the result is applied.

		switch (requestCode) {

			case 1:
				if (resultCode == RESULT_OK) {
					Bundle extras = intent.getExtras();
					if (extras != null) {
						// The chosen reason replaces the text, and an empty choice clears it;
						// missing extras leave the field unchanged.
						selectedReason = extras.getString("selection");
						TextView selectedReasonText = (EditText) findViewById(R.id.todo_reason_edit_text);
						if (!TextUtils.isEmpty(selectedReason)) {
							selectedReasonText.setText(selectedReason);
						} else {
							selectedReasonText.setText(null);
						}
					}
				}
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// Reload pets
					if (currentUser.animals != null && currentUser.animals.size() > 0) {
						loadPetGallery();
					}
				}
				break;
			// file capture or selection
			case 69:
			case 96:
			case 10:
			case 11:
				// RESULT_OK marks the image as changed, writes capturedBitmap to the preview file
				// and recycles it. A cancel reloads the stored remote image.
				if (resultCode == RESULT_OK) {
					imageChanged = true;
					saveImageBitmap(capturedBitmap);
					if (capturedBitmap != null) {
						capturedBitmap.recycle();
					}
				} else if (resultCode == RESULT_CANCELED) {
					loadNoteImage();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Sets RESULT_CANCELED so the caller sees no change when the user backs out.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Shows any stored image first, then makes the camera icon open the photo options.
	 */
	private void setupPhotoSection(){
		loadNoteImage();
		ImageView iv = (ImageView) findViewById(R.id.camera_image_view);
		iv.setOnClickListener(v -> onCameraClick(v));
	}

	/**
	 * The gallery is built first, and the close buttons and text views are looked up before any
	 * branch or picker changes their visibility. bindClickListeners runs last, after every view it
	 * uses has been found.
	 */
	private void initViews() {

		loadPetGallery();

		closeStartDateButton = (ImageView) findViewById(R.id.close_start_date);
		closeStartTimeButton = (ImageView) findViewById(R.id.close_start_time);
		closeFrequencyButton = (ImageView) findViewById(R.id.close_frequency);
		closeFollowUpButton = (ImageView) findViewById(R.id.close_follow_up);

		followUpTextView = (TextView) findViewById(R.id.todo_follow_up_text_view);
		frequencyTextView = (TextView) findViewById(R.id.todo_frequency_text_view);
		
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.button_linear_layout);

		// The scroll view is looked up only when the button row exists.
		if (buttonLayout != null) {
			scrollView = (NestedScrollView) findViewById(R.id.scrollView_userdetails);
		}
		setupScrollFade(scrollView, buttonLayout);

		followUpTextView.setOnClickListener(v -> showFollowUpPicker(v));
		// Input type 0 keeps the keyboard from opening; the click listener bound below opens the
		// frequency sheet instead.
		frequencyTextView.setInputType(0);

		Switch synccalendar = (Switch) findViewById(R.id.toggleButton_note_synccalendar);
		// Turning the switch on without permission requests code 106, and the result handler then
		// sets the switch to match the outcome. Below API 23 ActivityCompat is used for the
		// request.
		synccalendar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (synccalendar.isChecked()) {
					String[] permission = new String[]{Manifest.permission.WRITE_CALENDAR};
					if (!hasPermission(Manifest.permission.WRITE_CALENDAR)) {
						if (Build.VERSION.SDK_INT >= 23) {
							requestPermissions(permission, 106);
						} else {
							ActivityCompat.requestPermissions(EditNoteActivity.this, permission, 106);
						}
					}
				}
			}
		});

		// The branches are tried in order: existing note, title-only, prefilled title, then plain
		// new. Only the first one that matches fills the form.
		if (this.note != null) { //editing note  so set fields with original values
			ActionBar actionBar = getSupportActionBar();
			actionBar.G(R.string.title_activity_edit_note);

			// Copied only when the value is non-zero and the interval is not Unknown. It is
			// rebuilt from the value and interval ordinal, so the form edits a new object rather
			// than the stored note's.
			if(this.note.recurringFrequency != null) {
				if((this.note.recurringFrequency.getValue() != 0) && (this.note.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown)) {
					int value = this.note.recurringFrequency.getValue();
					int ordinal = this.note.recurringFrequency.getInterval().ordinal();
					this.recurringFrequency = new RecurringFrequency(value, RecurringFrequency.UnitOfTime.fromKey(ordinal));
				}
			}

			// Copied only when both the value and the interval ordinal are non-zero.
			if((this.note.followUpReminder != null) && ((this.note.followUpReminder.getValue() != 0) && (this.note.followUpReminder.getInterval().ordinal() != 0))){
				int value = this.note.followUpReminder.getValue();
				int ordinal = this.note.followUpReminder.getInterval().ordinal();
				this.followUpReminder = new RecurringFrequency(value, RecurringFrequency.UnitOfTime.fromKey(ordinal));
			}

			if((this.recurringFrequency != null) && ((this.recurringFrequency.getInterval() != RecurringFrequency.UnitOfTime.Unknown) && (this.recurringFrequency.getValue() != 0))){
				this.frequencyTextView.setText(this.recurringFrequency.getFrequencyDisplayString());
				this.closeFrequencyButton.setVisibility(View.VISIBLE);
			}

			if((this.followUpReminder != null) && ((this.followUpReminder.getInterval() != RecurringFrequency.UnitOfTime.Unknown) && (this.followUpReminder.getValue() != 0))) {
				this.followUpTextView.setText(this.followUpReminder.getFollowUpString());
				this.closeFollowUpButton.setVisibility(View.VISIBLE);
			}

			// Both fields and eventDate come from the stored date. The formatter's first pattern
			// is replaced before it is used.
			if (this.note.eventDateTimeOffset != null) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d", java.util.Locale.US);
				this.eventDate = this.note.eventDateTimeOffset;

				df.applyPattern("EEE MMM d, yyyy");
				startDateEditText = (EditText) findViewById(R.id.todo_start_date_text_view);
				startDateEditText.setText(df.format(eventDate));
				closeStartDateButton.setVisibility(View.VISIBLE);

				LinearLayout startTimeLayout = (LinearLayout) findViewById(R.id.LinearLayout_note_selecttime);
				startTimeLayout.setVisibility(View.VISIBLE);
				startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
				df.applyPattern("h:mm a");
				startTimeEditText.setText(df.format(eventDate));

				closeStartTimeButton.setVisibility(View.VISIBLE);
			}

			EditText typeToDoReasonEditText = (EditText) findViewById(R.id.todo_reason_edit_text);
			typeToDoReasonEditText.setText(this.note.subject);

			EditText typeToDoNoteEditText = (EditText) findViewById(R.id.todo_note_edit_text);
			typeToDoNoteEditText.setText(this.note.message);

			Switch addSynccalendar = (Switch) findViewById(R.id.toggleButton_note_synccalendar);
			// The switch is checked only when the note has a calendar event id and the permission
			// is already held. Otherwise code 106 is requested, and a grant checks the switch in
			// onRequestPermissionsResult.
			if (!TextUtils.isEmpty(this.note.calendarEventId)) {
				if (!hasPermission(Manifest.permission.WRITE_CALENDAR)) {
					String[] permission = new String[]{Manifest.permission.WRITE_CALENDAR};
					if (Build.VERSION.SDK_INT >= 23) {
						requestPermissions(permission, 106);
					}

				} else {
					addSynccalendar.setChecked(true);
				}
			} else {
				addSynccalendar.setChecked(false);
			}

			Switch sendConfirm = (Switch) findViewById(R.id.toggleButton_note_sendconfirmreminder);
			sendConfirm.setChecked(this.note.sendConfirmReminder);
		}else if(isTitleOnlyTodo){
			// The title-only mode fills just the reason and turns confirmation on; it sets no date
			// and leaves the title bar unchanged.
			if(this.noteTitle != null){
				EditText typeToDoReasonEditText = (EditText) findViewById(R.id.todo_reason_edit_text);
				typeToDoReasonEditText.setText(this.noteTitle);
			}
			Switch sendConfirm = (Switch) findViewById(R.id.toggleButton_note_sendconfirmreminder);
			if(sendConfirm != null){
				sendConfirm.setChecked(true);
			}

		} else if(this.prefillTitle){
			ActionBar actionBar = getSupportActionBar();
			actionBar.G(R.string.title_activity_add_note);
			EditText typeToDoReasonEditText = (EditText) findViewById(R.id.todo_reason_edit_text);
			typeToDoReasonEditText.setText(this.noteTitle);
			 // A frequency from the intent replaces the one in use. Its text is shown without
			 // revealing the close button.
			 if(this.noteFrequency != null){
				 this.recurringFrequency = this.noteFrequency;
			 }

			 if((this.recurringFrequency != null)&& (this.frequencyTextView != null)){
			 	this.frequencyTextView.setText(this.recurringFrequency.getFrequencyDisplayString());

			 }

			if(this.todoNoteMessage != null && !this.todoNoteMessage.isEmpty()) {
				EditText typeToDoNoteEditText = (EditText) findViewById(R.id.todo_note_edit_text);
				typeToDoNoteEditText.setText(this.todoNoteMessage);
			}

			// The initial pattern is replaced before this formatter is used.
			SimpleDateFormat df = new SimpleDateFormat("yyyy/M/d", java.util.Locale.US);
			// A loyalty special uses its own date. Any other prefill starts five days from now.
			if(this.isLoyaltySpecial){
				this.eventDate = DateUtils.getLoyaltySpecialDate();
			} else{
				Calendar calendarEventDate = Calendar.getInstance();
				calendarEventDate.add(Calendar.DAY_OF_YEAR, 5);
				this.eventDate = calendarEventDate.getTime(); //five days from now
			}

			df.applyPattern("EEE MMM d, yyyy");
			startDateEditText = (EditText) findViewById(R.id.todo_start_date_text_view);
			startDateEditText.setText(df.format(eventDate));
			LinearLayout startTimeLayout = (LinearLayout) findViewById(R.id.LinearLayout_note_selecttime);
			startTimeLayout.setVisibility(View.VISIBLE);
			startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
			Calendar calendarEventTime = Calendar.getInstance();
			// The time is set to the next whole hour, for example 14:37 shows "3:00 PM", and
			// eventDate, on the day from the branch above, takes the same time.
			calendarEventTime.set(calendarEventTime.get(Calendar.YEAR), calendarEventTime.get(Calendar.MONTH), calendarEventTime.get(Calendar.DAY_OF_MONTH),calendarEventTime.get(Calendar.HOUR_OF_DAY) + 1, 0,0);
			Calendar calendarEventDateTime = Calendar.getInstance();
			calendarEventDateTime.setTime(this.eventDate);
			calendarEventDateTime.set(calendarEventDateTime.get(Calendar.YEAR), calendarEventDateTime.get(Calendar.MONTH), calendarEventDateTime.get(Calendar.DAY_OF_MONTH), calendarEventTime.get(Calendar.HOUR_OF_DAY), 0, 0);
			this.eventDate = calendarEventDateTime.getTime();
			df.applyPattern("h:mm a");
			startTimeEditText.setText(df.format(calendarEventTime.getTime()));

			Switch sendConfirm = (Switch) findViewById(R.id.toggleButton_note_sendconfirmreminder);
			sendConfirm.setChecked(true);


		} else { //New ToDo
			// A plain new note starts with confirmation on and, when given, the message from the
			// intent.
			ActionBar actionBar = getSupportActionBar();
			actionBar.G(R.string.title_activity_add_note);
			Switch sendConfirm = (Switch) findViewById(R.id.toggleButton_note_sendconfirmreminder);
			sendConfirm.setChecked(true);

			if(this.todoNoteMessage != null && !this.todoNoteMessage.isEmpty()){
				EditText typeToDoNoteEditText = (EditText) findViewById(R.id.todo_note_edit_text);
				typeToDoNoteEditText.setText(this.todoNoteMessage);
			}
		}

		final ImageView lookupButton = (ImageView) findViewById(R.id.imageView_note_search);
		// Hides the keyboard and sends the reason list; the choice comes back under request code
		// 1.
		lookupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				Intent intent = new Intent(getApplicationContext(), ListSelectionActivity.class);
				if ((reasonChoices == null) || (reasonChoices.size() == 0)) {
					List<String> stringList = Arrays.asList(getResources().getStringArray(R.array.reminderTypes));
					reasonChoices = new ArrayList<>(stringList);
				}
				intent.putStringArrayListExtra("choicesList", reasonChoices);
				startActivityForResult(intent, 1);
			}
		});

		startDateEditText = (EditText) findViewById(R.id.todo_start_date_text_view);
		// Input type 0 keeps the keyboard closed. The focus listener handles the tap that gives
		// the field focus, and the click listener handles taps while it already has focus; both
		// open the date picker.
		startDateEditText.setInputType(0);

		startDateEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					showDatePicker();
				}
			}
		});
		startDateEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				showDatePicker();
			}
		});

		startTimeEditText = (EditText) findViewById(R.id.todo_reason_start_time);
		// Bound the same way as the date field, with both focus and click opening the time picker.
		startTimeEditText.setInputType(0);

		startTimeEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					showTimePicker();
				}
			}
		});
		startTimeEditText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				showTimePicker();
			}
		});

		frequencyTextView.setOnClickListener(v -> showFrequencyPicker(v));

		setupPhotoSection();

		Button addToCalendarButton = (Button) findViewById(R.id.button_notes_addtocalendar);

		// From API 14 the sync switch is used and this button is hidden; below it the button is
		// shown and the switch row is hidden.
		if (Build.VERSION.SDK_INT >= 14) {  // do not use older calendar method, hide the button
			addToCalendarButton.setVisibility(View.GONE);
		} else {
			addToCalendarButton.setVisibility(View.VISIBLE);
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout_notes_synccalendar);
			linearLayout.setVisibility(View.GONE);
		}

		// Opens the calendar app's editor with an event that starts now and ends one hour later
		// (60 * 60 * 1000 = 3,600,000 ms). The recurrence rule comes from recurringFrequency
		// through a temporary Note, and the title and description come from the form; eventDate is
		// not used here.
		addToCalendarButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				AnalyticsTracker.track(getApplicationContext(), getString(R.string.ga_notes_category), getString(R.string.ga_calendar_reminder_added_action), String.valueOf(animalId));

				Calendar event = Calendar.getInstance();
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");

				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getTimeInMillis());
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getTimeInMillis() + 60 * 60 * 1000);

				Note tempNote = new Note();
				tempNote.recurringFrequency = recurringFrequency;
				String repeatStr = tempNote.recurrenceRuleForRepeatFrequency();
				intent.putExtra("rrule", repeatStr);

				TextView typeToDoReasonEditText1 = (EditText) findViewById(R.id.todo_reason_edit_text);
				String title = typeToDoReasonEditText1.getText().toString();

				TextView typeToDoNoteEditText = (EditText) findViewById(R.id.todo_note_edit_text);
				String description = typeToDoNoteEditText.getText().toString();

				intent.putExtra(CalendarContract.Events.TITLE, title);
				intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
				intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);

				startActivity(intent);

			}
		});

		// Done runs saveNote; the close buttons are wired last.
		Button doneButton = (Button) findViewById(R.id.button_done);
		doneButton.setOnClickListener(v -> onDoneClick(v));
		bindClickListeners();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The steps run in order: the layout is set, then the extras are read, any retained task
		// is reattached, and the pet list is refreshed. initViews runs last because it needs note,
		// animal and currentUser.animals in place.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_note);
		getSupportActionBar().y(true);


		setSupportProgressBarIndeterminateVisibility(false);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		originScreen = getIntent().getStringExtra("origin");

		// get extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Absent ids default to -1, so nothing is loaded and the screen creates a new note.
			this.noteId = extras.getLong("noteId", -1);
			if (this.noteId > 0) {
				this.note = (Note) dbAdapter.findById(new Note(), this.noteId);
			}
			this.animalId = extras.getLong("animalId", -1);
			if (this.animalId > 0) {
				this.animal = (Animal) dbAdapter.findById(new Animal(), this.animalId);
			}
			this.editedPosition = extras.getInt("editedPosition", -1);
			this.todoNoteMessage = extras.getString("todoNoteMessage", "");
			this.isSignupFlow = extras.getBoolean("isSignupFlow", false);
			this.isLoyaltySpecial = extras.getBoolean("isLoyaltySpecial", false);
			this.isTitleOnlyTodo = extras.getBoolean("isTitleOnlyTodo", false);
			this.noteTitle = extras.getString("noteTitle", "");
			// isSignupFlow alone is enough, so a sign-up launch with an empty title still takes
			// the prefill branch.
			this.prefillTitle = ((this.noteTitle != null && !this.noteTitle.isEmpty()) || this.isSignupFlow);

			if (this.prefillTitle) {
				// Key 0 means no frequency; any other key is converted through
				// Note.RepeatFrequency.fromKey and also logs a prompt-started event.
				int freq = extras.getInt("noteFrequency", 0);
				if (freq != 0) {
					noteFrequency = Note.RepeatFrequency.fromKey(freq).getRecurringFrequency();
					AnalyticsTracker.track(this, getString(R.string.ga_todo_category), getString(R.string.ga_prompt_todo_action), getString(R.string.ga_prompt_todo_started));
				}

			}
		}

		// The task retained by the previous instance is attached to this one. If it has not
		// finished, the progress dialog is shown again.
		this.saveTask = (SaveNoteTask) getLastCustomNonConfigurationInstance();

		if (this.saveTask != null) {
			this.saveTask.setActivity(this);
			if (!this.saveTask.isFinished) {
				progressDialog = ProgressDialog.show(this, "", "Updating...", true);
			}
		}

		// The user is loaded if needed, and its animals list is created when null and then
		// refilled from dbAdapter.getAnimals(50).
		if (currentUser == null) {
			currentUser = loadUser(getApplicationContext());
		}
		if (currentUser != null) {
			if (currentUser.animals == null) {
				currentUser.animals = new ArrayList<>();
			}
			currentUser.animals.clear();
			currentUser.animals.addAll(dbAdapter.getAnimals(50));
		}

		initViews();
	}

	@Override
	public void onDestroy() {
		// A progress dialog still showing is cancelled so it is not left on a window that is going
		// away.
		super.onDestroy();
		if ((this.progressDialog != null) && this.progressDialog.isShowing()) {
			this.progressDialog.cancel();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return this.saveTask;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The up button leaves with RESULT_CANCELED, like the back button.
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode)
		{
			case 105:
			case 106:
			case 102: // CAMERA
			case 103: // READ_STORAGE
				if (grantResults.length > 0) {
					boolean allPermissionsGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
					if (allPermissionsGranted) {
						if (requestCode == 102){
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoProvider.getUriForFile(getPhotoFile()));
								startActivityForResult(Intent.createChooser(intent, "Take a photo to add to this task"), 10);
							} else {
								launchCamera();
							}
						}
						else if (requestCode == 103){
							Intent i = new Intent(Intent.ACTION_PICK);
							i.setType("image/*");
							startActivityForResult(Intent.createChooser(i, "Choose a picture to add to this task"), 11);
						} else if ((requestCode == 106) || (requestCode == 105)) {
							Switch addSynccalendar = (Switch) findViewById(R.id.toggleButton_note_synccalendar);
							addSynccalendar.setChecked(true);
						}

					} else {
						if (requestCode == 106 || requestCode == 105) {
							Switch addSynccalendar = (Switch) findViewById(R.id.toggleButton_note_synccalendar);
							addSynccalendar.setChecked(false);
						}

						boolean mustShowRationale = false;
						if (Build.VERSION.SDK_INT >= 23)
						{
							mustShowRationale = shouldShowRequestPermissionRationale(permissions[0]);
						}
						if (mustShowRationale)
						{
							handlePermissionDenial(this, requestCode, permissions[0]);
						}
						else
						{
							handlePermanentDenial(this, permissions[0]);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		// The pet list is refreshed and the gallery rebuilt on every resume, including right after
		// onCreate, so newly added pets appear and the selection is restored from the animal
		// field.
		super.onResume();
		if (currentUser == null) {
			currentUser = loadUser(this);
		}
		if (currentUser != null){
			if (currentUser.animals == null) {
				currentUser.animals = new ArrayList<>();
			}
			currentUser.animals.clear();
			currentUser.animals.addAll(dbAdapter.getAnimals(50));
			loadPetGallery();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

}
