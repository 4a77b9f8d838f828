/*
 * Lists providers around a location and lets the user pick one. The nearby list uses the location
 * stored statically in PrinoTecActivity. This activity refreshes that location from the phone's
 * last known fixes once location permission is held, either at start or after the permission
 * dialog. Searches from the custom search view go to PlaceSearchViewModel. A single observer on
 * its places resource drives the loading indicator, the adapter and the empty state. Picking a
 * place hands it to the view model.
 */
package com.galmezo.petpartner.view.activities

import android.Manifest
import android.annotation.SuppressLint
import android.location.LocationManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.AnalyticsScreen
import app.binding.PlacesResultsBinding
import com.galmezo.petpartner.data.models.db.place.Place
import com.galmezo.petpartner.utils.ResourceStatus
import com.galmezo.petpartner.view.custom.SearchProvidersCustomSearchView
import com.galmezo.petpartner.viewmodel.PlaceSearchViewModel
import ui.adapters.PlaceAdapter

/**
 * Finds providers near the user or by search term and adds the chosen one to the user's
 * providers. Adding finishes the screen with RESULT_OK (see PlaceSearchViewModel.addPlaceToProviders).
 */
class SearchProvidersActivity : PrinoTecActivity(), PlaceAdapter.PlaceClickListener,
    SearchProvidersCustomSearchView.SearchViewListener {

    private lateinit var binding: PlacesResultsBinding
    private lateinit var adapter: PlaceAdapter

    private val viewModel: PlaceSearchViewModel by viewModels {
        PlaceSearchViewModel.ViewModelFactory(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlacesResultsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Starts empty; the places observer fills it on each successful load.
        adapter = PlaceAdapter(emptyList(), this)
        binding.providerSearchListView.listViewDefault.layoutManager = LinearLayoutManager(this)
        binding.providerSearchListView.listViewDefault.adapter = adapter

        val searchView = binding.providerSearchContainer
        searchView.setListener(this)
        searchView.configureActionBar(true, supportActionBar)
        searchView.setLocationServicesActive(searchView.hasLocationServicePermission())
        // With permission, the shared location is refreshed before the nearby load below reads it.
        // Without it, the system dialog is shown and the answer arrives in
        // onRequestPermissionsResult under LOCATION_REQUEST.
        if (searchView.hasLocationServicePermission()) takeLastKnownLocation()
        else requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
        // A search term handed in by the caller (for example "Veterinary") prefills the search.
        intent.getStringExtra("searchTerm")?.let { searchView.setSearchTerm(it) }

        // Only LOADING shows the spinner; a null or LOADING resource leaves the list unchanged.
        viewModel.places.observe(this) { resource ->
            binding.loadingIndicator.visibility =
                if (resource?.status == ResourceStatus.LOADING) View.VISIBLE else View.GONE
            when (resource?.status) {
                ResourceStatus.SUCCESS -> {
                    // Null data counts as an empty result and shows the empty-list container.
                    val places = resource.data ?: emptyList()
                    // The adapter gets the shared location as it is when the result arrives, which
                    // can differ from the point a search used.
                    adapter.setLocation(PrinoTecActivity.lastLocation)
                    adapter.setPlaces(places)
                    binding.providerSearchListView.emptylistContainer.visibility =
                        if (places.isEmpty()) View.VISIBLE else View.GONE
                }
                ResourceStatus.ERROR -> showResourceError(AnalyticsScreen.PROVIDER_SEARCH, resource)
                else -> {}
            }
        }

        // Without a search, the places around the last known location are listed.
        val location = PrinoTecActivity.lastLocation
        // With no stored location yet, nothing is loaded until permission arrives or the user
        // searches.
        if (location != null) {
            viewModel.loadNearbyPlaces(location.latitude, location.longitude)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission is re-checked through the search view rather than read from grantResults, so
        // a denial leaves the screen without a nearby list.
        if (requestCode == LOCATION_REQUEST && binding.providerSearchContainer.hasLocationServicePermission()) {
            binding.providerSearchContainer.setLocationServicesActive(true)
            takeLastKnownLocation()
            PrinoTecActivity.lastLocation?.let { viewModel.loadNearbyPlaces(it.latitude, it.longitude) }
        }
    }

    /** The best of the phone's last known fixes (from the providers the permission allows) becomes the last location. */
    @SuppressLint("MissingPermission")
    private fun takeLastKnownLocation() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // getProviders(true) lists only enabled providers, and a provider without a cached fix is
        // skipped.
        for (provider in manager.getProviders(true)) {
            val fix = manager.getLastKnownLocation(provider) ?: continue
            // The stored location is replaced only when isBetterLocation prefers the new fix.
            if (PrinoTecActivity.isBetterLocation(fix, PrinoTecActivity.lastLocation)) PrinoTecActivity.setLastLocation(fix)
        }
    }

    override fun onSearch(searchParams: SearchProvidersCustomSearchView.SearchParams) {
        // A location picked in the search view wins over the device's last known location.
        val latLng = searchParams.latLng
        val location = PrinoTecActivity.lastLocation
        // The fallback order is the picked location, then the stored location, then 0.0. For
        // example, with no pick and a stored fix at 10.5, 20.25, the search runs around 10.5,
        // 20.25; with neither, the coordinates are 0.0, 0.0.
        val latitude = latLng?.latitude ?: location?.latitude ?: 0.0
        val longitude = latLng?.longitude ?: location?.longitude ?: 0.0
        val searchText = searchParams.searchText
        // A null or empty text falls back to the nearby list. Otherwise the text is searched
        // within SEARCH_RADIUS around those coordinates, together with the typed location text.
        if (searchText.isNullOrEmpty()) {
            viewModel.loadNearbyPlaces(latitude, longitude)
        } else {
            viewModel.searchPlaces(searchText, latitude, longitude, SEARCH_RADIUS, searchParams.locationText)
        }
    }

    override fun onPlaceSelected(place: Place) {
        viewModel.addPlaceToProviders(this, place)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow enabled in onCreate goes through the back dispatcher, so it behaves
            // like system back.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** Search radius passed to places/search, the same 25.0 the old search screen used. */
        private const val SEARCH_RADIUS = 25.0
        /**
         * Request code matched in onRequestPermissionsResult; other codes are ignored there.
         */
        private const val LOCATION_REQUEST = 101
    }
}
