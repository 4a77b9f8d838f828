/*
 * Fills the logo and divider fields of an InsuranceBasicProviderAdapter.ViewHolderPreferred from
 * its row view, and empties them again. The constructor looks up each view by id in the source
 * view, and unbind drops the target and nulls both fields.
 */
package com.galmezo.petpartner.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class InsuranceBasicProviderAdapter$ViewHolderPreferred_ViewBinding implements Unbinder {
  private InsuranceBasicProviderAdapter.ViewHolderPreferred target;

  public InsuranceBasicProviderAdapter$ViewHolderPreferred_ViewBinding(
      InsuranceBasicProviderAdapter.ViewHolderPreferred target, View source) {
    this.target = target;

    // The view with this id must exist in the source view and be an ImageView, and the quoted
    // field name is used in the error if it is not.
    target.insuranceProviderLogo = Utils.findRequiredViewAsType(source, R.id.insurance_provider_logo, "field 'insuranceProviderLogo'", ImageView.class);
    target.insuranceLogoDivider = Utils.findRequiredView(source, R.id.insurance_logo_divider, "field 'insuranceLogoDivider'");
  }

  @Override
  public void unbind() {
    InsuranceBasicProviderAdapter.ViewHolderPreferred target = this.target;
    // Because target is set to null on the first call, any later call to unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderLogo = null;
    target.insuranceLogoDivider = null;
  }
}
