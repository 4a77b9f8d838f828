/*
 * Creates a new account from a sign-up form and then sends the user on to complete a pet profile.
 * attemptSignUp checks each field in turn, splits the full name into first and last names, and
 * hands all five values to a CreateAccountTask, which creates the user off the main thread. On
 * success the task stores the user locally and in secure preferences, requests an authentication
 * token, starts device registration on its own thread and opens CompletePetProfileActivity. On
 * failure it shows the server's error or a generic retry message. The task survives a
 * configuration change: onRetainCustomNonConfigurationInstance returns it and onCreate reattaches
 * it, while a progress dialog stays up for the whole sequence.
 */
package com.galmezo.petpartner.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import com.galmezo.petpartner.utils.InputValidator;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.webservices.AuthenticationRequest;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends PetPartnerActivity; the task below writes that class's static current-user fields and
 * calls its database adapter and session helpers.
 */
public class SignUpActivity extends PetPartnerActivity {
    /**
     * Last values read from the form. attemptSignUp refills them on each attempt and passes them
     * to the task.
     */
    private String firstName = "", lastName = "", email = "", password = "", phoneNumber = "";
    /**
     * Shown while the account is created and authenticated. The task's callbacks dismiss it, and
     * so does onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * Only one account creation runs at a time: a task that is running and not cancelled blocks
     * new attempts.
     */
    private CreateAccountTask signUpTask;

    private void attemptSignUp() {
        // When offline, no field is checked and nothing is sent.
        if (!isNetworkAvailable()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.no_network_connection_title);
            dialogBuilder.setMessage(R.string.no_network_connection_message);
            dialogBuilder.setPositiveButton("Ok", null);
            dialogBuilder.show();

            return;
        }

        if (signUpTask != null && signUpTask.getStatus() != AsyncTask.Status.FINISHED && !signUpTask.isCancelled())
            return; //account is already being created

        //try to map full name to first and last name (handle cases where first or last is missing)
        EditText t = (EditText) findViewById(R.id.EditText_FullName);
        String fullName = t.getText().toString();
        // Checking stops at the first bad field; InputValidator is given the message to show for
        // that field.
        if (!InputValidator.validate(this, InputValidator.FieldType.FULLNAME, fullName, "Please enter your full name."))
            return;

        // The name is split on single spaces. For example, 'one two three' gives first name 'one'
        // and last name 'two three'. 'one  three' has an empty middle part, so lastName is first
        // built as ' three ' and the trim below reduces it to 'three'. A single word leaves
        // lastName empty.
        String[] nameParts = fullName.trim().split(" ");
        firstName = nameParts[0];
        lastName = ""; //default to just fullname being first name, but...
        if (nameParts.length > 1) {
            for (int i = 1; i < nameParts.length; i++) { //concat all the remaining parts to last name
                lastName += nameParts[i]+" ";
            }
            lastName = lastName.trim();//remove the last space character
        }

        //validate email format
        t = (EditText) findViewById(R.id.EditText_Email);
        email = t.getText().toString();
        if (!InputValidator.validate(this, InputValidator.FieldType.EMAIL, email, "Please enter your email address."))
            return;

        t = (EditText) findViewById(R.id.EditText_Password);
        password = t.getText().toString();
        if (!InputValidator.validate(this, InputValidator.FieldType.PASSWORD, password, "- Password is no less than 8 characters \n- Password is no more than 32 characters \n- Password contains at least one capitalized character\n- Password contains at least one lower-case character\n- Password contains at least one numeric character\n- Password contains at least one symbol (ex: !, @, #, $, %, ^, &, *, etc.)"))
            return;

