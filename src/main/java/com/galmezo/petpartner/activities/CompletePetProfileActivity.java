/*
 * Onboarding step that lists the user's pets. A refresh fetches animals and places from the
 * server, mirrors them into in-memory lists and the adapter, and hands each batch to a background
 * task that rewrites the local database. refreshData drives both fetches and runs on create, on
 * pull-to-refresh and after every result from a child screen. Request code 1 reloads the pets from
 * the database after an add; code 2 updates one edited pet. The Next menu item moves on to
 * provider selection and forwards whichever deep-link flag, with its ids, onCreate read.
 */
package com.galmezo.petpartner.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.AnimalAdapter;
import com.galmezo.petpartner.dialogs.AutoLoginWelcomeDialogFragment;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompletePetProfileActivity extends PetPartnerActivity {

	private AnimalAdapter adapter = null;
	private AnimalSaveTask animalSaveTask;
	private PlaceSaveTask placeSaveTask;
	private ArrayList<Animal> animals = new ArrayList<Animal>();
	private RecyclerView recyclerView = null;
	private SwipeRefreshLayout swipeRefreshLayout = null;
	private boolean isAutoLogin;
	/**
	 * Deep-link flags from the launching intent. placeId and petId keep -1 unless the matching
	 * flag was set.
	 */
	private boolean isCareCreditDeepLink;
	private boolean isInsMarketDeepLink;
	private long placeId = -1;
	private long petId = -1;

	/**
	 * Static, so it holds no reference to the activity and works only through the shared
	 * dbAdapter. It first marks stored animals as not on the server, then writes each fetched
	 * animal, and only after all the writes runs the delete of animals not on the server.
	 */
	private static class AnimalSaveTask extends AsyncTask<Object, Object, Boolean> {
		private ArrayList<Animal> animals = new ArrayList<Animal>();

		@Override
		protected Boolean doInBackground(Object... params) {
			// The first argument must be castable to ArrayList, or this line throws
			// ClassCastException.
			animals = (ArrayList<Animal>) params[0];
			dbAdapter.markAnimalsNotOnServer();
			for (Animal animal : animals) {
				dbAdapter.CreateDBObject(animal);
			}
			dbAdapter.deleteAnimalsNotOnServer();
			return true;
		}
	}

  /**
   * Failures are only logged, and only when they carry a message. A successful non-empty list is
   * saved and replaces currentUser.places; an empty list leaves both the database and
   * currentUser.places as they were.
   */
  private void loadPlaces()
  {
    ApiClient.getService().getUserPlaces(currentUserId).enqueue(new Callback<List<Place>>()
    {
      @Override
      public void onFailure(Call<List<Place>> call, Throwable t)
      {
        if (t.getMessage() != null) {
          CrashLogger.e("CompletePetProfileActivity", t.getMessage());
        }
      }

      @Override
      public void onResponse(Call<List<Place>> call, Response<List<Place>> response)
      {
        if (response.isSuccessful()) {
          List<Place> places = response.body();
          if (!places.isEmpty()) {
            savePlaces(places);
            currentUser.places.clear();
            currentUser.places.addAll(places);
          }
        }
      }
    });
  }

  /**
   * At most one save task runs at a time. A call made while the previous task is pending or
   * running is ignored, so that batch is not written.
   */
  private void savePlaces(List<Place> places)
  {
    if (placeSaveTask == null || placeSaveTask.getStatus() == AsyncTask.Status.FINISHED || placeSaveTask.isCancelled()) {
      placeSaveTask = new PlaceSaveTask();
      placeSaveTask.execute(places);
    }
  }

  /**
   * The deep-link flag checked first wins. When both flags are set, only that flag and placeId are
   * forwarded, without petId.
   */
  private void openSelectProviders(){
		AnalyticsTracker.trackEvent(this,getString(R.string.ga_onboarding_category), getString(R.string.ga_onboarding_pet_action), getString(R.string.ga_onboarding_nextstep));
		Intent intent = new Intent(getApplicationContext(), SelectProvidersActivity.class);
		intent.putExtra("origin","pet profile");
		if (isCareCreditDeepLink) {
			intent.putExtra("isCareCreditAutoDeepLink", true);
			intent.putExtra("placeId", placeId);

		}else if(isInsMarketDeepLink){
			intent.putExtra("isInsMarketAutoDeepLink",true);
			intent.putExtra("placeId",placeId);
			intent.putExtra("petId",petId);
		}
		startActivity(intent);
	}

	/**
	 * Marks every stored place as deleted by the user. For each fetched place it then clears that
	 * flag and writes the place, and around the write it marks and deletes the place's place and
	 * provider services that are not on the server.
	 */
	private static class PlaceSaveTask extends AsyncTask<Object, Object, Boolean> {
		private ArrayList<Place> places = new ArrayList<Place>();

		@Override
		protected Boolean doInBackground(Object... params) {
			places = (ArrayList<Place>) params[0];
			dbAdapter.markAllPlacesAsDeletedByUser();
			for (Place place : places) {
				dbAdapter.markPlaceServicesNotOnServer(place);
				dbAdapter.markPlaceProviderServicesNotOnServer(place);
				place.deletedFromUserPlaces = false;
				dbAdapter.CreateDBObject(place);
				dbAdapter.deletePlaceServicesNotOnServer(place);
				dbAdapter.deleteProviderServicesNotOnServer(place);
			}
			return true;
		}
	}

	/**
	 * The title is set on every call, but the views, adapter and listener are built only once,
	 * guarded by recyclerView. When currentUser is null the session is restored before currentUser
	 * is passed to the welcome dialog factory. If the factory returns null, no dialog is added.
	 */
	private void setupRecyclerView() {
		getSupportActionBar().setTitle(R.string.title_activity_completepetprofile);
		
		if (recyclerView != null) {
			return;
		}
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview_default);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());

		recyclerView.setLayoutManager(linearLayoutManager);
		adapter = new AnimalAdapter(getApplicationContext(), this, null);
		recyclerView.setAdapter(adapter);

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_generic_swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() { CompletePetProfileActivity.this.swipeRefreshLayout.setRefreshing(true); refreshData(); }
		});

		if(currentUser == null){
			restoreSession(this);
		}

		AutoLoginWelcomeDialogFragment dialog = AutoLoginWelcomeDialogFragment.newInstance(currentUser);
		if(dialog != null){
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(dialog, "AutoLoginWelcomeDialog");
			ft.commit();
		}
	}

	private void saveAnimals(List<Animal> animals) {
		if (animalSaveTask == null || animalSaveTask.getStatus() == AsyncTask.Status.FINISHED || animalSaveTask.isCancelled()) {
			animalSaveTask = new AnimalSaveTask();
			animalSaveTask.execute(animals);
		}
	}

	/**
	 * Skipped while the adapter reports that it cannot refresh. On any outcome the spinner stops
	 * and the adapter is told the refresh ended: setRefreshResult(false) on failure,
	 * onRefreshComplete on a response.
	 */
	public void loadAnimals() {
		if (adapter != null && !adapter.canRefresh()) {
			return;
		}
		ApiClient.getService().getUserAnimals(currentUserId, false, true).enqueue(new Callback<List<Animal>>() {
			@Override public void onFailure(Call<List<Animal>> call, Throwable t) {
				if (swipeRefreshLayout != null) {
					swipeRefreshLayout.setRefreshing(false);
				} if(adapter != null){ adapter.setRefreshResult(false); }
				showServerError("CompletePetProfileActivity - GetUserAnimals", t, "Problem communicating with server", "Please try refreshing again in a moment");
			}
			@Override public void onResponse(Call<List<Animal>> call, Response<List<Animal>> response) {
				if (response.isSuccessful()) {
					List<Animal> responseAnimals = response.body();
					// An empty list changes nothing, so the pets already shown are kept.
					if (!responseAnimals.isEmpty()) {
						saveAnimals(responseAnimals);
						animals.clear();
						animals.addAll(responseAnimals);
						// With at most one item, for example a count of 1, the list is replaced
						// and scrolled to the top. With a count of 3 the adapter is updated in
						// place.
						if (adapter.getItemCount() <= 1) {
							adapter.setAnimals(responseAnimals);
							recyclerView.scrollToPosition(0);
						} else {
							adapter.updateAnimals(responseAnimals);
						}
					}
				} if (swipeRefreshLayout != null) { swipeRefreshLayout.setRefreshing(false); }
				if(adapter != null){ adapter.onRefreshComplete(); }
			}
		});
	}

	/**
	 * refreshData runs for every result, whatever the code. The switch then applies the local
	 * change at once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshData();
		switch (requestCode) {
			case 1: {
				if (resultCode == RESULT_OK) {
					if (data == null) {
						break;
					} AnalyticsTracker.trackEvent(this, getString(R.string.ga_onboarding_pet_category), getString(R.string.ga_onboarding_addpet_action), "");
					// After an add, the pet list is rebuilt from the database's active animals and
					// copied into currentUser.animals, which is created if it is null, before the
					// adapter is updated.
					if (data.getExtras() != null) {
						animals.clear();
						animals.addAll(dbAdapter.fetchAllActiveAnimals(50));
						if (currentUser.animals == null) {
							currentUser.animals = new ArrayList<Animal>();
						} currentUser.animals.clear();
						currentUser.animals.addAll(animals);
						adapter.updateAnimals(animals);
					}
				} break;
			}
			case 2: {
				if (resultCode == RESULT_OK) {
					if (data == null) {
						break;
					}
					AnalyticsTracker.trackEvent(this, getString(R.string.ga_onboarding_pet_category), getString(R.string.ga_onboarding_editpet_action), "");
					Bundle extra = data.getExtras();
					if (extra != null) {
						// Looks up the edited pet by the animalId extra; a missing key reads as 0.
						// If no pet is found, nothing changes.
						Animal animal = (Animal)dbAdapter.fetchObjectById(new Animal(), extra.getLong("animalId"));
						if (animal != null) {
							adapter.updateAnimal(animal);
							adapter.notifyDataSetChanged();
						}
					}
				} break;
			}
  	}
	}

	/**
	 * Logs that the user left onboarding, then runs the default back handling. The home item also
	 * routes here.
	 */
	@Override public void onBackPressed() {
		AnalyticsTracker.trackEvent(this, getString(R.string.ga_onboarding_category), getString(R.string.ga_onboarding_pet_action), "Exited onboarding");
		super.onBackPressed();
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_pet_profile);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				isAutoLogin = extras.getBoolean("isAutoLoginLink", false);
				if(isAutoLogin){
					AnalyticsTracker.trackEvent(this, getString(R.string.ga_onboarding_category), getString(R.string.ga_onboarding_pet_action), "AutoLogin");
				}
			}

			isCareCreditDeepLink = intent.getBooleanExtra("isCareCreditAutoDeepLink", false);
			isInsMarketDeepLink = intent.getBooleanExtra("isInsMarketAutoDeepLink", false);
			// Ids are read only for the active deep link. The first flag takes precedence and
			// reads just placeId.
			if (isCareCreditDeepLink) {
				placeId = intent.getLongExtra("placeId", -1);
			}else if(isInsMarketDeepLink){
				petId = intent.getLongExtra("petId", -1);
				placeId = intent.getLongExtra("placeId",-1);
			}
		}

		AnalyticsTracker.setCustomDimension(3,"New User");
		AnalyticsTracker.trackEvent(this, getString(R.string.ga_onboarding_category), getString(R.string.ga_onboarding_pet_action), getString(R.string.ga_onboarding_enteredstep));
		// setupRecyclerView must run before refreshData, which calls setRefreshing on
		// swipeRefreshLayout without a null check once the base refresh allows it.
		setupRecyclerView();
		refreshData();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.completepetprofile_menu, menu);
		return true;
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Home goes through onBackPressed so the exit is logged; Next opens provider selection.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) { int id = item.getItemId(); switch(id) {
		case android.R.id.home: {
			this.onBackPressed();
			return true;
		}
		case R.id.item_next: {
  		openSelectProviders();
  		return true;
		}
		default: return super.onOptionsItemSelected(item);
	}}

	@Override public void onStart() {
		super.onStart();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	/**
	 * When the base class declines to refresh, it stops any spinner and returns false. Otherwise
	 * it shows the spinner and starts both fetches, which run independently and can finish in
	 * either order.
	 */
	@Override public boolean refreshData() {
		if (!super.refreshData()) {
			if (swipeRefreshLayout != null) {
				swipeRefreshLayout.setRefreshing(false);
			} return false;
    } swipeRefreshLayout.setRefreshing(true);
    loadAnimals();
		loadPlaces();
		return true;
	}
}
