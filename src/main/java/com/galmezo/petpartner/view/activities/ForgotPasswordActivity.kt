/*
 * Lets the user request a password reset by email. A tap on the reset button or the keyboard's
 * Done action validates the typed address and passes a valid one to the view model. The view
 * model's uiState then drives the progress display, a confirmation dialog or an error display. A
 * global layout listener hides the onboarding image while the visible window is more than 15%
 * shorter than the root view, which it takes to mean the keyboard is open. Dismissing the success
 * dialog closes the screen.
 */
package com.galmezo.petpartner.view.activities

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.ForgotPasswordBinding
import app.input.restrictSpaces
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.EmailValidator
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.ForgotPasswordViewModel

/**
 * Activity that lets the user enter an email address to request a
 * password reset.
 */
class ForgotPasswordActivity : PrinoTecActivity() {
    private lateinit var binding: ForgotPasswordBinding
    /**
     * The viewModels delegate creates the view model lazily through createViewModelFactory on
     * first access, scoped to this activity.
     */
    private val viewModel: ForgotPasswordViewModel by viewModels { createViewModelFactory() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initBinding must run first because the later setup steps read the lateinit binding,
        // which throws if it is read before it is assigned.
        initBinding()
        setupToolbar()
        observeViewModel()
        setupListeners()
        addLayoutListener()
        WindowInsetsHelper.setStatusBarStyle(
            window,
            ContextCompat.getColor(this, R.color.transparent_color),
            true
        )
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.FORGOT_PASSWORD)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            KeyboardUtils.hideKeyboardFromActivity(this)

            // The back press runs 350 ms after the keyboard hide request rather than immediately.
            Handler(Looper.getMainLooper()).postDelayed({ dispatchBackPressed() }, 350)
            // Returning true marks the up button as handled, so the superclass never sees it.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Dispatches the back press to [onBackPressedDispatcher].
     */
    private fun dispatchBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Sets up listeners for click and editor action events.
     */
    private fun setupListeners() {
        // Method references are used because their signatures match View.OnClickListener and
        // TextView.OnEditorActionListener.
        binding.resetButton.setOnClickListener(this::onSendEmailClicked)
        binding.emailInput.setOnEditorActionListener(this::onEditorAction)
    }

    /**
     * Called when the user clicks "Send Email."
     * @param v The View that was clicked.
     */
    private fun onSendEmailClicked(v: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "sendEmail", AnalyticsScreen.FORGOT_PASSWORD)
        submitEmail()
    }

    /**
     * Only IME_ACTION_DONE submits. Returning false for every action leaves the editor's default
     * handling of the action in place.
     */
    private fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitEmail()
        }
        return false
    }

    /**
     * Held as one listener instance so the same object is registered with the coordinator layout's
     * ViewTreeObserver.
     */
    private val onGlobalLayoutListener =
        ViewTreeObserver.OnGlobalLayoutListener { onGlobalLayout() }

    private fun addLayoutListener() {
        binding.coordinatorLayout.viewTreeObserver.addOnGlobalLayoutListener(
            onGlobalLayoutListener
        )
    }

    private fun onGlobalLayout() {
        val r = Rect()
        binding.coordinatorLayout.getWindowVisibleDisplayFrame(r)
        val height = binding.coordinatorLayout.rootView.height
        // For example, a root height of 2000 px with a visible frame bottom of 1300 px gives diff
        // 700, which exceeds 300 (15%), so the image is hidden. With no keyboard, r.bottom is near
        // 2000 and the image is shown.
        val diff = height - r.bottom
        if (diff > height * 0.15) { // If more than 15% of the screen, its probably a keyboard...
            // Layout passes repeat often, so the visibility check ensures the fade starts only on
            // the pass that actually hides the image.
            if (binding.onboardingImage.visibility != View.GONE) {
                binding.onboardingImage.visibility = View.GONE
                // Fade the main card in now that the image is gone
                binding.mainCard.apply {
                    // The card starts at half opacity and animates to full over 450 ms.
                    // setListener(null) clears any listener left on the view's animator.
                    alpha = 0.5f
                    animate()
                        .alpha(1f)
                        .setDuration(450L)
                        .setListener(null)
                }
            }
        } else {
            if (binding.onboardingImage.visibility != View.VISIBLE) {
                binding.onboardingImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Observe view model [viewModel.uiState], handles the [Resource.status].
     */
    private fun observeViewModel() {
        viewModel.uiState.observe(this) {
            handleUiState(it)
        }
    }

    /**
     * Handles what to do in the following cases
     * @param uiState The [Resource] UI state from [viewModel.uiState].
     */
    private fun handleUiState(uiState: Resource<Void>) {
        // LOADING shows progress with the state's message. SUCCESS and ERROR both dismiss that
        // progress before showing their dialog or error, so no progress display is left open
        // behind them.
        when (uiState.status) {
            ResourceStatus.LOADING -> {
                showProgress(uiState.message)
            }

            ResourceStatus.SUCCESS -> {
                dismissProgressDialog()
                showConfirmDialog(getString(R.string.email_sent),
                    uiState.message,
                    listener = this::onEmailSentDismissed)
            }

            ResourceStatus.ERROR -> {
                dismissProgressDialog()
                showResourceError(AnalyticsScreen.FORGOT_PASSWORD, uiState)
            }
        }
    }

    /**
     * Called when the user dismisses the confirmation dialog.
     * @param di The [DialogInterface].
     * @param position Which button was pressed.
     */
    private fun onEmailSentDismissed(di: DialogInterface?, position: Int) {
        // The activity finishes with no enter animation for the screen beneath and the
        // nav_default_exit_anim for this one.
        finish()
        overridePendingTransition(0, R.anim.nav_default_exit_anim)
    }

    private fun setupToolbar() {
        with(binding.toolbar) {
            WindowInsetsHelper.setupToolbar(this@ForgotPasswordActivity, this)
            binding.emailInput.restrictSpaces(
                this@ForgotPasswordActivity,
                getString(R.string.no_spaces_are_allowed_in_your_email_address))
        }
    }

    private fun initBinding() {
        binding = ForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Validates the entered email and requests a password reset for it.
     */
    private fun submitEmail() {
        val email = binding.emailInput.text.toString()
        // An invalid address is logged as an error event and reported in a long toast, and no
        // request is sent. A valid one hides the keyboard before the view model is called.
        if (EmailValidator.isValidEmail(email)) {
            KeyboardUtils.hideKeyboardFromActivity(this)
            viewModel.sendPasswordReset(email)
        } else {
            FirebaseAnalyticsHelper.logErrorEvent(AnalyticsAction.ERROR, "invalidEmail", AnalyticsScreen.FORGOT_PASSWORD)
            Toast.makeText(
                this@ForgotPasswordActivity,
                getString(R.string.please_enter_a_valid_email_address),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * @return a [ViewModelProvider.Factory] that provides the
     * [ForgotPasswordViewModel].
     */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The factory receives the application, not the activity.
        return ForgotPasswordViewModel.Factory(application)
    }
}
