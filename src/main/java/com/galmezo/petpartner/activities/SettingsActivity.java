/*
 * Lets a user switch push, email and SMS notifications on or off and sends the chosen settings to
 * the server. onCreate reads the launching intent (a user id and whether this screen is part of
 * sign-up), which may start an asynchronous user fetch, then wires the three switches and fills
 * them from AppPreferences. Each toggle is written straight back to AppPreferences by
 * onCheckedChanged. The save button copies the stored preferences into currentUser, posts them
 * with updateUser, caches the returned user and closes the screen, first opening the main
 * container when in the sign-up flow. A successful fetch replaces currentUser, overwrites the
 * stored preferences and refreshes the switches and views.
 */
package com.galmezo.petpartner.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.dto.UserDTO;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.AppPreferences;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.NetworkUtils;
import com.galmezo.petpartner.utils.PreferenceStore;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered as the checked-change listener of all three switches, so every toggle arrives in
 * onCheckedChanged.
 */
public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

	private SwitchCompat switchSmsNotifications;
	private SwitchCompat switchEmailNotifications;
	private SwitchCompat switchNotifications;

    /**
     * Null until fetchUser succeeds or sendUserPreferences reloads it from the device cache;
     * setupViews updates the SMS description only when it is set.
     */
    private User currentUser = null;
    /**
     * Server id of the user being edited; -1 means none was passed. readIntentExtras and
     * loadCachedUser both overwrite it, and updateUser is sent this value rather than
     * currentUser.userId.
     */
    private long userId = -1;

    /**
     * When true the Up arrow is hidden, and a successful save opens the main container before
     * finishing.
     */
    private boolean isSignupFlow = false;

	private void sendUserPreferences() {
        // The dialog appears only when the device is offline and no user is held; with a held user
        // the request is queued even offline, and its failure goes to reportError.
        if (!NetworkUtils.isNetworkAvailable(this) && currentUser == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle(R.string.no_network_connection_title);
            dialogBuilder.setMessage(R.string.no_network_connection_message);
            dialogBuilder.setPositiveButton("Ok", null);
            dialogBuilder.show();
            AnalyticsTracker.trackEvent(getApplicationContext(), getString(R.string.ga_alert_dialog_category), "Settings Screen", getString(R.string.no_network_connection_title));
            return;
        }

        if (currentUser == null) {//lost reference to the current user, reload the user from the device
            CrashLogger.info(getClass(), "Lost reference to current user, reloading user from device cache.");
            // loadCachedUser also resets the userId field from the stored current-user id, so the
            // request below targets that cached id.
            currentUser = loadCachedUser(getApplicationContext());
            if (currentUser == null) {
                // Without a stored id or an open database the save is dropped with no message.
                return;
            }
        }

        //update the current user's notification preferences
        currentUser.pushNotify = AppPreferences.getBoolean(this, "notifications_sendpush", true);
        // Each flag falls back to its default when its key has never been written: push, email and
        // calendar sync on, SMS off.
        currentUser.emailNotify = AppPreferences.getBoolean(this, "notifications_sendemail", true);
        currentUser.smsNotify = AppPreferences.getBoolean(this, "notifications_sendsms", false);
        currentUser.allowCalendarSync = AppPreferences.getBoolean(this, "notifications_calendarsync", true);

        //we will send only the user notification preferences in the following request
        PetPartnerApi petPartnerApiClient = ApiClient.getApi();
        // Only the id and the four notification flags go into the request body; no other user
        // fields are sent.
        UserDTO userDTO = new UserDTO(currentUser.userId,
                currentUser.emailNotify,
                currentUser.pushNotify,
                currentUser.smsNotify,
                currentUser.allowCalendarSync);

        final Call<User> resultCall = petPartnerApiClient.updateUser(userId, userDTO);
        resultCall.enqueue(new Callback<User>() {
            @Override
            public void onFailure(Call<User> call, Throwable t) {
                reportError("SettingsActivity-sendUserPreferences", t);
            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // A non-2xx response or an empty body leaves the screen open and shows nothing.
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null) {
                        // Stores the server's copy of the user through the shared static database
                        // adapter.
                        PetPartnerActivity.dbAdapter.save(user);

                        if (isSignupFlow) {
                            Intent intent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
                            startActivity(intent);

                            // RESULT_OK is set before finish so a caller that started this screen
                            // for a result sees the step as completed.
                            setResult(Activity.RESULT_OK);
                        }

                        finish();
                    }
                }
            }
        });
	}

	/**
	 * Must run after setupViews, because the switch fields stay null until it finds them. The
	 * listeners are already attached, so a setChecked that changes a switch also writes the same
	 * value back through onCheckedChanged.
	 */
	private void updateSwitches() {
        boolean pushNotifications = AppPreferences.getPushNotify(this);
        boolean emailNotifications = AppPreferences.getEmailNotify(this);
        boolean smsNotifications = AppPreferences.getSmsNotify(this);

        switchNotifications.setChecked(pushNotifications);
        switchEmailNotifications.setChecked(emailNotifications);
        switchSmsNotifications.setChecked(smsNotifications);
	}

    /**
     * Runs before setupViews in onCreate. A positive userId starts fetchUser, whose callback
     * arrives later, after isSignupFlow below has already been read.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getLong("userId", -1);
            if (userId > 0) {
                fetchUser();
            }

            isSignupFlow = extras.getBoolean("isSignupFlow", false);
        }
    }

    private void fetchUser() {
        // When offline, only a warning is shown and the switches keep their stored values.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            NetworkUtils.showNetworkWarning(this);
            return;
        }

        PetPartnerApi petPartnerApiClient = ApiClient.getApi();
        final Call<User> userResultCall = petPartnerApiClient.getUser(userId);
        userResultCall.enqueue(new Callback<User>() {
            // A failed fetch is ignored, so the screen keeps showing the locally stored values.
            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    if (user != null) {
                        currentUser = user;

                        // Server values overwrite the local preferences before the switches are
                        // refreshed. setupViews then runs again and sets the SMS description, now
                        // that currentUser exists.
                        AppPreferences.saveNotificationPrefs(SettingsActivity.this, user);
                        updateSwitches();
                        setupViews();
                    }
                }
            }
        });
    }

    /**
     * Handles a failed save request: it hides the spinner, asks the user to retry and logs the
     * throwable's text. If that logging throws, a second entry records the new exception instead.
     */
    private void reportError(String methodName, Throwable errors)
	{
		//hide progress spinner
		setProgressBarIndeterminateVisibility(false);
		
		//notify user
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
	    dialogBuilder.setTitle("Unable to Complete Request");
	    dialogBuilder.setMessage("Please try again in a moment");
	    dialogBuilder.setPositiveButton("Ok", null);
	    dialogBuilder.show();

		//log errors locally
		try 
		{
			CrashLogger.error(methodName, errors.toString());
			AnalyticsTracker.trackError(methodName, errors.toString());
		}
		catch (Exception e) 
		{
			CrashLogger.error(methodName, "Unable to parse error response " + e.toString());
			AnalyticsTracker.trackError(methodName, "Unable to parse error response "+e.toString());
		}
	}

	private void setupViews() {
        // The Up arrow is hidden during sign-up; otherwise Up is handled in onOptionsItemSelected
        // as a back press.
        if (isSignupFlow) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        switchSmsNotifications = (SwitchCompat) findViewById(R.id.switch_sms_notifications);
        switchEmailNotifications = (SwitchCompat) findViewById(R.id.switch_email_notifications);
        switchNotifications = (SwitchCompat) findViewById(R.id.switch_notifications);

        switchSmsNotifications.setOnCheckedChangeListener(this);
        switchEmailNotifications.setOnCheckedChangeListener(this);
        switchNotifications.setOnCheckedChangeListener(this);

        Button btnSave = (Button) findViewById(R.id.notification_settings_save_button);
        // The layout may lack the save button; without it this screen cannot start a save.
        if (btnSave != null) {
            btnSave.setOnClickListener(view -> onSaveClicked(view));
        }

        if (currentUser != null) {
            //update sms notifications description based on whether or not the user has a phone number
            TextView smsDescriptionTextView = (TextView) findViewById(R.id.sms_notifications_description_textview);
            // A null or empty phone number selects the no-phone wording.
            if (!TextUtils.isEmpty(currentUser.mobilePhoneNumber)) {
                smsDescriptionTextView.setText(getApplicationContext().getString(R.string.sms_notifications_description));
            }
            else {
                smsDescriptionTextView.setText(getApplicationContext().getString(R.string.sms_notifications_description_no_phone));
            }
        }
	}

	//EVENT HANDLERS

    private void onSaveClicked(View view){
        sendUserPreferences();
    }

    /**
     * Returns null when no positive current-user id is stored or the local database cannot be
     * opened; otherwise returns the stored user with that id. As a side effect it overwrites the
     * userId field.
     */
    public User loadCachedUser(Context context) {
        userId = new PreferenceStore(this).getLong("CURRENTUSERID", -1);
        if(userId <= 0) {
            return null;
        }

        RelatedObjectLoader objectLoader = new RelatedObjectLoader(context);
        if (objectLoader.getDatabase() == null)
            return null;

        return  (User) objectLoader.loadById(new User(), userId);
    }

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ids of any other buttons are ignored.
		switch(buttonView.getId()) {
		case R.id.switch_sms_notifications:
			AppPreferences.setSmsNotify(this, isChecked);
			break;
		case R.id.switch_email_notifications:
			AppPreferences.setEmailNotify(this, isChecked);
			break;
		case R.id.switch_notifications:
			AppPreferences.setPushNotify(this, isChecked);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

        readIntentExtras();
		setupViews();
		updateSwitches();
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // Up behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
