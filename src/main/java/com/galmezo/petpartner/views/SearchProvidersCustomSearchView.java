/*
 * Runs a two-field search panel, one field for a term and one for a location, that shows recent
 * and suggested terms, location history and Google Places autocomplete predictions, then hands the
 * chosen term, place name and coordinates to a SearchListener. The constructors inflate the layout
 * and wire the phrase list, history list, prediction list and location listeners. The term input
 * and toolbar buttons are bound only when configureToolbar is called in search mode. The
 * locationText and latLng fields hold the current location choice and change on history taps,
 * Places lookups and typed text. The placeSelected and currentLocationPending flags stop the
 * location watcher from querying Places when the code itself writes the field. The toolbar Search
 * button saves the term and location to preference-backed JSON lists before searching, while the
 * keyboard Search actions save at most the term.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.PhraseSearchAdapter;
import com.galmezo.petpartner.adapters.PredictionAdapter;
import com.galmezo.petpartner.adapters.SearchHistoryAdapter;
import com.galmezo.petpartner.data.mappers.Search.HeaderItem;
import com.galmezo.petpartner.data.mappers.Search.ListItem;
import com.galmezo.petpartner.data.mappers.Search.SearchItem;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.utils.AppPreferences;
import com.galmezo.petpartner.utils.JsonListParser;
import analytics.CrashLogger;
import com.galmezo.petpartner.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A RelativeLayout that owns its inflated children; most methods read and write the shared fields
 * below rather than passing values.
 */
public class SearchProvidersCustomSearchView extends RelativeLayout {

    // Constants
    private final CharacterStyle boldSpan = new StyleSpan(Typeface.BOLD);

    // Data
    private String searchTerm;
    /**
     * Name of the chosen location. clearLocation empties it, takeTypedLocation sets it to typed
     * text, a history tap sets it to the item name, and onPlaceFetched sets it to the prediction's
     * full text.
     */
    private String locationText;
    /**
     * Coordinates matching locationText. They are null after typed text or clearLocation, so a
     * search can carry a name without coordinates.
     */
    private LatLng latLng;
    /**
     * Set only through setLocationServicesActive. When false, performSearch refuses a search with
     * no location text, and updateLocationHint never shows the current-location hint.
     */
    private boolean locationServicesActive;
    private ArrayList<ListItem> phraseItems;
    /**
     * Backing list of the history adapter: a header item, then one item per stored location.
     * fillHistoryItems refills it in place; a long click replaces it.
     */
    private ArrayList<ListItem> locationHistory;

    // Flags
    private boolean locationMode;
    /**
     * Raised when a history tap writes the location field, so the text change that follows shows
     * history instead of starting a Places query. The watcher's else branch lowers it.
     */
    private boolean placeSelected = false;
    /**
     * Raised by the current-location row and by picking a prediction. The next location text
     * change or a place fetch error clears it.
     */
    private boolean currentLocationPending = false;

    //UI
    private Context context;
    private RecyclerView locationHistoryRecycler;
    private PredictionAdapter predictionAdapter;
    private RecyclerView predictionRecycler;
    private RecyclerView phraseRecycler;
    private PhraseSearchAdapter phraseAdapter;
    private TextInputEditText searchTermInput;
    /**
     * Kept so setupToolbar can detach the previous watcher before attaching a new one; repeated
     * configureToolbar calls would otherwise stack watchers on the same input.
     */
    private TextWatcher searchTermWatcher;
    private EditText locationInput;
    private SearchHistoryAdapter locationHistoryAdapter;
    private LinearLayout suggestedContainer;
    private RelativeLayout customSearchContainer;
    private LinearLayout locationContainer;
    private LinearLayout currentLocationContainer;
    private TextInputLayout locationLayout;
    private TextInputLayout searchTermLayout;


    // Component dependencies
    private SearchListener listener;
    private GoogleApiClient googleApiClient;


    /**
     * Receives the outcome of the panel: onCancel from the toolbar cancel button, and onSearch
     * once performSearch passes its location check.
     */
    public interface SearchListener {
        void onCancel();

        void onSearch(SearchProvidersCustomSearchView.SearchParams params);
    }

    /**
     * Inner holder that buildSearchParams fills from the current fields. location may be null when
     * the location was typed rather than picked.
     */
    public class SearchParams {
        private String term;
        private LatLng location;
        private String locationName;

        public String getLocationName() {
            return locationName;
        }

        public LatLng getLocation() {
            return location;
        }

        public String getTerm() {
            return term;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setLocation(LatLng location) {
            this.location = location;
        }

        public void setTerm(String term) {
            this.term = term;
        }
    }

    /**
     * Each constructor keeps the context for later preference and system-service lookups, then
     * builds the view tree. The term input stays unbound until configureToolbar(true, …).
     */
    public SearchProvidersCustomSearchView(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    public SearchProvidersCustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public SearchProvidersCustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initViews();
    }

