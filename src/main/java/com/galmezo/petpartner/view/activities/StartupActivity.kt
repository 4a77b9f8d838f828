/*
 * Runs the startup screen, which decides whether to show the create-account and login buttons, go
 * straight home, or follow a Branch deep link. Each onStart calls initBranch. When online, it
 * races the Branch session callback against a 3000 ms timer, and whichever settles first either
 * shows the buttons or hands the link parameters to routeDeepLink. Auto-login, care-credit and
 * insurance links prepare an intent and relabel the create-account button as "get started". The
 * email-verification path instead calls viewModel.autoLogin and waits for the statusMessage or
 * verificationState observers registered in onCreate. Successful results from
 * CreateAccountActivity and LoginActivity come back through two launchers, which pass RESULT_OK on
 * and finish this screen.
 */
package com.galmezo.petpartner.view.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import app.binding.StartupBinding
import branch.Branch
import branch.BranchError
import branchlink.BranchLinkProperties
import branchsession.BranchSession
import app.ui.components.CheckEmailDialog
import app.ui.components.VerifyingEmailDialog
import app.dialog.ForceLogoutDialog
import app.navigation.DeepLinkRouter
import app.navigation.FragmentInjector
import app.navigation.PrinoTecNavigator
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.DeepLinkParams
import com.galmezo.petpartner.utils.NetworkUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.RootDetector
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AuthViewModel
import com.galmezo.petpartner.viewmodel.TokenManager
import org.json.JSONObject

class StartupActivity : PrinoTecActivity() {

    private lateinit var binding: StartupBinding

    /**
     * Reset to false by each initBranch and set true inside the Branch callback; onBranchTimeout
     * reads it so the buttons are not shown a second time once the callback has already run.
     */
    private var branchInitDone = false
    /**
     * Carries only the Branch init timeout. It is cleared with removeCallbacksAndMessages(null) in
     * initBranch, in the Branch callback and in onDestroy, so a stale timer from an earlier
     * onStart cannot fire.
     */
    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Stops startAutoLogin from building a second intent while one is being set up; it is only
     * reset after the get-started listener has been wired.
     */
    private var autoLoginInProgress = false
    /**
     * Set once the check-email dialog has been shown, so later onStart calls within this instance
     * do not show it again.
     */
    private var emailCheckShown = false
    /**
     * The factory runs lazily on first access of viewModel. It builds two separate
     * SecurePreferences objects, one passed directly and one wrapped by TokenRepository.
     */
    private val viewModel: AuthViewModel by viewModels {
        AuthViewModel.ViewModelFactory(
            SecurePreferences(this),
            FirebaseMessagingServiceRepository,
            TokenRepository.create(SecurePreferences(this)),
            UserRepository.create(application),
            application
        )
    }

