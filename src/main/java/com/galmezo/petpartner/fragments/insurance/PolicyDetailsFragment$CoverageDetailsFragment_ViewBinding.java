/*
 * Wires a CoverageDetailsFragment's coverageRecyclerView to the coverage_list view inside its
 * inflated page layout, and clears that reference again on unbind.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class PolicyDetailsFragment$CoverageDetailsFragment_ViewBinding implements Unbinder {
  private PolicyDetailsFragment.CoverageDetailsFragment target;

  public PolicyDetailsFragment$CoverageDetailsFragment_ViewBinding(
      PolicyDetailsFragment.CoverageDetailsFragment target, View source) {
    this.target = target;

    target.coverageRecyclerView = Utils.e(source, R.id.coverage_list, "field 'coverageRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PolicyDetailsFragment.CoverageDetailsFragment target = this.target;
    // Only one unbind per binding is allowed: the first call nulls target, so a second call finds
    // null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverageRecyclerView = null;
  }
}
