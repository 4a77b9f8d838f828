/*
 * Shows a user's pet appointments, either every active one or a single one picked through an
 * "appointmentId" intent extra, and lets the user act on them. The fragment first fills a
 * RecyclerView from the local database. It then fetches from the server through Retrofit and
 * passes the result to a background AsyncTask, which reconciles the stored rows, can write
 * confirmed appointments into the system calendar, and posts the list back to the adapter. Actions
 * from the adapter arrive at handleAction, which shows dialogs and, on confirmation, sends a state
 * change through sendAppointmentUpdate. Its callback stores the server's copy and reorders the
 * list. All steps share the static prinoTecDatabase held on PetPartnerFragment.
 */
package com.galmezo.petpartner.view.tabs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.content.ContextCompat;

import adapters.AppointmentAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.galmezo.petpartner.utils.AnalyticsTracker;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.local.PrinoTecDB;
import com.galmezo.petpartner.data.local.SharedPreferencesUtil;
import com.galmezo.petpartner.data.models.db.Appointment;
import com.galmezo.petpartner.data.models.db.Appointment.AppointmentState;
import com.galmezo.petpartner.data.models.db.Appointment.ClientSelectedOption;
import com.galmezo.petpartner.data.models.db.InAppNotification;
import com.galmezo.petpartner.data.models.db.place.Place;
import com.galmezo.petpartner.data.models.dto.appointment.AppointmentDTO;
import com.galmezo.petpartner.data.remote.api.PetPartnerAPI;
import com.galmezo.petpartner.data.remote.api.services.PetPartnerAPIServiceProvider;
import com.galmezo.petpartner.view.activities.PetPartnerActivity;
import com.galmezo.petpartner.view.activities.RequestAppointmentActivity;
import com.galmezo.petpartner.view.fragments.PetPartnerFragment;
import com.galmezo.petpartner.view.virtualcare.RoomActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import helpers.PlaceLookup;
import helpers.VirtualCareStatusResolver;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import navigation.ActivityNavigator;
import navigation.ActivityRequestCode;
import scheduling.AppointmentRescheduleHelper;
import com.galmezo.petpartner.utils.CalendarHelper;
import util.DateUtil;

/**
 * Activity that only hosts one AppointmentsFragment inside the generic fragment container layout,
 * and keeps an int depth across recreation.
 */
public class AppointmentsFragmentActivity extends PetPartnerActivity
{
    /**
     * Fragment that does all the work of the screen: loading, syncing, showing appointments and
     * handling the actions the adapter reports.
     */
    public static class AppointmentsFragment extends PetPartnerFragment
    {
        /**
         * Actions the adapter can report to handleAction. AddToCalendar has no case there, so it
         * reaches the default branch and nothing happens in this class.
         */
        public enum AppointmentAction
        {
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

        /**
         * Tracks whether this page is shown. setMenuVisibility keeps it current, and onPostExecute
         * only asks for calendar permission when it is true, so a page the user can't see never
         * raises the prompt.
         */
        private boolean menuVisible = false;

        /**
         * The fragment's own copy of the shown appointments, mirrored into the adapter. onStart
         * treats an empty list as a first start and fills it, and sendAppointmentUpdate edits it
         * in place when a state change comes back.
         */
        private ArrayList<Appointment> appointments = new ArrayList<>();

        private RecyclerView recyclerView = null;
        private AppointmentAdapter adapter = null;
        private SwipeRefreshLayout swipeRefreshLayout = null;
        /**
         * When non-null the fragment is in single mode. Only GetAppointment is called, the request
         * throttle is skipped, and the sync task does not mark or delete other stored
         * appointments.
         */
        private Appointment singleAppointment = null;
        /**
         * Scroll state saved when the page is hidden (setMenuVisibility(false)) and replayed in
         * onCreateView, so the list reopens at the same row and pixel offset.
         */
        private int scrollPosition = 0;
        private float scrollOffset = 0;

        /**
         * Stays -1 unless the launching intent carries the extra; only a value above zero turns on
         * single mode.
         */
        private long appointmentId = -1;
        /**
         * Holds the running sync so that at most one runs at a time; syncAppointments ignores new
         * data while this task is still pending or running.
         */
        private AppointmentSyncTask syncTask;
        /**
         * A single field shared by all update callbacks; each new sendAppointmentUpdate that shows
         * a progress dialog replaces the reference held here.
         */
        private ProgressDialog progressDialog;

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // A retained instance keeps fields such as appointments, singleAppointment and the
            // scroll state across configuration changes, so onStart takes its non-empty branch
            // after a rotation.
            setRetainInstance(true);
            setHasOptionsMenu(true);

            // check for optional appointmentId
            FragmentActivity currentActivity = getActivity();
            if(currentActivity != null)
            {
                Bundle bundle = currentActivity.getIntent().getExtras();
                if(bundle != null)
                {
                    // The default -1 covers an intent without the extra, which keeps the fragment
                    // in list mode.
                    this.appointmentId = bundle.getLong("appointmentId", -1);
                    if (appointmentId > 0)
                    {
                        // The shared database may not be open yet when the fragment is created
                        // from an intent, so it is opened before the lookup below.
                        if (PetPartnerFragment.prinoTecDatabase == null)
                        {
                            this.ensureDatabase();
                        }
                        // Reads the appointment from local storage only. If no row exists it stays
                        // null, and the fragment then behaves in list mode even though the steps
                        // below still enable up navigation.
                        singleAppointment = (Appointment) prinoTecDatabase.fetchObjectById(new Appointment(), appointmentId);

                        // Single appointment mode: enable up navigation in the action bar
                        currentActivity.supportInvalidateOptionsMenu();
                        ((AppCompatActivity) currentActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                        // Clears the indeterminate progress indicator that sendAppointmentUpdate
                        // turns on, so it does not show on entry.
                        currentActivity.setProgressBarIndeterminateVisibility(false);
                    }
                }
            }
        }

