package com.galmezo.petpartner.adapters.FragmentPager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galmezo.petpartner.fragments.ProviderResultFragment;
import com.galmezo.petpartner.models.Place;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter manages the fragment pages used in the swipe view display of provider search
 * results in the search providers screen.
 */
public class ProviderResultsPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Place> mProviderList = new ArrayList<>();

    public ProviderResultsPagerAdapter(FragmentManager fragmentManager){
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Pager positions map directly to list indexes, and each page gets a new fragment for the
        // place at that index.
        return ProviderResultFragment.newInstance(mProviderList.get(position));
    }

    @Override
    public int getCount() {
        return mProviderList.size();
    }

    /**
     * Places are appended without checking for duplicates. The pager is not notified here, so new
     * pages appear only after notifyDataSetChanged is called.
     */
    public void addPlaces(List<Place> places) {
        mProviderList.addAll(places);
    }

    /**
     * Gets the selected provider's current position in the search results.
     * @param place The selected provider
     * @return The position of the selected provider, or -1 if it is not in the results
     */
    public int getSelectedProviderPosition(Place place) {

        if (mProviderList == null) {
            return -1;
        }

        // Matches by placeId, and the first match wins.
        for (int count = 0; count < mProviderList.size(); count++) {
            if (mProviderList.get(count).placeId == place.placeId) {
                return count;
            }
        }

        return -1;
    }
}
