/*
 * Fills the five view fields of an InsuranceProviderAdapter.ViewHolderGroup from a group container
 * item and nulls them again in unbind. The holder's dividerAdded flag is not touched by either
 * method, so it keeps its value after unbind.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import m1.c_2;

public class InsuranceProviderAdapter$ViewHolderGroup_ViewBinding implements Unbinder {
  private InsuranceProviderAdapter.ViewHolderGroup target;

  public InsuranceProviderAdapter$ViewHolderGroup_ViewBinding(
      InsuranceProviderAdapter.ViewHolderGroup target, View source) {
    this.target = target;

    target.insuranceProviderCount = c_2.e(source, R.id.insurance_provider_count, "field 'insuranceProviderCount'", TextView.class);
    target.showLessArrow = c_2.e(source, R.id.show_less_arrow, "field 'showLessArrow'", ImageView.class);
    target.buttonShowProviders = c_2.e(source, R.id.button_show_providers, "field 'buttonShowProviders'", LinearLayout.class);
    // This is the nested list that receives its adapter and divider in bindGroupViewHolder and
    // whose visibility the show-providers click toggles.
    target.insuranceProvidersSimpleList = c_2.e(source, R.id.insurance_providers_simple_list, "field 'insuranceProvidersSimpleList'", RecyclerView.class);
    target.quoteSimpleViewGroup = c_2.e(source, R.id.quote_simple_view_group, "field 'quoteSimpleViewGroup'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderGroup target = this.target;
    // target is null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderCount = null;
    target.showLessArrow = null;
    target.buttonShowProviders = null;
    target.insuranceProvidersSimpleList = null;
    target.quoteSimpleViewGroup = null;
  }
}
