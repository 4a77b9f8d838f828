package com.galmezo.petpartner.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.PrescriptionListAdapter;
import com.galmezo.petpartner.models.Animal;
import com.galmezo.petpartner.models.Prescription;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists one animal's prescriptions. Up to 100 are shown from the local database first, then
 * replaced by the API result and saved back locally.
 */
public class PrescriptionsActivity extends PetPartnerActivity  {

    private PrescriptionListAdapter prescriptionAdapter = null;
    private long animalId = -1;
    private String animalName = "";
    private Animal animal = null;
    private SavePrescriptionsTask saveTask;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_recyclerview_screen);

        getSupportActionBar().y(true);

        // Get the parameters from the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Get animal id and name
            animalId = extras.getLong("animalId", -1);
            // The animal is looked up only for a positive id. Otherwise it stays null, and null is
            // what gets attached to each prescription and passed to the save task.
            if (animalId > 0) {
                animal = (Animal) dbAdapter.findById(new Animal(), animalId);
            }
            // May be null when the extra is missing. setupRecyclerView then keeps the plain title.
            animalName = extras.getString("firstName");
        }

        // Set up recycler view
        setupRecyclerView();

        // Get this animal's latest prescriptions from local database and display them
        prescriptionAdapter.setItems(dbAdapter.getPrescriptions(animalId, 100));

        // Load prescriptions from Pet Partner API
        loadPrescriptions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appthistory_menu, menu);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean refresh() {
        // When the base refresh declines, the spinner started by the swipe is stopped here.
        // Otherwise it would keep spinning with no call in flight.
        if (!super.refresh()) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return false;
        }

        swipeRefreshLayout.setRefreshing(true);
        loadPrescriptions();
        return true;
    }

    private void loadPrescriptions() {
        PetPartnerApi petPartnerService = ApiClient.getService();
        Call<List<Prescription>> call = petPartnerService.getPrescriptions(animalId);

        // Execute the call asynchronously
        call.enqueue(new Callback<List<Prescription>>() {
            @Override
            public void onFailure(Call<List<Prescription>> call, Throwable t) {
                // There was a network error so just return
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(Call<List<Prescription>> call, Response<List<Prescription>> response) {
                // Check if successful call
                if (response.isSuccessful()) {
                    // Add the returned prescriptions to recyclerview adapter
                    List<Prescription> prescriptionList = response.body();
                    // An empty response keeps the cached list and skips the database save.
                    if (!prescriptionList.isEmpty()) {
                        if (recyclerView != null) {
                            // Link each prescription to its animal
                            for (Prescription p : prescriptionList) {
                                // Each prescription gets the animal loaded in onCreate, so the
                                // adapter and the save task see the same object.
                                p.animal = animal;
                            }
                            if (prescriptionAdapter.getItemCount() == 1) {
                                prescriptionAdapter.setItems(prescriptionList);
                                recyclerView.scrollToPosition(0);
                            }
                            else {
                                prescriptionAdapter.setItems(prescriptionList);
                            }
                        }
                        // Update local database with new prescriptions and update existing ones
                        startSaveTask(prescriptionList);
                    }
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setupRecyclerView() {
        // Set page title (shows animal name)
        String pageTitle = "Prescriptions";
        if (!TextUtils.isEmpty(animalName)) {
            pageTitle = animalName + "'s " + pageTitle;
        }
        getSupportActionBar().H(pageTitle);

        if (recyclerView != null) {
            return; // don't need to setup recycler view
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_default);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        prescriptionAdapter = new PrescriptionListAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(prescriptionAdapter);

        // Add swipe to refresh functionality
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_generic_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        swipeRefreshLayout.setRefreshing(true);
                        refresh();
                    }
                }
        );
    }

    private void startSaveTask(List<Prescription> prescriptionList) {
        // Only one save runs at a time. A list that arrives while a save is still running is not
        // saved.
        if ((saveTask == null) || (saveTask.getStatus() == AsyncTask.Status.FINISHED) || saveTask.isCancelled()) {
            saveTask = new SavePrescriptionsTask();
            saveTask.execute(prescriptionList, animal);
        }
    }

    /**
     * Static, so the background task holds no reference to the activity. This also means dbAdapter
     * must be a static member.
     */
    private static class SavePrescriptionsTask extends AsyncTask<Object, Object, Boolean> {

        private ArrayList<Prescription> prescriptions = new ArrayList<>();
        private Animal animal = null;

        @Override
        protected Boolean doInBackground(Object... objs) {

            // Get the objects and save them to local database
            prescriptions = (ArrayList<Prescription>) objs[0];
            animal = (Animal) objs[1];

            // Save the prescriptions to local database
            dbAdapter.beginPrescriptionUpdate(animal);
            for (Prescription prescription : prescriptions) {
                dbAdapter.savePrescription(prescription);
            }
            dbAdapter.endPrescriptionUpdate(animal);
            return true;
        }
    }
}
