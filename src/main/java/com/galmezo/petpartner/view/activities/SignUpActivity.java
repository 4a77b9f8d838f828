/*
 * Runs the account sign-up screen. It reads and checks the name, email, password and optional
 * phone fields, then hands them to a background task that creates the user through UserRepository.
 * On success the task stores the new user in PetPartnerActivity's shared static fields, the local
 * database and SecurePreferences. It then signs in with TokenRepository, starts push-token
 * registration on a separate thread and opens one of two onboarding screens. The task survives
 * configuration changes: the activity detaches it when the retained instance is taken and
 * reattaches it in onCreate, where the progress dialog is shown again if the task has not
 * finished.
 */
package com.galmezo.petpartner.view.activities;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.models.db.User;
import com.galmezo.petpartner.data.models.payload.PrinoTecAuthenticationRequest;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import com.galmezo.petpartner.data.remote.fcm.PrinoTecFirebaseMessagingServiceViewModel;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.data.repositories.UserRepository;

import tasks.Task;

import util.SyncChecker;
import util.ThreadPoster;

import helpers.ErrorParser;
import helpers.FieldValidator;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

public class SignUpActivity extends PetPartnerActivity {

	/**
	 * These fields hold the last values read by attemptSignUp, and the task receives them as
	 * execute arguments.
	 */
	private String firstName = "";
	private String lastName = "";
	private String email = "";
	private String password = "";
	private String phoneNumber = "";

	/**
	 * signUpTask is the single in-flight sign-up and is restored from the retained instance in
	 * onCreate. progressDialog4 is shown while a sign-up runs and is dismissed by the task's
	 * result paths or by onDestroy.
	 */
	private SignUpTask signUpTask = null;
	private ProgressDialog progressDialog4 = null;

	/**
	 * Checks run in a fixed order and each failing check returns early: connectivity, an
	 * unfinished task, then each field in turn. Only after all of them pass is the dialog shown,
	 * the terms flags saved and a new task started.
	 */
	private void attemptSignUp() {
		if (!ErrorParser.hasConnection(this)) {
			AlertDialog.Builder builder = ErrorParser.buildNoConnectionDialog(this);
			if (builder != null) {
				builder.show();
			}
			return;
		}

		// A task that is pending or running and not cancelled blocks a second submission, so
		// repeated taps start no duplicate account request. A finished or cancelled task is
		// replaced below.
		if (signUpTask != null && signUpTask.getStatus() != AsyncTask.Status.FINISHED && !signUpTask.isCancelled()) {
			// do nothing, in progress
			return;
		}

		String fullName = ((EditText) findViewById(R.id.EditText_FullName)).getText().toString();
		if (!FieldValidator.validate(this, FieldValidator.FieldType.FULL_NAME, fullName, "Please enter your full name.")) {

			return;
		}

		// Splits on single spaces: the first word becomes firstName and the rest are joined back
		// with spaces. For "Ann Marie Lee" this gives firstName "Ann" and lastName "Marie Lee",
		// and for a single word lastName stays empty. Consecutive spaces yield empty parts, so
		// "Ann  Lee" builds " Lee ", which the trim turns into "Lee".
		String[] nameParts = fullName.trim().split(" ");
		firstName = nameParts[0];
		// Reset because the field keeps the value from an earlier attempt and the loop appends to
		// it.
		lastName = "";

		if (nameParts.length > 1) {
			for (int i = 1; i < nameParts.length; i++) {
				lastName += nameParts[i] + " ";
			}

			lastName = lastName.trim();
		}

		email = ((EditText) findViewById(R.id.EditText_Email)).getText().toString();
		if (!FieldValidator.validate(this, FieldValidator.FieldType.EMAIL, email, "Please enter your email address.")) {
			return;
		}

		password = ((EditText) findViewById(R.id.EditText_Password)).getText().toString();
		if (!FieldValidator.validate(this, FieldValidator.FieldType.PASSWORD, password,
				"- Password is no less than 8 characters \n" + "- Password is no more than 32 characters \n"
						+ "- Password contains at least one capitalized character\n"
						+ "- Password contains at least one lower-case character\n"
						+ "- Password contains at least one numeric character\n"
						+ "- Password contains at least one symbol (ex: !, @, #, $, %, ^, &, *, etc.)")) {
			return;
		}

		phoneNumber = ((EditText) findViewById(R.id.EditText_PhoneNumber)).getText().toString();
		// The phone number is optional: an empty field skips validation and is passed on as an
		// empty string, while a non-empty one is validated in its normalized form.
		if (!TextUtils.isEmpty(phoneNumber)) {
			String deNormalizedNumber = normalizePhoneNumber(phoneNumber);
			if (!FieldValidator.validate(this, FieldValidator.FieldType.PHONE, deNormalizedNumber, "Please enter a valid phone number.")) {
				return;
			}
		}

		// Shown before the task starts so that onPostExecute or the authentication callback has a
		// dialog to dismiss.
		progressDialog4 = ProgressDialog.show(this, "", "Creating Your Account...", true);

		AnalyticsTracker.trackEvent("event_TOS-PP", "new user accepted");

		// Both flags are saved before the account request is sent, so they stay set even when
		// sign-up fails.
		SharedPreferencesUtil.saveAcceptTermsOfUseChanges(SignUpActivity.this, true);
		SharedPreferencesUtil.saveYouPageDialogHasBeenShown(SignUpActivity.this, true);

		signUpTask = new SignUpTask(this);
		// The argument order must match the indexes read in doInBackground: first name, last name,
		// email, password, phone.
		signUpTask.execute(firstName, lastName, email, password, phoneNumber);
	}

