/*
 * Shows a header that opens and closes a list of expiring-points rows, animating the list's height
 * rather than switching it at once. The header click handler is attached in the constructor. The
 * expanded flag drives both the animation direction and the arrow angle. bindExpiringPoints only
 * rebuilds the child rows and never touches the flag, so a recycled holder keeps whatever open or
 * closed state it last had. Expand and collapse both set the animation duration from the content
 * height, one millisecond per density-independent pixel.
 */
package app.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding.LoyaltyRewardsExpiringContainerBinding
import app.binding.LoyaltyRewardsExpiringViewBinding
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse

class ExpiringPointsViewHolder(
    private val binding: LoyaltyRewardsExpiringContainerBinding
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Starts false, so the list is hidden when the holder is created.
     */
    private var expanded = false

    init {
        setupToggle()
    }

    private fun collapseView(view: View) {
        // Collapse starts from the height the view last measured. Dividing pixels by density gives
        // roughly one millisecond per dp; for example, 300 px at density 2.0 lasts 150 ms.
        val height = view.measuredHeight
        val animation = CollapseAnimation(view, height)
        animation.duration =
            (height / view.context.resources.displayMetrics.density).toInt().toLong()
        view.startAnimation(animation)
    }

    private inner class CollapseAnimation(
        private val view: View,
        private val height: Int
    ) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The last frame hides the view instead of setting its height to 0. The small height
            // left in layoutParams is harmless because expandView resets it to 1 before showing
            // the view again.
            if (interpolatedTime == 1f) {
                view.visibility = View.GONE
            } else {
                // Height shrinks linearly; for example, a starting height of 200 at
                // interpolatedTime 0.25 gives 200 - 50 = 150.
                view.layoutParams.height = height - (height * interpolatedTime).toInt()
                view.requestLayout()
            }
        }

        /**
         * Reports that the view's bounds change, which matches the per-frame layoutParams height
         * updates.
         */
        override fun willChangeBounds(): Boolean = true
    }

    private fun expandView(view: View) {
        // Measuring with the parent's exact width and an unbounded height yields the full content
        // height even while the view is GONE. This requires the parent to be a View.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                (view.parent as View).width,
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val height = view.measuredHeight
        // The view starts at 1 pixel before becoming visible, so it grows from almost nothing
        // instead of flashing at full size.
        view.layoutParams.height = 1
        view.visibility = View.VISIBLE
        val animation = ExpandAnimation(view, height)
        animation.duration =
            (height / view.context.resources.displayMetrics.density).toInt().toLong()
        view.startAnimation(animation)
    }

    private inner class ExpandAnimation(
        private val view: View,
        private val height: Int
    ) : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // On the final frame the height switches to WRAP_CONTENT, so rows added later by
            // bindExpiringPoints resize the list instead of it staying at the measured height.
            view.layoutParams.height = if (interpolatedTime == 1f) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                (height * interpolatedTime).toInt()
            }
            view.requestLayout()
        }

        override fun willChangeBounds(): Boolean = true
    }

    private fun setupToggle() {
        binding.expiredPointsLayout.isVisible = expanded
        binding.expiringPointsHeader.setOnClickListener {
            // The flag flips before choosing the animation, so every tap reverses the previous
            // direction.
            expanded = !expanded
            if (expanded) {
                expandView(binding.expiredPointsLayout)
            } else {
                collapseView(binding.expiredPointsLayout)
            }
            // The arrow points at 270 degrees when open and 90 degrees when closed.
            binding.pointsExpiringArrow.rotation = if (expanded) 270f else 90f
        }
    }

    /**
     * Each call replaces any rows already in the layout with one row per entry.
     */
    fun bindExpiringPoints(expiringPoints: List<UserLoyaltyExpiringPointsDataResponse?>) {
        binding.expiredPointsLayout.removeAllViews()
        // add expired points views
        for (expiredPoints in expiringPoints) {
            // Rows are inflated with attachToRoot false so they get the layout's params, then
            // added explicitly below.
            val expiredPointsView = LayoutInflater.from(binding.expiredPointsLayout.context).run {
                LoyaltyRewardsExpiringViewBinding.inflate(this, binding.expiredPointsLayout, false)
            }
            expiredPointsView.loyaltyRewardDate.text = expiredPoints?.getExpirationDateTime()
            expiredPointsView.loyaltyRewardPoints.text = expiredPoints?.points.toString()

            binding.expiredPointsLayout.addView(expiredPointsView.root)
        }
    }
}
