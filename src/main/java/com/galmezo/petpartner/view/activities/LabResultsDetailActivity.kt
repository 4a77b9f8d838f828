/*
 * Shows one lab panel's test results and the place linked to it, with a button to phone that
 * place. It reads the panel parcel and the animal id from the launching intent, passes them to its
 * own LabResultsViewModel, and renders whatever the selectedPanel and selectedPlace LiveData emit.
 * The call button first checks for telephony, then asks for CALL_PHONE if it is missing. It then
 * checks the place and phone number, logging any null or empty value to Crashlytics. Only after
 * that does it show a confirmation dialog that places the call.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.recyclerview.widget.LinearLayoutManager
import ui.adapters2.LabResultAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.LabPanelResultsBinding
import app.navigation.FragmentInjector
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.data.models.db.PlaceReference
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.LabResultsViewModel

class LabResultsDetailActivity : PrinoTecActivity() {

    /**
     * The viewModels delegate scopes this instance to this activity and does not share it with the
     * list screen, so the panel reaches this screen only through the intent extras.
     */
    private val viewModel: LabResultsViewModel by viewModels { createViewModelFactory() }

    private lateinit var binding: LabPanelResultsBinding

    private lateinit var adapter: LabResultAdapter

    private fun createViewModelFactory(): LabResultsViewModel.Factory =
        LabResultsViewModel.Factory(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindLayout()
        setupRecyclerView()
        setupCallButton()
        observeData()
        // Arguments are loaded after observeData so the panel and place observers are attached
        // before the view model gets its values.
        loadArguments()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressedDispatcher.onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        with(FragmentInjector) {
            setupNavigation(backButton = binding.toolbar, primaryCallToAction = binding.calPlaceButton)
        }
    }

    private fun bindLayout() {
        binding = LabPanelResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupRecyclerView() {
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        adapter = LabResultAdapter(
            data = arrayListOf()
        )
        binding.labResultsList.layoutManager = LinearLayoutManager(this)
        binding.labResultsList.adapter = adapter
    }

    private fun setupCallButton() {
        binding.calPlaceButton.setOnClickListener { onCallClicked() }
    }

    private fun observeData() {
        with(viewModel) {
            selectedPanel.observe(this@LabResultsDetailActivity) { it.bindPanel() }
            selectedPlace.observe(this@LabResultsDetailActivity) { it.bindPlace() }
        }
    }

    private fun LabPanel?.bindPanel() {
        binding.labPanelTestName.text = this?.description
        // A null panel clears the test name and passes null results to the adapter.
        adapter.setResults(this?.labTestResults)
    }

    private fun PlaceReference?.bindPlace() {
        if (this != null) {
            // When the name is null or empty, the button keeps its existing content description,
            // but the place-name text is still set below.
            if (name != null && name?.isNotEmpty() == true)
                binding.calPlaceButton.contentDescription = this@LabResultsDetailActivity.getString(
                    R.string.call,
                    name
                )

            binding.labPanelPlaceName.text = name
        } else {
            // A missing place hides the call button.
            binding.calPlaceButton.visibility = View.GONE
        }
    }

    private fun onCallClicked() {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "call",
            AnalyticsScreen.LAB_RESULT_DETAILS
        )

        // Reads the current value, which may be null; callPlace records a null place only after
        // the telephony and permission checks.
        viewModel.selectedPlace.value.callPlace()
    }

    private fun loadArguments() {
        intent.extras?.let { args ->
            val lp = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                args.getParcelable<LabPanel>("selected-lab-panel",LabPanel::class.java)
            } else {
                @Suppress("DEPRECATION")
                args.getParcelable<LabPanel>("selected-lab-panel")
            }
            // lp is null when the extra is absent, and selectPanel receives it as is.
            viewModel.selectPanel(panel = lp)
            // Here an explicit -1 default covers a missing key.
            viewModel.loadPet(petId = args.getLong("animalId", -1))
        }
    }

    private fun PlaceReference?.callPlace() {
        // Devices without telephony get the "cannot call" dialog in the else branch instead.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            if (!isPermissionGranted(Manifest.permission.CALL_PHONE)) {
                // Request code 104. The method returns right after asking, so even when permission
                // is granted the call only starts on a later tap.
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CALL_PHONE
                    ), 104
                )

                return
            }
            // These checks run only after permission is held, so a null place or number still
            // triggers the permission prompt first.
            if (this == null) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Call Place - Place is null"))
                return
            }
            val phone = this.phoneNumber
            if (phone == null) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Call Place - phone number is null"))
                return
            }
            // Catches an empty string that passed the null check above.
            if (TextUtils.isEmpty(phone)) {
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception("Call Place - phone number is empty"))
                return
            }

            val alertDialogBuilder = AlertDialog.Builder(
                this@LabResultsDetailActivity
            )
            alertDialogBuilder.setTitle(phone)
            alertDialogBuilder.setIcon(R.drawable.ic_phone_icon)

            alertDialogBuilder.setPositiveButton(
                "Call"
            ) { dialog, _ ->
                val callIntent = Intent(Intent.ACTION_CALL)
                if (!TextUtils.isEmpty(phone)) {
                    callIntent.data = "tel:$phone".toUri()
                } else {
                    callIntent.data = "tel:$phone".toUri()
                }
                // Permission is checked again when the user taps Call, because it can be revoked
                // while the dialog is open; without it the call intent is not started.
                if (ContextCompat.checkSelfPermission(
                        this@LabResultsDetailActivity.applicationContext,
                        Manifest.permission.CALL_PHONE
                    ) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    return@setPositiveButton
                } else {
                    this@LabResultsDetailActivity.startActivity(callIntent)
                }
                dialog.dismiss()
            }
            alertDialogBuilder.setNegativeButton(
                "Cancel"
            ) { dialog, _ -> dialog.dismiss() }

            val alertDialog = alertDialogBuilder.create()
            // The buttons are looked up in the show listener, once the dialog's views exist; the
            // safe calls skip any button that is not present.
            alertDialog.setOnShowListener {
                val cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                val getcolor = ContextCompat.getColor(this@LabResultsDetailActivity, R.color.color_dark_gray_text)
                cancelBtn?.setTextColor(getcolor)
                val okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val okColor = ContextCompat.getColor(this@LabResultsDetailActivity, R.color.main_cta)
                okBtn?.setTextColor(okColor)
            }
            alertDialog.show()
        } else {
            val alertDialogBuilder = AlertDialog.Builder(this@LabResultsDetailActivity)
            alertDialogBuilder.setTitle(getString(R.string.cannot_call))

            alertDialogBuilder.setMessage(getString(R.string.sorry_you_cannot_make_phone_calls_with_this_device))

            // A null listener means OK only closes the dialog.
            alertDialogBuilder.setPositiveButton(
                R.string.ok,
                null
            )

            val alertDialog = alertDialogBuilder.create()
            alertDialog.setOnShowListener {
                val cancelBtn = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                val getcolor = ContextCompat.getColor(this@LabResultsDetailActivity, R.color.color_dark_gray_text)
                cancelBtn?.setTextColor(getcolor)
                val okBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val okColor = ContextCompat.getColor(
                    this@LabResultsDetailActivity,
                    R.color.main_cta
                )
                okBtn?.setTextColor(okColor)
            }
            alertDialog.show()
        }
    }

    companion object
}
