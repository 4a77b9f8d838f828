/*
 * Binds a list of lab panels to rows that show each panel's description, the entered date
 * formatted for the device locale, and the place or resource name, and reports row taps to a
 * listener. The constructor stores the given list by reference. getItemCount and binding read its
 * current contents, so callers must notify the adapter after changing that list.
 */
package com.galmezo.petpartner.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmezo.petpartner.DateTimeUtils;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.fragments.LabPanelFragment;
import com.galmezo.petpartner.models.LabPanel;
import com.galmezo.petpartner.utilities.StringUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LabPanel} and makes a call to the
 * specified {@link LabPanelFragment.OnLabPanelFragmentInteractionListener}.
 *
 */
public class LabPanelRecyclerViewAdapter extends RecyclerView.Adapter<LabPanelRecyclerViewAdapter.LabPanelViewHolder>
{
    // ===========================================================
    // Fields
    // ===========================================================

    private final List<LabPanel> mValues;
    private RelatedObjectLoader mDatabaseHelper = null;
    private final LabPanelFragment.OnLabPanelFragmentInteractionListener mListener;
    private final SimpleDateFormat dateFormat;

    // ===========================================================
    // Constructors
    // ===========================================================
    public LabPanelRecyclerViewAdapter(List<LabPanel> items, RelatedObjectLoader dbAdapter, LabPanelFragment.OnLabPanelFragmentInteractionListener listener)
    {
        mValues = items;
        mDatabaseHelper = dbAdapter;
        mListener = listener;
        // The formatter is built once and reused for every row. Its pattern gives a short month
        // name, the day and a four-digit year in the device's default locale.
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }

    // ===========================================================
    // Methods from SuperClass
    // ===========================================================

    @Override
    public LabPanelViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Every row uses the same layout, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131492947, parent, false);
        return new LabPanelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LabPanelViewHolder holder, int position)
    {
        // The holder keeps the bound panel so the click listener and toString can read it.
        holder.mItem = mValues.get(position);
        holder.mTitleView.setText(holder.mItem.getDescription());

        // The date line is shown only when an entered date-time exists. In that case the string
        // from getEnteredDate is parsed by DateTimeUtils and reformatted with dateFormat.
        if (holder.mItem.getEnteredDateTime() != null)
        {
            Date takenDate = DateTimeUtils.convertStringToDate(holder.mItem.getEnteredDate());
            String date = dateFormat.format(takenDate);

            holder.mPlaceNameView.setText(String.format("%s", date));
            holder.mPlaceNameView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mPlaceNameView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind. It reads holder.mItem at click time, so it reports
        // the panel bound at that moment. It does nothing when no listener was supplied.
        holder.mView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (null != mListener)
                {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onLabPanelListInteraction(holder.mItem);
                }
            }
        });

        // The detail line prefers the place name, then the resource name, and is hidden when
        // neither exists.
        if (holder.mItem.getPlace() != null)
        {
            holder.mContentView.setText(holder.mItem.getPlace().getName());
            holder.mContentView.setVisibility(View.VISIBLE);
        }
        else if (!StringUtility.isNullOrEmpty(holder.mItem.getResourceName()))
        {
            holder.mContentView.setText(holder.mItem.getResourceName());
            holder.mContentView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.mContentView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount()
    {
        return mValues.size();
    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================
    public class LabPanelViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mTitleView;
        public final TextView mContentView;
        public final TextView mPlaceNameView;
        public LabPanel mItem;

        public LabPanelViewHolder(View view)
        {
            super(view);
            mView = view;
            mTitleView = (TextView) view.findViewById(R.id.labPanelTitle);
            mContentView = (TextView) view.findViewById(R.id.labPanelDetails);
            mPlaceNameView = (TextView) view.findViewById(R.id.labDate);
        }

        @Override
        public String toString()
        {
            // Appends the detail text so a holder can be told apart in logs.
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
}
