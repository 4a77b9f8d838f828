/*
 * Shows four food article cards. Tapping one logs an analytics tap, stores the chosen article in
 * the activity-scoped FoodInfoViewModel and opens the article screen from the tapped view. The
 * same view model keeps the scroll offset, which is saved in onPause and reapplied after the view
 * is laid out, so coming back to this screen keeps its position.
 */
package app.ui.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.binding.FoodLearnBinding
import app.navigation.FoodLinks
import com.galmezo.petpartner.data.models.dto.food.FoodArticle
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.FoodInfoViewModel

class FoodLearnFragment : Fragment() {

    private var binding: FoodLearnBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView sets binding.
     */
    private val requireBinding get() = binding!!

    /**
     * Scoped to the hosting activity, so the article screen reads the same instance and the saved
     * scroll offset outlives this fragment's view.
     */
    val viewModel: FoodInfoViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = FoodLearnBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    /**
     * scrollOffset holds the vertical pixel offset, which onViewCreated reads back to
     * restore the position.
     */
    override fun onPause() {
        super.onPause()
        // Save the scroll position
        viewModel.scrollOffset = requireBinding.root.scrollY
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClicks()

        // Restore the scroll position once the layout is active
        requireBinding.root.post {
            // The posted block runs after the current layout pass, when the content has a size to
            // scroll within, rather than immediately in onViewCreated.
            requireBinding.root.scrollTo(0, viewModel.scrollOffset)
        }
        // Insets are applied to the same root view that is scrolled here and whose scrollY onPause
        // saves.
        WindowInsetsHelper.applyEdgeInsets(insetView = requireBinding.root)
    }

    private fun bindClicks() {
        // Card 1 logs its tap before navigating, while cards 2 to 4 navigate first and log
        // afterwards. Each event carries the card's own name and the FOOD_LEARN screen.
        requireBinding.foodArticleCard1.setOnClickListener { v ->
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.TAP,
                name = "foodArticle1",
                location = AnalyticsScreen.FOOD_LEARN
            )
            onArticleSelected(v, FoodArticle.ARTICLE_1)
        }
        requireBinding.foodArticleCard2.setOnClickListener { v ->
            onArticleSelected(v, FoodArticle.ARTICLE_2)
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.TAP,
                name = "foodArticle2",
                location = AnalyticsScreen.FOOD_LEARN
            )
        }
        requireBinding.foodArticleCard3.setOnClickListener { v ->
            onArticleSelected(v, FoodArticle.ARTICLE_3)
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.TAP,
                name = "foodArticle3",
                location = AnalyticsScreen.FOOD_LEARN
            )
        }
        requireBinding.foodArticleCard4.setOnClickListener { v ->
            onArticleSelected(v, FoodArticle.ARTICLE_4)
            FirebaseAnalyticsHelper.logTrackedEvent(
                type = AnalyticsAction.TAP,
                name = "foodArticle4",
                location = AnalyticsScreen.FOOD_LEARN
            )
        }
    }


    /**
     * The article is stored before the article screen opens, so it is already set in the shared
     * view model when that screen shows.
     */
    private fun onArticleSelected(view: View, article: FoodArticle) {
        viewModel.setArticle(article)
        FoodLinks.openArticleFromView(view)
    }

}