        /**
         * Factory used by the hosting activity. It stores the given number in the arguments bundle
         * under "num".
         */
        static AppointmentsFragment newInstance(int num)
        {
            AppointmentsFragment pointlessFragment = new AppointmentsFragment();

            //Supply num input as an argument.
            Bundle args = new Bundle();
            args.putInt("num", num);
            pointlessFragment.setArguments(args);

            return pointlessFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // Initialize view
            View rootView = inflater.inflate(R.layout.appointments_screen, container, false);

            // Setup Recyclerview
            recyclerView = null;
            // The view may be missing from the layout, so everything that configures the list is
            // guarded by the null check below.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_default);

            // Initialize Recyclerview if found in layout
            if(recyclerView != null)
            {
                recyclerView.setHasFixedSize(true);
                final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // Replays the position and offset saved by setMenuVisibility. With position 3 and
                // offset -40, row 3 is placed 40 pixels above the top edge.
                layoutManager.scrollToPositionWithOffset(scrollPosition, (int) scrollOffset);

                // This local list shadows the field and is what the adapter starts with. onStart
                // later hands the adapter the field instead. Argument 20 is the same one onStart
                // passes.
                ArrayList<Appointment> appointments = prinoTecDatabase.fetchActiveAppointments(20);
                if (singleAppointment == null)
                {
                    // List mode passes false and persistAppointment as the adapter's save
                    // callback; the single-mode branch below passes true and
                    // persistSingleAppointment.
                    adapter = new AppointmentAdapter(getActivity(), appointments, this, false, AppointmentsFragment::persistAppointment);
                }
                else
                {
                    // Single appointment mode
                    adapter = new AppointmentAdapter(getActivity(), appointments, this, true, AppointmentsFragment::persistSingleAppointment);
                }
                // onStart sets the adapter on the RecyclerView again, so the list is attached even
                // on a retained instance whose view was rebuilt.
                recyclerView.setAdapter(adapter);
            }

            return rootView;
        }

        @Override
        public boolean loadData(boolean force)
        {
            // The parent decides whether a load may run at all. When it says no, any refresh
            // spinner the user started is stopped here, because no callback will stop it.
            if (!super.loadData(force))
            {
                // we are not retrieving data
                if (swipeRefreshLayout != null)
                {
                    swipeRefreshLayout.setRefreshing(false);
                }
                return false;
            }

            // Fetch Appointments
            this.fetchAppointments(force);
            return true;
        }

