/*
 * Connects PricingOptionsFragments to its inflated layout, and unbind undoes all of it. The
 * constructor looks up each annotated view by id, assigns it to the matching fragment field and
 * attaches click listeners that forward to onViewClicked. ButterKnife.bind creates this object,
 * and the fragment keeps it as its Unbinder.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.views.RoundButton;

public class PricingOptionsFragments_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, and that null is the flag that makes a second unbind throw.
   */
  private PricingOptionsFragments target;

  /**
   * The four clickable views are kept here so unbind can remove their listeners, including the
   * close button, which has no field on the fragment.
   */
  private View editDetailsButtonView;

  private View filterButtonView;

  private View updateFilterButtonView;

  private View closeButtonView;

  public PricingOptionsFragments_ViewBinding(final PricingOptionsFragments target, View source) {
    this.target = target;

    View view;
    target.quotesEmptyState = Utils.e(source, R.id.quotes_empty_state, "field 'quotesEmptyState'", LinearLayout.class);
    target.quotesRecyclerView = Utils.e(source, R.id.quotes_recycler_view, "field 'quotesRecyclerView'", RecyclerView.class);
    // findRequiredView throws when the id is missing from the layout, and its message includes the
    // given field and method description.
    view = Utils.findRequiredView(source, R.id.edit_details_button, "field 'editDetailsButton' and method 'onViewClicked'");
    target.editDetailsButton = Utils.b(view, R.id.edit_details_button, "field 'editDetailsButton'", RoundButton.class);
    editDetailsButtonView = view;
    // Each ButterKnife DebouncingOnClickListener filters out rapid repeat clicks and then forwards
    // the clicked view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_pricing_button, "field 'filterButton' and method 'onViewClicked'");
    target.filterButton = Utils.b(view, R.id.filter_pricing_button, "field 'filterButton'", RoundButton.class);
    filterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_filter_button, "field 'updateFilterButton' and method 'onViewClicked'");
    target.updateFilterButton = Utils.b(view, R.id.update_filter_button, "field 'updateFilterButton'", TextView.class);
    updateFilterButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.pricingQuotesToolbar = Utils.e(source, R.id.pricing_quotes_toolbar, "field 'pricingQuotesToolbar'", Toolbar.class);
    target.pricingQuotesHeader = Utils.findRequiredView(source, R.id.pricing_quotes_header, "field 'pricingQuotesHeader'");
    // The close button is looked up only for its click binding, and nothing is assigned on the
    // target.
    view = Utils.findRequiredView(source, R.id.close_pricing_quotes, "method 'onViewClicked'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PricingOptionsFragments target = this.target;
    // unbind may be called only once per binding, which is why the fragment sets its reference to
    // null after calling it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quotesEmptyState = null;
    target.quotesRecyclerView = null;
    target.editDetailsButton = null;
    target.filterButton = null;
    target.updateFilterButton = null;
    target.pricingQuotesToolbar = null;
    target.pricingQuotesHeader = null;

    // Removing the listeners drops the references to the fragment that the anonymous listeners
    // hold through target.
    editDetailsButtonView.setOnClickListener(null);
    editDetailsButtonView = null;
    filterButtonView.setOnClickListener(null);
    filterButtonView = null;
    updateFilterButtonView.setOnClickListener(null);
    updateFilterButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