        //phone number is optional
        t = (EditText) findViewById(R.id.EditText_PhoneNumber);
        phoneNumber = t.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The raw text, not this normalized form, is what the task later sends to the server.
            String normalizedPhoneNumber = normalizePhoneNumber(phoneNumber);//only the normalized number is validated
            if (!InputValidator.validate(this, InputValidator.FieldType.PHONE, normalizedPhoneNumber, "Please enter a valid phone number."))
                return;
        }

        //notify and create account
        progressDialog = ProgressDialog.show(this, "", "Creating Your Account...", true);

        //track user acceptance of terms
        AnalyticsTracker.trackEvent("event_TOS-PP", "new user accepted");

        //accept terms for new user
        AppPreferences.setTermsAccepted(this, true);

        // By this point the terms are recorded as accepted and the progress dialog is showing; a
        // later failure does not undo the acceptance.
        signUpTask = new CreateAccountTask(this);
        // The argument order must match the indexes doInBackground reads: first name, last name,
        // email, password, phone.
        signUpTask.execute(firstName, lastName, email, password, phoneNumber);
    }

    private void addTextWatchers() {
        //constraints on full name (allow only letters, numbers, hyphen)
        EditText fullNameEditText = (EditText) findViewById(R.id.EditText_FullName);
        fullNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Replacing the whole text inside afterTextChanged fires this watcher again, but
                // the cleaned text no longer matches, so it stops after one extra pass. For
                // example, 'ab_c!' becomes 'abc'.
                if (newText.matches(".*[^a-zA-Z0-9 -].*")) {
                    String sanitizedText = newText.replaceAll("[^a-zA-Z0-9 -]", "");
                    s.clear();
                    s.append(sanitizedText);
                    Toast.makeText(getApplicationContext(), "Only letters, numbers and hyphens are allowed in first name", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //constraints on password (no spaces)
        EditText passwordEditText = (EditText) findViewById(R.id.EditText_Password);
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Uses the same clear-and-append approach as the name field and removes every
                // space, so 'ab cd' becomes 'abcd'.
                if (newText.matches(".*[ ].*")) {
                    String sanitizedText = newText.replaceAll("[ ]", "");
                    s.clear();
                    s.append(sanitizedText);
                    Toast.makeText(getApplicationContext(), "No spaces are allowed in your password", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //constraints on email (no spaces)
        EditText emailEditText = (EditText) findViewById(R.id.EditText_Email);
        emailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                // Spaces are stripped from the email in the same way, so an address pasted with a
                // trailing space is kept without it.
                if (newText.matches(".*[ ].*")) {
                    String sanitizedText = newText.replaceAll("[ ]", "");
                    s.clear();
                    s.append(sanitizedText);
                    Toast.makeText(getApplicationContext(), "No spaces are allowed in your email address", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupSignUpButton() {
        Button signUpButton = (Button) findViewById(R.id.button_signup_signup);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignUp();
            }
        });
    }

    private void setupTermsLink() {
        TextView termsTextView = (TextView) findViewById(R.id.textView_tutorial_termsofservice);
        // LinkMovementMethod makes the links in the terms text clickable.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        //Main action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setTitle(R.string.title_activity_signup);

        //maybe we lost reference to the activity due to backgrounding or orientation change
        signUpTask = (CreateAccountTask) getLastCustomNonConfigurationInstance();
        // The object here is whatever onRetainCustomNonConfigurationInstance returned; its
        // activity field stays null until it is reattached below.
        if (signUpTask != null) {
            //attach the current activity
            signUpTask.attachActivity(this);

            // The earlier dialog was dismissed in onDestroy, so a new one is shown while the task
            // is still running.
            if(!signUpTask.finished) { //but the task hasn't finished yet
                progressDialog = ProgressDialog.show(this, "", "Creating Your Account...", true);
            }
        }

        addTextWatchers();
        setupSignUpButton();
        setupTermsLink();
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog from outliving its window when the activity is
        // destroyed, including on rotation.
        if (progressDialog != null)
            progressDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes the screen without setting a result, so a caller started for a result
                // receives RESULT_CANCELED.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The task is detached before it is handed over, so any of its callbacks that run during
        // the change see a null activity.
        if (signUpTask != null) {
            signUpTask.detachActivity();//should not hold on to a long reference to the activity
        }

        return signUpTask;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Static, so it holds no hidden reference to the activity; its only link is the activity
     * field, set by attachActivity and cleared by detachActivity. The account request runs on a
     * background thread, and the UI work happens in onPostExecute and its callbacks.
     */
    private static class CreateAccountTask extends AsyncTask<Object, Object, Boolean> {
        private User createdUser = null;
        String    firstName = "", lastName = "", password = "", email = "", phoneNumber = "";
        SignUpActivity activity = null;
        /**
         * Set to false in onPreExecute and to true when onPostExecute ends, including the early
         * return when no activity is attached. onCreate uses it to decide whether to show the
         * dialog again.
         */
        private boolean finished = false;

        CreateAccountTask(SignUpActivity signUpActivity)
        {
            attachActivity(signUpActivity);
        }

        void attachActivity(SignUpActivity activity) {
            this.activity = activity;
        }

        void detachActivity() {
            this.activity = null;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The indexes match the execute call in attemptSignUp. toString requires every
            // argument to be non-null.
            firstName = params[0].toString();
            lastName = params[1].toString();
            email = params[2].toString();
            password = params[3].toString();
            phoneNumber = params[4].toString();//OPTIONAL

            PetPartnerWebServices dataFetcher = new PetPartnerWebServices();
            // A blocking network call, which is allowed here because doInBackground runs off the
            // main thread. A null result, or a result that carries errors, counts as failure.
            createdUser = dataFetcher.CreateUser(firstName, lastName, email, password, phoneNumber, false);

            if (createdUser != null && createdUser.errors == null)
            {
                // Analytics dimensions 1 to 3 receive the user id, the acquisition source and a
                // new-user label; a positive referralCode is recorded as a referral.
                AnalyticsTracker.setCustomDimension(3, "New User");
                AnalyticsTracker.setCustomDimension(1, String.valueOf(createdUser.userId));

                if (createdUser.referralCode > 0) {
                    AnalyticsTracker.setCustomDimension(2, "Referral");
                }
                else {
                    AnalyticsTracker.setCustomDimension(2, "Organic");
                }

                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            // With no attached activity the result is dropped: nothing is saved locally, no login
            // request is made and no screen is opened.
            if(activity == null) {//can happen if we lose reference to the activity due to backgrounding or orientation changes
                finished = true;
                return; //we can't continue in this case..
            }

            activity.setSupportProgressBarIndeterminateVisibility(false);

            if (result)
            {
                // The created user becomes the shared current user, and the inherited static
                // adapter then writes it to the local database.
                PetPartnerActivity.currentUser = createdUser;
                dbAdapter.CreateDBObject(currentUser);

                AnalyticsTracker.trackEvent(
                        activity.getApplicationContext(),
                        activity.getString(R.string.ga_user_signup_category),
                        activity.getString(R.string.ga_send_email_action),
                        String.valueOf(createdUser.userId));

                // SHOWLOGIN is set to false and the current email and id are saved here, then
                // copied into PetPartnerActivity's static fields for the running process.
                SecurePreferences preferences = new SecurePreferences(activity);
                preferences.putBoolean("SHOWLOGIN", false);
                preferences.putString("CURRENTEMAIL", createdUser.emailAddress);
                preferences.putLong("CURRENTUSERID", createdUser.userId);

                //update the current settings variables
                PetPartnerActivity.showLogin = false;
                PetPartnerActivity.currentEmail = createdUser.emailAddress;
                PetPartnerActivity.currentUserId = createdUser.userId;

                TokenRepository tokenRepository = new TokenRepository(accessToken);
                // The password kept by the task is reused to request a token with the password
                // grant, so the new user is logged in without being asked again.
                AuthenticationRequest authenticationBodyRequest = new AuthenticationRequest(createdUser.emailAddress, password, "password");

                // This callback runs after onPostExecute has already set finished, and it reads
                // the activity field as it is at that moment.
                tokenRepository.authenticateUser(authenticationBodyRequest, new Callback<AuthenticationToken>() {
                    // On a transport failure only the dialog is dismissed; the user stays on the
                    // sign-up screen even though the account was already created.
                    @Override
                    public void onFailure(Call<AuthenticationToken> call, Throwable t) {
                        if (t != null) {
                            CrashLogger.error("SignUpActivity", "Authentication Failed: " + t.getMessage());
                            AnalyticsTracker.trackError("SignUpActivity", "Authentication Failed: " + t.getMessage());
                        }

                        AnalyticsTracker.trackEvent(activity, "Sign Up", "Authentication", "Failure");

                        if(activity != null && activity.progressDialog != null && activity.progressDialog.isShowing())
                            activity.progressDialog.dismiss();
                    }

                    @Override
                    public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
                        // The navigation below happens whether or not a token was obtained; only a
                        // successful response with a body saves the token and updates the session.
                        if(activity != null && activity.progressDialog != null && activity.progressDialog.isShowing())
                            activity.progressDialog.dismiss();

                        if (response.isSuccessful() && response.body() != null) {
                            AuthenticationToken authenticationToken = response.body();
                            CrashLogger.debug("SignUpActivity", "Authentication Success!");
                            AnalyticsTracker.trackEvent(activity, "Sign Up", "Authentication", "Success");

                            PetPartnerActivity.saveAuthenticationToken(activity, authenticationToken);

                            PetPartnerActivity.updateUserSession(PetPartnerActivity.currentUser, PetPartnerActivity.currentPlace, activity);
                        }
                        else {
                            CrashLogger.error("SignUpActivity", "Authenticate User Failed");
                            AnalyticsTracker.trackEvent(activity, "Sign Up", "Authentication", "Failure");
                            AnalyticsTracker.trackError("SignUpActivity", "Authentication Failed");
                        }

                        // Starts its own thread and returns at once.
                        registerDevice();

                        // The profile screen is started first, then the sign-up screen finishes
                        // with RESULT_OK.
                        Intent intent = new Intent(activity.getApplicationContext(), CompletePetProfileActivity.class);
                        activity.startActivity(intent);
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                });
            }
            else
            {
                // activity is non-null here because of the check at the top of this method.
                if(activity != null && activity.progressDialog != null && activity.progressDialog.isShowing())
                    activity.progressDialog.dismiss();

                // A returned user with errors carries the server's message, which is shown as it
                // is; a null user gets the generic message instead.
                if (createdUser != null && createdUser.errors != null)
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setMessage(createdUser.errors.errorMessage);
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                }
                else
                {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                    dialogBuilder.setTitle("Unable to Create Account");
                    dialogBuilder.setMessage("Please try again in a moment");
                    dialogBuilder.setPositiveButton("Ok", null);
                    dialogBuilder.show();
                }
            }

            // Set once the error is shown or the token request is queued; it does not wait for the
            // authentication callback.
            finished = true;
        }

        @Override
        protected void onCancelled() {
            if (activity == null)
                return;

            activity.setSupportProgressBarIndeterminateVisibility(false);
        }

        @Override
        protected void onPreExecute() {
            // Reset before the activity check, so a retained task counts as running even when no
            // activity is attached.
            finished = false;

            if (activity == null)
                return;

            activity.setSupportProgressBarIndeterminateVisibility(true);
        }

        private void registerDevice() {

            // Uses a plain thread because both the registration request and SetMobileDetails
            // block. It reads the task's activity and createdUser as they are when the thread
            // runs.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    SecurePreferences prefs = new SecurePreferences(activity);
                    // A cached registration id is reused; only an empty one triggers a new
                    // register call.
                    String registrationId = prefs.getString("GCMREGISTRATIONID_KEY", "");

                    try {

                        if (TextUtils.isEmpty(registrationId)) {
                            // request a registration id when none is cached
                            registrationId = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity.getApplicationContext()).register(senderId);
                        }
                    }
                    catch (IOException ioe) {
                        // If registration fails with an IO error, registrationId stays empty and
                        // is still sent and stored below.
                        ioe.printStackTrace();
                    }

                    // get the version code for the current app version
                    int versionCode = 0;
                    // versionCode stays 0 if the package lookup fails.
                    try {
                        PackageInfo info = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
                        versionCode = info.versionCode;
                    }
                    catch (PackageManager.NameNotFoundException name) {
                        name.getMessage();
                    }

                    int platformType = 1;
                    int apiVersion = android.os.Build.VERSION.SDK_INT;

                    // For example, model 'X' on API level 30 gives 'X sdk-30'.
                    String deviceName = Build.MODEL + " sdk-" + String.valueOf(apiVersion);

                    String deviceUniqueId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    // A missing ANDROID_ID is sent as an empty string rather than null.
                    if (deviceUniqueId == null) {
                        deviceUniqueId = "";
                    }

                    // The registration id is cached even when this call returns null.
                    Device device = new PetPartnerWebServices().SetMobileDetails(createdUser.userId, registrationId, platformType, versionCode, deviceUniqueId, deviceName);
                    prefs.putString("GCMREGISTRATIONID_KEY", registrationId);

                    // A null device means no reply came back. The stored flag records whether the
                    // id reached the server, and the device id is saved only when a device was
                    // returned.
                    if (device == null) {
                        //device response wasn't received
                        hasSentRegId = false;
                    }
                    else {
                        hasSentRegId = true;
                        prefs.putLong("DEVICEID", device.deviceId);
                    }

                    prefs.putBoolean("HASSENTREGID_KEY", hasSentRegId);
                }

            }).start();
        }
    }
}
