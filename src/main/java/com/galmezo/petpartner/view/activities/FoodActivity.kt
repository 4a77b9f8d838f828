/*
 * Hosts the food navigation graph and picks its start screen when the activity is created.
 * FoodInfoViewModel reads the route from the launching intent. The graph starts at the food guide
 * when that route is the order-and-save screen or the food survey was already shown, and at the
 * survey otherwise. The status bar is styled on each start.
 */
package com.galmezo.petpartner.view.activities

import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.FoodInfoViewModel
import app.binding.FoodBinding
import analytics.AnalyticsScreen

open class FoodActivity : PrinoTecActivity() {
    private val viewModel: FoodInfoViewModel by viewModels { createViewModelFactory(this) }
    private lateinit var binding: FoodBinding

    private fun inflateLayout() {
        binding = FoodBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateLayout()
        // The start fragment needs the inflated layout, because the nav host is looked up by id.
        inflateCorrectStartFragment()

        WindowInsetsHelper
            .applyEdgeInsets(binding.navHostFragment)
    }

    private fun inflateCorrectStartFragment() {
        // The cast throws if the layout has no NavHostFragment with this id.
        val navHost = supportFragmentManager.findFragmentById(R.id.food_nav_host_fragment) as NavHostFragment
        val navController = navHost.navController
        val graphInflater = navController.navInflater
        val graph = graphInflater.inflate(R.navigation.food_nav_graph)

        // destination is read right after loadRoute, so it must reflect the intent by then.
        viewModel.loadRoute(intent)
        val startFromOrderAndSave = viewModel.destination.value == AnalyticsScreen.FOOD_ORDER_AND_SAVE
        val hasTakenFoodSurvey = SharedPreferencesUtil.hasFoodSurveyBeenShown(this)

        //infer and set correct initial route.
        graph.setStartDestination(
            if (startFromOrderAndSave || hasTakenFoodSurvey) R.id.foodGuide else R.id.foodSurvey
        )
        // Assigning the graph only after the start destination is set makes the controller open
        // that destination.
        navController.graph = graph
    }

    companion object {
        private fun createViewModelFactory(activity: FoodActivity): ViewModelProvider.Factory {
            return FoodInfoViewModel.FoodInfoViewModelFactory(activity.application)
        }
    }

    override fun onStart() {
        super.onStart()
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.purple800), true)
    }
}
