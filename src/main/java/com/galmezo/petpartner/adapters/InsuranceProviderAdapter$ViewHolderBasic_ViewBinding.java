/*
 * Binds the three views of a basic insurance-provider row to the holder's fields and clears them
 * again. The constructor assigns each field from the source view by resource id, passing the
 * field's name alongside. unbind then nulls the same fields so the holder no longer references the
 * views.
 */
package com.galmezo.petpartner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class InsuranceProviderAdapter$ViewHolderBasic_ViewBinding implements Unbinder {
  private InsuranceProviderAdapter.ViewHolderBasic target;

  public InsuranceProviderAdapter$ViewHolderBasic_ViewBinding(InsuranceProviderAdapter.ViewHolderBasic target,
      View source) {
    this.target = target;

    target.insuranceProviderLogo = Utils.e(source, R.id.insurance_provider_logo, "field 'insuranceProviderLogo'", ImageView.class);
    target.buttonFindAQuote = Utils.e(source, R.id.button_find_a_quote, "field 'buttonFindAQuote'", TextView.class);
    target.quoteCardView = Utils.e(source, R.id.quote_card_view_preferred, "field 'quoteCardView'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderBasic target = this.target;
    // A second unbind call finds target already null and throws, so each binding can be cleared
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insuranceProviderLogo = null;
    target.buttonFindAQuote = null;
    target.quoteCardView = null;
  }
}
