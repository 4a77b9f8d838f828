/*
 * Signs a user in with email and password and, once signed in, moves to the app's main screen. The
 * login button checks the network and both fields, then runs a chain of callbacks: a token
 * request, a user fetch, session setup that registers the device on a background thread, saving
 * the user to preferences, static session fields and the local database, and a pet list fetch with
 * an optional sync. The chain ends by opening the main container and finishing with RESULT_OK. The
 * progressDialog field is shared by all these steps, and a failed token or user request dismisses
 * it and shows an alert. A LoginTask kept across configuration changes runs a similar login,
 * registration and save in one background task.
 */
package com.galmezo.petpartner.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.AuthenticationToken;
import com.galmezo.petpartner.data.repositories.TokenRepository;
import com.galmezo.petpartner.data.repositories.UserRepository;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Device;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.tasks.LoadPetsTask;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utilities.EmailIntentUtility;
import analytics.CrashLogger;
import com.galmezo.petpartner.data.local.SecurePreferences;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.AuthenticationRequest;
import com.galmezo.petpartner.webservices.PetPartnerWebServices;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Login screen that hands the signed-in user to the main container and reports RESULT_OK to
 * whichever activity started it.
 */
public class LoginActivity extends PetPartnerActivity {
   
	/**
	 * Task handed over from the previous instance after a configuration change; it is reattached
	 * in onCreate and detached again in onRetainCustomNonConfigurationInstance.
	 */
	private LoginTask retainedTask;
	/**
	 * Single progress dialog shared by the login chain, the retained task and onDestroy, so any of
	 * them can dismiss it.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Pet sync started after login; startAnimalSync reads its status so that only one sync runs at
	 * a time.
	 */
	private LoadPetsTask syncTask;

