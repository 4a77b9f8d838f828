/*
 * Decides where the app goes at launch, using the user id, user object and tokens kept on
 * PrinoTecActivity.COMPANION. onCreate restores the session. onStart then loads the user from
 * local storage, fetches it from the server when it is missing, and calls navigateOnLaunch. When a
 * user id is stored, navigateOnLaunch refreshes the tokens and then calls routeFromLaunch, which
 * copies any notification extras into the main container intent. Device registration runs in a
 * background AsyncTask, and both of its paths end in saveDeviceResponse, which persists the device
 * and any update message.
 */
package com.galmezo.petpartner.view.activities

import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.google.firebase.messaging.FirebaseMessaging
import com.galmezo.petpartner.PrinoTecApplication
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.PrinoTecDB
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Device
import com.galmezo.petpartner.data.models.db.User
import com.galmezo.petpartner.data.remote.api.PrinoTecAPI
import com.galmezo.petpartner.data.repositories.DeviceRepository
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.CustomDefinitions
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.binding.StartupBinding
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import logging.Logger

class LaunchActivity : PrinoTecActivity() {
  /**
   * Set by inflateLayout in onCreate, so configureBindingViews and the inset call must run after
   * it.
   */
  private lateinit var binding: StartupBinding

  /**
   * Holds the last registration task so startDeviceRegistration starts a new one only when there
   * is none, or the previous one has finished or been cancelled.
   */
  private var deviceTask: RegisterDeviceTask? = null

  /**
   * Created in onCreate and reconfigured by showProgressDialog. It is dismissed before every exit
   * from routeFromLaunch and in onDestroy, so it does not outlive the window.
   */
  private var progressDialog2: ProgressDialog? = null

  /**
   * Dismisses only a showing dialog, so repeated calls, or calls when no dialog exists, do
   * nothing.
   */
  private fun dismissProgressDialog2() {
    progressDialog2?.takeIf { it.isShowing }?.dismiss()
  }

  private fun identifyAnalyticsUser(user: User) {
    FirebaseAnalyticsHelper.instance.setUserId(user.userId.toString())
  }

  private fun navigateOnLaunch() {
    CrashLogger.instance.logClassDetail(this.javaClass, "navigationOnAppLaunch - starting navigation")

    // With the login flag set and no id, StartupActivity is opened and this activity is finished.
    // Execution still falls through to the next check, which returns for that same id.
    if (PrinoTecActivity.COMPANION.showLoginScreen && PrinoTecActivity.COMPANION.currentUserId <= 0) {
      startActivity(Intent(this@LaunchActivity, StartupActivity::class.java))
      finish()
    }

    if (PrinoTecActivity.COMPANION.currentUserId <= 0) {
      CrashLogger.instance.logClassMessage(this.javaClass, "No user instance detected -- Do not try to retrieve refresh token. Allow user to sign up or login. ")
      return
    } else {
      // Takes the intent now, so the Runnable routes with whatever intent is current at this
      // point, including one replaced by onNewIntent.
      val intent = intent
      CrashLogger.instance.logClassMessage(this.javaClass, "User instance detected in cache -- Persist user login. By retrieving / refreshing tokens")
      showProgressDialog()
      PrinoTecActivity.COMPANION.retrieveTokens(this, Runnable { routeFromLaunch(intent) })
    }
  }

