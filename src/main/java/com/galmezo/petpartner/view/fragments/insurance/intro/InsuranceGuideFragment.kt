/*
 * Shows the insurance guide: three numbered sections along a drawn path, each with a button that
 * opens that section and a badge that shows whether it is done. Completion flags, the selected
 * animal and place, and the origin come from a view model shared across the activity. When the
 * view is created, path segment views are added once each container has been measured, clicks are
 * wired to analytics events and navigation, and the view scrolls to the first unfinished section.
 * Badges and button labels follow the completion flags through observers bound to the view
 * lifecycle.
 */
package com.galmezo.petpartner.view.fragments.insurance.intro

import com.galmezo.petpartner.view.fragments.insurance.scrollToView
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.view.custom.ShadowButton
import base.BaseFragment
import app.binding.InsuranceGuideBinding
import app.binding.CompletedBadgeBinding
import com.galmezo.petpartner.utils.AnalyticsTracker
import app.navigation.InsuranceNavigator
import com.galmezo.petpartner.viewmodel.PetInsuranceViewModel
import analytics.AnalyticsScreen

class InsuranceGuideFragment : BaseFragment() {

    /**
     * Scoped to the activity, so the completion flags set on other screens of the same activity
     * are visible here.
     */
    private val viewModel: PetInsuranceViewModel by activityViewModels()

