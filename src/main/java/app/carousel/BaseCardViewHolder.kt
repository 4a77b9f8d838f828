/*
 * Binds a carousel card's title, message, header image, colors and up to two call-to-action
 * buttons from a Content item. bind hands the first multiCardItems entry and the item's featured
 * pet to bindContent. bindContent rewrites the texts by content type through PetViewModel, picks a
 * remote or bundled image, applies colors parsed from the content and then binds the CTAs. bindCta
 * styles and labels each button. setCtaClickListener maps the CTA type to a private handler that
 * notifies the HomeItemListener and logs a tap for the carousel screen. HeaderCardViewHolder
 * overrides bind and runs this shared part first.
 */
package app.carousel

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.viewmodel.PetViewModel
import com.squareup.picasso.Picasso
import logging.Logger
import ui.adapters2.YouAdapter

// base class for VH's with image and text
abstract class BaseCardViewHolder(private val containerView: View, private val clickListener: YouAdapter.HomeItemListener, private val featured: Boolean) : RecyclerView.ViewHolder(containerView) {

    /**
     * Every view is looked up as nullable and used only through ?. calls, so a layout without one
     * of these ids just skips that part of the binding.
     */
    private val titleView = containerView.findViewById<TextView?>(R.id.card_item_title)
    private val imageView = containerView.findViewById<ImageView?>(R.id.card_image_item)
    private val placeholderView = containerView.findViewById<ImageView?>(R.id.card_image_placeholder)
    private val messageView = containerView.findViewById<TextView?>(R.id.card_item_message)
    private val mediaContainer = containerView.findViewById<LinearLayout?>(R.id.medicalDataContainer)
    private val secondaryCtaView = containerView.findViewById<TextView?>(R.id.secondaryCTA)
    private val mainCtaView = containerView.findViewById<TextView?>(R.id.mainCTA)

    /**
     * Gives the title a white shadow (radius 5, offset 1,1) only at a system font scale of 1.2 or
     * more, e.g. 1.3. At 1.0 or 1.15 it sets a zero-radius transparent shadow, so an earlier
     * shadow never lingers.
     */
    private fun applyShadow(view: TextView?, context: Context) {
        if (view == null) return
        view.apply {
            val fontScale = context.resources.configuration.fontScale.toDouble()
            if (fontScale >= 1.2) {
                // large font scale: add a light shadow to the title
                setShadowLayer(5f, 1f, 1f, Color.WHITE)
            } else {
                setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
            }
        }
    }

    // Shared function to bind content across all types
    open fun bind(item: YouItem?) {
        // A null item returns before touching any view, so a recycled holder keeps the previous
        // card's content. Only the first multiCardItems entry is shown; an empty list passes null
        // to bindContent, which then does nothing.
        if (item == null) return
        // common bindContent logic
        item.multiCardItems?.let { bindContent(it.firstOrNull(), item.featuredPet) }
    }

