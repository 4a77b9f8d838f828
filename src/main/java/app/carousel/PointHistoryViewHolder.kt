/*
 * Binds one entry of a place's points history: description, date, points change, money spent, or,
 * for point type 4, a group header carrying expiration text. bind stores the entry and refreshes
 * the views. Tapping the row opens a detail dialog built from the last bound entry, plus the
 * loyalty data and place name passed in at construction. The context must be an AppCompatActivity,
 * since the dialog is shown through its support fragment manager.
 */
package app.carousel

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import app.binding.LoyaltyHistoryItemBinding
import app.dialog.LoyaltyPointsDetailDialog
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class PointHistoryViewHolder(
    private val context: Context,
    private val binding: LoyaltyHistoryItemBinding,
    private val loyaltyData: UserLoyaltyDataResponse?,
    private val placeName: String,
) : RecyclerView.ViewHolder(binding.root) {
    /**
     * Each tap creates a new dialog and replaces this reference.
     */
    private var selectedReceipt: LoyaltyPointsDetailDialog? = null
    private var pointsData: UserPlaceLoyaltyPointsDataResponse? = null
    /**
     * Built once per holder: short English month name, day and four-digit year, in the device's
     * time zone at construction.
     */
    private val dateFormat = createDateFormat()

    init {
        setupClickListener()
    }

    private fun textOrDefault(text: String?): String {
        // Null and empty text both fall back to the same message.
        return if (text.isNullOrEmpty()) "Point Details Not Found" else text
    }

    private fun setupClickListener() {
        binding.root.setOnClickListener {
            showReceiptDialog()
        }
    }

    /**
     * Reads pointsData at tap time, so the dialog reflects the most recent bind.
     */
    private fun showReceiptDialog() {
        selectedReceipt = LoyaltyPointsDetailDialog.newInstance(
            pointsData,
            loyaltyData,
            placeName,
        )
        selectedReceipt?.show(
            ((context) as AppCompatActivity).supportFragmentManager,
            "LoyaltyHistoryReceiptDialogFragment"
        )
    }

    private fun bindDetails() {
        // Binding null updates nothing, so the views keep the previous entry's contents.
        pointsData?.let {
            binding.name.text = textOrDefault(pointsData?.pointDetails)
            binding.date.text =
                pointsData?.getLoyaltyPointDateTimeCalendar()?.time?.let { date -> dateFormat.format(date) }

            // Zero counts as a gain. The colour carries the sign while the text shows the absolute
            // value; for example, -1500 appears as "1,500" in loyalty_red_3.
            if ((pointsData?.points ?: 0) >= 0) {
                binding.cost.setTextColor(ContextCompat.getColor(context, R.color.main_cta))
            } else {
                binding.cost.setTextColor(ContextCompat.getColor(context, R.color.loyalty_red_3))

            }
            binding.cost.text =
                String.format(Locale.getDefault(), "%,d", abs(pointsData?.points ?: 0))

            // hide money spent if it is zero or less
            val moneySpent = pointsData?.costAmount
            // Money is shown only when strictly positive; for example, 12.5 becomes "$12.50".
            // Null, zero and negative amounts hide the field.
            if (moneySpent != null && !(moneySpent <= 0.0)) {
                binding.moneyCost.text = String.format(Locale.getDefault(), "\$%.2f", moneySpent)
                binding.moneyCost.visibility = View.VISIBLE

            } else {
                binding.moneyCost.visibility = View.GONE
            }
            // point type 4 is shown as a group header with the expiration text
            if (pointsData?.pointType == 4) {
                // Both branches set both layouts' visibility, so a recycled holder never shows the
                // wrong layout from an earlier entry.
                binding.groupHeaderView.visibility = View.VISIBLE
                binding.historyItemLayout.visibility = View.GONE
                binding.groupHeaderText.text = pointsData?.getExpiration()
            } else {
                binding.groupHeaderView.visibility = View.GONE
                binding.historyItemLayout.visibility = View.VISIBLE
            }
        }
    }

    private fun createDateFormat(): SimpleDateFormat {
        val format = SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH)
        format.timeZone = Calendar.getInstance().timeZone
        return format
    }

    fun bind(pointsData: UserPlaceLoyaltyPointsDataResponse?) {
        this.pointsData = pointsData
        bindDetails()
    }

}
