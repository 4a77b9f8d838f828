/*
 * Shows one food article held in a view model shared with the host activity, and offers a
 * quick-buy button that returns to the guide on its "Order & Save" tab. Each change of the article
 * LiveData runs bindArticle, which fills text, images and optional sections. Quick buy triggers
 * back navigation, then stores tab index 1 in the shared view model, where FoodGuideFragment's
 * observer picks it up.
 */
package com.galmezo.petpartner.view.fragments.food

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import analytics.FirebaseAnalyticsHelper
import app.binding.FoodArticleBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.dto.food.FoodArticle
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.FoodInfoViewModel

class FoodArticleFragment : Fragment() {

    /**
     * Scoped to the activity, so the guide fragment uses the same instance: it sees the article
     * chosen there and the tab index set here.
     */
    val viewModel: FoodInfoViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory },
        extrasProducer = { requireActivity().defaultViewModelCreationExtras }
    )

    private var binding: FoodArticleBinding? = null

    /**
     * Throws a NullPointerException outside the onCreateView to onDestroyView window. Listeners
     * and the observer are tied to the view, so they stay inside it.
     */
    private val requireBinding: FoodArticleBinding
        get() = binding!!


    private fun setupCloseButton() {
        requireBinding.quickBuy.setOnClickListener {
            onCloseClicked(it)
        }
    }

    /**
     * The analytics call reads the article the view model still holds after back navigation. The
     * guide treats code 1 as a pager index and resets it to null after use.
     */
    private fun onCloseClicked(it: View) {
        activity?.onBackPressedDispatcher?.onBackPressed()
        // Opens the guide on its "Order & Save" tab
        viewModel.setErrorCode(1)
        FirebaseAnalyticsHelper.logQuickBuy(viewModel.article.value)
    }

    private fun observeArticle() {
        viewModel.article.observe(viewLifecycleOwner) {
            bindArticle(it)
        }
    }

    /**
     * Returns without changes when the fragment is detached or no article is set. Header, images
     * and content are resource IDs. The two content strings are parsed as HTML in legacy mode, so
     * tags in them render as styling.
     */
    private fun bindArticle(article: FoodArticle?) {
        val context = activity ?: return
        article ?: return

        requireBinding.header.setText(article.header)
        requireBinding.image.setImageDrawable(ContextCompat.getDrawable(context, article.headerImage))
        requireBinding.subHeader.setText(article.subHeader)
        requireBinding.contentA.text =
            HtmlCompat.fromHtml(
                ContextCompat.getString(context, article.contentA),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        requireBinding.contentB.text =
            HtmlCompat.fromHtml(
                ContextCompat.getString(context, article.contentB),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        val jffd = requireBinding.jffdGroup
        jffd.visibility = if (article.isJFFDVisible) View.VISIBLE else View.GONE

        val contentImageGroup = requireBinding.contentImageGroup
        // The group and the image use the same null check, so an article without contentImage
        // hides the whole block.
        contentImageGroup.visibility = if (article.contentImage != null) View.VISIBLE else View.GONE

        val contentImage = requireBinding.contentImage
        contentImage.visibility = if (article.contentImage != null) View.VISIBLE else View.GONE

        // The ARTICLE_4 check below overwrites this value, so the later line decides what shows.
        val altText = requireBinding.foodTransitionGroup.root
        altText.visibility = if (article.contentImageAltText != null) View.VISIBLE else View.GONE
        article.contentImage?.let {
            contentImage.setImageDrawable(ContextCompat.getDrawable(context, it))
        }
        // Nutrition benefits show only for ARTICLE_1 and the transition group only for ARTICLE_4.
        // Any other article hides both.
        requireBinding.nutritionBenefits.root.visibility = if (article == FoodArticle.ARTICLE_1) View.VISIBLE else View.GONE
        requireBinding.foodTransitionGroup.root.visibility = if (article==FoodArticle.ARTICLE_4) View.VISIBLE else View.GONE
    }

    private fun setupToolbar() {
        // Only a PrinoTecActivity host gets the toolbar. Otherwise the icon, title and back
        // listener are all skipped.
        val activity = this.activity as? PrinoTecActivity
        activity ?: return
        activity.setSupportActionBar(requireBinding.toolbar)
        requireBinding.toolbar.setNavigationIcon(R.drawable.ic_food_back_arrow_dark)
        requireBinding.toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.gray800))
        requireBinding.toolbar.title = ("Nutrition")
        requireBinding.toolbar.setNavigationOnClickListener {
            onToolbarNavigationClicked(it)
        }
    }

    /**
     * Uses the same back dispatch as quick buy but stores no tab code, so the guide keeps its
     * current tab.
     */
    private fun onToolbarNavigationClicked(it: View) {
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FoodArticleBinding.inflate(inflater, container, false)

        return requireBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Logs the article's own screen name on every resume. Nothing is logged while no article is
     * set.
     */
    override fun onResume() {
        super.onResume()
        viewModel.article.value?.let {
            FirebaseAnalyticsHelper.logScreenView(it.screenView)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupCloseButton()
        observeArticle()
        FragmentInjector.inject(this)
    }
}
