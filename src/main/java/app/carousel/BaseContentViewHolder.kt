/*
 * Fills a recycled article card from a home content item. It shows the title, and either loads the
 * header image with Picasso or shows a placeholder drawable. It applies background and text
 * colours parsed from the item, with white and black as fallbacks. A whole-card tap handler is
 * chosen from the type of the item's first call to action, and each handler logs an analytics tap
 * with the content id before calling the shared listener.
 */
package app.carousel

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.ArticleCardContentBinding
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.home.Content
import com.galmezo.petpartner.data.models.db.home.Cta
import com.squareup.picasso.Picasso
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import ui.adapters2.YouAdapter
import logging.Logger

abstract class BaseContentViewHolder(
    private val binding: ArticleCardContentBinding,
    private val clickListener: YouAdapter.HomeItemListener
) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * A null item binds nothing.
     */
    fun bindContent(youItem: Content?) {
        if (youItem != null) {
            val text = youItem.title
            val image = youItem.headerImage

            binding.cardItemMessage.text = text

            // Both image views get their visibility set on every bind, so a recycled card never
            // keeps the image or placeholder state of an earlier item.
            if (image.isNullOrEmpty()) {
                binding.cardImageItem.visibility = View.GONE
                binding.cardImagePlaceholder.visibility = View.VISIBLE
                binding.cardImagePlaceholder.setImageResource(R.drawable.multi_card)
            } else {
                binding.cardImageItem.visibility = View.VISIBLE
                binding.cardImagePlaceholder.visibility = View.GONE

                val imageLoad = Picasso.get().load(youItem.headerImage)
                imageLoad.into(binding.cardImageItem)
            }

            binding.root.context?.also { context ->
                var bg = ContextCompat.getColor(context, R.color.white)
                if (!youItem.backgroundColor.isNullOrEmpty()) {
                    try {
                        bg = Color.parseColor(youItem.backgroundColor)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                binding.container.setBackgroundColor(bg)

                // Uses the same fallback scheme as the background, with black as the default text
                // colour.
                var tc = ContextCompat.getColor(context, R.color.black)
                if (!youItem.textColor.isNullOrEmpty()) {
                    try {
                        tc = Color.parseColor(youItem.textColor)
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
                binding.cardItemMessage.setTextColor(tc)

                val ct = youItem.cta
                // The listener is cleared first because the holder is reused. Without this, an
                // item with no call to action or an unsupported type would keep the previous
                // item's tap behaviour.
                binding.root.setOnClickListener(null)
                if (!ct.isNullOrEmpty()) {
                    // Only the first call to action is used, even when the list has several.
                    val cta = ct.first()

                    when (cta.type) {
                        Cta.Type.WEBLINK -> {
                            binding.root.setOnClickListener {
                                trackArticleTap(youItem)
                                clickListener.onCtaClick(youItem, cta)
                            }
                        }

                        Cta.Type.INSURANCE -> {
                            binding.root.setOnClickListener {
                                trackArticleTap(youItem)
                                clickListener.onInsuranceClick(null, AnalyticsScreen.YOU_TAB)
                            }
                        }

                        Cta.Type.PETS_TAB -> {
                            binding.root.setOnClickListener {
                                trackArticleTap(youItem)
                                clickListener.onPetsTabClick()
                            }
                        }

                        Cta.Type.FOOD_GUIDE -> {
                            binding.root.setOnClickListener {
                                trackArticleTap(youItem)
                                clickListener.onFoodGuideClick(null, AnalyticsScreen.YOU_TAB)
                            }
                        }

                        else -> {
                            // An unsupported type leaves the card with no click listener, since it
                            // was cleared above.
                            Logger.log("Unsupported type")
                        }
                    }
                }
            }
        }
    }

    private fun trackArticleTap(youItem: Content) {
        // Each tap sends the "article" tap event on the You tab, keyed by the item's content id.
        val params = mapOf<String, String>("articleId" to youItem.contentId.toString())
        FirebaseAnalyticsHelper.logTrackedEventWithParams(AnalyticsAction.TAP, "article", AnalyticsScreen.YOU_TAB, params)
    }
}
