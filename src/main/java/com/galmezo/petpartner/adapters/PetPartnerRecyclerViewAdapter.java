/*
 * Generic RecyclerView adapter base that places a sorted item list between an optional header row
 * at the top and an optional footer row at the bottom. Subclasses must assign mDataList before the
 * adapter is queried, and must override onCreateViewHolder and onBindViewHolder, which do nothing
 * here. getItemCount, getItemViewType and get share the hideHeader and hideFooter flags to turn
 * adapter positions into list indexes. View type 0 is the header, 1 is an item and 2 is the
 * footer. The refresh pair uses isLoading as its busy flag and reports a failed refresh in a
 * dialog on the fragment's activity or on mActivity.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import analytics.CrashLogger;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.fragments.GalmezoFragment;

import java.util.List;

public class PetPartnerRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    public boolean isLoading = false;
    boolean loadHiResImages = false;
    int screenDensity = 1;

    protected PetPartnerActivity mActivity = null;
    protected GalmezoFragment mFragment = null;

    /**
     * Null here. Every method that reads it depends on a subclass assigning it, as
     * PrescriptionsRVAdapter does in its constructor.
     */
    public SortedList<T> mDataList;

    private boolean hideFooter = false;

    /**
     * By default the header is hidden and the footer shown. Only the four-argument constructors
     * change these flags, so the two-argument constructor keeps these defaults.
     */
    private boolean hideHeader = true;

    public PetPartnerRecyclerViewAdapter( Context context, PetPartnerActivity activity, boolean forceHideHeader, boolean forceHideFooter )
    {
        mContext = context;
        mActivity = activity;
        hideHeader = forceHideHeader;
        hideFooter = forceHideFooter;

        mLayoutInflater = LayoutInflater.from(context);
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        // Any density above MEDIUM (160 dpi) counts as hi-res: 240 dpi gives true and 120 dpi
        // gives false.
        loadHiResImages = screenDensity > DisplayMetrics.DENSITY_MEDIUM ? true : false;
        if ( PetPartnerActivity.screenDiagonal > 5.0 )
        {
            loadHiResImages = true;
        }
    }


    /**
     * Takes hideHeader true and hideFooter false from the field defaults.
     */
    public PetPartnerRecyclerViewAdapter( Context context, PetPartnerActivity activity )
    {
        mContext = context;
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(context);
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        loadHiResImages = screenDensity > DisplayMetrics.DENSITY_MEDIUM ? true : false;
        if ( PetPartnerActivity.screenDiagonal > 5.0 )
        {
            loadHiResImages = true;
        }
    }

    public PetPartnerRecyclerViewAdapter( Context context, GalmezoFragment fragment, boolean forceHideHeader, boolean forceHideFooter )
    {
        mContext = context;
        mFragment = fragment;
        hideHeader = forceHideHeader;
        hideFooter = forceHideFooter;

        mLayoutInflater = LayoutInflater.from(context);
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;
        loadHiResImages = screenDensity > DisplayMetrics.DENSITY_MEDIUM;
        if ( PetPartnerActivity.screenDiagonal > 5.0 )
        {
            loadHiResImages = true;
        }
    }

    @Override
    public int getItemCount()
    {
        // Adds one row for each visible header and footer. For example, 3 items with both rows
        // shown gives a count of 5.
        int count = mDataList.size();

        if ( hideHeader == false )
        {
            count++;
        }

        if ( hideFooter == false)
        {
            count++;
        }

        return count;
    }

    /**
     * Notifies the whole data set because both the total count and the footer's presence change.
     */
    public void setHideFooter( boolean hide )
    {
        hideFooter = hide;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        // With both rows and 3 items: position 0 is the header, positions 1 to 3 are items, and
        // position 4, which equals size + 1, is the footer.
        if ( hideHeader == false && hideFooter == false )
        {
            if (position == 0)
            {
                return 0;
            }
            else if (position == mDataList.size() + 1)
            {
                return 2;
            }
            else
            {
                return 1;
            }
        }
        else if ( hideHeader == true && hideFooter == true )
        {
            // With neither row shown, every position is an item.
            return 1;
        }
        else if ( hideHeader == false && hideFooter == true )
        {
            if (position == 0)
            {
                return 0;
            }
            else {
                return 1;
            }
        }
        else
        {
            // Footer only: positions 0 to size - 1 are items, and position size (3 for 3 items) is
            // the footer.
            if (position < mDataList.size() )
            {
                return 1;
            }
            else {
                return 2;
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        HeaderViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder
    {
        FooterViewHolder(View itemView)
        {
            super(itemView);
        }

    }

    /**
     * Only passes through to RecyclerView's own handling.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {

    }

    /**
     * Maps an adapter position to an item using the same offsets as getItemViewType, and returns
     * null for header and footer positions. When a header is shown, items shift by one, so
     * position 1 reads list index 0.
     */
    public T get( int position )
    {
        if ( hideHeader == false && hideFooter == false )
        {
            if (position == 0)
            {
                return null;
            }
            else if (position == mDataList.size() + 1)
            {
                return null;
            }
            else {
                return mDataList.get(position-1);
            }
        }
        else if ( hideHeader == true && hideFooter == true )
        {
            return mDataList.get( position );
        }
        else if ( hideHeader == false && hideFooter == true )
        {
            if (position == 0)
            {
                return null;
            }
            else {
                return mDataList.get(position-1);
            }
        }
        else
        {
            if (position >= mDataList.size() )
            {
                return null;
            }
            else {
                return mDataList.get(position);
            }
        }
        
    }

    /**
     * Returns the index SortedList assigns to the item, which does not include any header offset.
     */
    public int add( T item )
    {
        return mDataList.add( item );
    }

    /**
     * Clears and refills the list, then notifies every row so the header and footer redraw too.
     */
    public void replaceAll( List<T> items )
    {
        mDataList.clear();
        mDataList.addAll( items );
        notifyDataSetChanged();
    }

    public void addAll( List<T> items )
    {
        // Batching lets SortedList merge the per-item change callbacks. Any exception is logged
        // through CrashLogger with its message and is not rethrown.
        try
        {
            mDataList.beginBatchedUpdates();
            for ( T item : items )
            {
                mDataList.add( item );
            }
            mDataList.endBatchedUpdates();
        }
        catch( Exception e )
        {
            CrashLogger.error( getClass(), e.getMessage() );
        }

    }

    public boolean remove( T item )
    {
        return mDataList.remove( item );
    }

    public T removeItemAt( int i )
    {
        // After SortedList removes the item, row i and every row after it are redrawn so bound
        // positions stay current.
        T tmpItem = mDataList.removeItemAt( i );
        notifyItemChanged( i );
        notifyItemRangeChanged(i, mDataList.size());

        return tmpItem;
    }

    public void clear()
    {
        // Removing from the end inside a single batch lets SortedList combine the removals into
        // batched notifications.
        mDataList.beginBatchedUpdates();
        while (mDataList.size() > 0) {
            mDataList.removeItemAt(mDataList.size() - 1);
        }
        mDataList.endBatchedUpdates();
    }

    /**
     * Returns false if isLoading is already set. Unlike the array adapter, it shows no spinner and
     * does not notify.
     */
    public boolean StartListRefresh( )
    {
        if ( isLoading == true )
        {
            return false;
        }

        isLoading = true;

        return true;
    }

    public void ListRefreshComplete()
    {
        ListRefreshComplete(true);
    }


    /**
     * Clears isLoading and shows an error dialog only when success is false. The activity branch
     * is skipped if the activity is finishing.
     */
    public void ListRefreshComplete(boolean success )
    {
        isLoading = false;

        if ( mFragment != null && mFragment.getActivity() != null )
        {
            if ( success == false )
            {
                AlertDialog.Builder b = new AlertDialog.Builder(mFragment.getActivity());
                b.setTitle("Problem communicating with server");
                b.setMessage("Please try refreshing again in a moment");
                b.setPositiveButton("Ok", null);
                b.show();
            }
        }
        else if ( mActivity!= null && !mActivity.isFinishing() )
        {
            if ( success == false )
            {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle("Problem communicating with server");
                b.setMessage("Please try refreshing again in a moment");
                b.setPositiveButton("Ok", null);
                b.show();
            }
        }
    }


}
