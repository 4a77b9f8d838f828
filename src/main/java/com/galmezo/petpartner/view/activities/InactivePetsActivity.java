package com.galmezo.petpartner.view.activities;

import adapters.InactivePetsAdapter;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.db.Animal;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;

import java.util.ArrayList;
import java.util.List;

import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

/**
 * Activity responsible for displaying a list of inactive pets
 */
public class InactivePetsActivity extends PetPartnerActivity {
    // region Private Class Variables
    private ArrayList<Animal> inactivePets;
    private RecyclerView recyclerView;
    private InactivePetsAdapter adapter;

    // endregion

    // region Private Class Methods

    private void initRecyclerView () {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.inactive_pets_list_view);
        this.adapter = new InactivePetsAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(this.adapter);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
    }

    /**
     * Request inactive pets from the server to populate the recycler view with
     */
    private void loadInactivePets () {
        // A non-positive user id is reported to Crashlytics and no request is made, so the list
        // keeps whatever the database supplied.
        if (currentUserId <= 0) {
            //report an error - user id should never be 0 at this point...
            FirebaseCrashlytics.getInstance().recordException(new Exception("Unable to request inactive pets, invalid mCurrentUserId"));
            return;
        }


        PetPartnerAPIServiceProvider.getInstance().GetUserAnimals(currentUserId, true, true).enqueue(new ApiCallback<List<Animal>>() {
            @Override
            public void onResponse (ApiCall<List<Animal>> call, ApiResponse<List<Animal>> response) {
                if (response.isSuccessful()) {
                    List<Animal> allAnimals = response.body();
                    //sanity-check...
                    if (allAnimals != null) {
                        CrashLogger.log(this.getClass(), "Inactive pets found -- updating cache and adapter");

                        // The cached list is replaced with a copy of the server response. A null
                        // body or an unsuccessful response leaves the adapter untouched.
                        inactivePets = new ArrayList<>(allAnimals);
                        //update the recycler adapter
                        adapter.updatePets(inactivePets);
                    } else {
                        CrashLogger.log(this.getClass(), "No inactive pets returned");
                    }
                }
            }

            @Override
            public void onFailure (ApiCall<List<Animal>> call, Throwable t) {
                showError("requestInactiveAnimals", t);
            }
        });
    }

    /**
     * Update the 'inactivePets' list with fresh results from the database, then update the recycler view
     */
    public void updateInactivePets () {
        //don't run this again if the adapter already has stuff in it
        if (adapter != null && !adapter.isEmpty()) {
            // A non-empty adapter means the list is already filled, so the database read is
            // skipped.
            return;
        }

        //fetch the inactive animals from the database
        inactivePets = prinoTecDatabase.fetchAllInactiveAnimals(50);

        //if there are 2 or fewer items in it, set the list and scroll to the top, otherwise update it
        if (adapter.getItemCount() <= 2) {
            adapter.setPets(inactivePets);
            recyclerView.scrollToPosition(0);
        } else {
            adapter.updatePets(inactivePets);
        }
    }

    // endregion

    // region Overridden Methods

    @Override
    public boolean checkNetworkConnected () {
        // Does not call super. It only starts the server load when a network is available, and
        // returns that availability.
        boolean noConnection = !isNetworkAvailable();
        // request the inactive pets from the server when connected
        if (!noConnection) {
            loadInactivePets();
        }

        return !noConnection;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, whatever the request code, so the list is requested from the
        // server again on return.
        checkNetworkConnected();
        Bundle resultBundle = null;
        if (data != null) {
            resultBundle = data.getExtras();
        }
        // Request code 14 results carry flags keyed by EditPetsActivity.
        if (requestCode == 14) {
            if (resultBundle != null && resultBundle.getBoolean(EditPetsActivity.animalReactivatedKey, false)) {
                //this means that an animal was reactivated in the EditPets screen - we need to pass that
                //result on to the calling screen
                setResult(RESULT_OK, data);
                // finish() does not stop this method, so the deleted-animal check below still
                // runs.
                finish();
            }

            //if the animal was deleted, refresh the list
            if (resultBundle != null && resultBundle.getBoolean(EditPetsActivity.isDeletedKey, false)) {
                //the results have to be requested from the server again.
                checkNetworkConnected();
            }
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and recycler view must exist before updateInactivePets reads them.
        setContentView(R.layout.activity_inactive_pets);

        //setup the recycler view adapter
        initRecyclerView();

        // Load the inactive pets from the database
        updateInactivePets();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume () {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "Inactive Pets", InactivePetsActivity.class.getSimpleName());
    }

    // endregion
}
