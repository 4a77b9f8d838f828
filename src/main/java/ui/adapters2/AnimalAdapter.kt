/*
 * Shows a list of Animal records as rows with a photo, full name and optional breed, and reports
 * row taps to an OnAnimalClickListener. setAnimals swaps the whole list and redraws every row.
 * onBindViewHolder goes through bindAnimal to the holder's bind, which stores the animal so the
 * click handler set once in the holder's init can report whichever animal the row currently shows.
 */
package ui.adapters2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.CompletePetProfileListItemBinding
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.squareup.picasso.Picasso

class AnimalAdapter(
        private var animals: List<Animal>,
        val clickListener: OnAnimalClickListener
) : RecyclerView.Adapter<AnimalAdapter.AnimalViewHolder>() {

    fun setAnimals(newAnimals: List<Animal>) {
        animals = newAnimals
        notifyDataSetChanged()
    }

    inner class AnimalViewHolder(private val binding: CompletePetProfileListItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Set on each bind and read by the row click handler; while it is null, taps do nothing.
         */
        private var animal: Animal? = null

        init {
            binding.root.setOnClickListener {
                animal?.let {
                    clickListener.onAnimalClick(it)
                }
            }
        }

        fun bind(animal: Animal?) {
            this.animal = animal
            // A null animal clears the stored animal so taps are ignored, but the views keep
            // whatever the previous bind put there.
            if (animal == null) return
            val thumbnailURL = animal.image?.thumbnailURL
            if (!thumbnailURL.isNullOrEmpty()) {
                Picasso.get().load(thumbnailURL).into(binding.petPhoto)
            } else {
                // Cancelling first stops a load started by an earlier bind of this recycled view
                // from finishing later and overwriting the placeholder.
                Picasso.get().cancelRequest(binding.petPhoto)
                binding.petPhoto.setImageDrawable(ContextCompat.getDrawable(binding.root.context, R.drawable.ic_animal_placeholder))
            }

            binding.petNameText.text = animal.fullName()
            // When breed is null or empty the breed text is hidden with GONE rather than left
            // blank, so the row closes up that space.
            when {
                !animal.breed.isNullOrEmpty() -> {
                    binding.breedText.text = animal.breed
                    binding.breedText.visibility = View.VISIBLE
                }
                else -> binding.breedText.visibility = View.GONE
            }

        }
    }

    fun bindAnimal(holder: AnimalViewHolder, position: Int) {
        val animal = animals[position]
        holder.bind(animal)
    }

    override fun onBindViewHolder(holder: AnimalViewHolder, position: Int) {
        bindAnimal(holder, position)
    }

    override fun getItemCount(): Int {
        return animals.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnimalViewHolder {
        return AnimalViewHolder(CompletePetProfileListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    interface OnAnimalClickListener {
        fun onAnimalClick(animal: Animal)
    }
}
