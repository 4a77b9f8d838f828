/*
 * Shows a pet's lab panels in a swipe-to-refresh list and opens a detail screen for the panel the
 * user taps. onCreate inflates the layout, builds the adapter, wires the refresh gesture and
 * subscribes to the view model's LiveData before it asks the view model to load anything. The
 * selectedAnimal, labPanels, loading and mutableErrorMessage streams drive the toolbar title, the
 * list contents, the refresh spinner and error handling. Tapping a panel logs an analytics event
 * and starts LabResultsDetailActivity with the panel and its animal id as extras.
 */
package com.galmezo.petpartner.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import ui.adapters2.LabPanelAdapter
import analytics.AnalyticsAction
import analytics.AnalyticsScreen
import analytics.FirebaseAnalyticsHelper
import app.binding.LabResultsBinding
import app.navigation.FragmentInjector
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.models.db.Animal
import com.galmezo.petpartner.data.models.db.LabPanel
import com.galmezo.petpartner.utils.Resource
import com.galmezo.petpartner.utils.WindowInsetsHelper
import com.galmezo.petpartner.viewmodel.LabResultsViewModel

class LabResultsActivity : PrinoTecActivity(), LabPanelAdapter.LabPanelListener {
    /**
     * Created lazily on first access through a factory that receives the application.
     */
    private val viewModel: LabResultsViewModel by viewModels { createViewModelFactory() }

    private lateinit var binding: LabResultsBinding
    /**
     * Assigned in setupToolbarAndList, which must run before observeData because the labPanels
     * observer calls adapter.setPanels.
     */
    private lateinit var adapter: LabPanelAdapter

    private fun createViewModelFactory(): LabResultsViewModel.Factory =
        LabResultsViewModel.Factory(application)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bindLayout()
        setupToolbarAndList()
        setupRefresh()
        observeData()
        // Loading comes last, so the title, list and spinner observers are already attached and
        // binding and adapter already exist when values arrive.
        loadLabPanels()
        WindowInsetsHelper.setStatusBarStyle(window, ContextCompat.getColor(this, R.color.transparent_color), isLightColor = true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts the same as the system back action.
                onBackPressed()
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        FirebaseAnalyticsHelper.logScreenView(AnalyticsScreen.LAB_RESULTS)
    }

    override fun onStart() {
        super.onStart()
        with(FragmentInjector) {
            setupNavigation(backButton = binding.toolbar)
        }
    }

    private fun bindLayout() {
        binding = LabResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private fun setupToolbarAndList() {
        WindowInsetsHelper.setupToolbar(this, binding.toolbar)

        adapter = LabPanelAdapter(
            data = arrayListOf(),
            listener = this
        )
        binding.labRecyclerView.layoutManager =
            LinearLayoutManager(this)
        binding.labRecyclerView.adapter = adapter

        binding.labSwipeToRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.main_cta))
    }

    private fun setupRefresh() {
        binding.labSwipeToRefresh.setOnRefreshListener { refreshLabPanels() }
    }

    private fun loadLabPanels() {
        // -1 is used only when the intent or its extras are null; a Bundle without the key returns
        // 0 from getLong.
        val petId = intent?.extras?.getLong("animalId") ?: -1L
        viewModel.loadPet(petId = petId)
        viewModel.loadLabResults()
        // Both the load and the refresh run on first open; a later swipe repeats only the refresh.
        viewModel.refreshLabResults()
    }

    private fun refreshLabPanels() {
        // The spinner is shown at once; the loading observer later sets it from the view model's
        // loading value.
        binding.labSwipeToRefresh.isRefreshing = true
        viewModel.refreshLabResults()
    }

    private fun observeData() {


        with(viewModel) {
            selectedAnimal.observe(this@LabResultsActivity) { pet -> pet?.showTitle() }
            labPanels.observe(this@LabResultsActivity) { panels -> panels.submitList() }
            loading.observe(this@LabResultsActivity) { loading -> loading.showLoading() }
            mutableErrorMessage.observe(this@LabResultsActivity) { resource -> resource.handleNavigation() }
        }
    }

    private fun Animal.showTitle() {
        supportActionBar?.title = getString(R.string.s_lab_results, fullName())
    }

    private fun List<LabPanel>?.submitList() {
        // A null list becomes empty, which clears the adapter, and the items are copied into a new
        // ArrayList rather than handing over the LiveData's list.
        adapter.setPanels(ArrayList(this.orEmpty()))
    }

    private fun Boolean.showLoading() {
        binding.labSwipeToRefresh.isRefreshing = this
    }

    private fun Resource<*>.handleNavigation() {
        showResourceError(AnalyticsScreen.LAB_RESULTS,this)
    }

    override fun onPanelSelected(labPanel: LabPanel) {
        FirebaseAnalyticsHelper.logTrackedEvent(
            AnalyticsAction.TAP,
            "viewDetails",
            AnalyticsScreen.LAB_RESULTS
        )
        // The extra keys must match what LabResultsDetailActivity.loadArguments reads: a
        // parcelable under "selected-lab-panel" and a long under "animalId".
        val intent = Intent(applicationContext, LabResultsDetailActivity::class.java).apply {
            putExtra("selected-lab-panel", labPanel)
            putExtra(
                "animalId",
                labPanel.animalId
            )
        }

        with(FragmentInjector) {
            startInjectedActivity(intent)
        }


    }

}