	/**
	 * The password and email watchers strip every space as it is typed: afterTextChanged clears
	 * the Editable, appends the text without spaces, then shows a toast. Replacing the text fires
	 * the watcher again, but the new text has no spaces, so the second pass changes nothing.
	 */
	private void setupTextWatchers() {
		FieldValidator.prepareField(this, (EditText) findViewById(R.id.EditText_FullName));

		EditText editTextPassword = (EditText) findViewById(R.id.EditText_Password);
		editTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Ensure that the password does not contain spaces
				String enteredPassword = s.toString();
				if (enteredPassword.matches(".*[ ].*")) {
					String noSpacesPassword = enteredPassword.replaceAll("[ ]", "");
					s.clear();
					s.append(noSpacesPassword);
					Toast.makeText(getApplicationContext(), "No spaces are allowed in your password",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		EditText editTextEmailAddress = (EditText) findViewById(R.id.EditText_Email);
		editTextEmailAddress.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Ensure that the email address does not contain spaces
				String enteredEmailAddress = s.toString();
				if (enteredEmailAddress.matches(".*[ ].*")) {
					String noSpacesEmail = enteredEmailAddress.replaceAll("[ ]", "");
					s.clear();
					s.append(noSpacesEmail);
					Toast.makeText(getApplicationContext(), "No spaces are allowed in your email address",
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

	}

	private void setupSignUpButton() {
		Button signUpButton = (Button) findViewById(R.id.button_signup_signup);
		// Clicks go through onSignUpClicked to attemptSignUp.
		signUpButton.setOnClickListener(this::onSignUpClicked);
	}

	private void setupTermsOfServiceLink() {
		TextView termsOfServiceLink = (TextView) findViewById(R.id.textView_tutorial_termsofservice);
		// LinkMovementMethod makes the links in the terms text respond to taps.
		termsOfServiceLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Static, so it holds no implicit reference to the activity. The activity field is its only
	 * link to the activity and is cleared by detachActivity while the activity is being recreated.
	 */
	private static class SignUpTask extends AsyncTask<Object, Object, Boolean> {

		private User user = null;
		String firstName = "";
		String lastName = "";
		String password = "";
		String email = "";
		String phoneNumber = "";

		SignUpActivity activity = null;
		/**
		 * Set at the end of onPostExecute, including when no activity is attached, and read by
		 * onCreate to decide whether to show the progress dialog again.
		 */
		private boolean finished = false;

		SignUpTask(SignUpActivity activity) {
			attachActivity(activity);
		}

		/**
		 * Runs when the FirebaseMessaging token request completes. A failed request is only
		 * logged; a non-empty token is stored under the same key registerFcmToken reads and is
		 * then sent to the server.
		 */
		private void onFcmTokenResult(SecurePreferences securePreferences, Task<String> task) {
			if (!task.isSuccessful()) {
				CrashLogger.warn(getClass(), "Fetching FCM registration token failed " + task.getException());
				return;
			}

			String token = task.getResult();
			if (token != null && !token.isEmpty()) {
				securePreferences.putString("GCMREGISTRATIONID_KEY", token);
				PrinoTecFirebaseMessagingServiceViewModel.sendRegistrationToServer(securePreferences, activity.getApplicationContext());
			}
		}

		/**
		 * A stored registration id is sent again directly. With none stored, a new token is
		 * requested and handled asynchronously by onFcmTokenResult. An exception from starting the
		 * request is reported rather than thrown, so sign-up carries on.
		 */
		private void registerFcmToken() {
			SecurePreferences sp = new SecurePreferences(activity);
			String regId = sp.getString("GCMREGISTRATIONID_KEY", "");
			if (regId != null && !regId.isEmpty()) {
				PrinoTecFirebaseMessagingServiceViewModel.sendRegistrationToServer(sp, activity.getApplicationContext());
			} else {
				try {
					FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onFcmTokenResult(sp, task));
				} catch (Exception e) {
					AnalyticsTracker.reportException("FCM", e);
				}
			}
		}

		private void startFcmRegistration() {
			// Runs registerFcmToken off the calling thread; it is started from onResponse.
			Thread t = new Thread(this::registerFcmToken);
			t.start();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			firstName = params[0].toString();
			lastName = params[1].toString();
			email = params[2].toString();
			password = params[3].toString();
			phoneNumber = params[4].toString();
			user = UserRepository.create(ApiClient.getInstance()).createUser(firstName, lastName, email, password, phoneNumber, false);
			return user != null && user.errors == null;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// With no activity attached, only finished is set, so the next instance's onCreate
			// sees a finished task and shows no dialog.
			if (activity == null) {
				finished = true;
				return;
			}

			activity.setSupportProgressBarIndeterminateVisibility(false);
			if (success) {
				// The new user is published to PetPartnerActivity's static state and written to
				// the local database and SecurePreferences, where SHOWLOGIN is set to false and
				// the saved email and id identify the session.
				PetPartnerActivity.currentUser = user;
				PetPartnerActivity.prinoTecDatabase.CreateDBObject(PetPartnerActivity.currentUser);
				SecurePreferences securePreferences = new SecurePreferences(activity);
				if (user != null) {
					securePreferences.putString("CURRENTEMAIL", user.emailAddress);
					securePreferences.putLong("CURRENTUSERID", user.userId);
				}
				securePreferences.putBoolean("SHOWLOGIN", false);
				PetPartnerActivity.showLoginScreen = false;
				PetPartnerActivity.currentEmail = user.emailAddress;
				PetPartnerActivity.currentUserId = user.userId;

				// Authenticate User
				PrinoTecAuthenticationRequest req = new PrinoTecAuthenticationRequest(user.emailAddress, password, "password");
				TokenRepository tokenRepository = TokenRepository.create();
				ApiCallback<AuthenticationToken> callback = new ApiCallback<AuthenticationToken>() {
					@Override
					public void onFailure(ApiCall<AuthenticationToken> call, Throwable t) {
						if (t != null) {
							String msg = "Authentication Failed: " + t.getMessage();
							CrashLogger.error("SignUpActivity", msg);
							AnalyticsTracker.reportError("SignUpActivity", msg);
						}

						AnalyticsTracker.trackAction(activity, "Sign Up", "Authentication", "Failure");
						if (activity != null && activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
							activity.progressDialog4.dismiss();
						}
					}

					@Override
					public void onResponse(ApiCall<AuthenticationToken> call, ApiResponse<AuthenticationToken> response) {
						// The dialog is dismissed first. Whether or not a token came back, FCM
						// registration starts and the next screen opens, so a failed sign-in still
						// leaves the sign-up screen.
						if (activity != null && activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
							activity.progressDialog4.dismiss();
						}
						if (response.isSuccessful() && response.body() != null) {
							AuthenticationToken token = response.body();

							CrashLogger.info("SignUpActivity", "Authentication Success!");
							AnalyticsTracker.trackAction(activity, "Sign Up", "Authentication", "Success");
							tokenRepository.saveToken(activity, token);
						} else {
							CrashLogger.error("SignUpActivity", "Authenticate User Failed");
							AnalyticsTracker.trackAction(activity, "Sign Up", "Authentication", "Failure");
							AnalyticsTracker.reportError("SignUpActivity", "Authentication Failed");
						}
						startFcmRegistration();
						ThreadPoster nba = new ThreadPoster(activity.getApplication());
						// openNextScreen is handed to a ThreadPoster built on the application
						// rather than being called directly.
						nba.post(this::openNextScreen);
					}

					// Counts the pets of the user returned by getUserWithAnimals, zero when there
					// is none, and adds the count to the event name, as in
					// onboard_pets_started_nonsync_0. A user that SyncChecker reports as synced
					// goes to the to-dos onboarding and any other user to the pet onboarding. The
					// result is RESULT_OK and the sign-up screen closes.
					private void openNextScreen() {
						int numActivePets = 0;
						User _userWithPets = PetPartnerActivity.getUserWithAnimals();
						if (_userWithPets != null && _userWithPets.animals != null) {
							numActivePets = _userWithPets.animals.size();
						}

						Intent intent;
						if (SyncChecker.isSynced(user)) {
							AnalyticsTracker.logEvent("onboard_start_sync");
							AnalyticsTracker.logEvent("onboard_todos_sync");
							AnalyticsTracker.logEvent("onboard_todos_started_sync_" + numActivePets);
							intent = new Intent(activity.getApplicationContext(), OnboardingToDosActivity.class);
						} else {
							AnalyticsTracker.logEvent("onboard_start_nonsync");
							AnalyticsTracker.logEvent("onboard_pets_nonsync");
							AnalyticsTracker.logEvent("onboard_pets_started_nonsync_" + numActivePets);
							intent = new Intent(activity.getApplicationContext(), OnboardingPetActivity.class);
						}
						activity.startActivity(intent);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				};

				tokenRepository.authenticateUser(req, callback);
			} else {
				if (activity != null) {
					if (activity.progressDialog4 != null && activity.progressDialog4.isShowing()) {
						activity.progressDialog4.dismiss();
					}

					// The error dialog is skipped when the activity is finishing, since it needs a
					// live window. The server's errorMessage is shown when present, and a generic
					// retry message otherwise.
					if (!activity.isFinishing()) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity);
						alertDialogBuilder.setTitle(R.string.default_create_account_title);
						if (user != null && user.errors != null) {
							alertDialogBuilder.setMessage(user.errors.errorMessage);
						} else {
							alertDialogBuilder.setMessage(R.string.please_try_again_in_a_moment);
						}
						alertDialogBuilder.setPositiveButton("Ok", null);
						alertDialogBuilder.show();
					}
				}
			}
			finished = true;
		}

		@Override
		protected void onCancelled() {
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		protected void onPreExecute() {
			finished = false;
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}

		void attachActivity(SignUpActivity activity) {
			this.activity = activity;
		}

		void detachActivity() {
			this.activity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signup);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.A(true);
			actionBar.y(true);
			actionBar.setTitle(R.string.title_activity_signup);
		}

		setSupportProgressBarIndeterminateVisibility(false);

		// Returns the task handed back by onRetainCustomNonConfigurationInstance on the previous
		// instance, or null on a fresh start. Reattaching lets the task's callbacks reach this
		// instance.
		signUpTask = (SignUpTask) getLastCustomNonConfigurationInstance();
		if (signUpTask != null) {
			signUpTask.attachActivity(this);

			if (!signUpTask.finished) {
				progressDialog4 = ProgressDialog.show(SignUpActivity.this, "", "Creating Your Account...", true);
			}
		}

		setupTextWatchers();
		setupSignUpButton();
		setupTermsOfServiceLink();
	}

	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog from outliving its window when the activity is
		// destroyed, including during configuration changes.
		if (progressDialog4 != null) {
			progressDialog4.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		if (signUpTask != null) {
			signUpTask.detachActivity();
		}

		return signUpTask;
	}

	private void onSignUpClicked(View view) {
		attemptSignUp();
	}

}