	/**
	 * Adds watchers that strip every space character from the password and email fields as the
	 * user types.
	 */
	private void setupPasswordWatchers()
	{
		 EditText passwordTextbox = findViewById(R.id.EditText_Login_Password);
		 passwordTextbox.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) 
				{
					String source = editable.toString();
					// The pattern matches any text that contains at least one literal space; tabs
					// and other whitespace pass through.
					if(source.matches( ".*[ ].*" ))
				    {
						// For example "my pass" becomes "mypass". Changing the editable inside
						// afterTextChanged fires the watcher again, but the second pass finds no
						// space, so the loop stops after one extra call.
						String dest = source.replaceAll("[ ]", "");
						editable.clear();
						editable.append(dest);
						Toast.makeText(getApplicationContext(), "No spaces are allowed in your password", Toast.LENGTH_SHORT).show();
				    }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
		    });
		 
		 EditText emailTextbox = findViewById(R.id.EditText_Login_Email);
		 emailTextbox.addTextChangedListener(new TextWatcher() {

				@Override
				public void afterTextChanged(Editable editable) 
				{
					String source = editable.toString();
					if(source.matches( ".*[ ].*" ))
				    {
						String dest = source.replaceAll("[ ]", "");
						editable.clear();
						editable.append(dest);
						Toast.makeText(getApplicationContext(), "No spaces are allowed in your email address", Toast.LENGTH_SHORT).show();
				    }
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
		    });
	}
	
	/**
	 * Makes the forgot-password text open the reset screen.
	 */
	private void setupForgotPasswordLink()
	{
		TextView forgotPasswordLink = findViewById(R.id.textView_login_forgotpassword);
		forgotPasswordLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
            	// Hides the soft keyboard first, so it is not left open over the next screen.
            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                
            	Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            	startActivity(intent);				
			}
        });	
	}
	
	private void setupLoginButton()
	{
		Button loginButton = findViewById(R.id.button_login_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) 
			{
				attemptLogin();				
			}

		});
	}
	
	/**
	 * Makes the links in the terms text clickable; without a movement method, links in a TextView
	 * do not respond to taps.
	 */
	private void setupTermsLink()
	{
		TextView tocLink = findViewById(R.id.textView_tutorial_termsofservice2);
		tocLink.setMovementMethod(LinkMovementMethod.getInstance());
	}

    /**
     * Tags later crash reports with the user's numeric id. Because the method is static, the
     * static LoginTask can call it without an activity instance.
     */
    private static void setCrashlyticsUser(com.galmezo.petpartner.models.User user)
    {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setUserId(String.valueOf(user.userId));
    }

    /**
     * Starts the login chain. Each check that fails shows its own alert and returns before the
     * progress dialog opens, so nothing has to be dismissed on those paths.
     */
    private void attemptLogin()
    {
        // With no network the requests are never sent; the user only sees the alert.
        if(!isNetworkAvailable())
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(R.string.no_network_connection_title);
            alertDialogBuilder.setMessage(R.string.no_network_connection_message);
            alertDialogBuilder.setPositiveButton("Ok", null);
            alertDialogBuilder.show();
            return;
        }

        EditText emailTextbox = findViewById(R.id.EditText_Login_Email);
        EditText passwordTextbox = findViewById(R.id.EditText_Login_Password);
        final String email = emailTextbox.getText().toString();
        final String password = passwordTextbox.getText().toString();

        // The watchers have already removed spaces, so this only catches a field left empty.
        if(TextUtils.isEmpty(email))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getString(R.string.unable_to_login));
            alertDialogBuilder.setMessage("Please enter your email address");
            alertDialogBuilder.setPositiveButton(getString(R.string.ok), null);
            alertDialogBuilder.show();

            return;
        }

        if(TextUtils.isEmpty(password))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(getString(R.string.unable_to_login));
            alertDialogBuilder.setMessage("Please enter your password");
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            alertDialogBuilder.show();

            return;
        }

        // Indeterminate dialog kept in the field so that each later callback, or onDestroy, can
        // close it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.login_progress_text), true);

        TokenRepository tokenRepository = new TokenRepository(accessToken);

        // Step one of the chain. The token returned here authorizes the user fetch that is nested
        // inside the success path.
        tokenRepository.authenticateUser(new AuthenticationRequest(email, password, "password"), new retrofit2.Callback<AuthenticationToken>() {
            @Override
            public void onResponse(retrofit2.Call<AuthenticationToken> call, retrofit2.Response<AuthenticationToken> response) {
                // A non-2xx status and an empty body are treated the same way, as bad credentials,
                // and both get the generic error alert.
                if(!response.isSuccessful() || response.body() == null)
                {
                    CrashLogger.error("LoginActivity", "Authentication Failed");
                    AnalyticsTracker.trackEvent(getApplicationContext(), "Login", "Retrieve Token",  "Authentication Failed");
                    showLoginError();
                    return;
                }

                AuthenticationToken authToken = response.body();
                AnalyticsTracker.trackEvent(getApplicationContext(), "Login", "Authentication - Retrieve Token",  "Success");

                // The token is saved before the user is fetched, and the user request is built
                // from this token's access token.
                saveAuthenticationToken(getApplicationContext(), authToken);

                UserRepository userRepository = new UserRepository(authToken.getAccessToken());

                userRepository.fetchUser(new retrofit2.Callback<com.galmezo.petpartner.models.User>() {
                    @Override
                    public void onResponse(retrofit2.Call<com.galmezo.petpartner.models.User> call, retrofit2.Response<com.galmezo.petpartner.models.User> response) {
                        // Any unusable response ends the chain here. The token saved above stays
                        // stored.
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            showLoginError();
                            AnalyticsTracker.trackEvent(getApplicationContext(), "Login", "Authentication - FetchUser", "Failure");

                            return;
                        }

                        CrashLogger.info("LOGIN", "Successfully Fetched User");
                        com.galmezo.petpartner.models.User currentUser = response.body();
                        // Order matters: initUserSession starts device registration in the
                        // background, and handleUserFetched then saves the user and starts the pet
                        // fetch.
                        initUserSession(currentUser);
                        handleUserFetched(currentUser);
                        AnalyticsTracker.trackEvent(getApplicationContext(), "Login", "Authentication - FetchUser", "Success");

                        completeLogin(currentUser, currentPlace, LoginActivity.this);
                    }

                    @Override
                    public void onFailure(retrofit2.Call<com.galmezo.petpartner.models.User> call, Throwable t) {
                        // The error is logged only when a throwable is present; the alert is shown
                        // either way.
                        if(t != null)
                        {
                            CrashLogger.error("LoginActivity", "Fetch User Failed: " + t.getMessage());
                            AnalyticsTracker.trackEvent(getApplicationContext(), "Login", "Authentication - FetchUser", "Failure");
                        }

                        showLoginError();
                    }
                });

            }

            @Override
            public void onFailure(retrofit2.Call<AuthenticationToken> call, Throwable t) {
                if(t != null)
                    CrashLogger.error("LoginActivity", "Authentication - Retrieve Access Token+: " + t.getMessage());

                showLoginError();
            }
        });
    }

    /**
     * Sets the analytics and crash-report user and then registers the device in the background. It
     * returns false, and does nothing, for a null user or one that carries errors.
     */
    private boolean initUserSession(final com.galmezo.petpartner.models.User user)
    {
        if (user != null && user.errors == null)
        {
            // Dimension 1 holds the user id and dimension 3 holds "Existing User". Dimension 2 is
            // "Referral" when referralCode is above zero; a code of 0 gives "Organic".
            AnalyticsTracker.setCustomDimension(1, String.valueOf(user.userId));
            AnalyticsTracker.setCustomDimension(3, "Existing User");
            if(user.referralCode > 0)
                AnalyticsTracker.setCustomDimension(2, "Referral");
            else
                AnalyticsTracker.setCustomDimension(2, "Organic");
            setCrashlyticsUser(user);

            // Registers this device for push messages in the background
            Thread loginThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    SecurePreferences prefStore = new SecurePreferences(getApplicationContext());
                    // An empty stored registration id means none has been obtained yet, so a new
                    // one is requested below.
                    String gcmRegId = prefStore.getString("GCMREGISTRATIONID_KEY", "");

                    try
                    {
                        if (TextUtils.isEmpty(gcmRegId)) {
                            // This call blocks, which is one reason it runs on this thread and not
                            // the main one. If it throws IOException, gcmRegId stays empty and is
                            // still sent and saved.
                            gcmRegId = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(getApplicationContext()).register(senderId);
                        }
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }

                    Device device;
                    // versionCode stays 0 when the package lookup fails.
                    int versionCode = 0;
                    try
                    {
                        PackageManager pInfo = getApplicationContext().getPackageManager();
                        PackageInfo p = pInfo.getPackageInfo(getApplicationContext().getPackageName(), 0);
                        versionCode = p.versionCode;
                    }
                    catch(android.content.pm.PackageManager.NameNotFoundException unmm)
                    {
                        String message = "Exception Caught: " + unmm.getMessage() + "\n" + Arrays.toString(unmm.getStackTrace());
                    }

                    int apiVersion = Build.VERSION.SDK_INT;
                    // Device description such as "Pixel 7 sdk-34", made from the model name and
                    // the API level.
                    String deviceInfo = android.os.Build.MODEL + " sdk-" + String.valueOf(apiVersion);
                    String androidId = Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                    if(androidId == null) androidId = "";
                    PetPartnerWebServices webService = new PetPartnerWebServices();
                    // Sends the user id, registration id, app version, Android id and device
                    // description to the server. A null result means the server did not record the
                    // device.
                    device = webService.SetMobileDetails(user.userId, gcmRegId, 1, versionCode, androidId, deviceInfo);

                    // The id is saved whether or not the server call worked, so the next login
                    // reuses it instead of registering again.
                    prefStore.putString("GCMREGISTRATIONID_KEY", gcmRegId);

                    if(device == null)
                    {
                        // Clearing hasSentRegId here keeps the shared flag, and the copy saved in
                        // preferences below, in step with this attempt.
                        hasSentRegId = false;
                    }
                    else
                    {
                        prefStore.putLong("DEVICEID", device.deviceId);
                        // The server-returned device is also stored in the local database, and its
                        // id is saved in preferences.
                        dbAdapter.CreateDBObject(device);
                        hasSentRegId = true;
                    }
                    prefStore.putBoolean("HASSENTREGID_KEY", hasSentRegId);
                }
            });

            loginThread.start();
            return true;
        }

        return false;
    }

    /**
     * Shared failure path for the token and user requests: it closes the progress dialog, then
     * shows the generic credentials message.
     */
    private void showLoginError()
    {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A screen destroyed while the request ran (a rotation) has no window to show it on.
        if(isDestroyed())
            return;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(R.string.unable_to_login);
        alertDialogBuilder.setMessage("Please make sure your email address and password is correct");
        alertDialogBuilder.setPositiveButton(R.string.ok, null);
        alertDialogBuilder.show();
    }

    /**
     * Final step of a successful login. finish() takes the login screen off the back stack, so
     * pressing Back on the main screen does not return here.
     */
    private void openMainScreen()
    {
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        Intent animalFragmentIntent = new Intent(getApplicationContext(), PetPartnerMainContainerActivity.class);
        startActivity(animalFragmentIntent);

        Intent returnIntent2 = new Intent(getApplicationContext(), StartupActivity.class);
        setResult(Activity.RESULT_OK, returnIntent2);
        finish();
    }

    /**
     * Starts a new sync only when there is no task, or the last one has finished or been
     * cancelled. When a sync is still running, the main screen opens at once without waiting for
     * it.
     */
    private void startAnimalSync(List<Animal> currentAnimals)
    {
        if(syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED || syncTask.isCancelled())
        {
            // AnimalSyncTask opens the main screen itself once the sync is done.
            syncTask = new AnimalSyncTask();
            syncTask.execute(currentAnimals);
        }
        else
        {
            openMainScreen();
        }
    }

    /**
     * Reads currentUserId, so it has to run after handleUserFetched has set that field.
     */
    public void fetchAnimals()
    {
        ApiClient.getService().getAnimals(currentUserId, false, true)
                .enqueue(new retrofit2.Callback<List<Animal>>() {
                    @Override
                    public void onResponse(retrofit2.Call<List<Animal>> call, retrofit2.Response<List<Animal>> response) {
                        // A non-successful response does not block login. The main screen still
                        // opens.
                        if(!response.isSuccessful())
                        {
                            openMainScreen();
                            return;
                        }

                        List<Animal> currentAnimals = response.body();

                        // Example: a list of 3 animals starts a sync, while a null body or an
                        // empty list skips the sync and opens the main screen directly.
                        if(currentAnimals != null && currentAnimals.size() > 0)
                            startAnimalSync(currentAnimals);
                        else
                            openMainScreen();
                    }

                    @Override
                    public void onFailure(retrofit2.Call<List<Animal>> call, Throwable t) {
                        // A network failure is reported but does not stop login either.
                        if(t != null)
                            AnalyticsTracker.reportError("LoginActivity", t.getMessage());

                        openMainScreen();
                    }
                });
    }

    /**
     * Saves a valid user to secure preferences, the static session fields and the local database,
     * then fetches the user's pets. A user that is null or carries errors gets an alert instead.
     */
    public void handleUserFetched(com.galmezo.petpartner.models.User user)
    {
        setSupportProgressBarIndeterminateVisibility(false);

        if (user != null && user.errors == null)
        {
            SecurePreferences prefStore = new SecurePreferences(getApplicationContext());
            prefStore.putBoolean("SHOWLOGIN", false);
            prefStore.putString("CURRENTEMAIL", user.emailAddress);
            prefStore.putLong("CURRENTUSERID", user.userId);

            // The static fields mirror what was just saved, so other screens can read the session
            // without going back to preferences.
            showLogin = false;
            currentEmail = user.emailAddress;
            currentUserId = user.userId;

            dbAdapter.CreateDBObject(user);

            currentUser = user;

            // Called last, because it reads the currentUserId set just above.
            fetchAnimals();
        }

        else
        {
            if(progressDialog != null)
                progressDialog.dismiss();

            String errorMessage = "Please make sure your email address and password is correct";
            // The server's own error message replaces the generic one when the user object has
            // errors.
            if(user != null && user.errors != null)
                errorMessage = user.errors.errorMessage;


            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle(R.string.unable_to_login);
            alertDialogBuilder.setMessage(errorMessage);
            alertDialogBuilder.setPositiveButton(R.string.ok, null);
            alertDialogBuilder.show();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login);
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) 
			actionBar.setDisplayHomeAsUpEnabled(true);
		
		// Sets the title of the login screen in the action bar.
		getSupportActionBar().setTitle(R.string.title_activity_login);
		
		// Reattach to a login task retained across a configuration change
		retainedTask = (LoginTask) getLastCustomNonConfigurationInstance();
		if(retainedTask != null)
		{
			retainedTask.attach(this);
			// A task still running gets a new progress dialog, because the old dialog belonged to
			// the destroyed instance.
			if(!retainedTask.completed)
			{
		        progressDialog = new ProgressDialog(this, 3);
		        progressDialog.setIndeterminate(true);
		        progressDialog.setMessage("Logging In...");
		        progressDialog.show();
			}
		}
		
		// Listeners are attached on every creation, because each new instance inflates new views.
		setupPasswordWatchers();
		setupForgotPasswordLink();
		setupLoginButton();
		setupTermsLink();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Dismissing the dialog here keeps it from outliving the window it was shown in.
		if(progressDialog != null)
			progressDialog.dismiss();
		
		super.onDestroy();	
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
    	// Detaching keeps the old instance out of the task while it waits to be reattached in the
    	// next onCreate.
    	if(retainedTask != null)
    		retainedTask.detach();

    	return(retainedTask);
	}

	/**
	 * Login that runs as one background task: it logs in, registers the device, then saves the
	 * session on the main thread. Its activity reference can be swapped across configuration
	 * changes.
	 */
	@SuppressLint("StaticFieldLeak")
	private static class LoginTask extends AsyncTask<Object, Object, Boolean> 
	{
    	LoginActivity activity = null;
    	/**
    	 * Tells a newly attached activity whether to show the progress dialog again; it is set
    	 * false in onPreExecute and true when onPostExecute finishes.
    	 */
    	private boolean completed;
		/**
		 * Result of the background login, read again in onPostExecute.
		 */
		private User user;
		
		void attach(LoginActivity activity)
		{
	        this.activity = activity;
    	}
    	
		void detach()
		{
	        activity = null;
    	}

		@Override
		protected Boolean doInBackground(Object... params)
		{		
			// Expects the email first and the password second; both are cast to String.
			String email = (String) params[0];
			String password = (String) params[1];
			
			PetPartnerWebServices webService = new PetPartnerWebServices();
			// Blocking call that is safe here because doInBackground runs off the main thread.
			this.user = webService.LoginUser(email, password); 

			
			// The device is registered only for a user without errors. The analytics and
			// registration steps are the same as in initUserSession, but here they run inside the
			// task.
			if (this.user != null && this.user.errors == null)
			{
				AnalyticsTracker.setCustomDimension(1, String.valueOf(this.user.userId));
				AnalyticsTracker.setCustomDimension(3, "Existing User");
				if(this.user.referralCode > 0)
					AnalyticsTracker.setCustomDimension(2, "Referral");
				else
					AnalyticsTracker.setCustomDimension(2, "Organic");
				LoginActivity.setCrashlyticsUser(this.user);


				SecurePreferences prefStore = new SecurePreferences(activity);
				String gcmRegId = prefStore.getString("GCMREGISTRATIONID_KEY", "");

				try
				{
					if (TextUtils.isEmpty(gcmRegId)) {
						gcmRegId = com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(activity.getApplicationContext()).register(PetPartnerActivity.senderId);
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}

				Device device;
				int versionCode = 0;
				try
				{
					PackageManager pInfo = activity.getApplicationContext().getPackageManager();
					PackageInfo p = pInfo.getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
					versionCode = p.versionCode;
				}
				catch(android.content.pm.PackageManager.NameNotFoundException unmm)
				{
					String message = "Exception Caught: " + unmm.getMessage() + "\n" + Arrays.toString(unmm.getStackTrace());
				}

				int apiVersion = Build.VERSION.SDK_INT;
				String deviceInfo = android.os.Build.MODEL + " sdk-" + String.valueOf(apiVersion);
				String androidId = Settings.Secure.getString(activity.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				if(androidId == null) androidId = "";
				device = webService.SetMobileDetails(this.user.userId, gcmRegId, 1, versionCode, androidId, deviceInfo);

				prefStore.putString("GCMREGISTRATIONID_KEY", gcmRegId);

				if(device == null)
				{
					// Sets the shared flag that initUserSession also writes, and saves the same
					// value in preferences.
					PetPartnerActivity.hasSentRegId = false;
				}
				else
				{
					PetPartnerActivity.hasSentRegId = true;
					prefStore.putLong("DEVICEID", device.deviceId);
				}
				prefStore.putBoolean("HASSENTREGID_KEY", PetPartnerActivity.hasSentRegId);

				// TRUE tells onPostExecute to save the session, and FALSE tells it to show an
				// error.
				return Boolean.TRUE;
			}
			else
				return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(Boolean isLoggedIn)
		{
    		// With no attached activity there is nothing to update. Marking the task complete
    		// stops the next instance from reopening the progress dialog.
    		if(activity == null)
    		{
    			completed = true;
    			return;
    		}
    		
    		if(activity.progressDialog != null)
    		{
    			activity.progressDialog.dismiss();
    		}
    		
			activity.setSupportProgressBarIndeterminateVisibility(false);
		    // set the result to be returned to the parent activity
			
			if(isLoggedIn)
			{
				SecurePreferences prefStore = new SecurePreferences(activity);
				
				prefStore.putBoolean("SHOWLOGIN", false);
	    		prefStore.putString("CURRENTEMAIL", user.emailAddress);
	    		prefStore.putLong("CURRENTUSERID", user.userId);
	    		
	    		PetPartnerActivity.showLogin = false;
	    		PetPartnerActivity.currentEmail = user.emailAddress;
	    		PetPartnerActivity.currentUserId = user.userId;
	    		
	        	PetPartnerActivity.dbAdapter.CreateDBObject(user);
	
		    	PetPartnerActivity.currentUser = user;
				
		        Intent animalFragmentIntent = new Intent(activity.getApplicationContext(), PetPartnerMainContainerActivity.class);
		        activity.startActivity(animalFragmentIntent);
		
		        Intent returnIntent2 = new Intent(activity.getApplicationContext(), StartupActivity.class);
		        activity.setResult(Activity.RESULT_OK, returnIntent2);
		        activity.finish();
			}
			
			else
			{
				String errorMessage = "Please make sure your email address and password is correct";
				// The server's error text wins over the generic message when the user object has
				// errors.
				if(user != null && user.errors != null)
					errorMessage = user.errors.errorMessage;

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

				alertDialogBuilder.setTitle(R.string.unable_to_login);
				alertDialogBuilder.setMessage(errorMessage);
				alertDialogBuilder.setPositiveButton(R.string.ok, null);
				alertDialogBuilder.show();
			}
			
			// Set last, once every screen update for this result has been made.
			completed = true;
		}

		
		@Override
		protected void onCancelled()
		{
			// Turns off the action bar spinner that onPreExecute turned on, if an activity is
			// attached.
			if(activity != null)
				activity.setSupportProgressBarIndeterminateVisibility(false);
		}

		@Override
		protected void onPreExecute()
		{
			// Reset before the background work starts, so a rotation during the work brings the
			// progress dialog back.
			completed = false;
			if(activity != null)
				activity.setSupportProgressBarIndeterminateVisibility(true);
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
        // Handle item selection
        switch (item.getItemId()) 
        {
        	// Opens a support email marked with the "Login Page" context.
        	case R.id.login_menu_item_contact_support:
	        	EmailIntentUtility.startPrinoTecSupportEmailFromLoginIntent(this, "Login Page");
	        	
	        	return true;
        	
        	// The Up arrow simply closes this screen.
        	case android.R.id.home:
        		finish();
        		return true;
           default:
               return super.onOptionsItemSelected(item);
        }
    }
	
	/**
	 * Inner, non-static class so it can call openMainScreen on this activity.
	 */
	class AnimalSyncTask extends LoadPetsTask
	{
		@Override
		protected void onPostExecute(Boolean unused)
		{
			// The parent's post-processing runs first, so the sync is complete before the main
			// screen opens.
			super.onPostExecute(unused);
			
			openMainScreen();
		}
	}

}
