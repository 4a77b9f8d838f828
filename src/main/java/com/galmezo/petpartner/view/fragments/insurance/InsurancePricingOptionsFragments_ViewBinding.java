/*
 * Binds the pricing options fragment's views into its fields and routes five clickable views to
 * its single onViewClicked handler. Each listener passes the clicked view so the handler can
 * switch on its id. Each clickable view is kept in its own field so unbind can remove its
 * listener, and close_pricing_quotes gets a listener but no fragment field. unbind clears the
 * seven bound fields, detaches all five listeners, and throws if called again.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.RoundButton;

public class InsurancePricingOptionsFragments_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind call is detected.
   */
  private InsurancePricingOptionsFragments target;

  private View viewEditDetails;

  private View viewFilterPricing;

  private View viewFaq;

  /**
   * Held only for unbind, since the close view has no field on the fragment.
   */
  private View viewClosePricingQuotes;

  private View viewUpdateFilter;

  public InsurancePricingOptionsFragments_ViewBinding(
      final InsurancePricingOptionsFragments target, View source) {
    this.target = target;

    View view;
    target.quotesEmptyState = Utils.e(source, R.id.quotes_empty_state, "field 'quotesEmptyState'", LinearLayout.class);
    target.quotesRecyclerView = Utils.e(source, R.id.quotes_recycler_view, "field 'quotesRecyclerView'", RecyclerView.class);
    // findRequiredView fails with this description if the layout lacks the view. The view found is
    // both stored in editDetailsButton and given a listener.
    view = Utils.findRequiredView(source, R.id.edit_details_button, "field 'editDetailsButton' and method 'onViewClicked'");
    target.editDetailsButton = Utils.b(view, R.id.edit_details_button, "field 'editDetailsButton'", RoundButton.class);
    viewEditDetails = view;
    // Each debouncing listener forwards the view it received, so onViewClicked sees the real id
    // and can tell the five views apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_pricing_button, "field 'filterButton' and method 'onViewClicked'");
    target.filterButton = Utils.b(view, R.id.filter_pricing_button, "field 'filterButton'", RoundButton.class);
    viewFilterPricing = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.update_filter_button, "field 'updateFilterButton' and method 'onViewClicked'");
    target.updateFilterButton = Utils.b(view, R.id.update_filter_button, "field 'updateFilterButton'", TextView.class);
    viewUpdateFilter = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.pricingQuotesToolbar = Utils.e(source, R.id.pricing_quotes_toolbar, "field 'pricingQuotesToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.faq_button, "field 'faqButton' and method 'onViewClicked'");
    target.faqButton = Utils.b(view, R.id.faq_button, "field 'faqButton'", RoundButton.class);
    viewFaq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The lookup description names only the method, because no field is bound for this view.
    view = Utils.findRequiredView(source, R.id.close_pricing_quotes, "method 'onViewClicked'");
    viewClosePricingQuotes = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    InsurancePricingOptionsFragments target = this.target;
    // target is copied to a local first. Once this.target is null, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quotesEmptyState = null;
    target.quotesRecyclerView = null;
    target.editDetailsButton = null;
    target.filterButton = null;
    target.updateFilterButton = null;
    target.pricingQuotesToolbar = null;
    target.faqButton = null;

    // Listeners are cleared through the kept references, because the anonymous listeners hold
    // target and would keep the fragment reachable from its views.
    viewEditDetails.setOnClickListener(null);
    viewEditDetails = null;
    viewFilterPricing.setOnClickListener(null);
    viewFilterPricing = null;
    viewUpdateFilter.setOnClickListener(null);
    viewUpdateFilter = null;
    viewFaq.setOnClickListener(null);
    viewFaq = null;
    viewClosePricingQuotes.setOnClickListener(null);
    viewClosePricingQuotes = null;
  }
}
