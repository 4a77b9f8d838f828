/*
 * Lists the user's attended past appointments in a pull-to-refresh list. onCreate builds the
 * views, then the view model, subscribes updateAppointmentList to the view model's appointments,
 * asks it to fetch them, and finally calls checkNetworkConnected. When online, that call loads
 * fresh appointments from the server; when offline, it stops the spinner and shows the list or the
 * empty state from what the adapter already holds. A server response is saved through the view
 * model and also drawn directly, so updateAppointmentList can be reached both from the observer
 * and from the network callback. A button below the list either opens the main tabs or starts a
 * provider search whose successful result also opens the main tabs.
 */
package com.galmezo.petpartner.view.activities;

import adapters.AppointmentHistoryAdapter;

import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;
import com.galmezo.petpartner.data.repositories.AppointmentRepository;

import java.util.ArrayList;
import java.util.List;

import viewmodels.AppointmentsViewModel;
import compat.ContextColorCompat;
import com.galmezo.petpartner.data.remote.api.ApiClient;
import dialogs.AppointmentRescheduleHelper;
import com.galmezo.petpartner.utils.AnalyticsTracker;

/**
 * Shows the user's past appointments
 */
public class ApptHistoryActivity extends PetPartnerActivity implements AppointmentHistoryAdapter.PlaceClickListener {
    // region Class Variables
    private AppointmentHistoryAdapter adapter = null;
    private RecyclerView recyclerView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Shown in place of recyclerView when the adapter has no items; the two visibilities are
     * always switched together.
     */
    private LinearLayout noItemsLayout;
    private Button providersActionButton;

    /**
     * Created in initViewModel; observeAppointments and the success path of loadAppointments both
     * need it to exist.
     */
    private AppointmentsViewModel viewModel;

    // endregion

