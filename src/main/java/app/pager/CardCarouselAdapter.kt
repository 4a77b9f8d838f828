package app.pager

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.TodoCarouselCardBinding
import coil.Coil
import coil.ComponentRegistry
import coil.ImageLoader
import coil.decode.Decoder
import coil.decode.SvgDecoder
import coil.fetch.SourceResult
import coil.request.ImageRequest
import coil.request.Options
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.mappers.firebase.Card
import com.galmezo.petpartner.data.models.mappers.firebase.Cta
import com.squareup.picasso.Picasso
import android.content.res.ColorStateList

class CardCarouselAdapter(
    private var data: List<Card>,
    private var listener: CardActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reads data[position] directly, so position must be in 0 until data.size; getItemCount
     * reports that same size, which keeps the two in step.
     */
    fun bindCard(holder: CardViewHolder, position: Int) {
        holder.bind(data[position], listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder, whatever the
        // viewType.
        bindCard(holder as CardViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val binding = TodoCarouselCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CardViewHolder(binding.root)
    }

    override fun getItemCount(): Int = data.size

    interface CardActionListener {
        fun onCtaClick(action: Cta, cardId: Int)
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = TodoCarouselCardBinding.bind(itemView)

        fun bind(card: Card, listener: CardActionListener) {

            // Every view is set both ways, either shown with new content or hidden, because
            // holders are reused; leaving out a branch would let a previous card's text or image
            // show through.
            if (card.title.isNullOrEmpty()) {
                binding.title.visibility = View.GONE
            } else {
                binding.title.visibility = View.VISIBLE
                binding.title.text = card.title
            }

            if (card.body.isNullOrEmpty()) {
                binding.message.visibility = View.GONE
            } else {
                binding.message.visibility = View.VISIBLE
                binding.message.text = card.body
            }

            //Convert header SVG to image for view
            if (card.getHeaderSVG() != null && card.getHeaderSVG()!!.url.isNotEmpty()) {
                // The SVG header takes priority over an image header; an empty URL falls through
                // to the next branch, and with neither the image view is hidden.
                binding.image.visibility = View.VISIBLE
                val context = binding.image.context
                val components = ComponentRegistry.Builder()
                components.add(SvgDecoder.Factory())
                ImageLoader.Builder(context)
                    .components(components.build())
                    .build()
                val request =
                    ImageRequest.Builder(context)
                        .data(card.getHeaderSVG()!!.url)
                        .target(binding.image)
                        .decoderFactory { result, options, imageLoader ->
                            createSvgDecoder(result, options, imageLoader)
                        }
                        .build()
                Coil.imageLoader(context).enqueue(request)
                // CENTER_INSIDE keeps the whole vector visible, while the bitmap branch uses
                // CENTER_CROP to fill the view.
                binding.image.scaleType = ImageView.ScaleType.CENTER_INSIDE
            } else if (card.getHeaderImageOfTypeImage() != null && card.getHeaderImageOfTypeImage()!!.url.isNotEmpty()) {
                binding.image.visibility = View.VISIBLE
                val url = card.getHeaderImageOfTypeImage()!!.url
                Picasso.get()
                    .load(url)
                    .into(binding.image)
                binding.image.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                binding.image.visibility = View.GONE
            }


            if (card.cta.isNullOrEmpty()) {
                // INVISIBLE rather than GONE keeps the space the button occupies in the layout.
                binding.ctaButton.visibility = View.INVISIBLE
            } else {
                // Only the first CTA is shown
                val cta: Cta = card.cta.first()
                binding.ctaButton.visibility = View.VISIBLE
                binding.ctaButton.text = cta.title

                // Defaults are kept when the CTA gives no color or a string fails to parse.
                var backgroundColor =
                    androidx.core.content.ContextCompat.getColor(binding.ctaButton.context, R.color.purple500)
                var fontColor =
                    androidx.core.content.ContextCompat.getColor(binding.ctaButton.context, R.color.white)

                // Both parses share one try, so a bad background string also skips the text color.
                // For example, background "#00FF00" with text "greenish" gives a green outline and
                // white text, because the background was assigned before the text parse threw. The
                // error goes to Crashlytics instead of failing the bind.
                try {
                    if (!cta.backgroundColor.isNullOrEmpty()) {
                        backgroundColor =
                            Color.parseColor(cta.backgroundColor)
                    }
                    if (!cta.textColor.isNullOrEmpty()) {
                        fontColor =
                            Color.parseColor(cta.textColor)
                    }
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(ex)
                }

                binding.ctaButton.setTextColor(fontColor)
                // The CTA's background color is applied as the button's outline, not its fill.
                binding.ctaButton.strokeColor = ColorStateList.valueOf(backgroundColor)
                // The click handler is only attached when the card has at least one CTA, which is
                // why onCtaTapped can use card.cta!!.first().
                binding.ctaButton.setOnClickListener {
                    onCtaTapped(listener, card, it)
                }
            }

        }

        companion object {

            private fun onCtaTapped(
                listener: CardActionListener,
                card: Card,
                view: View
            ) {

                // The analytics event is logged before the listener runs, with its origin taken
                // from AnalyticsScreen.TO_DOS_TAB.
                val screenName = AnalyticsScreen.TO_DOS_TAB
                val params =
                    mapOf(
                        "origin" to screenName.screenName,
                        "type" to ""
                    )
                FirebaseAnalyticsHelper.logTrackedEventWithParams(
                    AnalyticsAction.TAP,
                    "carouselCreateToDo",
                    screenName,
                    params
                )
                listener.onCtaClick(card.cta!!.first(), card.cardID)
            }

            /**
             * Serves as the request's decoder factory, so every fetch result for an SVG header is
             * decoded as SVG.
             */
            private fun createSvgDecoder(
                result: SourceResult,
                options: Options,
                imageLoader: ImageLoader
            ): Decoder {
                val source = result.source
                return SvgDecoder(source, options)
            }
        }
    }
}
