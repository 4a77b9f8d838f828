/*
 * Shows a receipt-style dialog for one loyalty points entry: place name, service details, points,
 * transaction time and, when positive, the amount spent. newInstance packs the entry, the user's
 * loyalty data and the place name into arguments as parcelables and a string. onViewCreated reads
 * them back under the same keys and fills the views. onResume sizes the dialog to 85% of the
 * screen width and centres it.
 */
package app.dialog

import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import app.binding.LoyaltyReceiptDialogBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class LoyaltyPointsDetailDialog : DialogFragment() {

    private var pointsData: UserPlaceLoyaltyPointsDataResponse? = null
    private var loyaltyData: UserLoyaltyDataResponse? = null
    private var placeName: String? = null

    private var binding: LoyaltyReceiptDialogBinding? = null
    private val mBinding get() = binding!!

    /**
     * Built when the fragment is constructed. It formats dates as an abbreviated English month,
     * the day, a four-digit year and 12-hour time with an AM/PM marker, in the device's current
     * time zone.
     */
    private val dateFormat = createDateFormat()

    private fun valueOrNotFound(value: String?): String {
        // Both null and empty values fall back to the not-found string resource.
        return if (value == null || value == "") getString(R.string.point_details_not_found) else value
    }

    private fun createDateFormat(): SimpleDateFormat {
        val loyaltyDateTimeFormat = SimpleDateFormat("MMM d, yyyy, h:mm a", Locale.ENGLISH)
        loyaltyDateTimeFormat.timeZone = Calendar.getInstance().timeZone
        return loyaltyDateTimeFormat
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Runs before the view is inflated, so the title-less window is requested before any
        // content is added.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        binding = LoyaltyReceiptDialogBinding.inflate(inflater, container, false)

        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val size = Point()

        // Store dimensions of the screen in `size`
        val display = window?.windowManager?.defaultDisplay
        // Without a display, nothing is resized and the window keeps its default layout.
        if (display != null) {
            // For example, a 1080-pixel-wide screen gives a 918-pixel dialog width, and the height
            // wraps the content.
            display.getSize(size)

            // Set the width of the dialog to 85% of the screen width
            window?.setLayout((size.x * 0.85).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            window?.setGravity(Gravity.CENTER)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // API 33 and later use the typed getParcelable overload. Older versions use the untyped
        // form, whose result type is inferred from the field.
        pointsData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                "userPlaceLoyaltyPointsDataResponse",
                UserPlaceLoyaltyPointsDataResponse::class.java
            )
        } else {
            arguments?.getParcelable("userPlaceLoyaltyPointsDataResponse")
        }

        loyaltyData = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("userLoyaltyData", UserLoyaltyDataResponse::class.java)
        } else {
            arguments?.getParcelable("userLoyaltyData")
        }

        placeName = arguments?.getString("placeName")

        mBinding.receiptBusinessName.text = placeName
        mBinding.receiptServiceRendered.text = valueOrNotFound(pointsData?.pointDetails)
        mBinding.loyaltyReceiptPointNameLabel.text = String.format("%s:", loyaltyData?.placeLoyalty?.pointName)
        mBinding.loyaltyReceiptPoints.text = String.format(Locale.getDefault(), "%d", pointsData?.points)
        // The text stays empty when there is no entry or the entry's date-time calendar is null.
        mBinding.receiptTransactionDate.text = pointsData?.getLoyaltyPointDateTimeCalendar()?.time?.let {
            dateFormat.format(it) }

        val costAmount = pointsData?.costAmount
        // The amount row shows only for a positive amount, formatted to two decimals: 12.5 shows
        // "$12.50". A null or 0.0 amount hides the container.
        if (costAmount != null && costAmount > 0.0) {
            mBinding.loyaltyReceiptAmount.text = String.format(Locale.getDefault(), "$%.2f", costAmount)
            mBinding.receiptAmountContainer.visibility = View.VISIBLE
        } else {
            mBinding.receiptAmountContainer.visibility = View.GONE
        }
    }

    companion object LoyaltyPointsDetailDialogFactory {
        /**
         * Create a new LoyaltyPointsDetailDialog instance.
         *
         * This is used to show the points detail of a single points entry.
         *
         * @param pointsData    The points data entry
         * @param loyaltyData   The user's loyalty data
         * @param placeName     The name of store or place associated with the points
         */
        fun newInstance(
            pointsData: UserPlaceLoyaltyPointsDataResponse?,
            loyaltyData: UserLoyaltyDataResponse?,
            placeName: String?
        ) = LoyaltyPointsDetailDialog().apply {
            // These keys must match the ones onViewCreated reads.
            arguments = Bundle().apply {
                putString("placeName", placeName)
                putParcelable("userLoyaltyData", loyaltyData)
                putParcelable("userPlaceLoyaltyPointsDataResponse", pointsData)
            }
        }
    }
}
