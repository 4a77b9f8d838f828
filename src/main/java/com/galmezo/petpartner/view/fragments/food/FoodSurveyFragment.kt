/*
 * Asks which kind of food is currently fed, records the answer, and then replaces itself with the
 * food guide. The submit button stays disabled until a radio button is checked. Submitting logs
 * the choice with the session count and marks the survey as shown. The close menu item logs only
 * an exit tap and leaves without doing either. Both routes go through navigateToFoodGuide, which
 * removes the survey from the back stack.
 */
package com.galmezo.petpartner.view.fragments.food

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import analytics.AnalyticsScreen
import analytics.AnalyticsAction
import analytics.FirebaseAnalyticsHelper
import app.binding.FragmentFoodSurveyBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.view.activities.PrinoTecActivity

class FoodSurveyFragment : Fragment() {


    private var binding: FragmentFoodSurveyBinding? = null
    private val requireBinding: FragmentFoodSurveyBinding
        get() = binding!!

    private fun navigateToFoodGuide(it: View) {
        // Popping foodSurvey inclusively before goToFoodGuide means back from the guide does not
        // return to the survey.
        val options = NavOptions.Builder().setPopUpTo(R.id.foodSurvey, true).build()
        Navigation.findNavController(it).navigate(R.id.goToFoodGuide, null, options)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Called because onViewCreated sets setHasOptionsMenu(true). The action_close item from this
     * menu is handled in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.insurance_guide_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFoodSurveyBinding.inflate(inflater, container, false)
        return requireBinding.root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Close skips saveSelectedFood, so the survey is not marked as shown and only an "exit" tap is
     * logged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_close -> {
                navigateToFoodGuide(requireBinding.root)
                logAnalyticsEvents()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun logAnalyticsEvents() {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "exit",
            AnalyticsScreen.FOOD_SURVEY
        )
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.FOOD_SURVEY)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews runs here because it needs the binding created in onCreateView.
        setupViews()
        setHasOptionsMenu(true)
        (activity as? PrinoTecActivity)?.setSupportActionBar(requireBinding.toolbar)
        FragmentInjector.inject(this)
    }

    private fun setupViews() {
        // Stays disabled until onSelectionChanged runs. That method enables it on any change, so
        // submit cannot be tapped before a first selection.
        requireBinding.ctaButton.isEnabled = false
        requireBinding.surveyRadioGroup.setOnCheckedChangeListener { radioGroup, i ->
            onSelectionChanged(
                radioGroup,
                i
            )
        }
        requireBinding.ctaButton.setOnClickListener {
            onSubmitClicked(it)
        }
        val activity = this.activity
        if (activity != null) {
            val backgroundColor =  ContextCompat.getColor(activity, R.color.purple_bg_soft)
            // MULTIPLY blends purple_bg_soft with the image's pixels, tinting it rather than
            // replacing it. This step is skipped when the fragment is detached.
            requireBinding.foodDogBackground.setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY)

        }
    }

    private fun onSelectionChanged(radioGroup: RadioGroup?, i: Int) {
        requireBinding.ctaButton.isEnabled = true
    }

    /**
     * checkedRadioButtonId is -1 when nothing is checked. The lookup confirms that the ID names a
     * RadioButton in this layout before saving. Navigation happens in every case.
     */
    private fun onSubmitClicked(it: View) {
        val checkedRadioButtonId = requireBinding.surveyRadioGroup.checkedRadioButtonId
        if (checkedRadioButtonId > -1) {
            requireBinding.root.findViewById<RadioButton>(checkedRadioButtonId)?.let {
                saveSelectedFood(checkedRadioButtonId)
            }
        }
        navigateToFoodGuide(it)
    }

    /**
     * The event carries the session count and a "type" key; for example, checking R.id.fresh gives
     * type "fresh". An ID outside the five cases leaves type unset, but the event is still logged
     * and the survey is marked shown.
     */
    private fun saveSelectedFood(checkedRadioButtonId: Int) {
        val session = SharedPreferencesUtil.getUserSessionCount(activity)
        val bundle = Bundle()
        bundle.putInt("session", session)
        when(checkedRadioButtonId){
            R.id.aMisxOfKibbleAndFresh -> {
                bundle.putString("type", "kibbleFresh")
            }

            R.id.fresh -> {
                bundle.putString("type", "fresh")
            }
            R.id.homemade -> {
                bundle.putString("type", "homemade")
            }
            R.id.kibble -> {
                bundle.putString("type", "kibble")
            }
            R.id.wetOrCanned -> {
                bundle.putString("type", "wetCanned")
            }
        }

        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "currentFood",
            AnalyticsScreen.FOOD_SURVEY,
            bundle
        )
        SharedPreferencesUtil.setWasFoodSurveyShown(activity)
    }


}
