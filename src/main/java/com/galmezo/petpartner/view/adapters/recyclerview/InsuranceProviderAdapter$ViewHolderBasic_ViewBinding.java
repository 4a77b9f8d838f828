/*
 * Fills the three view fields of an InsuranceProviderAdapter.ViewHolderBasic from its item view,
 * then clears them again in unbind. The constructor keeps the holder as target and assigns each
 * field by layout id, with a description and an expected class; unbind can run only once per
 * instance.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import m1.c_2;

public class InsuranceProviderAdapter$ViewHolderBasic_ViewBinding implements Unbinder {
  private InsuranceProviderAdapter.ViewHolderBasic target;

  public InsuranceProviderAdapter$ViewHolderBasic_ViewBinding(
      InsuranceProviderAdapter.ViewHolderBasic target, View source) {
    this.target = target;

    target.insuranceProviderLogo = c_2.e(source, R.id.insurance_provider_logo, "field 'insuranceProviderLogo'", ImageView.class);
    target.buttonFindAQuote = c_2.e(source, R.id.button_find_a_quote, "field 'buttonFindAQuote'", TextView.class);
    target.quoteCardView = c_2.e(source, R.id.quote_card_view_preferred, "field 'quoteCardView'", CardView.class);
  }

  @Override
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderBasic target = this.target;
    // The first unbind nulls target, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderLogo = null;
    target.buttonFindAQuote = null;
    target.quoteCardView = null;
  }
}
