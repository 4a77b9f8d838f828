/*
 * Runs the sign-up screen. It collects a full name, email, password and optional phone number,
 * checks each field inline after it loses focus and again on submit, and then passes the data to
 * AuthViewModel through createAccount or registerPendingUser. Two LiveData streams observed in
 * onCreate bring the results back: one opens OnboardingActivity and the other opens
 * CheckEmailActivity. When the biometrics switch is on, a tap on sign-up first runs a
 * BiometricPrompt bound to an encrypt cipher, stores the email and password as ciphertext, and
 * only then submits. onCreate must inflate the binding first, because every later setup step reads
 * it.
 */
package com.galmezo.petpartner.view.activities

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.ApiRequestType
import analytics.FirebaseAnalyticsHelper
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneNumberFormattingTextWatcher
import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.DeepLink
import com.galmezo.petpartner.data.models.dto.user.CreateUserDTO
import com.galmezo.petpartner.data.models.dto.user.RegisterPendingUserDTO
import com.galmezo.petpartner.data.repositories.FirebaseMessagingServiceRepository
import com.galmezo.petpartner.data.repositories.TokenRepository
import com.galmezo.petpartner.data.repositories.UserRepository
import com.galmezo.petpartner.utils.CiphertextWrapper
import com.galmezo.petpartner.utils.DeepLinkParams
import com.galmezo.petpartner.utils.EmailValidator
import com.galmezo.petpartner.utils.InputValidator
import com.galmezo.petpartner.utils.InputValidator.ValidationType
import com.galmezo.petpartner.utils.CipherStore
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.PhoneInputFormatter
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.AuthViewModel
import app.binding.CreateAccountBinding
import app.input.restrictSpaces
import java.util.concurrent.Executor

class CreateAccountActivity : PrinoTecActivity() {

    private lateinit var binding: CreateAccountBinding
    private val viewModel by viewModels<AuthViewModel> { createViewModelFactory() }
    /**
     * Stays false until the phone field has lost focus with text in it, or holds at least 10
     * digits; after that, each edit re-checks the phone number.
     */
    private var phoneEntered = false
    /**
     * Kept in a field so the same listener instance that was registered on the root layout's view
     * tree can be referenced later.
     */
    private var onGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var mainExecutor: Executor
    private var biometricCipherWrapper: CiphertextWrapper? = null
    /**
     * Only strong (Class 3) biometrics are accepted, because the sign-in flow binds a Cipher to
     * the prompt through a CryptoObject.
     */
    private val allowedAuthenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
    private val biometricCipherStore = CipherStore.create()

    /**
     * Launchers are created as field initializers because registerForActivityResult must be called
     * before the activity reaches STARTED; the email-check result goes to handleEnrollResult.
     */
    private val checkEmailLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { handleEnrollResult(it) }

    private val biometricEnrollLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { handleBiometricEnrollResult(it) }

