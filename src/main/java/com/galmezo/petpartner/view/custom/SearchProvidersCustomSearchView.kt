/*
 * Hosts a two-field search screen, a search term and a location, inside a RelativeLayout whose
 * children come from an inflated binding. Each constructor calls initViews, which wires the phrase
 * suggestion list, the location history list, the place autocomplete list and the location field
 * listeners; configureActionBar then styles the host's action bar and, in search mode, attaches
 * the term field and search button handlers. Location text of three or more characters queries
 * Places autocomplete, a picked prediction fetches coordinates, and a history pick takes stored
 * coordinates. Submitting records the term and location in SecurePreferences and hands searchText,
 * locationText and selectedLatLng to the registered SearchViewListener. The flags isLocationMode,
 * locationSelected and isLocationFieldActive are shared between watchers and click handlers to
 * decide which list shows and whether a text change starts a query.
 */
package com.galmezo.petpartner.view.custom

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.CustomSearchProviderBinding
import analytics.CrashLogger
import analytics.FirebaseAnalyticsHelper
import ui.adapters2.PredictionAdapter
import ui.adapters2.SearchSuggestionAdapter
import ui.adapters2.SuggestionAdapter
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.galmezo.petpartner.R
import com.galmezo.petpartner.data.local.SecurePreferences
import com.galmezo.petpartner.data.local.SharedPreferencesUtil
import com.galmezo.petpartner.data.mappers.Search.HeaderItem
import com.galmezo.petpartner.data.mappers.Search.ListItem
import com.galmezo.petpartner.data.mappers.Search.SearchItem
import com.galmezo.petpartner.utils.JsonListParser
import com.galmezo.petpartner.utils.KeyboardUtils
import java.util.Locale

class SearchProvidersCustomSearchView : RelativeLayout {

    // Data Members
    private var searchText: String = ""
    /**
     * Name of the chosen or typed location; cleared by clearLocation and replaced by
     * takeTypedLocation whenever the field's text differs from it.
     */
    private var locationText: String = ""
    /**
     * Coordinates paired with locationText, set from a history row or a fetched place;
     * takeTypedLocation resets them to null when the typed text no longer matches, so an earlier
     * pick's coordinates are not sent with different text.
     */
    private var selectedLatLng: LatLng? = null
    /**
     * Mirrors the last value passed to setLocationMode; the term watcher reads it so it only
     * switches back when location mode is on.
     */
    private var isLocationMode = false
    /**
     * Raised by a history pick so the setText that follows shows history instead of querying
     * autocomplete; the location watcher's else branch lowers it again on that next change.
     */
    private var locationSelected = false
    /**
     * Raised before a programmatic location change (prediction pick, use-current-location) so that
     * change skips the autocomplete query; lowered by either watcher branch and by a failed place
     * fetch.
     */
    private var isLocationFieldActive = false

    // Interface
    private var searchListener: SearchViewListener? = null

    /**
     * Kept so setupLocationSearch, which runs on every configureActionBar(true), can remove the
     * previous watcher before adding a new one instead of stacking them.
     */
    private var searchTermWatcher: TextWatcher? = null

    /**
     * Created empty in setupPredictionAdapter and refilled only through updatePredictions.
     */
    private var predictionAdapter: PredictionAdapter? = null
    private var suggestionAdapter: SuggestionAdapter? = null
    /**
     * Built over locationItems; the delete handler swaps in a freshly built list with setItems.
     */
    private var locationHistoryAdapter: SearchSuggestionAdapter? = null

    /**
     * The list the suggestion click handlers index by adapter position, so it must be reassigned
     * whenever the adapter is given new items.
     */
    private var phraseItems: ArrayList<ListItem> = ArrayList()
    /**
     * Same role for the location history handlers; fillLocationHistory refills this list in place.
     */
    private var locationItems: ArrayList<ListItem> = ArrayList()

    // Binding
    private val binding: CustomSearchProviderBinding =
        CustomSearchProviderBinding.inflate(LayoutInflater.from(context), this, true)


