/*
 * Supplies the two pages of the loyalty screen: Rewards at position 0 and History at position 1.
 * Each page is a LoyaltyViewPagerContainerFragment built from the same loyalty data and place
 * name. getItem keeps a reference to each fragment it creates, so updateFragmentData can push
 * fresh data into pages that already exist and then ask the pager to refresh. getPageTitle also
 * reports a page-open analytics event whenever the tracker has an instance.
 */
package com.galmezo.petpartner.adapters.FragmentPager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

import androidx.legacy.app.FragmentPagerAdapter;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.fragments.LoyaltyViewPagerContainerFragment;
import com.galmezo.petpartner.utilities.PrinoTecAnalyticsTracker;

/**
 * This adapter is used to manage the fragments pages used in the Loyalty program feature.
 */
public class LoyaltyPagerAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private Context mContext;
    private final String mPlaceName;
    private UserLoyaltyDataResponse mUserLoyaltyData;

    /**
     * Only getItem sets these, so each stays null until the pager has asked for that page;
     * updateFragmentData checks for null before using them.
     */
    private LoyaltyViewPagerContainerFragment mRewardFragment;
    private LoyaltyViewPagerContainerFragment mHistoryFragment;


    public LoyaltyPagerAdapter(Context context, FragmentManager manager, UserLoyaltyDataResponse userLoyaltyData,
                               String placeName) {
        super(manager);
        this.mContext = context;
        fragmentManager = manager;
        mUserLoyaltyData = userLoyaltyData;
        mPlaceName = placeName;
    }

    /**
     * The new data is stored first, so any page getItem creates later is built from it; after
     * that, the pages that already exist are updated.
     */
    public void updateFragmentData(UserLoyaltyDataResponse userLoyaltyData) {

        mUserLoyaltyData = userLoyaltyData;

        if (mHistoryFragment != null) {
            mHistoryFragment.update(mUserLoyaltyData);
        }

        if (mRewardFragment != null) {
            mRewardFragment.update(mUserLoyaltyData);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment gets a one-based page number: 1 for Rewards at position 0 and 2 for History
        // at position 1.
        LoyaltyViewPagerContainerFragment fragment = LoyaltyViewPagerContainerFragment.newInstance(
                position + 1, mUserLoyaltyData, mPlaceName);

        switch (position) {
            case 0:
                mRewardFragment = (LoyaltyViewPagerContainerFragment)fragment;
                break;

            case 1:
                mHistoryFragment = (LoyaltyViewPagerContainerFragment)fragment;
                break;

            default:
                break;
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Positions other than 0 and 1 get an empty title, and that empty string is still sent as
        // the analytics label.
        String title = "";

        switch (position) {

            case 0:
                title = "Rewards";
                break;

            case 1:
                title = "History";
                break;

            default:
                break;
        }

        if (PrinoTecAnalyticsTracker.hasInstance()) {
            PrinoTecAnalyticsTracker.send(mContext, mContext.getString(R.string.GA_ANALYTICS_CATEGORY_LOYALTY), mContext.getString(R.string.GA_ANALYTICS_ACTION_OPEN_PAGE),
                    title);
        }

        return title;
    }

}
