/*
 * Shows the signed-in user's pet appointments and lets the user act on them. It runs either as a
 * list or, when the host's intent carries an "appointmentId" above zero, as that single
 * appointment. The host activity only places one retained AppointmentsFragment in its container.
 * The fragment fills its list first from the local repository, then refreshes it from the server
 * through the checkConnection path. Each server result is saved locally and handed to a background
 * task that writes eligible appointments to the device calendar, asking for calendar permission
 * (request code 105) when needed. User actions arrive through handleAction; most confirm in a
 * dialog and then call updateAppointmentState, which picks the server endpoint by target state and
 * updates the list, repository, notifications and calendar from the reply.
 */
package com.galmezo.petpartner.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.DateUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.ApptHistoryActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.RequestAppointmentActivity;
import com.galmezo.petpartner.adapters.AppointmentsAdapter;
import com.galmezo.petpartner.dto.AppointmentDTO;
import com.galmezo.petpartner.dto.PlaceDTO;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.InAppNotification;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.models.User;
import com.galmezo.petpartner.utils.ActivityLauncher;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import com.galmezo.petpartner.virtualcare.ui.room.RoomActivity;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import d.a.a.e_2;
import d.a.a.f_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.galmezo.petpartner.models.Appointment.AppointmentState.BusinessConfirmed;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.BusinessDismissed;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientConfirmedPickUp;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientDismissed;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientMarkedAttended;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientReConfirmed;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientReadPickUp;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientRequestedDate;
import static com.galmezo.petpartner.models.Appointment.AppointmentState.ClientSelectedNewInterval;

public class AppointmentsFragmentActivity extends PetPartnerActivity {