    private var passwordValidationShown = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateBinding()
        setUpInputs()
        observeViewModel()
        registerKeyboardListener()
        setUpFocusListeners()
        setUpToolbar()
        prefillFields()
        refreshBiometricState()
        setUpBiometricPrompt()
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            true
        )
    }

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.CREATE_ACCOUNT)
    }

    /**
     * Loads any stored biometric ciphertext, then sets the switch from the device's biometric
     * status. setUpInputs has already attached the switch listener, so setting isChecked here
     * fires that listener whenever the state actually changes.
     */
    private fun refreshBiometricState() {
        biometricCipherStore.loadCiphertext(
            applicationContext,
            "biometrics_prefs",
            MODE_PRIVATE,
            "ciphertext_wrapper"
        )?.let { biometricCipherWrapper = it }
        when (BiometricManager.from(this).canAuthenticate(allowedAuthenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                binding.setupBiometricsSwitch.isChecked = SharedPreferencesUtil.isBiometricsEnabled(this)
            }
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                binding.setupBiometricsSwitch.isChecked = false
            }
            else -> disableBiometricToggle()
        }
    }

    /**
     * The prompt built here only shows snackbars for each outcome. The encrypt-and-submit flow in
     * enableBiometricSignIn uses its own prompt from the view model.
     */
    private fun setUpBiometricPrompt() {
        mainExecutor = ContextCompat.getMainExecutor(this)
        val promptCallback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                showSnackbarText(getString(R.string.authentication_error, errString))
            }

            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                showSnackbar(R.string.authentication_failed)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                showSnackbar(R.string.authentication_succeeded)
            }
        }
        biometricPrompt = BiometricPrompt(this, mainExecutor, promptCallback)
        if (BiometricManager.from(this).canAuthenticate(allowedAuthenticators) == BiometricManager.BIOMETRIC_SUCCESS) {
            binding.setupBiometricsSwitch.isChecked = SharedPreferencesUtil.isBiometricsEnabled(this)
        }
    }

    /**
     * Hides the onboarding image while the soft keyboard is up so the form card has room, and
     * shows it again once the keyboard closes.
     */
    private fun registerKeyboardListener() {
        val rootLayout = binding.rootLayout
        onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootLayout.getWindowVisibleDisplayFrame(r)

            val rootView = binding.rootLayout.rootView
            // Example: with a root height of 2000 px and a visible frame ending at 1200,
            // heightDiff is 800, which is above the 300 threshold, so the keyboard counts as open.
            val heightDiff = rootView.height - r.bottom
            val threshold = rootView.height * 0.15

            // Keyboard is considered open when it covers more than 15% of the screen
            if (heightDiff > threshold) {
                // The visibility checks let each transition happen once: the card fades from 0.5
                // to full alpha over 450 ms only when the image was not already gone.
                if (binding.onboardingImageView.visibility != View.GONE) {
                    binding.onboardingImageView.visibility = View.GONE
                    val mainCardView = binding.mainCardView
                    mainCardView.alpha = 0.5f
                    mainCardView.animate().alpha(1.0f).setDuration(450).setListener(null)
                }
            } else {
                if (binding.onboardingImageView.visibility != View.VISIBLE)
                    binding.onboardingImageView.visibility = View.VISIBLE
            }
        }
        rootLayout.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    /**
     * statusMessage carries the account-creation result and loadingStatus carries the
     * pending-registration result, which leads to the email check.
     */
    private fun observeViewModel() {
        viewModel.statusMessage.observe(this) { handleCreateUserResult(it) }
        viewModel.loadingStatus.observe(this) { handleCheckEmailResult(it) }
    }

    /**
     * LOADING shows the inherited progress dialog, SUCCESS moves on to onboarding, and every other
     * status dismisses the dialog and shows an error.
     */
    private fun handleCreateUserResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> {
                showProgress(resource.message)
            }

            ResourceStatus.SUCCESS -> {
                dismissProgressDialog()
                val nextActivity = Intent(this, OnboardingActivity::class.java)
                // The "type" extra chooses which deep-link flags onboarding receives. Any other
                // type, including null, starts OnboardingActivity with none of these extras.
                val type = intent.getStringExtra("type")

                if (type == DeepLink.CARE_CREDIT.branchKey) {
                    nextActivity.putExtra("isCareCreditAutoDeepLink", true)
                    nextActivity.putExtra("isInsMarketAutoDeepLink", false)
                    // A missing extra reads as -1 and becomes null through takeIf, so placeId is
                    // forwarded only when it is positive. For example, 42 is passed on, while 0 or
                    // -1 is dropped.
                    val placeId = intent.getLongExtra("placeId", -1L).takeIf { it > 0 }
                    placeId?.let { nextActivity.putExtra("placeId", it) }
                } else if (type == DeepLink.INSURANCE.branchKey) {
                    nextActivity.putExtra("isCareCreditAutoDeepLink", false)
                    nextActivity.putExtra("isInsMarketAutoDeepLink", true)
                    val placeId = intent.getLongExtra("placeId", -1L).takeIf { it > 0 }
                    placeId?.let { nextActivity.putExtra("placeId", it) }
                    // The incoming extra is named "animalId" but is forwarded to onboarding as
                    // "petId".
                    val petId = intent.getLongExtra("animalId", -1L).takeIf { it > 0 }
                    petId?.let { nextActivity.putExtra("petId", it) }
                }
                startActivity(nextActivity)
                // RESULT_OK is set before finish so the activity that launched this screen sees a
                // successful sign-up.
                setResult(RESULT_OK)
                finish()
            }

            else -> {
                val apiType = resource.endpoint
                val statusCode = resource.statusCode

                dismissProgressDialog()
                // With no server message, generic text is shown and the NEW_USER request type is
                // reported. Otherwise the server's message and the resource's own endpoint are
                // used.
                if (resource.message.isNullOrEmpty()) {
                    showErrorMessage(
                        AnalyticsScreen.CREATE_ACCOUNT,
                        getString(R.string.unable_to_create_account),
                        getString(R.string.please_try_again_in_a_moment),
                        ApiRequestType.NEW_USER,
                        statusCode
                    )
                } else {
                    showErrorMessage(
                        AnalyticsScreen.CREATE_ACCOUNT,
                        getString(R.string.unable_to_create_account),
                        resource.message,
                        apiType,
                        statusCode
                    )
                }
            }
        }
    }

    /**
     * On success, resource.data is read as the email that was registered; a null value becomes an
     * empty string before it is handed to CheckEmailActivity.
     */
    private fun handleCheckEmailResult(resource: Resource<*>) {
        when (resource.status) {
            ResourceStatus.LOADING -> showProgress(resource.message)

            ResourceStatus.SUCCESS -> {
                dismissProgressDialog()

                val email = resource.data as String? ?: ""
                val checkEmailIntent = CheckEmailActivity.createIntent(this, email)
                // The outcome of the email-check screen returns through checkEmailLauncher to
                // handleEnrollResult.
                checkEmailLauncher.launch(checkEmailIntent)
            }

            else -> {
                dismissProgressDialog()
                showErrorMessage(
                    AnalyticsScreen.CREATE_ACCOUNT,
                    getString(R.string.unable_to_create_account),
                    resource.message
                        ?: getString(R.string.please_try_again_in_a_moment),
                    resource.endpoint,
                    resource.statusCode
                )
            }
        }
    }

    /**
     * Name and email are first validated when they lose focus, and from then on a
     * doAfterTextChanged watcher re-validates them on each edit, so errors are not shown before
     * the user leaves the field.
     */
    private fun setUpFocusListeners() {
        binding.nameEditText.setOnFocusChangeListener { _, focus ->
            if (!focus) {
                validateName()
                binding.nameEditText.doAfterTextChanged { validateName() }
            }
        }
        binding.phoneEditText.setOnFocusChangeListener { _, focus ->
            if (!focus) {
                val text = binding.phoneEditText.text
                // An empty phone field is not flagged, because the phone number is optional.
                if (text.isNullOrEmpty()) return@setOnFocusChangeListener
                // Setting phoneEntered here makes the phone text watcher in setUpTextWatchers
                // validate every later edit.
                phoneEntered = true
                val phoneNum = PhoneNumberUtils.normalizeNumber(text.toString())
                setPhoneValidity(PhoneInputFormatter.isValidPhoneNumber(phoneNum))
            }
        }

        binding.emailEditText.setOnFocusChangeListener { _, focus ->
            if (!focus) {
                validateEmail()
                binding.emailEditText.doAfterTextChanged { validateEmail() }
            }
        }

        binding.passwordEditText.setOnFocusChangeListener { _, focus ->
            if (focus) {
                // The password requirements panel appears 600 ms after the field gains focus.
                Handler(Looper.getMainLooper()).postDelayed({
                    updatePasswordValidation()
                }, 600)
            }
        }
    }

    private fun updatePasswordValidation() {
        binding.passwordValidation.fadeIn()

        if (!passwordValidationShown) {
            binding.passwordValidation.validatePassword(binding.passwordEditText.text.toString())
            passwordValidationShown = false
        }
    }

    /**
     * The phone field gets three watchers: the platform formatter, the PhoneInputFormatter
     * binding, and the validity watcher below.
     */
    private fun setUpTextWatchers() {
        binding.passwordEditText.restrictSpaces(
            this,
            getString(R.string.no_spaces_are_allowed_in_your_password)
        )

        binding.emailEditText.restrictSpaces(
            this,
            getString(R.string.no_spaces_are_allowed_in_your_email_address)
        )

        binding.phoneEditText.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        // The switch writes the preference as soon as it changes. Turning it on with no enrolled
        // biometrics sends the user to enrollment, and unavailable hardware disables the switch
        // through runBiometricAction.
        binding.setupBiometricsSwitch.setOnCheckedChangeListener { _, isChecked ->
            SharedPreferencesUtil.setBiometricsEnabled(this, isChecked)
            if (isChecked) {
                runBiometricAction(
                    onAvailable = {},
                    onNoneEnrolled = { launchBiometricEnrollment() }
                )
            }
        }

        PhoneInputFormatter.bindPhoneInput(binding.phoneEditText, binding.phoneTextInputLayout)

        binding.phoneEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // normalizeNumber keeps only the dialable characters. For example, "(212)
                // 555-0100" becomes "2125550100", which has 10 characters and so turns on live
                // validation.
                val normalized = PhoneNumberUtils.normalizeNumber(s.toString())
                if (normalized.length >= 10) phoneEntered = true
                if (phoneEntered) setPhoneValidity(PhoneInputFormatter.isValidDigits(normalized))
            }
        })

        binding.passwordEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                binding.passwordValidation.validatePassword(binding.passwordEditText.text.toString())
            }
        })
    }

    private fun setUpToolbar() {
        setSupportActionBar(binding.toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.title = ""
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.prinotec_blue),
            false
        )
    }

    /**
     * InputValidator's name filter is applied before the text watchers are attached.
     */
    private fun setUpInputs() {
        InputValidator.addNameCharacterFilter(this, binding.nameEditText)
        setUpTextWatchers()

        binding.signupButton.setOnClickListener {
            // Any "type" extra marks the tap as autologin in the analytics parameters, whatever
            // its value.
            val type = intent.getStringExtra("type")
            val loginType = if (type != null) "autologin" else "normal"
            val isAutologin = if (type != null) "yes" else "no"

            val eventParams = mutableMapOf(
                "biometricsEnabled" to if (binding.setupBiometricsSwitch.isChecked) "yes" else "no",
                "type" to loginType,
                "isAutologin" to isAutologin,
            )

            FirebaseAnalyticsHelper.logTrackedEventWithParams(
                AnalyticsAction.TAP,
                "create",
                AnalyticsScreen.CREATE_ACCOUNT,
                eventParams
            )

            // With biometrics on, submission is deferred until the biometric prompt succeeds (see
            // onCipherAuthenticated). With biometrics off, the form is submitted straight away.
            if (binding.setupBiometricsSwitch.isChecked) {
                SharedPreferencesUtil.setBiometricsEnabled(this, true)
                enableBiometricSignIn()
            } else {
                SharedPreferencesUtil.setBiometricsEnabled(this, false)
                submitForm()
            }
        }
    }

    private fun inflateBinding() {
        binding = CreateAccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Creates an encrypt cipher under the key name from resources and authenticates it through a
     * view-model prompt whose success callback is onCipherAuthenticated.
     */
    private fun enableBiometricSignIn() {
        try {
            runBiometricAction(
                onAvailable = {
                    val authState = BiometricManager.from(applicationContext)
                        .canAuthenticate(allowedAuthenticators)

                    if (authState == BiometricManager.BIOMETRIC_SUCCESS) {
                        val keyName = getString(R.string.biometrics_key_name)
                        val cipher = biometricCipherStore.createEncryptCipher(keyName)

                        val biometricPrompt = viewModel.createBiometricPrompt(
                            activity = this,
                            processSuccess = ::onCipherAuthenticated
                        )

                        val promptInfo = viewModel.createPromptInfo(this)

                        // The CryptoObject wraps the cipher, so the cipher can only be used for
                        // encryption after the user authenticates.
                        biometricPrompt.authenticate(promptInfo, BiometricPrompt.CryptoObject(cipher))
                    }
                },
                onNoneEnrolled = {}
            )
        } catch (ex: Exception) {
            // Any failure, such as key or cipher creation, is recorded, the biometric session flag
            // is cleared, and the switch is disabled.
            FirebaseCrashlytics.getInstance().recordException(ex)
            SharedPreferencesUtil.setBiometricsSessionEnabled(this, false)
            showGenericError(ex)
            disableBiometricToggle()
        }
    }

    /**
     * Replaces the switch label and disables it; the checked state is left unchanged.
     */
    private fun disableBiometricToggle() {
        binding.setupBiometricsSwitch.text = getString(R.string.no_biometrics_available)
        binding.setupBiometricsSwitch.isEnabled = false
    }

    private fun showSnackbar(message: Int) {
        Snackbar.make(binding.rootLayout, message, Snackbar.LENGTH_LONG).show()
    }

    private fun showSnackbarText(message: String?) {
        message?.let {
            Snackbar.make(binding.rootLayout, it, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * An invalid address sets the layout's error text and tints its start icon with the error
     * color; a valid one clears both.
     */
    private fun validateEmail() {
        if (!EmailValidator.isValidEmail(binding.emailEditText.text.toString())) {
            binding.emailTextInputLayout.error = getString(R.string.please_enter_a_valid_email_address)
            setFieldErrorTint(true, binding.emailTextInputLayout)
        } else {
            binding.emailTextInputLayout.error = null
            setFieldErrorTint(false, binding.emailTextInputLayout)
        }
    }

    private fun validateName() {
        val input = binding.nameEditText.text.toString()

        if (!InputValidator.isValid(ValidationType.FULL_NAME, input)) {
            binding.nameTextInputLayout.error = getString(R.string.please_enter_your_full_name)
            setFieldErrorTint(true, binding.nameTextInputLayout)
        } else {
            binding.nameTextInputLayout.error = null
            setFieldErrorTint(false, binding.nameTextInputLayout)
        }
    }

    /**
     * The fields are checked in order: name, email, password, then phone. The first failure logs
     * which field failed and stops the submission.
     */
    private fun submitForm() {
        val fullName = binding.nameEditText.text.toString()

        if (!InputValidator.validateOrShowError(
                activity = this,
                type = ValidationType.FULL_NAME,
                fieldText = fullName,
                errorContext = getString(R.string.please_enter_your_full_name),
            )
        ) {
            // A blank name is logged as "firstName" and any other rejected name as "lastName".
            if (fullName.trim().isEmpty()) trackInvalidField("firstName")
            else trackInvalidField("lastName")
            return
        }

        // First word is the first name, the remaining words form the last name
        val nameParts = Regex(" ").split(fullName, 0).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Example: "Ana  Lopez" with two spaces splits into ["Ana", "", "Lopez"]. The loop builds
        // " Lopez ", and the trim leaves lastName as "Lopez". Trailing spaces were already removed
        // by dropLastWhile.
        val firstName = nameParts[0]
        var lastName = ""
        if (nameParts.size > 1) {
            for (i in 1 until nameParts.size) {
                lastName = lastName + nameParts[i] + " "
            }
            lastName = lastName.trim { it <= ' ' }
        }

        val email = binding.emailEditText.text.toString()
        if (!InputValidator.validateOrShowError(
                activity = this,
                type = ValidationType.EMAIL,
                fieldText = email,
                errorContext = getString(R.string.please_enter_a_valid_email_address),
            )
        ) {
            trackInvalidField("email")
            return
        }

        val password = binding.passwordEditText.text.toString()
        if (!InputValidator.validateOrShowError(
                activity = this,
                type = ValidationType.PASSWORD,
                fieldText = password,
                errorContext = getString(R.string.password_requirements_dialog),
            )
        ) {
            trackInvalidField("password")
            return
        }

        val rawPhone = binding.phoneEditText.text.toString()
        val phone = PhoneNumberUtils.normalizeNumber(rawPhone)
        // The phone number is optional. A non-empty value is rejected only when both the formatter
        // check and InputValidator's PHONE check fail.
        if (rawPhone.isNotEmpty()) {
            if (!PhoneInputFormatter.isValidPhoneNumber(phone) &&
                !InputValidator.validateOrShowError(
                    activity = this,
                    type = ValidationType.PHONE,
                    fieldText = phone,
                    errorContext = getString(R.string.please_enter_a_valid_phone_number),
                )
            ) {
                trackInvalidField("phone")
                return
            }
        }

        // Acceptance of the terms of use is saved once the form has passed validation and before
        // any request is made.
        SharedPreferencesUtil.saveAcceptTermsOfUseChanges(this, true)

        val type = intent.getStringExtra("type")
        val deepLink = when (type) {
            DeepLink.AUTOLOGIN.branchKey -> DeepLink.AUTOLOGIN
            DeepLink.CARE_CREDIT.branchKey -> DeepLink.CARE_CREDIT
            DeepLink.INSURANCE.branchKey -> DeepLink.INSURANCE
            else -> null
        }
        // When the intent has no extras, an empty Bundle is checked instead.
        val hasPrefilledData = DeepLinkParams.hasAutoLoginFields(intent.extras ?: Bundle())

        val securityEmailCode = intent.getStringExtra("securityEmailCode")

        val createUserDTO = CreateUserDTO(
            firstName = firstName,
            lastName = lastName,
            emailAddress = email,
            password = password,
            phoneNumber = rawPhone
        )

        // A deep link with prefilled auto-login fields creates the account directly, passing the
        // security email code. Otherwise, when showLoginScreen holds, a pending user is
        // registered, which leads to the email check. In all other cases, a plain createAccount is
        // used.
        when {
            hasPrefilledData && deepLink != null -> {
                viewModel.createAccount(createUserDTO, deepLink, securityEmailCode)
            }

            showLoginScreen -> {
                val pendingUser = RegisterPendingUserDTO(
                    firstName,
                    lastName,
                    email,
                    rawPhone
                )
                viewModel.registerPendingUser(pendingUser, password)
            }

            else -> {
                viewModel.createAccount(createUserDTO)
            }
        }
    }

    /**
     * viewModels calls this lazily on first access, which happens in observeViewModel during
     * onCreate.
     */
    private fun createViewModelFactory(): AuthViewModel.ViewModelFactory {
        val securePreferences = SecurePreferences(this)
        val firebaseService = FirebaseMessagingServiceRepository
        val tokenRepository = TokenRepository.create(SecurePreferences(this))
        val userRepository = UserRepository.create(application)

        return AuthViewModel.ViewModelFactory(
            securePreferences,
            firebaseService,
            tokenRepository,
            userRepository,
            application = application
        )
    }

    private fun setPhoneValidity(valid: Boolean) {
        if (valid) {
            binding.phoneTextInputLayout.error = null
            setFieldErrorTint(false, binding.phoneTextInputLayout)
        } else {
            binding.phoneTextInputLayout.error = getString(R.string.please_enter_a_valid_phone_number)
            setFieldErrorTint(true, binding.phoneTextInputLayout)
        }
    }

    /**
     * The error tint uses the layout's error text color for its current state; passing null
     * restores the default icon tint.
     */
    private fun setFieldErrorTint(isError: Boolean, view: TextInputLayout) {
        if (isError) {
            val errorColor = ColorStateList.valueOf(view.errorCurrentTextColors)
            view.setStartIconTintList(errorColor)
        } else view.setStartIconTintList(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up action returns true right away, and back navigation runs 350 ms later.
                Handler(Looper.getMainLooper()).postDelayed({
                    onBackPressedDispatcher.onBackPressed()
                }, 350)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleEnrollResult(activityResult: ActivityResult) {
        // RESULT_FIRST_USER from the email check clears the email field and focuses it for a new
        // address.
        if (activityResult.resultCode == RESULT_FIRST_USER) {
            binding.emailEditText.setText("")
            binding.emailEditText.requestFocus()
        }
    }

    /**
     * Called after a successful biometric prompt. It encrypts "email password", joined by one
     * space, with the authenticated cipher and stores it under the same preference file and key
     * that refreshBiometricState reads.
     */
    private fun onCipherAuthenticated(authResult: BiometricPrompt.AuthenticationResult) {
        try {
            // With no crypto object in the result, it returns without saving or submitting.
            val cipher = authResult.cryptoObject?.cipher ?: return
            val email = binding.emailEditText.text.toString()
            val password = binding.passwordEditText.text.toString()

            // If either field is empty, nothing is stored and the form is not submitted.
            if (email.isNotEmpty() && password.isNotEmpty()) {
                val data = "$email $password"
                val wrapper = biometricCipherStore.encryptToWrapper(data, cipher)
                biometricCipherStore.saveCiphertext(
                    wrapper,
                    applicationContext,
                    "biometrics_prefs",
                    MODE_PRIVATE,
                    "ciphertext_wrapper"
                )
                // The ciphertext is saved before validation runs, so it stays stored even if
                // submitForm rejects a field.
                submitForm()
            }
        } catch (ex: Exception) {
            showGenericError(ex)
        }
    }

    /**
     * Enrollment is tried through the biometric-enroll settings screen first, then through the
     * general security settings; if both fail to launch, the switch is disabled.
     */
    private fun launchBiometricEnrollment() {
        try {
            val intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL).apply {
                putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, allowedAuthenticators)
            }
            biometricEnrollLauncher.launch(intent)
        } catch (ex: Exception) {
            FirebaseCrashlytics.getInstance().recordException(ex)

            try {
                biometricEnrollLauncher.launch(Intent(Settings.ACTION_SECURITY_SETTINGS))
            } catch (ex: Exception) {
                FirebaseCrashlytics.getInstance().recordException(ex)
                disableBiometricToggle()
            }
        }
    }

    /**
     * A cancelled or failed enrollment unchecks the switch, which fires its listener and saves the
     * preference as false.
     */
    private fun handleBiometricEnrollResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            showSnackbar(R.string.success)
        } else {
            binding.setupBiometricsSwitch.isChecked = false
        }
    }

    /**
     * Runs the callback that matches the device's biometric status. Missing, unsupported, unknown
     * or unavailable hardware disables the switch, an outdated security patch also shows a
     * snackbar, and any other status is recorded to Crashlytics.
     */
    private fun runBiometricAction(
        onAvailable: () -> Unit,
        onNoneEnrolled: () -> Unit
    ) {
        when (BiometricManager.from(this).canAuthenticate(allowedAuthenticators)) {
            BiometricManager.BIOMETRIC_SUCCESS -> onAvailable()
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> onNoneEnrolled()
            BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED,
            BiometricManager.BIOMETRIC_STATUS_UNKNOWN,
            BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE,
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                disableBiometricToggle()
                return
            }
            BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED -> {
                disableBiometricToggle()
                showSnackbar(R.string.biometric_features_are_unavailable_please_consider_updating_your_os)
                return
            }
            else -> {
                disableBiometricToggle()
                FirebaseCrashlytics.getInstance().recordException(Exception("Biometric Exception"))
                return
            }
        }
    }

    /**
     * Fills fields from intent extras. Without a "firstName" extra, it returns at once, so no
     * email, phone or focus is set.
     */
    private fun prefillFields() {
        val firstName = intent.getStringExtra("firstName") ?: return
        val lastName = intent.getStringExtra("lastName") ?: ""
        // A missing last name leaves only the trimmed first name, for example "Ana " becomes
        // "Ana".
        binding.nameEditText.setText("$firstName $lastName".trim())

        intent.getStringExtra("emailAddress")?.let {
            binding.emailEditText.setText(it)
            // A prefilled email or phone number locks its input layout so the value cannot be
            // edited.
            binding.emailTextInputLayout.isEnabled = false
        }

        intent.getStringExtra("phoneNumber")?.let {
            binding.phoneEditText.setText(it)
            binding.phoneTextInputLayout.isEnabled = false
        }

        // Focus goes to the first field still empty. With name and email filled it goes to the
        // password; with only the name filled it goes to the email.
        val focusView = when {
            !binding.nameEditText.text.isNullOrBlank() && !binding.emailEditText.text.isNullOrBlank() -> {
                binding.passwordEditText
            }
            !binding.nameEditText.text.isNullOrBlank() -> binding.emailEditText
            else -> binding.nameEditText
        }

        focusView.requestFocus()
        // The keyboard is shown 300 ms after the focus request.
        focusView.postDelayed({
            KeyboardUtils.showKeyboard(this, focusView)
        }, 300)
    }

    /**
     * Records the exception and shows a fixed message in a snackbar.
     */
    private fun showGenericError(ex: Exception) {
        FirebaseCrashlytics.getInstance().recordException(ex)
        showSnackbarText("Something went wrong...Please try again in a moment")
    }

    /**
     * The value passed as errorMessage is the name of the rejected field, logged under the
     * "invalidForm" error event.
     */
    private fun trackInvalidField(errorMessage: String) {
        FirebaseAnalyticsHelper.logErrorEvent(
            AnalyticsAction.ERROR,
            "invalidForm",
            AnalyticsScreen.CREATE_ACCOUNT,
            message = errorMessage
        )
    }
}
