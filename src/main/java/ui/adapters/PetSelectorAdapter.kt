/*
 * Shows a list of Animal items and, when addPetVisible is set, one trailing add-pet cell, using
 * SelectableAdapter's single-selection state. setPets replaces the list and redraws it.
 * selectAnimal and selectAnimalById find a row by animalId and hand its index to select, and
 * selectedAnimal reads back a selected index that falls inside pets. Binding loads a thumbnail
 * through Picasso or falls back to a species icon. The add-pet cell forwards its clicks to
 * OnAddPetClickListener, and the selection border is applied through applySelectionStyle.
 */
package ui.adapters

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsScreen
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.ImageLinks
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import logging.Logger

class PetSelectorAdapter(
    private val onAddPetClickListener: OnAddPetClickListener?,
    eventLocation: AnalyticsScreen
) : SelectableAdapter<PetSelectorAdapter.PetViewHolder>(eventLocation) {
    private var pets: MutableList<Animal> = ArrayList()
    private var addPetVisible = true

    /**
     * This does not notify the adapter, so the item count and view types change only at the next
     * redraw, for example the next setPets.
     */
    fun setAddPetVisible(visible: Boolean) {
        this.addPetVisible = visible
    }

    /**
     * Set the list of pets to display
     */
    fun setPets(pets: MutableList<Animal>?) {
        // A null list becomes an empty one. The given list is stored as it is, so pets.set in
        // selectAnimal writes into the caller's list.
        this.pets = pets ?: ArrayList()
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        // Indices below pets.size are pets, and index pets.size is the add-pet cell. For example,
        // with 3 pets and the add-pet cell visible, the count is 4: positions 0 to 2 are PET_ITEM
        // and position 3 is ADD_PET.
        return if (position < pets.size) {
            ViewType.PET_ITEM.ordinal
        } else if (addPetVisible) {
            ViewType.ADD_PET.ordinal
        } else ViewType.PET_ITEM.ordinal
    }

    override fun getItemCount(): Int {
        val itemCount = pets.size
        // Optionally add the add pet button
        return if (addPetVisible) itemCount + 1 else itemCount
    }

    /**
     * Get the selected animal, or null if none selected or add pet is selected
     */
    val selectedAnimal: Animal?
        get() {
            var animal: Animal? = null
            // The loop keeps the last selected index that lies inside pets. If the selection sits
            // on the add-pet index, which equals pets.size, the result is null.
            for (selectedPosition in selectedPositions) {
                if (selectedPosition < pets.size) {
                    animal = pets.get(selectedPosition)
                }
            }

            return animal
        }

    /**
     * A selected item gets a main_cta border of pet_list_selected_border width. An unselected item
     * gets a zero-width border. Alpha is 1 in both cases, so only the border marks the selection.
     */
    override fun applySelectionStyle(view: View, isSelected: Boolean) {
        val petImage = view.findViewById<CircleImageView>(R.id.petImage)

        if (isSelected) {
            petImage.setAlpha(1f)
            petImage.setBorderColor(ContextCompat.getColor(petImage.getContext(), R.color.main_cta))
            petImage.setBorderWidth(
                petImage.getResources().getDimensionPixelSize(R.dimen.pet_list_selected_border)
            )
            petImage.setBorderOverlay(true)
            petImage.getAnimation()
        } else {
            petImage.setAlpha(1f)
            petImage.setBorderWidth(0)
            petImage.setBorderOverlay(true)
        }
    }

    /**
     * Both view types inflate the same layout. onBindViewHolder decides which inner layout is
     * shown.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PetViewHolder {
        val view =
            LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_holder_pet_selector_item, viewGroup, false)

        return PetViewHolder(view)
    }

    override fun onBindViewHolder(holder: PetViewHolder, position: Int) {
        // The base class attaches the click-to-select listener and applies the selection style for
        // the holder's absolute position.
        super.onBindViewHolder(holder, position)

        // getItemViewType returns ordinals, so the ordinal indexes straight back into
        // ViewType.entries.
        val viewType = ViewType.entries.get(holder.getItemViewType())
        // The pet branch never resets the two layouts' visibility. Keeping holders out of
        // recycling stops an add-pet holder's hidden image layout from reappearing in a pet row.
        holder.setIsRecyclable(false)
        if (viewType == ViewType.PET_ITEM) {
            val animal: Animal = pets.get(position)

            val imageLinks: ImageLinks? = animal.image

            val petImageUrl = if ((imageLinks == null)) null else imageLinks.thumbnailURL
            // The thumbnail URL is stored as the view tag and loaded with a placeholder. A missing
            // or empty URL shows the species icon from PetViewModel instead.
            if (petImageUrl != null && !TextUtils.isEmpty(petImageUrl)) {
                holder.petImage.setTag(petImageUrl)
                Picasso.get().load(petImageUrl).placeholder(R.drawable.ic_placeholder_pet_image)
                    .into(holder.petImage)
            } else {
                val placeholderId = PetViewModel.getSpeciesIconRes(animal.species)
                holder.petImage.setImageResource(placeholderId)
            }

            holder.petName.setText(animal.fullName())
            holder.itemView.setTooltipText(animal.fullName())
        } else {
            holder.addPetLayout.setVisibility(View.VISIBLE)
            holder.petImageLayout.setVisibility(View.GONE)
            // This handler does nothing when no OnAddPetClickListener was given.
            holder.addPetLayout.setOnClickListener { v: View? -> handleAddPetClick(v) }

            holder.itemView.setTooltipText("Add Pet")
        }
    }

    private fun handleAddPetClick(v: View?) {
        if (onAddPetClickListener != null) {
            onAddPetClickListener.onAddPetClick()
        }
    }

    /** Select an animal in the adapter by [Animal]  */
    fun selectAnimal(animalToSelect: Animal?, syncAnimal: Boolean = false): Int {
        // Returns -1 for a null animal or when no stored animal has the same animalId. Otherwise
        // it returns the matching index.
        if (animalToSelect == null) {
            return -1
        }

        for (i in pets.indices) {
            val animal = pets.get(i)
            if (animalToSelect.animalId == animal.animalId) {
                // With syncAnimal set, the passed instance replaces the stored one and only that
                // row is rebound.
                if (syncAnimal) {
                    pets.set(i, animalToSelect)
                    notifyItemChanged(i)
                }

                // select returns false when the position is already ACTIVE or is not tracked. The
                // index is returned either way, and the result is only logged.
                val selected = this.select(i)
                Logger.Companion.tag("PETX-718")
                    .log("selectAnimal: animalId=" + animalToSelect.animalId + ", position=" + i + ", select()=" + selected)
                return i
            }
        }

        return -1
    }

    /** Select an animal in the adapter by #animalId  */
    fun selectAnimalById(animalId: Long?): Int {
        // A null or negative id returns -1 without scanning. Unlike selectAnimal, this never
        // replaces the stored animal and ignores select's result.
        if (animalId != null && animalId >= 0) {
            for (i in pets.indices) {
                val animal = pets.get(i)
                if (animalId == animal.animalId) {
                    this.select(i)
                    return i
                }
            }
        }

        return -1
    }

    interface OnAddPetClickListener {
        fun onAddPetClick()
    }

    /**
     * Every inflated item contains both the image layout and the add-pet layout, so all four
     * lookups apply to both view types.
     */
    inner class PetViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val petImageLayout = v.findViewById<RelativeLayout>(R.id.pet_image_layout)
        val addPetLayout = v.findViewById<LinearLayout>(R.id.add_pet_layout)
        val petImage = v.findViewById<CircleImageView>(R.id.petImage)
        val petName = v.findViewById<TextView>(R.id.petName)
    }

    enum class ViewType {
        ADD_PET, PET_ITEM
    }
}
