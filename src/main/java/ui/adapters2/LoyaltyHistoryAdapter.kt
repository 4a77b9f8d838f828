/*
 * Shows a place's loyalty points history in a RecyclerView using three kinds of rows. The row list
 * is built once in init from the constructor's points, with one extra row made from null placed
 * first. Each row's isLoyalty and isHeader flags choose its view type, and onCreateViewHolder
 * builds a holder to match. On bind, only loyalty rows and point rows receive data; header rows
 * stay as they were inflated.
 */
package ui.adapters2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyGroupHeaderBinding
import app.binding.LoyaltyHistoryItemBinding
import app.carousel.LoyaltyRow
import app.carousel.LoyaltyViewHolder
import app.carousel.PlainViewHolder
import app.carousel.PointHistoryViewHolder
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse

class LoyaltyHistoryAdapter(
    private val context: Context,
    userPlaceLoyaltyPoints: List<UserPlaceLoyaltyPointsDataResponse>,
    private val loyalty: UserLoyaltyDataResponse?,
    private val placeName: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This starts empty and is replaced by init, which runs after this initializer, so rows is
     * filled before RecyclerView first asks for a count.
     */
    private var rows: List<LoyaltyRow> = ArrayList()

    /**
     * For example, three responses give four rows: the leading null-based row, then one row per
     * response in source order.
     */
    private fun buildRows(source: List<UserPlaceLoyaltyPointsDataResponse>): List<LoyaltyRow> {
        val list: MutableList<LoyaltyRow> = ArrayList()
        list.add(LoyaltyRow(null))
        for (response in source) {
            list.add(LoyaltyRow(response))
        }
        return list
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    /**
     * isLoyalty is checked before isHeader, so a row with both flags set gets type 2.
     */
    override fun getItemViewType(position: Int): Int {
        val row = rows[position]
        if (row.isLoyalty) {
            return 2
        }
        return if (row.isHeader) {
            0
        } else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (row.isLoyalty) {
            (holder as LoyaltyViewHolder).bindHistory(rows[position])
            return
        }
        if (!row.isHeader) {
            (holder as PointHistoryViewHolder).bind(row.response)
        }
    }

    /**
     * Each type gets its own holder. Type 1 gets a point history holder that also receives
     * context, loyalty and placeName. Type 2 gets a loyalty holder given loyalty's placeLoyalty,
     * which is null when loyalty is null. Type 0, and any other value, gets a plain header view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val itemBinding = LoyaltyHistoryItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                PointHistoryViewHolder(context, itemBinding, loyalty, placeName)
            }

            2 -> {
                val binding = LoyaltyGroupHeaderBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                LoyaltyViewHolder(
                    binding, loyalty?.placeLoyalty
                )
            }

            else -> {
                val headerView: View = LayoutInflater
                    .from(parent.context)
                    .inflate(R.layout.loyalty_history_group_header, parent, false)
                PlainViewHolder(headerView)
            }
        }
    }

    companion object {
        const val SPAN_SIZE: Int = 8
    }

    init {
        rows = buildRows(userPlaceLoyaltyPoints)
    }
}
