/*
 * Binds one call-to-action chip in a carousel. It sets the chip's text color, label and an
 * optional custom background, then picks a click handler from the CTA's type. Each handler logs an
 * analytics tap tagged with the action-carousel screen before it forwards to the adapter's
 * HomeItemListener, so tracking happens on tap, not on bind. Holders are reused across items, so
 * every bind resets the background from the cached default and either sets or clears the chip's
 * click listener. includeDetails matters only for insurance CTAs, whose label is rebuilt from the
 * featured pet.
 */
package ui.adapters2

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.ActionCarouselCardBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.home.Cta
import com.galmezo.petpartner.data.models.response.YouItem
import com.galmezo.petpartner.viewmodel.PetViewModel

class CtaCarouselViewHolder(
    private val binding: ActionCarouselCardBinding,
    private val clickListener: YouAdapter.HomeItemListener,
    private val includeDetails: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Captured once at construction, before any bind can change the chip, so it holds the layout's
     * own background. bind restores it first, so a recycled chip that showed one CTA's custom
     * color doesn't keep that color for a CTA without one.
     */
    private val defaultChipBackground: ColorStateList? = binding.chip.chipBackgroundColor

    fun bind(cta: Cta, youItem: YouItem) {
        val context = binding.root.context ?: return

        // White text on the chip
        val whiteColor = ContextCompat.getColor(context, R.color.white)
        binding.chip.setTextColor(whiteColor)

        // Set up the chip's label
        binding.chip.text = cta.title

        // Apply background color from Cta if available
        binding.chip.chipBackgroundColor = defaultChipBackground
        // A null or empty string skips parsing and leaves the restored default. Color.parseColor
        // accepts forms such as "#336699" or "#80336699" and throws IllegalArgumentException on
        // anything it can't read. That exception is caught and reported to Crashlytics, so a bad
        // value never stops the bind.
        cta.backgroundColor?.let { bgColor ->
            if (bgColor.isNotEmpty()) {
                try {
                    val parsedColor = Color.parseColor(bgColor)
                    // ColorStateList.valueOf wraps one color for all states, so pressed, checked
                    // and normal chips all show the same parsed background.
                    binding.chip.chipBackgroundColor = ColorStateList.valueOf(parsedColor)
                } catch (e: Exception) {
                    // If color parsing fails, the chip keeps its default background
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }

        // Each branch logs a tap under its own event name for ACTION_CAROUSEL, then forwards to
        // the listener. Types not listed fall to else and have their click listener cleared.
        when (cta.type) {
            Cta.Type.INSURANCE -> {
                // Overwrites the plain cta.title set above with a label built from the featured
                // pet, the CTA and includeDetails. Every other type keeps cta.title as its text.
                binding.chip.text = PetViewModel.getFormattedCtaTitle(youItem.featuredPet, cta, includeDetails)
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "insuranceGuide", AnalyticsScreen.ACTION_CAROUSEL)
                    // Passes only the featured pet, while the request-appointment branch below
                    // passes the whole youItem.
                    clickListener.onInsuranceClick(youItem.featuredPet, AnalyticsScreen.ACTION_CAROUSEL)
                }
            }

            Cta.Type.REQUEST_APPOINTMENT -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "requestAppt", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onActionSelected(youItem, AnalyticsScreen.ACTION_CAROUSEL)
                }
            }

            Cta.Type.PETS_TAB -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "reviewPetInfo", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onPetsTabClick()
                }
            }

            Cta.Type.CONTACT_PROVIDER -> {
                binding.chip.setOnClickListener {
                    // Unlike the other branches, this one logs with extra parameters: "origin"
                    // carries the carousel screen's value, next to a "type" entry.
                    FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "contactProvider", AnalyticsScreen.ACTION_CAROUSEL, mapOf("origin" to AnalyticsScreen.ACTION_CAROUSEL.value, "type" to ""))
                    clickListener.onContactProviderClick()
                }
            }

            Cta.Type.CREATE_TO_DO -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "createToDo", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onCreateToDoClick()
                }
            }

            Cta.Type.SEND_RECORDS -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "sendRecords", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onSendRecordsClick()
                }
            }

            Cta.Type.LOYALTY_SIGN_UP -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "loyaltySignUp", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onLoyaltySignUpClick()
                }
            }

            Cta.Type.REDEEM_REWARD -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "redeemReward", AnalyticsScreen.ACTION_CAROUSEL)
                    clickListener.onRedeemRewardClick()
                }
            }

            Cta.Type.WEBLINK -> {
                binding.chip.setOnClickListener {
                    FirebaseAnalyticsHelper.logTrackedEvent(AnalyticsAction.TAP, "webLink", AnalyticsScreen.ACTION_CAROUSEL)
                    // cta.url is forwarded exactly as stored; nothing here checks it before the
                    // listener gets it.
                    clickListener.onLinkClick(cta.url)
                }
            }

            else -> binding.chip.setOnClickListener(null)
        }
    }
}