        /**
         * Chooses between the single-appointment request and the user's full list. Both only start
         * a request when there is no adapter yet or adapter.isIdle() returns true. Every callback
         * either stops the spinner and loading state or hands the data to syncAppointments, which
         * stops them after the sync.
         */
        private void fetchAppointments(boolean force)
        {
            PetPartnerAPI petPartnerAPI = PetPartnerAPIServiceProvider.getInstance();
            // Single mode never consults the throttle, so each refresh of one appointment reaches
            // the server.
            if (singleAppointment != null)
            {
                // While the adapter is not idle, no second request is sent and this call does
                // nothing.
                if (adapter == null || adapter.isIdle())
                {
                    petPartnerAPI.GetAppointment(appointmentId).enqueue(new Callback<Appointment>()
                    {
                        @Override
                        public void onFailure(Call<Appointment> call, Throwable t)
                        {
                            if (swipeRefreshLayout != null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (adapter != null)
                            {
                                adapter.setLoading(false);
                            }

                            // Network failure stops the indicators above, then shows a retry
                            // message with the context label used for logging.
                            showErrorDialog("AppointmentsFragmentActivity - GetAppointment", t,
                                    "Problem communicating with server", "Please try refreshing again in a moment");
                        }

                        @Override
                        public void onResponse(Call<Appointment> call, Response<Appointment> response)
                        {
                            if (response.isSuccessful())
                            {
                                // The one result is wrapped in a list so it goes through the same
                                // sync path as the full download.
                                Appointment appointment = response.body();
                                ArrayList<Appointment> downloadAppointments = new ArrayList<>();
                                downloadAppointments.add(appointment);
                                syncAppointments(downloadAppointments);
                            }
                            else
                            {
                                // A non-2xx reply only stops the indicators; unlike a failure, no
                                // dialog is shown.
                                if (swipeRefreshLayout != null)
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (adapter != null)
                                {
                                    adapter.setLoading(false);
                                }
                            }
                        }
                    });
                }
            }
            else
            {
                // We are fetching all appointments if we're not fetching a single appointment
                if (SharedPreferencesUtil.hasFetchedDataRecently(getActivity(),
                        SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS, force))
                {
                    // The throttle check gets the force flag, so a pull-to-refresh or a return
                    // from an appointment request can bypass the time limit while onStart cannot.
                    return;
                }
                if (adapter == null || adapter.isIdle())
                {
                    final long userId = PetPartnerActivity.currentUserId;
                    // The server call needs a positive user id; without one the problem is
                    // recorded to Crashlytics and no request is sent.
                    if (userId <= 0)
                    {
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Unable to call GetUserAppointments, invalid mCurrentUserId"));
                        return;
                    }
                    petPartnerAPI.GetUserAppointments(userId, false).enqueue(new Callback<List<Appointment>>()
                    {
                        @Override
                        public void onFailure(Call<List<Appointment>> call, Throwable t)
                        {
                            if (swipeRefreshLayout != null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (adapter != null)
                            {
                                adapter.setLoading(false);
                            }
                            showErrorDialog("AppointmentsFragmentActivity - GetUserAppointments", t,
                                    "Problem communicating with server", "Please try refreshing again in a moment");
                        }

                        @Override
                        public void onResponse(Call<List<Appointment>> call, Response<List<Appointment>> response)
                        {
                            if (response.isSuccessful())
                            {
                                List<Appointment> downloadAppointments = response.body();
                                if (downloadAppointments != null)
                                {
                                    syncAppointments(downloadAppointments);
                                }
                                // The throttle timestamp is saved for every successful response.
                                // A failure does not save it, so that fetch can be retried
                                // at once.
                                SharedPreferencesUtil.saveRequestTimeStamp(getActivity(),
                                        SharedPreferencesUtil.ThrottledRequest.APPOINTMENTS);
                            }
                            else
                            {
                                if (swipeRefreshLayout != null)
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (adapter != null)
                                {
                                    adapter.setLoading(false);
                                }
                            }
                        }
                    });
                }
            }
        }

        /**
         * Starts a new AppointmentSyncTask only when none exists or the last one finished or was
         * cancelled. For example, if a forced refresh returns while an earlier sync is still
         * running, that second list is dropped, and the screen shows the earlier result.
         */
        private void syncAppointments(List<Appointment> appointments)
        {
            // if we have not been initialized or we finished a previous task
            if(syncTask == null || syncTask.getStatus() == AsyncTask.Status.FINISHED || syncTask.isCancelled())
            {
                // execute
                syncTask = new AppointmentSyncTask(this);
                // The list travels as the task's first varargs element and is cast back to
                // ArrayList in doInBackground.
                syncTask.execute(appointments);
            }
        }

        /**
         * Runs on the main thread from onPostExecute. The field is cleared and refilled in place,
         * so the same list object stays shared with the rest of the fragment.
         */
        private void updateAppointments(List<Appointment> appointments)
        {
            this.appointments.clear();
            this.appointments.addAll(appointments);

            // The adapter gets the new contents before the spinner is stopped and onLoadFinished
            // marks the load as done.
            adapter.replaceAppointments(this.appointments);

            if (swipeRefreshLayout != null)
            {
                swipeRefreshLayout.setRefreshing(false);
            }
            if (adapter != null)
            {
                adapter.onLoadFinished();
            }
        }

        /*
        Setup SwipeToRefreshLayout with custom color
        */
        private void setupViews()
        {
            // The cast relies on the host being an AppCompatActivity, which
            // AppointmentsFragmentActivity is through PetPartnerActivity.
            AppCompatActivity currentActivity = (AppCompatActivity) getActivity();
            if(currentActivity != null && singleAppointment != null)
            {
                // Set action bar title for a single appointment
                ActionBar actionBar = currentActivity.getSupportActionBar();
                if (actionBar != null)
                {
                    // Only single mode changes the title; list mode keeps the one the activity
                    // already shows.
                    actionBar.setTitle("Appointment");
                }
            }

            View rootView = getView();
            if(rootView != null)
            {
                // Setup refresh layout
                swipeRefreshLayout = rootView.findViewById(
                    R.id.activity_generic_swipe_refresh_layout);

                // A pull gesture goes to startRefresh, which forces a load past the throttle.
                swipeRefreshLayout.setOnRefreshListener(
                    () -> AppointmentsFragment.this.startRefresh());

            }

            if(currentActivity != null && swipeRefreshLayout != null)
            {
                // set refresh color
                swipeRefreshLayout.setColorSchemeColors(
                    ContextCompat.getColor(currentActivity, R.color.main_cta));
            }
        }

        /**
         * Shows the spinner first, because loadData may turn it off right away when the parent
         * refuses to load.
         */
        private void startRefresh()
        {
            swipeRefreshLayout.setRefreshing(true);
            loadData(true);
        }

        /**
         * Handles the two request codes used in this class: 104 from callProvider and 105 from
         * onPostExecute. A granted 105 reruns the sync so the calendar entries skipped earlier are
         * written. A granted 104 does nothing more here, so the user must tap Call again.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults)
        {
            // 104: call phone, 105: calendar sync
            if((requestCode == 104 || requestCode == 105) && grantResults.length > 0)
            {
                // Only the first result is examined, since each request here asks for one
                // permission or one calendar group.
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if(permissionGranted)
                {
                    if(requestCode == 105 && appointments != null && appointments.size() > 0)
                    {
                        // Passing the field is safe even though updateAppointments later clears
                        // it, because the sync task works on its own copy of the list.
                        syncAppointments(appointments);
                    }
                }
                else
                {
                    // Selected "Never ask again" in permissions request
                    if(!shouldShowRequestPermissionRationale(permissions[0]))
                    {
                        // Both branches assume the host is a PetPartnerActivity, which provides
                        // the settings and rationale prompts.
                        PetPartnerActivity activity = ((PetPartnerActivity) getActivity());
                        activity.showPermissionDeniedSettings(getActivity(), permissions[0]);
                    }
                    // Denied, but the rationale can still be shown
                    else
                    {
                        PetPartnerActivity activity = ((PetPartnerActivity) getActivity());
                        activity.showPermissionRationale(getActivity(), requestCode, permissions[0]);
                    }
                }
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            int id = item.getItemId();
            // The up arrow enabled in single mode closes the whole activity instead of navigating
            // back inside it.
            if (id == android.R.id.home)
            {
                Activity currentActivity = getActivity();
                if (currentActivity != null)
                {
                    currentActivity.finish();
                }
                return true;
            }
            else
            {
                return super.onOptionsItemSelected(item);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
        {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the REQUEST_APPOINTMENT code triggers this step, whatever the resultCode. The
            // list scrolls to the top where new records appear, then reloads past the throttle.
            if(requestCode == ActivityRequestCode.REQUEST_APPOINTMENT.getCode())
            {
                // scroll to top
                recyclerView.smoothScrollToPosition(0);

                swipeRefreshLayout.setRefreshing(true);
                this.loadData(true);
            }
        }

        /**
         * Page visibility is inferred from menu visibility. On hide, the first visible row and its
         * top offset are saved. Position 5 with its view at y = -12 restores to (5, -12).
         */
        @Override
        public void setMenuVisibility(boolean visible)
        {
            super.setMenuVisibility(visible);
            if (visible)
            {
                menuVisible = true;
            }
            else
            {
                if (recyclerView != null)
                {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                    // With no rows this returns NO_POSITION, findViewByPosition then returns null,
                    // and the offset falls back to 0.
                    scrollPosition = layoutManager.findFirstVisibleItemPosition();
                    View startView = layoutManager.findViewByPosition(scrollPosition);
                    scrollOffset = (startView != null) ? startView.getTop() : 0;
                }
                menuVisible = false;
            }
        }


        /**
         * Background half of a sync. It rewrites the stored appointments from the download,
         * optionally writes confirmed ones into the system calendar, and on the main thread pushes
         * the processed list into the fragment. It is an inner class, so it also reads the outer
         * singleAppointment and calls the outer updateAppointments.
         */
        private class AppointmentSyncTask extends AsyncTask<Object, Object, ArrayList<Appointment>>
        {
            AppointmentsFragment fragment;
            private ArrayList<Appointment> processed = new ArrayList<>();
            /**
             * Set when calendar permission is found missing during the calendar loop;
             * onPostExecute reads it to decide on asking for permission.
             */
            private boolean calendarPermissionMissing = false;

            AppointmentSyncTask(AppointmentsFragment fragment)
            {
                super();
                this.fragment = fragment;
            }

            @Override
            protected ArrayList<Appointment> doInBackground(Object... param)
            {
                // Copying matters when the caller passed the fragment's own list:
                // updateAppointments clears that list before adding the result, and this separate
                // copy keeps the result from being emptied. The Appointment objects themselves are
                // still shared.
                this.processed = new ArrayList<>((ArrayList<Appointment>) param[0]);
                if (PetPartnerActivity.currentUser == null || PetPartnerActivity.currentUserId <= 0)
                {
                    // The calendar step below needs currentUser, so it is loaded here on the
                    // background thread when missing or when the id is not positive.
                    PetPartnerActivity.loadCurrentUser(this.fragment.getContext());
                }
                if (prinoTecDatabase == null && this.fragment != null && this.fragment.getContext() != null)
                {
                    prinoTecDatabase = PrinoTecDB.getInstance(this.fragment.getContext());
                }

                // Without a database nothing can be stored, so the downloaded list is returned
                // unchanged and still shown.
                if (prinoTecDatabase == null)
                {
                    return processed;
                }

                // Clear cached provider services of appointments
                prinoTecDatabase.clearAppointmentsProviderServices();

                // In list mode, mark all stored appointments as not on server,
                // store the downloaded ones (marked as on server),
                // then delete the ones that are still not on server
                if (singleAppointment == null)
                {
                    prinoTecDatabase.markAppointmentsNotOnServer();
                }
                // In list mode, an empty or null download skips the loop, so the delete below
                // removes every stored appointment.
                if (processed != null && !processed.isEmpty())
                {
                    for (Appointment appointment : processed)
                    {
                        appointment.existsOnServer = true;
                        // The downloaded object takes its isChecked value from the object
                        // CreateAppointment returns, so the list shows the value from storage
                        // rather than the one from the server.
                        appointment.isChecked = prinoTecDatabase.CreateAppointment(appointment).isChecked;
                    }
                }
                if (singleAppointment == null)
                {
                    // Single mode skips this delete, because it only downloaded one appointment
                    // and must not remove the others.
                    prinoTecDatabase.deleteAppointmentsNotOnServer();
                }

                // Sync confirmed appointments into the system calendar
                if(PetPartnerActivity.currentUser != null && PetPartnerActivity.currentUser.allowCalendarSync)
                {
                    // Fetch confirmed appointments
                    List<Appointment> appointments = prinoTecDatabase.fetchConfirmedAppointments();
                    for(Appointment appointment : appointments)
                    {
                        // The fragment may have lost its activity while the task ran. In that case
                        // each appointment is skipped and none are written to the calendar.
                        if(fragment != null && fragment.getActivity() != null)
                        {
                            FragmentActivity fsa = fragment.getActivity();
                            // Permission is checked per appointment. When it is missing, the flag
                            // is set and the loop breaks. With three confirmed appointments and no
                            // permission, none are added, and onPostExecute may ask for it.
                            boolean havePermission = CalendarHelper.CalendarQuery.hasCalendarPermissions(fsa);
                            if(havePermission)
                            {

                                // Refill visits are kept out of the calendar: the place's refill
                                // service name and "Medication Refill" are compared
                                // case-insensitively with the appointment type. When the place is
                                // null, only the fixed name matches.
                                final String TYPE_SERVICE_REFILL = appointment != null && appointment.place != null ? appointment.place.retrievePrescriptionRefillServiceName() : "";
                                if(appointment != null && appointment.appointmentType != null &&
                                        !appointment.appointmentType.equalsIgnoreCase(TYPE_SERVICE_REFILL) &&
                                        !appointment.appointmentType.equalsIgnoreCase("Medication Refill"))
                                {
                                    if(!CalendarHelper.CalendarQuery.hasCalendarPermissions(fsa))
                                    {
                                        ActivityCompat.requestPermissions(fsa, CalendarHelper.CalendarQuery.getCalendarPermissions(), 0);
                                    }
                                    else
                                    {
                                        // The calendar entry is added or updated first. The row is
                                        // then saved below, so whatever that call changed on the
                                        // object is stored too.
                                        appointment.addOrUpdateAppointmentInCalendar(fsa);
                                    }
                                }

                                // Every confirmed appointment reached with permission is saved
                                // here, including refills that were kept out of the calendar.
                                prinoTecDatabase.CreateDBObject(appointment);
                            }
                            else
                            {
                                calendarPermissionMissing = true;
                                break;
                            }
                        }
                    }
                }

                return processed;
            }

            /**
             * Runs on the main thread. If the fragment has no activity any more, it returns before
             * updateAppointments, so this result never reaches the list.
             */
            @Override
            protected void onPostExecute(ArrayList<Appointment> result)
            {
                if (fragment == null)
                {
                    return;
                }

                PetPartnerActivity petPartnerActivity = (PetPartnerActivity) fragment.getActivity();
                if (petPartnerActivity == null)
                {
                    return;
                }

                // Asks only when the loop hit a missing permission, the permission is still
                // missing and the page is visible. The stored WRITE_CALENDAR preference must also
                // be true, and it is cleared right after, so a later sync does not ask again until
                // it is set anew.
                if(calendarPermissionMissing && !CalendarHelper.CalendarQuery.hasCalendarPermissions(petPartnerActivity) && fragment.menuVisible)
                {
                    if(petPartnerActivity.getBooleanPreference(Manifest.permission.WRITE_CALENDAR))
                    {
                        // Request code 105 routes the answer to onRequestPermissionsResult, which
                        // reruns the sync on a grant.
                        fragment.requestPermissions(CalendarHelper.CalendarQuery.getCalendarPermissions(), 105);
                        petPartnerActivity.clearPreference(Manifest.permission.WRITE_CALENDAR);
                    }
                }

                // Update appointments
                updateAppointments(result);
            }
        }

        /*
            Provide a provider note to the end-user
         */
        public void showProviderNote(Appointment appointment)
        {
            // No dialog is shown for a missing appointment or empty business notes.
            if (appointment == null || TextUtils.isEmpty(appointment.businessNotes))
            {
                return;
            }
            final AlertDialog.Builder note = new AlertDialog.Builder(getActivity());
            note.setTitle("Note from Provider");
            note.setMessage(appointment.businessNotes);
            note.setPositiveButton("Ok", null);
            note.show();
        }

        /**
         * Requires telephony hardware and CALL_PHONE permission. Without permission it only
         * requests it with code 104 and stops. With permission it shows a dialog titled with the
         * place's phone number whose Call button starts ACTION_CALL. It reads appointment.place,
         * which must be non-null.
         */
        public void callProvider(Appointment appointment)
        {
            PackageManager PM = getActivity().getPackageManager();
            boolean canCallPhone = PM.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            if(canCallPhone)
            {
                // request permission if needed
                boolean permissionGranted = ((PetPartnerActivity) getActivity()).hasPermission(
                    Manifest.permission.CALL_PHONE);
                if(!permissionGranted)
                {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                        104);
                }
                else
                {
                    final AlertDialog.Builder callDialog = new AlertDialog.Builder(getActivity());
                    callDialog.setTitle(appointment.place.phoneNumber);
                    callDialog.setNeutralButton("Call", new  DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int identifier)
                        {
                            // call
                            AnalyticsTracker.trackEvent(getContext(),
                                AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                                AppointmentsFragment.this.getString(R.string.ga_call_action),
                                String.valueOf(appointment.place.placeId));
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            // The number is sent as a tel: URI, and ACTION_CALL dials it directly
                            // instead of opening the dialer.
                            callIntent.setData(Uri.parse("tel:" + appointment.place.phoneNumber));
                            AppointmentsFragment.this.startActivity(callIntent);

                            dialogInterface.dismiss();
                        }
                    });
                    // The positive button is labelled Cancel and only dismisses; the neutral
                    // button places the call.
                    callDialog.setPositiveButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));

