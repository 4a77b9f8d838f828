/*
 * Holds the user's providers in a SortedList whose callback keeps the list ordered and passes
 * inserts, removals, moves and changes on to this adapter. Rows of the instructions view type get
 * a ProviderInstructionsViewHolder with nothing bound to it. Every other row gets a
 * ProviderViewHolder filled from the Place at that position. The inflater, context, fragment and
 * the view type for each position come from the base class.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.fragments.ProvidersFragmentActivity;
import com.galmezo.petpartner.models.Place;
import com.galmezo.petpartner.viewholders.ProviderInstructionsViewHolder;
import com.galmezo.petpartner.viewholders.ProviderViewHolder;

/**
 * Recyclerview adapter that manages the list of providers displayed in the providers
 * screen of the app.
 */
public class ProvidersRVAdapter extends PetPartnerRecyclerViewAdapter<Place> {

    /**
     * View type for the instructions row; both onCreateViewHolder and onBindViewHolder branch on
     * it.
     */
    private static final int PROVIDER_INSTRUCTIONS = 2;

    private ProvidersFragmentActivity.ProvidersFragment mParentFragment = null;

    private boolean hideHoldToDelete = false;

    public ProvidersRVAdapter(Context context, ProvidersFragmentActivity.ProvidersFragment fragment,
                              boolean hideHoldToDelete) {
        super(context, fragment, true, hideHoldToDelete);

        mParentFragment = fragment;

        this.hideHoldToDelete = hideHoldToDelete;

        // SortedListAdapterCallback reports each change in the list to this adapter, so edits to
        // mDataList update the RecyclerView without separate notify calls.
        mDataList = new SortedList<>(Place.class, new SortedListAdapterCallback<Place>(this) {

            @Override
            public int compare(Place item1, Place item2) {
                if (item1.isNotaPlace && !item2.isNotaPlace) {
                    return 1;
                } else if (!item1.isNotaPlace && item2.isNotaPlace) {
                    return -1;
                } else if (item1.isNotaPlace && item2.isNotaPlace) {
                    return item1.name.compareToIgnoreCase(item2.name);
                } else if (item1.isClaimed && !item2.isClaimed) {
                    return -1;
                } else if (!item1.isClaimed && item2.isClaimed) {
                    return 1;
                } else if (item1.isClaimed && item2.isClaimed) {
                    return item1.name.compareToIgnoreCase(item2.name);
                } else {
                    return item1.name.compareToIgnoreCase(item2.name);
                }
            }

            @Override
            public boolean areContentsTheSame(Place oldItem, Place newItem) {
                if (oldItem.modifiedDateTime.equals(newItem.modifiedDateTime)) {
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public boolean areItemsTheSame(Place item1, Place item2) {
                // Two Place objects count as the same entry when their place ids match, whatever
                // their other fields hold.
                return item1.placeId == item2.placeId;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder rowViewHolder = null;

        if (viewType == PROVIDER_INSTRUCTIONS) {
            View theRowView = mLayoutInflater.inflate(R.layout.providerinstructionslayout, parent, false);
            rowViewHolder = new ProviderInstructionsViewHolder(mContext, mFragment, mParentFragment, theRowView);
        } else {
            View theRowView = mLayoutInflater.inflate(R.layout.provideritemrowlayout, parent, false);
            rowViewHolder = new ProviderViewHolder(mContext, mParentFragment, theRowView, hideHoldToDelete);
        }

        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Instructions rows carry no Place data, so nothing is bound to them.
        if (getItemViewType(position) == PROVIDER_INSTRUCTIONS) {
            //nothing for this viewholder
            return;
        }

        Place itemData = get(position);

        ((ProviderViewHolder)holder).initializeUI(itemData);
    }
}