    /**
     * Same ordering rules as saveTermSearch, applied to the stored location list. Entries may
     * carry a "|lat|lng" suffix added by onSearchClick. Afterwards the history list is refilled in
     * place.
     */
    private void saveLocationSearch(String locationName) {
        if (locationName == null || locationName.isEmpty()) {
            return;
        }

        String recentSearches = "";
        int cutoffSize = 10;
        ArrayList<String> locations = new ArrayList<>();
        recentSearches = getRecentLocationJson();

        // If we don't have a recent search json file yet
        ArrayList<String> parsed = JsonListParser.parseList(recentSearches);
        // When the stored JSON does not parse to a list, the stored list is replaced by one
        // holding just this location.
        if (parsed == null) {
            locations.add(locationName);
            saveRecentLocations(locations);
        } else {
            // If we have searched this term recently, discard any ones before it.
            if (recentSearches.contains(locationName)) {
                // The check is a substring test on the raw JSON text, so a name contained in a
                // longer stored entry also takes this branch. The new name goes first and
                // duplicates of it are dropped.
                locations.add(locationName);

                for (String e : parsed) {
                    if (!locations.contains(e)) {
                        locations.add(e);
                        cutoffSize--;
                    }
                    // cutoffSize counts only entries actually added, so at most ten earlier
                    // entries follow the new one.
                    if (cutoffSize <= 0) {
                        break;
                    }
                }

                saveRecentLocations(locations);
            } else {
                // We haven't searched this term recently, so add it and add the rest.
                if (recentSearches.length() >= 3) {
                    locations.add(locationName);
                    // Stored JSON of three or more characters holds at least one entry. The loop
                    // stops once count reaches 9, e.g. stored a..l plus new x gives x,a..i, ten
                    // entries in all.
                    int count = 0;
                    for (String s : parsed) {
                        locations.add(s);
                        if (++count >= cutoffSize - 1) break;
                    }
                } else {
                    // Shorter JSON means the parsed list is empty or tiny, so it is appended whole
                    // without a limit.
                    locations.add(locationName);
                    locations.addAll(parsed);
                }

                saveRecentLocations(locations);
            }
        }

        // Update the adapter
        fillHistoryItems(this.locationHistory);
    }

    /**
     * Moves the term to the front of the stored recent-term list. Example: stored ["dog
     * walker","vet"] plus "groomer" has no substring match and the JSON is long enough, so
     * ["groomer","dog walker","vet"] is saved. A term that is null or empty is ignored.
     */
    private void saveTermSearch(String searchTerm) {
        if (searchTerm == null || searchTerm.isEmpty()) {
            return;
        }

        String recentSearches = "";
        int cutoffSize = 10;
        ArrayList<String> terms = new ArrayList<>();
        recentSearches = getRecentTermJson();

        // If we don't have a recent search json file yet
        ArrayList<String> parsed = JsonListParser.parseList(recentSearches);
        if (parsed == null) {
            terms.add(searchTerm);
            saveRecentTerms(terms);
        } else {
            // If we have searched this term recently, discard any ones before it.
            if (recentSearches.contains(searchTerm)) {
                // A repeated term is moved to the front, and the loop skips its old copy because
                // terms already contains it.
                terms.add(searchTerm);

                for (String e : parsed) {
                    if (!terms.contains(e)) {
                        terms.add(e);
                        cutoffSize--;
                    }
                    if (cutoffSize <= 0) {
                        break;
                    }
                }

                saveRecentTerms(terms);
            } else {
                // We haven't searched this term recently, so add it and add the rest.
                if (recentSearches.length() >= 3) {
                    // Keeps the new term plus up to nine earlier ones, ten entries in all.
                    terms.add(searchTerm);
                    int count = 0;
                    for (String s : parsed) {
                        terms.add(s);
                        if (++count >= cutoffSize - 1) break;
                    }
                } else {
                    terms.add(searchTerm);
                    terms.addAll(parsed);
                }

                saveRecentTerms(terms);
            }
        }
    }

    /**
     * Clears the given list, then refills it from AppPreferences with a type 0 "HISTORY" header
     * followed by one type 2 item per usable entry. The caller's list object is kept, so any
     * adapter holding it sees the new contents.
     */
    private void fillHistoryItems(ArrayList<ListItem> items) {
        if (items != null) {
            items.clear();
        }

        // Fill with cached location searches
        ArrayList<String> history = AppPreferences.getSearchLocations(this.context);

        // Search History header followed by the saved locations
        items.add(new ListItem(0, "HISTORY"));
        if (history != null && history.size() > 0) {
            for (String input : history) {
                // Entries have the form name|lat|lng. A non-numeric coordinate makes parseDouble
                // throw.
                String[] split = input.split("\\|");
                if (split.length > 0) {
                    String name = split[0];
                    // Entries with fewer than three parts are skipped, e.g. "Austin" or
                    // "Austin|30.2" produce no item.
                    if (split.length > 2) {
                        double lat = Double.parseDouble(split[1]);
                        double lng = Double.parseDouble(split[2]);
                        LatLng latLng = new LatLng(lat, lng);
                        items.add(new ListItem(2, name, input, latLng));
                    }
                }
            }
        }
    }