  /**
   * Runs after token retrieval. It falls back to the local repository for the user, starts device
   * registration, then opens the main container, or StartupActivity when no user can be found.
   */
  private fun routeFromLaunch(intent: Intent) {
    if (PrinoTecActivity.COMPANION.currentUser == null) {
      PrinoTecActivity.COMPANION.currentUser = UserRepository.create(application).findUser(PrinoTecActivity.COMPANION.currentUserId)
    }

    if (PrinoTecActivity.COMPANION.currentUserId > 0) startDeviceRegistration()

    val user = PrinoTecActivity.COMPANION.currentUser
    if (user != null) {
      identifyAnalyticsUser(user)
      val mainIntent = Intent(this@LaunchActivity.applicationContext, PrinoTecMainContainerActivity::class.java)

      intent.extras?.let { extra ->
        val type = try { extra.getString("notifyType")?.toInt() ?: extra.getInt("notifyType",-1)} catch (nfe: NumberFormatException) { nfe.toString(); -1}

        if (type >= 0) {

          // An int of -1 counts as absent, so the string form is tried next, then 0. For example,
          // objectId sent as the string "42" makes getInt return its default of -1, and parsing
          // then gives 42.
          val objectId = extra.getInt("objectId", -1).takeIf { it != -1 }
              ?: extra.getString("objectId")?.toIntOrNull() ?: 0

          val tickerText = extra.getString("tickerText", "")
          val shortMessage = extra.getString("shortMessage", "")
          val longMessage = extra.getString("longMessage", "")

          mainIntent.putExtra("notifyType", type)
          mainIntent.putExtra("isPPANotification", true)
          mainIntent.putExtra("objectId", objectId)
          mainIntent.putExtra("tickerText", tickerText)
          mainIntent.putExtra("shortMessage", shortMessage)
          mainIntent.putExtra("longMessage", longMessage)

          // Tries the animalId long, the animalId string, the petId long and then the petId
          // string, and the first hit wins. For example, with no animalId and petId "17", the
          // result is 17. Only values above 0 are forwarded below.
          val animalId = extra.getLong("animalId", -1L).takeIf { it > 0 }
              ?: extra.getString("animalId")?.toLongOrNull()
              ?: extra.getLong("petId", -1L).takeIf { it > 0 }
              ?: extra.getString("petId")?.toLongOrNull()
              ?: -1L
          val placeId = extra.getLong("placeId", -1L).takeIf { it > 0 }
              ?: extra.getString("placeId")?.toLongOrNull()
              ?: -1L

          if (animalId > 0) mainIntent.putExtra("animalId", animalId)
          if (placeId > 0) mainIntent.putExtra("placeId", placeId)

          val contentIdExtra = extra.getString("contentId")
          val categoryIdExtra = extra.getString("categoryId")
          if (!contentIdExtra.isNullOrEmpty()) mainIntent.putExtra("contentId", contentIdExtra)
          if (!categoryIdExtra.isNullOrEmpty()) mainIntent.putExtra("categoryId", categoryIdExtra)
        }

        // Built for every launch that has extras, even when type is -1, so every such tap is
        // logged.
        val bundle = Bundle()
        bundle.putInt("type", type)
        val campaignExtra = extra.getString("campaign", "")
        if (!campaignExtra.isNullOrEmpty()) bundle.putString("campaign", campaignExtra)

        val app = application as PrinoTecApplication
        // Reads inForeground at tap time to record whether the app was already running.
        bundle.putBoolean("wasAppRunning", app.inForeground)

        // Both branches log the same event. Only the alarm branch also flags the main intent.
        if (extra.getBoolean("alarmNotification", false)) {
          mainIntent.putExtra("alarmNotification", true)
          FirebaseAnalyticsHelper.instance.logEventWithBundle("tap_pushNotification", bundle)
        } else {
          FirebaseAnalyticsHelper.instance.logEventWithBundle("tap_pushNotification", bundle)
        }

        val insReminderNotification = extra.getString("insurance_reminder_notification_key", "")
        if (!insReminderNotification.isNullOrEmpty()) mainIntent.putExtra("insurance_reminder_notification_key", insReminderNotification)
        CustomDefinitions.sendCommsFunnelDimensions(extra)
      }

      // Resets the stored request timestamps for messages and appointments before the main screen
      // opens.
      SharedPreferencesUtil.clearRequestTimeStamps(application, SharedPreferencesUtil.ThrottledRequest.MESSAGES)
      SharedPreferencesUtil.clearRequestTimeStamps(application, SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS)
      dismissProgressDialog2()
      startActivity(mainIntent)
      finish()
    } else {
      dismissProgressDialog2()
      startActivity(Intent(this@LaunchActivity, StartupActivity::class.java))
      finish()
    }
  }

