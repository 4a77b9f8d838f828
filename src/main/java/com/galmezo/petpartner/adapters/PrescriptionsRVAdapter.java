/*
 * Prescription list for a PrescriptionsActivity, built on PetPartnerRecyclerViewAdapter with the
 * header row shown and the footer hidden. The constructor sets mDataList to a SortedList that
 * orders by issued date, newest first, and sends change notifications to this adapter.
 * onCreateViewHolder and onBindViewHolder follow the base view types. Position 0 gets a static
 * header view, and every other position gets a prescription card bound through bindTo. Tapping a
 * card opens RequestAppointmentActivity for that prescription unless refill requests are
 * disallowed.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.activities.PrescriptionsActivity;
import com.galmezo.petpartner.activities.RequestAppointmentActivity;
import com.galmezo.petpartner.models.Prescription;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PrescriptionsRVAdapter extends PetPartnerRecyclerViewAdapter<Prescription>
{

    /**
     * Formats expiry dates as abbreviated month, day and year, always in the US locale.
     */
    private SimpleDateFormat dateFormatter = null;

    public PrescriptionsRVAdapter( Context context, PrescriptionsActivity activity )
    {
        // The false, true arguments show the header and hide the footer, so item positions are
        // offset by one.
        super( context, activity, false, true );
        dateFormatter = new SimpleDateFormat("MMM d, yyyy", Locale.US);

        mDataList = new SortedList<>(Prescription.class, new SortedListAdapterCallback<Prescription>(this) {
            @Override
            public int compare(Prescription post1, Prescription post2) {

                // Sorts in descending order of issuedDate: a later date returns -1 and sorts
                // first. A null item or null date compares as equal.
                if (post1 == null || post2 == null) return 0;
                if (post1.issuedDate == null || post2.issuedDate == null ) return 0;
                if (post1.issuedDate.getTime() > post2.issuedDate.getTime()) {
                    return -1;
                }
                if (post1.issuedDate.getTime() < post2.issuedDate.getTime()) {
                    return 1;
                }
                return 0;
            }

            // Decides whether a matched item's row needs redrawing. Only description is compared,
            // so a change to other fields alone is not reported as a content change.
            @Override
            public boolean areContentsTheSame(Prescription oldPost, Prescription newPost) {
                // return whether the items' visual representations are the same or not.
                return oldPost.description.equals(newPost.description);
            }

            // SortedList uses prescriptionId as identity, so an added prescription with an
            // existing id is treated as the same item rather than a new row.
            @Override
            public boolean areItemsTheSame(Prescription post1, Prescription post2) {
                return post1.prescriptionId == post2.prescriptionId;
            }
        });
    }

    public class PrescriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView txtDescription;
        TextView txtInstructions;
        TextView txtResourceName;
        TextView txtExpirationDate;
        TextView txtAllowRefills;

        /**
         * Set on each bind and read by onClick, so a click acts on the prescription currently
         * shown.
         */
        Prescription mPrescription;

        PrescriptionViewHolder(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);

            txtDescription = (TextView) itemView.findViewById(R.id.prescription_description);
            txtInstructions = (TextView) itemView.findViewById(R.id.prescription_instructions);
            txtResourceName = (TextView) itemView.findViewById(R.id.prescription_resource_name);
            txtExpirationDate = (TextView) itemView.findViewById(R.id.prescription_expiration_date);
            txtAllowRefills= (TextView) itemView.findViewById(R.id.prescription_allow_refills);
        }

        @Override
        public void onClick(View view)
        {

            // Nothing happens without a bound prescription and its place, because the intent needs
            // the place id.
            if ( mPrescription == null || mPrescription.place == null )
            {
                return;
            }

            if ( mPrescription.doNotAllowRefillRequests )
            {
                return;
            }

            // Opens the request screen in rebooking mode with request code 1 through mActivity, so
            // the result returns to the hosting activity.
            Intent intent = new Intent( mContext, RequestAppointmentActivity.class );
            intent.putExtra( "prescriptionId", mPrescription.prescriptionId );
            intent.putExtra( "placeId", mPrescription.place.placeId );
            intent.putExtra( "isRebooking", true );

            mActivity.startActivityForResult(intent, 1);
        }


        /**
         * A null prescription sets mPrescription to null and returns, leaving the views with their
         * previous text. Each optional field hides its view when empty; for example, missing
         * instructions set that view to GONE so the card collapses around it.
         */
        public void bindTo( Prescription prescription )
        {
            mPrescription = prescription;

            if ( prescription == null )
            {
                return;
            }

            txtDescription.setText( prescription.description );

            if (TextUtils.isEmpty( prescription.instructions ) == false )
            {
                txtInstructions.setText( prescription.instructions );
                txtInstructions.setVisibility( View.VISIBLE );
            }
            else
            {
                txtInstructions.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty( prescription.providerName ) == false )
            {
                txtResourceName.setText( prescription.providerName );
                txtResourceName.setVisibility( View.VISIBLE );
            }
            else
            {
                txtResourceName.setVisibility( View.GONE );
            }

            if (TextUtils.isEmpty( prescription.providerName ) == false )
            {
                txtResourceName.setText( prescription.providerName );
                txtResourceName.setVisibility( View.VISIBLE );
            }
            else
            {
                txtResourceName.setVisibility( View.GONE );
            }

            if (prescription.expirationDate != null )
            {
                txtExpirationDate.setText( "Expires: " + dateFormatter.format(prescription.expirationDate));
                txtExpirationDate.setVisibility( View.VISIBLE );
            }
            else
            {
                txtExpirationDate.setVisibility(View.GONE);
            }

            // The refill notice appears only when refill requests are disallowed, which matches
            // the onClick check that ignores taps in that case.
            if ( prescription.doNotAllowRefillRequests == false ) {
                txtAllowRefills.setVisibility(View.GONE);
            }
            else
            {
                txtAllowRefills.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder = null;

        // Type 0 inflates the prescriptions footer layout but wraps it as the header holder. Type
        // 2 wraps the same layout as a footer, and any other type gets a card.
        switch ( viewType )
        {
            case 0:
            {
                View v = mLayoutInflater.inflate(R.layout.list_footer_prescriptions, parent, false);
                viewHolder = new HeaderViewHolder(v);
            }
            break;

            default:
            {
                View itemRow = mLayoutInflater.inflate(R.layout.card_prescription, parent, false);
                viewHolder = new PrescriptionViewHolder(itemRow);
            }
            break;

            case 2: {
                View v = mLayoutInflater.inflate(R.layout.list_footer_prescriptions, parent, false);
                viewHolder = new PetPartnerRecyclerViewAdapter.FooterViewHolder(v);
            }
            break;
        }

        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Header and footer rows have nothing to bind. Item rows take their prescription from get,
        // which subtracts the header offset.
        if ( getItemViewType(position) == 0 )
        {
            return;
        }
        else if ( getItemViewType(position) == 2 )
        {
            return;
        }
        else
        {
            Prescription prescription = get(position);
            PrescriptionViewHolder viewHolder = (PrescriptionViewHolder) holder;
            viewHolder.bindTo( prescription );
        }
    }
}