    /**
     * Only RESULT_OK closes this screen and reports success to its caller; any other result code
     * leaves the startup buttons in place so the user can try again.
     */
    private val createAccountLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent(applicationContext, StartupActivity::class.java))
            finish()
        }
    }

    /**
     * Mirrors createAccountLauncher for the login flow: on RESULT_OK, success is passed on and the
     * screen finishes.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, Intent(applicationContext, StartupActivity::class.java))
            finish()
        }
    }

    // Email verification dialog and timeout
    private var emailVerificationDialog: VerifyingEmailDialog? = null
    /**
     * This handler is kept separate from timeoutHandler, so clearing the Branch timer with
     * removeCallbacksAndMessages(null) does not also cancel a running email timeout.
     */
    private val emailTimeoutHandler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance is kept so that removeCallbacks in cancelEmailTimeout can match
     * the exact object that was posted.
     */
    private val emailTimeoutRunnable = Runnable { onEmailTimeout() }

    /**
     * The observers are registered here, before onStart runs initBranch, so results from
     * viewModel.autoLogin triggered by routeDeepLink have listeners. The binding must be inflated
     * before configureBuildLabel and the inset call use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PrinoTecActivity.restoreSession(this)
        inflateLayout()
        configureBuildLabel()
        handleForceLogout()
        observeAccountState()
        observeRegistrationState()
        WindowInsetsHelper.setNavigationBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            isLightColor = true
        )
        // Applies the bottom system inset to binding.footer so the footer stays clear of the
        // navigation bar in edge-to-edge mode.
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.footer)
    }

    private fun inflateLayout() {
        binding = StartupBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun configureBuildLabel() {
        val showLabel = !"prod".equals("prod", ignoreCase = true)

        if (showLabel) {
            // When shown, the label text joins viewModel.environmentLabel with a fixed build
            // string.
            binding.buildVariant.visibility = View.VISIBLE
            binding.buildVariant.text = "[ \uD83D\uDC7E " + viewModel.environmentLabel + " V 9.21.2 (1244) ]"
        } else {
            binding.buildVariant.visibility = View.GONE
        }
    }

    // Shows the force logout dialog when the activity was opened for a forced logout
    private fun handleForceLogout() {
        val extras = intent?.extras
        // Acts only when the launching intent carries the force-logout flag set to true; a missing
        // flag reads as false and nothing is shown.
        if (extras != null && extras.getBoolean(PrinoTecActivity.forceLogoutFlowKey)) {
            // Online users get force_logout_message and the method returns early. Offline users
            // fall through to the no-network wording. Both cases use the same fragment tag.
            if (NetworkUtils.isNetworkAvailable(this)) {
                ForceLogoutDialog.newInstance(getString(R.string.force_logout_message))
                    .show(supportFragmentManager, "ForceLogoutDialog")
                return
            }
            ForceLogoutDialog.newInstance(getString(R.string.force_logout_message_no_network))
                .show(supportFragmentManager, "ForceLogoutDialog")
        }
    }

    private fun observeAccountState() {
        // LOADING shows progress, SUCCESS prepares the onboarding handoff, and every other status
        // is treated as a failure that ends any email verification wait.
        viewModel.statusMessage.observe(this) { resource ->
            when (resource.status) {
                ResourceStatus.LOADING -> {
                    // A non-null emailVerificationDialog means the verifying-email dialog already
                    // covers the screen, so no second progress overlay is stacked on top of it.
                    if (emailVerificationDialog == null) {
                        showProgress(resource.message)
                    }
                }

                ResourceStatus.SUCCESS -> {
                    dismissProgressDialog()
                    val bundleToPass = Bundle()

                    // This intent is not started here; it is only captured by the get-started
                    // click listener below, so navigation waits for a tap.
                    val navigationIntent = Intent(applicationContext, OnboardingActivity::class.java)

                    // Care-credit links carry only placeId. Insurance links need both
                    // placeIdState and animalIdState set and pass them as placeId and petId. Any
                    // other type is treated as an auto-login link.
                    if (resource.data == DeepLink.CARE_CREDIT) {
                        bundleToPass.putBoolean("isCareCreditAutoDeepLink", true)
                        bundleToPass.putBoolean("isInsMarketAutoDeepLink", false)
                        try {
                            // If reading the state throws, the exception is recorded and the
                            // bundle simply goes on without placeId.
                            val cl = viewModel.placeIdState.value
                            if (cl != null) bundleToPass.putLong("placeId", cl)
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } else if (resource.data == DeepLink.INSURANCE && viewModel.placeIdState.value != null && viewModel.animalIdState.value != null) {
                        bundleToPass.putBoolean("isCareCreditAutoDeepLink", false)
                        bundleToPass.putBoolean("isInsMarketAutoDeepLink", true)
                        try {
                            val pl = viewModel.placeIdState.value
                            val ai = viewModel.animalIdState.value
                            if (pl != null) bundleToPass.putLong("placeId", pl)
                            if (ai != null) bundleToPass.putLong("petId", ai)
                        } catch (e: Exception) {
                            FirebaseCrashlytics.getInstance().recordException(e)
                        }
                    } else {
                        bundleToPass.putBoolean("isAutoLoginLink", true)
                    }

                    navigationIntent.putExtras(bundleToPass)

                    // showGetStartedState relabels the button and clears its listener; the
                    // listener set next then forwards the tap to onGetStartedClicked with the
                    // prepared intent.
                    showGetStartedState()
                    binding.createAccountButton.setOnClickListener(null)
                    binding.createAccountButton.setOnClickListener {
                        onGetStartedClicked(navigationIntent, it)
                    }
                }

                else -> {
                    // Cancel email timeout if still running
                    cancelEmailTimeout()
                    // The progress dialog is dismissed after the email timeout is cancelled, so
                    // neither overlay stays above the error alert.
                    dismissProgressDialog()

                    // Show error message as alert dialog
                    val apiEndpoint = resource.endpoint
                    // The endpoint and status code are forwarded to showErrorMessage together with
                    // the message.
                    val statusCode = resource.statusCode

                    // A null or empty message from the resource falls back to the generic "please
                    // try again" text.
                    if (!resource.message.isNullOrEmpty()) {
                        showErrorMessage(
                            AnalyticsScreen.SPLASH_SCREEN,
                            getString(R.string.unable_to_create_account),
                            resource.message,
                            apiEndpoint,
                            statusCode
                        )
                    } else {
                        // Fallback message if no specific message is provided
                        showErrorMessage(
                            AnalyticsScreen.SPLASH_SCREEN,
                            getString(R.string.unable_to_create_account),
                            getString(R.string.please_try_again_in_a_moment),
                            apiEndpoint,
                            statusCode
                        )
                    }
                    // Show the startup buttons so user can try again
                    showStartupButtons()
                }
            }
        }
    }

    private fun observeRegistrationState() {
        // Any emission counts as a completed verification; the emitted value itself is not read.
        viewModel.verificationState.observe(this) {
            // Email verified - dismiss dialog and navigate to welcome screen
            cancelEmailTimeout()
            dismissProgressDialog()

            // Missing user or email values become empty strings, so RegistrationWelcomeActivity
            // always receives non-null arguments.
            val firstName = PrinoTecActivity.currentUser?.firstName ?: ""
            val lastName = PrinoTecActivity.currentUser?.lastName ?: ""
            val email = PrinoTecActivity.currentEmail ?: ""

            startActivity(
                RegistrationWelcomeActivity.createIntent(this, firstName, lastName, email)
            )
            // Finishing here keeps Back on the welcome screen from returning to the startup
            // screen.
            finish()
        }
    }

    /**
     * Starts autologin flow from a deep link.
     * Extracts user data from the bundle and prepares navigation to CreateAccountActivity.
     *
     * @param bundle The normalized bundle from buildLoginBundle()
     * @param type The deep link type, passed on as the "type" extra
     */
    private fun startAutoLogin(bundle: Bundle?, type: DeepLink) {
        // Once set, later calls return at once until the flag is cleared after the get-started
        // listener is wired.
        if (autoLoginInProgress) return
        autoLoginInProgress = true

        if (bundle != null) {
            // A missing "logout" key reads as false.
            val isLogout = bundle.getBoolean("logout")
            val isAutoLoginLink = bundle.getBoolean("isAutoLoginLink", false)

            // For example, logout false with isAutoLoginLink true prepares CreateAccountActivity.
            // logout true shows the error message and then the logout toast. logout false without
            // isAutoLoginLink shows only the error.
            if (!isLogout && isAutoLoginLink) {
                val firstName = bundle.getString("firstName")
                val lastName = bundle.getString("lastName")
                val emailAddress = bundle.getString("emailAddress")
                val phoneNumber = bundle.getString("phoneNumber")

                val intent = Intent(this, CreateAccountActivity::class.java)
                intent.putExtra("firstName", firstName)
                intent.putExtra("lastName", lastName)
                intent.putExtra("emailAddress", emailAddress)
                intent.putExtra("phoneNumber", phoneNumber)
                // The deep link type goes out as its branchKey string, not as the enum.
                intent.putExtra("type", type.branchKey)
                // A missing security code becomes an empty string rather than null.
                intent.putExtra("securityEmailCode", bundle.getString("securityEmailCode", ""))

                // The place and animal extras are added only when the view model states hold
                // non-null values, which routeDeepLink sets just before calling here.
                viewModel.placeIdState.value?.let { intent.putExtra("placeId", it) }
                viewModel.animalIdState.value?.let { intent.putExtra("animalId", it) }

                showGetStartedState()
                binding.createAccountButton.setOnClickListener {
                    onAutoLoginGetStartedClicked(intent, it)
                }

                // The flag is cleared only on this path, after the button is wired.
                autoLoginInProgress = false
            } else {
                showErrorMessage(AnalyticsScreen.SPLASH_SCREEN)
            }

            if (isLogout) {
                Toast.makeText(this, R.string.logout_successful, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun showStartupButtons() {
        // When both the navigation container and the login button are already visible, the method
        // returns early, so the fade-in does not replay on repeated calls from the timeout,
        // failure or error paths.
        if (binding.startupNavigation.visibility == View.VISIBLE && binding.loginButton.visibility == View.VISIBLE)
            return

        // The same animation object is passed to both helpers; it is started on the
        // startupNavigation container in showCreateAccountButton.
        val animation: Animation = createFadeInAnimation()
        showCreateAccountButton(animation)
        showLoginButton(animation)
    }

    private fun showLoginButton(animation: Animation) {
        binding.loginButton.visibility = View.VISIBLE
        binding.loginButton.isEnabled = true
        binding.loginButton.setOnClickListener { onLoginButtonClicked(it) }
        // LinkMovementMethod is what lets taps on the URL spans in the terms text open their
        // links.
        binding.termsOfServiceText.movementMethod = LinkMovementMethod.getInstance()
        makeUrlsClickable(binding.termsOfServiceText)
    }

    private fun showCreateAccountButton(animation: Animation) {
        binding.createAccountButton.visibility = View.VISIBLE
        binding.createAccountButton.isEnabled = true
        // The label is reset here because showGetStartedState may have switched the same button to
        // "get started"; the click handlers compare this text to decide which event to log.
        binding.createAccountButton.setText(R.string.button_startup_screen_create_account)
        binding.startupNavigation.visibility = View.VISIBLE
        binding.createAccountButton.setOnClickListener { onCreateAccountClicked(it) }
        binding.startupNavigation.startAnimation(animation)
    }

    /**
     * Both animations start together: the view slides up from 200 px below its place over 500 ms
     * while its alpha rises from 0 to 1 over 700 ms, so the slide ends 200 ms before the fade.
     */
    private fun createFadeInAnimation(): AnimationSet {
        val animationFade = AlphaAnimation(0f, 1.0f)
        animationFade.interpolator = DecelerateInterpolator()
        animationFade.duration = 700

        val animationTranslate =
            TranslateAnimation(0F, 0F, 200F, 0F)
        animationTranslate.duration = 500
        animationTranslate.interpolator = AccelerateInterpolator()
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animationTranslate)
        animationSet.addAnimation(animationFade)
        return animationSet
    }

    /**
     * Copies the text into a SpannableString, then for each URLSpan found sets a URLSpan subclass
     * with the same URL over the same start and end that turns off the underline, and writes the
     * text back. Text with no URLSpan is reassigned unchanged.
     */
    private fun makeUrlsClickable(textView: TextView) {
        val spannable = SpannableString(textView.text)
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

        for (urlSpan in urlSpans) {
            val url = urlSpan.url
            val clickableSpan = object : URLSpan(url) {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false // Remove underline
                }
            }
            spannable.setSpan(
                clickableSpan,
                spannable.getSpanStart(urlSpan),
                spannable.getSpanEnd(urlSpan),
                0
            )
        }
        textView.text = spannable
    }

    /**
     * Logs either getStarted or createAccount based on the current button label, then runs the
     * root check before opening CreateAccountActivity.
     */
    private fun onCreateAccountClicked(view: View) {
        // note : we cross check button text here
        // because we use same button for both get started and create account buttons
        if (binding.createAccountButton.text == getString(R.string.get_started)) {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "getStarted",
                AnalyticsScreen.SPLASH_SCREEN
            )
        } else {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "createAccount",
                AnalyticsScreen.SPLASH_SCREEN
            )
        }
        val context = applicationContext
        val isRooted = RootDetector.isDeviceRooted(context)
        // The launch is blocked only when root detection is enabled and the device reports as
        // rooted. isDeviceRooted is still evaluated on every tap, even when detection is off.
        if (getRootDetectionEnabled() && isRooted) {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.ERROR,
                "rooted",
                AnalyticsScreen.SPLASH_SCREEN
            )
            showRootedDeviceDialog()
        } else {
            val intent = Intent(context, CreateAccountActivity::class.java)
            // The launch goes through createAccountLauncher, so a RESULT_OK from account creation
            // also finishes this screen.
            FragmentInjector.launch(this, intent, createAccountLauncher)
        }
    }

    /**
     * Same flow as account creation: log the tap, run the root check, then launch LoginActivity
     * through loginLauncher so a successful login closes this screen.
     */
    private fun onLoginButtonClicked(view: View) {
          FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "login",
            AnalyticsScreen.SPLASH_SCREEN
        )
        val context = applicationContext
        val isRooted = RootDetector.isDeviceRooted(context)
        if (getRootDetectionEnabled() && isRooted) {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.ERROR,
                "rooted",
                AnalyticsScreen.SPLASH_SCREEN
            )
            showRootedDeviceDialog()
        } else {
            val intent = Intent(context, LoginActivity::class.java)
            FragmentInjector.launch(this, intent, loginLauncher)
        }
    }

    /**
     * Starts the prepared onboarding intent as a plain activity rather than for a result, then
     * sets RESULT_OK without data and finishes this screen straight away.
     */
    private fun onGetStartedClicked(intent: Intent, view: View) {
        // note : we cross check button text here
        // because we use same button for both get started and create account buttons
        if (binding.createAccountButton.text == getString(R.string.get_started)) {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "getStarted",
                AnalyticsScreen.SPLASH_SCREEN
            )
        } else {
              FirebaseAnalyticsHelper.logTrackedEvent(
                AnalyticsAction.TAP,
                "createAccount",
                AnalyticsScreen.SPLASH_SCREEN
            )
        }
        startActivity(intent)
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Unlike onGetStartedClicked, this path uses createAccountLauncher, so the startup screen
     * stays open until CreateAccountActivity returns RESULT_OK.
     */
    private fun onAutoLoginGetStartedClicked(intent: Intent, view: View) {
          FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "getStarted",
            AnalyticsScreen.SPLASH_SCREEN
        )
        FragmentInjector.launch(this, intent, createAccountLauncher)
    }

    /**
     * The OK button has a null listener, so tapping it only dismisses the dialog and the user
     * stays on the startup screen.
     */
    private fun showRootedDeviceDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.rooted_device_detected)
        alertDialogBuilder.setMessage(R.string.your_phone_appears_to_be_rooted_for_security_reasons_the_prinotec_mobile_app_cannot_be_loaded)
        alertDialogBuilder.setPositiveButton(R.string.ok, null)
        alertDialogBuilder.show()
    }

    /**
     * Shows the check-email dialog for a pending registration,
     * or clears the pending registration when it has expired.
     */
    private fun checkPendingRegistration() {
        // Guard to ensure we only attempt to show the dialog once
        if (emailCheckShown) return

        // A null or blank pending email means there is no pending registration and nothing
        // happens. An expired one is cleared without a dialog, and emailCheckShown stays false in
        // that case.
        val securePrefs = SecurePreferences(this)
        val pendingEmail = securePrefs.getString("PENDING_REG_EMAIL", "")
        if (!pendingEmail.isNullOrBlank()) {
            if (viewModel.isPendingRegistrationExpired()) {
                viewModel.clearPendingRegistration()
            } else {
                emailCheckShown = true
                CheckEmailDialog.newInstance(pendingEmail).apply {
                    // Choosing a different email opens CreateAccountActivity through the same
                    // launcher as the normal create-account button.
                    onUseDifferentEmail = {
                        FragmentInjector.launch(
                            this@StartupActivity,
                            Intent(this@StartupActivity.applicationContext, CreateAccountActivity::class.java),
                            createAccountLauncher
                        )
                    }
                }.show(supportFragmentManager, "CheckEmailDialog")
            }
        }
    }

    /**
     * Keeping the dialog in emailVerificationDialog suppresses the LOADING progress overlay and
     * lets cancelEmailTimeout dismiss it. An empty email string is passed when the link had no
     * emailAddress.
     */
    private fun showEmailValidationDialog(email: String) {
        val confirmEmail = getString(R.string.validating_email)
        emailVerificationDialog = VerifyingEmailDialog.newInstance(confirmEmail, email)
        emailVerificationDialog?.show(supportFragmentManager, "EmailVerificationLoadingDialog")

        // Start 30-second timeout
        emailTimeoutHandler.postDelayed(emailTimeoutRunnable, 30000L)
    }

    /**
     * cancelEmailTimeout runs first so the verifying dialog is dismissed before the error alert
     * appears; the view model request itself is not cancelled here.
     */
    private fun onEmailTimeout() {
        cancelEmailTimeout()

        // Show timeout error alert
        showErrorMessage(
            AnalyticsScreen.SPLASH_SCREEN,
            getString(R.string.unable_to_create_account),
            getString(R.string.please_try_again_in_a_moment)
        )

        showStartupButtons()

    }

    /**
     * Safe to call repeatedly. dismissAllowingStateLoss avoids the state-loss exception when this
     * runs after onSaveInstanceState, for example from onDestroy.
     */
    private fun cancelEmailTimeout() {
        emailTimeoutHandler.removeCallbacks(emailTimeoutRunnable)
        emailVerificationDialog?.dismissAllowingStateLoss()
        emailVerificationDialog = null
    }

    /**
     * INVISIBLE keeps the login button's layout space while hiding and disabling it. The listener
     * is cleared, so a tap does nothing until a caller attaches its own handler.
     */
    private fun showGetStartedState() {
        binding.startupNavigation.visibility = View.VISIBLE
        binding.startupNavigation.startAnimation(createFadeInAnimation())
        binding.loginButton.visibility = View.INVISIBLE
        binding.loginButton.isEnabled = false
        binding.createAccountButton.setText(R.string.get_started)
        binding.createAccountButton.setOnClickListener(null)
    }

    //Initialize Branch
    override fun onStart() {
        // onStart runs every time the screen becomes visible again, so Branch is re-initialised
        // after returning from another activity; the flags above keep that from repeating one-time
        // work.
        super.onStart()
        initBranch()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // use setIntent to pass forward the new Intent (otherwise reading `getIntent()`
        // later returns the old one), then re-init Branch when a new session is forced
        setIntent(intent)
        // Only an explicit true value of branch_force_new_session restarts the session. A failure
        // is reported as a generic exception without the Branch error text.
        if (intent.hasExtra("branch_force_new_session") && intent.getBooleanExtra("branch_force_new_session", false)) {
            Branch.getInstance(this).reinitSession(
                { _: JSONObject?, error: BranchError? ->
                    if (error != null) {
                        val exception: Exception = Exception("Branch SDK session reinitialization error - onNewIntent")
                        FirebaseCrashlytics.getInstance().recordException(exception)
                    }
                }
            ).restart()
        }
    }

    /**
     * Removing the Branch timer and the email timeout keeps either one from touching this activity
     * after it is destroyed. The shared progress dialog is dismissed only when the activity is
     * finishing, not on a configuration change.
     */
    override fun onDestroy() {
        // Clean up handler callbacks
        timeoutHandler.removeCallbacksAndMessages(null)
        cancelEmailTimeout()
        if (isFinishing) {
            PrinoTecActivity.progressDialog?.dismiss()
        }
        super.onDestroy()
    }

    /**
     * With no link metadata, the outcome depends on the session. For example, currentUserId 0
     * shows the buttons and checks for a pending registration, while a positive id with
     * showLoginScreen false opens home directly.
     */
    private fun onBranchSuccess(session: BranchSession?) {
        val referringParams = session?.metadata?.toJson()

        if (referringParams == null) {
            if (showLoginScreen || currentUserId <= 0) {
                showStartupButtons()
                checkPendingRegistration()
                return
            } else {
                DeepLinkRouter.openHome(this)
                return
            }
        }

        // A missing "deeplink" key is passed to DeepLink.byBranchKey as an empty string. A type
        // that matches none of the listed cases ends in the else branch of routeDeepLink.
        val branchKey = referringParams.optString("deeplink", "")
        val type = DeepLink.byBranchKey(branchKey)

        routeDeepLink(referringParams, type)

        // The deep link is logged after routing, which may already have started another activity.
        FirebaseAnalyticsHelper.logDeepLink(
            type, referringParams
        )
    }


    /**
     * Absent ids default to -1. They are pushed into the view model before branching, because the
     * SUCCESS observer and startAutoLogin read them back from placeIdState and animalIdState.
     */
    private fun routeDeepLink(params: JSONObject, type: DeepLink) {
        val petId = params.optLong("animalId", -1L)
        val placeId = params.optLong("placeId", -1L)
        // The provider id is read from the "referralCode" field of the link.
        val providerId = params.optLong("referralCode", -1L)

        viewModel.setPlaceId(placeId)
        viewModel.setAnimalId(petId)

        when (type) {

            DeepLink.AUTOLOGIN -> {

                // A user who is already logged in skips the auto-login setup and goes straight
                // home.
                if (TokenManager.isLoggedIn()) {
                    DeepLinkRouter.openHome(this)
                    return
                }

                val bundle = DeepLinkParams.buildLoginBundle(params)

                if (bundle != null) {

                    // Check for security code (email verification flow)
                    val userType = params.optInt("userType", -1)
                    // For example, userType 4 with verification enabled and a non-blank code shows
                    // the verifying dialog and calls autoLogin. The same link with a blank code
                    // only shows the buttons. Any other userType goes on to the field check below.
                    if (userType == 4 && emailVerificationEnabled) {
                        val securityCode = params.optString("securityEmailCode", "")
                        if (securityCode.isNotBlank()) {
                            showGetStartedState()
                            showEmailValidationDialog(bundle.getString("emailAddress") ?: "")
                            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.LOAD, "verifyEmailDeepLink", AnalyticsScreen.SPLASH_SCREEN)
                            // The result comes back asynchronously through the statusMessage and
                            // verificationState observers, and the 30-second timer covers the case
                            // where neither arrives.
                            viewModel.autoLogin(bundle, securityCode)
                            return
                        }
                        showStartupButtons()
                        return
                    }

                    // A payload without the required auto-login fields is reported as a crash
                    // message, and the user gets the ordinary buttons instead.
                    if (!DeepLinkParams.hasAutoLoginFields(bundle)) {

                        FirebaseAnalyticsHelper.recordCrashMessage(
                            "AutologinDeepLink",
                            "Autologin deeplink payload missing required fields"
                        )
                        showStartupButtons()
                        return
                    }

                    // The terms-of-use changes flag is stored as false before the AUTOLOGIN and
                    // INSURANCE auto-login paths.
                    SharedPreferencesUtil.saveAcceptTermsOfUseChanges(this, false)

                    startAutoLogin(
                        bundle,
                        DeepLink.AUTOLOGIN
                    )
                }
            }

            DeepLink.CARE_CREDIT -> {

                // Logged-in users are sent to the place care-credit route with the raw link
                // parameters.
                if (TokenManager.isLoggedIn()) {
                    DeepLinkRouter.openPlaceCareCreditDeepLink(this, params)
                    return
                }

                // When the care-credit feature is off, the link falls back to the normal startup
                // buttons.
                if (!careCreditEnabled) {
                    showStartupButtons()
                    return
                }

                val bundle = DeepLinkParams.buildLoginBundle(params)

                if (bundle != null) {

                    if (!DeepLinkParams.hasAutoLoginFields(bundle)) {
                        FirebaseAnalyticsHelper.recordCrashMessage(
                            "AutologinDeepLink",
                            "Autologin deeplink payload missing required fields"
                        )
                        showStartupButtons()
                        return
                    }

                    startAutoLogin(
                        bundle,
                        DeepLink.CARE_CREDIT
                    )
                }
            }

            DeepLink.INSURANCE -> {

                if (TokenManager.isLoggedIn()) {
                    DeepLinkRouter.openInsuranceDeepLink(this, params)
                    return
                }

                // When the insurance feature is off, the link falls back to the normal startup
                // buttons.
                if (!insuranceEnabled) {
                    showStartupButtons()
                    return
                }

                val bundle = DeepLinkParams.buildLoginBundle(params)

                if (bundle != null) {

                    if (!DeepLinkParams.hasAutoLoginFields(bundle)) {

                        FirebaseAnalyticsHelper.recordCrashMessage(
                            "AutologinDeepLink",
                            "Autologin deeplink payload missing required fields"
                        )
                        showStartupButtons()
                        return
                    }

                    SharedPreferencesUtil.saveAcceptTermsOfUseChanges(this, false)

                    startAutoLogin(
                        bundle,
                        DeepLink.INSURANCE
                    )
                }
            }

            // This branch and the ones after it, up to MARKETING_ICE_CREAM, hand off to their
            // routes without checking login state here.
            DeepLink.NEW_TODO -> {
                DeepLinkRouter.openNewTodoDeepLink(this, petId, AnalyticsScreen.DEEPLINK)
                return
            }

            DeepLink.TODOS -> {
                DeepLinkRouter.openTodosDeepLink(this, AnalyticsScreen.DEEPLINK)
                return
            }

            DeepLink.NEW_APPOINTMENT -> {
                DeepLinkRouter.openPlaceAnimalDeepLink(this, params)
                return
            }

            DeepLink.APPOINTMENTS -> {
                DeepLinkRouter.openAppointmentsDeepLink(this, params)
                return
            }

            DeepLink.FOOD -> {
                DeepLinkRouter.openYouDeepLink(this)
                return
            }

            DeepLink.ARTICLE -> {
                DeepLinkRouter.openContentDeepLink(this, params)
                return
            }

            DeepLink.PETS -> {
                // The petId here may be the -1 default when the link carried no animalId.
                PrinoTecNavigator.openPetDetailDelayed(this, petId)
                return
            }

            DeepLink.PROVIDERS -> {
                // The provider route receives the id read from referralCode along with the deep
                // link type.
                DeepLinkRouter.openProvidersDeepLink(
                    this,
                    providerId,
                    type
                )
                return
            }

            DeepLink.MARKETING_ICE_CREAM -> {
                DeepLinkRouter.openHome(this)
                return
            }

            else -> {

                // A known user (id > 0) who is not asked to log in goes home; with showLoginScreen
                // the buttons are shown; if neither holds, the buttons are shown as well.
                if (!showLoginScreen && currentUserId > 0L) {
                    DeepLinkRouter.openHome(this)
                    return
                }

                if (showLoginScreen) {
                    showStartupButtons()
                    return
                }

                showStartupButtons()
            }
        }
    }

    /**
     * A Branch error still leaves the user able to sign up or log in.
     */
    private fun onBranchFailed() {
        showStartupButtons()
    }

    /**
     * Shows the buttons only if the Branch callback has not arrived within the timeout.
     */
    private fun onBranchTimeout() {
        if (!branchInitDone) {
            showStartupButtons()
        }
    }

    //Initialize Branch; when offline show the startup buttons directly
    private fun initBranch() {
        // When offline, Branch is not started and no timeout is posted; the buttons appear
        // immediately.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline: directly show login options
            showStartupButtons()
            return
        }

        // The flag is reset and any earlier timer cleared before a new 3000 ms timer is posted, so
        // repeated onStart calls never stack timeouts.
        branchInitDone = false
        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            this.onBranchTimeout(
            )
        }, 3000)

        // Branch init
        Branch.getInstance(this).initSession(
            { session: BranchSession?, linkProperties: BranchLinkProperties?, error: BranchError? ->
                branchInitDone = true
                // The callback marks init done and cancels the timer, then moves to the UI thread
                // before touching views. If it arrives after the timeout, onBranchSuccess still
                // runs and may route on top of the buttons already shown.
                timeoutHandler.removeCallbacksAndMessages(null)
                if (error != null) {
                    // The Branch error text is recorded as a crash message before falling back to
                    // the buttons.
                    FirebaseAnalyticsHelper.recordCrashMessage("Branch", "Branch init failed. Caused by -" + error.errorMessage)
                    runOnUiThread {
                        this@StartupActivity.onBranchFailed()
                    }
                } else {
                    CrashLogger.logInfo("Branch", "Branch init complete!")
                    runOnUiThread {
                        this@StartupActivity.onBranchSuccess(
                            session,
                        )
                    }
                }
            }
        ).withData(this.intent.data).start()
    }

    /**
     * The splash screen view is logged on every resume, including returns from child activities.
     */
    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.SPLASH_SCREEN)
    }



}
