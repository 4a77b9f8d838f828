/*
 * Shows places found by a name search near the device's last location and lets the user add one as
 * a provider. A search intent, received in onCreate or onNewIntent, sets the radius and starts a
 * SearchPlacesTask. That task fills the places list behind the PlaceAdapter, then sorts it with
 * claimed places first and the rest by distance. Tapping a row runs a SavePlaceTask, which stores
 * the place and finishes with RESULT_OK and its placeId. Across configuration changes both tasks
 * are passed on as a two-element array, detached from the old activity and reattached in onCreate.
 */
package com.galmezo.petpartner.activities;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.PlaceAdapter;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.webservices.PetPartnerApi2;

import java.util.ArrayList;
import java.util.Comparator;

public class SearchPlacesActivity extends PetPartnerActivity {

	private SavePlaceTask saveTask;
	private SearchPlacesTask searchTask;
	
	/**
	 * Search radius sent to searchPlaces. It stays 25 unless a search intent carries app data, in
	 * which case a missing "radius" key gives 7.
	 */
	private float radius = 25.0F;
	
	/**
	 * Shared by reference with the adapter and SearchPlacesTask, which refills this same object.
	 * Reassigning it requires calling setupListView again.
	 */
	private ArrayList<Place> places = new ArrayList<Place>();
	private PlaceAdapter placeAdapter = null;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Static so the static SavePlaceTask can read it when logging; each onCreate overwrites it.
	 */
	private static String origin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// super.onCreate and setContentView.
		this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.generic_listview_screen);
		getSupportActionBar().y(true);
		
		origin = getIntent().getStringExtra("origin");
		
		setSupportProgressBarIndeterminateVisibility(false);
		
		//see if we are being asked to resume (reuse) an existing search task after a screen rotation, etc.
		final Object[] retained = (Object[])getLastCustomNonConfigurationInstance();
		// Index 0 holds the search task and index 1 the save task, matching the array built in
		// onRetainCustomNonConfigurationInstance.
		searchTask = retained != null ? (SearchPlacesTask)retained[0] : null;
		
		if (searchTask == null) { //no old task, so create a new one
			places = new ArrayList<Place>(); 
			setupListView();
			handleIntent(getIntent());
		}
		else { //reuse old search task
			// Reuses the task's own list, so the new adapter shows the results the task writes
			// into it.
			places = searchTask.places; 
			setupListView();
			searchTask.attach(this); //change the task's context/owner (ie., this activity)
		}
		
		//reattach a save task that was still pending when the previous activity went away
		if (retained != null) {
			saveTask = (SavePlaceTask)retained[1];
			// Only a save that is still running gets its progress dialog back. A finished or
			// cancelled one is left for addProvider to replace on the next tap.
			if (saveTask != null && saveTask.getStatus() != AsyncTask.Status.FINISHED && !saveTask.isCancelled()) {
				progressDialog = ProgressDialog.show(SearchPlacesActivity.this, "", "Adding Provider...", true);
				saveTask.setActivity(this);
				setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.searchplaces_menu, menu);
		return true;
	}
	
	@Override
	public void onDestroy() {
		// The search is cancelled only when the activity is really leaving; on a rotation it keeps
		// running for the next instance.
		if (isFinishing()) {
			if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
				searchTask.cancel(true);
			}
		}
		// Keeps the dialog from outliving this window. A pending save shows its dialog again in
		// the next onCreate.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.item_searchplaces_search:
			onSearchRequested();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Both tasks drop their reference to this instance. Callbacks that arrive while no
		// activity is attached only mark themselves done.
		if (searchTask != null) {
			searchTask.detach(); //to avoid leaking the old context/owner (ie., this activity)
		}
		if (saveTask != null) {
			saveTask.setActivity(null);
		}
		return new Object[] { searchTask, saveTask };
	}
	
	@Override
	public boolean onSearchRequested() {
		final Bundle coords = new Bundle();
		// This bundle comes back as SearchManager.APP_DATA in the search intent. Because it sets
		// only "coords", handleIntent then finds no "radius" and sets radius to 7.
		coords.putBoolean("coords", true);
		startSearch(null, false, coords, false);
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void addProvider(long placeId) {
		// Without a network an alert is shown and nothing is started.
		if (!isNetworkAvailable()) {
			//no network connection
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.r(R.string.no_network_connection_title);
			alert.i(R.string.no_network_connection_message);
			alert.p("Ok", null);
			alert.u();
			return;
		}
		// A new save starts only when none is in progress, so repeated taps during a save are
		// ignored.
		if (saveTask == null || saveTask.getStatus() == AsyncTask.Status.FINISHED || saveTask.isCancelled()) {
			progressDialog = ProgressDialog.show(SearchPlacesActivity.this, "", "Adding Provider...", true);
			saveTask = new SavePlaceTask(this);
			saveTask.execute(placeId);
		}
	}

	private void handleIntent(Intent intent) {
		// Intents with any other action are ignored and start no search.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			if (appData != null) {
				radius = appData.getFloat("radius", 7.0F);
			}
			final String query = intent.getStringExtra(SearchManager.QUERY);
			runSearch(query);
		}
	}
	
	private void setupListView() {
		final ListView lv = (ListView)findViewById(R.id.listView_default);
		// The adapter wraps the current places object, so this must run after places is assigned
		// in onCreate.
		lv.setAdapter(placeAdapter = new PlaceAdapter(this, R.layout.place_list_item, places, SearchPlacesActivity.this));
		lv.setTextFilterEnabled(true);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Place p = (Place)((PlaceAdapter)parent.getAdapter()).getItem(position);
				addProvider(p.placeId);
			}
		});
		placeAdapter.setLocation(lastLocation);
	}

	private void runSearch(String name) {
		// Starts a search only when no earlier search is still running.
		if (searchTask == null || searchTask.getStatus() == AsyncTask.Status.FINISHED || searchTask.isCancelled()) {
			// With no known location the search is centred on 0,0.
			double lat = 0; 
			double lon = 0;
			if (lastLocation != null) {
				lat = lastLocation.getLatitude(); 
				lon = lastLocation.getLongitude();
			}
			searchTask = new SearchPlacesTask(this);
			// The arguments are positional: doInBackground reads list, latitude, longitude, radius
			// and name from indexes 0 to 4.
			searchTask.execute(places, lat, lon, radius, name);
		}
	}
	
	private static class SavePlaceTask extends AsyncTask<Object, Object, Boolean> {
		SearchPlacesActivity activity = null;
		private boolean finished = false;
		
		private Place place = null;
		private long placeId = -1;
		
		SavePlaceTask(SearchPlacesActivity a) {
			setActivity(a);
		}
			
		void setActivity(SearchPlacesActivity a) {
			activity = a;
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			placeId = (Long)params[0];
			//add this place
			place = new PetPartnerApi2().addPlace(currentUserId, placeId, 0);
			// Success needs a returned place with no errors. A place carrying errors goes to
			// onPostExecute's error branch, which shows its message.
			if (place != null && place.errors == null) {
				return true;
			}
			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// With no activity attached, as during a rotation, the result is dropped: nothing is
			// stored and no dialog appears.
			if (activity == null) {
				finished = true;
				return;
			}
			
			if (activity.progressDialog != null) {
				activity.progressDialog.dismiss();
			}
			
			activity.setSupportProgressBarIndeterminateVisibility(false);
			
			if (success) {
				// Stores the place locally and adds it to the current user's list before returning
				// the placeId to the caller.
				PetPartnerActivity.dbAdapter.insertPlace(place);
				currentUser.places.add(place);
				
				if (origin != null) {
					AnalyticsTracker.trackEvent(activity.getApplicationContext(),
							activity.getString(R.string.ga_provider_added2_category),
							activity.getString(R.string.ga_using_search_list_action),
							"from "+origin, 1L);
				}
				
				AnalyticsTracker.trackEvent(activity.getApplicationContext(), 
						activity.getString(R.string.ga_provider_added_category), 
						activity.getString(R.string.ga_using_search_list_action),
						place.name, place.placeId);
	
				final Intent intent = new Intent(activity.getApplicationContext(), PlacesActivity.class);
				intent.putExtra("placeId", place.placeId);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			}
			else {
				// A server error message is shown when one came back; otherwise, as when place is
				// null, a generic retry message is shown.
				if (place != null && place.errors != null) {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.j(place.errors.errorMessage);
					dialog.p("Ok", null);
					dialog.u();
				}
				else {
					final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.s("Unable to Update Info");
					dialog.j("Please try again in a moment");
					dialog.p("Ok", null);
					dialog.u();
				}
			}
			finished = true;
		}
		
		@Override
		protected void onCancelled() {
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}
		}

		@Override
		protected void onPreExecute() {
			finished = false;
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
			}
		}
	}
	
	private static class SearchPlacesTask extends AsyncTask<Object, Place, Boolean> {
		SearchPlacesActivity activity = null;
		private boolean done = false;
		
		/**
		 * doInBackground replaces this with the activity's list, so refilling it changes what the
		 * adapter shows.
		 */
		private ArrayList<Place> places = new ArrayList<Place>();
		private ArrayList<Place> results = new ArrayList<Place>();
		
		SearchPlacesTask(SearchPlacesActivity a) {
			attach(a);
		}

		/**
		 * Runs at creation and after a rotation. If the search is not done yet, the new adapter is
		 * put into its loading state.
		 */
		void attach(SearchPlacesActivity a) {
			activity = a;
			if (activity.placeAdapter != null) {
				if (!done) {
					activity.placeAdapter.loading = true;
					activity.placeAdapter.notifyDataSetChanged();
				}
			}
		}
		
		void detach() {
			activity = null;
		}
			
		@Override
		protected Boolean doInBackground(Object... args) {
			places = (ArrayList<Place>)args[0];
			
			// Arguments arrive as boxed numbers; toString and parseDouble turn the double and
			// float values into doubles, so radius 25.0F becomes 25.0.
			final double lat = Double.parseDouble(args[1].toString());
			final double lon = Double.parseDouble(args[2].toString());
			final double rad = Double.parseDouble(args[3].toString());
			final String name = args[4].toString();
			
			results = new PetPartnerApi2().searchPlaces(name, lat, lon, rad);
			// A null result keeps the current list unchanged when onPostExecute runs.
			if (results == null) return false;
			
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (activity == null) {
				done = true;
				return;
			}
			
			activity.placeAdapter.setLocation(lastLocation);
			if (results != null) {
				// Clears and refills the list in place rather than replacing it, because the
				// adapter holds this same object.
				places.clear();
				places.addAll(results);
			}
			// Claimed places come before unclaimed ones. Two unclaimed places 300 m and 1200 m
			// away compare as -1, so the nearer one comes first; pairs of claimed places compare
			// equal.
			activity.placeAdapter.sort(new Comparator<Place>() {
				@Override
				public int compare(Place p1, Place p2) {
					//places that are claimed are above those that are not.
					if (p1.isClaimed && !p2.isClaimed) return -1;
					if (!p1.isClaimed && p2.isClaimed) return 1;
					if (p1.isClaimed && p2.isClaimed) return 0;
					
					if (lastLocation == null) return 0;
					//for places at the same claimed/not claimed level, the closer ones come first
					float[] results = new float[3];
					Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), p1.latitude, p1.longitude, results);
					float distance1 = results[0];
					Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), p2.latitude, p2.longitude, results);
					float distance2 = results[0];
					if (distance1 < distance2) return -1;
					if (distance1 > distance2) return 1;
					return 0;
				}
			});
			// Clearing loading after the sort lets the adapter show the final ordered list.
			activity.placeAdapter.loading = false;
			activity.placeAdapter.notifyDataSetChanged();
			activity.setSupportProgressBarIndeterminateVisibility(false);
			done = true;
		}
		
		@Override
		protected void onCancelled() {
			// Clears the adapter's loading state so a cancelled search leaves no spinner behind.
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				if (activity.placeAdapter != null) {
					activity.placeAdapter.loading = false;
					activity.placeAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			done = false;
			if (activity != null) {
				activity.setSupportProgressBarIndeterminateVisibility(true);
				if (activity.placeAdapter != null) {
					activity.placeAdapter.loading = true;
					activity.placeAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
