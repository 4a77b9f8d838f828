/*
 * Gives typed access to the activity_places_results layout. Its RelativeLayout root holds a map
 * container, a loading indicator, an open-now filter, a search view, a results list, a
 * search-context banner and update and back controls. Callers use one of two inflate overloads,
 * both of which end in bind, or they call bind directly on an existing tree. bind resolves
 * thirteen children in a fixed order. One child is handed to SearchResultsBinding.bind and stored
 * as that binding rather than as a raw view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoundCheckableButton;
import com.galmezo.petpartner.view.custom.SearchProvidersCustomSearchView;

public final class PlacesResultsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView buttonIcon;

  @NonNull
  public final TextView buttonName;

  /**
   * Holds the FragmentContainerView itself; the fragment it hosts is not reachable through this
   * field.
   */
  @NonNull
  public final FragmentContainerView googleMapFragment;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final RoundCheckableButton openNowFilter;

  @NonNull
  public final LinearLayout providerResultsContainer;

  @NonNull
  public final SearchProvidersCustomSearchView providerSearchContainer;

  /**
   * Unlike the other fields, this is a nested binding built from the view under
   * provider_search_list_view, so its children are reached through this object.
   */
  @NonNull
  public final SearchResultsBinding providerSearchListView;

  @NonNull
  public final LinearLayout providerSearchSearchContextContainer;

  @NonNull
  public final TextView providerSearchSearchContextLocationText;

  @NonNull
  public final TextView providerSearchSearchContextText;

  @NonNull
  public final ImageView resultsBackArrow;

  @NonNull
  public final LinearLayout updateResults;

  private PlacesResultsBinding(@NonNull RelativeLayout rootView, @NonNull ImageView buttonIcon,
      @NonNull TextView buttonName, @NonNull FragmentContainerView googleMapFragment,
      @NonNull ProgressBar loadingIndicator, @NonNull RoundCheckableButton openNowFilter,
      @NonNull LinearLayout providerResultsContainer,
      @NonNull SearchProvidersCustomSearchView providerSearchContainer,
      @NonNull SearchResultsBinding providerSearchListView,
      @NonNull LinearLayout providerSearchSearchContextContainer,
      @NonNull TextView providerSearchSearchContextLocationText,
      @NonNull TextView providerSearchSearchContextText, @NonNull ImageView resultsBackArrow,
      @NonNull LinearLayout updateResults) {
    this.rootView = rootView;
    this.buttonIcon = buttonIcon;
    this.buttonName = buttonName;
    this.googleMapFragment = googleMapFragment;
    this.loadingIndicator = loadingIndicator;
    this.openNowFilter = openNowFilter;
    this.providerResultsContainer = providerResultsContainer;
    this.providerSearchContainer = providerSearchContainer;
    this.providerSearchListView = providerSearchListView;
    this.providerSearchSearchContextContainer = providerSearchSearchContextContainer;
    this.providerSearchSearchContextLocationText = providerSearchSearchContextLocationText;
    this.providerSearchSearchContextText = providerSearchSearchContextText;
    this.resultsBackArrow = resultsBackArrow;
    this.updateResults = updateResults;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlacesResultsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching. Without a parent, LayoutInflater cannot build
    // layout params for the root, so the caller has to supply them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PlacesResultsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes inflate return the layout root rather than parent, which bind needs; a non-null
    // parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.activity_places_results, parent, false);
    // The one-argument overload always passes false, so it never reaches addView with its null
    // parent; direct callers passing true must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PlacesResultsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.button_icon;
      ImageView buttonIcon = ViewBindings.findChildViewById(rootView, id);
      if (buttonIcon == null) {
        break missingId;
      }

      id = R.id.button_name;
      TextView buttonName = ViewBindings.findChildViewById(rootView, id);
      if (buttonName == null) {
        break missingId;
      }

      id = R.id.google_map_fragment;
      FragmentContainerView googleMapFragment = ViewBindings.findChildViewById(rootView, id);
      if (googleMapFragment == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.open_now_filter;
      // The assignment casts to the custom RoundCheckableButton type, so a plain view under
      // open_now_filter throws ClassCastException.
      RoundCheckableButton openNowFilter = ViewBindings.findChildViewById(rootView, id);
      if (openNowFilter == null) {
        break missingId;
      }

      id = R.id.provider_results_container;
      LinearLayout providerResultsContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerResultsContainer == null) {
        break missingId;
      }

      id = R.id.provider_search_container;
      SearchProvidersCustomSearchView providerSearchContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchContainer == null) {
        break missingId;
      }

      id = R.id.provider_search_list_view;
      // Kept as a plain View, since the next step only needs something to hand to
      // SearchResultsBinding.bind.
      View providerSearchListView = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchListView == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the remaining five
      // lookups; if one of those fails, it is discarded and the exception names the later id.
      SearchResultsBinding binding_providerSearchListView = SearchResultsBinding.bind(providerSearchListView);

      id = R.id.provider_search_search_context_container;
      LinearLayout providerSearchSearchContextContainer = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchSearchContextContainer == null) {
        break missingId;
      }

      id = R.id.provider_search_search_context_location_text;
      TextView providerSearchSearchContextLocationText = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchSearchContextLocationText == null) {
        break missingId;
      }

      id = R.id.provider_search_search_context_text;
      TextView providerSearchSearchContextText = ViewBindings.findChildViewById(rootView, id);
      if (providerSearchSearchContextText == null) {
        break missingId;
      }

      id = R.id.results_back_arrow;
      ImageView resultsBackArrow = ViewBindings.findChildViewById(rootView, id);
      if (resultsBackArrow == null) {
        break missingId;
      }

      id = R.id.update_results;
      LinearLayout updateResults = ViewBindings.findChildViewById(rootView, id);
      if (updateResults == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeed; the root must be a RelativeLayout or this
      // cast throws ClassCastException.
      return new PlacesResultsBinding((RelativeLayout) rootView, buttonIcon, buttonName,
          googleMapFragment, loadingIndicator, openNowFilter, providerResultsContainer,
          providerSearchContainer, binding_providerSearchListView,
          providerSearchSearchContextContainer, providerSearchSearchContextLocationText,
          providerSearchSearchContextText, resultsBackArrow, updateResults);
    }
    // id holds the lookup that failed. For example, a layout with every earlier child but no
    // update_results gives a message ending in :id/update_results.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