    /**
     * Does nothing when content is null. animal is the featured pet and feeds the insurance texts
     * and labels. The first incomplete profile, looked up separately, feeds the pet-card texts and
     * PETS_TAB labels.
     */
    fun bindContent(content: Content?, animal: Animal?) {
        // common bindContent logic
        if (content != null) {
            var title: CharSequence? = content.title
            var message: CharSequence? = content.shortContent
            var headerImage = content.headerImage

            // first incomplete profile is needed to decide ctaLabels and create dynamic texts
            val incompleteAnimal = PetViewModel.findFirstIncompleteProfile(containerView.context)
            // PET_CARD always replaces both texts. INSURANCE_CARD replaces each text only when the
            // formatted result is non-empty. FOOD_CARD and unsupported types keep the content's
            // own texts, the latter after a warning.
            when(content.type) {
                Content.Type.PET_CARD -> {
                    title = PetViewModel.getPetTitle(incompleteAnimal, content, featured)
                    message = PetViewModel.getPetShortContent(incompleteAnimal, content, featured)
                }
                Content.Type.INSURANCE_CARD -> {
                    val insuranceTitle = PetViewModel.getFormattedTitle(animal, content, featured)
                    if (insuranceTitle.isNotEmpty())
                        title = insuranceTitle

                    val insuranceShortContent = PetViewModel.getFormattedShortContent(animal, content, featured)
                    if (insuranceShortContent.isNotEmpty())
                        message = insuranceShortContent
                }
                Content.Type.FOOD_CARD -> run {
                   // none yet
                }
                else -> Logger.withTag("BaseCardVH").warn("BaseCardViewHolder - Unsupported type")
            }

            // decide which image to load
            if (headerImage.isNullOrEmpty()) {
                // default image
                imageView?.visibility = View.GONE
                // Each branch shows exactly one of the two image views, so a recycled holder never
                // displays a stale remote image alongside the placeholder.
                placeholderView?.visibility = View.VISIBLE
                placeholderView?.setImageResource(R.drawable.multi_card)
            } else {
                // headerImage from service
                imageView?.visibility = View.VISIBLE
                placeholderView?.visibility = View.GONE
                imageView?.let { Picasso.get().load(content.headerImage).into(it) }
            }

            titleView?.text = title
            messageView?.text = message
            // A null or empty message, including one produced by the type-specific texts above,
            // hides both the message and its container, which also hides the container's
            // background color.
            if (message.isNullOrEmpty()) {
                mediaContainer?.visibility = View.GONE
                messageView?.visibility = View.GONE
            } else {
                mediaContainer?.visibility = View.VISIBLE
                messageView?.visibility = View.VISIBLE
            }

            // Returns early without a context, leaving colors, CTAs, listeners and the title
            // shadow from any earlier binding unchanged.
            val appContext = containerView.context ?: return
            // Set the colors of text views / media container
            var color = ContextCompat.getColor(appContext, R.color.main_cta)
            // if the content has backgroundColor, get it
            content.backgroundColor?.let {
                // Color.parseColor accepts forms like "#FF8800" or "#80FF8800" and throws on
                // anything else. The exception goes to Crashlytics and color keeps the main_cta
                // default.
                if (it.isNotEmpty()) {
                    try {
                        color = Color.parseColor(content.backgroundColor)
                    } catch (e: Exception){
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            // if the color is present, set it as view bg, otherwise dont bother (previous color)
            content.backgroundColor?.let {
                // Runs whenever backgroundColor is non-null, so an empty or unparseable string
                // applies the main_cta default. A null value leaves the container's current
                // background as it is.
                mediaContainer?.setBackgroundColor(color)
            }

            // Set the color of the text views
            var textColor = ContextCompat.getColor(appContext, R.color.white)
            // if this content has textColor, get it
            content.textColor?.let {
                // Parsed the same way as the background, falling back to white. Unlike the
                // background, this color is applied to the title and message on every bind.
                if (it.isNotEmpty()) {
                    try {
                        textColor = Color.parseColor(content.textColor)
                    } catch (e: Exception){
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }

            // if textColor is present, set it, set white otherwise
            titleView?.setTextColor(textColor)
            messageView?.setTextColor(textColor)

            // The first CTA drives the main button and also the tap on the whole card. The second
            // drives the secondary button. Further entries are ignored. Without a first CTA the
            // main button is left untouched and the card tap is cleared; without a second CTA the
            // secondary button is hidden.
            containerView.setOnClickListener(null)
            secondaryCtaView?.visibility = View.GONE
            content.cta?.let {
                // main
                if(it.isNotEmpty()) {
                    val cta = it.first()
                    bindCta(cta, textColor, animal, incompleteAnimal, appContext, mainCtaView)
                    // The whole card gets the first CTA's listener. For a type that
                    // setCtaClickListener doesn't handle, the card keeps the null listener set
                    // above.
                    setCtaClickListener(cta, containerView, animal, incompleteAnimal, appContext)
                }
                // secondary
                if (it.size >= 2) {
                    bindCta(it[1], textColor, animal, incompleteAnimal, appContext, secondaryCtaView)
                }
            }

            applyShadow(titleView, appContext)
        }
    }

    /**
     * Styles, labels, shows and wires one CTA button. The main CTA passes through here before
     * bindContent puts the same kind of listener on the card.
     */
    private fun bindCta(cta: Cta, textColor: Int, animal: Animal?, incompleteAnimal: Animal?, appContext: Context, ctaView: TextView?) {
        var ctaText: CharSequence? = cta.title
        var color = textColor

        // cta color
        cta.textColor.let {
            // A null or empty CTA color falls back to the card's text color. An unparseable one is
            // recorded and also leaves that fallback, since color starts as textColor.
            if (cta.textColor.isNullOrEmpty())
                color = textColor
            else {
                try {
                    color = Color.parseColor(cta.textColor)
                } catch (e: Exception){
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
        ctaView?.setTextColor(color)

        ctaView?.text = ctaText.toString()
        ctaView?.visibility = View.VISIBLE

        // update cta label with dynamic value if needed
        when(cta.type){
            // INSURANCE labels come from the featured pet and PETS_TAB labels from the first
            // incomplete profile. WEBLINK, FOOD_GUIDE and FOOD_PURCHASE keep cta.title after a
            // warning, though they still get click handlers.
            Cta.Type.INSURANCE -> {
               ctaView?.text = PetViewModel.getFormattedCtaTitle(animal, cta, featured)
            }
            Cta.Type.PETS_TAB -> {
                ctaText = PetViewModel.getFormattedCtaLabel(incompleteAnimal, cta)
                ctaView?.text = ctaText.toString()
            }
            else -> Logger.warn("Unsupported type")
        }

        setCtaClickListener(cta, ctaView, animal, incompleteAnimal, appContext)
    }

    /**
     * Maps each supported CTA type to one handler on the given view. Any other type only logs, so
     * the view keeps whatever listener it already had.
     */
    private fun setCtaClickListener(cta: Cta, container: View?, animal: Animal?, incompleteAnimal: Animal?, appContext: Context) {
        when(cta.type){
            Cta.Type.INSURANCE -> {
                container?.setOnClickListener { onFindInsuranceClick(animal) }
            }
            Cta.Type.PETS_TAB -> {
                container?.setOnClickListener { onReviewProfileClick() }
            }
            Cta.Type.WEBLINK -> {
                container?.setOnClickListener { onWebLinkClick(cta) }
            }
            Cta.Type.FOOD_GUIDE -> {
                container?.setOnClickListener { onFoodGuideClick(appContext, animal) }
            }
            Cta.Type.FOOD_PURCHASE -> {
                container?.setOnClickListener { onPurchaseFoodClick(appContext, animal) }
            }
            else -> Logger.warn("Unsupported type")
        }
    }

    // ctas onClick
    private fun onFindInsuranceClick(animal: Animal?) {
        // Notifies the listener first and then logs the tap with the pet's insurance price
        // estimate as a string. The price is an empty string when the pet, its additional data or
        // the estimate is null.
        clickListener.onInsuranceClick(animal, AnalyticsScreen.YOU_TAB_CAROUSEL)
        val details = mapOf("price" to (animal?.additionalData?.insurancePriceEstimate?.toString() ?: ""))
        FirebaseAnalyticsHelper.logTrackedEventWithParams(
            AnalyticsAction.TAP,
            "findInsurancePlan",
            AnalyticsScreen.YOU_TAB_CAROUSEL,
            details
        )
    }

    private fun onReviewProfileClick() {
        clickListener.onPetsTabClick()
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "reviewProfile",
            AnalyticsScreen.YOU_TAB_CAROUSEL,
        )
    }

    private fun onWebLinkClick(cta: Cta) {
        clickListener.onLinkClick(cta.url)
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "webLink",
            AnalyticsScreen.YOU_TAB_CAROUSEL
        )
    }

    private fun onFoodGuideClick(appContext: Context, animal: Animal?) {
        val params = Bundle()
        // Both food handlers log first, with the user's session count from shared preferences in a
        // Bundle, and only then notify the listener. This is the reverse of the other handlers.
        params.putInt("session", SharedPreferencesUtil.getUserSessionCount(appContext))
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "foodGuide",
            AnalyticsScreen.YOU_TAB_CAROUSEL,
            params
        )
        clickListener.onFoodGuideClick(animal, AnalyticsScreen.YOU_TAB_CAROUSEL)
    }

    private fun onPurchaseFoodClick(appContext: Context, animal: Animal?) {
        val params = Bundle()
        params.putInt("session", SharedPreferencesUtil.getUserSessionCount(appContext))
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "purchaseFood",
            AnalyticsScreen.YOU_TAB_CAROUSEL,
            params
        )
        clickListener.onFoodPurchaseClick(animal, AnalyticsScreen.YOU_TAB_CAROUSEL)
    }
}
