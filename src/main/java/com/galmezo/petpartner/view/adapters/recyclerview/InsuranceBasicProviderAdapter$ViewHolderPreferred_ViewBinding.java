/*
 * Binds the two view fields of an adapter row holder to views looked up by ID in the row layout,
 * then clears them on unbind. The constructor fills the fields, and unbind may run only once
 * because it nulls the stored target.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import butterknife.internal.Utils;

public class InsuranceBasicProviderAdapter$ViewHolderPreferred_ViewBinding implements Unbinder {
  /**
   * This is kept only so that unbind can reach the holder; null means the bindings were already
   * cleared.
   */
  private InsuranceBasicProviderAdapter.ViewHolderPreferred target;

  public InsuranceBasicProviderAdapter$ViewHolderPreferred_ViewBinding(
      InsuranceBasicProviderAdapter.ViewHolderPreferred target, View source) {
    this.target = target;

    target.insuranceProviderLogo = Utils.findRequiredViewAsType(source, R.id.insurance_provider_logo, "field 'insuranceProviderLogo'", ImageView.class);
    target.insuranceLogoDivider = Utils.findRequiredView(source, R.id.insurance_logo_divider, "field 'insuranceLogoDivider'");
  }

  @Override
  public void unbind() {
    InsuranceBasicProviderAdapter.ViewHolderPreferred target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderLogo = null;
    target.insuranceLogoDivider = null;
  }
}
