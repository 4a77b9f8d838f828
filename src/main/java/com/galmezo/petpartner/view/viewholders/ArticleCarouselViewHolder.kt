/*
 * Binds a home-feed item into a header and a horizontal article carousel, with an optional row of
 * filter chips above it. Each bind builds a new ContentFilterAdapter from the item's cards. When
 * the item has filters, a chip adapter's callback records the tapped category, narrows the content
 * adapter and passes the tap on to the listener. The carousel gets a new
 * ArticleCarouselLayoutManager on every bind, so child widths follow the current network flag.
 */
package com.galmezo.petpartner.view.viewholders

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.viewmodel.HomeViewModel
import ui.adapters2.ContentFilterAdapter
import ui.adapters2.FilterChipAdapter
import ui.adapters2.YouAdapter

class ArticleCarouselViewHolder(
    view: View,
    private val clickListener: YouAdapter.HomeItemListener,
    private val viewModel: HomeViewModel?
) : RecyclerView.ViewHolder(view) {

    /**
     * Written by the chip callback on each tap.
     */
    private var selectedCategory: Content.ContentCategory? = null

    private val articleCardRecyclerView: RecyclerView? = view.findViewById(R.id.article_card_recyclerview)
    private val filterRecyclerView: RecyclerView? = view.findViewById(R.id.filter)
    private val headerTextView: TextView? = view.findViewById(R.id.header)

    fun bindData(youItem: YouItem, context: Context? = null) {
        // Falls back to the carousel's own context; this stays null when the layout has no
        // carousel view.
        val ctx = context ?: articleCardRecyclerView?.context
        headerTextView?.text = youItem.headerTitle

        val contentList = youItem.multiCardItems
        // With no cards nothing is rebound, so recycled views keep whatever adapters they had
        // before.
        if (contentList != null) {
            val contentAdapter = ContentFilterAdapter(contentList.toMutableList(), clickListener)
            val filters = youItem.articleFilters ?: emptyList()
            if (filters.isNotEmpty()) {
                filterRecyclerView?.visibility = View.VISIBLE
                val filterAdapter = FilterChipAdapter(filters, viewModel) { category ->
                    selectedCategory = category
                    contentAdapter.filterByCategory(category)
                    clickListener.onCategoryClick(category)
                }
                // Applies the view model's currently selected chip at bind time, so a recycled row
                // stays filtered; null is passed when there is no view model or no selection.
                contentAdapter.filterByCategory(viewModel?.selectedFilterChipLiveData?.value)
                filterRecyclerView?.adapter = filterAdapter
            } else {
                // The hidden row keeps any adapter set on an earlier bind.
                filterRecyclerView?.visibility = View.GONE
            }
            articleCardRecyclerView?.layoutManager = ArticleCarouselLayoutManager(ctx)
            articleCardRecyclerView?.adapter = contentAdapter
        }
    }
}
