/*
 * Lists the current user's inactive pets. onCreate fills the list from the local database through
 * dbAdapter, and refreshIfSignedIn, called on every activity result, requests active and inactive
 * pets from the web API for a signed-in user. Only the inactive response changes the adapter; the
 * active one is just logged. A result from request code 14 saying the pet was reactivated closes
 * this screen and forwards that intent; one saying it was deleted triggers another load.
 */
package com.galmezo.petpartner.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.AnimalAdapter2;
import com.galmezo.petpartner.models.Animal;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.PetPartnerApi;
import com.galmezo.petpartner.webservices.ApiClient;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InactivePetsActivity extends PetPartnerActivity {
	private RecyclerView recyclerView;
	private AnimalAdapter2 adapter;

	private ArrayList<Animal> pets;

	private void setupRecyclerView() {
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		recyclerView = findViewById(R.id.inactive_pets_list_view);

		// Receives both the application context and this activity.
		adapter = new AnimalAdapter2(getApplicationContext(), this);
		recyclerView.setAdapter(adapter);

		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(
				getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
	}

	private void loadPets() {
		PetPartnerApi apiService = ApiClient.getService();

		// The two requests differ only in their second argument.
		Call<List<Animal>> activeCachePetsResponse = apiService.getPets
				(PetPartnerActivity.currentUserId, false, true);
		Call<List<Animal>> inactiveCachePetsResponse = apiService.getPets
				(PetPartnerActivity.currentUserId, true, true);

		activeCachePetsResponse.enqueue(new Callback<List<Animal>>() {
			@Override
			public void onResponse(Call<List<Animal>> call,
			                          Response<List<Animal>> response) {
				if (response.isSuccessful()) {
					List<Animal> responseAnimals = response.body();
					if (responseAnimals != null) {
						// Nothing is stored from this response here.
						CrashLogger.debug(getClass(), "Updating active pets in cache");
					} else {
						CrashLogger.debug(getClass(), "No active pets returned");
					}
				}
			}

			// Failures are ignored, so the list keeps what it already shows.
			@Override
			public void onFailure(Call<List<Animal>> call, Throwable t) {

			}
		});

		inactiveCachePetsResponse.enqueue(new Callback<List<Animal>>() {
			@Override
			public void onResponse(Call<List<Animal>> call,
			                          Response<List<Animal>> response) {
				if (response.isSuccessful()) {
					List<Animal> responseAnimals = response.body();
					if (responseAnimals != null) {
						CrashLogger.debug(getClass(),
								"Inactive pets found -- updating cache and adapter");
						// Replaces the pets field with a copy of the response.
						pets = new ArrayList<>(responseAnimals);
						adapter.updateItems(pets);
					} else {
						CrashLogger.debug(getClass(), "No inactive pets returned");

					}
				}
			}

			@Override
			public void onFailure(Call<List<Animal>> call, Throwable t) {

			}
		});

	}

	public void refreshPets() {
		// Skips while the adapter reports it can't refresh. setupRecyclerView must run first,
		// since adapter and recyclerView are used below.
		if (adapter != null && !adapter.canRefresh()) {
			return;
		}

		// Loads at most 50 pets from the local database.
		pets = dbAdapter.getInactivePets(50);
		// With two or fewer items shown, for example 0 on first load, the list is replaced and
		// scrolled to the top; larger lists go through updateItems.
		if (adapter.getItemCount() <= 2) {
			adapter.setItems(pets);
			recyclerView.scrollToPosition(0);
		} else {
			adapter.updateItems(pets);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every result, whatever its request code.
		refreshIfSignedIn();

		Bundle extras = null;
		if (data != null) {
			extras = data.getExtras();
		}

		// Only results for request code 14 that carry extras are inspected.
		if (requestCode == 14 && extras != null) {
			// Pet was re-activated
			if (extras.getBoolean(EditPetsActivity.EXTRA_ANIMAL_REACTIVATED,
					false)) {
				// Hands the same intent back to the caller, then closes.
				setResult(Activity.RESULT_OK, data);
				finish();
			}

			if (extras.getBoolean(EditPetsActivity.EXTRA_IS_DELETED, false)) {
				// This is a second network load, after the one issued above.
				refreshIfSignedIn();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inactive_pets);

		setupRecyclerView();

		// Local data only; no network call is made here.
		refreshPets();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean refreshIfSignedIn() {
		// When not signed in, nothing loads and false is returned.
		if (isSignedIn()) {
			loadPets();
			return true;
		}

		return false;
	}
}
