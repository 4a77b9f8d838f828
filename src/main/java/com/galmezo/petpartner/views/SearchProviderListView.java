/*
 * A list screen of search results that lets the user add a result as a provider. showPlaces wraps
 * a copy of the given places in a PlaceAdapter. Tapping a row opens a confirmation dialog, and
 * confirming starts an AddProviderTask for that place's id, using the term and area stored by
 * setSearchTerms. The update button forwards to the activity's updateSearch. setActivity should be
 * called before showPlaces and before any taps, because the adapter, the dialog builder and the
 * task are all handed that activity.
 */
package com.galmezo.petpartner.views;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.util.AttributeSet;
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
import com.galmezo.petpartner.activities.SearchProvidersActivity;
import com.galmezo.petpartner.adapters.PlaceAdapter;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.tasks.AddProviderTask;
import analytics.CrashLogger;

import java.util.ArrayList;
import java.util.List;

public class SearchProviderListView extends LinearLayout {
    private Context context;

    /**
     * The list given to the current adapter. clearPlaces empties it and then notifies that
     * adapter.
     */
    private ArrayList<Place> places = new ArrayList<>();

    private PlaceAdapter adapter = null;

    private ListView listView;

    private SwipeRefreshLayout refreshLayout;

    private SearchProvidersActivity activity;

    /**
     * The most recently started add task. addProvider checks it so that adds never overlap.
     */
    public AddProviderTask addTask;

    private ScrollView emptyContainer;

    private AppCompatButton updateButton;

    private String searchTerm;
    private String searchArea;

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

    public SearchProviderListView(Context context) {
        super(context);

        this.context = context;

        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Attaching to this view makes the layout's widgets children of this LinearLayout, which
        // is what lets the findViewById calls below find them.
        inflater.inflate(R.layout.generic_listview_screen, this, true);

        emptyContainer = (ScrollView)findViewById(R.id.emptylist_container);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);

        listView = findViewById(R.id.listView_default);

        updateButton = findViewById(R.id.button_update_search);

        updateButton.setOnClickListener(this::onUpdateClicked);

        // Pull-to-refresh is turned off, so the update button is the only way to rerun the search
        // from here.
        refreshLayout.setEnabled(false);
    }

    /**
     * Does nothing until setActivity has run. Any exception from updateSearch is logged and
     * swallowed, so a failed search never escapes the click handler.
     */
    private void onUpdateClicked(View view){
        if(activity != null){
            try{
                activity.updateSearch();
            }
            catch(Exception ex){
                String message = ex.getLocalizedMessage();
                CrashLogger.log(getClass(), "update search failed: " + message);
            }
        }
    }

    public void showPlaces(List<Place> places, Location location){
        // Copying the list means a later clearPlaces empties this view's list and leaves the
        // caller's list untouched.
        this.places = new ArrayList<Place>(places);

        // Each call builds a new adapter that replaces the previous one. It receives whatever
        // activity is set at this moment, which may be null.
        adapter = new PlaceAdapter(context, R.layout.place_list_item, this.places, activity);

        if(location != null) {
            adapter.setLocation(location);
        }

        listView.setAdapter(adapter);

        listView.setTextFilterEnabled(true);

        // The click listener is installed again on every call, and the new one replaces the old
        // one.
        listView.setOnItemClickListener((parent, view, position, id) -> this.onItemClick(parent, view, position, id));
    }

    private void onAddConfirmed(Place place, DialogInterface dialog, int which){
        addProvider(place);
    }

    /**
     * Each add creates a new task instead of reusing the old one, because an AsyncTask can be
     * executed only once. A tap while a task is pending or running is silently dropped.
     */
    private void addProvider(Place place){
        // Only start a new task when none is currently running
        if(addTask == null || addTask.getStatus() == AsyncTask.Status.FINISHED || addTask.isCancelled() == true){

            addTask = new AddProviderTask(activity);

            // The area and term come from the last setSearchTerms call, and both are null if it
            // was never called.
            addTask.setShowProgress(false);
            addTask.setSearchArea(searchArea);
            addTask.setSearchTerm(searchTerm);

            addTask.execute(place.placeId);
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id){
        // The adapter is read from the list itself, so the tapped item always comes from the
        // adapter that is actually bound.
        PlaceAdapter adapter = (PlaceAdapter)parent.getAdapter();

        Place place = adapter.getItem(position);

        if(place != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.s("Add " + place.name + " to providers?");

            // The "Yes" lambda goes on to addProvider. The "Not now" lambda only dismisses the
            // dialog.
            builder.p("Yes", (dialog, which) -> this.onAddConfirmed(place, dialog, which));

            builder.k("Not now", (dialog, which) -> dialog.dismiss());

            builder.u();
        }
    }

    public void setActivity(SearchProvidersActivity activity){
        this.activity = activity;
    }

    public void clearPlaces(){
        // Before the first showPlaces there is no adapter, so this does nothing.
        if(places != null && adapter != null) {
            places.clear();
            adapter.notifyDataSetChanged();
        }
    }

    private void selectItem(int index){
        listView.setSelection(index);
    }

    public void scrollToItem(int index){
        if(listView != null){
            // Posting queues the selection behind work already waiting on the view's message
            // queue, such as the layout that follows a new adapter.
            listView.post(() -> selectItem(index));
        }
    }

    public void showEmptyState(boolean show){
        CrashLogger.log(getClass(), show ? "show empty results" : "hide empty results");
        // The empty panel and the list are always set to opposite visibility, so exactly one of
        // them shows.
        emptyContainer.setVisibility(show == true ? VISIBLE : GONE);

        listView.setVisibility(show == true ? GONE : VISIBLE);
    }

    public void setButtonLabel(String label){
        if(updateButton != null){
            updateButton.setText(label);
        }
    }

    /**
     * Stored only for the next addProvider. Set these before rows can be tapped, or the task
     * receives nulls.
     */
    public void setSearchTerms(String searchTerm, String searchArea){
        this.searchTerm = searchTerm;
        this.searchArea = searchArea;
    }
}