                    final AlertDialog call = callDialog.create();
                    call.show();
                }
            }
            else
            {
                final AlertDialog.Builder cannotCall = new AlertDialog.Builder(getActivity());
                cannotCall.setTitle("Cannot Call");
                cannotCall.setMessage("Sorry you cannot make phone calls with this device");
                cannotCall.setPositiveButton("Ok", null);
                cannotCall.show();
            }
        }

        /**
         * Method reference target for plain dismiss buttons; the id argument is ignored.
         */
        private static void dismissDialog(DialogInterface dialog, int id)
        {
            dialog.dismiss();
        }

        /**
         * Entry point for adapter actions. Call and RequestNewInterval act at once, and
         * VirtualCare opens the room or shows a notice. The other cases first show a confirmation,
         * whose button calls sendAppointmentUpdate with a target state: ClientMarkedAttended,
         * ClientDismissed, ClientSelectedSuggestedDate, ClientReConfirmed, ClientConfirmedPickUp
         * or ClientReadPickUp.
         */
        public void handleAction(final Appointment selected, AppointmentAction appointmentAction)
        {
            switch (appointmentAction)
            {
                case Call:
                    callProvider(selected);
                    break;
                case MarkCompleted:
                    final AlertDialog.Builder markComplete = new AlertDialog.Builder(getActivity());
                    markComplete.setTitle("Mark Completed?");
                    markComplete.setMessage("If the appointment is over, mark it as completed and it will be removed from your appointment list.");
                    markComplete.setPositiveButton("Completed", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Analytics
                            AnalyticsTracker.trackEvent(getContext(),
                                AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                                "Appointment Marked As Completed", String.valueOf(selected.appointmentId));
                            AnalyticsTracker.trackAppointmentCompleted(PetPartnerActivity.currentUserId, selected.place == null ? -1 : selected.place.placeId, selected.appointmentType, selected.userNotes);
                            sendAppointmentUpdate(selected, AppointmentState.ClientMarkedAttended);
                            dialog.dismiss();
                        }
                    });
                    markComplete.setNeutralButton("Cancel", new  DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog alertdialog = markComplete.create();
                    alertdialog.show();
                    break;
                case CancelAppointment:
                    final AlertDialog.Builder cancelAppointment = new AlertDialog.Builder(getActivity());

                    // Flat out cancellation or cancelling an appointment request?
                    String cancelTitle;
                    String cancelMessage;
                    // Cancelling an appointment request
                    if (selected.appointmentState == AppointmentState.ClientRequestedDate || selected.appointmentState == AppointmentState.ClientSelectedNewInterval || selected.appointmentState == AppointmentState.BusinessSuggestedDates)
                    {
                        cancelTitle = getActivity().getResources().getString(R.string.appt_cancelapptrequest_title) + "?";
                        cancelMessage = getActivity().getResources().getString(R.string.appt_cancelapptrequest_message);
                    }
                    // Flat out cancellation
                    else
                    {
                        cancelTitle = getActivity().getResources().getString(R.string.appt_cancelappt_title) + "?";

                        // Check 24 hour notice
                        cancelMessage = getActivity().getResources().getString(R.string.appt_cancelappt_message);
                        if (selected.confirmedDateTimeOffset != null)
                        {
                            // The threshold is one day before the confirmed time. For a 3 PM
                            // appointment it is 3 PM the day before, so cancelling at 4 PM that
                            // day shows the late-cancellation message.
                            Date threshold = DateUtil.addDays(selected.confirmedDateTimeOffset, -1);
                            if (new Date().after(threshold))
                            {
                                // Already past the 24 hour period
                                cancelMessage = getActivity().getResources().getString(R.string.appt_cancelappt_24hr_message);
                            }
                        }
                    }

                    cancelAppointment.setTitle(cancelTitle);
                    cancelAppointment.setMessage(cancelMessage);

                    cancelAppointment.setPositiveButton("Yes, Cancel", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            sendAppointmentUpdate(selected, AppointmentState.ClientDismissed);
                            dialog.dismiss();
                        }
                    });
                    cancelAppointment.setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog cancelAppointmentAlert = cancelAppointment.create();
                    cancelAppointmentAlert.show();
                    break;
                case SelectOption1:
                    final AlertDialog.Builder option1Dialog = new AlertDialog.Builder(getActivity());
                    option1Dialog.setTitle("Select Time?");
                    // Formats as weekday, short month, day, the literal " at ", then a 12-hour
                    // time with AM/PM. Locale.US keeps the names in English whatever the device
                    // language.
                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE, MMM d' at 'h:mm a", Locale.US);
                    option1Dialog.setMessage(sdf1.format(selected.businessSuggestedDateTimeOffset1));
                    option1Dialog.setPositiveButton("Select", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The choice is set on the object before sendAppointmentUpdate builds
                            // its AppointmentDTO from it, so the request carries which suggested
                            // time was picked.
                            selected.clientSelectedOption = ClientSelectedOption.Option1;
                            sendAppointmentUpdate(selected, AppointmentState.ClientSelectedSuggestedDate);
                            dialog.dismiss();
                        }
                    });
                    option1Dialog.setNeutralButton("Cancel", new  DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog option1 = option1Dialog.create();
                    option1.show();
                    break;
                case SelectOption2:
                    final AlertDialog.Builder option2Dialog = new AlertDialog.Builder(getActivity());
                    option2Dialog.setTitle("Select Time?");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("EEE, MMM d' at 'h:mm a", Locale.US);
                    option2Dialog.setMessage(sdf2.format(selected.businessSuggestedDateTimeOffset2));

                    option2Dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Same flow as option 1 but with the second suggested time, and the
                            // button reads "Ok" instead of "Select".
                            selected.clientSelectedOption = ClientSelectedOption.Option2;
                            sendAppointmentUpdate(selected, AppointmentState.ClientSelectedSuggestedDate);
                            dialog.dismiss();
                        }
                    });
                    option2Dialog.setNeutralButton("Cancel", new  DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog option2 = option2Dialog.create();
                    option2.show();

                    break;
                case RequestNewInterval:
                    // Both the lookup and the reschedule check need the appointment's place, so
                    // the action stops without one.
                    if (selected == null || selected.place == null)
                    {
                        break;
                    }

                    // The locally stored place, when found, supplies its framework to the
                    // appointment's place before canRescheduleInApp reads the appointment.
                    Place place = PlaceLookup.findPlace(selected.place.placeId,
                            PetPartnerActivity.prinoTecDatabase);
                    if (place != null)
                    {
                        selected.place.framework = place.framework;
                    }

                    // check if we can reschedule now in the app
                    if(AppointmentRescheduleHelper.canRescheduleInApp(selected))
                    {
                        if(getActivity() != null)
                        {
                            Intent appointmentRequest = new Intent(getActivity().getApplicationContext(),
                                    RequestAppointmentActivity.class);
                            // The request screen gets the appointment id, the place id and a fixed
                            // "location" label describing where the request came from.
                            appointmentRequest.putExtra("appointmentId", selected.appointmentId);
                            appointmentRequest.putExtra("placeId", selected.place.placeId);
                            appointmentRequest.putExtra("location", "appointment_re-schedule");
                            ActivityNavigator.startActivityForPlace(getActivity(), selected.place,
                                    appointmentRequest, ActivityRequestCode.REQUEST_NEW_APPOINTMENT_TIME);
                        }
                    }
                    else
                    {
                        // Browser
                        Dialog browser = AppointmentRescheduleHelper.createBrowserDialog(getActivity(), selected.place);
                        if(browser != null)
                        {
                            browser.show();
                        }
                    }
                    break;
                case VirtualCare:
                    // Returning here ends handleAction just as a break would, since nothing
                    // follows the switch.
                    if(selected == null || selected.place == null || PetPartnerActivity.currentUser == null){
                        return;
                    }
                    long appointmentId = selected.appointmentId;
                    // Only an IN_PROGRESS status for the current time and the confirmed time opens
                    // the video room. Any other status shows the notice below.
                    if (VirtualCareStatusResolver.resolveStatus(new Date(),
                            selected.confirmedDateTimeOffset) == Appointment.VirtualCareAppointmentStatus.IN_PROGRESS)
                    {
                        Intent intent = new Intent(getContext(), RoomActivity.class);
                        intent.putExtra("appointmentId", appointmentId);
                        // The room receives the user's first and last name joined by one space.
                        intent.putExtra("userName",PetPartnerActivity.currentUser.firstName +" " + PetPartnerActivity.currentUser.lastName);
                        startActivity(intent);
                    }
                    else
                    {
                        FragmentActivity activity = getActivity();
                        if (activity == null)
                            break;
                        AlertDialog.Builder dialogBuilder =
                                new AlertDialog.Builder(activity);
                        dialogBuilder.setTitle("Video Appointment");
                        dialogBuilder.setMessage("This room is not available. Please return 5 minutes" +
                                " before the appointment time to enter the waiting room.");
                        dialogBuilder.setPositiveButton("Ok", null);
                        dialogBuilder.show();
                    }
                    break;
                case ReConfirm:
                    final AlertDialog.Builder reConfirmDialog = new AlertDialog.Builder(getActivity());
                    reConfirmDialog.setTitle("Can you still make it?");
                    reConfirmDialog.setMessage("Your provider would like to make sure this appointment time still works for you.");
                    reConfirmDialog.setNeutralButton("Let me check", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.dismiss();
                        }
                    });
                    reConfirmDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // The state is set locally before sending. The success dialog for this
                            // action keys on the next state, so it still reads "Thanks for letting
                            // us know!".
                            selected.appointmentState = Appointment.AppointmentState.ClientReConfirmed;
                            sendAppointmentUpdate(selected, AppointmentState.ClientReConfirmed);
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog reConfirm = reConfirmDialog.create();
                    reConfirm.show();
                    break;

                case ConfirmPickup:
                case ReadPickup:
                    // Both pickup actions share this list dialog, and it needs selected.animal to
                    // be non-null. Positions map to states: 0 to ClientConfirmedPickUp, 1 to
                    // ClientReadPickUp, 2 to ClientMarkedAttended, in the order of
                    // R.array.petPickupOptions.
                    new MaterialDialog.Builder(getContext())
                            .title(String.format("%s is Ready for Pickup", selected.animal.firstName))
                            .content(String.format("Let your provider know you're on your way to pick up %s.", selected.animal.firstName))
                            .items(R.array.petPickupOptions)
                            .itemsColor(getResources().getColor(R.color.purple))
                            .itemsGravity(GravityEnum.END)
                            .itemsCallback(new MaterialDialog.ListCallback()
                            {
                                @Override
                                public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text)
                                {
                                    switch (position)
                                    {
                                        case 0:
                                            AnalyticsTracker.trackEvent(getContext(),
                                                    AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                                                    "Appointment Pickup - I'm on my way selected", String.valueOf(selected.appointmentId));
                                            selected.appointmentState = AppointmentState.ClientConfirmedPickUp;
                                            sendAppointmentUpdate(selected, AppointmentState.ClientConfirmedPickUp);
                                            dialog.dismiss();
                                            break;
                                        case 1:
                                            AnalyticsTracker.trackEvent(getContext(),
                                                    AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                                                    "Appointment Pickup - Be there later selected", String.valueOf(selected.appointmentId));
                                            // ClientReadPickUp shows neither a progress dialog nor
                                            // a confirmation dialog in sendAppointmentUpdate, so
                                            // choosing it sends silently.
                                            selected.appointmentState = AppointmentState.ClientReadPickUp;
                                            sendAppointmentUpdate(selected, AppointmentState.ClientReadPickUp);
                                            dialog.dismiss();
                                            break;
                                        case 2:
                                            // Analytics
                                            AnalyticsTracker.trackEvent(getContext(),
                                                    AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                                                    "Appointment Marked As Completed", String.valueOf(selected.appointmentId));
                                            AnalyticsTracker.trackAppointmentCompleted(PetPartnerActivity.currentUserId, selected.place == null ? -1 : selected.place.placeId, selected.appointmentType, selected.userNotes);
                                            // This option repeats the MarkCompleted path: same
                                            // analytics, then the ClientMarkedAttended update.
                                            sendAppointmentUpdate(selected, AppointmentState.ClientMarkedAttended);
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            })
                            .show();
                    break;
                default:
                    break;
            }
        }

        /**
         * Save callback the adapter gets in list mode; it writes the object through the shared
         * static database.
         */
        private static void persistAppointment(Appointment appointment)
        {
            PetPartnerFragment.prinoTecDatabase.CreateDBObject(appointment);
        }

        /**
         * Save callback for single mode. It performs the same write as persistAppointment.
         */
        private static void persistSingleAppointment(Appointment appointment)
        {
            PetPartnerFragment.prinoTecDatabase.CreateDBObject(appointment);
        }

        /**
         * Sends one state change and updates the UI from the reply. It returns early when the
         * fragment is inactive or detached. The progress text depends on the state, and
         * ClientReadPickUp gets none. The request is an AppointmentDTO built from the appointment
         * and state, sent to one of four endpoints chosen at the end. On success the server copy
         * is stored, re-read, and placed back in the list.
         */
        public void sendAppointmentUpdate(final Appointment original, Appointment.AppointmentState nextAppointmentState)
        {
            if (!isFragmentActive())
            {
                return;
            }
            final FragmentActivity fragmentActivity = getActivity();
            if (fragmentActivity == null)
            {
                return;
            }
            if (nextAppointmentState == AppointmentState.ClientDismissed)
            {
                progressDialog = ProgressDialog.show(fragmentActivity,"","Cancelling...",true);
            }
            else if (nextAppointmentState == AppointmentState.ClientReConfirmed
                || nextAppointmentState == AppointmentState.ClientConfirmedPickUp)
            {
                progressDialog = ProgressDialog.show(fragmentActivity,"","Letting them know...",true);
            }
            else if (nextAppointmentState == AppointmentState.ClientMarkedAttended)
            {
                progressDialog = ProgressDialog.show(fragmentActivity,"","Marking Completed...",true);
            }
            else if (nextAppointmentState != AppointmentState.ClientReadPickUp){
                progressDialog = ProgressDialog.show(fragmentActivity,"","Sending Request...",true);
            }
            // The activity's indeterminate indicator is turned on for every state and turned off
            // on every callback path.
            fragmentActivity.setProgressBarIndeterminateVisibility(true);

            PetPartnerAPI petPartnerAPI = PetPartnerAPIServiceProvider.getInstance();

            final AppointmentDTO apptRequest = new AppointmentDTO(original, nextAppointmentState);
            Callback<Appointment> callback = new Callback<Appointment>() {

                @Override
                public void onFailure(Call<Appointment> call, Throwable t) {
                    // Dismiss progress dialog if it's showing
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    fragmentActivity.setProgressBarIndeterminateVisibility(false);
                    logError("AppointmentsFragmentActivity - Appointment Callback", t);
                    // Network failures both log and show a dialog. The list and database are left
                    // unchanged.
                    showErrorDialog("AppointmentsFragmentActivity - Appointment Callback", t,
                            "Problem communicating with server", "Please try again in a moment");
                }

                @Override
                public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                    if (response.isSuccessful()) {
                        Appointment appt = response.body();

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (appt != null)
                        {
                            // For a cancellation the stored copy is read before CreateDBObject
                            // below replaces it, so its data can delete the calendar event.
                            // Nothing is deleted when calendar permission is missing.
                            if (nextAppointmentState == AppointmentState.ClientDismissed && appt.appointmentId > 0)
                            {
                                final Appointment dismissedAppointment = (Appointment) prinoTecDatabase.fetchObjectById(new Appointment(), appt.appointmentId);
                                // remove from system calendar
                                if(dismissedAppointment != null && CalendarHelper.CalendarQuery.hasCalendarPermissions(fragmentActivity))
                                {
                                    dismissedAppointment.DeleteCalendarEvent(fragmentActivity);
                                }
                            }

                            prinoTecDatabase.CreateDBObject(appt);
                            // Reading the row back means the list shows the stored version, not
                            // the raw reply. When the read fails, the indicator is cleared and the
                            // list stays unchanged.
                            appt = (Appointment) prinoTecDatabase.fetchObjectById(new Appointment(), appt.appointmentId);
                            if (appt == null)
                            {
                                fragmentActivity.setProgressBarIndeterminateVisibility(false);
                                return;
                            }

                            // Remove the record from the adapter
                            for (Appointment singleAppt : appointments)
                            {
                                if (singleAppt.appointmentId == appt.appointmentId)
                                {
                                    appointments.remove(singleAppt);

                                    // Remove from adapter and reset the adapter if it is now empty
                                    adapter.removeAppointment(singleAppt);
                                    // When the last row is removed, the adapter is set again and
                                    // notified so the list redraws empty.
                                    if (adapter.items.size() == 0)
                                    {
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }

                                    // Make sure it's alright to add a record back into our adapter
                                    if (appt.appointmentState != Appointment.AppointmentState.ClientDismissed
                                        && appt.appointmentState != AppointmentState.ClientMarkedAttended && appt.appointmentState != Appointment.AppointmentState.BusinessDismissed)
                                    {
                                        // Put new status record at top
                                        appointments.add(0, appt);
                                        adapter.addAppointment(appt);
                                    }
                                    // Stopping right after the list was changed keeps the for-each
                                    // loop from stepping over the altered list.
                                    break;
                                }
                            }
                            // For final states, the appointment's notifications are hidden and
                            // saved (20 is passed as the argument). The messages throttle
                            // timestamp is also cleared, so the next messages fetch is not held
                            // back.
                            if (appt.appointmentState == AppointmentState.ClientDismissed || appt.appointmentState == AppointmentState.BusinessDismissed || appt.appointmentState == AppointmentState.ClientMarkedAttended)
                            {
                                // Hide the notifications of this appointment
                                ArrayList<InAppNotification> notifications = prinoTecDatabase.fetchNotificationsForAppointment(appt.appointmentId, 20);
                                if (notifications != null)
                                {
                                    for (InAppNotification notification : notifications)
                                    {
                                        notification.hidden = true;
                                        prinoTecDatabase.CreateDBObject(notification);
                                        SharedPreferencesUtil.clearRequestTimeStamps(getContext(),
                                            SharedPreferencesUtil.ThrottledRequest.MESSAGES);
                                    }
                                }
                            }

                            // No confirmation dialog when reading pickup or marking completed
                            if (nextAppointmentState != AppointmentState.ClientReadPickUp && nextAppointmentState != AppointmentState.ClientMarkedAttended)
                            {
                                AlertDialog.Builder responseDialog = new AlertDialog.Builder(fragmentActivity);

                                // Different alert message depending on status recently changed
                                // Cancelling an appointment request
                                if ((original.appointmentState == AppointmentState.ClientRequestedDate || original.appointmentState == AppointmentState.ClientSelectedNewInterval || original.appointmentState == AppointmentState.BusinessSuggestedDates) && nextAppointmentState == AppointmentState.ClientDismissed)
                                {
                                    responseDialog.setMessage(fragmentActivity.getResources().getString(R.string.appt_cancelapptrequest_success));
                                }
                                // Flat out cancellation
                                else if (original.appointmentState == AppointmentState.BusinessConfirmed && nextAppointmentState == AppointmentState.ClientDismissed)
                                {
                                    responseDialog.setMessage(fragmentActivity.getResources().getString(R.string.appt_cancelappt_success));
                                }
                                // Reconfirmation or pickup confirmation sent to provider
                                else if (nextAppointmentState == AppointmentState.ClientReConfirmed || nextAppointmentState == AppointmentState.ClientConfirmedPickUp)
                                {
                                    responseDialog.setTitle("Thanks for letting us know!");
                                    // The place name personalizes the notice when known; otherwise
                                    // a general message is used.
                                    if(original.place != null)
                                    {
                                        responseDialog.setMessage(original.place.name + " has been notified!");
                                    }
                                    else
                                    {
                                        responseDialog.setMessage("Your provider has been notified!");
                                    }
                                }
                                // Any other request
                                else
                                {
                                    responseDialog.setMessage(fragmentActivity.getResources().getString(R.string.apptrequest_submit_success));
                                }

                                responseDialog.setPositiveButton("Ok",null);
                                responseDialog.show();
                            }
                        }
                        fragmentActivity.setProgressBarIndeterminateVisibility(false);
                    }
                    else
                        {
                        // A non-2xx reply has no throwable, so null is logged and passed to the
                        // error dialog.
                        fragmentActivity.setProgressBarIndeterminateVisibility(false);
                        // Log the unsuccessful response
                        logError("AppointmentsFragmentActivity - Appointment Callback", null);
                        showErrorDialog("AppointmentsFragmentActivity - Appointment Callback", null,
                                "Problem communicating with server", "Please try again in a moment");
                    }

                    // This second dismiss covers the non-2xx path, which does not dismiss the
                    // progress dialog earlier.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // Log Action
                    AnalyticsTracker.trackAction(fragmentActivity, "Confirm appointment");
                }
            };

            // Endpoint choice: ClientDismissed goes to DismissAppointment, ClientMarkedAttended to
            // MarkAsAttended, and the reconfirm and pickup states to
            // SendReconfirmationForAppointment. Any other state, such as
            // ClientSelectedSuggestedDate from the option dialogs, goes to
            // SendAppointmentClientSelection.
            if (nextAppointmentState == Appointment.AppointmentState.ClientDismissed)
            {
                petPartnerAPI.DismissAppointment(original.appointmentId, apptRequest).enqueue(callback);
            }
            else if (nextAppointmentState == AppointmentState.ClientMarkedAttended)
            {
                petPartnerAPI.MarkAsAttended(original.appointmentId, apptRequest).enqueue(callback);
            }
            else if (nextAppointmentState == AppointmentState.ClientReConfirmed || nextAppointmentState == AppointmentState.ClientConfirmedPickUp || nextAppointmentState == AppointmentState.ClientReadPickUp)
            {
                // Analytics
                AnalyticsTracker.trackEvent(getContext(),
                        AppointmentsFragment.this.getString(R.string.ga_appointments_category),
                        AppointmentsFragment.this.getString(R.string.ga_client_reconfirmed_action), String.valueOf(nextAppointmentState.name()));

                // Only this branch logs the target state name as an analytics event before
                // sending.
                petPartnerAPI.SendReconfirmationForAppointment(original.appointmentId, apptRequest).enqueue(callback);
            }
            else
            {
                petPartnerAPI.SendAppointmentClientSelection(original.appointmentId, apptRequest).enqueue(callback);
            }
        }

        public interface AppointmentsListener
        {

        }

        /**
         * On a first start the list is empty, so it is filled: single mode adds only the stored
         * appointment, and list mode reads active appointments from the database. A retained
         * instance keeps its list and only hands it to the adapter again. Both paths run
         * setupViews before the adapter is attached and a throttled load starts.
         */
        @Override
        public void onStart()
        {
            super.onStart();
            if (appointments == null || appointments.isEmpty())
            {
                // Create new appointments list and populate
                appointments = new ArrayList<>();

                // Setup views
                this.setupViews();

                // Go get appointments
                if (singleAppointment != null)
                {
                    // Single appointment
                    appointments.add(singleAppointment);
                    adapter.addAppointment(singleAppointment);
                }
                else
                {
                    // Populate Appointments from database and sets in adapter
                    appointments.addAll(prinoTecDatabase.fetchActiveAppointments(20));
                    if (adapter != null)
                    {
                        adapter.setAppointments(appointments);
                    }
                }
            }
            else
            {
                // Setup views
                this.setupViews();
                if (adapter != null)
                {
                    adapter.setAppointments(appointments);
                }
            }

            // The adapter is attached again on every start, because a retained instance may have a
            // new view.
            recyclerView.setAdapter(adapter);

            // A non-forced load lets the throttle skip the list request when data was fetched
            // recently; single mode still fetches.
            loadData(false);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

    }

    /**
     * Depth handed to the fragment factory and saved in instance state under "level".
     */
    int level = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_fragment_container);

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would place a second copy in the container.
        if (savedInstanceState == null)
        {
            // Create the fragment with the given depth.
            Fragment frag = AppointmentsFragment.newInstance(level);

            getSupportFragmentManager().beginTransaction().add(
                R.id.simple_fragment, frag).commit();
        }
        else
        {
            level = savedInstanceState.getInt("level");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the depth lets onCreate read it back from the bundle after recreation.
        savedInstanceState.putInt("level", level);
    }
}
