/*
 * Lets the signed-in user edit their name, email and phone number, change their profile photo, and
 * log out. Photos arrive through the camera (result 10), the gallery (result 11) or a crop result,
 * and are decoded into the shared imageBitmap (960 wide) and thumbnailBitmap (600 wide). Saving
 * runs in a fixed order: submitUserDetails validates the fields, saveAndUploadProfile writes the
 * thumbnail locally, UploadImageTask uploads imageBitmap, and its onPostExecute then starts
 * UpdateUserTask, which sends the text fields and finishes the screen on success. Logout clears
 * the login preferences and local notes, runs LogoutTask against the web service, and always ends
 * in returnToStartup.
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
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.utils.providers.PhotoProvider;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.ImageLinks;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.view.activities.ChangePasswordActivity;
import com.galmezo.petpartner.view.activities.StartupActivity;
import com.galmezo.petpartner.view.activities.WebViewActivity;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The static nested tasks read and assign currentUser, currentEmail, currentUserId and dbAdapter
 * without going through an instance, so these must be static fields shared with every other screen
 * that uses them.
 */
public class EditUserDetailsActivity extends PetPartnerActivity {
	
	/**
	 * One dialog is shared by the update, upload and logout flows. Each flow replaces it and
	 * dismisses it in its onPostExecute, so only one of these flows should hold it at a time.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Kept so that logout() can refuse to start a second logout while one is still pending.
	 */
	private LogoutTask logoutTask;
	/**
	 * Checked by submitUserDetails to block a resubmit while an update is running, and restored in
	 * onCreate after a configuration change.
	 */
	private UpdateUserTask updateTask;
	/**
	 * Checked by uploadProfileImage so that a new upload starts only when none is pending.
	 */
	private UploadImageTask uploadTask;
	/**
	 * Assigned in loadProfileImage, which setupViews calls. saveProfileImage draws into it, so
	 * setupViews must run before any photo result is handled.
	 */
	private CircleImageView profileImageView;
	