  /**
   * Without network, registration is skipped, and nothing here retries it later.
   */
  private fun startDeviceRegistration() {
    if (!NetworkUtils.isNetworkAvailable(this)) return

    // Keeps at most one registration task running from this activity at a time.
    if (deviceTask == null || deviceTask!!.status == AsyncTask.Status.FINISHED || deviceTask!!.isCancelled) {
      deviceTask = RegisterDeviceTask()
      deviceTask!!.execute()
    }
  }

  /**
   * Hides the account buttons and centres the logo, so the startup layout acts as a splash while
   * routing decides.
   */
  private fun configureBindingViews() {
    binding.createAccountButton.visibility = View.GONE
    binding.loginButton.visibility = View.GONE
    binding.mainLogo.gravity = Gravity.CENTER
  }

  private fun inflateLayout() {
    binding = StartupBinding.inflate(layoutInflater)
    setContentView(binding.root)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Created first so dismissProgressDialog2 always has a dialog to act on.
    progressDialog2 = ProgressDialog(this)

    inflateLayout()
    configureBindingViews()
    // Restores the session into the companion before onStart reads currentUser and currentUserId.
    PrinoTecActivity.COMPANION.restoreSession(this)
    WindowInsetsHelper.applyEdgeInsets(binding.mainLogo, binding.termsOfServiceText)
  }

  override fun onDestroy() {
    dismissProgressDialog2()
    super.onDestroy()
  }

  /**
   * Replacing the intent means later getIntent calls, such as the one in navigateOnLaunch, see the
   * newest notification extras.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    setIntent(intent)
  }

  /**
   * Only shown when a user id is stored. Any visible dialog is dismissed first, and a
   * BadTokenException from a window that is no longer valid is logged instead of thrown.
   */
  private fun showProgressDialog() {
    if (PrinoTecActivity.COMPANION.currentUserId > 0) {
      dismissProgressDialog2()
      try {
        if (progressDialog2 == null) progressDialog2 = ProgressDialog(this)
        progressDialog2!!.setTitle(getString(R.string.please_wait))
        progressDialog2!!.setMessage(getString(R.string.authenticating_user))
        progressDialog2!!.setCancelable(false)
        if (!progressDialog2!!.isShowing) progressDialog2!!.show()
      } catch (e: WindowManager.BadTokenException) {
        CrashLogger.instance.logStringEntry("showProgressDialog", e.message)
      }

    }
  }

  /**
   * Runs on every start. An id of 0 is sent to fetchUserData, whose userId > 0 check returns it to
   * navigateOnLaunch.
   */
  override fun onStart() {
    super.onStart()

    if (PrinoTecActivity.COMPANION.currentUser == null) {
      PrinoTecActivity.COMPANION.currentUser = PrinoTecActivity.COMPANION.loadCurrentUser(this)
    }

    if (PrinoTecActivity.COMPANION.currentUser == null && PrinoTecActivity.COMPANION.currentUserId >= 0) {
      CrashLogger.instance.logClassEntry(this.javaClass, "User not found in DB but userid is available, fetching data")
      fetchUserData()
    } else {
      navigateOnLaunch()
    }
  }

