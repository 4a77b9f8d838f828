/*
 * Hosts one page of a loyalty pager on the platform Fragment API. The section number passed to
 * newInstance picks a rewards view (1), a history view (2) or an "Unknown" label for any other
 * value. onCreateView builds the chosen view from the loyalty data and place name kept in the
 * arguments. updateLoyaltyData later refreshes whichever view that page built.
 */
package com.galmezo.petpartner.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.data.models.UserLoyaltyDataResponse;
import com.galmezo.petpartner.data.models.UserLoyaltyExpiringPointsDataResponse;
import com.galmezo.petpartner.views.LoyaltyHistoryView;
import com.galmezo.petpartner.views.LoyaltyRewardsView;

import java.util.List;

/**
 * A fragment that shows either the loyalty rewards or the loyalty history,
 * depending on its section number.
 */
public class LoyaltyViewPagerContainerFragment extends Fragment {

    /**
     * Overwritten from the arguments in onCreateView; the 0 here is not read as a section.
     */
    private int sectionNumber = 0;
    private UserLoyaltyDataResponse userLoyaltyData;
    private String placeName;
    LoyaltyRewardsView rewardsView;
    LoyaltyHistoryView historyView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LoyaltyViewPagerContainerFragment() {
    }

    /**
     * This is the platform android.app.Fragment, not the AndroidX base used by GalmezoFragment.
     * newInstance always sets arguments, which onCreateView relies on.
     */
    public static LoyaltyViewPagerContainerFragment newInstance(int sectionNumber, UserLoyaltyDataResponse userLoyaltyData, String placeName) {
        LoyaltyViewPagerContainerFragment fragment = new LoyaltyViewPagerContainerFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("place_name", placeName);
        args.putParcelable("user_loyalty_data_response", userLoyaltyData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the view built for this page is set, so the historyView check decides the branch: a
     * rewards page takes the new data and expiring points, while the history refresh takes no
     * arguments. Must be called after onCreateView.
     */
    public void updateLoyaltyData(UserLoyaltyDataResponse data, List<UserLoyaltyExpiringPointsDataResponse> expiringPoints) {
        if (historyView != null) {
            historyView.refresh();
        } else {
            rewardsView.refreshRewards(data, expiringPoints);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        Bundle bundle = this.getArguments();
        // Reads -1 when the key is missing, which falls to the default branch below.
        sectionNumber = bundle.getInt("section_number", -1);
        this.userLoyaltyData = bundle.getParcelable("user_loyalty_data_response");
        this.placeName = bundle.getString("place_name");
        rootView = inflater.inflate(R.layout.fragment_loyalty, container, false);
        ViewGroup vg = rootView.findViewById(R.id.loyalty_container);
        TextView textView = rootView.findViewById(R.id.section_label);
        switch (this.sectionNumber) {
            case 1:
                // Section 1 passes null as the third argument where section 2 passes the place
                // name.
                rewardsView = new LoyaltyRewardsView(getActivity(), userLoyaltyData, null);
                vg.addView(rewardsView);
                break;
            case 2:
                historyView = new LoyaltyHistoryView(getActivity(), this.userLoyaltyData, placeName);
                vg.addView(historyView);
                break;
            default:
                textView.setText("Unknown");
        }

        return rootView;
    }
}
