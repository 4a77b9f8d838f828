/*
 * Shows a bottom sheet of quick actions: request an appointment, create a to-do, add a pet, or
 * close. newInstance packs the origin screen and optional call-to-action settings into the
 * arguments. onViewCreated reads them, wires the rows in setupActions and expands the sheet. Each
 * row forwards the origin to the host's QuickActionListener and dismisses, with analytics logged
 * for the to-do and add-pet taps. Closing by the button or by cancelling the dialog both report
 * onClose.
 */
package app.sheets

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmezo.petpartner.R

class PetQuickActionsSheet: BottomSheetDialogFragment() {

    /**
     * A null value shows the request row with its layout text, and true hides the row. False shows
     * it, using ctaText when that text is non-empty.
     */
    private var ctaHidden: Boolean? = null
    private var ctaText: String? = null
    private var listener: QuickActionListener? = null
    private var behavior: BottomSheetBehavior<*>? = null
    private var eventLocation: AnalyticsScreen = AnalyticsScreen.UNDEFINED

    /**
     * User Interface
     */

    private fun setupActions(view: View) {
        val requestApptAction = view.findViewById<View>(R.id.request_appt_quick_action)
        val requestApptText = view.findViewById<TextView>(R.id.request_appt_text_view)

        // Visible by default for the null case. When hidden, the row is GONE and so receives no
        // taps, even though a listener is set on it below.
        requestApptAction.setVisibility(View.VISIBLE)
        ctaHidden?.let {
            if (it) {
                requestApptAction.setVisibility(View.GONE)
                requestApptAction.setOnClickListener(null)
            } else {
                requestApptAction.setVisibility(View.VISIBLE)
                if (ctaText.isNullOrEmpty() == false) {
                    requestApptText.setText(ctaText)
                }
            }
        }

        requestApptAction.setOnClickListener(this::onRequestApptClicked)

        // Analytics parameters for the to-do tap: the origin screen's value and an empty type.
        val params = mapOf(
            Pair("origin", eventLocation.value),
            Pair("type", ""))

        val createToDoAction = view.findViewById<View>(R.id.create_todo_quick_action)
        createToDoAction.setOnClickListener { onCreateToDoClicked(params, it) }

        val addPetAction = view.findViewById<View>(R.id.add_pet_quick_action)
        // When opened from the pet profile button, the add-pet row is hidden and gets no listener.
        if (eventLocation == AnalyticsScreen.PET_PROFILE_FAB) {
            addPetAction.setVisibility(View.GONE)
        } else {
            addPetAction.setOnClickListener { onAddPetClicked(it) }
        }

        val closeButton = view.findViewById<View>(R.id.close_pet_quick_actions)
        closeButton.setOnClickListener { onCloseClicked(it) }
    }

    /**
     * Bottom sheet actions
     */
    private fun onRequestApptClicked(view: View) {
        listener?.onRequestAppt(eventLocation)
        dismiss()
    }

    private fun onCreateToDoClicked(params: Map<String, String>, view: View) {
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            AnalyticsAction.TAP, "createToDo", eventLocation, params)
        listener?.onCreateToDo(eventLocation)
        dismiss()
    }

    private fun onAddPetClicked(view: View) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP, "addPet", eventLocation)
        listener?.onAddPet(eventLocation)
        dismiss()
    }

    private fun onCloseClicked(view: View) {
        // dismiss does not trigger onCancel, so onClose is sent only once, from here.
        dismiss()
        listener?.onClose(eventLocation)
    }

    /**
     * Lifecycle methods
     */

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (view?.parent as View).setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement QuickActionListener; otherwise attaching throws.
        if (context is QuickActionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ItemClickListener")
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A back press or an outside tap cancels the dialog, and this reports it the same way as
        // the close button.
        listener?.onClose(eventLocation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is created, which is why it sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pets_quick_actions, container, false)
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped so the sheet holds no reference to the host after detaching.
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing origin passes an empty string to fromValue.
        eventLocation = AnalyticsScreen.fromValue(arguments?.getString("origin") ?: "")
        // Bundle.getBoolean returns false for a missing key, so a null hidden flag passed to
        // newInstance shows the row. ctaHidden is null only when there are no arguments.
        ctaHidden = arguments?.getBoolean("cta_is_hidden")
        ctaText = arguments?.getString("cta_text")
        setupActions(view)

        (view.parent as View).let {
            // The behavior is taken from the parent container and kept in behavior. The sheet is
            // expanded right away here rather than from a show listener.
            behavior = BottomSheetBehavior.from<View>(it).apply {
                setState(BottomSheetBehavior.STATE_EXPANDED)
            }

        }
    }

    /**
     * Listener to trigger behavior from activity
     */

    interface QuickActionListener {
        fun onAddPet(eventLocation: AnalyticsScreen)
        fun onCreateToDo(eventLocation: AnalyticsScreen)
        fun onRequestAppt(eventLocation: AnalyticsScreen)
        fun onClose(eventLocation: AnalyticsScreen)
    }

    /**
     * Factory
     */
    companion object Factory {
        fun newInstance(eventLocation: AnalyticsScreen, bannerValues: Pair<Boolean?, String?>?): PetQuickActionsSheet {
            PetQuickActionsSheet().let {
                val args = Bundle()
                args.putString("origin", eventLocation.value)
                // With no banner values, only the origin is stored. A null hidden flag is left
                // out, and the text is stored even when it is null.
                if (bannerValues != null) {
                    val hidden = bannerValues.first
                    if (hidden != null) {
                        args.putBoolean("cta_is_hidden", hidden)
                    }
                    args.putString("cta_text", bannerValues.second)
                }
                it.setArguments(args)
                return it
            }
        }
    }
}
