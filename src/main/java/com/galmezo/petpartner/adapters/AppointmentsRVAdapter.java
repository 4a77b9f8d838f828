/*
 * Shows pet appointments as cards in a RecyclerView, kept in a SortedList ordered by most recent
 * modification first. onCreateViewHolder makes a footer holder for view type 2 and an appointment
 * card holder for any other type; onBindViewHolder skips the footer and passes each Appointment to
 * AppointmentViewHolder.bindTo. bindTo fills text and images, then uses the appointment state to
 * pick the banner, title, status icon and which action rows are visible. Taps on action rows,
 * business notes and the long-press delete dialog are all passed to the parent fragment, and
 * bindTo never modifies an Appointment. The date formatters and one Calendar are adapter fields
 * shared by every bind, so bindTo resets the calendar to the current time before its state checks.
 */
package com.galmezo.petpartner.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.fragments.AppointmentsFragmentActivity;
import com.galmezo.petpartner.models.Appointment;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Relies on the base adapter for mContext, mLayoutInflater, mDataList, get(position) and
 * getItemViewType, which must report 2 only for the footer row.
 */
public class AppointmentsRVAdapter extends PetPartnerRecyclerViewAdapter<Appointment> {

    /**
     * Formats as abbreviated weekday, month and day, year, the literal " at ", then 12-hour time
     * with AM/PM; used for pickup, confirmed and suggested times.
     */
    private SimpleDateFormat dateFormatter = null;
    /**
     * Full weekday and month names without a time; used where only the day matters, such as
     * refills and date-only requests.
     */
    private SimpleDateFormat longDateFormatter = null;
    /**
     * Abbreviated weekday and month without a time; used for both ends of a date range.
     */
    private SimpleDateFormat shortDateFormatter = null;
    /**
     * Time-only formatter, paired with longDateFormatter when date and time are shown on separate
     * lines.
     */
    private SimpleDateFormat timesFormatter = null;
    /**
     * Scratch calendar shared by all binds and moved by the date arithmetic in bindTo, so each
     * bind resets it to now before use.
     */
    private Calendar calendar = null;
    /**
     * Receives every card action, note tap and delete choice; the adapter only forwards them.
     */
    private AppointmentsFragmentActivity.AppointmentsFragment mParentFragment = null;