    private var _binding: InsuranceGuideBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The close menu appears only when the intro has not been marked as shown before.
        setHasOptionsMenu(!SharedPreferencesUtil.wasInsuranceIntroShown(activity))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.insurance_guide_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = InsuranceGuideBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Closing logs the exit event and finishes the whole activity rather than going back one
     * screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            AnalyticsTracker.logEvent(
                "insurance_f0_exit",
                viewModel.origin.value,
                "funnel0"
            )
            activity?.finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.logScreen("insurance_guide", InsuranceGuideFragment::class.java.simpleName)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // observeStates runs last because it scrolls based on the current flags, and the target
        // views must already be set up.
        setupPathViews()
        setupClickListeners()
        observeStates()
    }

    private fun setupPathViews() {
        mapOf(
            binding.pathBadge1 to "1",
            binding.pathBadge2 to "2",
            binding.pathBadge3 to "3"
        ).forEach { (badge, text) ->
            with(badge) {
                circularTextView.text = text
            }
        }

        // Each badge gets its own border drawable (start, center, end) so that the three badges
        // join into one path; this is skipped when no activity is attached.
        activity?.let {
            binding.pathBadge1.circularTextView.background = ContextCompat.getDrawable(
                it,
                R.drawable.insurance_intro_border_textview_start
            )
            binding.pathBadge2.circularTextView.background = ContextCompat.getDrawable(
                it,
                R.drawable.insurance_intro_border_textview_center
            )
            binding.pathBadge3.circularTextView.background = ContextCompat.getDrawable(
                it,
                R.drawable.insurance_intro_border_textview_end
            )
        }

        // Add horizontal path items
        addHorizontalPathItems(
            activity,
            binding.curve2HorizontalPath,
            R.layout.intro_path_horizontal
        )
        addHorizontalPathItems(
            activity,
            binding.curve3HorizontalPath,
            R.layout.intro_path_horizontal
        )
        addHorizontalPathItems(
            activity,
            binding.finishHorizontalPath,
            R.layout.intro_path_horizontal
        )
        // Add vertical path items
        addVerticalPathItems(activity, binding.curve1VerticalPath, R.layout.intro_path_vertical)
        addVerticalPathItems(activity, binding.curve2VerticalPath, R.layout.intro_path_vertical)
        addVerticalPathItems(activity, binding.curve3VerticalPath, R.layout.intro_path_vertical)
    }

    private fun setupClickListeners() = with(binding) {
        ctaButton1.setOnClickListener(::onCta1Clicked)
        ctaButton2.setOnClickListener(::onCta2Clicked)
        ctaButton3.setOnClickListener(::onCta3Clicked)
        finalCta.setOnClickListener(::onGetQuoteClicked)

        // The starting dot fades out as soon as the content scrolls away from the top and fades
        // back in at scrollY 0.
        nestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY > 0) {
                fadeOut(binding.startingDot)
            } else {
                fadeIn(binding.startingDot)
                binding.startingDot.visibility = View.VISIBLE
            }
        })

        licensesButton.setOnClickListener(::onPrivacyClicked)
    }

    /**
     * Each section button logs its own funnel event and then navigates to the first screen of its
     * section.
     */
    private fun onCta1Clicked(view: View) {
        AnalyticsTracker.logEvent(
            "insurance_guide_f2_step1",
            viewModel.origin.value,
            "funnel2"
        )

        Navigation.findNavController(view).navigate(R.id.navigateToSection1a)
    }

    private fun onCta2Clicked(view: View) {
        AnalyticsTracker.logEvent(
            "insurance_guide_f3_step1",
            viewModel.origin.value,
            "funnel3"
        )

        Navigation.findNavController(view).navigate(R.id.navigateToSection2a)
    }

    private fun onCta3Clicked(view: View) {
        AnalyticsTracker.logEvent(
            "insurance_guide_f4_step1",
            viewModel.origin.value,
            "funnel4"
        )

        Navigation.findNavController(view).navigate(R.id.navigateToSection3a)
    }

    private fun onPrivacyClicked(view: View) {
        Navigation.findNavController(view).navigate(R.id.navigatePrivacySettings)
    }

    private fun onGetQuoteClicked(view: View) {
        AnalyticsTracker.logEvent(
            "insurance_f0_get_quote",
            viewModel.origin.value,
            "funnel0"
        )

        // Either id is null when nothing is selected in the view model, and is passed on as null.
        val animalId = viewModel.selectedAnimal.value?.animalId
        val placeId = viewModel.selectedPlace.value?.placeId
        activity?.let {
            // The cast throws if the host activity is not a PrinoTecActivity.
            InsuranceNavigator.launchInsuranceMarket(
                it as PrinoTecActivity, animalId, placeId,
                viewModel.origin.value ?: AnalyticsScreen.UNDEFINED,
                withGuide = false, canShowPriceEstimate = true, funnel = "funnel0"
            )
            // Pops every destination above the navigation graph's own entry, so the guide and its
            // section screens are cleared after the market is launched.
            val navController = NavHostFragment.findNavController(this)
            navController.popBackStack(navController.graph.id, false)
        }
    }

    private fun observeStates() {
        viewModel.insuranceSection1Complete.observe(viewLifecycleOwner, ::updateSection1Badge)
        viewModel.insuranceSection2Complete.observe(viewLifecycleOwner, ::updateSection2Badge)
        viewModel.insuranceSection3Complete.observe(viewLifecycleOwner, ::updateSection3Badge)

        // Scroll target by state: all three done collapses the app bar and scrolls to the end;
        // sections 1 and 2 done scrolls to path3; only section 1 done scrolls to path2. If section
        // 1 is not done, for example when only section 2 is complete, the view does not scroll.
        if (viewModel.insuranceSection1Complete.value == true &&
            viewModel.insuranceSection2Complete.value == true &&
            viewModel.insuranceSection3Complete.value == true
        ) {
            binding.insuranceAppBarLayout.setExpanded(false, true)
            // Posted so that the full scroll runs after the scroll view has laid out its content
            // and knows its height.
            binding.nestedScrollView.post {
                scrollToFirstPath()
            }
        } else if (viewModel.insuranceSection1Complete.value == true &&
            viewModel.insuranceSection2Complete.value == true
        ) {
            scrollToSection(binding.path3)
        } else if (viewModel.insuranceSection1Complete.value == true) {
            scrollToSection(binding.path2)
        }
    }

    private fun scrollToFirstPath() {
        // Scrolls to the end of the content.
        binding.nestedScrollView.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Collapses the app bar with animation, then lets scrollToView move the scroll view to the
     * target.
     */
    private fun scrollToSection(view: View) {
        binding.insuranceAppBarLayout.setExpanded(false, true)
        scrollToView(binding.nestedScrollView, view)
    }

    private fun updateSection1Badge(isComplete: Boolean?) {
        updateBadge(
            binding.pathBadge1,
            binding.ctaButton1,
            isComplete
        )
        binding.pathBadge1.completedBadge.contentDescription = "Section 1 is complete"
    }

    private fun updateSection2Badge(isComplete: Boolean?) {
        updateBadge(
            binding.pathBadge2,
            binding.ctaButton2,
            isComplete
        )
        binding.pathBadge2.completedBadge.contentDescription = "Section 2 is complete"
    }

    private fun updateSection3Badge(isComplete: Boolean?) {
        updateBadge(
            binding.pathBadge3,
            binding.ctaButton3,
            isComplete
        )
        binding.pathBadge3.completedBadge.contentDescription = "Section 3 is complete"
    }

    /**
     * A null flag is treated like false: the completed badge is hidden, the number is shown and
     * the button reads "Start".
     */
    private fun updateBadge(badge: CompletedBadgeBinding, button: ShadowButton, complete: Boolean?) {
        if (complete == true) {
            badge.completedBadge.visibility = View.VISIBLE
            badge.circularTextView.visibility = View.GONE
            button.text = "Review"
        } else {
            badge.completedBadge.visibility = View.GONE
            badge.circularTextView.visibility = View.VISIBLE
            button.text = "Start"
        }
    }

    /**
     * Fills a LinearLayout with as many horizontal segment views as fit its measured width. For
     * example, a width of 1000 px and an item width of 120 px gives 8 items. The last item gets
     * weight 1 and a right margin, so it takes the space left after the items. The inflated params
     * are cast to LinearLayout.LayoutParams, so the container must be a LinearLayout.
     */
    private fun addHorizontalPathItems(context: Context?, container: ViewGroup, layoutResId: Int) {
        context ?: return
        val inflater = LayoutInflater.from(context)

        container.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // resources comes from the fragment, so this callback needs the fragment to still
                // be attached when layout happens.
                val margin = resources.getDimensionPixelSize(R.dimen.margin)
                val itemWidth =
                    resources.getDimensionPixelSize(R.dimen.insurance_intro_path_horizontal_width)
                val availableWidth = container.width
                // Integer division: a width of 0, or one narrower than a single item, adds no
                // items.
                val numberOfPaths = (availableWidth / itemWidth)
                val remainingSpace = container.width % itemWidth

                // Removed before adding views, because addView triggers another layout pass that
                // would otherwise call this again and add duplicate items.
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)

                for (i in 0 until numberOfPaths) {
                    val pathView = inflater.inflate(layoutResId, container, false)
                    val params = pathView.layoutParams as LinearLayout.LayoutParams
                    params.leftMargin = margin

                    if (i == numberOfPaths - 1) {
                        params.weight = 1f
                        params.rightMargin = margin
                    }

                    pathView.layoutParams = params
                    container.addView(pathView)
                }
            }
        })
    }

    /**
     * The vertical counterpart of addHorizontalPathItems, based on the container's height. For
     * example, a height of 500 px and an item height of 80 px gives 6 items, each with a top
     * margin. The last item also gets a bottom margin and weight 1.
     */
    private fun addVerticalPathItems(context: Context?, container: ViewGroup, layoutResId: Int) {
        context ?: return
        val inflater = LayoutInflater.from(context)
        container.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val itemHeight = resources.getDimensionPixelSize(
                    R.dimen.insurance_intro_path_vertical_item_height
                )
                val numberOfPaths = (container.height / itemHeight)
                val margin = resources.getDimensionPixelSize(R.dimen.margin)
                val remainingSpace = container.height % itemHeight

                // Removed first so the views added below do not cause a second fill.
                container.viewTreeObserver.removeOnGlobalLayoutListener(this)

                for (i in 0 until numberOfPaths) {
                    val pathView = inflater.inflate(layoutResId, container, false)
                    val params = pathView.layoutParams as LinearLayout.LayoutParams
                    params.topMargin = margin

                    if (i == numberOfPaths - 1) {
                        params.bottomMargin = margin
                        params.weight = 1f
                    }

                    pathView.layoutParams = params
                    container.addView(pathView)
                }
            }
        })
    }

    /**
     * Only acts on a view that is not visible. Alpha is reset to 0 first because fadeOut leaves it
     * at 0, and the animation must start from transparent.
     */
    private fun fadeIn(view: View, duration: Long = 200) {
        if (view.visibility != View.VISIBLE) {
            view.visibility = View.VISIBLE
            view.alpha = 0f

            view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .start()
        }
    }

    /**
     * Only acts on a visible view. It is set to GONE when the animation ends, so it stops taking
     * part in layout.
     */
    private fun fadeOut(view: View, duration: Long = 200) {
        if (view.visibility == View.VISIBLE) {
            view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction { view.visibility = View.GONE }
                .start()
        }
    }

}
