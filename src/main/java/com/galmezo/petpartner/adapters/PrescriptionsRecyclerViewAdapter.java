/*
 * Simpler RecyclerView adapter that shows a caller-supplied list of prescriptions as cards and
 * passes taps to a fragment listener. Positions map directly to list indexes, with no header,
 * footer or sorting, and the list is held by reference. Each bind fills in the name, expiry date,
 * instructions and place name, then installs a click listener that passes the bound item back.
 */
package com.galmezo.petpartner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.fragments.PrescriptionsFragment;
import com.galmezo.petpartner.models.Prescription;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that displays {@link Prescription} items and makes a call to the
 * specified {@link PrescriptionsFragment.OnPrescriptionListInteractionListener}.
 */
public class PrescriptionsRecyclerViewAdapter extends RecyclerView.Adapter<PrescriptionsRecyclerViewAdapter.ViewHolder> {

    private final List<Prescription> mValues;
    private final PrescriptionsFragment.OnPrescriptionListInteractionListener mListener;
    /**
     * Uses the device's default locale, so month names follow the user's language.
     */
    private SimpleDateFormat dateFormat;

    public PrescriptionsRecyclerViewAdapter(List<Prescription> items, PrescriptionsFragment.OnPrescriptionListInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_prescription2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Prescription prescription = mValues.get(position);
        // A null list entry returns before touching the holder, so the card keeps whatever it last
        // showed and its click listener is not replaced.
        if ( prescription == null )
        {
            return;
        }

        holder.mItem = prescription;
        holder.mPrescriptionName.setText(prescription.description);
        // A missing expiry date or place is shown as empty text, so the card does not keep stale
        // text for that field.
        holder.mPrescriptionDate.setText(prescription.expirationDate != null ? dateFormat.format(prescription.expirationDate) : "");
        holder.mPrescriptionInstructions.setText(prescription.instructions);
        holder.mPrescriptionPlace.setText( prescription.place != null ? prescription.place.name : "");

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads holder.mItem at click time, so the listener reports the item bound most
                // recently. With a null listener, taps do nothing.
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onPrescriptionListInteraction(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mPrescriptionName;
        public final TextView mPrescriptionDate;
        public final TextView mPrescriptionInstructions;
        public final TextView mPrescriptionPlace;
        public Prescription mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mPrescriptionName = (TextView) view.findViewById(R.id.cardPrescriptionName);
            mPrescriptionDate = (TextView) view.findViewById(R.id.cardPrescriptionDate);
            mPrescriptionInstructions = (TextView) view.findViewById(R.id.cardPrescriptionInstructions);
            mPrescriptionPlace = (TextView) view.findViewById(R.id.cardPrescriptionPlace);
        }

        /**
         * Adds the displayed date text to the default description, which helps identify the holder
         * in logs.
         */
        @Override
        public String toString() {
            return super.toString() + " '" + mPrescriptionDate.getText() + "'";
        }
    }
}
