/*
 * Lists Breed items as checkable rows for a breed picker and sends taps to a BreedSearchSheet.
 * setBreeds replaces the list and redraws all rows. Each bind sets the name, the checked state
 * from breed.isSelected and a click handler holding that row's breed.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.BreedPickerItemBinding
import app.sheets.BreedSearchSheet
import com.galmezo.petpartner.data.models.response.Breed

class BreedAdapter(
    private var breeds: List<Breed>,
    private var listener: BreedSearchSheet?
) : RecyclerView.Adapter<BreedAdapter.BreedViewHolder>() {

    interface OnBreedSelectedListener {
        fun onBreedSelected(breed: Breed)
    }

    fun setBreeds(updatedList: List<Breed>) {
        breeds = updatedList
        notifyDataSetChanged()
    }

    inner class BreedViewHolder(val binding: BreedPickerItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    fun bindBreed(holder: BreedViewHolder, position: Int) {
        val breed = breeds[position]
        holder.binding.breedName.text = breed.name
        /**
         * The listener is nullable, so with a null sheet taps do nothing; the handler is set again
         * on every bind so a recycled row reports its current breed.
         */
        holder.itemView.setOnClickListener { listener?.onBreedSelected(breed) }
        /**
         * The check mark reflects isSelected at bind time, so it changes on screen only after the
         * row is bound again, for example through setBreeds.
         */
        holder.binding.breedName.isChecked = breed.isSelected
    }

    override fun onBindViewHolder(holder: BreedViewHolder, position: Int) {
        bindBreed(holder, position)
    }

    override fun getItemCount(): Int {
        return breeds.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BreedViewHolder {
        return BreedViewHolder(BreedPickerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