    /**
     * Handed to the fragment as its "num" argument and carried across recreation through the
     * "level" key of the saved state bundle.
     */
    int level = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_fragment_container);

        // A null bundle means a fresh start, so the fragment is added once. On recreation the
        // fragment manager restores the existing fragment, and adding another here would stack a
        // second copy in the same container.
        if (savedInstanceState == null) {
            AppointmentsFragment f = AppointmentsFragment.newInstance(level);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.simple_fragment, f)
                    .commit();
        }
        else {
            // Only the level value is restored here; the fragment itself comes back through the
            // fragment manager.
            level = savedInstanceState.getInt("level");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(outState);
        // The key must match the "level" key read in onCreate.
        outState.putInt("level", level);
    }

    /**
     * Fragment with two modes, chosen in onCreate: list mode (appointment null) and
     * single-appointment mode (appointment loaded from the repository). The mode decides the
     * title, the menu, the adapter flag and which server call fetchAppointments makes.
     */
    public static class AppointmentsFragment extends GalmezoFragment {

        /**
         * Holds the most recent calendar task so runCalendarSync can skip starting a second one
         * while it is still running.
         */
        private CalendarSyncTask calendarSyncTask;

        /**
         * Actions a row can pass to handleAction; each case there maps one value to a dialog, an
         * intent or a state update.
         */
        public enum AppointmentAction {
            Call,
            AddToCalendar,
            MarkCompleted,
            SelectOption1,
            SelectOption2,
            RequestNewInterval,
            CancelAppointment,
            ReConfirm,
            ConfirmPickup,
            ReadPickup,
            VirtualCare
        }

        public interface ActionListener {
        }

        /**
         * Shared by updateAppointmentState and addPlaceByReferralCode. Whichever request started
         * last owns it, and both callbacks dismiss whatever dialog it holds at that moment.
         */
        private ProgressDialog progressDialog2;
        /**
         * Set only in setUserVisibleHint. CalendarSyncTask.onPostExecute asks for calendar
         * permission only while this is true, so a hidden fragment does not raise the permission
         * prompt.
         */
        private boolean userVisible = false;

        /**
         * Stays null until the first onStart, which uses the null to tell a first start from a
         * return with retained state. After that it mirrors what the adapter shows.
         */
        private ArrayList<Appointment> appointments = null;
        private RecyclerView recyclerView = null;
        private AppointmentsAdapter adapter = null;
        private SwipeRefreshLayout swipeRefreshLayout = null;
        /**
         * -1 when the host intent has no "appointmentId"; any value above zero makes onCreate try
         * to load that appointment.
         */
        private long appointmentId = -1;
        /**
         * Non-null only in single-appointment mode; most mode checks in this class test this field
         * rather than appointmentId.
         */
        private Appointment appointment = null;

        /**
         * Saved when the fragment becomes hidden and applied in onCreateView: the adapter position
         * of the first visible row and that row's top edge in pixels. For example, position 4 with
         * offset -35 brings row 4 back with 35 pixels scrolled past the top.
         */
        private int scrollPosition = 0;
        private float scrollOffset = 0;

        /**
         * Stores num under the "num" argument key, so it survives recreation together with the
         * fragment.
         */
        static AppointmentsFragment newInstance(int num) {
            AppointmentsFragment f = new AppointmentsFragment();
            Bundle args = new Bundle();
            args.putInt("num", num);
            f.setArguments(args);
            return f;
        }

        /**
         * Needs the fragment's view, so it can run only after onCreateView; onStart calls it on
         * both first and later starts.
         */
        private void setupRefresh() {

            if (appointment != null) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Appointment");
            }

            swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.activity_generic_swipe_refresh_layout);

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    // The spinner stays on until a fetch callback or a failed checkConnection
                    // turns it off.
                    swipeRefreshLayout.setRefreshing(true);
                    checkConnection();
                }
            });
        }

        /**
         * Starts a new sync only when no task exists, the last one has finished, or it was
         * cancelled. A request made while a task is still running is dropped, not queued.
         */
        private void runCalendarSync(List<Appointment> posArray) {

            if (calendarSyncTask == null ||
                    calendarSyncTask.getStatus() == AsyncTask.Status.FINISHED ||
                    calendarSyncTask.isCancelled()
                    ) {
                calendarSyncTask = new CalendarSyncTask(this);
                calendarSyncTask.execute(posArray);
            }
        }

        /**
         * Static, so its only link to the fragment is the explicit fragment field. doInBackground
         * saves every passed appointment and writes eligible ones to the calendar. onPostExecute
         * runs on the main thread and asks for calendar permission if the background pass stopped
         * for lack of it.
         */
        private static class CalendarSyncTask extends AsyncTask<Object, Object, Boolean> {

            /**
             * Set in the background pass when WRITE_CALENDAR is missing, and read on the main
             * thread in onPostExecute.
             */
            private boolean needsCalendarPermission = false;
            private ArrayList<Appointment> appointmentList = new ArrayList<>();
            AppointmentsFragment fragment = null;

            CalendarSyncTask(
                    AppointmentsFragment f) {
                fragment = f;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected Boolean doInBackground(Object... objs) {

                // objs[0] must be an ArrayList of Appointment, as the cast requires. It is copied,
                // so later changes to the caller's list, such as the fragment's own appointments
                // list passed after a permission grant, do not affect this pass.
                appointmentList = new ArrayList<>((ArrayList<Appointment>) objs[0]);

                // The user's calendar-sync setting is read below, so the current user is loaded
                // from the fragment's context when it is missing or has no positive id.
                if (currentUser == null || currentUserId <= 0) {
                    PetPartnerActivity.loadCurrentUser(fragment.getContext());
                }

                int currentapiVersion = Build.VERSION.SDK_INT;

                // Every passed appointment is saved before getAppointmentsForSync runs, so the
                // repository already holds the server copies when it picks which ones need
                // calendar work.
                if (appointmentList != null) {
                    for(Appointment a : appointmentList) {
                        GalmezoFragment.dataRepository.save(a);
                    }
                }

                // Calendar writes happen only on API 14 and later, and only when the user has
                // turned on allowCalendarSync.
                if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                    if (currentUser != null && currentUser.allowCalendarSync) {

                        // The candidates come from the repository, not from the passed list, so
                        // stored appointments from earlier fetches can be synced too.
                        List<Appointment> problemAppointments = GalmezoFragment.dataRepository.getAppointmentsForSync();

                        for (Appointment a : problemAppointments) {

                            // Once the fragment has no activity, the remaining candidates are
                            // skipped without being written or saved.
                            if (fragment != null && fragment.getActivity() != null) {

                                if (((PetPartnerActivity) fragment.getActivity()).hasPermission(Manifest.permission.WRITE_CALENDAR)) {
                                    // Refill pickups are kept out of the calendar: the appointment
                                    // type is compared, ignoring case, with the place's refill
                                    // service name and with "Medication Refill".
                                    String refillService = "";

                                    if (a != null && a.place != null)
                                        refillService = a.place.retrievePrescriptionRefillServiceName();

                                    if (a != null && a.appointmentType != null &&
                                            (!a.appointmentType.equalsIgnoreCase(refillService) &&
                                                    !a.appointmentType.equalsIgnoreCase("Medication Refill"))) {
                                        a.AddorUpdateApptInCalendar(fragment.getActivity());
                                    }

                                    // Saved again after the calendar step, so the repository holds
                                    // the appointment as it stands after that step, including
                                    // refill appointments that skipped the calendar.
                                    GalmezoFragment.dataRepository.save(a);
                                } else {
                                    //we don't have permission to save right now
                                    needsCalendarPermission = true;
                                    // Stops at the first appointment that cannot be written,
                                    // leaving the rest for the sync that runs after permission is
                                    // granted.
                                    break;
                                }
                            }
                        }
                    }

                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {

                // Nothing to do without a fragment; the next check also requires the fragment to
                // still have an activity.
                if (fragment == null)
                    return;

                if (needsCalendarPermission && fragment.getActivity() != null) {

                    // The permission is checked again because it may have been granted while the
                    // task ran.
                    boolean hasPermission = ((PetPartnerActivity) fragment.getActivity()).hasPermission(Manifest.permission.WRITE_CALENDAR);
                    String permission = Manifest.permission.WRITE_CALENDAR;

                    // Asks only when the fragment is visible and the activity's
                    // shouldRequestPermission allows it. Request code 105 routes the answer to
                    // onRequestPermissionsResult, which reruns the sync when granted.
                    // markPermissionAsked records the prompt for later shouldRequestPermission
                    // checks.
                    if (!hasPermission && fragment.userVisible) {
                        //Check if we need to show screen or warn person before asking
                        boolean shouldRequest = ((PetPartnerActivity) fragment.getActivity()).shouldRequestPermission(permission);

                        if (shouldRequest) {

                            String[] permissions = new String[1];
                            permissions[0] = permission;
                            //request permission to access the calendar
                            fragment.requestPermissions(permissions, 105);

                            ((PetPartnerActivity) fragment.getActivity()).markPermissionAsked(permission);
                        }
                    }
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retaining the instance keeps appointments, the adapter and the scroll fields across
            // configuration changes. That is what lets onStart tell a first start (appointments
            // null) from a recreated view.
            setRetainInstance(true);
            setHasOptionsMenu(true);

            // The appointment id comes from the host activity's intent, not from the fragment
            // arguments.
            Bundle extra = getActivity().getIntent().getExtras();

            if (extra != null) {
                appointmentId = extra.getLong("appointmentId", -1);
                if (appointmentId > 0){
                    // The repository is initialised here if it is still null, because the lookup
                    // below needs it.
                    if (dataRepository == null)
                        initDataRepository();

                    // Loads the stored copy, so single-appointment mode has something to show
                    // before the server answers. If the lookup returns null, appointment stays
                    // null and the fragment behaves as list mode.
                    appointment = dataRepository.getById(new Appointment(), appointmentId);

                    // Rebuilds the menu so onCreateOptionsMenu, now seeing an appointment, leaves
                    // out the list menu. The up arrow enabled next is handled by the
                    // android.R.id.home case.
                    getActivity().supportInvalidateOptionsMenu();
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getActivity().setProgressBarIndeterminateVisibility(false);
                }
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            // The list menu, with its appointment-history item, is shown only in list mode.
            if (appointment == null) {
                inflater.inflate(R.menu.appointments_menu, menu);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                // There is no return here, so after starting the history screen control falls
                // through to the superclass handler.
                case R.id.item_appthistory: {
                    startActivity(new Intent(getActivity().getApplicationContext(), ApptHistoryActivity.class));
                    break;
                }
                case android.R.id.home: {
                    // In single-appointment mode the up arrow closes the host activity.
                    getActivity().finish();
                    return true;
                }
            }

            return super.onOptionsItemSelected(item);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.appointments_screen, container, false);

            recyclerView = null;

            // If the layout has no view with this id, recyclerView stays null and no adapter is
            // created here.
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_default);

            if (recyclerView != null) {

                // use this setting to improve performance if you know that changes
                // in content do not change the layout size of the RecyclerView
                recyclerView.setHasFixedSize(true);

                // use a linear layout manager
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(llm);
                // Reapplies the position and pixel offset saved by setUserVisibleHint. On a first
                // view both are 0, which means the top of the list.
                llm.scrollToPositionWithOffset(scrollPosition, (int)scrollOffset);

                // The third adapter argument is true only in single-appointment mode.
                if (appointment == null)
                    adapter = new AppointmentsAdapter(getActivity(), this, false);
                else
                    adapter = new AppointmentsAdapter(getActivity(), this, true);

                recyclerView.setAdapter(adapter);
            }

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

        }

        /**
         * Sends one server request and feeds the reply into the list, the adapter and the calendar
         * sync. Callers reach it through checkConnection, so it runs only after the superclass has
         * reported a connection.
         */
        private void fetchAppointments() {

            //do a check here to see if we can call back
            if (adapter != null && !adapter.isLoading())
                return;

            PetPartnerApi api = ApiClient.getApi();

            if (appointment != null) {

                // Single-appointment mode asks for that one appointment by the id taken from the
                // intent.
                Call<Appointment> call = api.getAppointment(appointmentId);
                call.enqueue(new Callback<Appointment>() {
                    @Override
                    public void onFailure(Call<Appointment> call, Throwable t) {
                        // Every failure and unsuccessful-response path in both branches stops the
                        // spinner and clears the adapter's loading flag, so the screen is not left
                        // showing a load in progress.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (adapter != null)
                            adapter.setLoading(false);

                        AppointmentsFragment.this.showErrorDialog("AppointmentsFragmentActivity - GetAppointment", t, "Problem communicating with server", "Please try refreshing again in a moment");
                    }

                    @Override
                    public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                        if (response.isSuccessful()) {

                            // The single reply is wrapped in a one-element list because both
                            // runCalendarSync and setAppointments take lists.
                            Appointment appointment = response.body();

                            ArrayList<Appointment> appointmentList = new ArrayList<>();
                            appointmentList.add(appointment);

                            runCalendarSync(appointmentList);

                            // appointments is replaced, not appended to, so it holds only the
                            // fresh copy.
                            appointments.clear();
                            appointments.add(appointment);

                            adapter.setAppointments(appointmentList);

                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (adapter != null)
                                adapter.finishLoading();

                            adapter.notifyDataSetChanged();
                        }
                        else {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (adapter != null)
                                adapter.setLoading(false);
                        }
                    }
                });

            }
            else {

                Call<List<Appointment>> call = api.getUserAppointments(currentUserId, false);
                call.enqueue(new Callback<List<Appointment>>() {
                    @Override
                    public void onFailure(Call<List<Appointment>> call, Throwable t) {

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        if (adapter != null)
                            adapter.setLoading(false);

                        AppointmentsFragment.this.showErrorDialog("AppointmentsFragmentActivity - GetUserAppointments", t, "Problem communicating with server", "Please try refreshing again in a moment");
                    }

                    @Override
                    public void onResponse(Call<List<Appointment>> call, Response<List<Appointment>> response) {
                        if (response.isSuccessful()) {

                            List<Appointment> appointmentList = response.body();

                            // Saving and calendar writing run in the background task, so the list
                            // is shown without waiting for them.
                            runCalendarSync(appointmentList);

                            // After this, appointments holds exactly the server list.
                            appointments.clear();
                            appointments.addAll(appointmentList);

                            // With at most one row in the adapter, its content is replaced and the
                            // view jumps to the top. With more rows, the server list is handed to
                            // addAppointments instead.
                            if (adapter.getItemCount() <= 1) {

                                adapter.setAppointments(appointmentList);

                                //go to beginning if we have nothing in list
                                recyclerView.scrollToPosition(0);
                            }
                            else
                                adapter.addAppointments(appointmentList);

                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (adapter != null)
                                adapter.finishLoading();

                            // Re-attaching the adapter makes the RecyclerView rebind all its rows.
                            // When the user already has places, up to 50 are reloaded from the
                            // repository into currentUser.places, and the adapter is re-attached
                            // only if that load comes back empty.
                            if (currentUser.places == null || currentUser.places.isEmpty()) {
                                recyclerView.setAdapter(adapter);
                            } else {
                                //we already have places.
                                currentUser.places = GalmezoFragment.dataRepository.loadPlaces(50);
                                if (currentUser.places.size() != 0)
                                    return;

                                recyclerView.setAdapter(adapter);
                            }
                        }
                        else {
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (adapter != null)
                                adapter.setLoading(false);
                        }
                    }
                });

            }
        }

        /**
         * Ties the superclass connection check to this screen. When offline it stops the
         * pull-to-refresh spinner and returns false; when online it starts fetchAppointments and
         * returns true. Pull-to-refresh, onStart, becoming visible and returning from the interval
         * request all refresh through here.
         */
        @Override
        public boolean checkConnection() {
            if (!super.checkConnection()) {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(false);
                return false;
            }
            else {
                fetchAppointments();
                return true;
            }
        }

        @Override
        public void onStart() {

            // First start after creation builds appointments here. Single-appointment mode shows
            // the stored appointment at once. List mode shows the 20 most recent stored
            // appointments while the server is asked for fresh data.
            if (appointments == null) {
                appointments = new ArrayList<>();

                setupRefresh();

                if (appointment != null) {
                    appointments.add(appointment);
                    // This branch uses adapter without a null check, so it relies on onCreateView
                    // having created it.
                    adapter.addAppointment(appointment);
                }
                else {
                    List<Appointment> lastList = GalmezoFragment.dataRepository.getRecentAppointments(20);
                    appointments.addAll(lastList);

                    //use data from last + check connection

                    if (adapter != null)
                        adapter.setAppointments(appointments);

                    // List mode calls checkConnection here and again below; whether each call
                    // reaches the server is decided by the loading check in fetchAppointments.
                    checkConnection();
                }
            }
            else {
                // Later starts, such as after a configuration change with the retained instance,
                // reuse the retained list instead of reading the repository again.
                setupRefresh();

                if (adapter != null)
                    adapter.setAppointments(appointments);
            }

            // The adapter is attached on every start because a recreated view has a new
            // RecyclerView.
            recyclerView.setAdapter(adapter);

            // Every start asks the server for fresh data, in single-appointment mode as well.
            checkConnection();

            super.onStart();
        }

        /**
         * Tracks visibility through the user-visible hint. Becoming visible triggers a refresh;
         * becoming hidden saves the scroll state that onCreateView restores.
         */
        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            if(isVisibleToUser) {
                userVisible = true;

                checkConnection();

            }
            else if (!isVisibleToUser) {

                if (recyclerView != null) {
                    // Assumes the RecyclerView still uses the LinearLayoutManager set in
                    // onCreateView.
                    LinearLayoutManager llm = ((LinearLayoutManager) recyclerView.getLayoutManager());

                    final int currentSelectionPosition = llm.findFirstVisibleItemPosition();

                    // The row's top is negative when it is partly scrolled above the list's edge.
                    // If no view exists for that position, the offset is stored as 0.
                    View V = llm.findViewByPosition(currentSelectionPosition);
                    float scrolledX = 0;
                    if (V != null)
                        scrolledX = V.getTop();

                    scrollPosition = currentSelectionPosition;
                    scrollOffset = scrolledX;
                }

                userVisible=false;
            }
        }

        /**
         * Sends the user's change for appointment a to the server and applies the reply; it does
         * nothing when ensureNetwork returns false. The state picks the progress text, the
         * analytics event and the endpoint. ClientDismissed goes to dismissAppointment and
         * ClientMarkedAttended to markAttended. The three reconfirm and pickup states go to
         * reconfirmAppointment, and any other state, such as ClientSelectedSuggestedDate, goes to
         * sendClientSelection.
         */
        public void updateAppointmentState(final Appointment a, final Appointment.AppointmentState state) {

            if (!ensureNetwork())
                return;

            //UPDATE APPT STATE
            if (state == Appointment.AppointmentState.ClientDismissed) {
                // Every state except ClientReadPickUp opens a modal spinner with matching text.
                // For ClientReadPickUp the field keeps its previous dialog, which the callbacks
                // dismiss only if it is still showing.
                progressDialog2 = ProgressDialog.show(getActivity(), "", "Cancelling...", true);
            } else if (state == ClientReConfirmed || state == ClientConfirmedPickUp) {
                progressDialog2 = ProgressDialog.show(getActivity(), "", "Letting them know...", true);
            }
            else if (state == ClientMarkedAttended) {
                progressDialog2 = ProgressDialog.show(getActivity(), "", "Marking Completed...", true);
            }
            else if (state == ClientReadPickUp) {
                //do nothing here
            }
            else {
                progressDialog2 = ProgressDialog.show(getActivity(), "", "Sending Request...", true);
            }

            // The activity's title-bar progress indicator is turned on for every state and turned
            // off in both callbacks.
            getActivity().setProgressBarIndeterminateVisibility(true);

            PetPartnerApi api = ApiClient.getApi();
            AppointmentDTO dto = new AppointmentDTO(a, state);

            // One callback serves all four endpoints. It closes over a and state, so the popup
            // below is chosen from the state a had when the request was sent, not from the
            // server's reply.
            Callback<Appointment> updateCallback = new Callback<Appointment>() {
                @Override
                public void onFailure(Call<Appointment> call, Throwable t) {
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        // On failure, the dialog is dismissed and an error is shown; the list and
                        // repository are left unchanged.
                        progressDialog2.dismiss();
                    }
                    if (getActivity() != null)
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    AppointmentsFragment.this.showErrorDialog("AppointmentsFragmentActivity - Appointment Callback", t, "Problem communicating with server", "Please try again in a moment");
                }

                @Override
                public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                    if (response.isSuccessful()) {

                        // This local shadows the fragment's appointment field. From here on,
                        // "appointment" is the server's reply, later replaced by the repository
                        // copy.
                        Appointment appointment = response.body();

                        if (progressDialog2 != null && progressDialog2.isShowing()) {
                            progressDialog2.dismiss();
                        }

                        if (appointment != null) {

                            //if CLIENT_DISMISSED, delete the appointment from the calendar
                            if (state == Appointment.AppointmentState.ClientDismissed) {

                                int currentapiVersion = Build.VERSION.SDK_INT;
                                // The stored copy is read before the reply is saved over it, so
                                // the deleted calendar event is the one that copy describes.
                                // Deletion needs API 14 or later, a positive id, a stored copy and
                                // WRITE_CALENDAR; without the permission the event stays in the
                                // calendar.
                                if (appointment.appointmentId > 0 && currentapiVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                    Appointment oldAppointment = dataRepository.getById(new Appointment(), appointment.appointmentId);

                                    //delete from calendar
                                    if (oldAppointment != null && ((PetPartnerActivity) getActivity()).hasPermission(Manifest.permission.WRITE_CALENDAR))
                                        oldAppointment.DeleteCalendarEvent(getActivity());
                                }
                            }

                            // Saving and then reading back means the list gets the repository's
                            // version of the appointment rather than the raw reply.
                            dataRepository.save(appointment);

                            //UPDATE APPT LIST LOGIC
                            appointment = dataRepository.getById(new Appointment(), appointment.appointmentId);

                            // Finds the row with the same id and removes it. Unless the new state
                            // is ClientDismissed, ClientMarkedAttended or BusinessDismissed, the
                            // new copy is put at the top, so a live appointment moves to the front
                            // and a finished one disappears. If no row matches, the list is left
                            // as is.
                            for (Appointment a : appointments) {
                                if (a.appointmentId != appointment.appointmentId)
                                    continue;

                                //remove the appointment here
                                appointments.remove(a);
                                adapter.removeAppointment(a);

                                //Basically if we removed an appointment and it was the last one, set the adapter again??
                                if (adapter.items.size() == 0) {
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                                if (appointment.appointmentState != Appointment.AppointmentState.ClientDismissed &&
                                        appointment.appointmentState != Appointment.AppointmentState.ClientMarkedAttended &&
                                        appointment.appointmentState != Appointment.AppointmentState.BusinessDismissed) {

                                    appointments.add(0, appointment);

                                    adapter.addAppointment(appointment);
                                }

                                // This break is required: the list was changed inside the for-each
                                // loop, and another iteration step would throw
                                // ConcurrentModificationException.
                                break;
                            }

                            // The same three end states also hide up to 20 in-app notifications
                            // tied to this appointment id, saving each one so the hidden flag
                            // persists.
                            if (appointment.appointmentState == ClientDismissed ||
                                    appointment.appointmentState == BusinessDismissed ||
                                    appointment.appointmentState == ClientMarkedAttended) {

                                //hide any notifications for this appointment
                                List<InAppNotification> inlist = GalmezoFragment.dataRepository.getNotifications(appointment.appointmentId, 20);

                                if (inlist != null) {
                                    for (InAppNotification not : inlist) {
                                        not.hidden = true;

                                        GalmezoFragment.dataRepository.save(not);
                                    }
                                }

                            }

                            //don't show a popup if we just read something on pickup or completing
                            if (state == ClientReadPickUp || state == ClientMarkedAttended) {
                                //DO NOTHING
                            }

                            else {
                                // The message is chosen from the state a had before the request
                                // together with the requested state. For example, cancelling a
                                // ClientRequestedDate request shows
                                // appt_cancelapptrequest_success, and cancelling a
                                // BusinessConfirmed appointment shows appt_cancelappt_success.
                                AlertDialog.Builder apptAlert = new AlertDialog.Builder(getActivity());

                                // Requests still waiting on the provider (ClientRequestedDate or
                                // ClientSelectedNewInterval) get request-worded messages.
                                if (a.appointmentState == ClientRequestedDate || a.appointmentState == ClientSelectedNewInterval) {
                                    if (state == ClientDismissed) {
                                        apptAlert.setMessage(getActivity().getResources().getString(R.string.appt_cancelapptrequest_success));
                                    } else if (state == ClientReConfirmed || state == ClientConfirmedPickUp) {
                                        apptAlert.setTitle("Thanks for letting us know!");
                                        if (a.place != null) {
                                            apptAlert.setMessage(a.place.name + " has been notified!");
                                        } else {
                                            apptAlert.setMessage("Your provider has been notified!");
                                        }
                                    } else {
                                        apptAlert.setMessage(getActivity().getResources().getString(R.string.apptrequest_submit_success));
                                    }
                                } else if (a.appointmentState == BusinessConfirmed && state == ClientDismissed) {
                                    apptAlert.setMessage(getActivity().getResources().getString(R.string.appt_cancelappt_success));
                                } else if (state == ClientReConfirmed || state == ClientConfirmedPickUp) {
                                    apptAlert.setTitle("Thanks for letting us know!");
                                    if (a.place != null) {
                                        apptAlert.setMessage(a.place.name + " has been notified!");
                                    } else {
                                        apptAlert.setMessage("Your provider has been notified!");
                                    }
                                } else {
                                    apptAlert.setMessage(getActivity().getResources().getString(R.string.apptrequest_submit_success));
                                }

                                apptAlert.setPositiveButton("Ok", null);
                                apptAlert.show();
                            }

                        }

                        if (getActivity() != null)
                            getActivity().setProgressBarIndeterminateVisibility(false);
                    } else {
                        // An HTTP error status goes through onFailure, so it gets the same cleanup
                        // and error dialog as a network failure.
                        onFailure(call, new Exception("Server answered " + response.code()));
                    }
                }
            };


            if (state == ClientDismissed) {

                // Dismissal is labelled with the appointment id, while the reconfirm group below
                // logs the state name instead.
                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_appointment_dismissed_action), String.valueOf(a.appointmentId));

                Call<Appointment> call = api.dismissAppointment(a.appointmentId, dto);
                call.enqueue(updateCallback);

            } else if (state == Appointment.AppointmentState.ClientMarkedAttended) {

                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_mark_as_attended_action), String.valueOf(a.appointmentId));

                Call<Appointment> call = api.markAttended(a.appointmentId, dto);
                call.enqueue(updateCallback);

            } else if (state == Appointment.AppointmentState.ClientReConfirmed ||
                    state == Appointment.AppointmentState.ClientConfirmedPickUp ||
                    state == Appointment.AppointmentState.ClientReadPickUp) {

                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_client_reconfirmed_action), String.valueOf(state.name()));

                Call<Appointment> call = api.reconfirmAppointment(a.appointmentId, dto);
                call.enqueue(updateCallback);

            } else {

                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_sent_client_selection_action), String.valueOf(a.appointmentId));

                Call<Appointment> call = api.sendClientSelection(a.appointmentId, dto);
                call.enqueue(updateCallback);

            }
        }

        /**
         * Adds a provider to the current user by its referral code. A code already present in
         * currentUser.places is rejected locally with a "Duplicate Code" dialog before any
         * request. Otherwise a PlaceDTO carrying the code is posted, and the created place is
         * saved, put first in currentUser.places and announced in a toast.
         */
        public void addPlaceByReferralCode(final int referralCode) {

            if (!ensureNetwork())
                return;

            // currentUser.places must be non-null here; referral codes are compared as ints.
            for (Place p : currentUser.places) {
                if (p.referralCode == referralCode) {

                    AlertDialog.Builder apptAlert = new AlertDialog.Builder(getActivity());
                    apptAlert.setTitle("Duplicate Code");
                    apptAlert.setMessage("You've already added this place");
                    apptAlert.setPositiveButton("Ok", null);
                    apptAlert.show();

                    return;
                }
            }

            progressDialog2 = ProgressDialog.show(getActivity(), "", "Adding Provider...", true);

            getActivity().setProgressBarIndeterminateVisibility(true);

            PetPartnerApi api = ApiClient.getApi();

            PlaceDTO p = new PlaceDTO();
            p.referralCode = referralCode;

            Call<Place> call = api.addUserPlace(currentUserId, p);
            call.enqueue(new Callback<Place>() {
                @Override
                public void onFailure(Call<Place> call, Throwable t) {
                    // Network failures and error statuses both end here: the spinner and title-bar
                    // indicator are turned off and the error is shown.
                    if (progressDialog2 != null)
                        progressDialog2.dismiss();
                    if (getActivity() != null)
                        getActivity().setProgressBarIndeterminateVisibility(false);
                    AppointmentsFragment.this.showError("AppointmentsFragmentActivity - AddUserPlace", t);
                }

                @Override
                public void onResponse(Call<Place> call, Response<Place> response) {
                    if (response.isSuccessful()) {

                        Place createdPlace = response.body();

                        if (progressDialog2 != null)
                            progressDialog2.dismiss();

                        if (createdPlace != null) {
                            dataRepository.save(createdPlace);

                            // currentUser.places is updated only once onStart has initialised
                            // appointments, meaning the screen has been started.
                            if (appointments != null) {
                                currentUser.places.add(0, createdPlace);

                                //we've added item to empty list, recall the adapter
                                if (currentUser.places.size() <= 1) {
                                    recyclerView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                }

                                Toast.makeText(getActivity(), String.format(Locale.getDefault(), "%s has been added to providers", createdPlace.name), Toast.LENGTH_SHORT).show();

                            }

                            // Logs two events: one with a fixed label and value 1, and one
                            // labelled with the place name and valued with its placeId.
                            AnalyticsTracker.trackEventValue(getContext(), getString(R.string.ga_provider_added2_category), getString(R.string.ga_using_referral_code_action), "from appts blank state referral code", 1);
                            AnalyticsTracker.trackEventValue(getContext(), getString(R.string.ga_provider_added_category), getString(R.string.ga_using_referral_code_action), createdPlace.name, createdPlace.placeId);
                        }

                        getActivity().setProgressBarIndeterminateVisibility(false);
                    } else {
                        onFailure(call, new Exception("Server answered " + response.code()));
                    }
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Request code 2 is the one handleAction uses to launch RequestAppointmentActivity for
            // RequestNewInterval. On any result code, the list scrolls to the top and refreshes
            // with the spinner showing.
            if (requestCode == 2) {
                recyclerView.smoothScrollToPosition(0);
                swipeRefreshLayout.setRefreshing(true);
                checkConnection();
            }
        }

        @Override
        public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

            // 104: call permission, 105: calendar permission for appointments
            if (requestCode == 104 || requestCode == 105) {

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is ignored.
                if (grantResults.length > 0) {

                    boolean permissionGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);

                    if (permissionGranted) {

                        // A granted calendar permission reruns the sync over the in-memory list,
                        // which includes the appointments the earlier run stopped at. A granted
                        // call permission does nothing more here, so the user taps Call again.
                        if (requestCode == 105 && appointments != null && appointments.size() > 0) {
                            runCalendarSync(appointments);
                        }
                    }
                    else {
                        // After a denial, shouldShowRequestPermissionRationale returns false once
                        // the user has chosen not to be asked again, so that case gets the
                        // permanently-denied screen. Otherwise the rationale is shown with the
                        // same request code.
                        if (!shouldShowRequestPermissionRationale(permissions[0])) {
                            ((PetPartnerActivity)getActivity()).showPermanentlyDenied(getActivity(), permissions[0]);
                        } else {
                            ((PetPartnerActivity)getActivity()).showPermissionRationale(getActivity(), requestCode, permissions[0]);
                        }
                    }
                }
            }
        }

        /**
         * Calls the appointment's place. Devices without telephony get a "Cannot Call" dialog.
         * Without CALL_PHONE, the permission is requested with code 104 and no dialog is shown
         * this time. With it, a dialog titled with the phone number offers Call and Cancel.
         */
        public void callProvider(final Appointment a) {

            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                if (!((PetPartnerActivity)getActivity()).hasPermission(Manifest.permission.CALL_PHONE)) {
                    requestPermissions( new String[]{Manifest.permission.CALL_PHONE}, 104);
                }
                else {
                    AlertDialog.Builder callAlert = new AlertDialog.Builder(getActivity());
                    callAlert.setTitle(a.place.phoneNumber);

                    // "Call" sits on the negative button slot and "Cancel" on the positive one.
                    callAlert.setNegativeButton("Call", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_call_action), String.valueOf(a.place.placeId));

                            // ACTION_CALL places the call directly, which is why CALL_PHONE is
                            // needed; a.place must be non-null here and in the dialog title.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + a.place.phoneNumber));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    callAlert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    callAlert.create().show();
                }

            } else {
                AlertDialog.Builder callAlert = new AlertDialog.Builder(getActivity());
                callAlert.setTitle("Cannot Call");
                callAlert.setMessage("Sorry you cannot make phone calls with this device");
                callAlert.setPositiveButton("Ok", null);
                callAlert.show();
            }
        }

        /**
         * Dispatches a row action for the given appointment. Most cases confirm in a dialog first
         * and then call updateAppointmentState. RequestNewInterval and VirtualCare start other
         * screens, and AddToCalendar opens the calendar editor only below API 14.
         */
        public void handleAction(final Appointment appointment, AppointmentAction action) {

            switch (action) {

                case Call:
                    callProvider(appointment);
                    break;

                case AddToCalendar:

                    // The analytics event is logged on every API level, but on API 14 and later no
                    // intent is sent; calendar entries there come from CalendarSyncTask.
                    AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_calendar_reminder_added_action), String.valueOf(appointment.appointmentId));

                    int currentapiVersion = Build.VERSION.SDK_INT;

                    if (currentapiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(appointment.confirmedDateTimeOffset);

                        Intent intent = new Intent(Intent.ACTION_EDIT);
                        intent.setType("vnd.android.cursor.item/event");
                        intent.putExtra("beginTime", cal.getTimeInMillis());
                        // The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms after the
                        // confirmed start, so confirmedDateTimeOffset must be set.
                        intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);

                        String refillPickupText = appointment.place.retrievePrescriptionRefillServiceName();

                        // Uses the same refill test as CalendarSyncTask, but here it picks the
                        // title instead of skipping the event; place and animal must be non-null.
                        if (appointment.appointmentType.equalsIgnoreCase(refillPickupText) || appointment.appointmentType.equalsIgnoreCase("Medication Refill")) {
                            intent.putExtra("title", "Pickup Refill for " + appointment.animal.FullName());
                        } else {
                            intent.putExtra("title", "Appointment for " + appointment.animal.FullName());
                        }

                        // The description ends with the place's time zone text, built from its UTC
                        // offset and state.
                        String offset = DateUtils.formatTimeZone(appointment.place.utcOffset, appointment.place.state);

                        String caledarEvent = getString(R.string.created_by_prinotec) + " " + offset;

                        intent.putExtra("eventLocation", appointment.place.name);
                        intent.putExtra("description", caledarEvent);

                        // hasAlarm is passed as 1 to ask the calendar for a reminder on the event.
                        intent.putExtra("hasAlarm", 1);


                        startActivity(intent);
                    }
                    break;

                // Completion asks first and then sends ClientMarkedAttended, whose reply removes
                // the row and hides the appointment's notifications without a popup.
                case MarkCompleted:
                    AlertDialog.Builder deleteAlert = new AlertDialog.Builder(getActivity());
                    deleteAlert.setTitle("Mark Completed?");
                    deleteAlert.setMessage("If the appointment is over, mark it as completed and it will be removed from your appointment list.");

                    deleteAlert.setPositiveButton("Completed", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), "Appointment Marked As Completed", String.valueOf(appointment.appointmentId));
                            // A missing place is reported with id -1.
                            AnalyticsTracker.trackAppointmentCompleted(currentUserId, appointment.place==null?-1:appointment.place.placeId, appointment.appointmentType, appointment.userNotes);
                            updateAppointmentState(appointment, Appointment.AppointmentState.ClientMarkedAttended);

                            dialog.dismiss();
                        }
                    });
                    deleteAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    deleteAlert.create().show();
                    break;

                case SelectOption1:
                    AlertDialog.Builder alert1 = new AlertDialog.Builder(getActivity());
                    alert1.setTitle("Select Time?");

                    // The pattern gives the weekday, short month and day, the literal " at ", then
                    // 12-hour time with AM/PM, in US English regardless of the device locale.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MMM d' at 'h:mm a", Locale.US);
                    alert1.setMessage(sdf1.format(appointment.businessSuggestedDateTimeOffset1));

                    alert1.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The chosen option is set on the appointment before the request, so
                            // the DTO built in updateAppointmentState can carry it.
                            // ClientSelectedSuggestedDate goes through the sendClientSelection
                            // endpoint.
                            appointment.clientSelectedOption = Appointment.ClientSelectedOption.Option1;
                            updateAppointmentState(appointment, Appointment.AppointmentState.ClientSelectedSuggestedDate);

                            // The selection notice is sent right away, without waiting for the
                            // server reply.
                            PetPartnerActivity.sendSelectionNotice(appointment.user, appointment.place, getContext());

                            dialog.dismiss();

                        }
                    });
                    alert1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert1.create().show();
                    break;

                case SelectOption2:
                    AlertDialog.Builder alert2 = new AlertDialog.Builder(getActivity());
                    alert2.setTitle("Select Time?");

                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM d' at 'h:mm a", Locale.US);
                    alert2.setMessage(sdf2.format(appointment.businessSuggestedDateTimeOffset2));

                    alert2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Same as option 1 but with the second suggested time; this dialog's
                            // confirm button reads "Ok" rather than "Select".
                            appointment.clientSelectedOption = Appointment.ClientSelectedOption.Option2;
                            updateAppointmentState(appointment, Appointment.AppointmentState.ClientSelectedSuggestedDate);

                            PetPartnerActivity.sendSelectionNotice(appointment.user, appointment.place, getContext());

                            dialog.dismiss();
                        }
                    });
                    alert2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert2.create().show();
                    break;

                case RequestNewInterval:

                    AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), getString(R.string.ga_new_interval_clicked_action), String.valueOf(appointment.appointmentId));

                    Intent i = new Intent(getActivity().getApplicationContext(), RequestAppointmentActivity.class);
                    i.putExtra("appointmentId", appointment.appointmentId);
                    i.putExtra("placeId", appointment.place.placeId);
                    // Request code 2 brings the result back to onActivityResult, which refreshes
                    // the list; place must be non-null for the placeId extra.
                    ActivityLauncher.launchForResult(getActivity(), appointment.place, i, 2);

                    break;

                case CancelAppointment:

                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                    String title;
                    String message;

                    // Appointments still at the request stage (ClientRequestedDate,
                    // ClientSelectedNewInterval, BusinessSuggestedDates) get request-cancel
                    // wording; all others get appointment-cancel wording.
                    if (appointment.appointmentState == ClientRequestedDate || appointment.appointmentState == ClientSelectedNewInterval || appointment.appointmentState == Appointment.AppointmentState.BusinessSuggestedDates) {
                        title = getActivity().getResources().getString(R.string.appt_cancelapptrequest_title) + "?";
                        message = getActivity().getResources().getString(R.string.appt_cancelapptrequest_message);
                    } else {
                        title = getActivity().getResources().getString(R.string.appt_cancelappt_title) + "?";
                        message = getActivity().getResources().getString(R.string.appt_cancelappt_message);

                        // days = -1 moves the confirmed time back one day, and if now is past that
                        // point the 24-hour message replaces the standard one. For a confirmed
                        // time 18 hours ahead, the cut-off was 6 hours ago, so the 24-hour message
                        // shows. For 30 hours ahead, the cut-off is 6 hours away, so it does not.
                        int days = -1;
                        if (appointment.confirmedDateTimeOffset != null) {
                            Date dayBefore = DateUtils.addDays(appointment.confirmedDateTimeOffset, days);
                            Date now = new Date();

                            if (now.after(dayBefore)) {
                                message = getActivity().getResources().getString(R.string.appt_cancelappt_24hr_message);
                            }
                        }
                    }

                    alertBuilder.setTitle(title);
                    alertBuilder.setMessage(message);
                    alertBuilder.setPositiveButton("Yes, Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // Sends ClientDismissed; the reply deletes the calendar event when it
                            // can and drops the row.
                            updateAppointmentState(appointment, Appointment.AppointmentState.ClientDismissed);

                            dialog.dismiss();
                        }
                    });
                    alertBuilder.setNeutralButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                    break;

                case ReConfirm:

                    AlertDialog.Builder reConfirmBuilder = new AlertDialog.Builder(getActivity());

                    reConfirmBuilder.setTitle("Can you still make it?");
                    reConfirmBuilder.setMessage("Your provider would like to make sure this appointment time still works for you.");

                    reConfirmBuilder.setNegativeButton("Let me check", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    reConfirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The state is set on the local object first, so a already reads
                            // ClientReConfirmed when updateAppointmentState builds its DTO and
                            // picks its popup.
                            appointment.appointmentState = ClientReConfirmed;
                            updateAppointmentState(appointment, ClientReConfirmed);

                            dialog.dismiss();
                        }
                    });

                    reConfirmBuilder.create().show();

                    break;

                // Both pickup actions show the same option list. Its item order comes from
                // R.array.petPickupOptions and must match the indices below: 0 on my way, 1 be
                // there later, 2 completed.
                case ReadPickup:
                case ConfirmPickup:

                    // pickup options dialog: on my way, be there later, mark completed
                    new f_2.d_2(getContext())
                            .n(String.format("%s is Ready for Pickup", appointment.animal.firstName))
                            .d(String.format("Let your provider know you're on your way to pick up %s.", appointment.animal.firstName))
                            .f(R.array.petPickupOptions)
                            .i(getResources().getColor(R.color.purple))
                            .j(e_2.END)
                            .h(new f_2.h_2() {
                                @Override
                                public void a(f_2 dialog, View view, int which, CharSequence text) {

                                    // Index 0 sends ClientConfirmedPickUp, which opens a progress
                                    // dialog and ends with a thank-you popup.
                                    if (which == 0) {
                                        AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), "Appointment Pickup - I'm on my way selected", String.valueOf(appointment.appointmentId));

                                        appointment.appointmentState = ClientConfirmedPickUp;
                                        updateAppointmentState(appointment, ClientConfirmedPickUp);
                                        dialog.dismiss();
                                    }
                                    else if (which == 1) {

                                        AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), "Appointment Pickup - Be there later selected", String.valueOf(appointment.appointmentId));

                                        // Index 1 sends ClientReadPickUp through
                                        // reconfirmAppointment. It opens no progress dialog and
                                        // shows no popup on success.
                                        appointment.appointmentState = ClientReadPickUp;
                                        updateAppointmentState(appointment, ClientReadPickUp);
                                        dialog.dismiss();
                                    }
                                    else if (which == 2) {

                                        AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_appointments_category), "Appointment Marked As Completed", String.valueOf(appointment.appointmentId));
                                        AnalyticsTracker.trackAppointmentCompleted(currentUserId, appointment.place==null?-1:appointment.place.placeId, appointment.appointmentType, appointment.userNotes);

                                        // Index 2 completes the appointment with the same
                                        // analytics and state as MarkCompleted, but without its
                                        // confirmation dialog.
                                        updateAppointmentState(appointment, Appointment.AppointmentState.ClientMarkedAttended);
                                        dialog.dismiss();
                                    }
                                }
                            })
                    .m();

                    break;

                case VirtualCare:

                    // A video visit needs both the appointment's place and the current user;
                    // otherwise nothing happens. The room screen receives the appointment id and
                    // the user's first and last name joined by a space.
                    if (appointment != null) {
                        Place p = appointment.place;
                        User u = currentUser;
                        if (p != null && u != null) {
                            long placeId = p.placeId;
                            long appointmentId = appointment.appointmentId;

                            Intent intent = new Intent(getContext(), RoomActivity.class);
                            intent.putExtra("appointmentId", appointmentId);
                            intent.putExtra("userName", u.firstName + " " + u.lastName);
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Shows the provider's notes in a simple dialog; a null appointment or empty notes show
         * nothing.
         */
        public void showBusinessNotes(Appointment a) {

            if (a != null) {
                if (!TextUtils.isEmpty(a.businessNotes)) {

                    AlertDialog.Builder notesDialog = new AlertDialog.Builder(getActivity());
                    notesDialog.setTitle("Note from Provider");
                    notesDialog.setMessage(a.businessNotes);
                    notesDialog.setPositiveButton("Ok", null);
                    notesDialog.show();
                }
            }
        }
    }
}
