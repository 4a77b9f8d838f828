package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleCardChipFilterContentBinding
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.viewmodel.HomeViewModel

/**
 * Row of category chips above the article carousel. One chip is checked at a time; the one the
 * view model last selected starts checked, or "All" when there is none.
 */
class FilterChipAdapter(
    private val filters: List<Content.ContentCategory>,
    viewModel: HomeViewModel?,
    private val onCategorySelected: (Content.ContentCategory) -> Unit
) : RecyclerView.Adapter<FilterChipAdapter.ChipViewHolder>() {

    private var selectedCategory: Content.ContentCategory =
        viewModel?.selectedFilterChipLiveData?.value ?: Content.ContentCategory.DEFAULT_ALL

    inner class ChipViewHolder(val binding: ArticleCardChipFilterContentBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Checks the chip of [category]. Returns false, changing nothing, when no chip shows it.
     */
    fun selectCategory(category: Content.ContentCategory): Boolean {
        if (!filters.contains(category)) return false
        selectedCategory = category
        notifyDataSetChanged()
        return true
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        return ChipViewHolder(
            ArticleCardChipFilterContentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val category = filters[position]
        val chip = holder.binding.root
        chip.text = category.filterName
        chip.isCheckable = true
        chip.isChecked = category == selectedCategory
        chip.setOnClickListener {
            selectCategory(category)
            onCategorySelected(category)
        }
    }

    override fun getItemCount(): Int = filters.size
}
