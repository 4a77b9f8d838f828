/*
 * Fills an insurance promotion banner. Without a pet it shows the generic title and message with a
 * bundled education image. With a pet it appends the pet's name, and optionally a price tag, to
 * the title and loads the pet's photo through Picasso with a paw placeholder. In both cases a CTA
 * tap reaches onInsuranceBannerClick, but only when a click listener was supplied.
 */
package app.carousel

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.squareup.picasso.Picasso
import ui.adapters2.YouAdapter

class PetInsuranceBannerViewHolder(view: View, private val clickListener: YouAdapter.HomeItemListener?, private val showPriceTag: Boolean) : RecyclerView.ViewHolder(view) {
    private val titleView = view.findViewById<TextView>(R.id.bannerTitleTextView)
    private val ctaView = view.findViewById<TextView>(R.id.ctaButton)
    private val messageView = view.findViewById<TextView>(R.id.bannerMessageTextView)
    private val imageView = view.findViewById<ImageView>(R.id.bannerImageView)

    fun bindAnimal(animal: Animal?, context: Context? = null) {
        // An explicit context overrides the title view's own, and both string resources are read
        // from it.
        val ctx = context ?: titleView.context
        val title = ctx?.getString(R.string.discover_insurance_title)
        val message = ctx?.getString(R.string.discover_insurance_message)

        if (animal == null) {
            titleView.text = title
            messageView.text = message

            // Cancels any Picasso load still pending for this ImageView from an earlier pet, so
            // that load cannot replace the education image when it finishes.
            Picasso.get().cancelRequest(imageView)
            imageView.setImageResource(R.drawable.ic_insurance_education)

            // The CTA gets a listener only when a click listener exists. Both branches end in
            // onInsuranceBannerClick.
            clickListener?.let {
                ctaView.setOnClickListener { onDiscoverPrimaryClick() }
            }
        } else {
            // With firstName "Rex" the suffix is " for Rex". The price tag is appended directly
            // after the name, only when showPriceTag is true and the tag is non-empty.
            val forPetNamePrice = if (!showPriceTag) {
                " for " + animal.firstName
            } else if (animal.additionalData != null && !animal.additionalData?.formattedPriceTag.isNullOrEmpty()) {
                " for " + animal.firstName + animal.additionalData?.formattedPriceTag
            } else {
                " for " + animal.firstName
            }

            titleView.text = title + forPetNamePrice
            messageView.text = message

            clickListener?.let {
                ctaView.setOnClickListener { onDiscoverSecondaryClick() }
            }

            val imageUrl: String? = animal.image?.squareHighResURL

            if (!imageUrl.isNullOrEmpty() && imageUrl.length > 0) {
                Picasso
                    .get()
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_paw)
                    .into(imageView)
            } else {
                imageView.setImageResource(R.drawable.ic_paw)
            }
        }
    }

    // cta click handlers
    private fun onDiscoverPrimaryClick() { clickListener?.onInsuranceBannerClick() }
    private fun onDiscoverSecondaryClick() { clickListener?.onInsuranceBannerClick() }
}