    public AppointmentsRVAdapter(Context context, AppointmentsFragmentActivity.AppointmentsFragment parent,
                                 boolean sorted)
    {
        super(context, parent, true, sorted);
        mParentFragment = parent;
        // All formatters use Locale.US, so weekday, month and AM/PM text is English whatever the
        // device locale.
        dateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy' at 'h:mm a", Locale.US);
        calendar = Calendar.getInstance();
        longDateFormatter = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        shortDateFormatter = new SimpleDateFormat("EEE, MMM d, yyyy", Locale.US);
        timesFormatter = new SimpleDateFormat("h:mm a", Locale.US);
        // Replaces the base list with a SortedList whose adapter callback sends inserts, removals,
        // moves and changes to this adapter as RecyclerView notifications.
        mDataList = new SortedList<>(Appointment.class, new SortedListAdapterCallback<Appointment>(this) {

            @Override
            public int compare(Appointment o1, Appointment o2) {
                // Newest first: if o1 was modified after o2 the result is -1, so o1 sorts earlier.
                // It returns 0, meaning the two rank equally, when either item or either timestamp
                // is null or both times are equal.
                int retVal = 0;

                if (o1 != null && o2 != null) {
                    if (o1.modifiedDateTime != null && o2.modifiedDateTime != null) {
                        if (o1.modifiedDateTime.after(o2.modifiedDateTime))
                            retVal = -1;
                        else if (o1.modifiedDateTime.before(o2.modifiedDateTime))
                            retVal = 1;
                    }
                }
                return retVal;
            }

            @Override
            public boolean areContentsTheSame(Appointment oldItem, Appointment newItem) {
                // Only the modification time is compared. An incoming copy with the same
                // modifiedDateTime counts as unchanged and its card is not rebound, even if other
                // fields differ.
                return oldItem.modifiedDateTime == null ? newItem.modifiedDateTime == null
                        : oldItem.modifiedDateTime.equals(newItem.modifiedDateTime);
            }

            @Override
            public boolean areItemsTheSame(Appointment item1, Appointment item2) {
                // Lets SortedList recognise an incoming copy of an appointment it already holds by
                // its appointmentId rather than by object identity.
                return (item1.appointmentId == item2.appointmentId);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 2 is the footer
        if (viewType != 2) {
            // Any view type other than 2 gets the appointment card layout and its holder.
            View view = mLayoutInflater.inflate(2131492907, parent, false);
            return new AppointmentViewHolder(view);
        } else {
            View v = mLayoutInflater.inflate(2131492906, parent, false);
            return new FooterViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer carries no Appointment, and the cast to AppointmentViewHolder below would
        // fail on a FooterViewHolder.
        if (getItemViewType(position) == 2)
            return;

        final Appointment appt = get(position);
        final AppointmentViewHolder vh = (AppointmentViewHolder) holder;

        vh.setOnSlideUpCallback(new AppointmentsFragmentActivity.AppointmentsFragment.SlideUpCallback() {
        });

        vh.bindTo(appt);
    }

    /**
     * Asks the PackageManager for activities that can take the intent as a default action. It is
     * true when at least one matches, and it guards startActivity, which throws
     * ActivityNotFoundException when nothing can handle the intent.
     */
    public boolean isCallable(Intent intent){
        PackageManager makePackageManager = mContext.getPackageManager();
        List<ResolveInfo> list = makePackageManager.queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY);

        return (list.size() > 0);
    }

    /**
     * Captures the appointment and the chosen operation when the card is bound. onClick ignores
     * its View argument, so the dialog buttons in bindTo can call onClick(null) directly.
     */
    class ServiceClickListener implements View.OnClickListener {
        Appointment mAppt;
        AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations mOp;
        public ServiceClickListener(Appointment appt, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations operation) {
            mAppt = appt;
            mOp = operation;
        }

        @Override
        public void onClick(View v) {
            mParentFragment.AppointmentOperationClicked(mAppt, mOp);
        }
    }

    /**
     * Forwards a tap on the provider's note for this appointment to the parent fragment.
     */
    class NotesClickListener implements View.OnClickListener {
        Appointment mAppt;
        public NotesClickListener(Appointment appt) {
            mAppt = appt;
        }

        @Override
        public void onClick(View v) {
            mParentFragment.BusinessNoteClicked(mAppt);
        }
    }

    /**
     * Caches every child view once in the constructor. mAppointment holds the appointment last
     * passed to bindTo and is what the long-press dialog acts on.
     */
    public class AppointmentViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        TextView txtCardTitle, txtPlaceName, txtWho, txtType, txtUserNotes, txtBusinessNotes, txtApptDetails;
        CircularImageView placeImage, callImage;
        RelativeLayout cardTopBanner, apptServices;
        LinearLayout addToCalendar, markCompleted, cancelAppointment,
                newInterval, reconfirm, confirmPickup, readPickup;
        private CircularImageView mPetImage;
        private ImageView mApptStatusImage;
        private AppointmentsFragmentActivity.AppointmentsFragment.SlideUpCallback mSlideUpCallback;
        Appointment mAppointment;

        public void setOnSlideUpCallback(AppointmentsFragmentActivity.AppointmentsFragment.SlideUpCallback callback){
            mSlideUpCallback = callback;
        }

        /**
         * Every action row starts hidden. Each state case in bindTo then sets the visibility of
         * the rows it cares about, because recycled holders keep whatever the previous bind left.
         */
        AppointmentViewHolder(View view) {
            super(view);

            view.setClickable(true);
            view.setLongClickable(true);
            // The holder handles the long press itself, so the delete dialog needs no per-bind
            // listener.
            view.setOnLongClickListener(AppointmentViewHolder.this);
            txtCardTitle = (TextView)view.findViewById(R.id.txtApptCardTitle);
            txtPlaceName = (TextView)view.findViewById(R.id.txtApptBizName);
            txtWho = (TextView)view.findViewById(R.id.txtWho);
            txtType = (TextView)view.findViewById(R.id.txtApptType);
            txtUserNotes = (TextView)view.findViewById(R.id.txtApptUserNotes);
            txtBusinessNotes = (TextView)view.findViewById(R.id.txtApptBusinessNotes);
            txtApptDetails = (TextView)view.findViewById(R.id.txtApptDetails);
            placeImage = (CircularImageView)view.findViewById(R.id.imgApptBizPhoto);
            cardTopBanner = (RelativeLayout)view.findViewById(R.id.cardTopRL);
            callImage = (CircularImageView)view.findViewById(R.id.imgApptCall);
            apptServices = (RelativeLayout)view.findViewById(R.id.apptServices);
            apptServices.setVisibility(View.GONE);
            addToCalendar = (LinearLayout)view.findViewById(R.id.llApptCal);
            addToCalendar.setVisibility(View.GONE);
            markCompleted = (LinearLayout)view.findViewById(R.id.llApptMarkCompleted);
            markCompleted.setVisibility(View.GONE);
            cancelAppointment = (LinearLayout)view.findViewById(R.id.llApptCancel);
            cancelAppointment.setVisibility(View.GONE);
            newInterval = (LinearLayout)view.findViewById(R.id.llApptSelectInterval);
            newInterval.setVisibility(View.GONE);
            reconfirm = (LinearLayout)view.findViewById(R.id.llApptReconfirm);
            reconfirm.setVisibility(View.GONE);
            confirmPickup = (LinearLayout)view.findViewById(R.id.llApptConfirmPickup);
            confirmPickup.setVisibility(View.GONE);
            readPickup = (LinearLayout)view.findViewById(R.id.llApptReadPickup);
            readPickup.setVisibility(View.GONE);
            mApptStatusImage = (ImageView)view.findViewById(R.id.imgwhichstage);
            mPetImage = (CircularImageView)view.findViewById(R.id.imgApptPetPhoto);
        }

        @Override
        public boolean onLongClick(View v) {
            // Before the first bind there is no appointment to delete, and returning false leaves
            // the long press unconsumed.
            if (mAppointment == null) {
                return false;
            }

            // Choosing Delete sends ClientDismissed for this appointment through the parent
            // fragment, and Cancel only closes the dialog. Nothing is removed from the list here.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Delete Appointment?");
            builder.setMessage("Provider will not respond to this request if deleted.");

            builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mParentFragment.sendClientSelection(mAppointment, Appointment.AppointmentState.ClientDismissed);
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.create().show();
            // Returning true consumes the long press so it is not also treated as a click.
            return true;
        }

        /**
         * Views are recycled, so every text, image, listener and visibility that one appointment
         * may change has to be set again, or reset, for the next.
         */
        public void bindTo(final Appointment info) {
            mAppointment = info;
            // The call icon is wired on every bind, whether or not a place is known.
            callImage.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.Call));
            final Place selectedPlace;

            // With a place, the name is underlined and opens a map. Without one, the underline and
            // listener are removed because a recycled view may still carry them from an earlier
            // card.
            if (info.place != null) {
                selectedPlace = info.place;
                txtPlaceName.setText(info.place.name);
                // OR adds the underline bit to the existing paint flags, and the AND with its
                // complement in the else branch clears only that bit.
                txtPlaceName.setPaintFlags(txtPlaceName.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                txtPlaceName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logs an analytics event carrying the place id before the map is opened.
                        PrinoTecAnalyticsTracker.send(mContext,
                                mContext.getString(2131689780),
                                mContext.getString(2131689751),
                                String.valueOf(selectedPlace.placeId));

                        // Joins the non-empty parts with commas and no spaces. For example,
                        // address1 "A", city "B", an empty state and zip "C" give "A,B,C".
                        String address = selectedPlace.address1;
                        if (!TextUtils.isEmpty(selectedPlace.city))
                            address += "," + selectedPlace.city;
                        if (!TextUtils.isEmpty(selectedPlace.state))
                            address += "," + selectedPlace.state;
                        if (!TextUtils.isEmpty(selectedPlace.zipCode))
                            address += "," + selectedPlace.zipCode;
                        // Uri.encode escapes the commas and spaces, so the whole address travels
                        // as the single q parameter.
                        String uri = "http://maps.google.com/maps?q=" + Uri.encode(address) + "&z=13";
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));

                        // Pinning the intent to this one package and activity means isCallable is
                        // false when that app is missing, and the tap then does nothing.
                        intent.setComponent(new ComponentName("com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"));
                        if (isCallable(intent))
                            mContext.startActivity(intent);
                    }
                });
            } else {
                txtPlaceName.setText("Unknown Name");
                txtPlaceName.setPaintFlags(txtPlaceName.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
                txtPlaceName.setOnClickListener(null);
            }

            // Cancels any Picasso load still pending for this recycled view and clears it, so a
            // slow earlier request cannot put the previous pet's photo here. This matters most
            // when no new load starts.
            Picasso.with(mContext).cancelRequest(mPetImage);
            mPetImage.setImageDrawable(null);
            // Without an animal the name reads "Missing Name" and the photo stays empty.
            if (info.animal != null) {
                txtWho.setText(info.animal.firstName);
                if (info.animal.image != null &&
                        info.animal.image.thumbnailURL != null && !info.animal.image.thumbnailURL.isEmpty()) {
                    Picasso.with(mContext).load(info.animal.image.thumbnailURL).into(mPetImage);
                }
            } else {
                txtWho.setText("Missing Name");
            }

            // TextUtils.isEmpty treats both null and "" as empty, so either hides the type line.
            if (!TextUtils.isEmpty(info.appointmentType)) {
                txtType.setVisibility(View.VISIBLE);
                txtType.setText(info.appointmentType);
            } else {
                txtType.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(info.userNotes)) {
                txtUserNotes.setVisibility(View.VISIBLE);
                txtUserNotes.setText(info.userNotes);
            } else {
                txtUserNotes.setVisibility(View.GONE);
            }

            // The note is prefixed "Provider: " and tapping it goes to BusinessNoteClicked. With
            // no note the view is hidden.
            if (!TextUtils.isEmpty(info.businessNotes)) {
                txtBusinessNotes.setVisibility(View.VISIBLE);
                txtBusinessNotes.setText("Provider: " + info.businessNotes);
                txtBusinessNotes.setOnClickListener(new NotesClickListener(info));
            } else {
                txtBusinessNotes.setVisibility(View.GONE);
            }

            // The place photo is cleared and reloaded on the same terms as the pet photo.
            Picasso.with(mContext).cancelRequest(placeImage);
            placeImage.setImageDrawable(null);
            if (info.place != null && info.place.image != null && info.place.image.thumbnailURL != null
                    && !info.place.image.thumbnailURL.isEmpty()) {
                Picasso.with(mContext).load(info.place.image.thumbnailURL).into(placeImage);
            }

            // The shared calendar may have been moved by the previous bind. today is captured
            // here, before any case changes the calendar.
            calendar.setTime(new Date()); // current time
            Date today = calendar.getTime();
            Date confirmDate;

            int sdkVersion = Build.VERSION.SDK_INT;

            // Each state chooses the banner colour, title, details text and status icon. The
            // dismissed and client-selected cases hide the whole services group instead of
            // resetting single rows.
            switch (info.appointmentState) {
                // All three pickup states share the banner and title, but only ReadyForPickup can
                // offer the confirm and read buttons.
                case ClientConfirmedPickUp:
                case ClientReadPickUp:
                case ReadyForPickup:
                    cardTopBanner.setBackgroundResource(2131099835);
                    txtCardTitle.setText(String.format("%s is Ready for Pickup!", info.animal != null ? info.animal.firstName : "Your pet"));
                    apptServices.setVisibility(View.VISIBLE);
                    addToCalendar.setVisibility(View.GONE);
                    // The deadline is midnight at the start of the day after pickup. A pickup at
                    // 15:00 moves to the next day and then to 00:00:00, so the buttons show
                    // through the rest of the pickup day. With no pickup time the calendar still
                    // holds now, so the buttons show until the coming midnight.
                    if (info.appointmentState == Appointment.AppointmentState.ReadyForPickup) {
                        if (info.pickupDateTimeOffset != null)
                            calendar.setTime(info.pickupDateTimeOffset);
                        calendar.add(Calendar.DAY_OF_YEAR, +1); // add 1 day
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);
                        confirmDate = calendar.getTime();
                        if (today.before(confirmDate) || today.compareTo(confirmDate) == 0) {
                            confirmPickup.setVisibility(View.VISIBLE);
                            readPickup.setVisibility(View.VISIBLE);
                            confirmPickup.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.ConfirmPickup));
                            readPickup.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.ReadPickup));
                        } else {
                            confirmPickup.setVisibility(View.GONE);
                            readPickup.setVisibility(View.GONE);
                        }
                    } else {
                        confirmPickup.setVisibility(View.GONE);
                        readPickup.setVisibility(View.GONE);
                    }

                    reconfirm.setVisibility(View.GONE);
                    markCompleted.setVisibility(View.GONE);
                    markCompleted.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.MarkCompleted));
                    newInterval.setVisibility(View.GONE);
                    cancelAppointment.setVisibility(View.GONE);
                    // The details show the formatted pickup time, or a fixed message when the time
                    // is missing.
                    if (info.pickupDateTimeOffset != null) {
                        String pickupDateTime = dateFormatter.format(info.pickupDateTimeOffset);
                        txtApptDetails.setText(pickupDateTime);

                    } else {
                        txtApptDetails.setText("Ready for Pickup!");
                    }
                    mApptStatusImage.setImageDrawable(mContext.getResources().getDrawable(2131230993));
                    break;


                // Both confirmed states show the services group. Below Ice Cream Sandwich the
                // add-to-calendar row is offered, and on newer releases it is hidden.
                case ClientReConfirmed:
                case BusinessConfirmed:
                    cardTopBanner.setBackgroundResource(2131099835);
                    apptServices.setVisibility(View.VISIBLE);
                    if (sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        addToCalendar.setVisibility(View.VISIBLE);
                        addToCalendar.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.AddToCalendar));
                    } else {
                        addToCalendar.setVisibility(View.GONE);
                    }
                    confirmPickup.setVisibility(View.GONE);
                    readPickup.setVisibility(View.GONE);
                    // confirmDate is the confirmed time, or now when that is null. In that case
                    // calendar and today hold the same instant, compareTo returns 0, and Mark
                    // Completed is offered.
                    if (info.confirmedDateTimeOffset != null)
                        calendar.setTime(info.confirmedDateTimeOffset);
                    confirmDate = calendar.getTime();
                    // At or after the appointment time the only action is Mark Completed.
                    if (today.after(confirmDate) || today.compareTo(confirmDate) == 0) {
                        markCompleted.setVisibility(View.VISIBLE);
                        markCompleted.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.MarkCompleted));
                        reconfirm.setVisibility(View.GONE);
                        cancelAppointment.setVisibility(View.GONE);
                    } else if (info.appointmentState == Appointment.AppointmentState.BusinessConfirmed) {
                        markCompleted.setVisibility(View.GONE);

                        calendar.add(Calendar.DAY_OF_YEAR, -3); // three days before the appointment
                        // no mark completed here, so either reconfirm or cancel
                        confirmDate = calendar.getTime();
                        if (today.after(confirmDate) || today.compareTo(confirmDate) == 0) {

                            reconfirm.setVisibility(View.VISIBLE);
                            reconfirm.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.ReConfirm));
                            cancelAppointment.setVisibility(View.VISIBLE);
                            cancelAppointment.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.CancelAppointment));
                        } else {
                            reconfirm.setVisibility(View.GONE);
                            cancelAppointment.setVisibility(View.VISIBLE);
                            cancelAppointment.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.CancelAppointment));
                        }
                    } else {
                        // A ClientReConfirmed appointment that has not started yet shows none of
                        // these three actions.
                        markCompleted.setVisibility(View.GONE);
                        reconfirm.setVisibility(View.GONE);
                        cancelAppointment.setVisibility(View.GONE);
                    }
                    newInterval.setVisibility(View.GONE);

                    // The refill name comes from the place when there is one, and otherwise
                    // defaults to "Refill". It decides whether the card reads as a refill or an
                    // appointment.
                    String refillName = "Refill";
                    if (info.place != null) {
                        refillName = info.place.retrievePrescriptionRefillServiceName();
                    }

                    if (info.confirmedDateTimeOffset != null) {
                        // Without a duration, a refill shows only the long date, while an
                        // appointment shows the date and time. This test also accepts a type that
                        // merely contains the refill name, which the duration branch below does
                        // not.
                        if (!info.requiresDuration) {
                            String apptDateTime;
                            if (info.appointmentType != null && (info.appointmentType.equalsIgnoreCase(refillName) ||
                                    info.appointmentType.contains(refillName) ||
                                    info.appointmentType.equalsIgnoreCase("Medication Refill"))) {
                                apptDateTime = longDateFormatter.format(info.confirmedDateTimeOffset);
                                txtCardTitle.setText("Refill Confirmed!");
                                txtApptDetails.setText(apptDateTime);
                            } else {
                                apptDateTime = dateFormatter.format(info.confirmedDateTimeOffset);
                                txtCardTitle.setText("Appointment Confirmed!");
                                txtApptDetails.setText(apptDateTime);
                            }
                        } else {
                            String apptDateTime;
                            // With a duration, the details show a short-date range when a latest
                            // date exists, and otherwise a single long date.
                            if (info.confirmedLatestDateTimeOffset != null) {
                                apptDateTime = String.format("%s - %s", shortDateFormatter.format(info.confirmedDateTimeOffset),
                                        shortDateFormatter.format(info.confirmedLatestDateTimeOffset));
                            } else {
                                apptDateTime = String.format("%s", longDateFormatter.format(info.confirmedDateTimeOffset));
                            }

                            if (info.appointmentType != null && (info.appointmentType.equalsIgnoreCase(refillName) ||
                                    info.appointmentType.equalsIgnoreCase("Medication Refill"))) {
                                txtCardTitle.setText("Refill Confirmed!");
                                txtApptDetails.setText(apptDateTime);
                            } else {
                                txtCardTitle.setText("Appointment Confirmed!");
                                txtApptDetails.setText(apptDateTime);
                                txtApptDetails.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    mApptStatusImage.setImageDrawable(mContext.getResources().getDrawable(2131230993));

                    break;

                // The two suggested times become the dialog button labels, and a missing time
                // reads "Please refresh". They are final because the dialog listeners capture
                // them.
                case BusinessSuggestedDates:
                    txtCardTitle.setText("Choose Alternate Time");
                    txtApptDetails.setText("");

                    final String time1, time2;
                    if (info.businessSuggestedDateTimeOffset1 != null) {
                        time1 = dateFormatter.format(info.businessSuggestedDateTimeOffset1);
                    } else {
                        time1 = "Please refresh";
                    }
                    if (info.businessSuggestedDateTimeOffset2 != null) {
                        time2 = dateFormatter.format(info.businessSuggestedDateTimeOffset2);
                    } else {
                        time2 = "Please refresh";
                    }
                    cardTopBanner.setBackgroundResource(2131099837);
                    apptServices.setVisibility(View.VISIBLE);
                    addToCalendar.setVisibility(View.GONE);
                    markCompleted.setVisibility(View.GONE);
                    confirmPickup.setVisibility(View.GONE);
                    readPickup.setVisibility(View.GONE);
                    reconfirm.setVisibility(View.GONE);
                    // The dialog's positive and negative buttons are two choices, not yes and no.
                    // The first time selects SelectOption1, the second SelectOption2, and the
                    // neutral button asks for a new interval. Each choice also logs an analytics
                    // event naming it.
                    newInterval.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("Choose Alternate Time");
                            builder.setMessage("");

                            builder.setPositiveButton(time1, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.SelectOption1).onClick(null);

                                    PrinoTecAnalyticsTracker.send(mContext,
                                            mContext.getString(2131689646),
                                            mContext.getString(2131689645),
                                            "Time 1 selected");
                                    dialog.dismiss();
                                }
                            });

                            builder.setNegativeButton(time2, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.SelectOption2).onClick(null);
                                    PrinoTecAnalyticsTracker.send(mContext,
                                            mContext.getString(2131689646),
                                            mContext.getString(2131689645),
                                            "Time 2 selected");
                                    dialog.dismiss();
                                }
                            });

                            builder.setNeutralButton("Request New Time", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.RequestNewInterval).onClick(null);

                                    PrinoTecAnalyticsTracker.send(mContext,
                                            mContext.getString(2131689646),
                                            mContext.getString(2131689645),
                                            "Request Other Time");
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    });
                    newInterval.setVisibility(View.VISIBLE);
                    cancelAppointment.setVisibility(View.VISIBLE);
                    cancelAppointment.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.CancelAppointment));
                    mApptStatusImage.setImageDrawable(mContext.getResources().getDrawable(2131230995));
                    break;

                case ClientSelectedSuggestedDate:
                    txtCardTitle.setText("Pending Approval");
                    // Switch cases share one scope. These variables are also assigned and used by
                    // the default case. If no option is selected or its time is missing, both stay
                    // empty and the text shows a bare "at".
                    String date = "", time = "";
                    // Shows the suggested time the client picked: Option1 reads the first
                    // suggested offset and Option2 the second.
                    if (info.clientSelectedOption == Appointment.ClientSelectedOption.Option1
                            && info.businessSuggestedDateTimeOffset1 != null) {
                        date = longDateFormatter.format(info.businessSuggestedDateTimeOffset1);
                        time = timesFormatter.format(info.businessSuggestedDateTimeOffset1);
                    } else if (info.clientSelectedOption == Appointment.ClientSelectedOption.Option2
                            && info.businessSuggestedDateTimeOffset2 != null) {
                        date = longDateFormatter.format(info.businessSuggestedDateTimeOffset2);
                        time = timesFormatter.format(info.businessSuggestedDateTimeOffset2);
                    }
                    // The date, "at" and the time go on separate lines, followed by a blank line
                    // and the notification sentence.
                    txtApptDetails.setText(String.format("%s\nat\n%s\n", date, time) + "\nWe will notify you once your provider responds.");
                    mApptStatusImage.setImageDrawable(mContext.getResources().getDrawable(2131230994));
                    cardTopBanner.setBackgroundResource(2131099836);

                    apptServices.setVisibility(View.GONE);
                    break;

                // A deleted appointment keeps its card but hides every action and points to
                // another tab for a new request.
                case ClientDismissed:
                case BusinessDismissed:
                    cardTopBanner.setBackgroundResource(2131099837);
                    txtCardTitle.setText("Appointment Deleted");
                    txtApptDetails.setText("Use the Providers Tab to request a new appointment.");
                    apptServices.setVisibility(View.GONE);
                    break;

                // Any other state is shown as a pending request whose only action is Cancel.
                default:
                    cardTopBanner.setBackgroundResource(2131099836);
                    apptServices.setVisibility(View.VISIBLE);
                    addToCalendar.setVisibility(View.GONE);
                    markCompleted.setVisibility(View.GONE);
                    confirmPickup.setVisibility(View.GONE);
                    readPickup.setVisibility(View.GONE);
                    reconfirm.setVisibility(View.GONE);
                    cancelAppointment.setVisibility(View.VISIBLE);
                    cancelAppointment.setOnClickListener(new ServiceClickListener(info, AppointmentsFragmentActivity.AppointmentsFragment.AppointmentCardOperations.CancelAppointment));
                    newInterval.setVisibility(View.GONE);
                    mApptStatusImage.setImageDrawable(mContext.getResources().getDrawable(2131230994));
                    txtCardTitle.setText("Pending Approval");

                    // Without a duration, a latest time gives the date plus a "starting between"
                    // time range, and no latest time gives the date alone. With a duration, the
                    // text is one short date or a short-date range. With no requested time, only
                    // the notification sentence appears.
                    if (info.requestedDateTimeOffset != null) {
                        if (!info.requiresDuration) {
                            date = longDateFormatter.format(info.requestedDateTimeOffset);
                            time = timesFormatter.format(info.requestedDateTimeOffset);
                            String latestTime;

                            if (info.latestRequestDateTimeOffset != null) {
                                latestTime = timesFormatter.format(info.latestRequestDateTimeOffset);
                                txtApptDetails.setText(String.format("%s\nstarting between\n%s - %s\n", date, time, latestTime) + "\nWe will notify you once your provider responds.");
                            } else {
                                txtApptDetails.setText(String.format("%s\n", date) + "\nWe will notify you once your provider responds.");
                            }
                        } else {
                            if (info.latestRequestDateTimeOffset == null) {
                                date = String.format("%s", shortDateFormatter.format(info.requestedDateTimeOffset));
                                txtApptDetails.setText(String.format("%s\n", date) + "\nWe will notify you once your provider responds.");
                            } else {
                                date = String.format("%s - %s", shortDateFormatter.format(info.requestedDateTimeOffset),
                                        shortDateFormatter.format(info.latestRequestDateTimeOffset));
                                txtApptDetails.setText(String.format("%s\n", date) + "\nWe will notify you once your provider responds.");
                            }
                        }
                    } else {
                        txtApptDetails.setText("We will notify you once your provider responds.");
                    }
                    break;
            }
        }
    }
}