    /**
     * Builds the initial history list the same way fillHistoryItems does, stores it in
     * locationHistory, and attaches the history adapter and layout manager. The location watcher
     * later calls the adapter without a null check.
     */
    private void setupLocationHistory() {
        // Fill with cached location searches
        ArrayList<String> history = AppPreferences.getSearchLocations(this.context);

        ArrayList<ListItem> fakeLocations = new ArrayList<>();

        // Search History header followed by the saved locations
        fakeLocations.add(new ListItem(0, "HISTORY"));
        if (history != null && history.size() > 0) {
            for (String input : history) {
                String[] split = input.split("\\|");
                if (split.length > 0) {
                    String name = split[0];
                    if (split.length > 2) {
                        double lat = Double.parseDouble(split[1]);
                        double lng = Double.parseDouble(split[2]);
                        LatLng latLng = new LatLng(lat, lng);
                        fakeLocations.add(new ListItem(2, name, input, latLng));
                    }
                }
            }
        }

        this.locationHistory = fakeLocations;

        // Click and long-click handlers index into locationHistory, so that field must match the
        // list the adapter is showing.
        SearchHistoryAdapter.OnHistoryItemListener listener = new SearchHistoryAdapter.OnHistoryItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Null Safety
                if (locationHistory == null || position < 0) {
                    return;
                }

                // Fill in the location from the selected history item
                ListItem item = locationHistory.get(position);
                // Type 0 is the header and is ignored. placeSelected is raised before setText so
                // the watcher does not start a Places query for the filled-in name.
                if (item != null && item.getType() != 0) {
                    locationText = item.getName();
                    latLng = item.getLatLng();
                    placeSelected = true;
                    locationInput.setText(locationText);
                }

                // With no term yet, focus moves to the term field so the user can finish the
                // search.
                if (searchTermInput.getText().toString().length() == 0) {
                    searchTermInput.requestFocus();
                }

                // The lists collapse only when both fields already hold text.
                hideSuggestions();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Removes the stored location, rebuilds a fresh list, and points both
                // locationHistory and the adapter at it so later positions line up.
                ListItem item = locationHistory.get(position);
                ArrayList<ListItem> newList = new ArrayList<>();
                if (item != null && item.getType() != 0) {
                    AppPreferences.removeSearchLocation(context, item);

                    // Reinitialize location adapter
                    fillHistoryItems(newList);
                    locationHistory = newList;
                    locationHistoryAdapter.updateItems(newList);
                }

                // Keeps focus in the location field after a removal.
                if(locationInput != null) {
                    locationInput.requestFocus();
                }
            }
        };

