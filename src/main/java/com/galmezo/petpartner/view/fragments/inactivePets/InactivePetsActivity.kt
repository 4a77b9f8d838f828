/*
 * Runs the inactive-pets screen shell, which reports loading and errors for the view model's
 * inactivePets LiveData but does not render the list itself. onCreate sets things up in a fixed
 * order: register the observer, inflate the binding, ask the view model to load cached pets, then
 * apply edge-to-edge styling to the toolbar and app bar. The binding must be inflated before the
 * styling call and before onStart, because both read its toolbar.
 */
package com.galmezo.petpartner.view.fragments.inactivePets

import android.os.Bundle
import android.view.MenuItem
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.galmezo.petpartner.R
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.InactivePetsBinding2
import app.navigation.FragmentInjector

import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.view.activities.PrinoTecActivity
import com.galmezo.petpartner.viewmodel.InactivePetsViewModel

class InactivePetsActivity : PrinoTecActivity() {

    /**
     * Created lazily on first access, which is the observe call in onCreate, using a factory built
     * from the application.
     */
    private val viewModel: InactivePetsViewModel by viewModels { createViewModelFactory() }
    private lateinit var binding: InactivePetsBinding2

    private fun observeViewModel() {
        viewModel.inactivePets.observe(this) { state ->
            handleUiState(state)
        }
    }

    /**
     * LOADING shows a progress dialog with the state's message, SUCCESS only dismisses it, and
     * ERROR dismisses it and reports the error under the INACTIVE_PETS analytics screen.
     */
    private fun handleUiState(state: Resource<List<Animal>>) {
        when (state.status) {
            ResourceStatus.LOADING -> {
                showProgress(state.message)
            }

            ResourceStatus.SUCCESS -> {
                dismissProgressDialog()
            }

            ResourceStatus.ERROR -> {
                dismissProgressDialog()
                showResourceError(AnalyticsScreen.INACTIVE_PETS, state)
            }
        }
    }

    private fun createViewModelFactory(): InactivePetsViewModel.ViewModelFactory {
        return InactivePetsViewModel.ViewModelFactory(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // LiveData delivers to this observer only once the activity is started, and it then
        // delivers the latest value, so registering before the load does not lose a state.
        observeViewModel()
        // The lateinit binding must be set here, because reading it before this point throws.
        inflateContentView()

        viewModel.loadCachedInactivePets()

        enableEdgeToEdge()

        WindowInsetsHelper.applyActivityStyle(
            this,
            binding.toolbar,
            binding.appBar,
            R.color.transparent_color,
            true
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends the toolbar Up arrow through the back dispatcher, so registered back callbacks
            // run just as they do for a hardware back press.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun inflateContentView() {
        binding = InactivePetsBinding2.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onResume() {
        super.onResume()  // Always call the superclass method first
        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.INACTIVE_PETS)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so the transition is applied again each time the activity becomes
        // visible.
        with(FragmentInjector) {
            applyActivityTransition(toolBar = binding.toolbar)
        }
    }
}
