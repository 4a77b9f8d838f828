/*
 * Shows Google Places autocomplete predictions under a single "Results" header row and sends taps
 * on a prediction to an OnPredictionClickListener. Position 0 is the header (view type 0) and each
 * later position n shows prediction n - 1 (view type 1). The count is therefore predictions.size +
 * 1, or 0 when there are no predictions. setPredictions replaces the contents of the same mutable
 * list in place.
 */
package ui.adapters2

import android.graphics.Typeface
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.AutocompletePredictionBinding
import app.binding.SuggestedSearchTermHeaderBinding
import com.google.android.libraries.places.api.model.AutocompletePrediction

/**
 * The given list object is kept, and setPredictions clears and refills it, so the caller's list
 * changes along with it.
 */
class PredictionAdapter(
    private val predictions: MutableList<AutocompletePrediction>,
    private val listener: OnPredictionClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setPredictions(autocompletePredictionList: ArrayList<AutocompletePrediction>) {
        predictions.clear()
        predictions.addAll(autocompletePredictionList)
    }

    inner class PredictionViewHolder(
        private val binding: AutocompletePredictionBinding,
        private val listener: OnPredictionClickListener
    ) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(prediction: AutocompletePrediction) {
            // getFullText marks the matched parts with the bold span, but toString drops all
            // spans, so the row shows plain text.
            val str = prediction.getFullText(boldStyle).toString()
            // Every ", USA" occurrence is removed: "Austin, TX, USA" shows as "Austin, TX".
            val stripped = str.replace(", USA", "")
            binding.primaryText.text = stripped
            binding.root.setOnClickListener { listener.onPredictionClick(prediction) }
        }
    }

    inner class HeaderViewHolder(private val binding: SuggestedSearchTermHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bindHeader(headerTitle: String) {
            binding.searchValue.text = headerTitle
        }
    }

    override fun getItemCount(): Int {
        return when {
            predictions.size > 0 -> predictions.size + 1
            else -> 0
        }
    }

    /**
     * Any position other than 0 is type 1, matching the type-1 branch in onCreateViewHolder;
     * everything else gets the header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 0
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PredictionViewHolder -> {
                // Subtracting 1 skips the header row, so row 1 shows the first prediction.
                if (predictions.size > 0) {
                    val prediction = predictions[position - 1]
                    holder.bind(prediction)
                }
            }
            is HeaderViewHolder -> {
                holder.bindHeader("Results")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                PredictionViewHolder(
                    AutocompletePredictionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    listener
                )
            }
            else -> HeaderViewHolder(
                SuggestedSearchTermHeaderBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    companion object {
        const val PREDICTION_TYPE_COUNT = 8
        /**
         * A single span instance shared by all binds, used only to mark matches inside
         * getFullText.
         */
        private val boldStyle: CharacterStyle = StyleSpan(Typeface.BOLD)
    }

    interface OnPredictionClickListener {
        fun onPredictionClick(prediction: AutocompletePrediction)
    }
}
