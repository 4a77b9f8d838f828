/*
 * Binds a home-feed item into an optional header and a horizontal card carousel. The first bind
 * with cards creates a ContentCardAdapter and keeps it in a field. Later binds reuse that adapter
 * through replaceItems while the RecyclerView still has an adapter attached, and otherwise build
 * and attach a new one.
 */
package com.galmezo.petpartner.view.viewholders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemYouContentCarouselBinding
import com.galmezo.petpartner.data.models.response.YouItem
import ui.adapters2.ContentCardAdapter
import ui.adapters2.YouAdapter

class MultiCardViewHolder(
    private val binding: ItemYouContentCarouselBinding,
    private val clickListener: YouAdapter.HomeItemListener,
    private val isFeatured: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    private var adapter: ContentCardAdapter? = null

    fun bindData(youItem: YouItem, context: Context? = null) {
        val ctx = context ?: binding.recyclerView.context
        if (youItem.headerTitle.isNullOrEmpty()) {
            binding.header.visibility = View.GONE
        } else {
            binding.header.visibility = View.VISIBLE
            binding.header.text = youItem.headerTitle
        }

        val contentList = youItem.multiCardItems
        if (contentList != null) {
            // A new layout manager is set on every bind that has cards, so the width rule reads
            // the current network flag.
            binding.recyclerView.layoutManager = MultiCardLayoutManager(ctx)
            // The stored adapter is reused only while one is attached; otherwise the elvis branch
            // creates, stores and attaches a fresh adapter.
            adapter?.takeIf { binding.recyclerView.adapter != null }?.let {
                it.replaceItems(contentList.toMutableList())
            } ?: ContentCardAdapter(contentList.toMutableList(), clickListener, youItem.featuredPet, isFeatured).let {
                adapter = it
                binding.recyclerView.adapter = it
            }
        }
    }
}
