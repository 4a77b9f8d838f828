/*
 * Inflates a list screen that shows places from a search, lets the user confirm one to add as a
 * provider, and has a button that asks the host activity to update the search. setActivity and
 * setSearchTerms store the values that the adapter, the confirmation dialog and the background add
 * task each read when they are built. A confirmed choice starts an AddProviderTask with the place
 * id unless the previous task is still running. showEmptyState switches between the list and the
 * empty container.
 */
package com.galmezo.petpartner.view.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.view.activities.SearchProvidersActivity;

import java.util.ArrayList;
import java.util.List;

import tasks.AddProviderTask;

import analytics.CrashLogger;

import adapters.PlaceListAdapter;

public class SearchProviderListView extends LinearLayout {

    private Context context;
    private ScrollView emptyListContainer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    /**
     * Backs the current adapter directly, so clearing it and notifying the adapter empties the
     * list.
     */
    private ArrayList<Place> places = new ArrayList<>();
    private PlaceListAdapter adapter = null;
    private AppCompatButton updateSearchButton;
    private SearchProvidersActivity activity;
    private String searchQuery;
    private String searchLocation;
    /**
     * Holds the latest add task; fetchPlaceProviders replaces it only after it has finished or
     * been cancelled.
     */
    public AddProviderTask searchTask;

    public SearchProviderListView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SearchProviderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public SearchProviderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public void setActivity(SearchProvidersActivity activity) {
        this.activity = activity;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.generic_listview_screen, this, true);

        emptyListContainer = findViewById(R.id.emptylist_container);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        listView = findViewById(R.id.listView_default);

        updateSearchButton = findViewById(R.id.button_update_search);
        updateSearchButton.setOnClickListener(this::onUpdateSearchClick);

        // Disabling the SwipeRefreshLayout turns off its pull-to-refresh gesture.
        swipeRefreshLayout.setEnabled(false);
    }

    // Starts a new task only when no previous one is still running.
    private void fetchPlaceProviders(Place place) {
        if (searchTask == null
                || searchTask.getStatus() == AsyncTask.Status.FINISHED
                || searchTask.isCancelled()) {
            // An AsyncTask instance runs only once, so a new one is built for each add. It copies
            // the search terms current at this moment and has setShowProgress(false).
            searchTask = new AddProviderTask(activity);
            searchTask.setShowProgress(false);
            searchTask.setSearchLocation(this.searchLocation);
            searchTask.setSearchQuery(this.searchQuery);
            searchTask.execute(place.placeId);
        }
    }

    public void showProviders(List<Place> providers, Location currentLocation) {
        // Copies the given list so that later changes by the caller do not reach the adapter, and
        // builds a fresh adapter each call; a null location is simply not passed on.
        places = new ArrayList<>(providers);
        adapter = new PlaceListAdapter(context, R.layout.place_list_item, places, activity);
        if (currentLocation != null) {
            adapter.setCurrentLocation(currentLocation);
        }
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(this::onProviderItemClick);
    }

    public void clearProviders() {
        // Does nothing before the first showProviders, since no adapter exists yet.
        if (places != null && adapter != null) {
            places.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void selectItemLater(int position) {
        if (listView != null) {
            // Posting defers the selection until work already queued on the view's thread, such as
            // layout for a newly set adapter, has run.
            listView.post(() -> setSelectedPosition(position));
        }
    }

    public void showEmptyState(boolean show) {
        CrashLogger.debug(getClass(), show ? "show empty results" : "hide empty results");
        emptyListContainer.setVisibility(show ? VISIBLE : GONE);
        listView.setVisibility(show ? GONE : VISIBLE);
    }

    public void setButtonLabel(String label) {
        if (updateSearchButton != null) {
            updateSearchButton.setText(label);
        }
    }

    public void setSearchTerms(String query, String location) {
        this.searchQuery = query;
        this.searchLocation = location;
    }

    private void onProviderItemClick(AdapterView<?> parent, View view, final int position, final long id) {
        // A null item opens no dialog; otherwise the handler given with the Yes label calls
        // addProvider, and the Not now handler dismisses the dialog.
        Place place = ((PlaceListAdapter) parent.getAdapter()).getItem(position);
        if (place != null) {
            AlertDialog.Builder bld = new AlertDialog.Builder(activity);
            bld.s("Add " + place.name + " to providers?");
            bld.p("Yes", ((dialog, which) -> addProvider(place, dialog, which)));
            bld.k("Not now", SearchProviderListView::dismissDialog);
            bld.u();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * The dialog and which arguments are unused; if a previous task is still running, the choice
     * has no effect.
     */
    private void addProvider(Place place, DialogInterface dialog, int which) {
        fetchPlaceProviders(place);
    }

    private void onUpdateSearchClick(View v) {
        if (activity != null) {
            // Any exception from updateSearch is logged and not rethrown; with no activity set,
            // the click does nothing.
            try {
                activity.updateSearch();
            } catch (Exception e) {
                Log.e("SearchProviderListView", "updateSearch failed", e);
            }
        }
    }

    private void setSelectedPosition(int position) {
        listView.setSelection(position);
    }
}
