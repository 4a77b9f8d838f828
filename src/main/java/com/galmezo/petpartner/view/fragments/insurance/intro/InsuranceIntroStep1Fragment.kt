/*
 * Shows the first insurance intro screen. On the first showing it fades in a greeting, then slides
 * a speech bubble and the call-to-action container up from below. On later showings it jumps
 * straight to that end state. The inherited viewModel's introAnimationShown flag decides which of
 * the two happens, and setupViews sets that flag as soon as the animation starts. Tapping the
 * button navigates to the next step and logs the tap with the origin screen. Delayed animation
 * callbacks reach the views through _binding, because the binding exists only between onCreateView
 * and onDestroyView.
 */
package com.galmezo.petpartner.view.fragments.insurance.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.TranslateAnimation
import androidx.navigation.Navigation
import app.binding.InsuranceIntroStep1Binding
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper

class InsuranceIntroStep1Fragment : InsuranceIntroFragment() {

    private var _binding: InsuranceIntroStep1Binding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only code that runs while the
     * view exists may use it.
     */
    private val binding get() = _binding!!


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)

    }

    override fun onCreateView(

        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = InsuranceIntroStep1Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy; callbacks that may fire later check
        // _binding for null instead.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.instance.logScreenView(AnalyticsScreen.INSURANCE_INTRO_STEP_1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        WindowInsetsHelper.applyFragmentWindowStyle(this, R.color.white, true)
        WindowInsetsHelper.applyEdgeInsets(bottomInsetView = binding.ctaContainer)
    }

    private fun setupViews() {
        binding.ctaButton.setOnClickListener {
            handleGetStartedClick(it)
        }

        // If the flag is already set, for example because the view was recreated after the
        // animation started, the final layout is shown and the animation is skipped. A null flag
        // counts as not shown.
        if (viewModel.introAnimationShown.value == true) {
            binding.greeting.visibility = View.GONE
            binding.ctaContainer.visibility = View.VISIBLE
            binding.greetingBubble.visibility = View.VISIBLE
            return
        }

        // Both stay hidden until their slide-in begins, so neither appears before the greeting has
        // faded in.
        binding.ctaContainer.visibility = View.GONE
        binding.greetingBubble.visibility = View.GONE

        // The greeting fades in over 800 ms after a 200 ms delay, so it finishes about 1000 ms
        // after startAnimation.
        val fadeInAnimation = AlphaAnimation(0f, 1f).apply {
            duration = 800
            startOffset = 200
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // The view may have been destroyed while the fade ran; the null check keeps
                    // this callback from touching a released binding.
                    _binding?.let { binding ->
                        binding.greetingBubble.postDelayed({
                        }, 2000)

                        // Both timings count from the end of the fade. The bubble waits 2000 ms
                        // and slides with a bounce for 1600 ms, so it is done at 3600 ms. The CTA
                        // waits 2500 ms and slides for 1000 ms, so it is done at 3500 ms. The CTA
                        // finishes first, so its end callback is the one that hides the greeting.
                        slideInView(
                            binding.greetingBubble,
                            1600,
                            2000,
                            true
                        )

                        binding.ctaContainer.let { container ->
                            slideInView(container, 1000, 2500)
                        }
                    }
                    // The preference is written only after the fade has finished. It sits outside
                    // the binding check, so it is recorded even if the view is gone by then.
                    SharedPreferencesUtil.setInsuranceIntroWasShown(context, true)
                }
            })
        }

        binding.greeting.startAnimation(fadeInAnimation)
        // The flag is set when the animation starts, not when it ends, so a view recreated
        // mid-animation shows the final layout.
        viewModel.setIntroAnimationShown(true)
    }

    private fun handleGetStartedClick(view: View) {
        // Navigation happens before logging. The origin falls back to the UNDEFINED screen name
        // when the viewModel has no origin.
        Navigation.findNavController(view).navigate(R.id.navigateToStep1)

        val origin =
            viewModel.origin.value?.screenName ?: AnalyticsScreen.UNDEFINED.screenName
        FirebaseAnalyticsHelper.instance.logTrackedEventWithParams(
            type = AnalyticsAction.TAP,
            name = "getStarted",
            location = AnalyticsScreen.INSURANCE_INTRO_STEP_1,
            parameters = mapOf(
                "origin" to origin
            )
        )
    }

    // Slides the view up from the bottom of its parent and hides the greeting once done.
    private fun slideInView(
        view: View,
        durationMillis: Long,
        startDelay: Long,
        useBounce: Boolean = false
    ) {
        view.visibility = View.VISIBLE

        // X stays put while Y moves from one parent height below to the resting position. With an
        // 800 px tall parent, the view starts 800 px lower.
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 0f,
            Animation.RELATIVE_TO_PARENT, 1f,
            Animation.RELATIVE_TO_PARENT, 0f
        ).apply {
            duration = durationMillis
            this.startOffset = startDelay
            if (useBounce) {
                interpolator = AnticipateOvershootInterpolator()
            }
        }

        // The set carries the end listener. Passing false for shareInterpolator keeps the
        // translate's own interpolator, so the bounce is not overridden.
        val animationSet = AnimationSet(false).apply {
            addAnimation(translateAnimation)
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    // Every slide-in hides the greeting when it completes; after the first one
                    // does so, later calls change nothing.
                    _binding?.greeting?.visibility = View.GONE
                }
            })
        }

        view.startAnimation(animationSet)
    }

}