  protected fun fetchUserData() {
    val token = PrinoTecActivity.COMPANION.accessToken
    val userId = PrinoTecActivity.COMPANION.currentUserId

    // Proceeds only when userId > 0, the token is not empty, and the network is available or a
    // token exists. For example, offline with token "abc" and id 5 fetches; offline with a null
    // token navigates; an empty token always navigates.
    if ((NetworkUtils.isNetworkAvailable(this) || token != null) && (token == null || token.isNotEmpty()) && userId > 0) {
      CrashLogger.instance.logClassEntry(this.javaClass, "getUser - started")

      UserRepository.create(application).fetchUser(object : Callback<User?> {
        public override fun onFailure(call: Call<User?>, t: Throwable) {
          val message = t.message

          CrashLogger.instance.logClassEntry(javaClass, "getUser - onFailure: $message")
          // A failure still continues navigation, so launch does not stall; navigateOnLaunch
          // decides from the stored id.
          continueNavigation(this@LaunchActivity)
        }

        public override fun onResponse(call: Call<User?>, response: Response<User?>) {
          if (response.isSuccessful && response.body() != null) {
            CrashLogger.instance.logClassEntry(javaClass, "getUser - successful - saving data to DB")
            // Saves only a successful, non-null body. The user is then reloaded from local storage
            // if it is still missing.
            saveUserSession(response.body() as User)
          }

          if (PrinoTecActivity.COMPANION.currentUser == null) PrinoTecActivity.COMPANION.currentUser = PrinoTecActivity.COMPANION.loadCurrentUser(this@LaunchActivity)

          continueNavigation(this@LaunchActivity)
        }
      })
    } else {
      navigateOnLaunch()
      CrashLogger.instance.logClassEntry(this.javaClass, "getUser - cancel fetch user, required data not available, continue with login flow")
    }
  }

