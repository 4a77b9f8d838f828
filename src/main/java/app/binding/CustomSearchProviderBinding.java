/*
 * Wraps the view tree of R.layout.view_custom_search_provider in an object whose public final
 * fields give typed access to fifteen of its child views. inflate builds the tree from the layout
 * and passes it to bind, and bind can also be called on a tree that already exists. bind finds
 * each child by id and wraps the two included sub-layouts, bottomCTA and search_view, in their own
 * binding types. It calls the private constructor only after all fifteen lookups succeed, so a
 * caller never receives a partly filled binding. A missing view stops the build with a
 * NullPointerException that names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public final class CustomSearchProviderBinding {
    /**
     * Holds the root passed to bind, typed as RelativeLayout. bind casts to that type only after
     * every lookup has succeeded, so a root of another type fails late, with a ClassCastException.
     */
    private final RelativeLayout rootView;

    /**
     * Holds a ProgressButtonBinding built over the child with id bottomCTA, not the raw view, so
     * the child's own views are reached through this object.
     */
    public final ProgressButtonBinding bottomCta;

    public final TextInputLayout locationSearchTextInputLayout;

    public final CardView mainCardView;

    public final RecyclerView providerSearchChangeLocationAutocompletePredictions;

    public final RecyclerView providerSearchChangeLocationHistory;

    public final RelativeLayout providerSearchCustomSearchContainer;

    public final LinearLayout providerSearchLocationAutocompleteContainer;

    public final LinearLayout providerSearchLocationAutocompleteUseCurrentLocationContainer;

    public final ImageView providerSearchLocationAutocompleteUseCurrentLocationIcon;

    public final LinearLayout providerSearchLocationSearchButton;

    public final TextInputEditText providerSearchLocationSearchText;

    public final RecyclerView providerSearchSuggestedSearch;

    public final LinearLayout providerSearchSuggestedSearchContainer;

    /**
     * Like bottomCta, this holds a SearchTermBarBinding built over the child with id search_view,
     * not the view itself.
     */
    public final SearchTermBarBinding searchView;

    public final NestedScrollView userDetailsNestedScrollView;

    /**
     * Only bind can call this, so the constructor never runs before the lookups. Three arguments
     * are RecyclerViews and four are LinearLayouts, so swapping two of the same type in the call
     * from bind would still compile but would wire fields to the wrong views.
     */
    private CustomSearchProviderBinding(RelativeLayout rootView,
            ProgressButtonBinding bottomCta,
            TextInputLayout locationSearchTextInputLayout,
            CardView mainCardView,
            RecyclerView providerSearchChangeLocationAutocompletePredictions,
            RecyclerView providerSearchChangeLocationHistory,
            RelativeLayout providerSearchCustomSearchContainer,
            LinearLayout providerSearchLocationAutocompleteContainer,
            LinearLayout providerSearchLocationAutocompleteUseCurrentLocationContainer,
            ImageView providerSearchLocationAutocompleteUseCurrentLocationIcon,
            LinearLayout providerSearchLocationSearchButton,
            TextInputEditText providerSearchLocationSearchText,
            RecyclerView providerSearchSuggestedSearch,
            LinearLayout providerSearchSuggestedSearchContainer,
            SearchTermBarBinding searchView,
            NestedScrollView userDetailsNestedScrollView) {
        this.rootView = rootView;
        this.bottomCta = bottomCta;
        this.locationSearchTextInputLayout = locationSearchTextInputLayout;
        this.mainCardView = mainCardView;
        this.providerSearchChangeLocationAutocompletePredictions = providerSearchChangeLocationAutocompletePredictions;
        this.providerSearchChangeLocationHistory = providerSearchChangeLocationHistory;
        this.providerSearchCustomSearchContainer = providerSearchCustomSearchContainer;
        this.providerSearchLocationAutocompleteContainer = providerSearchLocationAutocompleteContainer;
        this.providerSearchLocationAutocompleteUseCurrentLocationContainer = providerSearchLocationAutocompleteUseCurrentLocationContainer;
        this.providerSearchLocationAutocompleteUseCurrentLocationIcon = providerSearchLocationAutocompleteUseCurrentLocationIcon;
        this.providerSearchLocationSearchButton = providerSearchLocationSearchButton;
        this.providerSearchLocationSearchText = providerSearchLocationSearchText;
        this.providerSearchSuggestedSearch = providerSearchSuggestedSearch;
        this.providerSearchSuggestedSearchContainer = providerSearchSuggestedSearchContainer;
        this.searchView = searchView;
        this.userDetailsNestedScrollView = userDetailsNestedScrollView;
    }

    /**
     * Inflates view_custom_search_provider and binds the result. bind's NullPointerException for a
     * missing view passes straight through to the caller.
     */
    public static CustomSearchProviderBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflater from attaching the root, and parent only supplies
        // layout parameters. parent may be null when attachToParent is false, and the root then
        // stays detached for the caller to place.
        View root = inflater.inflate(R.layout.view_custom_search_provider, parent, false);
        // The root is attached here, after inflation, so parent must be non-null whenever
        // attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be a RelativeLayout whose children carry these ids with these types. Lookups
     * run in a fixed order, and the first one that fails decides the error.
     */
    public static CustomSearchProviderBinding bind(View rootView) {
        // Each required view is looked up in turn; the first missing one leaves the block
        // and its id is reported.
        int id;
        // The block ends in a return, so it never completes normally. The code after it runs only
        // through a break, and at that point id holds the lookup that failed.
        missingId: {
            // id is assigned before each lookup so that it always names the view being searched
            // for when a break happens.
            id = R.id.bottomCTA;
            View bottomCTA = ViewBindings.findChildViewById(rootView, id);
            if (bottomCTA == null) {
                break missingId;
            }
            // The found child is handed to ProgressButtonBinding.bind, and only the resulting
            // binding is kept; the raw View is not stored in any field.
            ProgressButtonBinding bottomCta = ProgressButtonBinding.bind(bottomCTA);

            id = R.id.location_search_text_input_layout;
            // findChildViewById is generic, so the found view is cast to TextInputLayout at this
            // assignment. A view with this id but another type fails here with a
            // ClassCastException, not with the missing-view error, and the same holds for each
            // typed lookup below.
            TextInputLayout locationSearchTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (locationSearchTextInputLayout == null) {
                break missingId;
            }

            id = R.id.mainCardView;
            CardView mainCardView = ViewBindings.findChildViewById(rootView, id);
            if (mainCardView == null) {
                break missingId;
            }

            id = R.id.provider_search_change_location_autocomplete_predictions;
            RecyclerView providerSearchChangeLocationAutocompletePredictions = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchChangeLocationAutocompletePredictions == null) {
                break missingId;
            }

            id = R.id.provider_search_change_location_history;
            RecyclerView providerSearchChangeLocationHistory = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchChangeLocationHistory == null) {
                break missingId;
            }

            id = R.id.provider_search_custom_search_container;
            RelativeLayout providerSearchCustomSearchContainer = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchCustomSearchContainer == null) {
                break missingId;
            }

            id = R.id.provider_search_location_autocomplete_container;
            LinearLayout providerSearchLocationAutocompleteContainer = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchLocationAutocompleteContainer == null) {
                break missingId;
            }

            id = R.id.provider_search_location_autocomplete_use_current_location_container;
            LinearLayout providerSearchLocationAutocompleteUseCurrentLocationContainer = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchLocationAutocompleteUseCurrentLocationContainer == null) {
                break missingId;
            }

            id = R.id.provider_search_location_autocomplete_use_current_location_icon;
            ImageView providerSearchLocationAutocompleteUseCurrentLocationIcon = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchLocationAutocompleteUseCurrentLocationIcon == null) {
                break missingId;
            }

            id = R.id.provider_search_location_search_button;
            LinearLayout providerSearchLocationSearchButton = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchLocationSearchButton == null) {
                break missingId;
            }

            id = R.id.provider_search_location_search_text;
            TextInputEditText providerSearchLocationSearchText = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchLocationSearchText == null) {
                break missingId;
            }

            id = R.id.provider_search_suggested_search;
            RecyclerView providerSearchSuggestedSearch = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchSuggestedSearch == null) {
                break missingId;
            }

            id = R.id.provider_search_suggested_search_container;
            LinearLayout providerSearchSuggestedSearchContainer = ViewBindings.findChildViewById(rootView, id);
            if (providerSearchSuggestedSearchContainer == null) {
                break missingId;
            }

            id = R.id.search_view;
            // Held only as a plain View, because the SearchTermBarBinding built from it on the
            // next step is what gets stored.
            View searchView = ViewBindings.findChildViewById(rootView, id);
            if (searchView == null) {
                break missingId;
            }
            SearchTermBarBinding binding_searchView = SearchTermBarBinding.bind(searchView);

            id = R.id.userDetailsNestedScrollView;
            NestedScrollView userDetailsNestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (userDetailsNestedScrollView == null) {
                break missingId;
            }

            // Reached only when all fifteen lookups succeeded. The cast of rootView to
            // RelativeLayout is the last step that can fail.
            return new CustomSearchProviderBinding((RelativeLayout) rootView, bottomCta,
                    locationSearchTextInputLayout, mainCardView,
                    providerSearchChangeLocationAutocompletePredictions,
                    providerSearchChangeLocationHistory, providerSearchCustomSearchContainer,
                    providerSearchLocationAutocompleteContainer,
                    providerSearchLocationAutocompleteUseCurrentLocationContainer,
                    providerSearchLocationAutocompleteUseCurrentLocationIcon,
                    providerSearchLocationSearchButton, providerSearchLocationSearchText,
                    providerSearchSuggestedSearch, providerSearchSuggestedSearchContainer,
                    binding_searchView, userDetailsNestedScrollView);
        }
        // getResourceName returns the full package:type/entry name. For example, if no child has
        // id mainCardView, id is R.id.mainCardView here and the message ends with id/mainCardView.
        String missingId = rootView.getResources().getResourceName(id);
        // A NullPointerException is thrown instead of returning null. Because inflate returns
        // bind's result directly, the exception reaches inflate's callers too.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