        this.locationHistoryAdapter = new SearchHistoryAdapter(this.locationHistory, listener);
        this.locationHistoryRecycler.setAdapter(this.locationHistoryAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        this.locationHistoryRecycler.setLayoutManager(llm);
        this.locationHistoryRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Wires the location side: the current-location row, focus and keyboard handling, and the
     * Places autocomplete watcher. It uses adapters created earlier in initViews.
     */
    private void setupListeners() {
        // Set location click listener to active current location mode
        currentLocationContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is raised before clearLocation empties the field. The resulting short
                // text runs the watcher's else branch, which shows history and lowers the flag.
                currentLocationPending = true;
                clearLocation();
                locationInput.setHintTextColor(getResources().getColor(R.color.provider_search_text));
            }
        });

        // Refresh history and hint when the location input's focus changes
        locationInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Refresh Location History List
                if (locationHistory != null) {
                    // Refilled in place so the adapter's existing list reference stays valid.
                    fillHistoryItems(locationHistory);
                }

                // Update Adapter
                if (locationHistoryAdapter != null) {
                    locationHistoryAdapter.updateItems(locationHistory);
                }

                // Gaining focus also switches to location mode through updateLocationHint.
                updateLocationHint(hasFocus);
            }
        });

        // Manually add a handler to the Search action of the keyboard
        locationInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Takes the typed text as the location name and drops latLng when that text
                // differs from the earlier selection. Unlike onSearchClick, nothing is saved to
                // history here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Typed text replaces a differing selection and clears its coordinates before
                    // the search is built.
                    takeTypedLocation(v.getText().toString());
                    CrashLogger.info("OnEditorActionListener", "Search button hit, hiding search. Searching Text: " + searchTerm);

                    // Perform search
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // Add Google Places Autocomplete
        this.locationInput.addTextChangedListener(new TextWatcher() {
            // A single list shared by every request this watcher starts. Each response empties and
            // refills it, and the adapter is handed the same object.
            ArrayList<AutocompletePrediction> predictions = new ArrayList<>();

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String msg = "onTextChanged: "
                        + "start: " + start
                        + " before: " + before
                        + "count: " + count
                        + "Charsequence: " + s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Update the suggestions
                if (s.toString().length() >= 3 && !placeSelected && !currentLocationPending) {
                    // Set the prediction recycler to visible
                    predictionRecycler.setVisibility(View.VISIBLE);
                    // Reached with three or more characters and neither flag set, e.g. typing
                    // "Aus". Predictions replace the history list and the location container is
                    // shown.
                    locationHistoryRecycler.setVisibility(View.GONE);

                    if (!locationMode) {
                        setLocationMode(true);
                    }

                    // Create a new token for the autocomplete session.
                    PlacesClient placesClient = Places.createClient(getContext());
                    // Each change creates a new client and session token. The request biases
                    // results toward a fixed lat/lng rectangle, restricts them to REGIONS, passes
                    // an empty country string, and sends the whole field text as the query.
                    final AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

                    // Create a RectangularBounds object.
                    RectangularBounds bounds = RectangularBounds.newInstance(
                            new LatLng(24.7433195, -124.7844079),
                            new LatLng(49.3457868, -66.9513812));
                    // Use the builder to create a FindAutocompletePredictionsRequest.
                    FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                            .setLocationBias(bounds)
                            .setCountry("")
                            .setTypeFilter(TypeFilter.REGIONS)
                            .setSessionToken(token)
                            .setQuery(s.toString())
                            .build();

                    // A response for text that is no longer in the field is ignored. Otherwise
                    // it empties the shared list before refilling it.
                    final String query = s.toString();
                    // Responses can arrive out of order. A response whose query no longer equals
                    // the field text is dropped, e.g. a reply for "Aus" after the user has typed
                    // "Aust".
                    placesClient.findAutocompletePredictions(request).addOnSuccessListener(response -> {
                        if (!query.equals(locationInput.getText().toString())) {
                            return;
                        }
                        predictions.clear();

                        // The size is logged before filtering, so it can be larger than the number
                        // of items shown.
                        int size = response.getAutocompletePredictions().size();
                        CrashLogger.debug(getClass(), String.valueOf(size));

                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            // Only predictions whose full text splits into three or more comma
                            // parts are kept. For example, "Springfield, IL, USA" is kept and
                            // "Illinois, USA" is logged and dropped.
                            if (prediction.getFullText(boldSpan).toString().split(",").length < 3) {
                                String fi = String.valueOf(prediction.getFullText(boldSpan));
                                String first = String.valueOf(prediction.getPrimaryText(boldSpan));
                                String second = String.valueOf(prediction.getSecondaryText(boldSpan));

                                CrashLogger.debug(getClass(), "INVALID Prediction - Full: " + fi + " Primary: " + first + " Secondary: " + second);
                            } else {
                                String fi = String.valueOf(prediction.getFullText(boldSpan));
                                String first = String.valueOf(prediction.getPrimaryText(boldSpan));
                                String second = String.valueOf(prediction.getSecondaryText(boldSpan));

                                CrashLogger.debug(getClass(), "Prediction - Full: " + fi + " Primary: " + first + " Secondary: " + second);

                                predictions.add(prediction);
                            }
                        }

                        // The adapter receives the shared list and redraws it in full.
                        updatePredictions(predictions);

                    }).addOnFailureListener(e -> {
                        // Only ApiException failures log a status code. Any failure empties the
                        // shared list so stale predictions disappear.
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            CrashLogger.warning(getClass(), "Place not found: " + statusCode);
                            AnalyticsTracker.logError("GooglePlacesSDK", "Place not found: " + ((ApiException) e).getStatusCode());
                        }

                        // Clear the predictions
                        predictions.clear();
                        updatePredictions(predictions);
                    });

                    currentLocationPending = false;
                } else {
                    // Short text or a raised flag lands here. History is rebuilt into a new list
                    // for the adapter and the predictions are emptied.
                    predictionRecycler.setVisibility(View.GONE);
                    locationHistoryRecycler.setVisibility(View.VISIBLE);

                    // Show the history items instead of predictions
                    ArrayList<ListItem> locationHistoryItems = new ArrayList<>();
                    fillHistoryItems(locationHistoryItems);
                    locationHistoryAdapter.updateItems(locationHistoryItems);

                    // Clear the predictions
                    predictions.clear();
                    updatePredictions(predictions);

                    // Lowering both flags here ends the single query that each flag suppresses.
                    currentLocationPending = false;
                    placeSelected = false;
                }
            }
        });
    }

    /**
     * Expects the action bar's custom view to contain submit_search_button and search_cancel. It
     * binds the toolbar buttons and the term input, which this method alone assigns.
     */
    private void setupToolbar(ActionBar ab) {
        // Configure the Search button
        AppCompatTextView searchButton = (AppCompatTextView) ab.getCustomView()
                .findViewById(R.id.submit_search_button);
        TextView cancelButton = (AppCompatTextView) ab.getCustomView()
                .findViewById(R.id.search_cancel);

        searchButton.setOnClickListener(v -> onSearchClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));

        // The Search button ignores taps for 500 ms after the toolbar is set up.
        searchButton.setEnabled(false);
        searchButton.postDelayed(() -> {
            searchButton.setEnabled(true);
        }, 500);

        // TextInputLayout instances
        this.searchTermLayout = findViewById(R.id.search_term_text_input_layout);
        this.locationLayout = findViewById(R.id.location_search_text_input_layout);

        // Search term input
        this.searchTermInput = findViewById(R.id.actionbar_provider_search_term_text);
        // Focuses the term field and asks for the soft keyboard, then restores the last stored
        // term.
        this.searchTermInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this.searchTermInput, InputMethodManager.SHOW_IMPLICIT);
        this.searchTermInput.setText(this.searchTerm);
        this.searchTermInput.setOnEditorActionListener((v, actionId, event) -> onTermEditorAction(v, actionId, event));
        this.searchTermInput.setOnClickListener(v -> onTermClick(v));
        // Detaches the watcher from an earlier configureToolbar call before adding a new one.
        if (this.searchTermWatcher != null) {
            this.searchTermInput.removeTextChangedListener(this.searchTermWatcher);
        }
        this.searchTermWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a term leaves location mode and mirrors the text into searchTerm, which
                // buildSearchParams and the collapsed title read.
                if (locationMode) {
                    setLocationMode(false);
                }

                searchTerm = s.toString();
            }
        };
        this.searchTermInput.addTextChangedListener(this.searchTermWatcher);

        // Focus brings back the phrase list that hideSuggestions may have hidden and swaps the
        // start icon to its "on" variant.
        this.searchTermInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                // Show the phrase recycler
                if (phraseRecycler != null) {
                    phraseRecycler.setVisibility(View.VISIBLE);
                }

                setLocationMode(false);

                if (searchTermLayout != null) {
                    searchTermLayout.setStartIconDrawable(R.drawable.ic_search_new_on);
                }
            } else {
                if (searchTermLayout != null) {
                    searchTermLayout.setStartIconDrawable(R.drawable.ic_search_new);
                }
            }
        });

        // Set initial state to searchTermMode
        setLocationMode(false);
    }

    /**
     * Runs from initViews and from each configureToolbar call. It reloads the term items and
     * attaches a new adapter every time, so removed or newly saved terms appear.
     */
    private void setupPhraseSearch() {
        phraseItems = getPhraseSearchItems();

        PhraseSearchAdapter.OnPhraseItemListener listener = new PhraseSearchAdapter.OnPhraseItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items of type 0 are ignored. A chosen phrase becomes the term with the caret at
                // its end, focus moves to an empty location field, and the use is reported to
                // analytics.
                ListItem item = phraseItems.get(position);
                if (item != null && item.getType() != 0) {
                    searchTerm = item.getName();
                    searchTermInput.setText(searchTerm);
                    searchTermInput.setSelection(searchTerm.length());

                    if (locationInput.getText().toString().length() == 0) {
                        locationInput.requestFocus();
                    }

                    AnalyticsTracker.trackEvent(getContext(),
                            "Provider Search",
                            "Suggested Search Term Used",
                            searchTerm, 1L);

                    CrashLogger.debug(getClass(), "Suggested Search Term Clicked! Performing search with term: " + searchTerm);
                }
                hideSuggestions();
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // Removes the term through AppPreferences, then rebuilds the list from stored
                // preferences so the headers reflect what remains.
                ListItem item = phraseItems.get(position);
                if (item == null || item.getType() == 0) {
                    return;
                }

                AppPreferences.removeSearchTerm(context, item);

                // Reinitialize phrase adapter
                ArrayList<ListItem> newList = getPhraseSearchItems();
                phraseAdapter.updateItems(newList);
                phraseItems = newList;
            }
        };

        this.phraseAdapter = new PhraseSearchAdapter(getContext(), this.phraseItems, listener);
        this.phraseRecycler.setAdapter(this.phraseAdapter);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        this.phraseRecycler.setLayoutManager(llm);
        this.phraseRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Inflates the layout into this view, looks up the fixed children, then creates the phrase,
     * history and prediction adapters before setupListeners attaches listeners that call them.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_custom_search_provider, this, true);

        // Suggestions
        suggestedContainer = findViewById(R.id.provider_search_suggested_search_container);
        phraseRecycler = findViewById(R.id.provider_search_suggested_search);

        // Custom Search
        customSearchContainer = findViewById(R.id.provider_search_custom_search_container);

        // Locations
        locationInput = findViewById(R.id.provider_search_location_search_text);
        locationContainer = findViewById(R.id.provider_search_location_autocomplete_container);
        currentLocationContainer = findViewById(R.id.provider_search_location_autocomplete_usecurrentlocation_container);
        predictionRecycler = findViewById(R.id.provider_search_change_location_autocomplete_predictions);
        locationHistoryRecycler = findViewById(R.id.provider_search_change_location_history);

        setupPhraseSearch();
        setupLocationHistory();
        setupPredictionList();
        setupListeners();
    }

    /** A location typed after a selection replaces the selected name and coordinates. */
    private void takeTypedLocation(String typedLocation) {
        // Equal text keeps the selected coordinates. Any difference, including a null
        // locationText, takes the typed text and drops latLng. For example, picking "Austin, TX"
        // and then typing "Austin" gives locationText "Austin" and latLng null. Afterwards
        // locationText is never null.
        if (!typedLocation.equals(this.locationText)) {
            this.locationText = typedLocation;
            this.latLng = null;
        }
    }

    /**
     * The only place searches are sent. Both keyboard actions and the Search button end here.
     */
    private void performSearch() {
        // If location services are off and no location was entered,
        // prompt the user to enter one
        if (!locationServicesActive && (locationText == null || locationText.isEmpty())) {
            // With services off and no location text, the user gets an alert and no search is
            // sent.
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setMessage("Location Services disabled, please enter a city, state, or zip code to search.");
            alert.setPositiveButton("Ok", null);
            alert.show();
            return;
        }

        // Submit the search
        if (this.listener != null) {
            // Without a listener the search is silently dropped.
            SearchParams searchParams = buildSearchParams();
            listener.onSearch(searchParams);
        }
    }

    /**
     * Starts the prediction list empty. A tap on a prediction goes to onPredictionSelected.
     */
    private void setupPredictionList() {
        // Init adapter
        predictionRecycler.setHasFixedSize(true);
        predictionRecycler.setLayoutManager(new LinearLayoutManager(context));
        predictionAdapter = new PredictionAdapter(
                new ArrayList<>(),
                prediction -> onPredictionSelected(prediction));
        predictionRecycler.setAdapter(predictionAdapter);
    }

    /**
     * Runs only once the term input is bound. It saves the term, adopts typed location text, saves
     * the location with any coordinates, then searches.
     */
    private void onSearchClick(View view) {
        if (this.searchTermInput != null) {
            this.searchTerm = this.searchTermInput.getText().toString();

            CrashLogger.info("OnEditorActionListener", "Search button hit, hiding search. Searching Text: " + searchTerm);

            // Save the terms
            saveTermSearch(this.searchTerm);

            // Runs before the location string is built, so typed text is saved instead of a stale
            // selection.
            takeTypedLocation(this.locationInput.getText().toString());

            // Decide how much we're saving (If it's a current location, we need to concat lat/lng)
            String location = this.locationText;
            // A zero coordinate is left out of the string. (30.2, -97.7) gives
            // "Austin|30.2|-97.7", while (0, 5.5) gives "Austin|5.5".
            if (this.latLng != null) {
                if (this.latLng.latitude != 0) {
                    location += "|" + this.latLng.latitude;
                }
                if (this.latLng.longitude != 0) {
                    location += "|" + this.latLng.longitude;
                }
            }
            // An empty location string is ignored by saveLocationSearch.
            saveLocationSearch(location);

            performSearch();
        }
    }

    /**
     * Only reports the cancel. Field contents stay as they are.
     */
    private void onCancelClick(View view) {
        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Keyboard Search on the term field saves the term but, unlike the button, does not save the
     * location.
     */
    private boolean onTermEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            this.searchTerm = v.getText().toString();
            CrashLogger.info("OnEditorActionListener", "Search button hit, hiding search. Searching Text: " + searchTerm);

            saveTermSearch(searchTerm);

            takeTypedLocation(this.locationInput.getText().toString());

            // Perform search
            performSearch();
            return true;
        }
        return false;
    }

    /**
     * Tapping the term field switches the panel back to term mode.
     */
    private void onTermClick(View v) {
        setLocationMode(false);
    }

    /**
     * The flag is raised before the fetch, so onPlaceFetched writing the field shows history
     * instead of querying Places again.
     */
    private void onPredictionSelected(AutocompletePrediction prediction) {
        this.currentLocationPending = true;

        fetchPlaceDetails(prediction);
    }

    /**
     * Fills the location from a successful lookup. The text change from setText then lowers
     * currentLocationPending in the watcher.
     */
    private void onPlaceFetched(String fullText, FetchPlaceResponse response) {
        if (response != null && response.getPlace() != null) {
            Place place = response.getPlace();
            CrashLogger.debug(getClass(), "Place found: " + place.getName());

            // Update the UI
            locationText = fullText.replace(", USA", "");
            // locationText comes from the prediction's full text with ", USA" removed, not from
            // the place name. For example, "Austin, TX, USA" becomes "Austin, TX".
            latLng = place.getLatLng();

            // Show the selected location
            locationInput.setText(locationText);

            AnalyticsTracker.trackEvent(getContext(),
                    "Provider Search",
                    "New Location Specified",
                    "Location Changed to: " + locationText,
                    1L);
            CrashLogger.verbose(getClass(), "Place found: " + place.getName());
        } else {
            // With no place, the field is not rewritten, so currentLocationPending stays raised
            // until the next location text change.
            CrashLogger.warning(getClass(), "Place not found");
            AnalyticsTracker.logError("GooglePlacesSDK", "Place not found");
        }
    }

    /**
     * On failure no setText follows, so the pending flag is lowered here instead.
     */
    private void onPlaceFetchError(Exception exception) {
        this.currentLocationPending = false;
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;

            apiException.getStatusCode();
            CrashLogger.warning(getClass(), "Place not found: " + apiException.getMessage());
            AnalyticsTracker.logError("GooglePlacesSDK", "Place not found: " + apiException.getMessage());
        }
    }

    /**
     * Builds the phrase list: a "History" header with type 2 items for stored terms, then a
     * "Suggested" header with type 1 items. Either section is omitted when it has no terms; with
     * none at all the list is empty.
     */
    private ArrayList<ListItem> getPhraseSearchItems() {
        // Recent Search Terms
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        String json = preferenceStore.getString("RECENT_SEARCH_TERM_JSON_LIST_KEY", "");
        List<String> parsed = JsonListParser.parseList(json);
        ArrayList<ListItem> items = new ArrayList<>();
        if (parsed != null && parsed.size() > 0) {
            items.add(new HeaderItem("History"));

            for (String e : parsed) {
                items.add(new SearchItem(2, e));
            }
        }

        // Suggested Search Terms
        ArrayList<String> suggestedTerms = AppPreferences.getSuggestedTerms(context);
        if (suggestedTerms != null && suggestedTerms.size() > 0) {
            items.add(new HeaderItem("Suggested"));

            for (String e : suggestedTerms) {
                items.add(new SearchItem(1, e));
            }
        }

        return items;
    }

    /**
     * Copies the current term, location name and coordinates into a new holder. Later field
     * changes do not alter it.
     */
    private SearchParams buildSearchParams() {
        CrashLogger.debug(getClass(), String.format(Locale.getDefault(), "Packaging Search Parameters - Search Term: %s, Location Term: %s", searchTerm, locationText));
        SearchParams params = new SearchParams();
        params.setTerm(this.searchTerm);
        params.setLocationName(this.locationText);
        params.setLocation(this.latLng);

        return params;
    }

    /**
     * Looks up ID, NAME, ADDRESS and LAT_LNG for the chosen prediction. The full text is captured
     * first because onPlaceFetched shows that text, not the place name.
     */
    private void fetchPlaceDetails(AutocompletePrediction prediction) {
        // The places ID we want to gather more information for
        String placeId = prediction.getPlaceId();
        String fullText = prediction.getFullText(boldSpan).toString();

        // Query the places api for details about the place we've requested
        FetchPlaceRequest placeRequest = FetchPlaceRequest.builder(placeId,
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))
                .build();

        PlacesClient placesClient = Places.createClient(getContext());

        placesClient.fetchPlace(placeRequest).addOnSuccessListener(
                response -> onPlaceFetched(fullText, response)).addOnFailureListener(e -> onPlaceFetchError(e));
    }

    /**
     * Returns the raw stored JSON, or an empty string when nothing has been saved.
     */
    private String getRecentLocationJson() {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        return preferenceStore.getString("RECENT_SEARCH_LOCATION_LIST_KEY", "");
    }

    private String getRecentTermJson() {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        return preferenceStore.getString("RECENT_SEARCH_TERM_JSON_LIST_KEY", "");
    }

    /**
     * Overwrites the whole stored location list with its JSON array form.
     */
    private void saveRecentLocations(List<String> locations) {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        preferenceStore.putString("RECENT_SEARCH_LOCATION_LIST_KEY", new Gson().toJson(locations));
    }

    /**
     * Overwrites the whole stored term list with its JSON array form.
     */
    private void saveRecentTerms(List<String> terms) {
        PreferenceStore preferenceStore = new PreferenceStore(getContext());
        preferenceStore.putString("RECENT_SEARCH_TERM_JSON_LIST_KEY", new Gson().toJson(terms));
    }

    /**
     * Shows exactly one of the location container and the suggestions container, then moves focus
     * and the caret to the end of the matching input. Passing false needs the term input bound by
     * setupToolbar.
     */
    private void setLocationMode(boolean enabled) {
        this.locationMode = enabled;
        locationContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
        suggestedContainer.setVisibility(enabled ? View.GONE : View.VISIBLE);

        if (enabled) {
            this.locationInput.requestFocus();
            this.locationInput.setSelection(this.locationInput.getText().length());
        } else {
            searchTermInput.requestFocus();
            this.searchTermInput.setSelection(this.searchTermInput.getText().length());
        }
    }

    /**
     * Hands the adapter the list object and redraws everything. The caller keeps ownership and may
     * clear the list later.
     */
    private void updatePredictions(ArrayList<AutocompletePrediction> predictions) {
        this.predictionAdapter.setPredictions(predictions);
        this.predictionAdapter.notifyDataSetChanged();
    }

    /**
     * Unfocused with services on: an entered location gives the dark pin and the "City or zip
     * code" hint, and no location gives the current-location hint with the grey pin. Otherwise
     * focus switches to location mode and the city prompt is shown.
     */
    private void updateLocationHint(boolean hasFocus) {
        if (locationServicesActive && !hasFocus) {
            if (locationText != null && !locationText.isEmpty()) {
                // A location was entered, show it highlighted
                locationInput.setHintTextColor(getResources().getColor(R.color.provider_search_hint));
                locationInput.setTextColor(getResources().getColor(R.color.provider_search_text));
                if (locationLayout != null) {
                    locationLayout.setStartIconDrawable(R.drawable.ic_pin_dark);
                }
                locationInput.setHint("City or zip code");
            } else {
                // No location entered, the current location is used
                locationInput.setHint("My location (20 miles)");
                locationInput.setHintTextColor(getResources().getColor(R.color.provider_search_hint));
                if (locationLayout != null) {
                    locationLayout.setStartIconDrawable(R.drawable.ic_pin_grey);
                }
            }
        } else {
            // The location input is being edited or location services are unavailable, prompt the user for a city
            if (hasFocus) {
                // Focus gained on the location field opens location mode.
                setLocationMode(true);
            }

            locationInput.setHintTextColor(getResources().getColor(R.color.provider_search_hint));
            locationInput.setTextColor(getResources().getColor(R.color.provider_search_text));
            if (locationLayout != null) {
                locationLayout.setStartIconDrawable(R.drawable.ic_pin_dark);
            }
            locationInput.setHint("City or zip code");
        }
    }

    /**
     * Forgets both the name and the coordinates and returns to term mode. An empty location then
     * means the current location.
     */
    private void clearLocation() {
        locationText = "";
        locationInput.setText("");
        latLng = null;
        setLocationMode(false);
    }

    /**
     * Collapses all three lists and drops term focus, but only when both inputs are bound and both
     * hold text.
     */
    private void hideSuggestions() {
        if (locationInput != null & searchTermInput != null
                && locationInput.getText().length() > 0 && searchTermInput.getText().length() > 0) {
            searchTermInput.clearFocus();

            predictionRecycler.setVisibility(View.GONE);
            locationHistoryRecycler.setVisibility(View.GONE);
            phraseRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener. A null argument makes searches and cancels do nothing.
     */
    public void setSearchListener(SearchListener searchListener) {
        this.listener = searchListener;
    }

    /**
     * Loads the AppCompat back arrow by resource name and tints it. On API 21 and later the
     * looked-up id is used; earlier versions use the compiled R constant.
     */
    public Drawable getBackIcon(Context context, int color) {
        int backIconId = context.getResources().getIdentifier(
                "abc_ic_ab_back_material",
                "drawable",
                context.getPackageName());

        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getDrawable(backIconId);
        } else {
            drawable = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
        }

        if (drawable != null) {
            // Any int below zero takes the white branch, including -1 from configureToolbar and
            // every color whose alpha byte is 0x80 or more.
            if (color >= 0) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return drawable;
    }

    /**
     * Does nothing before setupToolbar binds the input. Otherwise the lowercased text passes
     * through the term watcher, which updates searchTerm.
     */
    public void setSearchText(String term) {
        if (searchTermInput != null) {
            term = term.toLowerCase();
            searchTermInput.setText(term);
        }
    }

    /**
     * Search mode installs the search toolbar and binds the inputs and buttons. Other modes
     * restore the plain bar with a white back arrow and the last term as title. Phrase suggestions
     * are reloaded either way.
     */
    public void configureToolbar(boolean inSearchMode, ActionBar mActionBar) {
        // Refresh phrase suggestions
        setupPhraseSearch();

        if (inSearchMode) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(R.layout.search_toolbar_options);
            mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.toolbar_search_bg)));
            mActionBar.setDisplayHomeAsUpEnabled(false);

            // The custom view must already be set, since setupToolbar looks its buttons up there.
            setupToolbar(mActionBar);
        } else {
            mActionBar.setDisplayShowCustomEnabled(false);
            mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.main_cta)));
            mActionBar.setHomeAsUpIndicator(getBackIcon(getContext(), -1));
            mActionBar.setDisplayHomeAsUpEnabled(true);

            // If we have a search term, set that, else just set it to "Search"
            if (this.searchTerm != null && !this.searchTerm.isEmpty()) {
                // The title shows the last term; an empty or null term falls back to "Search".
                mActionBar.setTitle(searchTerm);
            } else {
                mActionBar.setTitle("Search");
            }
        }
    }


    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    /**
     * Stores the flag, shows the current-location row only when services are on, refreshes the
     * hint as if the field were unfocused, then refocuses the term field with the keyboard when it
     * is bound.
     */
    public void setLocationServicesActive(boolean enabled) {
        // Log
        CrashLogger.debug(getClass(), "Location services have been " + (enabled ? "granted" : "denied"));

        // Keep local flag
        this.locationServicesActive = enabled;

        // Update UI
        currentLocationContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);

        // Update the hint text
        updateLocationHint(false);

        // Update focus
        if(searchTermInput != null){
            searchTermInput.requestFocus();

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchTermInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
