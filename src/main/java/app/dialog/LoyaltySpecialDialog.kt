/*
 * Presents the first special of a place loyalty program, passed in as a parcelable argument, as a
 * centered popup describing its dates and bonus points. onViewCreated reads the loyalty, binds the
 * texts and wires the buttons, and nothing is bound when the loyalty has no specials. The request
 * button hands the special's provider service to the appointment request flow when the current
 * place allows requests; otherwise it shows a refill-denied popup. The second button asks whether
 * to add a to-do reminder five days out, or just closes once fewer than ten days remain before the
 * special's end.
 */
package app.dialog

import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.binding.LoyaltyPlaceSpecialDialogBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.PlaceLoyalty
import com.galmezo.petpartner.data.models.PlaceSpecial
import com.galmezo.petpartner.data.models.db.place.ProviderService
import com.galmezo.petpartner.data.models.dto.RequestAppointmentDTO
import com.galmezo.petpartner.utils.DateUtils2
import com.galmezo.petpartner.view.activities.AppointmentRequestActivity
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import app.prinotec.helpers.PlaceAppointmentHelper
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import logging.Logger
import app.navigation.AppointmentRequestNavigator
import app.navigation.AppointmentType
import app.navigation.PrinoTecNavigator

class LoyaltySpecialDialog : DialogFragment() {
    /**
     * Set in onViewCreated. special is the first entry of loyalty.placeSpecials and stays null
     * when there are none.
     */
    private var loyalty: PlaceLoyalty? = null
    private var special: PlaceSpecial? = null

    private var binding: LoyaltyPlaceSpecialDialogBinding? = null

    /**
     * Formats dates as abbreviated English month, day and year in the device's current time zone,
     * for the description text.
     */
    private val dateFormat = createDateFormat()

    private fun createDateFormat(): SimpleDateFormat {
        val df = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
        df.timeZone = Calendar.getInstance().timeZone
        return df
    }

    /**
     * Builds the reminder time: five days from now, rounded up to the next full hour, with seconds
     * and milliseconds cleared. For example, 14:20 becomes 15:00 five days later. 14:00:40 becomes
     * 14:00, because only the minutes decide the round-up.
     */
    private fun createReminderCalendar(): Calendar {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_MONTH, 5)

