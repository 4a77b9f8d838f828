/*
 * Base fragment for the insurance guide screens. It logs analytics events tagged with the origin
 * screen held in the activity-scoped view model, and it handles exit requests. An exit either pops
 * back to the start of the navigation graph or opens a modal offering "add to-do" or "leave". The
 * trackDismissEvent flag links the modal's button handlers to its dismiss listener, so that a
 * button tap is not also logged as a cancel.
 */
package com.galmezo.petpartner.view.fragments.insurance.intro

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import base.BaseFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.view.activities.InsuranceGuideActivity
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel
import app.navigation.FragmentInjector

open class InsuranceIntroFragment : BaseFragment() {

    /**
     * Scoped to the activity, so every fragment in it reads the same origin; its screen name tags
     * the events logged here.
     */
    val viewModel: PetInsuranceViewModel by activityViewModels()
    /**
     * While true, any dismissal of the exit dialog is logged as a cancel tap. The add-to-do and
     * leave handlers clear it, and onDismissed sets it back to true for the next dialog.
     */
    private var trackDismissEvent = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the fragment's onCreateOptionsMenu is called and the guide menu is inflated.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.insurance_guide_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FragmentInjector.inject(this)
    }

    /**
     * Always logs the exit event first. If the preference check allows the modal, the modal is
     * shown; otherwise the fragment pops straight back to the graph's start destination.
     */
    fun onExitRequested(
        eventName: String,
        funnel: String,
    ) {
        logInsuranceEvent(eventName, funnel)
        if (SharedPreferencesUtil.shouldShowInsuranceGuideModal(activity)) {
            showExitDialog(
                logName = eventName,
                logScreen = viewModel.origin.value?.screenName,
                funnel = funnel,
            )
        } else {
            // Pop immediately to the start of the navigation graph
            findNavController().let { navController ->
                navController.popBackStack(navController.graph.startDestinationId, false)
            }
        }
    }

    fun logInsuranceEvent(
        eventName: String,
        funnel: String? = null,
        isPositiveInteraction: Boolean? = null,
        interactionDetails: String? = null,
        logParam1: String? = null,
    ) {
        // When the view model has no origin yet, the event is logged under the UNDEFINED screen
        // name instead.
        FirebaseAnalyticsHelper.logInsuranceFlowEvent(
            eventName,
            viewModel.origin.value?.screenName
                ?: AnalyticsScreen.UNDEFINED.screenName,
            funnel,
            isPositiveInteraction,
            interactionDetails,
            logParam1,
        )
    }

    /**
     * Logs a tap in a guide section: completed tells whether a quiz answer was right, policy the
     * policy type picked and plan the plan picked.
     */
    fun logFlowEvent(
        eventName: String,
        funnel: String? = null,
        completed: Boolean? = null,
        policy: String? = null,
        plan: String? = null,
    ) {
        // Maps the arguments by position: completed becomes isPositiveInteraction, policy becomes
        // interactionDetails and plan becomes logParam1.
        logInsuranceEvent(eventName, funnel, completed, policy, plan)
    }

    /**
     * Open so subclasses can supply their own exit dialog; onExitRequested calls it through this
     * override point.
     */
    open fun showExitDialog(
        logName: String?,
        logScreen: String?,
        funnel: String?,
    ) {
        val dialogView = layoutInflater.inflate(R.layout.dialog_exit_insurance, null)

        val primary = dialogView.findViewById<TextView>(R.id.primary_button)
        val secondary = dialogView.findViewById<TextView>(R.id.secondary_button)
        val body = dialogView.findViewById<TextView>(R.id.message_text_view)
        val title = dialogView.findViewById<TextView>(R.id.title_text_view)
        primary.text = getString(R.string.add_to_do)
        secondary.text = getString(R.string.leave)

        val close = dialogView.findViewById<RelativeLayout>(R.id.close)
        // The title is cleared and hidden, so the modal shows only the reminder question and the
        // two buttons.
        title.text = ""
        title.visibility = View.GONE
        body.text = getString(R.string.do_you_want_to_create_a_to_do_to_remind_you_to_finish_the_insurance_guide_next_week)

        // When the fragment has no activity, nothing is shown and no timestamp is saved.
        activity?.let {
            val exitDialog = Dialog(it, R.style.Dialog_ContactDialog)
            exitDialog.setContentView(dialogView)
            exitDialog.setCanceledOnTouchOutside(true)
            exitDialog.setCancelable(true)

            // The width and height set here are overridden by the setLayout call below, so the
            // dialog ends up full width and wrap-content tall, centred.
            exitDialog.window?.apply {
                val layoutParams = attributes
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.gravity = Gravity.CENTER
                attributes = layoutParams
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            // Runs on every dismissal, including outside touches, back presses, the close button
            // and both action buttons.
            exitDialog.setOnDismissListener {
                onDismissed(funnel)
            }
            primary.setOnClickListener {
                onAddToDoClicked(funnel, exitDialog)
            }
            close.setOnClickListener {
                // The close button only dismisses the dialog, so trackDismissEvent stays true and
                // the listener logs a cancel tap.
                dismissDialog(exitDialog)
            }
            secondary.setOnClickListener {
                onLeaveClicked(funnel, exitDialog)
            }
            exitDialog.show()

            // The shown timestamp is recorded only after show() has been called on the dialog.
            SharedPreferencesUtil.setLastShownInsuranceGuideTimestamp(activity)
        }
    }

    private fun onDismissed(
        funnel: String?,
        dialog: DialogInterface? = null,
    ) {
        if (trackDismissEvent) {
            logInsuranceEvent(
                eventName = FirebaseAnalyticsHelper.buildEventName(
                    AnalyticsAction.TAP,
                    "cancel",
                    AnalyticsScreen.INSURANCE_JOURNEY_EXIT_MODAL
                ),
                funnel = funnel,
            )
        }
        // Resetting here means the next dialog logs cancels again, even after a button suppressed
        // one.
        trackDismissEvent = true
    }

    /**
     * Logs the tap, closes the dialog and clears the flag. It then asks the host to save a
     * reminder only when the host is an InsuranceGuideActivity; this path does not navigate.
     */
    private fun onAddToDoClicked(
        funnel: String? = null,
        dialog: Dialog? = null,
    ) {
        logInsuranceEvent(
            eventName = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "addToDo",
                AnalyticsScreen.INSURANCE_JOURNEY_EXIT_MODAL
            ),
            funnel = funnel,
        )
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
        // User is opting out of trackDismissEvent
        trackDismissEvent = false

        (activity as? InsuranceGuideActivity)?.saveReminder()
    }

    private fun onLeaveClicked(
        funnel: String? = null,
        dialog: Dialog? = null,
    ) {
        logInsuranceEvent(
            eventName = FirebaseAnalyticsHelper.buildEventName(
                AnalyticsAction.TAP,
                "leave",
                AnalyticsScreen.INSURANCE_JOURNEY_EXIT_MODAL
            ),
            funnel = funnel,
        )
        // The flag is cleared before dismiss(), so the dismiss listener skips the cancel event.
        // After dismissing, the fragment pops back to the graph's start destination without
        // removing it.
        trackDismissEvent = false
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }

        // Pop immediately to the start of the navigation graph
        findNavController().let { navController ->
            navController.popBackStack(navController.graph.startDestinationId, false)
        }
    }

    private fun dismissDialog(dialog: Dialog? = null) {
        // A null dialog, or one that is not showing, is left alone.
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }
}
