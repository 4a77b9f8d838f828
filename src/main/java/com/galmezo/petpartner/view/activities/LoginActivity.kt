/*
 * Runs the login screen: email and password sign-in through LoginViewModel, plus an optional
 * fingerprint path that keeps the credentials encrypted under a biometric-bound key. onCreate
 * registers the view-model observers, inflates the layout, wires the listeners, then loads any
 * saved ciphertext and may open the biometric prompt by itself. With the switch on, a password
 * login first runs an encrypting prompt whose success callback saves the ciphertext and logs in.
 * The fingerprint button later runs a decrypting prompt whose callback splits the stored text back
 * into email and password. Both paths end in uiStateLiveData, whose SUCCESS state moves the user
 * on and finishes this activity.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.CipherStore
import com.galmezo.petpartner.utils.CiphertextWrapper
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.LoginViewModel
import app.binding.ActivityLoginBinding
import app.input.restrictSpaces
import app.navigation.FragmentInjector
import java.util.concurrent.Executor
import javax.crypto.Cipher

/**
 * Login screen whose biometric UI is driven by three preference flags (biometrics enabled,
 * biometrics session enabled, user requested logout) together with the device's BiometricManager
 * status.
 */
class LoginActivity : PrinoTecActivity() {
    /**
     * Created lazily through createViewModelFactory the first time it is read, which happens in
     * observeViewModel during onCreate.
     */
    private val loginViewModel: LoginViewModel by viewModels { createViewModelFactory(this) }
    private lateinit var binding: ActivityLoginBinding

    /**
     * Kept as a field so the listener passed to the view tree observer is a single instance that
     * can be identified later.
     */
    private lateinit var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * Creates, saves, loads and applies the ciphers; the same "biometrics_prefs" file and
     * "ciphertext_wrapper" key are used both when saving and when loading.
     */
    private val cryptoHelper: CipherStore = CipherStore.create()
    private lateinit var executor: Executor
    /**
     * Only strong-class biometrics are requested, which crypto-backed prompts with a CryptoObject
     * require.
     */
    private val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
    private var biometricPrompt: BiometricPrompt? = null

    /**
     * Stays null until restoreBiometricState finds saved ciphertext; while it is null,
     * authenticateWithBiometrics and decryptCredentialsFromStorage do nothing.
     */
    private var credentialsWrapper: CiphertextWrapper? = null