        // Round up to the next full hour
        if (cal.get(Calendar.MINUTE) > 0) {
            // At 23:xx this sets hour 24, which a lenient Calendar rolls over to 00:00 of the
            // following day.
            cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) + 1)
            cal.set(Calendar.MINUTE, 0)
        } else {
            cal.set(Calendar.MINUTE, 0)
        }

        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a frameless full-screen theme; the window is resized to a centered card in
        // onResume.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestWindowFeature only takes effect before the dialog's content is set, so it is
        // called here, before the view exists.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        binding = LoyaltyPlaceSpecialDialogBinding.inflate(inflater, container, false)

        return getBinding().root
    }

    override fun onResume() {
        super.onResume()

        val window = dialog?.window
        val size = Point()

        if (window != null) {
            val display = window.windowManager?.defaultDisplay

            if (display != null) {
                display.getSize(size)
                // Width is 92.5% of the display width and the height wraps the content. On a
                // 1080-pixel-wide display this gives 999 pixels.
                window.setLayout((size.x * 0.925).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
                window.setGravity(Gravity.CENTER)
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val arguments = this.arguments

        loyalty = if (arguments != null) {
            // From API 33 the typed getParcelable overload is used; older releases use the untyped
            // one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arguments.getParcelable(KEY_PLACE_LOYALTY, PlaceLoyalty::class.java)
            } else {
                arguments.getParcelable(KEY_PLACE_LOYALTY)
            }
        } else {
            null
        }

        val placeLoyalty = loyalty

        val specials = placeLoyalty?.placeSpecials

        // Returning here leaves the title, description and both buttons unbound, so the popup
        // shows only the inflated layout with no click handling.
        if (placeLoyalty == null || specials == null || specials.isEmpty()) {
            // The loyalty is null, no specials was defined, or the specials were empty.
            return
        }

        // Take the first special
        special = specials[0]

        // Bind the data
        bindDetails()
        setupButtons()

        try {
            // Clears the background of the container holding the fragment's view. Any failure,
            // such as a parent that is not a View, is only logged.
            val fragView = requireView().parent as View
            fragView.setBackgroundColor(Color.TRANSPARENT)
        } catch (ex: Exception) {
            Logger.log("onActivityCreated: unable to set background")
        }
    }

    private fun getBinding(): LoyaltyPlaceSpecialDialogBinding = binding!!

    /**
     * Fills the title and subtext directly from the special. The description is set only when both
     * start and end date times convert to calendars. It is built from the display name, the
     * formatted start and end dates, the points and the loyalty's point name, in that order.
     */
    private fun bindDetails() {
        // Bind the title
        getBinding().loyaltySpecialDialogTitle.text = special?.title

        getBinding().loyaltySpecialDialogSubtext.text = special?.additionalInfo

        // Bind the description
        val startDt = DateUtils2.toCalendar(special?.startDateTime)?.time
        val endDt = DateUtils2.toCalendar(special?.endDateTime)?.time

        if (startDt != null && endDt != null) {
            val message = getString(R.string.bring_your_pet_in_for_a_s_between_s_s_and_receive_s_bonus_s,
                special?.displayName, dateFormat.format(startDt), dateFormat.format(endDt),
                special?.points?.toString(), loyalty?.pointName)

            getBinding().loyaltySpecialDialogDescription.text = message
        }
    }

    private fun setupButtons() {
        // Moves the special's end back ten days, and shouldRedeemNow is true once now is past that
        // point. If the end date does not convert, endDate is null and Calendar.after returns
        // false, so the remind-later path is used.
        val endDate = DateUtils2.toCalendar(special?.endDateTime)
        endDate?.add(Calendar.DAY_OF_YEAR, -10)

        val now = Calendar.getInstance()
        val shouldRedeemNow = now.after(endDate)

        getBinding().loyaltySpecialRequestAppointmentButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The popup is dismissed before either branch runs.
                dialog?.dismiss()

                // Whether the current place accepts appointment requests chooses between the
                // booking flow and the refill-denied popup.
                if (PlaceAppointmentHelper.canRequestAppointment(PrinoTecActivity.currentPlace)) {
                    val intent = Intent(this@LoyaltySpecialDialog.context,
                        AppointmentRequestActivity::class.java)
                    // placeId is stored as a Long, or as null when the loyalty has no place or id.
                    intent.putExtra("placeId", loyalty?.place?.placeId?.toLong())
                    intent.putExtra("isRebooking", true)

                    // With a provider service, the reminder description joins the special's title
                    // and display name with a dash, and the service is passed as a one-item list.
                    // Without one, the missing service is reported to the crash logger and those
                    // extras are left out.
                    if (special?.providerService != null) {
                        // When booking the appointment, fill in the reason
                        val reminderText = String.format(Locale.getDefault(), "%s - %s", special?.title,
                            special?.displayName)
                        intent.putExtra("reminderDescription", reminderText)
                        intent.putExtra("providerServiceName", special?.providerService?.name)

                        // When booking an appointment, make sure the provider service is set...
                        val services = ArrayList<ProviderService?>()
                        services.add(special?.providerService)
                        intent.putParcelableArrayListExtra("providerServices", services)
                        intent.putExtra("location", "loyalty_special_popup")

                        // Nope didn't have one, log it...
                    } else {
                        CrashLogger.instance.log(javaClass, "PlaceSpecial did not have Provider Service")
                    }

                    this@LoyaltySpecialDialog.dialog?.dismiss()

                    val activity = activity
                    // The intent only carries extras into the DTO. Nothing is launched unless the
                    // host is a PrinoTecActivity.
                    if (activity is PrinoTecActivity) {
                        // The DTO is tagged as a loyalty reward redemption. The request goes out
                        // with the current place's provider services, or with an empty list when
                        // there is no place.
                        val dto = RequestAppointmentDTO.create(intent, AnalyticsScreen.LOYALTY_SPECIAL)
                        dto.appointmentType = AppointmentType.REDEEM_LOYALTY_REWARD

                        AppointmentRequestNavigator.requestAppointment(activity,
                            PrinoTecActivity.currentPlace?.providerServices?.toList() ?: ArrayList(), dto,
                            AnalyticsScreen.LOYALTY_SPECIAL, PrinoTecActivity.currentPlace, null)

                        // Track the interaction
                        val base = FirebaseAnalyticsHelper.instance.buildEventName(AnalyticsAction.TAP,
                            "requestAppt", AnalyticsScreen.LOYALTY_SPECIAL_MODAL)

                        // The tap is logged against the current place only when one exists.
                        PrinoTecActivity.currentPlace?.let {
                            FirebaseAnalyticsHelper.instance.logPlaceEvent(base, it)
                        }
                    }
                } else {
                    dialog?.dismiss()

                    // The last argument tells the helper whether the special's service is a
                    // prescription refill. The helper may return null, in which case nothing is
                    // shown.
                    val popup = PlaceAppointmentHelper.buildRxRefillDeniedDialog(activity,
                        PrinoTecActivity.currentPlace,
                        special?.providerService?.type ==
                            ProviderService.ServiceClassification.PrescriptionRefill)

                    popup?.show()
                }
            }
        })

        // Outside a PrinoTecActivity, remindLaterButton gets no listener at all.
        val activity = activity as? PrinoTecActivity ?: return
        // Before the ten-day cutoff the button offers a reminder; after it, the second label reads
        // close and a tap just dismisses.
        if (!shouldRedeemNow) {
            getBinding().loyaltySpecialRemindLaterButton.setOnClickListener { view -> showRemindDialog(activity, view) }
        } else {
            getBinding().buttonName2.text = getString(R.string.close)
            getBinding().loyaltySpecialRemindLaterButton.setOnClickListener { view -> closeDialog(view) }
        }
    }

    /**
     * Dismisses this popup before asking the question, so the alert is built on the passed
     * activity rather than on this fragment's dialog.
     */
    private fun showRemindDialog(activity: PrinoTecActivity, view: View) {
        //dismiss first dialog.
        dialog?.dismiss()

        val builder = AlertDialog.Builder(activity)
        // Using AlertDialog class (we need to feed title, description, YES NO button).
        builder.setTitle(R.string.remind_me)
        builder.setMessage(R.string.would_you_like_us_to_remind_you_in_5_days)
        builder.setPositiveButton(getString(R.string.yes)) { dialogInterface, i ->
            scheduleReminder(activity, dialogInterface, i)

        }
        builder.setNegativeButton(getString(R.string.no)) { dialogInterface, i ->
            dismissRemindDialog(dialogInterface, i)
        }
        // Create and Show the dialog
        builder.show()
    }

    /**
     * The dialog interface and button index are not used; a yes tap goes straight to scheduleToDo.
     */
    private fun scheduleReminder(activity: PrinoTecActivity, dialogInterface: DialogInterface, i: Int) {
        scheduleToDo(activity)
    }

    private fun dismissRemindDialog(
        dialogInterface: DialogInterface?,
        i: Int
    ) {
        dialogInterface?.dismiss()
    }

    private fun closeDialog(view: View) {
        dialog?.dismiss()
    }

    /**
     * Logs the tap, then opens to-do creation titled with the special's title and due at the
     * rounded time five days ahead. Finally it clears the stored request timestamps for throttled
     * to-do requests.
     */
    private fun scheduleToDo(activity: PrinoTecActivity) {

        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            AnalyticsAction.TAP, "createToDo", AnalyticsScreen.LOYALTY_SPECIAL,
            mapOf(Pair("origin", AnalyticsScreen.LOYALTY_SPECIAL.screenName), Pair("type", "")))

        val cal = createReminderCalendar()
        PrinoTecNavigator.openCreateToDo(activity, AnalyticsScreen.LOYALTY_SPECIAL, null,
            activity.getString(R.string.schedule, special?.title), cal)
        SharedPreferencesUtil.clearRequestTimeStamps(activity, SharedPreferencesUtil.ThrottledRequest.TODOS)
    }

    companion object {
        private const val KEY_PLACE_LOYALTY = "placeLoyalty"

        /**
         * Stores the loyalty under the key that onViewCreated reads; the special itself is picked
         * from it there.
         */
        fun newInstance(loyalty: PlaceLoyalty): LoyaltySpecialDialog {
            val frag = LoyaltySpecialDialog()
            val args = Bundle()

            args.putParcelable(KEY_PLACE_LOYALTY, loyalty)
            frag.arguments = args

            return frag
        }
    }
}