    // region Install
    private void loadAppointments () {
        // Fetches the user's appointments from the server, saves them through the view model and
        // redraws the list. The refresh indicator is switched off on failure and on any
        // response.
        if (swipeRefreshLayout != null) {
            // Turned on here as well as in onSwipeRefresh, so a load started from onCreate shows
            // the same indicator as a pull-to-refresh.
            swipeRefreshLayout.setRefreshing(true);
        }

        PetPartnerAPIServiceProvider.getInstance().GetUserAppointments(PetPartnerActivity.currentUserId, true).enqueue(new ApiCallback<List<Appointment>>() {
            @Override
            public void onFailure(ApiCall<List<Appointment>> call, Throwable t) {

                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(ApiCall<List<Appointment>> call, ApiResponse<List<Appointment>> response) {
                // On an unsuccessful response the list keeps whatever it showed before; only the
                // spinner is stopped below.
                if (response.isSuccessful()) {
                    List<Appointment> appointments = response.body();
                    viewModel.saveAppointments(appointments);

                    updateAppointmentList(appointments);
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initViews () {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.E(R.string.title_activity_appthistory);
        }

        // initViews may run more than once; once recyclerView is set, later calls only reset the
        // title, so the adapter and listeners are not rebuilt.
        if (recyclerView != null) {
            return;
        }

        providersActionButton = findViewById(R.id.providers_action_button);

        recyclerView = findViewById(R.id.recyclerview_default);

        noItemsLayout = findViewById(R.id.no_items_layout);

        // Recycler View setup
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);

        adapter = new AppointmentHistoryAdapter(this, this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.activity_generic_swipe_refresh_layout);

        swipeRefreshLayout.setColorSchemeColors(ContextColorCompat.getColor(this, R.color.main_cta));
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        ArrayList<Place> places = prinoTecDatabase.findAllUserPlaces(1);
        // hasPlace is fixed when the views are built and captured by the click listener, so the
        // button's text and action do not follow later changes to the user's places. A null or
        // empty result counts as no place.
        final boolean hasPlace = places != null && places.size() > 0;

        if (hasPlace) {
            // Provider success
            providersActionButton.setText(R.string.appointment_history_provider_tab_section);
        } else {
            // No Provider
            providersActionButton.setText(R.string.appointment_history_search_provider_button);
        }
        providersActionButton.setOnClickListener((view) -> {
            onProviderButtonClicked(hasPlace, view);
        });
    }

    private void onSwipeRefresh () {
        // The spinner stays on while checkNetworkConnected decides: offline it is switched off
        // there, online loadAppointments switches it off when the call ends.
        swipeRefreshLayout.setRefreshing(true);
        checkNetworkConnected();
    }

    private void onProviderButtonClicked (boolean hasPlace, View view) {
        if (hasPlace) {
            AnalyticsTracker.trackEvent(getApplicationContext(), "Appointment History", "Selection", "take me to my provider");
                        openMainTabs("Appointments History Details");
        } else {
            AnalyticsTracker.trackEvent(getApplicationContext(), "Appointment History", "Selection", "find my provider");

            Intent findProviderIntent = new Intent(getApplicationContext(), SearchProvidersActivity.class);
            findProviderIntent.putExtra("selectPlaceOnly", true);
            findProviderIntent.putExtra("activityTitle", "Select your Vet");
            // This request code must match the one checked in onActivityResult, or choosing a
            // provider would not lead to the main tabs.
            startActivityForResult(findProviderIntent, 4);
        }
    }

    private void initViewModel () {
        // The repository combines the remote API service with the local database; the factory
        // hands it to the view model, and ViewModelProvider keeps one instance for this activity
        // across configuration changes.
        AppointmentRepository appointmentRepository = new AppointmentRepository(ApiClient.getApiService(), PrinoTecDB.getInstance(this));
        AppointmentsViewModel.Factory factory = new AppointmentsViewModel.Factory(appointmentRepository);

        viewModel = new ViewModelProvider(this, factory).get(AppointmentsViewModel.class);
    }

    void updateAppointmentList (List<Appointment> appointments) {
        // Guards against a call arriving when the views have not been built, leaving the screen
        // unchanged.
        if (adapter == null || recyclerView == null) {
            return;
        }

        ArrayList<Appointment> filteredAppointments = new ArrayList<>();
        int filteredCount = 0;
        // Walks from the last element to the first, so rows appear in reverse of the received
        // order. Entries with no confirmed time and pickup-only entries are skipped, and only the
        // ClientMarkedAttended and VetDataHistorical states are kept.
        for (int index = appointments.size() - 1; index >= 0; index--) {
            Appointment currentAppointment = appointments.get(index);
            if (currentAppointment.confirmedDateTimeOffset == null || currentAppointment.pickupAppointmentOnly) {
                continue;
            }
            if (currentAppointment.appointmentState == Appointment.AppointmentState.ClientMarkedAttended ||
                    currentAppointment.appointmentState == Appointment.AppointmentState.VetDataHistorical) {
                filteredAppointments.add(currentAppointment);
                filteredCount++;

                // The check runs after the add, so at most 101 appointments are kept: the 101st
                // raises filteredCount to 101 and ends the loop.
                if (filteredCount > 100) {
                    break;
                }
            }
        }

        adapter.setAppointments(filteredAppointments);
        int updatedAppointmentsCount = adapter.getItemCount();
        // The call below is made only when exactly one item is shown; with zero or several items
        // nothing is called.
        if (updatedAppointmentsCount == 1) {
            recyclerView.j1(0);
        }

        // toggle the appropriate views, based on whether we have appointments to display
        noItemsLayout.setVisibility((updatedAppointmentsCount > 0) ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility((updatedAppointmentsCount > 0) ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean checkNetworkConnected () {
        // The base class decides connectivity; this override adds the offline display and the
        // online reload.
        boolean isNetworkConnected = super.checkNetworkConnected();
        if (!isNetworkConnected) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            // Offline, the views reflect whatever the adapter already holds, such as appointments
            // drawn from the view model, so the empty state appears only if nothing was drawn
            // before.
            if (noItemsLayout != null && adapter != null) {
                noItemsLayout.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
            }
            if (recyclerView != null && adapter != null) {
                recyclerView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        } else {
            loadAppointments();
        }
        return isNetworkConnected;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the provider search started in onProviderButtonClicked
        // moves on to the main tabs; a cancelled search leaves the user on this screen.
        if (requestCode == 4 && resultCode == RESULT_OK) {
                        openMainTabs("Appointments History Details");
        }
    }

    // endregion

    // region Activity Lifecycle

    /**
     * Init
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_recyclerview_screen);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.y(true);
        }

        // Initialize views
        initViews();

        // Runs after initViews, because updateAppointmentList returns early while adapter or
        // recyclerView is still null.
        initViewModel();

        // The observer is attached before fetchAppointments, so the fetched data reaches the list.
        observeAppointments();
        viewModel.fetchAppointments();

        // Starts the server load when online; offline it only settles the spinner and the
        // empty-state views.
        checkNetworkConnected();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.appthistory_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button simply closes this screen rather than navigating to a parent
                // activity.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tasks to complete when resuming this activity
     */
    @Override
    protected void onResume () {
        super.onResume();
        AnalyticsTracker.trackScreen(this, "Appointment History", ApptHistoryActivity.class.getSimpleName());
    }

    /**
     * Perform any final cleanup before an activity is destroyed
     */
    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    // endregion

    @Override
    public void onPlaceClicked (Place place) {
        Dialog dialog = AppointmentRescheduleHelper.createDialog(this, place);
        // The helper can return null, and in that case no dialog is shown.
        if (dialog != null) {
            dialog.show();
        }
    }

    private void observeAppointments () {
        // Each emission from the view model redraws the list through updateAppointmentList, with
        // the same filtering that server responses get.
        viewModel.getAppointments().observe(this, this::updateAppointmentList);
    }
}
