/*
 * Collects an email address, rejects an empty one with a dialog, and sends a password-reset
 * request on a background task while a modal progress dialog is shown. The task outlives rotation:
 * onRetainCustomNonConfigurationInstance detaches it and hands it to the next instance, and
 * onCreate reattaches it and reopens the progress dialog if it hasn't finished. On completion the
 * task dismisses that dialog and shows success (closing the screen on Ok), the server's error
 * message, or a generic retry prompt.
 */
package com.galmezo.petpartner.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utilities.EmailIntentUtility;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

public class ForgotPasswordActivity extends PetPartnerActivity {
	private ResetPasswordTask resetTask;
	private ProgressDialog progressDialog;
	private String email = "";

	private void setupResetButton() {
		Button resetButton = findViewById(R.id.Button_password_reset);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before validation or the progress dialog appear.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				requestReset();
			}
		});
	}

	/**
	 * A cancelled task also counts as done, so a new request can start; a tap while a task is
	 * pending or running does nothing.
	 */
	private void requestReset() {
		// Don't do it again if it's already running
		if (resetTask == null || resetTask.getStatus() ==
				AsyncTask.Status.FINISHED || resetTask.isCancelled()) {
			EditText emailEditText = findViewById(
					R.id.EditText_forgotpassword_email);
			// Kept in a field; an empty string fails validation below and no request is sent.
			email = emailEditText.getText().toString();

			// Notify user of any bad fields
			boolean validateEmail = validateEmail(email,
					"Please enter the email address you signed up with");
			if (!validateEmail) {
				return;
			}

			// Indeterminate dialog, dismissed in onPostExecute or, if the activity goes first, in
			// onDestroy.
			progressDialog = ProgressDialog.show(this, "",
					"Requesting Password Reset...", true);

			resetTask = new ResetPasswordTask(this);
			// The email becomes params[0] in doInBackground.
			resetTask.execute(email);
		}
	}

	/**
	 * Rejects only null or zero-length input, so "  " passes; the message becomes the dialog body.
	 */
	private boolean validateEmail(String emailStr, String message) {
		if (emailStr == null || emailStr.length() == 0) {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("Unable to Reset Password");
			dialogBuilder.setMessage(message);
			dialogBuilder.setPositiveButton("Ok", null);
			dialogBuilder.show();
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView, otherwise
		// the framework throws.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgotpassword_screen);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The title-bar spinner stays hidden until onPreExecute turns it on.
		setSupportProgressBarIndeterminateVisibility(false);

		// Check for existing tasks
		resetTask = (ResetPasswordTask) getLastCustomNonConfigurationInstance();
		if (resetTask != null) {
			resetTask.attach(this);

			// The old dialog was dismissed in onDestroy, so a still-running task needs a new one
			// here; a task that finished while detached shows neither its result nor a progress
			// dialog.
			if (!resetTask.finished) {
				progressDialog = ProgressDialog.show(this, "",
						"Requesting Password Reset...", true);
			}
		}

		setupResetButton();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		// Keeps the dialog from outliving the activity's window, for example on rotation.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.login_menu_item_contact_support:
				EmailIntentUtility.startPrinoTecSupportEmailFromLoginIntent(this, "Forgot Password");
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Clears the task's activity reference so it doesn't hold the destroyed instance; until
		// attach runs again, onPostExecute sees null.
		if (resetTask != null) {
			resetTask.detach();
		}

		return resetTask;
	}

	private static class ResetPasswordTask extends AsyncTask<Object, Object,
			Boolean> {
		String email = "";
		private User user = null;
		ForgotPasswordActivity activity = null;
		/**
		 * Read by the next instance's onCreate to decide whether to reopen the progress dialog.
		 */
		private boolean finished = false;

		ResetPasswordTask(ForgotPasswordActivity activity) {
			attach(activity);
		}

		void attach(ForgotPasswordActivity activity) {
			this.activity = activity;
		}

		void detach() {
			this.activity = null;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// The caller must pass a String; any other type throws ClassCastException here.
			email = (String) params[0];

			PetPartnerWebServices api = new PetPartnerWebServices();
			// Blocking network call, which is why it runs on the background thread.
			user = api.ForgotPassword(email);

			// Returns false when no user came back or the user carries errors.
			if (user == null || user.errors != null) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onCancelled() {
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// No attached activity means no dialogs can be shown; the result is only marked
			// finished.
			if (activity == null) {
				finished = true;
				return;
			}

			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}

			activity.setSupportProgressBarIndeterminateVisibility(false);

			if (result) {
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity);
				dialogBuilder.setTitle("Password Reset Sent");
				dialogBuilder.setMessage("Please check your email for instructions");
				dialogBuilder.setPositiveButton("Ok", new DialogInterface
						.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Uses the activity attached when the button is tapped and closes the
						// reset screen.
						activity.finish();
					}
				});
				dialogBuilder.show();
			} else if (user != null && user.errors != null) {
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity);
				dialogBuilder.setMessage(user.errors.errorMessage);
				dialogBuilder.setPositiveButton("Ok", null);
				dialogBuilder.show();
			} else {
				// Reached when no user came back at all.
				AlertDialog.Builder dialogBuilder =
						new AlertDialog.Builder(activity);
				dialogBuilder.setTitle("Unable to Send Reset Request");
				dialogBuilder.setMessage("Please try again in a moment");
				dialogBuilder.setPositiveButton("Ok", null);
				dialogBuilder.show();
			}

			finished = true;
		}

		@Override
		protected void onPreExecute() {
			finished = false;

			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
}
