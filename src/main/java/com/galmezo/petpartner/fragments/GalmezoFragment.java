/*
 * Base fragment that gives subclasses a connectivity check with a single no-network alert, a
 * generic error dialog that also reports to CrashLogger and AnalyticsTracker, an intent-resolution
 * check, and a repository shared by all instances. onCreate opens the static RelatedObjectLoader
 * and prepares the alert builder, so subclasses must call super.onCreate before touching
 * dataRepository. ensureNetwork and checkConnection show the alert only while networkDialogShown
 * is false, and both dismissal paths clear that flag. onDestroy dismisses whichever dialogs are
 * still showing.
 */
package com.galmezo.petpartner.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.adapters.RelatedObjectLoader;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import java.util.ArrayList;
import java.util.List;

public class GalmezoFragment extends Fragment {

    private AlertDialog dialog;
    /**
     * Static, so initDataRepository creates and opens it once and every instance of any subclass
     * then reuses it.
     */
    protected static RelatedObjectLoader dataRepository;

    private AlertDialog.Builder alertBuilder = null;
    private boolean networkDialogShown = false;
    private AlertDialog networkDialog = null;
    protected ProgressDialog progressDialog = null;


    /**
     * Runs from the alert's Ok button; clearing the flag lets the next failed ensureNetwork call
     * show the alert again.
     */
    private void dismissNetworkDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        networkDialogShown = false;
    }

    public GalmezoFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataRepository();
        // The builder is kept for the fragment's lifetime, so each ensureNetwork call can show a
        // new dialog with the same title, message and listeners.
        if(alertBuilder == null){
            FragmentActivity context = requireActivity();
            alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(R.string.no_network_connection_title);
            alertBuilder.setMessage(R.string.no_network_connection_message);
            alertBuilder.setPositiveButton("Ok", (dialog, which) -> dismissNetworkDialog(dialog, which));
            // Covers back press and outside touch as well as the button, so the flag is cleared
            // however the alert closes.
            alertBuilder.setOnDismissListener(d -> networkDialogShown = false);
            alertBuilder.create();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps dialogs from outliving the activity window they were built on.
        if (networkDialog != null && networkDialog.isShowing()) {
            networkDialog.dismiss();
            networkDialog = null;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    /**
     * Returns the same value as isNetworkAvailable; the alert is only a side effect and is skipped
     * until onCreate has built the builder.
     */
    public boolean ensureNetwork() {
        boolean hasNetwork = isNetworkAvailable();
        if (!hasNetwork) {
            // The flag keeps a second no-network dialog from opening. It is reset whenever the
            // dialog is dismissed.
            if(alertBuilder != null && !networkDialogShown) {
                networkDialog = alertBuilder.show();
                networkDialogShown = true;
            }
        }
        return hasNetwork;
    }

    /**
     * Empty title and message fall through to the default texts in showErrorDialog.
     */
    public void showError(String logTag, Throwable th) {
            showErrorDialog(logTag, th, "", "");
    }

    public void showErrorDialog(String logTag, Throwable error, String title, String message) {

        // An empty tag is replaced by the class name before it reaches AnalyticsTracker.
        if (logTag.isEmpty()) {
            logTag = "GalmezoFragment";
        }
        //dismiss progress dialog first
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (title == null || title.isEmpty()) {
            //handle the string for dialog title
            title = "Unable to Complete Request";
        }
        if(message == null || message.isEmpty()) {
            //handle the strings for dialog message
            message = "Please try again in a moment";
        }

        // A detached fragment skips the dialog but still reaches the logging below.
        Activity context = getActivity();
        if (context != null) {
            context.setProgressBarIndeterminateVisibility(false);
        }
        // only show a dialog when attached to an activity
        if (context != null) {
            // if an instance of the dialog is already displayed,
            // dismiss it to prevent the dialog from not going away
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // display the error
            if (!context.isFinishing()) {

                // get a reference to the context associated with the activity
                // and create the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // set the various fields of the alert dialog
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("Ok", null);

                // show the dialog
                try {
                    // Reached only while the activity is not finishing; exceptions from creating
                    // or showing the dialog are caught so the logging below still runs.
                    dialog = builder.create();
                    dialog.show();

                } catch (Exception exception) {
                    String msg = exception.getMessage();

                }

            }
        }

        // forward exception to the analytics provided if any
        try {
            // If error is null, toString throws, the catch runs, and the logged text describes
            // that exception instead.
            CrashLogger.e("GalmezoFragment", error.toString());
            AnalyticsTracker.trackError(logTag, error.toString());
        } catch (Exception exception) {
            CrashLogger.e("GalmezoFragment", "Unable to parse error response " + exception.toString());
            AnalyticsTracker.trackError(logTag, "Unable to parse error response " + exception.toString());
        }
    }

    /**
     * Returns false when detached, because the list then stays empty; otherwise true if at least
     * one activity matches the intent as a default handler.
     */
    boolean canHandleIntent(Intent intent) {

        List<ResolveInfo> list = new ArrayList<>();
        Activity context = getActivity();
        PackageManager packageManager = null;
        if (context != null) {
            packageManager = context.getPackageManager();
            list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        }
        return (list.size() > 0);
    }

    public boolean isNetworkAvailable() {
        FragmentActivity context = getActivity();

        // Detached fragments report a network as available, so ensureNetwork shows no alert
        // without an activity.
        if (context == null) {
            return true;
        }

        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;

        if (connManager != null) {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // Any active network counts, without checking whether it is connected.
            networkAvailable = (activeNetwork == null) ? false : true;
        }
        return networkAvailable;
    }

    public boolean checkConnection() {
        return ensureNetwork();
    }

    /**
     * The null check makes this run only while the static field is unset; the context comes from
     * whichever fragment calls it first.
     */
    public void initDataRepository() {
        if (dataRepository == null) {
            dataRepository = new RelatedObjectLoader(getContext());
            dataRepository.open();
        }
    }
}
