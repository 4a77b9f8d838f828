/*
 * Connects one CoverageDetailsFragment to the coverage_list view of its inflated layout, and later
 * releases that link.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

/**
 * Binds coverage_list into coverageRecyclerView. unbind drops the target reference and clears the
 * field.
 */
public class PolicyDetailsFragment$CoverageDetailsFragment_ViewBinding implements Unbinder {
    private PolicyDetailsFragment.CoverageDetailsFragment target;

    public PolicyDetailsFragment$CoverageDetailsFragment_ViewBinding(PolicyDetailsFragment.CoverageDetailsFragment coverageDetailsFragment, View view) {
        target = coverageDetailsFragment;
        // The value is written straight into the fragment's field, so coverageRecyclerView must
        // stay non-private and the fragment must stay in this package.
        coverageDetailsFragment.coverageRecyclerView = m1.c_2.e(view, R.id.coverage_list, "field 'coverageRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PolicyDetailsFragment.CoverageDetailsFragment t = target;
        // Because target is cleared before the null check, a second unbind call finds null and
        // changes nothing.
        target = null;
        if (t != null) {
            t.coverageRecyclerView = null;
        }
    }
}
