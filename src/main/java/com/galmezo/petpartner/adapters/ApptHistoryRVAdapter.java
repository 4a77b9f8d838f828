/*
 * Lists a user's past appointments in a RecyclerView, newest confirmed date first, with one extra
 * row at adapter position 0 that holds no appointment. The constructor replaces the inherited
 * mDataList with a SortedList whose callback orders the items and forwards its change events to
 * this adapter. get() and getItemViewType() shift every data row down by one to make room for the
 * row at position 0. onCreateViewHolder picks a layout from the view type, onBindViewHolder skips
 * the position-0 row and hands each appointment to ApptHistoryViewHolder.bindTo, and tapping a row
 * starts rebooking through the hosting activity.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.ApptHistoryActivity;
import com.galmezo.petpartner.activities.RequestAppointmentActivity;
import com.galmezo.petpartner.models.Appointment;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ApptHistoryRVAdapter extends PetPartnerRecyclerViewAdapter<Appointment> {

    private SimpleDateFormat dateFormatter =  null;

    public ApptHistoryRVAdapter(Context context, ApptHistoryActivity activity) {

        super(context, activity);


        // The pattern gives an abbreviated month, a day with no leading zero and a four-digit
        // year; Locale.US keeps the month names in English whatever the device language is, and
        // every view holder's bindTo shares this one formatter.
        dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.US);

        // Newest confirmed appointments first
        this.mDataList = new SortedList<>(Appointment.class, new SortedListAdapterCallback<Appointment>(this) {
            // Sorts by confirmedDateTimeOffset in milliseconds, descending: with a at 1000 and b
            // at 2000, a is smaller, so 1 is returned and b sorts ahead of a. A null appointment
            // or null date returns 0 against anything, so that item's place is not set by date.
            @Override
            public int compare(final Appointment a, final Appointment b) {
                if (a == null || b == null) return 0;
                if (a.confirmedDateTimeOffset == null || b.confirmedDateTimeOffset == null) return 0;

                if (a.confirmedDateTimeOffset.getTime() > b.confirmedDateTimeOffset.getTime()) return -1;
                if (a.confirmedDateTimeOffset.getTime() < b.confirmedDateTimeOffset.getTime()) return 1;
                return 0;
            }

            // SortedList asks this only for items already judged to be the same appointment; an
            // equal modifiedDateTime means the row is not redrawn, and a different one dispatches
            // a change to the adapter.
            @Override
            public boolean areContentsTheSame(final Appointment oldPartner, final Appointment newPartner) {
                return oldPartner.modifiedDateTime.equals(newPartner.modifiedDateTime);
            }

            // Matching ids let SortedList treat a re-added appointment as a replacement of its
            // existing entry rather than as a second row.
            @Override
            public boolean areItemsTheSame(final Appointment item1, final Appointment item2) {
                // here we're only checking if we're talking about the same appointments (not the state of these appointments)
                return item1.appointmentId == item2.appointmentId;
            }

        });
    }

    /**
     * Maps adapter positions onto the sorted data: position 0 is the loading row and yields null,
     * and position n returns sorted item n-1, so position 1 is the newest appointment.
     */
    @Override
    public Appointment get(int position) {
        if (position == 0) {
            return null; // Footer view holder
        }
        return mDataList.get(position - 1);
    }

    /**
     * Type 2 inflates item_loading into a FooterViewHolder, type 0 wraps a layout given by its raw
     * resource id, and every other type inflates item_appt_history; types 0 and 1 both get an
     * ApptHistoryViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        switch (viewType) {
            case 0:
                View headerView = mLayoutInflater.inflate(2131493058, parent, false);
                //noinspection UnnecessaryLocalVariable
                RecyclerView.ViewHolder headerViewHolder = new ApptHistoryRVAdapter.ApptHistoryViewHolder(headerView);
                return headerViewHolder;
            case 2:
                View footerView = mLayoutInflater.inflate(R.layout.item_loading, parent, false);
                //noinspection UnnecessaryLocalVariable
                RecyclerView.ViewHolder footerViewHolder = new FooterViewHolder(footerView);
                return footerViewHolder;
            default:
                View v = mLayoutInflater.inflate(R.layout.item_appt_history, parent, false);
                //noinspection UnnecessaryLocalVariable
                RecyclerView.ViewHolder viewHolder = new ApptHistoryRVAdapter.ApptHistoryViewHolder(v);
                return viewHolder;
        }
    }

    /**
     * The type-2 row holds no data and is left as inflated; every other position goes through get,
     * which already subtracts the leading row, and the cast holds because onCreateViewHolder built
     * an ApptHistoryViewHolder for those types.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        switch (itemType) {
            case 2:
                return;
            default:
                Appointment appointment = get(position);
                ((ApptHistoryViewHolder) holder).bindTo(appointment);
                break;
        }
    }

    /**
     * Only position 0 is type 2; every data row is type 1, so all appointments use
     * onCreateViewHolder's default branch.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0)
            return 2;

        return 1;
    }

    /**
     * Each holder is its own click listener and keeps the bound appointment in mAppointment, so
     * onClick reads the ids of whatever row the holder shows at that moment.
     */
    public class ApptHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Appointment mAppointment;
        CircularImageView animalProfileImage;
        TextView txtPetName;
        TextView txtPlaceName;
        TextView txtUserNotes;
        TextView txtDescription;
        TextView txtConfirmedDate;

        ApptHistoryViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            txtDescription = (TextView) v.findViewById(R.id.txt_description);
            txtPetName = (TextView) v.findViewById(R.id.txt_pet_name);
            txtPlaceName = (TextView) v.findViewById(R.id.txt_place_name);
            txtConfirmedDate = (TextView) v.findViewById(R.id.txt_confirmed_date);
            txtUserNotes = (TextView) v.findViewById(R.id.txt_user_notes);
            animalProfileImage = (CircularImageView) v.findViewById(R.id.iv_pet_profile_image);

        }

        @Override
        public void onClick(View view) {

            // Rebooking needs both the appointment and its place, because the place id goes into
            // the intent; without them the user only gets the toast.
            if (this.mAppointment != null && this.mAppointment.place != null ) {
                Intent requestAppt = new Intent(ApptHistoryRVAdapter.this.mContext, RequestAppointmentActivity.class);

                requestAppt.putExtra("appointmentId", this.mAppointment.appointmentId);
                requestAppt.putExtra("placeId", this.mAppointment.place.placeId);
                requestAppt.putExtra("isRebooking", true );

                // Started through the host activity rather than the context, so a result can come
                // back to that activity under request code 1.
                ApptHistoryRVAdapter.this.mActivity.startActivityForResult(requestAppt, 1);
            }
            else {
                Toast.makeText(ApptHistoryRVAdapter.this.mContext, "Cannot rebook this appointment, please try again from the Provider screen", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Text and visibility are set on every path because holders are recycled and would
         * otherwise keep the previous appointment's image, name or notes.
         */
        public void bindTo(Appointment appt) {

            this.mAppointment = appt;
            // Get the animal for this appt
            if (appt.animal != null && appt.animal.image != null && !TextUtils.isEmpty(appt.animal.image.thumbnailURL)) {

                String thumbnailURL = appt.animal.image.thumbnailURL;
                if (thumbnailURL != null && thumbnailURL.length() > 0) { // If there's an image url, display it
                    // Picasso loads the thumbnail asynchronously into the round image view, and
                    // the name is hidden because the picture stands in for it.
                    Picasso.with(ApptHistoryRVAdapter.this.mContext).load(thumbnailURL).into(animalProfileImage);
                    animalProfileImage.setVisibility(View.VISIBLE);
                    txtPetName.setVisibility(View.GONE);
                } else { // If there's no image display the first name as the title
                    animalProfileImage.setVisibility(View.GONE);
                    txtPetName.setVisibility(View.VISIBLE);
                    txtPetName.setText(appt.animal.firstName);
                }
            }
            else {
                // Without a usable thumbnail, the pet's first name is shown instead, or neither
                // when the appointment has no animal.
                animalProfileImage.setVisibility(View.GONE);
                if (appt.animal != null) {
                    txtPetName.setVisibility(View.VISIBLE);
                    txtPetName.setText(appt.animal.firstName);
                } else {
                    txtPetName.setVisibility(View.GONE);
                }
            }
            // Setting an empty string instead of skipping setText clears a place name left over
            // from a recycled row.
            if (appt.place != null)
                txtPlaceName.setText(appt.place.name);
            else
                txtPlaceName.setText("");

            // TextUtils.isEmpty treats null and "" alike, and GONE collapses the row so the layout
            // leaves no blank line.
            if (!TextUtils.isEmpty(appt.appointmentType)) {
                txtDescription.setText(appt.appointmentType);
                txtDescription.setVisibility(View.VISIBLE);
            }
            else {
                txtDescription.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(appt.userNotes)) {
                txtUserNotes.setText(appt.userNotes);
                txtUserNotes.setVisibility(View.VISIBLE);
            }
            else {
                txtUserNotes.setVisibility(View.GONE);
            }

            // A missing confirmed date leaves the field blank rather than keeping the previous
            // row's date.
            if (appt.confirmedDateTimeOffset != null)
                txtConfirmedDate.setText(dateFormatter.format(appt.confirmedDateTimeOffset));
            else
                txtConfirmedDate.setText("");
        }
    }
}
