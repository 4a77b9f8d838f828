/*
 * Lets the user type a new password twice, keeping both fields free of spaces and refreshing a
 * validation view on every edit. On submit it asks ChangePasswordViewModel to validate the input
 * and, if that passes, to change the password. setupListeners wires two identical text watchers, a
 * focus listener that scrolls the form, and the submit button. onSubmitClicked reads both fields
 * fresh from the views rather than from any stored state. The view model is created lazily through
 * a factory built from the Application.
 */
package com.galmezo.petpartner.view.activities

import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.ChangePasswordBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.utils.KeyboardUtils
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.ChangePasswordViewModel

class ChangePasswordActivity : PrinoTecActivity() {

    private lateinit var binding: ChangePasswordBinding

    /**
     * The viewModels delegate builds the instance on first access, which happens in
     * onSubmitClicked, using the factory defined below.
     */
    private val viewModel: ChangePasswordViewModel by viewModels { createViewModelFactory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupListeners()

        WindowInsetsHelper.applyActivityStyle(this, binding.toolbar, binding.appBar)
        WindowInsetsHelper.applyEdgeInsets(insetView = binding.bottomCta.ctaContainer)
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.CHANGE_PASSWORD)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressedDispatcher.onBackPressed()
        return true
    }

    private fun setupListeners() {
        // New password validation
        binding.passwordValidationView.setMatchVisible(true)

        // Text changed listeners
        val newPasswordTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // True when the text holds at least one space; for example, "ab c" becomes "abc".
                // Rewriting the Editable here fires afterTextChanged again, but that second pass
                // finds no space and goes straight to validation.
                if (s.toString().matches(Regex(".* .*"))) {
                    val str = s.toString().replace(Regex(" "), "")
                    s.clear()
                    s.append(str)
                    // Show a toast message
                    Toast.makeText(
                        applicationContext,
                        R.string.no_spaces_are_allowed_in_your_password,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Passes both fields rather than just s, so an edit to either field updates the
                // match state.
                binding.passwordValidationView.validateNewPassword(
                    binding.changePasswordNewPassword.text.toString(),
                    binding.changepasswordConfirmPassword.text.toString()
                )
            }
        }

        // Behaves the same as the watcher above, but is attached to the confirm field.
        val confirmPasswordTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (s.toString().matches(Regex(".* .*"))) {
                    // Replace with Regex
                    val str = s.toString().replace(Regex(" "), "")
                    s.clear()
                    s.append(str)
                    // Show a toast message
                    Toast.makeText(
                        applicationContext,
                        R.string.no_spaces_are_allowed_in_your_password,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                binding.passwordValidationView.validateNewPassword(
                    binding.changePasswordNewPassword.text.toString(),
                    binding.changepasswordConfirmPassword.text.toString()
                )
            }
        }

        // Listen for focus change to Confirm password
        binding.changepasswordConfirmPassword.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                // Every focus gain schedules a fresh scroll one second later, and the inner post
                // runs the scroll on the ScrollView's own queue.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    binding.scrollView.post {
                        binding.scrollView.smoothScrollTo(0, binding.scrollView.bottom)
                    }
                }, 1000)
            }
        }

        binding.changePasswordNewPassword.addTextChangedListener(newPasswordTextWatcher)
        binding.changepasswordConfirmPassword.addTextChangedListener(confirmPasswordTextWatcher)

        binding.bottomCta.button.setOnClickListener { onSubmitClicked() }
    }

    private fun onSubmitClicked() {
        KeyboardUtils.hideKeyboardFromActivity(this)

        val newPassword = binding.changePasswordNewPassword.text.toString()
        val passwordConfirm = binding.changepasswordConfirmPassword.text.toString()

        // The Boolean from validatePassword gates the request, so changePassword is only called
        // when it returns true.
        if (viewModel.validatePassword(this, newPassword, passwordConfirm)) {
            viewModel.changePassword(this, newPassword)
        }
    }

    private fun createViewModelFactory(activity: ChangePasswordActivity): ViewModelProvider.Factory {
        val application: Application = activity.application
        return ChangePasswordViewModel.ChangePasswordViewModelFactory(application)
    }
}
