/*
 * Shows the signed-in user's in-app notifications in a list and keeps that list in step with the
 * server. The host activity only sets a container layout, and the nested fragment does the work.
 * On start, the fragment fills its list from up to 50 stored notifications, then fetches the
 * server copy and saves it on a background task that marks some entries hidden. Pull-to-refresh,
 * becoming visible again and request code 1 coming back all go through checkConnection, which
 * reloads. Rows can open a mass message in a web view or remove a notification, and errors appear
 * through one reused alert dialog.
 */
package com.galmezo.petpartner.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmezo.petpartner.DateUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.WebViewActivity;
import com.galmezo.petpartner.adapters.NotificationsAdapter;
import com.galmezo.petpartner.data.models.response.MassMessageHtml;
import com.galmezo.petpartner.data.repositories.MessagesRepository;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.InAppNotification;
import com.galmezo.petpartner.models.Place;
import analytics.CrashLogger;
import com.galmezo.petpartner.webservices.ApiClient;
import com.galmezo.petpartner.webservices.PetPartnerApi;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessagesFragmentActivity extends PetPartnerActivity {

    int pageCount = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.generic_fragment_container);
    }

    /**
     * Retained fragment whose fields outlive configuration changes, so the cached list and saved
     * scroll place carry over to a recreated view.
     */
    public static class NotificationsFragment extends GalmezoFragment {

        /**
         * Cached notification list. It stays null until the first onStart, which is how onStart
         * tells a first start from a later one.
         */
        private ArrayList<InAppNotification> notifications = null;
        private RecyclerView recyclerView = null;
        private SwipeRefreshLayout refreshLayout = null;
        private NotificationsAdapter adapter = null;

        /**
         * Progress dialog for fetching a mass message. dismissProgress closes it together with the
         * inherited progressDialog.
         */
        private ProgressDialog progressDialog3;



        /**
         * Scroll place saved when the fragment stops being visible and reapplied when the view is
         * built again. The offset is the top of the row view at that index, or 0 when no view is
         * found.
         */
        private int savedScrollPosition = 0;
        private float savedScrollOffset = 0;
        /**
         * Last background save task. It is held so hideNotifications can tell whether one is still
         * pending or running.
         */
        private HideNotificationsTask hideTask;

        /**
         * Single alert dialog reused by every showAlert call. Its title and message are replaced
         * each time rather than building a new dialog.
         */
        private AlertDialog alertDialog;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retaining the instance keeps notifications non-null across recreation, so onStart
            // takes its reuse branch instead of reading the repository again.
            setRetainInstance(true);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.messages_screen, container, false);

            recyclerView = null;
            recyclerView = view.findViewById(R.id.recyclerview_messages);

            if(recyclerView != null) {
                recyclerView.setHasFixedSize(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recyclerView.setLayoutManager(layoutManager);
                // Hands the layout manager the index and offset stored by setUserVisibleHint. Both
                // are 0 before the first save.
                layoutManager.A2(savedScrollPosition, (int)savedScrollOffset);

                final PetPartnerActivity activity = (PetPartnerActivity)getActivity();
                // Each row tap passes its message id and notification to openMassMessage, together
                // with the hosting activity captured when the view was built.
                adapter = new NotificationsAdapter(activity, this,
                        (messageId, notification) -> openMassMessage(activity, messageId, notification));

                recyclerView.setAdapter(adapter);
            }

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * The swipe listener is set up on every start because getView() returns the view built in
         * onCreateView, which may be a new one after recreation.
         */
        @Override
        public void onStart() {
            if (notifications == null) {
                notifications = new ArrayList<>();

                setupSwipeRefresh();

                // Shows up to 50 stored notifications at once, before the server answers.
                // checkConnection then replaces them with the fetched list.
                notifications.addAll(dataRepository.getNotifications(50));

                if (adapter != null) {
                    adapter.setNotifications(notifications);
                }

                checkConnection();
            } else {
                setupSwipeRefresh();

                if (adapter != null) {
                    adapter.setNotifications(notifications);
                }
            }

            // super.onStart runs only after the list is set up and the first load has been
            // requested.
            super.onStart();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);

            if (isVisibleToUser && adapter != null) {
                checkConnection();
            } else if (!isVisibleToUser && recyclerView != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int index = layoutManager.a2();
                View view = layoutManager.C(index);

                float offset = view == null ? 0 : view.getTop();

                savedScrollPosition = index;
                savedScrollOffset = offset;
            }
        }

        /**
         * Gives the parent's connection check the added step of stopping the refresh spinner when
         * offline, so a pull does not spin forever. A true result means a load was requested.
         */
        @Override
        public boolean checkConnection() {
            if (!super.checkConnection()) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                return false;
            }

            loadNotifications();

            return true;
        }

        // region data retrieval

        private void loadNotifications() {
            // Skips the request while the adapter reports it cannot load. Without an adapter the
            // request always goes ahead.
            if (adapter != null && !adapter.canLoad()) return;

            ApiClient.getApi().getUserNotifications(PetPartnerActivity.currentUserId)
                    .enqueue(new Callback<List<InAppNotification>>() {
                        @Override
                        public void onResponse(Call<List<InAppNotification>> call, Response<List<InAppNotification>> response) {
                            // Only a successful response updates the list, stops the spinner and
                            // calls onLoadFinished. An unsuccessful status code leaves all three
                            // untouched.
                            if (response.isSuccessful()) {
                                List<InAppNotification> newNotifications = response.body();

                                if (!newNotifications.isEmpty()) {
                                    for (InAppNotification notification : newNotifications) {
                                        // Entries with no type are treated as General from here
                                        // on, including in the copies saved by the background
                                        // task.
                                        if (notification.notificationType == null) {
                                            notification.notificationType = InAppNotification.NotificationType.General;
                                        }
                                    }

                                    // Saving starts before the in-memory list changes. The task
                                    // gets the same list object that is shown, so any hidden flags
                                    // it sets show up on those shared objects.
                                    hideNotifications(newNotifications);

                                    if (notifications == null) {
                                        notifications = new ArrayList<>();
                                    }

                                    notifications.clear();
                                    notifications.addAll(newNotifications);

                                    // When the adapter holds at most one item (for example a
                                    // placeholder row), the whole list is set and scrolled to the
                                    // top. With 3 items on screen and 5 fetched,
                                    // updateNotifications merges them instead.
                                    if (adapter.getItemCount() <= 1) {
                                        adapter.setNotifications(newNotifications);
                                        recyclerView.scrollToPosition(0);

                                        if (adapter.items.size() == 1) {
                                            recyclerView.setAdapter(adapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        adapter.updateNotifications(newNotifications);
                                    }
                                } else {
                                    // An empty reply clears both the cached list and the adapter.
                                    // The repository gets a start and finish update pair with no
                                    // saves between them.
                                    if (notifications == null) {
                                        notifications = new ArrayList<>();
                                    }

                                    notifications.clear();
                                    adapter.clearNotifications();

                                    dataRepository.startUpdate();
                                    dataRepository.finishUpdate();
                                }

                                // Setting the adapter again forces a full rebind. This happens
                                // only when data exists but one item is shown, or no data exists
                                // and no items are shown.
                                boolean isEmpty = notifications == null || notifications.size() <= 0;

                                if (!isEmpty) {
                                    if (adapter.items.size() == 1) {
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    if (adapter.items.size() == 0) {
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }

                                if (adapter != null) {
                                    adapter.onLoadFinished();
                                }
                            }
                        }

                        // Transport failures stop the spinner and reset the adapter's loading
                        // flag, so a later pull can load again, then report through
                        // showErrorDialog.
                        @Override
                        public void onFailure(Call<List<InAppNotification>> call, Throwable t) {
                            if (refreshLayout != null) {
                                refreshLayout.setRefreshing(false);
                            }

                            if (adapter != null) {
                                adapter.setLoading(false);
                            }

                            showErrorDialog("NotificationsFragment - GetUserNotifications", t, "Problem communicating with server", "Please try refreshing again in a moment");
                        }
                    });
        }

        /**
         * Saves a fetched notification list through the data repository off the main thread.
         * objects[0] must be an ArrayList of notifications.
         */
        private static class HideNotificationsTask extends AsyncTask<Object, Object, Boolean> {

            private ArrayList<InAppNotification> notifications = new ArrayList<>();

            @Override
            protected Boolean doInBackground(Object... objects) {
                notifications = (ArrayList<InAppNotification>)objects[0];

                // All saves sit between startUpdate and finishUpdate, and the task always returns
                // true.
                dataRepository.startUpdate();

                for (int i = 0; i < notifications.size(); i++) {
                    InAppNotification notification = notifications.get(i);

                    // looking for notifications with the same appointment as we're inserting now
                    if (notification.appointment != null && notification.appointment.appointmentId > 0) {
                        // Up to 20 stored entries for the same appointment are hidden before the
                        // current entry is saved. This leaves the hidden flag set on the current
                        // entry in this pass untouched.
                        List<InAppNotification> sameNotifications = dataRepository.getNotificationsForAppointment(notification.appointment.appointmentId, 20);

                        for (InAppNotification sameNotification : sameNotifications) {
                            sameNotification.hidden = true;
                            dataRepository.saveNotification(sameNotification);
                        }
                    }

                    // Dismissed by either side, or marked attended by the client, means the
                    // incoming entry itself is saved as hidden.
                    if (notification.appointment != null &&
                            (notification.appointment.appointmentState == Appointment.AppointmentState.ClientDismissed ||
                            notification.appointment.appointmentState == Appointment.AppointmentState.ClientMarkedAttended ||
                            notification.appointment.appointmentState == Appointment.AppointmentState.BusinessDismissed)) {
                        notification.hidden = true;
                    }

                    dataRepository.saveNotification(notification);
                }

                dataRepository.finishUpdate();

                return true;
            }
        }

        /**
         * Finds the refresh layout in the current view. getView() must be non-null here, which
         * holds when it is called from onStart.
         */
        private void setupSwipeRefresh() {
            refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.activity_messages_swipe_to_refresh);

            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshLayout.setRefreshing(true);

                    checkConnection();
                }
            });
        }

        /**
         * Fetches a mass message's HTML and opens it in WebViewActivity. When the activity reports
         * it is offline, nothing is shown.
         */
        private void openMassMessage(PetPartnerActivity activity,
                                     long messageId,
                                     InAppNotification notification) {
            if (!activity.isOnline()) return;

            // Closes any dialog still open from an earlier tap, so only one loading dialog is on
            // screen.
            dismissProgress();

            progressDialog3 = android.app.ProgressDialog.show(activity, "", "Loading...");

            MessagesRepository messagesRepository = new MessagesRepository();

            messagesRepository.getMassMessageHtml(PetPartnerActivity.currentUserId,
                    messageId,
                    new Callback<MassMessageHtml>() {
                        @Override
                        public void onResponse(Call<MassMessageHtml> call, Response<MassMessageHtml> response) {
                            dismissProgress();

                            MassMessageHtml html = response.body();
                            if (response.isSuccessful()) {
                                // An empty body, empty HTML or missing notification shows a retry
                                // alert instead of opening a blank page.
                                if (html == null ||
                                        html.getHtmlString() == null ||
                                        html.getHtmlString().isEmpty() ||
                                        notification == null) {
                                    showAlert(activity, "", "Please try again in a moment");
                                    return;
                                }

                                Intent messageIntent = new Intent(activity, WebViewActivity.class);

                                messageIntent.putExtra("htmlMessage", html.getHtmlString());
                                messageIntent.putExtra("subject", notification.subject);
                                messageIntent.putExtra("messenger", notification.getFormattedMessenger());
                                messageIntent.putExtra("title", "Messages");

                                // replyCount is added only when DateUtils gives an instance and
                                // the notification has a creation time, so the web view must cope
                                // with the extra being absent.
                                DateUtils dateUtils = DateUtils.getInstance(activity);

                                if (dateUtils != null && notification.createDateTime != null) {
                                    messageIntent.putExtra("replyCount", dateUtils.getReplyCount(notification.createDateTime.getTime()));
                                }

                                activity.startActivity(messageIntent);

                            } else {
                                // Non-success statuses put the HTTP code in the message, for
                                // example a 404 gives "Please try again in a moment (404)".
                                dismissProgress();
                                if(activity!=null)
                                    showAlert(activity,"Unable to get data",  "Please try again in a moment " + "(" + response.code() + ")");
                            }
                        }

                        @Override
                        public void onFailure(Call<MassMessageHtml> call, Throwable t) {
                            // A transport failure closes the dialog, is logged and shows a retry alert.
                            if (progressDialog3 != null && progressDialog3.isShowing()) {
                                progressDialog3.dismiss();
                            }
                            String s = "failure: " + t;
                            CrashLogger.e("NotificationsFragment - GetMassMessageHtml", s);
                            showAlert(activity, "Unable to get data", "Please try again in a moment");
                        }
                    });
        }


        /**
         * Dismisses and then shows the dialog again so an already-open alert shows its new text.
         * Showing is skipped for a finishing activity, and a bad window token is logged instead of
         * crashing.
         */
        private void showDialogSafely(Activity activity) {
            try {
                if(alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();

                if(!activity.isFinishing()) {
                    if(alertDialog != null && !alertDialog.isShowing())
                        alertDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                CrashLogger.e("Insurance Market", e.getMessage());
            }
        }

        /**
         * The dialog is built once with the fragment's context and its plain Ok button. Later
         * calls only change its text before showing it on the UI thread.
         */
        private void showAlert(Activity activity, String title, String message) {
            if (alertDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok",null);

                alertDialog = builder.create();

            } else {
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
            }

            activity.runOnUiThread(() ->showDialogSafely(activity));
        }

        /**
         * Marks the adapter as having no notifications and announces an insert at position 1.
         */
        private void showEmptyState() {
            adapter.setHasNotifications(false);
            adapter.notifyItemInserted(1);
        }

        /**
         * Starts a new save task only when none exists or the last one finished or was cancelled.
         * A list fetched while a task is pending or running is not saved.
         */
        private void hideNotifications(List<InAppNotification> newNotifications) {
            if (hideTask == null ||
                    hideTask.getStatus() == AsyncTask.Status.FINISHED ||
                    hideTask.isCancelled()) {
                hideTask = new HideNotificationsTask();
                hideTask.execute(newNotifications);
            }
        }

        /**
         * Closes both the inherited dialog and the mass-message dialog. Any exception while
         * dismissing is logged rather than thrown.
         */
        public void dismissProgress() {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (progressDialog3 != null && progressDialog3.isShowing()) {
                    progressDialog3.dismiss();
                }

            } catch (Exception e) {
                CrashLogger.e("Insurance Market", e.getMessage());
            }
        }

        // endregion

        public void openProviders(Place place) {
            // A null place or a place id of 0 or less opens nothing.
            if (place == null || place.placeId <= 0) return;

            Intent intent = new Intent(getActivity(), ProvidersFragmentActivity.class);

            intent.putExtra("origin", "in app notification");
            intent.putExtra("openLoyalty", true);
            intent.putExtra("placeId", place.placeId);

            // Started with request code 3. onActivityResult handles only code 1, so no reload
            // follows when this screen returns.
            this.startActivityForResult(intent, 3);
        }

        /**
         * Deletes a notification on the server, then removes the returned copy from the user's
         * list, the repository, the cached list and the adapter. It needs the network check to
         * pass and a non-null notification.
         */
        public void removeNotification(InAppNotification notification) {
            if (!ensureNetwork()) return;

            if (notification == null) return;


            if (getActivity() != null) {
                getActivity().setProgressBarIndeterminateVisibility(true);
            }

            PetPartnerApi api = ApiClient.getApi();

            // A notification tied to an appointment id above 0 goes through the appointment
            // endpoint, and every other notification through the plain one.
            if (notification.appointment != null && notification.appointment.appointmentId > 0) {
                api.removeAppointmentNotification(PetPartnerActivity.currentUserId, notification.notificationId, notification.appointment.appointmentId)
                        .enqueue(new Callback<InAppNotification>() {
                            @Override
                            public void onResponse(Call<InAppNotification> call, Response<InAppNotification> response) {
                                if (response.isSuccessful()) {
                                    // Removal uses the object returned by the server, not the one
                                    // tapped, so the list removes work only if that copy matches
                                    // the stored entries.
                                    InAppNotification notification = response.body();

                                    if (notification != null) {
                                        PetPartnerActivity.currentUser.notifications.remove(notification);
                                        dataRepository.deleteNotification(notification);

                                        if (adapter != null) {
                                            notifications.remove(notification);
                                            adapter.removeNotification(notification);

                                            // An emptied adapter gets set again to force a full
                                            // rebind. An emptied cached list then shows the empty
                                            // state, which only this branch does.
                                            if (adapter.items.size() == 0) {
                                                recyclerView.setAdapter(adapter);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }

                                    if (notifications != null && notifications.isEmpty()) {
                                        showEmptyState();
                                    }
                                } else {
                                    CrashLogger.e("NotificationsFragment - RemoveNotification", "HTTP " + response.code());
                                }

                                // The spinner is cleared even for unsuccessful responses, and the
                                // alert includes the HTTP code, for example "(500)".
                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setProgressBarIndeterminateVisibility(false);
                                    if (!response.isSuccessful()) {
                                        showAlert(activity, "Unable to remove notification", "Please try again in a moment (" + response.code() + ")");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<InAppNotification> call, Throwable t) {
                                // Transport failures go to showError and clear the spinner, with
                                // no alert from this fragment.
                                showError("NotificationsFragment - RemoveNotification", t);

                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setProgressBarIndeterminateVisibility(false);
                                }
                            }
                        });
            } else {
                // Plain removal takes the same steps but does not rebind the adapter or show the
                // empty state when the list becomes empty.
                api.removeNotification(PetPartnerActivity.currentUserId, notification.notificationId)
                        .enqueue(new Callback<InAppNotification>() {
                            @Override
                            public void onResponse(Call<InAppNotification> call, Response<InAppNotification> response) {
                                if (response.isSuccessful()) {
                                    InAppNotification notification = response.body();

                                    if (notification != null) {
                                        PetPartnerActivity.currentUser.notifications.remove(notification);
                                        dataRepository.deleteNotification(notification);

                                        if (adapter != null) {
                                            notifications.remove(notification);
                                            adapter.removeNotification(notification);
                                        }
                                    }
                                } else {
                                    CrashLogger.e("NotificationsFragment - RemoveNotification", "HTTP " + response.code());
                                }

                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setProgressBarIndeterminateVisibility(false);
                                    if (!response.isSuccessful()) {
                                        showAlert(activity, "Unable to remove notification", "Please try again in a moment (" + response.code() + ")");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<InAppNotification> call, Throwable t) {
                                showError("NotificationsFragment - RemoveNotification", t);

                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.setProgressBarIndeterminateVisibility(false);
                                }
                            }
                        });
            }
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Only request code 1 reloads the list. Every other code, including 3 from
            // openProviders, is passed to super and nothing else happens.
            switch (requestCode) {
                case 1:
                    checkConnection();
                    break;
            }
        }
    }


}