    /**
     * Property initializers, including the binding inflate, run after the super call and before
     * this body, so initViews can already reach every bound view and the context; the same holds
     * for the other two constructors.
     */
    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }


    /**
     *   Loads latest Location Json data from Secure preferences, parses data, filters existing searches.
     *   Stores new term to the top of the list, followed by previous searches up to 10 maximum.
     *   Calls [saveRecentLocations] to save value to Secure prefs.
     *   Calls [fillLocationHistory] to fill the dropdown for a user
     **/
    private fun filterLocationSearches(searchedLocation: String?) {

        // A null or empty location leaves both the stored history and the view untouched.
        if (searchedLocation == null || searchedLocation.isEmpty()) {
            return
        }

        // Create Master Searches
        val searches: ArrayList<String> = ArrayList()

        // Load json data
        val json = loadRecentLocationJson()

        // Parse Json data to List
        val parsedSearches = JsonListParser.parseStringList(json)

        // Check if new term is already in list
        if (json.contains(searchedLocation)) {

            // Put the location at the top
            searches.add(searchedLocation)

            // Add previous to this location
            var addedItems = 10
            // Known location: it goes first, then each stored entry not already present follows in
            // stored order, which drops the earlier copy of searchedLocation and any repeats,
            // until 10 entries have been added.
            for (location in parsedSearches) {
                if (!searches.contains(location)) {

                    searches.add(location)
                    addedItems -= 1
                }

                // Checked after every entry, including skipped duplicates, so the loop stops as
                // soon as the tenth entry is added.
                if (addedItems <= 0) {
                    break
                }
            }

            // Save to Secure prefs
            saveRecentLocations(searches)

        } else {

            // A new location goes first, ahead of all older entries.
            searches.add(searchedLocation)

            // The raw JSON length picks the branch: "[]" is 2 characters and falls to addAll,
            // which adds nothing; longer text caps the older entries at 9, so with 15 stored the
            // result is the new entry plus the first 9.
            if (json.length >= 3) {

                // Add previous locations to new one
                var locationCount = 0
                for (location in parsedSearches) {

                    searches.add(location)
                    locationCount += 1

                    if (locationCount >= 9) {
                        break
                    }
                }

            } else {

                searches.addAll(parsedSearches)
            }

            // Save to Secure prefs
            saveRecentLocations(searches)
        }

        // Update view
        fillLocationHistory(locationItems)


    }


    /**
     *   Loads latest Search Json data from Secure preferences, parses data, filters existing searches.
     *   Stores new term to the top of the list, followed by previous searches up to 10 maximum.
     *   Calls [saveRecentTerms] to save value to Secure prefs.
     **/
    private fun filterSearchTerms(searchedText: String?) {

        // Same ordering and capping rules as filterLocationSearches, applied to the search-term
        // key, with no view refresh afterwards.
        if (searchedText == null || searchedText.isEmpty()) {
            return
        }

        // Create Master Searches
        val searches: ArrayList<String> = ArrayList()

        // Load json data
        val json = loadRecentTermJson()

        // Parse Json data to List
        val parsedSearches = JsonListParser.parseStringList(json)

        // Check if new term is already in list
        if (json.contains(searchedText)) {

            // Put the term at the top
            searches.add(searchedText)

            // Add previous to this term
            var addedItems = 10
            // Entries equal to searchedText or already copied are skipped and do not count toward
            // the 10.
            for (text in parsedSearches) {
                if (!searches.contains(text)) {

                    searches.add(text)
                    addedItems -= 1
                }

                if (addedItems <= 0) {
                    break
                }
            }

            // Save to Secure prefs
            saveRecentTerms(searches)

        } else {

            searches.add(searchedText)

            // Same length test as for locations: "[]" copies nothing, longer JSON copies at most 9
            // older terms.
            if (json.length >= 3) {

                // Add previous terms to new one
                var termCount = 0
                for (text in parsedSearches) {

                    searches.add(text)
                    termCount += 1

                    if (termCount >= 9) {
                        break
                    }
                }

            } else {

                searches.addAll(parsedSearches)
            }

            // Save to Secure prefs
            saveRecentTerms(searches)
        }
    }


    /* Search Suggestions */

    /**
     * Fills the given list with the recent location search history
     **/
    private fun fillLocationHistory(items: ArrayList<ListItem>?) {

        // Clear Items
        items?.clear()


        // Runs only for a non-null list, which is cleared and refilled in place, so every holder
        // of that same list object sees the new rows.
        items?.let {

            // Add to adapter
            val locationSearches = SharedPreferencesUtil.getLocationSearchesFromSharedPrefs(context)

            // Add header (type 0)
            val header = context.getString(R.string.history)
            // The header row comes first; both click handlers ignore rows of type 0.
            items.add(ListItem(0, header))

            if (locationSearches != null && locationSearches.size > 0) {
                for (searchLocation in locationSearches) {
                    // Entries are split on "|": "Austin, TX|30.27|-97.74" gives name "Austin, TX"
                    // and coordinates 30.27, -97.74; trailing empty parts are dropped before
                    // counting.
                    val lastInfo = searchLocation.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                    if (lastInfo.isEmpty()) {
                        continue
                    }

                    val name = lastInfo[0]

                    if (lastInfo.size > 2) {
                        val latitude = lastInfo[1].toDouble()
                        val longitude = lastInfo[2].toDouble()

                        val latLng = LatLng(latitude, longitude)

                        // Create list item (type 2)
                        items.add(ListItem(2, name, searchLocation, latLng))
                    }
                }
            }
        }
    }


    /* Search Suggestions */

    /**
     * Fills the recent locations search history adapter with latest search terms
     **/
    private fun setupLocationAdapter() {

        // Builds the same rows as fillLocationHistory from SharedPreferencesUtil, then keeps them
        // as locationItems and wires the adapter and layout of the history list.
        val locationSearches = SharedPreferencesUtil.getLocationSearchesFromSharedPrefs(context)

        val items = ArrayList<ListItem>()

        // Add header (type 0)
        val header = context.getString(R.string.history)

        items.add(ListItem(0, header))

        if (locationSearches != null && locationSearches.size > 0) {
            for (searchLocation in locationSearches) {
                val lastInfo = searchLocation.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                if (lastInfo.isEmpty()) {
                    continue
                }

                val name = lastInfo[0]

                if (lastInfo.size > 2) {
                    val latitude = lastInfo[1].toDouble()
                    val longitude = lastInfo[2].toDouble()

                    val latLng = LatLng(latitude, longitude)

                    // Create list item (type 2)
                    val listItem = ListItem(2, name, searchLocation, latLng)

                    items.add(listItem)
                }
            }
        }

        // The handlers below index locationItems by position, so it must be the list the adapter
        // was built with.
        locationItems = items

        locationHistoryAdapter = SearchSuggestionAdapter(locationItems,
                object : SearchSuggestionAdapter.SearchItemListener {
                    override fun onItemClick(view: View, position: Int) {

                        // A negative position, as for a row that is no longer bound, is ignored.
                        if (position < 0) {
                            return
                        }

                        val item = locationItems[position]

                        // A non-header row fills the location field with its stored name and
                        // coordinates; locationSelected is raised before setText because setText
                        // fires the location watcher at once, which then shows history instead of
                        // querying.
                        if (item.type != 0) {
                            locationText = item.name
                            selectedLatLng = item.latLng
                            locationSelected = true
                            binding.providerSearchLocationSearchText.setText(locationText)
                        }

                        // Return to search
                        if (binding.searchView.searchTermInput.text.toString().isEmpty())
                            // Focus moves to the term field only while it is still empty.
                            binding.searchView.searchTermInput.requestFocus()

                        // Once both fields have text, every result list is hidden.
                        hideResultsIfBothFilled()
                    }

                    override fun onDeleteClick(view: View, position: Int) {

                        // Deleting a non-header row removes it from SharedPreferencesUtil,
                        // rebuilds a fresh list from that store, and makes it both locationItems
                        // and the adapter's data so later positions line up.
                        val item = locationItems[position]

                        val items = ArrayList<ListItem>()

                        if (item.type != 0) {

                            // Delete option from preferences
                            SharedPreferencesUtil.deleteLocationHistorySearchOptions(context, item)

                            // Update the view
                            fillLocationHistory(items)

                            // Update items
                            locationItems = items

                            // Refresh Data
                            locationHistoryAdapter?.setItems(items)
                        }

                        // Focus returns to the location field whether or not a row was deleted.
                        binding.providerSearchLocationSearchText.requestFocus()
                    }
                })

        binding.providerSearchChangeLocationHistory.adapter = locationHistoryAdapter

        val layoutManager = LinearLayoutManager(context)
        binding.providerSearchChangeLocationHistory.layoutManager = layoutManager
        binding.providerSearchChangeLocationHistory.itemAnimator = DefaultItemAnimator()
    }


    /**
     * Attaches the term field and bottom button handlers; it runs on every
     * configureActionBar(true), where setOn...Listener calls replace earlier listeners and the
     * text watcher is swapped explicitly.
     */
    private fun setupLocationSearch() {
        // Search button listener
        binding.bottomCta.button.setOnClickListener {

            // Hide soft keyboard
            KeyboardUtils.hideKeyboard(context, binding.bottomCta.button)

            // The typed location is taken before the coordinates are read, so text edited after a
            // pick is sent without that pick's coordinates.
            takeTypedLocation(binding.providerSearchLocationSearchText.text.toString())

            val latLng: LatLng? = selectedLatLng

            // The term is read from the field at click time rather than trusted from the watcher.
            searchText = binding.searchView.searchTermInput.text.toString()

            // Update recent term List
            filterSearchTerms(searchText)

            // Create location string
            var location = locationText

            // Add latitude / longitude if they exist
            if (latLng != null) {
                // Each coordinate is appended only when non-zero; "Austin, TX" at (30.27, -97.74)
                // is stored as "Austin, TX|30.27|-97.74", the form fillLocationHistory splits.
                if (latLng.latitude != 0.0) {
                    location += "|" + latLng.latitude
                }

                if (latLng.longitude != 0.0) {
                    location += "|" + latLng.longitude
                }
            }

            // Update recent location List
            filterLocationSearches(location)

            // Update search
            submitSearch()
        }

        // Disable button for temporary period
        binding.bottomCta.button.isEnabled = false
        // The button stays disabled for 500 ms after each setup, then a posted runnable enables it
        // again.
        binding.bottomCta.button.postDelayed({ binding.bottomCta.button.isEnabled = true }, 500)

        // Set up and open keyboard
        binding.searchView.searchTermInput.requestFocus()

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard without forcing it; it follows requestFocus so the
        // term field is already focused.
        imm.showSoftInput(binding.searchView.searchTermInput, InputMethodManager.SHOW_IMPLICIT)

        // Set current search text
        binding.searchView.searchTermInput.setText(searchText)

        // The keyboard's search action submits like the button but records only the term, not the
        // location history.
        binding.searchView.searchTermInput.setOnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchText = v.text.toString()
                takeTypedLocation(binding.providerSearchLocationSearchText.text.toString())
                // Update term filter
                filterSearchTerms(searchText)
                // Send search
                submitSearch()

                return@setOnEditorActionListener true
            }
            false
        }

        // Tapping the term field always returns to term mode.
        binding.searchView.searchTermInput.setOnClickListener { setLocationMode(false) }

        // TextChangeListener to dynamically show Search views
        searchTermWatcher?.let { binding.searchView.searchTermInput.removeTextChangedListener(it) }
        val watcher = object : TextWatcher {

            // Any edit of the term leaves location mode if it is on and keeps searchText current.
            override fun afterTextChanged(s: Editable) {

                if (isLocationMode)
                    setLocationMode(false)

                searchText = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        searchTermWatcher = watcher
        binding.searchView.searchTermInput.addTextChangedListener(watcher)

        // Gaining focus shows the phrase suggestions, leaves location mode and lights the search
        // icon; losing it only restores the plain icon.
        binding.searchView.searchTermInput.setOnFocusChangeListener { v, hasFocus ->

            if (hasFocus) {

                binding.providerSearchSuggestedSearch.visibility = View.VISIBLE
                setLocationMode(false)
                binding.searchView.searchTermLayout.setStartIconDrawable(R.drawable.ic_search_new_on)
            } else {
                binding.searchView.searchTermLayout.setStartIconDrawable(R.drawable.ic_search_new)
            }
        }
        // Setup always ends in term mode.
        setLocationMode(false)
    }


    private fun submitSearch() {

        // With neither location permission nor a location name, only an informational dialog is
        // shown and the listener is not called.
        if (!hasLocationServicePermission() && locationText.isEmpty()) {

            val builder = AlertDialog.Builder(context)
            builder.setMessage(context.getString(R.string.location_services_disabled))
                   .setPositiveButton(context.getString(R.string.ok), null)
                   .show()

        } else {

            // Otherwise the listener gets a new SearchParams built from the current fields.
            searchListener?.onSearch(buildSearchParams())
        }
    }


    /**
     * Returns a completed SearchParams object
     **/
    private fun buildSearchParams(): SearchParams {

        // SearchParams is an inner class, so it is created through this view; it holds the field
        // values as of this call.
        val searchParams = SearchParams()
        searchParams.searchText = searchText
        searchParams.locationText = locationText
        searchParams.latLng = selectedLatLng

        return searchParams
    }

    /* Location Search */

    /**
     * Retrieve the latitude and longitude of a place selected from the Autocomplete Predictions,
     * assign value to users LatLng object.
     **/
    private fun fetchPlaceDetails(prediction: AutocompletePrediction) {

        // The place id drives the detail fetch; the prediction's full text becomes the displayed
        // name.
        val placeId = prediction.placeId

        // BOLD_STYLE marks matched parts, but toString drops spans, so description is plain text.
        val description = prediction.getFullText(BOLD_STYLE).toString()

        // Only ID, name, address and coordinates are requested; place.latLng is the only field
        // used below.
        val placeFields = listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG)

        val request = FetchPlaceRequest.builder(placeId, placeFields).build()

        val placesClient = Places.createClient(context)

        placesClient.fetchPlace(request).addOnSuccessListener { fetchPlaceResponse ->
            val place = fetchPlaceResponse?.place

            // On success ", USA" is stripped from the prediction text, so "Austin, TX, USA"
            // becomes "Austin, TX"; the setText that follows reaches the watcher with
            // isLocationFieldActive still raised, so it shows history instead of querying.
            if (place != null) {

                // Remove USA from suggestion
                locationText = description.replace(", USA", "")
                selectedLatLng = place.latLng

                // Set location name
                binding.providerSearchLocationSearchText.setText(locationText)

            } else {

                // A response without a place only records a message; name and coordinates stay as
                // they were.
                FirebaseAnalyticsHelper.instance.recordCrashMessage("GooglePlacesSDK", "Place not found")
            }
        }.addOnFailureListener { exception ->
            // No text is set on failure, so the flag raised for it by the prediction click is
            // cleared here and the next typed change queries again.
            isLocationFieldActive = false
            FirebaseCrashlytics.getInstance().recordException(exception)
        }
    }

    /** A location typed after a selection replaces the selected name and coordinates. */
    private fun takeTypedLocation(typedLocation: String) {
        // Matching text keeps the picked coordinates; any difference, including a cleared field,
        // takes the text as the name and drops the coordinates.
        if (typedLocation != locationText) {
            locationText = typedLocation
            selectedLatLng = null
        }
    }

    /* Data Services */

    /**
     *   Loads latest Location Json data from Secure preferences
     **/
    private fun loadRecentLocationJson(): String {
        // The Elvis operator turns a null result into the same empty default.
        return SecurePreferences(context).getString("RECENT_SEARCH_LOCATION_LIST_KEY", "") ?: ""
    }

    /**
     *   Loads latest Search Json data from Secure preferences
     **/
    private fun loadRecentTermJson(): String {
        return SecurePreferences(context).getString("RECENT_SEARCH_TERM_JSON_LIST_KEY", "") ?: ""
    }


    /**
     *   Stores a list of recent location searches to Secure Prefs
     */
    private fun saveRecentLocations(data: List<Any?>) {
        // Written as a Gson JSON array under the same key loadRecentLocationJson reads.
        SecurePreferences(context)
                .putString("RECENT_SEARCH_LOCATION_LIST_KEY", Gson().toJson(data))
    }

    /**
     *   Stores a list of recent search terms searches to Secure Prefs
     */
    private fun saveRecentTerms(data: List<Any?>) {
        // Written under the same key loadRecentTermJson and phraseSearchItems read.
        SecurePreferences(context)
                .putString("RECENT_SEARCH_TERM_JSON_LIST_KEY", Gson().toJson(data))
    }

    /* Suggestions */

    /**
     * Retrieve the most recent list of search phrases and suggested search options, parse them into ListItems.
     * Call [JsonListParser] instance to parse data.
     *
     * @return list of recent searches conducted by the user followed by suggested searches.
     */
    private val phraseSearchItems: ArrayList<ListItem>
        get() {
            // Recomputed on each read from the term key (default "[]") and SharedPreferencesUtil's
            // suggested options; each section and its header appear only when that section has
            // entries.
            val searches = SecurePreferences(context)
                    .getString("RECENT_SEARCH_TERM_JSON_LIST_KEY", "[]")

            // Parse json data
            val parsed = JsonListParser.parseStringList(searches).toTypedArray()

            // Create new list
            val items = ArrayList<ListItem>()

            // Create recent search list
            if (parsed.isNotEmpty()) {

                // Add header to list
                val header = context.getString(R.string.history)
                items.add(HeaderItem(header))

                // Add search for all values in the list (type 2)
                for (search in parsed) {
                    // History rows use type 2 and suggestion rows type 1.
                    items.add(SearchItem(2, search))
                }
            }

            // Create suggested search list
            val suggestions = SharedPreferencesUtil.getSuggestedProviderSearchOption(context)

            if (suggestions.size > 0) {

                // Add header
                val header = context.getString(R.string.suggested)
                items.add(HeaderItem(header))

                // Add search Item (type 1)
                for (searchOption in suggestions) {
                    items.add(SearchItem(1, searchOption))
                }
            }

            return items
        }


    private fun setupSuggestionAdapter() {

        // This snapshot is what the click handlers index, so on delete it is replaced together
        // with the adapter's items.
        phraseItems = phraseSearchItems

        suggestionAdapter = SuggestionAdapter(phraseItems, object : SuggestionAdapter.SuggestionListener {

            override fun onSuggestionClick(view: View, position: Int) {

                // Update search edit text with suggestion
                val term = phraseItems[position]

                // Non-header picks fill the term field with the caret at its end, and move focus
                // to the location field only if that field is empty.
                if (term.type != 0) {

                    searchText = term.name
                    binding.searchView.searchTermInput.setText(searchText)
                    binding.searchView.searchTermInput.setSelection(searchText.length)

                    if (binding.providerSearchLocationSearchText.text.toString().isEmpty())
                        binding.providerSearchLocationSearchText.requestFocus()
                }

                hideResultsIfBothFilled()
            }

            override fun onSuggestionDelete(view: View, position: Int) {

                val term = phraseItems[position]

                // Header rows cannot be deleted.
                if (term.type == 0) {
                    return
                }

                // Delete option from preferences
                SharedPreferencesUtil.deleteSuggestedSearchOptions(context, term)

                // Update search items
                val items = phraseSearchItems

                // Update the adapter
                suggestionAdapter?.setItems(items)
                // Reassigned after setItems so positions in later clicks match the adapter's new
                // list.
                phraseItems = items
            }
        })

        binding.providerSearchSuggestedSearch.adapter = suggestionAdapter

        val manager = LinearLayoutManager(context)
        binding.providerSearchSuggestedSearch.layoutManager = manager
        binding.providerSearchSuggestedSearch.itemAnimator = DefaultItemAnimator()
    }

    /* Custom View Initialization */


    private fun initViews() {

        // Setup Adapters
        setupSuggestionAdapter()
        // Adapters are set up before listeners; setupPredictionAdapter also sets the bottom
        // button's label.
        setupLocationAdapter()
        setupPredictionAdapter()

        // Add Listeners
        setupListeners()
    }


    /**
     * Adds listeners to views
     */
    private fun setupListeners() {

        // Change Location listener
        binding.providerSearchLocationAutocompleteUseCurrentLocationContainer.setOnClickListener {
            // Raised before clearLocation, whose setText("") reaches the watcher's else branch;
            // that branch shows history and lowers the flag again.
            isLocationFieldActive = true
            clearLocation()
            binding.providerSearchLocationSearchText.setHintTextColor(ContextCompat
                    .getColor(context, R.color.provider_search_text))
        }

        // Location search listener to switch on location mode when clicked
        binding.providerSearchLocationSearchText.setOnFocusChangeListener { _, hasFocus ->
            fillLocationHistory(locationItems)
            // Every focus change, gained or lost, rebuilds the history rows in place and hands
            // them to the adapter before restyling the hint.
            locationHistoryAdapter?.setItems(locationItems)
            updateHintStyles(hasFocus)
        }

        // Search action listener
        binding.providerSearchLocationSearchText.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                // The typed text is taken as the location before submitting, so coordinates from
                // an earlier pick are dropped if the text changed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    takeTypedLocation(v?.text.toString())
                    CrashLogger.instance.log("OnEditorActionListener", "Search button hit, hiding search. Searching Text: $searchText")
                    submitSearch()
                    return true
                }
                return false
            }
        })

        // Auto complete search listener
        binding.providerSearchLocationSearchText.addTextChangedListener(object : TextWatcher {

            // One list per watcher, reused for every query and cleared before each refill; it is
            // also the list handed to the prediction adapter.
            private val predictions = ArrayList<AutocompletePrediction>()

            override fun afterTextChanged(s: Editable) {

                // Autocomplete runs only for three or more characters and only when the change did
                // not follow a history pick or a programmatic set; typing "Aus" queries, "Au"
                // shows history.
                if (s.toString().length >= 3 && !locationSelected && !isLocationFieldActive) {
                    binding.providerSearchChangeLocationAutocompletePredictions.visibility = View.VISIBLE
                    binding.providerSearchChangeLocationHistory.visibility = View.GONE

                    if (!isLocationMode) {

                        setLocationMode(true)
                    }

                    // Retrieve predictions
                    val placesClient = Places.createClient(context)

                    // A new session token is made for each query.
                    val token = AutocompleteSessionToken.newInstance()

                    val northEast = LatLng(49.3457868, -66.9513812)
                    val southWest = LatLng(24.7433195, -124.7844079)


                    // The rectangle from the two corners only biases ranking; TypeFilter.REGIONS
                    // limits results to region types.
                    val bounds = RectangularBounds.newInstance(southWest, northEast)

                    val request = FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(bounds)
                            .setCountry("")
                            .setTypeFilter(TypeFilter.REGIONS)
                            .setSessionToken(token)
                            .setQuery(s.toString())
                            .build()

                    val query = s.toString()
                    // The text is captured so a late response can be matched against the field's
                    // current text.
                    placesClient.findAutocompletePredictions(request).addOnSuccessListener { response ->

                        // A response for text that has since changed is ignored.
                        if (query != binding.providerSearchLocationSearchText.text.toString()) {
                            return@addOnSuccessListener
                        }

                        predictions.clear()
                        for (prediction in response.autocompletePredictions) {

                            val fullPlaceName = prediction.getFullText(BOLD_STYLE).toString()

                            val elements = fullPlaceName.split(",".toRegex()).dropLastWhile { it.isEmpty() }

                            // Only predictions whose full text has at least three comma-separated
                            // parts are kept: "Austin, TX, USA" stays, "Texas, USA" is dropped.
                            if (elements.size >= 3) {
                                predictions.add(prediction)
                            }
                        }
                        updatePredictions(predictions)

                    }.addOnFailureListener { exception ->

                        if (exception is ApiException) {

                            // Only ApiException failures are logged with their status code; every
                            // failure clears the shown predictions.
                            CrashLogger.instance.logError(
                                    this.javaClass,
                                    "Place not found: ${exception.statusCode}")

                            // Log Analytics events for failed api calls
                            FirebaseAnalyticsHelper.instance.recordCrashMessage(
                                    "GooglePlacesSDK",
                                    "Place not found: ${exception.statusCode}")
                        }

                        predictions.clear()
                        updatePredictions(predictions)
                    }

                    // Lowered as soon as the request is sent, before any response arrives.
                    isLocationFieldActive = false
                } else {

                    // Display Location suggestions
                    binding.providerSearchChangeLocationAutocompletePredictions.visibility = View.GONE
                    // Short text or a suppressed change swaps the predictions list for the history
                    // list.
                    binding.providerSearchChangeLocationHistory.visibility = View.VISIBLE

                    val searchSuggestions = ArrayList<ListItem>()

                    // Fill suggestions
                    fillLocationHistory(searchSuggestions)
                    locationHistoryAdapter?.setItems(searchSuggestions)

                    predictions.clear()
                    updatePredictions(predictions)

                    // Both flags are lowered here, so each suppression covers exactly one text
                    // change.
                    isLocationFieldActive = false
                    locationSelected = false
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun setupPredictionAdapter() {

        // The adapter starts empty; a click raises isLocationFieldActive before the fetch so the
        // text set on success does not start a new query.
        binding.providerSearchChangeLocationAutocompletePredictions.setHasFixedSize(true)

        binding.providerSearchChangeLocationAutocompletePredictions.layoutManager = LinearLayoutManager(context)

        predictionAdapter = PredictionAdapter(arrayListOf(), object : PredictionAdapter.OnPredictionClickListener {
            override fun onPredictionClick(autocompletePrediction: AutocompletePrediction) {
                isLocationFieldActive = true
                fetchPlaceDetails(autocompletePrediction)
            }
        })

        binding.providerSearchChangeLocationAutocompletePredictions.adapter = predictionAdapter

        // The bottom button label is set once here, during initViews.
        binding.bottomCta.buttonName.text = context.getString(R.string.search)
    }

    private fun updatePredictions(predictions: ArrayList<AutocompletePrediction>) {
        // Called with an empty list, this clears the rows shown by the prediction list.
        predictionAdapter?.setPredictions(predictions)
        predictionAdapter?.notifyDataSetChanged()
    }

    /**
     * Resets the locationText and closes location mode
     */
    private fun clearLocation() {

        // Name, field text and coordinates are all reset; the empty setText reaches the location
        // watcher, which shows history.
        locationText = ""
        binding.providerSearchLocationSearchText.setText("")
        selectedLatLng = null
        setLocationMode(false)
    }

    /**
     * Call this method if you want to toggle the view between search mode and
     * location modes.
     *
     * @param mode The mode to show,  true displays location search and hides search,
     * false does the opposite.
     */
    private fun setLocationMode(mode: Boolean) {
        // After each call exactly one of the autocomplete container and the suggested search
        // container is visible, and focus follows the matching field.
        isLocationMode = mode

        binding.providerSearchLocationAutocompleteContainer.visibility = if (mode) View.VISIBLE else View.GONE
        binding.providerSearchSuggestedSearchContainer.visibility = if (!mode) View.VISIBLE else View.GONE

        if (mode) {
            binding.providerSearchLocationSearchText.requestFocus()
            // The caret goes to the end of the text, or 0 when the text is null.
            binding.providerSearchLocationSearchText.setSelection(binding.providerSearchLocationSearchText.getText()?.length ?: 0)

        } else {

            binding.searchView.searchTermInput.requestFocus()
            binding.searchView.searchTermInput.text?.length?.let {
                binding.searchView.searchTermInput.setSelection(it)
            }
        }
    }

    /**
     * Updates hint and text color based on permissions and mode
     */
    private fun updateHintStyles(hasFocus: Boolean) {

        val hintColor = ContextCompat.getColor(context, R.color.provider_search_hint)
        val textColor = ContextCompat.getColor(context, R.color.provider_search_text)

        // With permission and no focus, an empty location shows the current-location hint and grey
        // pin, and a filled one the city or zip hint with dark pin.
        if (hasLocationServicePermission() && !hasFocus) {

            if (locationText.isEmpty()) {

                binding.providerSearchLocationSearchText.hint = context
                        .getString(R.string.my_location_20_miles)

                binding.providerSearchLocationSearchText.setHintTextColor(hintColor)
                binding.locationSearchTextInputLayout.setStartIconDrawable(R.drawable.ic_pin_grey)
            } else {

                binding.providerSearchLocationSearchText.setHintTextColor(hintColor)
                binding.providerSearchLocationSearchText.setTextColor(textColor)
                binding.locationSearchTextInputLayout.setStartIconDrawable(R.drawable.ic_pin_dark)

                binding.providerSearchLocationSearchText.hint = context.getString(R.string.city_or_zip_code)
            }

        } else {

            // Without permission, or while focused, the field gets the city or zip styling, and
            // gaining focus also switches to location mode.
            if (hasFocus) {
                setLocationMode(true)
            }

            binding.providerSearchLocationSearchText.setHintTextColor(hintColor)
            binding.providerSearchLocationSearchText.setTextColor(textColor)
            binding.locationSearchTextInputLayout.setStartIconDrawable(R.drawable.ic_pin_dark)
            binding.providerSearchLocationSearchText.hint = context.getString(R.string.city_or_zip_code)
        }
    }


    /**
     * Hides the results when the user has selected a value for Location and Search Term
     */
    private fun hideResultsIfBothFilled() {

        // Both checks read the fields' text, not locationText or searchText.
        val filledLocation = (binding.providerSearchLocationSearchText.text?.length ?: 0) > 0
        val filledSearchTerm = (binding.searchView.searchTermInput.text?.length ?: 0) > 0

        if (filledLocation && filledSearchTerm) {
            // Clearing focus and hiding all three lists leaves only the filled fields on screen.
            binding.searchView.searchTermInput.clearFocus()
            binding.providerSearchChangeLocationAutocompletePredictions.visibility = View.GONE
            binding.providerSearchChangeLocationHistory.visibility = View.GONE
            binding.providerSearchSuggestedSearch.visibility = View.GONE
        }
    }

    /**
     * Shows the current-location row only when active, restyles the location field as unfocused,
     * and puts focus and the keyboard on the term field.
     */
    fun setLocationServicesActive(isActive: Boolean) {

        binding.providerSearchLocationAutocompleteUseCurrentLocationContainer.visibility = if (isActive)
            View.VISIBLE
        else
            View.GONE

        updateHintStyles(false)

        // Set up and open keyboard
        binding.searchView.searchTermInput.requestFocus()

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(binding.searchView.searchTermInput, InputMethodManager.SHOW_IMPLICIT)
    }


    fun setListener(listener: SearchViewListener) {
        // Replaces any earlier listener; until this is called submitSearch reaches no one.
        searchListener = listener
    }


    /* Location Services */

    /**
     * Checks if any location services permission has been granted by the user
     */
    fun hasLocationServicePermission(): Boolean {
        // Either fine or coarse location is enough.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }


    fun setSearchTerm(searchTerm: String) {
        // Lowercased with the default locale; once setupLocationSearch has attached its watcher,
        // this setText also updates searchText.
        binding.searchView.searchTermInput.setText(searchTerm.lowercase(Locale.getDefault()))
    }

    fun configureActionBar(isSearch: Boolean, toolbar: ActionBar?) {

        // A null bar returns before the suggestion adapter is rebuilt.
        if (toolbar == null) {
            return
        }

        // Reset search view every time
        setupSuggestionAdapter()

        // Case: Update Search View
        if (isSearch) {
            toolbar.setDisplayHomeAsUpEnabled(true)
            toolbar.title = context.getString(R.string.search_providers)
            toolbar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.prinotec_blue)))
            toolbar.setDisplayShowHomeEnabled(true)
            // Search mode reattaches the term and button handlers every time it is entered.
            setupLocationSearch()

            // Case: Update View to show search results
        } else {
            toolbar.setDisplayHomeAsUpEnabled(false)
            toolbar.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.prinotec_blue)))
            toolbar.setDisplayShowHomeEnabled(true)

            // Results mode titles the bar with the last search text, or the generic search label
            // when that text is empty.
            if (searchText.isNotEmpty())
                toolbar.title = searchText
            else
                toolbar.title = context.getString(R.string.search)
        }
    }


    /**
     * One shared StyleSpan is passed to getFullText for every prediction.
     */
    companion object {
        /* Static variables */
        private val BOLD_STYLE: CharacterStyle = StyleSpan(Typeface.BOLD)
    }


    /**
     * Inner, so each instance keeps a reference to the view that built it; its fields are
     * nullable, though buildSearchParams always sets both strings.
     */
    inner class SearchParams {
        var searchText: String? = null
        var locationText: String? = null
        var latLng: LatLng? = null
    }

    /* Interface */

    interface SearchViewListener {
        /**
         * Called from submitSearch only when the permission-or-location check passes.
         */
        fun onSearch(searchParams: SearchParams)
    }
}
