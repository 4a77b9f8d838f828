/*
 * Base ArrayAdapter that stores display-dependent settings and runs a refresh cycle for list
 * screens. The constructor reads the screen density and the static
 * PetPartnerActivity.SCREEN_SIZE_INCHES to set loadHiResImages, and it creates an ImageLoader for
 * subclasses to use. Callers pair StartListRefresh with ListRefreshComplete. The first shows a
 * progress spinner and sets isLoading, and the second clears both and reports a failure in a
 * dialog. The spinner and dialog go to the fragment's activity when mFragment is attached, and to
 * mActivity otherwise.
 */
package com.galmezo.petpartner.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.galmezo.petpartner.ImageLoader;
import com.galmezo.petpartner.activities.PetPartnerActivity;
import com.galmezo.petpartner.fragments.GalmezoFragment;

import java.util.List;

public class PetPartnerArrayAdapter<T> extends ArrayAdapter<T>
{
    protected Context appContext;
    protected LayoutInflater mInflater;
    public ImageLoader imageLoader;
    public boolean isLoading = false;

    protected GalmezoFragment mFragment = null;
    /**
     * Guard for StartListRefresh. It is set there and cleared only at the end of
     * ListRefreshComplete, so a second start before completion is refused.
     */
    private boolean mRefreshInProgress = false;
    boolean loadHiResImages = false;
    int screenDensity = 1;

    protected PetPartnerActivity mActivity = null;

    public PetPartnerArrayAdapter(Context context, int resourceId, List<T> objects,PetPartnerActivity activity)
    {
        super(context, resourceId, objects);
        appContext = context;
        mActivity = activity;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);



        // Density mapping: HIGH and XHIGH give hi-res images. LOW, MEDIUM and any other value,
        // such as an XXHIGH screen, fall to false here.
        screenDensity = context.getResources().getDisplayMetrics().densityDpi;

        switch (screenDensity)
        {
            case DisplayMetrics.DENSITY_LOW:
                loadHiResImages = false;
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                loadHiResImages = true;
                break;

            case DisplayMetrics.DENSITY_HIGH:
                loadHiResImages = true;
                break;

            case DisplayMetrics.DENSITY_MEDIUM:
                loadHiResImages = false;
                break;

            default:
                loadHiResImages = false;
        }


        // A diagonal above 5 inches forces hi-res whatever the density, so a 7-inch MEDIUM-density
        // screen still gets true.
        if ( PetPartnerActivity.SCREEN_SIZE_INCHES > 5.0 )
        {
            loadHiResImages = true;
        }
    }

    /**
     * Returns false and changes nothing if a refresh is already running. Otherwise it marks the
     * refresh as running, shows the indeterminate spinner and notifies the list so rows can react
     * to isLoading.
     */
    public boolean StartListRefresh( )
    {
        if ( mRefreshInProgress == true )
        {
            return false;
        }

        mRefreshInProgress = true;

        if ( mFragment != null && mFragment.getActivity() != null )
        {
            mFragment.getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);

        }
        else if ( mActivity != null )
        {
            mActivity.setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        }
        isLoading = true;
        notifyDataSetChanged();

        return true;
    }

    /**
     * Treats the refresh as successful, so no error dialog appears.
     */
    public void ListRefreshComplete()
    {
        ListRefreshComplete(true);
    }


    public void ListRefreshComplete(boolean success )
    {
        isLoading = false;
        notifyDataSetChanged();

        if ( mFragment != null && mFragment.getActivity() != null )
        {
            mFragment.getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);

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
            mActivity.setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            if ( success == false )
            {
                AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
                b.setTitle("Problem communicating with server");
                b.setMessage("Please try refreshing again in a moment");
                b.setPositiveButton("Ok", null);
                b.show();
            }
        }

        mRefreshInProgress = false;
    }
}
