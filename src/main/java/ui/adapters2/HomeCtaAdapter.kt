/*
 * Shows a fixed list of Cta items as action cards. Every holder is built from
 * ActionCarouselCardBinding with the shared listener and showDetails flag, and at bind time it
 * receives the Cta at its position together with the same youItem. The list is set once at
 * construction, and no method replaces it.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.response.YouItem
import app.binding.ActionCarouselCardBinding

/**
 * Adapter for displaying CTA objects in cards
 */
class HomeCtaAdapter(
    mData: List<Cta>,
    private val homeItemListener: YouAdapter.HomeItemListener,
    private val youItem: YouItem,
    private val showDetails: Boolean
) : RecyclerView.Adapter<CtaCarouselViewHolder>() {
    private var items = mData

    /**
     * Bind item to the @[CtaCarouselViewHolder] view
     * @param holder the @[CtaCarouselViewHolder] to bind
     * @param position the index of Item in data to bind
     */
    fun bindItem(holder: CtaCarouselViewHolder, position: Int) {
        holder.bind(items.get(position), youItem)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): CtaCarouselViewHolder {
        val binding = ActionCarouselCardBinding.inflate(
            LayoutInflater.from(viewGroup.getContext()),
            viewGroup,
            false
        )
        return CtaCarouselViewHolder(binding, homeItemListener, showDetails)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * View types are Cta type ordinals, with a null type counted as WEBLINK. onCreateViewHolder
     * ignores the type, so view types only separate RecyclerView's recycling pools.
     */
    override fun getItemViewType(position: Int): Int {
        val type = items.get(position)!!.type
        return if (type != null) type.ordinal else Cta.Type.WEBLINK.ordinal
    }

    override fun onBindViewHolder(holder: CtaCarouselViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
