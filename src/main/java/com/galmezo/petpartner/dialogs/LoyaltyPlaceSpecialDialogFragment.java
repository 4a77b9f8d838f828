/*
 * Presents the first special of a place's loyalty program and offers two actions: request an
 * appointment or set a reminder. newInstance stores the PlaceLoyalty in the arguments.
 * onViewCreated picks its first special and, only when one exists, binds the views and fills in
 * the title, a sentence built from the special's dates and points, and the subtext, then wires the
 * buttons. setupButtons uses the special's end date to decide whether the second button offers a
 * reminder or just closes. The appointment path opens a booking screen for the place, and the
 * reminder path asks for confirmation and then opens a note editor prefilled from the special.
 */
package com.galmezo.petpartner.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.EditNoteActivity;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.activities.RequestAppointmentActivity;
import com.galmezo.petpartner.data.models.PlaceLoyalty;
import com.galmezo.petpartner.data.models.PlaceSpecial;
import com.galmezo.petpartner.models.Note;
import com.galmezo.petpartner.utils.ActivityLauncher;
import com.galmezo.petpartner.utils.DateUtils;
import com.galmezo.petpartner.utils.AnalyticsTracker;
import analytics.CrashLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoyaltyPlaceSpecialDialogFragment extends DialogFragment {

    private TextView descriptionView;
    private TextView titleView;
    private TextView subtextView;
    private Button requestAppointmentButton;
    private Button remindLaterButton;

    private PlaceLoyalty placeLoyalty;
    private PlaceSpecial placeSpecial;

    /**
     * Built once per fragment instance; it formats day-level dates only (abbreviated month, day,
     * year) in English, using the device's default time zone.
     */
    private final SimpleDateFormat dateFormat = createDateFormat();

    public LoyaltyPlaceSpecialDialogFragment() {

    }

    public static LoyaltyPlaceSpecialDialogFragment newInstance(PlaceLoyalty placeLoyalty) {
        LoyaltyPlaceSpecialDialogFragment fragment = new LoyaltyPlaceSpecialDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("placeLoyalty", placeLoyalty);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View view) {
        descriptionView = (TextView) view.findViewById(R.id.loyalty_special_dialog_description);
        titleView = (TextView) view.findViewById(R.id.loyalty_special_dialog_title);
        subtextView = (TextView) view.findViewById(R.id.loyalty_special_dialog_subtext);
        requestAppointmentButton = (Button) view.findViewById(R.id.loyalty_special_request_appointment_button);
        remindLaterButton = (Button) view.findViewById(R.id.loyalty_special_remind_later_button);
    }

    /**
     * Requires placeSpecial to be set and the views to be bound, which onViewCreated ensures by
     * calling this only after both steps.
     */
    private void populateViews() {
        // The points are inserted with %s, so they appear in their string form; a "Grooming"
        // special worth 50 with the point name "Stars" ends with "receive 50 bonus Stars." Both
        // dates pass through DateUtils.toCalendar and the same formatter, so start and end read
        // alike.
        String description = String.format("Bring your pet in for a %s between %s - %s and receive %s bonus %s.",
                placeSpecial.getDisplayName(),
                dateFormat.format(DateUtils.toCalendar(placeSpecial.getStartDateTime()).getTime()),
                dateFormat.format(DateUtils.toCalendar(placeSpecial.getEndDateTime()).getTime()),
                placeSpecial.getPoints(),
                placeLoyalty.getPointName());

        titleView.setText(placeSpecial.getTitle());
        descriptionView.setText(description);
        subtextView.setText(placeSpecial.getAdditionalInfo());
    }

    private SimpleDateFormat createDateFormat() {
        SimpleDateFormat smf = new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH);
        smf.setTimeZone(Calendar.getInstance().getTimeZone());
        return smf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.loyalty_place_special_dialog, container, false);
        t().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = t().getWindow();
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // The dialog takes 92.5% of the display width, so a 1080-pixel-wide display gives 999
        // pixels; the height wraps the content.
        int width = (int) (size.x * 0.925);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AnalyticsTracker.isEnabled()) {
            AnalyticsTracker.trackScreen(getContext(), getString(R.string.ga_loyalty_place_special_details_screen));
            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_loyalty_viewed_action), "Loyalty Place Special Details Opened");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        placeLoyalty = getArguments().getParcelable("placeLoyalty");

        // When the loyalty is missing or has no specials, nothing is bound or filled in, so the
        // layout stays as inflated and neither button gets a click listener. When there are
        // several specials, only the one at index 0 is shown.
        if (placeLoyalty != null && placeLoyalty.getPlaceSpecials() != null && !placeLoyalty.getPlaceSpecials().isEmpty()) {
            placeSpecial = placeLoyalty.getPlaceSpecials().get(0);

            bindViews(view);
            populateViews();
            setupButtons();
        }
    }

    private void setupButtons() {
        // Reminders are only offered until 10 days before the special ends
        Calendar autoRemindDate = DateUtils.toCalendar(placeSpecial.getEndDateTime());
        // Adding to DAY_OF_YEAR rolls across month and year boundaries. For a special ending 7
        // days from now, the cutoff was 3 days ago, so it is too late; for one ending in 15 days,
        // the cutoff is 5 days away and a reminder is still offered.
        autoRemindDate.add(Calendar.DAY_OF_YEAR, -10);
        boolean tooLateToRemind = Calendar.getInstance().after(autoRemindDate);

        requestAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RequestAppointmentActivity.class);
                // The cast makes the extra be stored as a long, so the booking screen must read
                // "placeId" as a long.
                intent.putExtra("placeId", (long) placeLoyalty.getPlace().getPlaceId());
                intent.putExtra("isRebooking", true);

                // Without a provider service, the booking screen gets only the place id and the
                // rebooking flag, and the missing service is logged at debug level.
                if (placeSpecial.getProviderService() != null) {
                    intent.putExtra("reminderDescription", String.format(Locale.getDefault(), "%s - %s", placeSpecial.getTitle(), placeSpecial.getDisplayName()));
                    intent.putExtra("providerServiceName", placeSpecial.getProviderService().name);
                } else {
                    CrashLogger.debug(getClass(), "PlaceSpecial did not have Provider Service");
                }
                AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_loyalty_category), getString(R.string.ga_loyalty_special_dialoy), "Request Appointment Started");
                // Request code 44 identifies this launch when a result comes back;
                // PetPartnerActivity.currentPlace is read from a static field at click time.
                ActivityLauncher.launchForResult(getActivity(), PetPartnerActivity.currentPlace, intent, 44);
                t().dismiss();
            }
        });

        // Past the cutoff, the second button is relabeled "Close" and only dismisses, so no
        // reminder note can be started from this dialog.
        if (tooLateToRemind) {
            remindLaterButton.setText("Close");
            remindLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    t().dismiss();
                }
            });
        } else {
            remindLaterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.s("Remind me");
                    alertDialogBuilder.j("Would you like us to remind you in 5 days?");
                    alertDialogBuilder.p("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getContext(), EditNoteActivity.class);
                            Bundle bundle = new Bundle();
                            // The frequency is passed as the enum's ordinal, so the note editor
                            // depends on the declaration order of Note.RepeatFrequency; reordering
                            // its constants changes what this value means.
                            bundle.putInt("noteFrequency", Note.RepeatFrequency.None.ordinal());
                            bundle.putString("noteTitle", "Schedule " + placeSpecial.getTitle());
                            bundle.putString("todoNoteMessage", placeSpecial.getDisplayName());
                            bundle.putBoolean("loyaltySpecial", true);
                            intent.putExtras(bundle);
                            // Started through the fragment with request code 34, which differs
                            // from the 44 used for the booking screen.
                            startActivityForResult(intent, 34);
                            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_loyalty_special_dialoy), "Remind Me Later", "To Do Started");
                            t().dismiss();
                        }
                    });
                    alertDialogBuilder.k("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AnalyticsTracker.trackEvent(getContext(), getString(R.string.ga_loyalty_special_dialoy), "Remind Me Later", "Canceled");
                            // The guard keeps dismiss from being called on a null dialog handle.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            t().dismiss();
                        }
                    });
                    alertDialogBuilder.u();
                }
            });
        }
    }
}