	/**
	 * Attached to the photo container in onStart, so tapping anywhere on the container opens the
	 * photo options dialog.
	 */
	private View.OnClickListener createPhotoClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showPhotoOptions(v);
            }
        };
    }

	/**
	 * Handles a gallery result (request 11). The old bitmaps are recycled before being replaced.
	 * Any exception is logged and shown as a toast, and the fields keep whatever had been assigned
	 * before the failure, for example both null if decoding throws.
	 */
	private void decodeSelectedImage(Intent imageReturnedIntent, int largeImageWidth, int smallImageWidth){
		Uri imageContentUri = imageReturnedIntent.getData();

		// A result with no data URI leaves the previous bitmaps untouched.
		if (imageContentUri != null) {
			try {
				if (imageBitmap != null) {
					imageBitmap.recycle();
					imageBitmap = null;
				}

				if (thumbnailBitmap != null) {
					thumbnailBitmap.recycle();
					thumbnailBitmap = null;
				}

				imageBitmap = decodeSampledBitmap(imageContentUri);

				// The image is scaled before rotating so the matrix works on the smaller bitmap.
				// thumbnailBitmap is derived afterwards, so both bitmaps share the corrected
				// orientation.
				imageBitmap = scaleBitmap(imageBitmap, largeImageWidth);

				//This uses the image to reconstruct a new Bitmap with the values we read in from the file
				int rotation = getImageOrientation(imageContentUri);
				// getImageOrientation returns degrees. The matrix rotates about the centre, and
				// createBitmap with filtering builds a new bitmap, so a 960x720 image rotated by
				// 90 becomes 720x960.
				if (rotation != 0) {
					Matrix matrix = new Matrix();
					matrix.setRotate(rotation, (float) imageBitmap.getWidth() / 2, (float) imageBitmap.getHeight() / 2);
					imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
				}

				// The thumbnail is taken from the already rotated image, so a later rotation step
				// is never needed for it.
				thumbnailBitmap = scaleBitmap(imageBitmap, smallImageWidth);
			} catch (Exception exception) {
				CrashLogger.error("decodeSelectedImage", exception.getLocalizedMessage());
				Toast.makeText(getApplicationContext(), "Unable to load the selected photo", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Only the first permission is examined, because every request in this screen asks for exactly
	 * one. Before M the flag stays false, so those devices always get the settings rationale. From
	 * M on, the in-app rationale appears only when the system says one should be shown, and it
	 * reuses the same request code.
	 */
	private void handleDeniedPermission(int requestCode, String[] permissions) {
		boolean showRequestPermissionRationale = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			showRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
		}

		if (!showRequestPermissionRationale) {
			showSettingsRationale(EditUserDetailsActivity.this, permissions[0]);
		} else {
			showPermissionRationale(EditUserDetailsActivity.this, requestCode, permissions[0]);
		}
	}

	/**
	 * Runs on the UI thread from logout(), before the logout task starts. Calendar events are
	 * removed only when both calendar permissions are held, while alarms and the database row are
	 * removed for every fetched note.
	 */
	private void deleteLocalNotes() {
		for (Note note : dbAdapter.fetchAllNotes(50)) {
			if (hasPermission(Manifest.permission.WRITE_CALENDAR) && hasPermission(Manifest.permission.READ_CALENDAR)) {
				note.DeleteCalendarEvent(getApplicationContext());
			}

			note.DeleteReminderAlarms(getApplicationContext());
			dbAdapter.deleteObject(note);
		}
	}

	/**
	 * Reloads currentUser from the cache, fills the form, installs the input watchers and wires
	 * the buttons. onCreate calls it before it restores any pending update task.
	 */
	private void setupViews() {
		currentUser = loadCurrentUserFromCache(this);

		if (currentUser != null) {
			getSupportActionBar().setTitle(currentUser.FullName());
		}

		loadProfileImage();

		EditText txtFullName = findViewById(R.id.editText_userdetails_fullname);
		if (currentUser != null) {
			txtFullName.setText(currentUser.FullName());
		}
		
		EditText txtEmail = findViewById(R.id.editText_userdetails_email);
		// Filled from currentEmail rather than from currentUser; UpdateUserTask refreshes
		// currentEmail after a successful save.
		txtEmail.setText(currentEmail);
		
		txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String txt = s.toString();
                // Rewriting s triggers afterTextChanged again. The second pass finds no spaces and
                // stops, so no recursion guard is needed here, unlike the phone watcher.
                if (txt.matches(".*[ ].*")) {
                    txt = s.toString().replaceAll("[ ]", "");
                    s.clear();
                    s.append(txt);
                    Toast.makeText(getApplicationContext(), "No spaces are allowed in your email address", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });	
		
		final EditText txtPhone = findViewById(R.id.editText_userdetails_phone);

		txtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Works on the digits only. For example, typing an 11th digit gives 11 normalized
				// digits; the last one is dropped and the remaining 10 are formatted. Fewer than
				// 10 digits are left exactly as typed.
				if(s != null && s.toString().length() != 0) {

					//Remove any non-digits from the string
					String phoneNumberInput = normalizePhoneNumber(s.toString());
					
					if(phoneNumberInput.length() > 10){
						Toast.makeText(getApplicationContext(), "Only 10 digits are allowed", Toast.LENGTH_SHORT).show();
						
						// The listener is detached because clear() and append() would otherwise
						// call afterTextChanged again on the rewritten text.
						txtPhone.removeTextChangedListener(this);	//prevents recursion					
						
						s.clear();				

						s.append(formatPhoneNumber(removeLastCharacter(phoneNumberInput)));
						
						txtPhone.addTextChangedListener(this);	
					}
					else if (phoneNumberInput.length() == 10) {
						// Exactly 10 digits are reformatted in place, so a complete number is
						// shown formatted as soon as it is typed.
						txtPhone.removeTextChangedListener(this);	//prevents recursion
						
						s.clear();
						s.append(formatPhoneNumber(phoneNumberInput));
						
						txtPhone.addTextChangedListener(this);
					}
				}
			}
		});
		
		// The Lollipop and later overload formats by the device's country. If currentUser is null,
		// the call throws and the catch sets no text. Any other failure falls back to the stored
		// number unformatted.
		try {		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				txtPhone.setText(PhoneNumberUtils.formatNumber(currentUser.mobilePhoneNumber, Locale.getDefault().getCountry()));
			}
			else {
				txtPhone.setText(PhoneNumberUtils.formatNumber(currentUser.mobilePhoneNumber));
			}
		}
		catch (Exception exception) {
			if (currentUser != null) {
				txtPhone.setText(currentUser.mobilePhoneNumber);
			}
			CrashLogger.debug(getClass(), "Exception encountered formatting user's phone number, setting text with PhoneNumber on record without formatting.\n" +
					"Exception Message:" + exception.getMessage());
		}

		// The keyboard is hidden first so that it does not cover the confirmation dialog. Only the
		// positive button tracks the event and calls logout().
		View btnLogout = findViewById(R.id.button_userdetails_logout);
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditUserDetailsActivity.this);
				alertDialog.setMessage(EditUserDetailsActivity.this.getResources().
						getString(R.string.logout_alert_warning));
				alertDialog.setPositiveButton(R.string.action_logout_string,
						new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsTracker.trackEvent(getApplicationContext(),
								getString(R.string.ga_edit_user_details_category),
								"Logout",
								"Logout clicked");

						logout();				

						dialog.dismiss();
					}
				});
				alertDialog.setNegativeButton(R.string.action_cancel_string,
						new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.create().show();
			}
		});        

		Button btnSubmit = findViewById(R.id.button_userdetails_update);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUpdateClicked(v);
			}
		});
		
		View btnChangePassword = findViewById(R.id.button_userdetail_changepassword);		
		btnChangePassword.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onChangePasswordClicked(v);				
			}
		});
	}

	/**
	 * The remote image is loaded only when a non-empty high-resolution URL exists; otherwise the
	 * view keeps its layout default and the caption is not changed.
	 */
	private void loadProfileImage() {
		profileImageView = findViewById(R.id.userprofile_user_image);

		if (currentUser != null && currentUser.image != null
				&& currentUser.image.highResURL != null && currentUser.image.highResURL.length() > 0) {

			String imageUrl = currentUser.image.highResURL;
			if (imageUrl.contains("http:/photo")) {
				imageUrl = imageUrl.replace("http:/photo", "http://photo");
			}

			Picasso.get().load(imageUrl).placeholder(
					R.drawable.ic_user_image_placeholder).into(profileImageView);

			TextView captionTextView = findViewById(R.id.edituserdetails_photo_caption_text);
			if (captionTextView != null) {
				captionTextView.setText("Change Photo");
			}
		}
	}
	
	/**
	 * which is the position in whichever array showPhotoOptions chose: 0 camera, 1 gallery, 2
	 * full-screen view, 3 crop. A missing permission triggers a request with code 102 (camera) or
	 * 103 (storage), and onRequestPermissionsResult repeats the same launch once it is granted.
	 */
	private void handlePhotoOption(MaterialDialog dialog, View view, int which, CharSequence text) {
		switch (which) {
			case 0:
				//Launch a camera activity
				if (!hasPermission(Manifest.permission.CAMERA)) {
					String[] permissions = new String[1];
					permissions[0] = Manifest.permission.CAMERA;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(permissions, 102);
					} else {
						ActivityCompat.requestPermissions(EditUserDetailsActivity.this, permissions, 102);
					}
				} else {
					// Both branches write to getImageFile and return with request code 10. From N
					// on, takePhoto shares the file through FileProvider with a read grant
					// instead.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								PhotoProvider.getPhotoUri(getImageFile()));
						startActivityForResult(Intent.createChooser(
								cameraIntent, "Take a photo to use as your profile pic"), 10);
					} else {
						takePhoto();
					}
				}
				dialog.dismiss();
				break;
			case 1:
				//Launch a gallery chooser to select an existing photo
				if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
					String[] permissions = new String[1];
					permissions[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestPermissions(permissions, 103);
					} else {
						ActivityCompat.requestPermissions(EditUserDetailsActivity.this, permissions, 103);
					}
				} else {
					Intent pictureChooserIntent = new Intent(Intent.ACTION_PICK);
					pictureChooserIntent.setType("image/*");
					Intent chooserIntent = Intent.createChooser(
							pictureChooserIntent,
							"Choose a picture to use as your profile pic");
					startActivityForResult(chooserIntent, 11);
				}

				dialog.dismiss();
				break;

			case 2:
				//Show the photo full screen
				if (currentUser != null && currentUser.image != null) {
					Intent viewIntent = new Intent(Intent.ACTION_VIEW);
					// Falls back to the in-app web view, with the URL under the "URL" extra, when
					// no installed app can show an image URL.
					viewIntent.setDataAndType(Uri.parse(currentUser.image.highResURL), "image/*");
					if (viewIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(viewIntent);
					} else {
						Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
						intent.putExtra("URL", currentUser.image.highResURL);
						startActivity(intent);
					}
				}
				dialog.dismiss();
				break;

			case 3:
				if (currentUser == null || currentUser.image == null) {
					dialog.dismiss();
					return;
				}
				// The crop starts from the remote high-resolution URL, not from a local file.
				startCrop(Uri.parse(currentUser.image.highResURL));
				break;
		}
	}

	/**
	 * hasPhoto depends only on an image object being present, even if its URL is empty, and it
	 * selects the edit array over the upload array.
	 */
	private void showPhotoOptions(View v) {
		boolean hasPhoto = false;
		if (currentUser == null) {
			currentUser = loadCurrentUserFromCache(getApplicationContext());
		}
		if (currentUser != null && currentUser.image != null) {
			hasPhoto = true;
		}

        new MaterialDialog.Builder(EditUserDetailsActivity.this)
                .content("\nAdd a photo for your profile")
                .items(hasPhoto ? R.array.editPhotoOptions : R.array.uploadPhotoOptions)
                .itemsColor(getResources().getColor(R.color.purple))
                .itemsGravity(GravityEnum.END)
                .itemsCallback(this::handlePhotoOption).show();

	}

	/**
	 * The menu's save item calls submitUserDetails directly; this path also hides the keyboard
	 * first.
	 */
	private void onUpdateClicked(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		submitUserDetails();
	}

	private void onChangePasswordClicked(View v) {
		Intent intent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Only menu openings are tracked; closings pass false and are ignored.
	 */
	private void trackOverflowMenu(boolean open){
		if (open) {
			AnalyticsTracker.trackEvent(getApplicationContext(),
					getString(R.string.ga_edit_user_details_category),
					"Action bar click",
					"Overflow menu");
		}
	}

	/**
	 * Called only from submitUserDetails, with thumbnailBitmap as mutableBitmap.
	 * uploadProfileImage only starts an AsyncTask, so the recycle below happens right after the
	 * upload is queued, not after it ends.
	 */
	private void saveAndUploadProfile(Bitmap mutableBitmap, String firstName, String lastName, String email, String phone){
		// The small bitmap is written locally first, and only then is it recycled through
		// mutableBitmap. The upload itself sends imageBitmap.
		this.saveProfileImage(thumbnailBitmap);
		this.uploadProfileImage(firstName, lastName, email, phone);

		if(mutableBitmap != null)
		{
			mutableBitmap.recycle();
			// The field is cleared so that a later decode does not recycle the same bitmap a
			// second time and a later submit sees no pending thumbnail.
			if (mutableBitmap == thumbnailBitmap) {
				thumbnailBitmap = null;
			}
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 50 to the app-private "profileImage.jpg" and stores its
	 * provider URI in imageUri. Picasso's cache entry for that URI is invalidated so the rewritten
	 * file is not served from memory. A null bitmap or any I/O failure ends in the catch and is
	 * only logged.
	 */
	private void saveProfileImage(Bitmap pictureBitmap) {
		try {
    		FileOutputStream out = openFileOutput("profileImage.jpg", Context.MODE_PRIVATE);
			try {
				pictureBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
				out.flush();
			} finally {
				// Closing in finally releases the stream even when compress throws.
				out.close();
			}

			File image = new File(getFilesDir(), "profileImage.jpg");

			imageUri = PhotoProvider.getPhotoUri(image);

			profileImageView.setImageDrawable(null);
			Picasso.get().invalidate(imageUri);
			Picasso.get().load(imageUri).placeholder(
					R.drawable.ic_user_image_placeholder).into(profileImageView);

		} catch (Exception ex) {
			CrashLogger.error("saveUserProfileImage", ex.getLocalizedMessage());
		}
	}

	//region Logout
	private void returnToStartup() {
		// FLAG_ACTIVITY_CLEAR_TASK with NEW_TASK removes this screen and everything under it, so
		// Back cannot return to signed-in screens. The session is cleared before StartupActivity
		// is started with the "logout" extra.
		Intent upIntent = new Intent(getApplicationContext(), StartupActivity.class);
		upIntent.putExtra("logout", true);

		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		setResult(Activity.RESULT_OK, upIntent);

		clearUserSession(getApplicationContext());

		startActivity(upIntent);
		EditUserDetailsActivity.this.finish();
	}	
	
	/**
	 * A non-static inner class, so it reads the activity's fields directly. onPostExecute ignores
	 * the result and always calls returnToStartup, so a failed server logout still ends the local
	 * session.
	 */
	private class LogoutTask extends AsyncTask<Object, Object, Boolean> {
		private Device device = null;

		@Override
		protected Boolean doInBackground(Object... params) {
			PetPartnerWebServices petPartnerApi = new PetPartnerWebServices();
			if (currentUser == null)
			{
				loadCurrentUserFromCache(getApplicationContext());
			}
			
			if (dbAdapter == null) {
				initDatabase(getApplicationContext());
			}
			
			// The device id comes from the local database entry for the user. If there is none, it
			// comes from SecurePreferences "DEVICEID", with -1 when that is missing too.
			Device localDevice = dbAdapter.fetchDeviceForUser(currentUserId);
			if (localDevice != null) {
				deviceId = localDevice.deviceId;
			} else {
				SecurePreferences ps = new SecurePreferences(getApplicationContext());
				deviceId = ps.getLong("DEVICEID", -1L);
			}
			device = petPartnerApi.LogoutUser(currentUserId, deviceId);
			// Only a response carrying errors counts as a failure; a null device returns true.
			if (device != null && device.errors != null) {
				CrashLogger.error("EditUserDetailsActivity - LogoutUser",
						"UserId: " + currentUserId + "DeviceId: " + deviceId +
								" - Failed to logout. Error: " + device.errors.errorMessage);

				// Recording to Crashlytics is wrapped so that a runtime failure there cannot abort
				// the background work.
				try {
					FirebaseCrashlytics.getInstance().recordException(
							new Exception("EditUserDetailsActivity - LogoutUser",
									new Exception("UserId: " + currentUserId + "DeviceId: " +
											deviceId + " - Failed to logout. Error: " + device.errors.errorMessage)));
				} catch (RuntimeException rte) {
					// the exception tracking shouldn't prevent us from proceeding
				}
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			setSupportProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog may already be detached if the window is gone, so a dismiss failure is
			// swallowed and the startup screen is still launched.
			try {
				if (progressDialog != null) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			} catch (Exception exception) {
				// do nothing
			}
			
			setSupportProgressBarIndeterminateVisibility(false);
			
			returnToStartup();		
		}

		@Override
		protected void onCancelled() {
			setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	//endregion

	private static class UpdateUserTask extends AsyncTask<Object, Object, Boolean> {
		/**
		 * Held so that onCreate can re-attach a task obtained from
		 * getLastCustomNonConfigurationInstance to the new activity instance.
		 */
		EditUserDetailsActivity activity = null;
		/**
		 * Read by onCreate to decide whether to show the "Updating..." dialog again after
		 * re-attaching.
		 */
		private boolean finished = false;
		/**
		 * Kept even when it carries errors, so that onPostExecute can show the server's error
		 * message.
		 */
		private User user = null;
		
		/**
		 * Copied from params on the background thread. Expected order: first name, last name,
		 * email, phone, as UploadImageTask passes them.
		 */
		private String firstName = "";
		private String lastName = "";
		private String email = "";
		private String phone = "";

		UpdateUserTask(EditUserDetailsActivity activity) {
			attach(activity);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			boolean notifyByPush = AppPreferences.getBoolean(activity, "notifications_sendpush", false);
			boolean notifyByEmail = AppPreferences.getBoolean(activity, "notifications_sendemail", false);
			boolean notifyBySms = AppPreferences.getBoolean(activity, "notifications_sendsms", false);
			
			firstName = params[0].toString();
			lastName = params[1].toString();
			email = params[2].toString();
			phone = params[3].toString();
			
			User updatedUser = new PetPartnerWebServices().UpdateUserDetails(currentUserId,
					firstName, lastName, email, phone);
	
			user = updatedUser;
			
			// A null response and a response with errors both return false; onPostExecute tells
			// them apart by checking user.
			if (updatedUser == null)
			{
				return false;
			}
			
			if (updatedUser.errors != null)
			{
				return false;				
			}
			else
			{
				return true;
			}
		}

		void attach(EditUserDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			this.finished = false;

			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		/**
		 * With no attached activity it only marks itself finished. On success it replaces the
		 * static user and email, stores the personal fields in SecurePreferences, writes the user
		 * to the database and closes with RESULT_OK.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (activity == null) {
				this.finished = true;
				return;
			}
			
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			
			activity.setSupportProgressBarIndeterminateVisibility(false);

			if (result) {
				currentUser = user;
				currentEmail = user.emailAddress;
				
				SecurePreferences preferenceStore = new SecurePreferences(activity);
				preferenceStore.putString("CURRENTEMAIL", currentEmail);
				// The newer screens read the personal fields from here and reload a dropped user.
				preferenceStore.putString("USER_FIRST_NAME", user.firstName);
				preferenceStore.putString("USER_LAST_NAME", user.lastName);
				preferenceStore.putString("USER_PHONE", user.mobilePhoneNumber);
				com.galmezo.petpartner.view.activities.PrinoTecActivity.COMPANION.setCurrentUserFn(null);
				
				dbAdapter.CreateDBObject(user);
									
				activity.setResult(Activity.RESULT_OK);				
				
				activity.finish();
			} else {
				// A server error message is shown as-is; a null response gets the generic retry
				// dialog.
				if (user != null && user.errors != null){
					AlertDialog.Builder alertDialog	= new AlertDialog.Builder(activity);
					alertDialog.setMessage(user.errors.errorMessage);
					alertDialog.setPositiveButton("Ok", null);
					alertDialog.show();					
				}
				else {
					AlertDialog.Builder alertDialog	= new AlertDialog.Builder(activity);
					alertDialog.setTitle("Unable to Update Info");
					alertDialog.setMessage("Please try again in a moment");
					alertDialog.setPositiveButton("Ok", null);
					alertDialog.show();
				}
			}

			this.finished = true;
		}

		@Override
		protected void onCancelled() {

			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Replaces the "Updating Info..." dialog from submitUserDetails with "Uploading Image...".
	 * When an upload is still pending, nothing new starts.
	 */
	private void uploadProfileImage(String firstName, String lastName, String email, String phone) {
		if (uploadTask == null || uploadTask.getStatus() == AsyncTask.Status.FINISHED ||
				uploadTask.isCancelled()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = ProgressDialog.show(EditUserDetailsActivity.this, "", "Uploading Image...", true);

			uploadTask = new UploadImageTask(this);
			uploadTask.execute(firstName, lastName, email, phone);		
		}	
	}
	
	/**
	 * Always the first step of a save. Its onPostExecute starts UpdateUserTask, so the text fields
	 * are sent only after the image step ends, whether it succeeded or not.
	 */
	private static class UploadImageTask extends AsyncTask<Object, Object, Boolean> {
		private ImageLinks result = null;
		EditUserDetailsActivity activity = null;
		private boolean finished = false;
		
		private String firstName = "";
		private String lastName = "";
		private String email = "";
		private String phone = "";

		UploadImageTask(EditUserDetailsActivity activity) {
			attach(activity);
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The recycled check matters because a successful upload recycles imageBitmap but
			// leaves it in the field. On a second submit hasImage is false, the task returns true
			// with a null result, and only the details are updated.
			boolean hasImage = activity.imageBitmap != null && !activity.imageBitmap.isRecycled();
			if (hasImage) {
				result = new PetPartnerWebServices().UploadImage(
						activity.imageBitmap,
						PetPartnerWebServices.ImageCategoryType.Profile, currentUserId);
			}

			// If a parameter is missing or null, the fields keep their "" defaults, and those
			// empty strings are what UpdateUserTask later sends.
			try {
				firstName = params[0].toString();
				lastName = params[1].toString();
				email = params[2].toString();
				phone = params[3].toString();
			} catch (Exception exception) {
				// do nothing
			}
			
			// No image to send counts as success, so the details update still runs.
			if (!hasImage) {
				return true;
			}

			if (result == null) {
				return false;
			} 
			
			// imageBitmap is recycled but the field still holds it, so it must not be drawn or
			// uploaded until a new decode replaces it.
			if (this.activity.imageBitmap != null) {
				this.activity.imageBitmap.recycle();
			}
			
			return true;
		}

		/**
		 * Uses the framework progress-bar call, unlike UpdateUserTask, which uses the support
		 * variant.
		 */
		void attach(EditUserDetailsActivity activity) {
			this.activity = activity;
			if (!finished) {
				activity.setProgressBarIndeterminateVisibility(true);
			} else {
				activity.setProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		protected void onPreExecute() {
			this.finished = false;

			if (activity != null) {
				activity.setProgressBarIndeterminateVisibility(true);
			}
		}

		/**
		 * On success with a response, the new image links go into currentUser, which is saved and
		 * written to the database. On failure a dialog is shown. In both cases UpdateUserTask is
		 * then started with the saved strings.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (this.activity == null) {
				this.finished = true;
				return;
			}
			
			try {
				if (activity.progressDialog != null) {
					if (activity.progressDialog.isShowing()) {
						activity.progressDialog.dismiss();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (this.activity != null) {
				this.activity.setProgressBarIndeterminateVisibility(false);
			}

			if (result) {
				if (this.result != null) {
					currentUser.image = this.result;
					// imageUri moves from the local file to the remote URL only when the server
					// returned a non-empty high-resolution URL.
					if (this.result.highResURL != null && !this.result.highResURL.isEmpty()) {
						activity.imageUri = Uri.parse(this.result.highResURL);
					}
					activity.saveCurrentUser(currentUser);
					dbAdapter.CreateDBObject(currentUser);
				}
					
			} else {
				AlertDialog.Builder alertDialog	= new AlertDialog.Builder(activity);
				alertDialog.setTitle("Unable to Upload");
				alertDialog.setMessage("Please try again in a moment");
				alertDialog.setPositiveButton("Ok", null);
				alertDialog.show();					
			}

			if (this.activity != null) {
				try {
					// A new UpdateUserTask is created on each run, because an AsyncTask can
					// execute only once.
					activity.updateTask = new UpdateUserTask(activity);
					activity.updateTask.execute(
							firstName, lastName, email, phone);
				} catch (Exception ex) {
					CrashLogger.error("UpdateTask", ex.getLocalizedMessage());
				}
			}

			this.finished = true;
		}

		@Override
		protected void onCancelled() {

			if (this.activity != null) {
				this.activity.setProgressBarIndeterminateVisibility(false);
			}
		}
	}
	
	/**
	 * The authority is the package name plus ".provider", and it must match a FileProvider
	 * declared with that authority or getUriForFile throws. The read grant lets the camera app
	 * open the URI.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create the File where the photo should go
		File photoFile = getImageFile();

		Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
				getApplicationContext().getPackageName() + ".provider", photoFile);
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		startActivityForResult(takePictureIntent, 10);
	}

	/**
	 * Handles request 11 (gallery), UCrop.REQUEST_CROP or 96 (crop), and 10 (camera). The crop
	 * case falls into the camera case, so after a successful crop the thumbnail is saved and then
	 * the bitmaps are rebuilt from getImageFile.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch(requestCode) {
		case 11:
			// A cancelled pick returns at once; any other result code that is not OK just breaks.
			if (resultCode == RESULT_CANCELED) {
				return;
			}

			if (resultCode == RESULT_OK){
				decodeSelectedImage(imageReturnedIntent, 960, 600);
			}

			break;

		case UCrop.REQUEST_CROP:
		case 96:
			if (resultCode == RESULT_OK) {
				if (thumbnailBitmap != null) {
					saveProfileImage(thumbnailBitmap);
				}
			}
			// falls through to the camera result handling

		case 10:
            // A cancel reloads the remote image, so the view does not keep a preview of a photo
            // that was not taken.
            if (resultCode == RESULT_CANCELED) {
				loadProfileImage();
				return;
			}

			if (resultCode == RESULT_OK) {
				File pendingImageFile = getImageFile();

				// Notifies observers of that URI, because the camera app wrote the file outside
				// this process.
				getContentResolver().notifyChange(PhotoProvider.getPhotoUri(pendingImageFile), null);

				// If the file cannot be decoded, the bitmaps from any earlier pick stay as they
				// were.
				Bitmap originalPhotoBitmap = decodeSampledBitmap(PhotoProvider.getPhotoUri(
						pendingImageFile));

				if (originalPhotoBitmap != null) {
					try {
						if (imageBitmap != null) {
							imageBitmap.recycle();
							imageBitmap = null;
						}

						if (thumbnailBitmap != null) {
							thumbnailBitmap.recycle();
							thumbnailBitmap = null;
						}

						imageBitmap = scaleBitmap(originalPhotoBitmap, 960);

						//This uses the image to reconstruct a new Bitmap with the values we read in from the file
						ExifInterface exif = new ExifInterface(pendingImageFile.getAbsolutePath());
						// The EXIF tag is read from the file on disk, since the decoded bitmap
						// carries no orientation. A missing tag defaults to normal, which means no
						// rotation.
						int orientation = exif.getAttributeInt(
								ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
						int rotationAngle = 0;
						// For example, a photo whose EXIF says ORIENTATION_ROTATE_90 gets a 90
						// degree turn. Any orientation other than the three rotations, such as a
						// flip, is left unrotated.
						if (orientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
						if (orientation == ExifInterface.ORIENTATION_ROTATE_270) rotationAngle = 270;
						if (rotationAngle != 0) {
							Matrix matrix = new Matrix();
							matrix.setRotate(rotationAngle, (float) imageBitmap.getWidth() / 2, (float) imageBitmap.getHeight() / 2);
							imageBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.getWidth(), imageBitmap.getHeight(), matrix, true);
						}

						thumbnailBitmap = scaleBitmap(imageBitmap, 600);

						// Recycled only after both derived bitmaps exist. If an exception is
						// thrown first, this line is skipped.
						originalPhotoBitmap.recycle();

					} catch (Exception exception) {
						CrashLogger.error("onActivityResult", exception.getLocalizedMessage());
						Toast.makeText(getApplicationContext(), "Unable to load the selected photo", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
	}

	//region Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are set up before the pending update task is restored, because attach and the
		// progress dialog need a live window.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_user_details);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Called with true when the overflow menu opens, and with false when it closes.
			actionBar.addOnMenuVisibilityListener(this::trackOverflowMenu);
		}

		setSupportProgressBarIndeterminateVisibility(false);

		setupViews();
		// A non-null value is an UpdateUserTask kept across a configuration change. It is
		// re-attached so that its onPostExecute acts on this instance, and the progress dialog is
		// shown again while it is unfinished.
		this.updateTask = (UpdateUserTask) getLastCustomNonConfigurationInstance();

		if (updateTask != null) {
			updateTask.attach(this);
			if (!updateTask.finished) {
				this.progressDialog = ProgressDialog.show(
						EditUserDetailsActivity.this, "", "Updating...", true);
			}
		}
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_user_details, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch still falls through to super. Home simply finishes this screen.
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.action_contact_support_menu:
				AnalyticsTracker.trackEvent(getApplicationContext(),
						getString(R.string.ga_edit_user_details_category),
						"Action bar click",
						"Contact acmevet support");
				showContactDialog(this);
				break;
		
			case R.id.item_userdetails_update:
				AnalyticsTracker.trackEvent(getApplicationContext(),
						getString(R.string.ga_edit_user_details_category),
						"Action bar click",
						"Save button");
				submitUserDetails();
				break;
				
			case android.R.id.home:
				EditUserDetailsActivity.this.finish();
				break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 103) { //Read External Storage/Gallery
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent pictureChooserIntent = new Intent(Intent.ACTION_PICK);
				pictureChooserIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(
                        pictureChooserIntent,
                        "Choose a picture to use as your profile pic");
                startActivityForResult(chooserIntent, 11);
			} else {
				handleDeniedPermission(requestCode, permissions);
			}
		} else if (requestCode == 102) { // Camera
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							PhotoProvider.getPhotoUri(getImageFile()));
					startActivityForResult(Intent.createChooser(
							cameraIntent, "Take a photo to use as your profile pic"), 10);
				} else {
					takePhoto();
				}

			} else {
				handleDeniedPermission(requestCode, permissions);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The listener is set again on every start. The null check allows layouts without a photo
		// container.
		View photoContainer = findViewById(R.id.edituserdetails_photo_container);
		if (photoContainer != null) {
			photoContainer.setOnClickListener(createPhotoClickListener());
		}
	}

	@Override
	protected void onStop() {
		// Nothing is cancelled here, so a running task can outlive a stop and reach onPostExecute
		// later.
		super.onStop();

	}
	//endregion

	//region [Validation and Update]
	private void submitUserDetails () {	
		
		// Checks run in this order: network, running update, full name, first and last name,
		// email, phone. Each failure shows a dialog, and most also track an analytics event, then
		// return before any dialog or task starts.
		if (!isNetworkAvailable())
		{
			AlertDialog.Builder alertDialog	= new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.no_network_connection_title);
			alertDialog.setMessage(R.string.no_network_connection_message);
			alertDialog.setPositiveButton("Ok", null);
			alertDialog.show();	
			
			return;
		}
		
		// Only the update task is checked here; uploadProfileImage guards the upload itself.
		if (updateTask != null && updateTask.getStatus() != AsyncTask.Status.FINISHED &&
				updateTask.isCancelled() == false) {
			return;
		}
			
		// Validate name
		String name = ((EditText)findViewById(R.id.editText_userdetails_fullname)).getText().toString();		
		if (TextUtils.isEmpty(name))
		{
			AnalyticsTracker.trackEvent(getApplicationContext(),
					getString(R.string.ga_edit_user_details_category),
					"error",
					"not_valid_fullname");
			AlertDialog.Builder alertDialog	= new AlertDialog.Builder(this);
			alertDialog.setTitle("Unable to Update");
			alertDialog.setMessage("You must enter your full name.");
			alertDialog.setPositiveButton("Ok", null);
			alertDialog.show();	
			
			return;			
		}

		// The name is split on single spaces. "Jo Ann Smith" gives first name "Jo" and last name
		// "Ann Smith". "Cher" leaves the last name empty, and a leading space leaves the first
		// name empty; both are rejected by the next check.
		String[] split = name.split(" ");
		String firstName = split[0];
		String lastName = "";
		if (split.length > 1 ) {
			for (int i = 1; i < split.length; i++) {
				lastName+= split[i] + " ";
			}
			lastName = lastName.trim();
		}

		String email = ((EditText)findViewById(R.id.editText_userdetails_email)).getText().toString();
		EditText phone = findViewById(R.id.editText_userdetails_phone);
		// Validate names
						
		if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName)) {
			AnalyticsTracker.trackEvent(getApplicationContext(),
					getString(R.string.ga_edit_user_details_category),
					"error",
					"missing_name_or_lastname");
			
			AlertDialog.Builder alertDialog	= new AlertDialog.Builder(this);
			alertDialog.setTitle("Unable to Update");
			alertDialog.setMessage("You must enter your full name.");
			alertDialog.setPositiveButton("Ok", null);
			alertDialog.show();	
			
			return;
		}
		
		// Patterns.EMAIL_ADDRESS needs a local part, an @ and a domain; the watcher has already
		// removed any spaces.
		if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.toString()).matches())
		{
			AnalyticsTracker.trackEvent(getApplicationContext(),
					getString(R.string.ga_edit_user_details_category),
					"error",
					"not_valid_email");
			AlertDialog.Builder alertDialog	= new AlertDialog.Builder(this);
			alertDialog.setTitle("Unable to Update");
			alertDialog.setMessage("You must enter a valid email address.");
			alertDialog.setPositiveButton("Ok", null);
			alertDialog.show();	
			
			return;
		}
		
		// The check uses the normalized digits: there must be at least 10 and they must pass
		// isGlobalPhoneNumber. The value sent, however, is formatted from the raw input.
		String formattedPhoneNumber = "";
		if (phone != null) {
			String inputPhone = phone.getText().toString();
			String phoneNumber = normalizePhoneNumber(inputPhone);

			//If it doesn't pass this check... alert with dialog and let user re-enter phone number.
			if (TextUtils.isEmpty(inputPhone) || phoneNumber.length() < 10 || !PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
				AnalyticsTracker.trackEvent(getApplicationContext(),
						getString(R.string.ga_edit_user_details_category),
						"error",
						"not_valid_phone");

				AlertDialog.Builder alertDialog	= new AlertDialog.Builder(this);
				alertDialog.setTitle("Update Failed");
				alertDialog.setMessage("Please enter your phone number");
				alertDialog.setPositiveButton("Ok", null);
				alertDialog.show();

				return;
			}

			//Format the phone number accordingly and pass it on to update
			formattedPhoneNumber = formatPhoneNumber(inputPhone);
		}

		// The dialog is shown before the upload starts; uploadProfileImage then replaces it, and
		// the task chain dismisses it when it ends.
		progressDialog = ProgressDialog.show(
				EditUserDetailsActivity.this, "", "Updating Info...", true);

		saveAndUploadProfile(thumbnailBitmap, firstName, lastName, email, formattedPhoneNumber);
	}
		
	/**
	 * The guard allows a single logout at a time. Login flags and local notes are cleared on the
	 * UI thread before the network call, so local state is gone even when the server logout fails.
	 */
	public void logout() {					
		if (logoutTask == null || logoutTask.getStatus() == AsyncTask.Status.FINISHED ||
				logoutTask.isCancelled()) {
			progressDialog = ProgressDialog.show(EditUserDetailsActivity.this, "", "Logging out...", true);

			AppPreferences.setLoggedIn(EditUserDetailsActivity.this, Boolean.FALSE);
			AppPreferences.setLoginRemembered(EditUserDetailsActivity.this, false);
			
			deleteLocalNotes();
					
			logoutTask = new LogoutTask();
			logoutTask.execute();
		}
	}
	//endregion

}