    /**
     * Registered in the field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; launched by launchBiometricEnrollment, and only a
     * RESULT_OK return shows a message.
     */
    private var enrollLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) { result ->
            if (result.resultCode == RESULT_OK) {
                showMessage("Success")
            }
        }

    /**
     * Each handler receives this activity explicitly; onGlobalLayoutChanged is wired separately in
     * setupKeyboardAndTextListeners.
     */
    private fun setupClickListeners() {
        binding.forgotPasswordButton.setOnClickListener { view -> onForgotPasswordClicked(this, view) }
        binding.loginButton.setOnClickListener { view -> onLoginClicked(this, view) }
        binding.onboardingImageView.setOnClickListener { view -> onOnboardingImageClicked(this, view) }
        binding.loginBiometricsButton.setOnClickListener { view -> onLoginBiometricsClicked(this, view) }
        // CompoundButton calls this listener whenever isChecked changes, including changes made in
        // code such as setupBiometricPrompt or showBiometricUnavailable, so those assignments also
        // persist the preference.
        binding.setupBiometricsSwitch.setOnCheckedChangeListener { button, isChecked ->
            onBiometricsSwitchChanged(this, button, isChecked)
        }
    }

    private fun setupBiometricPrompt() {
        // The main executor delivers prompt callbacks on the UI thread, so they can touch views
        // and show snackbars directly.
        executor = ContextCompat.getMainExecutor(this)
        val authenticationCallback =
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence,
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    showMessage("Authentication error: $errString")
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    showMessage("Authentication failed")
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    showMessage("Authentication succeeded!")
                }
            }
        // authenticateWithBiometrics replaces this instance with one from the view model whose
        // callback decrypts the stored credentials.
        biometricPrompt =
            BiometricPrompt(
                this,
                executor,
                authenticationCallback,
            )

        val biometricsEnabled = SharedPreferencesUtil.isBiometricsEnabled(this)
        val didUserRequestedLogout = SharedPreferencesUtil.didUserRequestedLogout(this)

        // The prompt opens by itself only when biometrics are enabled, the user requested logout
        // and the session flag is set; the 500 ms delay lets the window finish its first layout.
        if (biometricsEnabled && didUserRequestedLogout && SharedPreferencesUtil.isBiometricsSessionEnabled(this)) {
            Handler(Looper.getMainLooper()).postDelayed({ authenticateWithBiometrics() }, 500)
        }

        // Set after the click listeners are attached, so changing the value here runs
        // onBiometricsSwitchChanged.
        binding.setupBiometricsSwitch.isChecked = biometricsEnabled
    }

    private fun restoreBiometricState() {
        // Loads ciphertext saved by encryptAndStoreCredentials; when nothing is found,
        // credentialsWrapper keeps its previous value.
        cryptoHelper.loadCiphertext(applicationContext, "biometrics_prefs", MODE_PRIVATE, "ciphertext_wrapper")?.let {
            credentialsWrapper = it
        }

        val biometricsAvailable: BiometricManager = BiometricManager.from(this)

        // SUCCESS and NONE_ENROLLED both leave the switch usable and refresh the button from
        // preferences; every other status disables the biometric controls.
        when (biometricsAvailable.canAuthenticate(authenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                updateBiometricButton()
            }

            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                showBiometricUnavailable()
            }

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                updateBiometricButton()
            }

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                showBiometricUnavailable()
            }

            else -> {
                showBiometricUnavailable()
            }
        }
    }

    private fun setupToolbar() {
        // The home-as-up arrow shown here is handled in onOptionsItemSelected.
        setSupportActionBar(binding.loginToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        // onCreate later overrides this status bar style with a transparent one, because that call
        // runs after setupToolbar.
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.prinotec_blue), false)
    }

    private fun inflateBinding() {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupNoSpaceValidators() {
        binding.passwordEditText.restrictSpaces(this, "No spaces are allowed in your password")
        binding.emailEditText.restrictSpaces(this, "No spaces are allowed in your email address")
    }

    private fun setupKeyboardAndTextListeners() {
        // Runs on every layout pass of the coordinator, which is how keyboard show and hide are
        // detected.
        onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayoutChanged(this) }
        binding.coordinatorLayout.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

        // While the password field has focus, the fingerprint button is hidden and the visibility
        // toggle is shown; losing focus reverses both.
        binding.passwordEditText.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                setLoginFieldsVisible(!hasFocus)
            }

        binding.passwordEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // An empty password lets the fingerprint button reflect the preferences again,
                // while any typed text disables it, for example typing "a" disables it and
                // deleting that character restores it.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isEmpty()) {
                        updateBiometricUi(true)
                    } else {
                        updateBiometricUi(false)
                    }
                }
            },
        )
    }

    /**
     * Runs before inflateBinding, but the LiveData observers are only called once the activity is
     * at least STARTED, by which point binding has been set.
     */
    private fun observeViewModel() {
        with(loginViewModel) {
            uiStateLiveData.observe(
                this@LoginActivity,
                Observer { uiState ->
                    // No state has been posted yet.
                    uiState ?: return@Observer
                    when (uiState.status) {
                        ResourceStatus.LOADING -> showProgress(uiState.message)
                        // The progress dialog is dismissed here and again inside navigateToMain;
                        // the two calls are simply repeated.
                        ResourceStatus.SUCCESS -> {
                            dismissProgressDialog()
                            navigateToMain()
                        }
                        ResourceStatus.ERROR -> {
                            dismissProgressDialog()
                            showResourceError(AnalyticsScreen.LOGIN, uiState)
                        }
                    }
                },
            )

            // Messages are shown as snackbars; showMessage ignores a null message.
            loginStatus.observe(
                this@LoginActivity,
                Observer {
                    showMessage(it.message)
                },
            )
        }
    }

    /**
     * true re-checks the preferences through updateBiometricButton; false disables the fingerprint
     * button without hiding it.
     */
    private fun updateBiometricUi(isChecked: Boolean) {
        if (isChecked) {
            updateBiometricButton()
        } else {
            setBiometricEnabledState(false)
        }
    }

    private fun onBiometricsSwitchChanged(
        activity: LoginActivity,
        button: CompoundButton,
        isChecked: Boolean,
    ) {
        // The preference is written before any capability check, so it records the switch state
        // even when enrollment is launched next.
        SharedPreferencesUtil.setBiometricsEnabled(activity, isChecked)

        if (isChecked) {
            // Turning the switch on does nothing further when biometrics are ready; if none are
            // enrolled, the system enrollment screen is opened.
            checkBiometricStatus(
                {},
                {
                    launchBiometricEnrollment()
                },
            )
        }
        updateBiometricUi(isChecked)
    }

    /**
     * Called with the inverse of the password field's focus.
     */
    private fun setLoginFieldsVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.passwordTextInputLayout.isPasswordVisibilityToggleEnabled = false
            binding.loginBiometricsButton.visibility = View.VISIBLE
            updateBiometricButton()
        } else {
            binding.passwordTextInputLayout.isPasswordVisibilityToggleEnabled = true
            binding.loginBiometricsButton.visibility = View.GONE
        }
    }

    /**
     * Runs as the success callback of the decrypting prompt from authenticateWithBiometrics; the
     * cipher in the result is the one unlocked by the user's biometric.
     */
    private fun decryptCredentialsFromStorage(result: BiometricPrompt.AuthenticationResult) {
        try {
            credentialsWrapper?.let { wrapper ->
                val authenticatedCipher = result.cryptoObject?.cipher

                authenticatedCipher?.let { cipher ->
                    val decryptedData = cryptoHelper.decryptToString(wrapper.ciphertext, cipher)
                    val credentials = decryptedData.split("\\s".toRegex()).toTypedArray<String>()

                    if (credentials.size == 2) {
                        val _username = credentials[0]
                        val _password = credentials[1]

                        // Any other shape of data leads to no login and no message.
                        if (_username.isNotEmpty() && _password.isNotEmpty()) {
                            loginViewModel.login(_username, _password, biometrics = true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            showErrorMessage(e)
        }
    }

    @Suppress("ktlint:standard:chain-wrapping")
    private fun encryptAndStoreCredentials(result: BiometricPrompt.AuthenticationResult) {
        try {
            result.cryptoObject?.cipher?.let { authenticatedCipher ->
                val _username = binding.emailEditText.text.toString()
                val _password = binding.passwordEditText.text.toString()

                if (_username.isNotEmpty() && _password.isNotEmpty()) {
                    // The ciphertext is saved before login is attempted, so it is kept even if the
                    // login itself then fails.
                    val ciphertextWrapper = cryptoHelper.encryptToWrapper("$_username $_password", authenticatedCipher)
                    cryptoHelper.saveCiphertext(ciphertextWrapper, applicationContext, "biometrics_prefs", MODE_PRIVATE, "ciphertext_wrapper")
                    loginViewModel.login(_username, _password, biometrics = true)
                }
            }
        } catch (e: Exception) {
            showErrorMessage(e)
        }
    }

    /**
     * Records the exception to Crashlytics and shows the user a generic message instead of its
     * details.
     */
    private fun showErrorMessage(e: Exception) {
        FirebaseCrashlytics.getInstance().recordException(e)
        showMessage("Something went wrong...Please try again in a moment")
    }

    private fun showMessage(message: String?) {
        message?.let {
            Snackbar.make(binding.coordinatorLayout, it, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog is not left attached to a finishing
        // window.
        dismissProgressDialog()
        super.onDestroy()
    }

    private fun navigateToMain() {
        dismissProgressDialog()

        val mainIntent =
            Intent(
                applicationContext,
                PrinoTecMainContainerActivity::class.java,
            )

        // A stored ask count below 1 sends the user to the push permission screen, flagged with
        // isLogin; the main container is opened otherwise.
        if (SharedPreferencesUtil.getPushPermissionAskCount(this) < 1) {
            val pushIntent =
                Intent(
                    applicationContext,
                    PushNotificationPermissionActivity::class.java,
                ).apply {
                    putExtra("isLogin", true)
                }
            startActivity(pushIntent)
        } else {
            startActivity(mainIntent)
        }

        val resultIntent =
            Intent(
                applicationContext,
                StartupActivity::class.java,
            )
        // The caller receives RESULT_OK, and this activity finishes on either path.
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Maps the BiometricManager status to a callback: SUCCESS runs canAuthenticateAction and
     * NONE_ENROLLED runs needsEnrollment, both synchronously so exceptions reach the caller's try
     * block. Every other status disables the biometric controls.
     */
    private fun checkBiometricStatus(
        canAuthenticateAction: () -> Unit,
        needsEnrollment: () -> Unit,
    ) {
        val biometricManager = BiometricManager.from(this)
        val canAuthenticate = biometricManager.canAuthenticate(authenticators)

        when (canAuthenticate) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                canAuthenticateAction.invoke()
            }

            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                needsEnrollment()
            }

            BiometricManager.BIOMETRIC_STATUS_UNKNOWN -> {
                showBiometricUnavailable()
            }

            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                showBiometricUnavailable()
            }

            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                showBiometricUnavailable()
            }

            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED -> {
                showBiometricUnavailable()
            }

            // This is the only status that also explains itself to the user.
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                showBiometricUnavailable()
                showMessage("Biometric features are unavailable, please consider updating your OS")
            }

            else -> {
                // Unlisted status codes are also reported to Crashlytics.
                showBiometricUnavailable()
                FirebaseCrashlytics.getInstance().recordException(Exception("Biometric Exception"))
            }
        }
    }

    /**
     * Tries the biometric enrollment screen limited to strong authenticators first, then the
     * general security settings, and disables biometrics only if both launches throw.
     */
    private fun launchBiometricEnrollment() {
        try {
            val enrollIntent =
                Intent(
                    Settings.ACTION_BIOMETRIC_ENROLL,
                ).apply {
                    putExtra(
                        Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        authenticators,
                    )
                }
            enrollLauncher.launch(enrollIntent)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            try {
                val settingsIntent = Intent(Settings.ACTION_SECURITY_SETTINGS)
                enrollLauncher.launch(settingsIntent)
            } catch (e2: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e2)
                showBiometricUnavailable()
            }
        }
    }

    /**
     * Both the enabled and the session flags must be set for the fingerprint button to become
     * visible and tappable; otherwise it is disabled but its visibility is left unchanged.
     */
    private fun updateBiometricButton() {
        val biometricsEnabled = SharedPreferencesUtil.isBiometricsEnabled(this)

        if (biometricsEnabled && SharedPreferencesUtil.isBiometricsSessionEnabled(this)) {
            binding.loginBiometricsButton.visibility = View.VISIBLE
            binding.loginBiometricsButton.isEnabled = true
            binding.loginBiometricsButton.setImageResource(R.drawable.ic_fingerprint_enabled)
        } else {
            setBiometricEnabledState(isEnabled = false)
        }
    }

    /**
     * The icon set here is the disabled one regardless of the argument; only isEnabled follows the
     * argument.
     */
    private fun setBiometricEnabledState(isEnabled: Boolean) {
        binding.loginBiometricsButton.setImageResource(R.drawable.ic_fingerprint_disabled)
        binding.loginBiometricsButton.isEnabled = isEnabled
    }

    /**
     * Runs on a password login with the switch on: it builds an encrypt cipher for the named key
     * and opens a prompt bound to it, so a successful authentication hands the unlocked cipher to
     * encryptAndStoreCredentials.
     */
    private fun enableBiometricLogin() {
        try {
            checkBiometricStatus(
                {
                    timber.log.Timber.tag("EnableBiometricLogin").d("App can authenticate using biometrics.")

                    val cipher: Cipher =
                        cryptoHelper.createEncryptCipher(getString(R.string.biometrics_key_name))

                    val prompt = loginViewModel.createBiometricPrompt(this@LoginActivity, ::encryptAndStoreCredentials)
                    val promptInfo = loginViewModel.createPromptInfo(this@LoginActivity)
                    prompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                },
                {
                    launchBiometricEnrollment()
                },
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            SharedPreferencesUtil.setBiometricsSessionEnabled(this, false)
            showErrorMessage(e)
            showBiometricUnavailable()
        }
    }

    private fun showBiometricUnavailable() {
        binding.setupBiometricsSwitch.text = getString(R.string.no_biometrics_available)
        binding.setupBiometricsSwitch.isChecked = false
        binding.setupBiometricsSwitch.isEnabled = false
        binding.loginBiometricsButton.setImageResource(R.drawable.ic_fingerprint_disabled)
    }

    private fun vibrateDevice() {
        // Used only by onOnboardingImageClicked.
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
    }

    /**
     * Requires saved ciphertext, because the decrypt cipher is initialised with the IV stored
     * beside it; when none is enrolled, the empty lambda makes this a no-op.
     */
    private fun authenticateWithBiometrics() {
        try {
            credentialsWrapper?.let {
                checkBiometricStatus(
                    {
                        val cipher: Cipher =
                            cryptoHelper.createDecryptCipher(
                                getString(R.string.biometrics_key_name),
                                it.initializationVector,
                                true,
                            )

                        biometricPrompt = loginViewModel.createBiometricPrompt(this, ::decryptCredentialsFromStorage)
                        val promptInfo = loginViewModel.createPromptInfo(this)
                        biometricPrompt?.authenticate(
                            promptInfo,
                            BiometricPrompt.CryptoObject(cipher),
                        )
                    },
                    {},
                )
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            SharedPreferencesUtil.setBiometricsSessionEnabled(this, false)
            showErrorMessage(e)
            showBiometricUnavailable()
        }
    }

    /**
     * A separate SecurePreferences is built for the view model and for the token repository.
     */
    private fun createViewModelFactory(activity: LoginActivity): ViewModelProvider.Factory =
        LoginViewModel.Factory(
            prefs = SecurePreferences(activity),
            firebaseRepository = FirebaseMessagingServiceRepository,
            tokenRepository = TokenRepository.create(SecurePreferences(activity)),
            userRepository = UserRepository.create(activity.application),
            app = activity.application,
        )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before the layout exists; see observeViewModel for why that is
        // fine.
        observeViewModel()
        inflateBinding()

        setupNoSpaceValidators()
        setupClickListeners()
        setupKeyboardAndTextListeners()
        setupToolbar()
        // Must run before setupBiometricPrompt, whose delayed auto-prompt reads
        // credentialsWrapper.
        restoreBiometricState()
        setupBiometricPrompt()
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.transparent_color), true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Returns true at once while the back navigation runs 350 ms later.
                Handler(Looper.getMainLooper()).postDelayed({ onBackPressedDispatcher.onBackPressed() }, 350)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.LOGIN)
    }

    /**
     * Counts taps on the onboarding image for this activity instance; it is never reset.
     */
    private var easterEggTapCount = 0

    companion object

    private fun onForgotPasswordClicked(
        activity: LoginActivity,
        view: View,
    ) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "forgotPassword",
            AnalyticsScreen.LOGIN,
        )
        // Closes the soft keyboard using the tapped view's window token before opening the
        // forgot-password screen.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
        val intent = Intent(applicationContext, ForgotPasswordActivity::class.java)
        FragmentInjector.launchActivity(activity, intent)
    }

    private fun onLoginClicked(
        activity: LoginActivity,
        view: View,
    ) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "login", AnalyticsScreen.LOGIN)
        KeyboardUtils.hideKeyboardFromActivity(activity)

        // A disabled switch means biometrics are unavailable, so even a checked but disabled
        // switch takes the plain login path and clears the preference.
        if (binding.setupBiometricsSwitch.isChecked && binding.setupBiometricsSwitch.isEnabled) {
            SharedPreferencesUtil.setBiometricsEnabled(activity, true)
            enableBiometricLogin()
        } else {
            SharedPreferencesUtil.setBiometricsEnabled(activity, false)
            loginViewModel.login(
                email = binding.emailEditText.text.toString(),
                password = binding.passwordEditText.text.toString(),
                biometrics = false,
            )
        }
    }

    private fun onOnboardingImageClicked(
        activity: LoginActivity,
        view: View,
    ) {
        easterEggTapCount++
        if (easterEggTapCount == 10) {
            vibrateDevice()
            val fadeIn: Animation =
                AlphaAnimation(0.0f, 1.0f).apply {
                    interpolator = DecelerateInterpolator()
                    duration = 500
                }
            // The fade runs from fully transparent to opaque over 500 ms while the new image is
            // shown.
            binding.onboardingImageView.animation = fadeIn
            binding.onboardingImageView.setImageResource(R.drawable.ic_yard_sale)
            FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "easterEgg", AnalyticsScreen.LOGIN)
        }
    }

    private fun onLoginBiometricsClicked(
        activity: LoginActivity,
        view: View,
    ) {
        // The analytics event carries the biometric type reported by the view model, logged even
        // when the switch is off.
        val params = mapOf("type" to loginViewModel.describeAvailableBiometrics(activity))
        FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "biometrics", AnalyticsScreen.LOGIN, params)

        // Taps do nothing unless the switch is checked; authenticateWithBiometrics also needs
        // saved ciphertext.
        if (binding.setupBiometricsSwitch.isChecked) {
            authenticateWithBiometrics()
        }
    }

    // Hides the onboarding image while the soft keyboard takes up more than 15% of the screen
    private fun onGlobalLayoutChanged(activity: LoginActivity) {
        val rect =
            Rect().also {
                binding.coordinatorLayout.getWindowVisibleDisplayFrame(it)
            }
        val screenHeight = binding.coordinatorLayout.rootView.height
        // Whatever lies below the visible frame is taken as keyboard height; with a 2000 px root
        // and a frame bottom at 1400, the keyboard is 600 px, above the 300 px threshold, so the
        // image hides.
        val keyboardHeight = screenHeight - rect.bottom

        if (keyboardHeight > screenHeight * 0.15) {
            // Visibility is checked first so the card fade runs once per keyboard appearance, not
            // on every layout pass.
            if (binding.onboardingImageView.visibility != View.GONE) {
                binding.onboardingImageView.visibility = View.GONE
                binding.mainCardView.alpha = 0.5f
                binding.mainCardView.animate().alpha(1.0f).setDuration(450).setListener(null)
            }
        } else {
            if (binding.onboardingImageView.visibility != View.VISIBLE) {
                binding.onboardingImageView.visibility = View.VISIBLE
                timber.log.Timber.tag("OnboardingTest").d("Keyboard hidden")
            }
        }
    }
}
