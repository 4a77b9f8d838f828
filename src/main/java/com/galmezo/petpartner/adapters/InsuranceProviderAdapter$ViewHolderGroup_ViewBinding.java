/*
 * Attaches the five views of a provider-group row to ViewHolderGroup's fields and clears them on
 * unbind: the count label, the arrow, the toggle button, the nested provider list and their
 * container. The constructor and unbind touch the same fields in the same order. A second unbind
 * throws IllegalStateException because the first one nulls target.
 */
package com.galmezo.petpartner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class InsuranceProviderAdapter$ViewHolderGroup_ViewBinding implements Unbinder {
  private InsuranceProviderAdapter.ViewHolderGroup target;

  public InsuranceProviderAdapter$ViewHolderGroup_ViewBinding(
      InsuranceProviderAdapter.ViewHolderGroup target, View source) {
    this.target = target;

    target.insuranceProviderCount = Utils.e(source, R.id.insurance_provider_count, "field 'insuranceProviderCount'", TextView.class);
    target.showLessArrow = Utils.e(source, R.id.show_less_arrow, "field 'showLessArrow'", ImageView.class);
    target.buttonShowProviders = Utils.e(source, R.id.button_show_providers, "field 'buttonShowProviders'", LinearLayout.class);
    // This nested list is the one that bindGroupHolder later fills with an
    // InsuranceBasicProviderAdapter, and whose visibility the group's toggle button flips.
    target.insuranceProvidersSimpleList = Utils.e(source, R.id.insurance_providers_simple_list, "field 'insuranceProvidersSimpleList'", RecyclerView.class);
    target.quoteSimpleViewGroup = Utils.e(source, R.id.quote_simple_view_group, "field 'quoteSimpleViewGroup'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderGroup target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderCount = null;
    target.showLessArrow = null;
    target.buttonShowProviders = null;
    target.insuranceProvidersSimpleList = null;
    target.quoteSimpleViewGroup = null;
  }
}