  /**
   * Has two paths, chosen by whether an FCM token is already stored.
   */
  inner class RegisterDeviceTask : AsyncTask<Any, Void, Boolean>() {

    override fun doInBackground(vararg params: Any): Boolean? {
      // Stays 0 if the package lookup fails, and 0 is then the build version sent and stored.
      var currentVersionCode = 0
      try {
        currentVersionCode = this@LaunchActivity.applicationContext.packageManager.getPackageInfo(this@LaunchActivity.applicationContext.packageName, 0).versionCode
      } catch (e: PackageManager.NameNotFoundException) {
        Logger.instance.logException(e)
      }

      val appPrefs = SecurePreferences(this@LaunchActivity.applicationContext)
      val currentGcmToken = appPrefs.getString("GCMREGISTRATIONID_KEY", "")
      val mCurrentBuildVersion = currentVersionCode

      // With no stored token, the listener runs later, when FCM completes, so doInBackground
      // returns before any of this registration happens. The listener stores the token, builds the
      // request body and sends it through DeviceCallback.
      if (currentGcmToken == null || currentGcmToken.isEmpty()) {
        try {
          val task = FirebaseMessaging.getInstance().token

          task.addOnCompleteListener { registrationToken ->
            if (!registrationToken.isSuccessful) {
              CrashLogger.instance.logClassNote(javaClass, "Fetching FCM registration token failed " + registrationToken.exception)
              return@addOnCompleteListener
            }

            val token = registrationToken.result

            if (token.isNullOrEmpty()) {
              return@addOnCompleteListener
            }

            val s = SecurePreferences(this@LaunchActivity.applicationContext)
            s.putString("GCMREGISTRATIONID_KEY", token)

            val device = FirebaseMessagingServiceRepository.getDeviceRequestBody(s, this@LaunchActivity.applicationContext) ?: return@addOnCompleteListener

            UserRepository.create(application).sendMobileDetails(PrinoTecActivity.COMPANION.currentUserId, device, DeviceCallback(this@RegisterDeviceTask, mCurrentBuildVersion, s))
          }
        } catch (err: Exception) {
          FirebaseAnalyticsHelper.instance.recordCrashException("FCM", err)
        }
      } else {
        // Uses the stored token and posts synchronously on this background thread. For example,
        // model "X1" on SDK 33 gives "X1 sdk-33".
        val device = Build.MODEL + " " + "sdk-" + Build.VERSION.SDK_INT
        var androidId: String? = Settings.Secure.getString(this@LaunchActivity.applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

        // A null or empty id is sent as "".
        if (androidId.isNullOrEmpty()) androidId = ""
        else if (!"prod".equals("prod", ignoreCase = true)) androidId = "$androidId-prod"


        val apiInstance = PrinoTecAPI.getInstance()

        val repo = DeviceRepository(apiInstance)
        val deviceResponse = repo.postMobileDetails(PrinoTecActivity.COMPANION.currentUserId, currentGcmToken, 1, mCurrentBuildVersion, androidId, device)

        saveDeviceResponse(mCurrentBuildVersion, appPrefs, deviceResponse)
      }

      // Returns true on either path. The actual outcome is recorded only through
      // saveDeviceResponse.
      return true
    }

    /**
     * Stores the device id and database row for a non-null device, handles any server update
     * message, and records whether registration succeeded.
     */
    fun saveDeviceResponse(mCurrentBuildVersion: Int, appPrefs: SecurePreferences, device: Device?) {
      if (device != null) {
        appPrefs.putLong("DEVICEID", device.deviceId)

        PrinoTecDB.getInstance(this@LaunchActivity.applicationContext).createDBObject(device)
      }

      //Save update message if available
      val serverMessage = device?.serverMessage

      if (serverMessage != null && !serverMessage.isEmpty()) {

        CrashLogger.instance.logStringDetail("LaunchActivity", "Retrieved message from server: $serverMessage")

        val updateDismissed = appPrefs.getBoolean("UPDATE_NOTIFICATION_DISMISSED", false)
        val previousUpdateVersionCode = appPrefs.getInt("UPDATE_VERSION_CODE", -1)

        // Flags an update when the message was not dismissed or the stored version code is lower
        // than the current one. For example, dismissed at 10 with current 11 re-flags it;
        // dismissed at 11 with current 11 leaves it alone.
        if (!updateDismissed || previousUpdateVersionCode < mCurrentBuildVersion) {
          CrashLogger.instance.logStringDetail("LaunchActivity", "New update available, adding flag to SharedPrefs to show dialog.")
          appPrefs.putBoolean("UPDATE_NOTIFICATION_DISMISSED", false)
          appPrefs.putString("UPDATE_SERVER_MESSAGE", serverMessage)
          appPrefs.putBoolean("IS_UPDATE_AVAILABLE", true)
          appPrefs.putInt("UPDATE_VERSION_CODE", mCurrentBuildVersion)
        }
      }

      // A null device stores HASSENTREGID_KEY as false. The build version is updated only on
      // success.
      if (device == null) PrinoTecActivity.COMPANION.hasSentRegistrationId = false
      else {
        PrinoTecActivity.COMPANION.hasSentRegistrationId = true
        PrinoTecActivity.COMPANION.currentBuildVersion = mCurrentBuildVersion
        appPrefs.putInt("CURRENTBUILDVERSION_KEY", PrinoTecActivity.COMPANION.currentBuildVersion)
      }

      appPrefs.putBoolean("HASSENTREGID_KEY", PrinoTecActivity.COMPANION.hasSentRegistrationId)
    }

    /**
     * Passes asynchronous send results back to the owning task. Unlike the synchronous path,
     * failures and empty bodies leave the preferences untouched.
     */
    inner class DeviceCallback(private val task: RegisterDeviceTask, private val mCurrentBuildVersion: Int, private val appPrefs: SecurePreferences) : Callback<Device> {
      public override fun onFailure(call: Call<Device>, t: Throwable) {
        if (t.message != null) {
          CrashLogger.instance.logStringEntry("sendMobileDetails", t.message)
        }
      }

      public override fun onResponse(call: Call<Device>, response: Response<Device>) {
        if (response.isSuccessful) {
          val deviceResponse = response.body()
          if (deviceResponse != null) {
            task.saveDeviceResponse(mCurrentBuildVersion, appPrefs, deviceResponse)
          }
        }
      }
    }
  }

  companion object {

    /**
     * Lets the anonymous Retrofit callback reach the private navigateOnLaunch through the activity
     * it is given.
     */
    private fun continueNavigation(launchActivity: LaunchActivity) {
      launchActivity.navigateOnLaunch()
    }
  }
}
