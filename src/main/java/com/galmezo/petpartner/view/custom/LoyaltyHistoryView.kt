/*
 * LinearLayout that hosts a RecyclerView of loyalty history rows. The programmatic constructor
 * stores the loyalty data and the filter query; the XML constructors leave both null, so the
 * adapter then receives null data and an empty filter. Each showHistory call builds a new layout
 * manager and adapter, replacing any list shown before.
 */
package com.galmezo.petpartner.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyHistoryBinding
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse
import com.galmezo.petpartner.data.models.UserPlaceLoyaltyPointsDataResponse
import ui.adapters2.LoyaltyHistoryAdapter

class LoyaltyHistoryView : LinearLayout {

    private var adapter: LoyaltyHistoryAdapter? = null
    private lateinit var binding: LoyaltyHistoryBinding
    private var loyaltyData: UserLoyaltyDataResponse? = null
    private var filterQuery: String? = null

    constructor(
        context: Context?,
        loyaltyData: UserLoyaltyDataResponse?,
        filterQuery: String?
    ) : super(context) {
        this.filterQuery = filterQuery
        this.loyaltyData = loyaltyData
        initBinding()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initBinding()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        initBinding()
    }

    private fun initBinding() {
        binding = LoyaltyHistoryBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun showHistory(userPlaceLoyaltyPointsList: List<UserPlaceLoyaltyPointsDataResponse>) {
        // Not fixed size, so changes to the items can resize the list.
        binding.loyaltyHistoryList.setHasFixedSize(false)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.loyaltyHistoryList.layoutManager = layoutManager
        adapter = LoyaltyHistoryAdapter(
            context,
            userPlaceLoyaltyPointsList,
            loyaltyData,
            this.filterQuery ?: ""
        )
        binding.loyaltyHistoryList.adapter = adapter
    }

}
