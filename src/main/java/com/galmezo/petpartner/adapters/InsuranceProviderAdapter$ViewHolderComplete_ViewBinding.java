/*
 * Connects the views of a complete insurance-quote row to the fields of ViewHolderComplete and
 * releases them again. The constructor fills every field from the source view by resource id, and
 * each call also receives the field's name. unbind checks that the binding is still live, drops
 * its reference to the holder and then nulls each field it set. The field lists in the constructor
 * and in unbind match one for one, so a view added to one list must be added to the other.
 */
package com.galmezo.petpartner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class InsuranceProviderAdapter$ViewHolderComplete_ViewBinding implements Unbinder {
  private InsuranceProviderAdapter.ViewHolderComplete target;

  /**
   * Runs while the holder is being built. The holder's constructor attaches click listeners to
   * these fields right after binding, so they must be set by then.
   */
  public InsuranceProviderAdapter$ViewHolderComplete_ViewBinding(
      InsuranceProviderAdapter.ViewHolderComplete target, View source) {
    this.target = target;

    target.quoteCardView = Utils.e(source, R.id.quote_card_view, "field 'quoteCardView'", LinearLayout.class);
    target.insuranceProviderLogo = Utils.e(source, R.id.insurance_provider_logo_quote_item, "field 'insuranceProviderLogo'", ImageView.class);
    target.monthlyQuotePrice = Utils.e(source, R.id.monthly_quote_price, "field 'monthlyQuotePrice'", TextView.class);
    target.deductibleTitle = Utils.e(source, R.id.deductible_title, "field 'deductibleTitle'", TextView.class);
    target.deductibleValue = Utils.e(source, R.id.deductible_value, "field 'deductibleValue'", TextView.class);
    target.buttonDeductible = Utils.e(source, R.id.button_deductible, "field 'buttonDeductible'", LinearLayout.class);
    target.reimbursementTitle = Utils.e(source, R.id.reimbursement_title, "field 'reimbursementTitle'", TextView.class);
    target.reimbursementValue = Utils.e(source, R.id.reimbursement_value, "field 'reimbursementValue'", TextView.class);
    target.buttonReimbursement = Utils.e(source, R.id.button_reimbursement, "field 'buttonReimbursement'", LinearLayout.class);
    target.yearlyLimitTitle = Utils.e(source, R.id.yearly_limit_title, "field 'yearlyLimitTitle'", TextView.class);
    target.yearlyLimitValue = Utils.e(source, R.id.yearly_limit_value, "field 'yearlyLimitValue'", TextView.class);
    target.buttonYearlyLimit = Utils.e(source, R.id.button_yearly_limit, "field 'buttonYearlyLimit'", LinearLayout.class);
    target.buttonInsurePet = Utils.e(source, R.id.button_insure_a_pet, "field 'buttonInsurePet'", TextView.class);
    target.buttonViewPolicy = Utils.e(source, R.id.button_view_policy, "field 'buttonViewPolicy'", TextView.class);
    target.buttonShowLess = Utils.e(source, R.id.button_show_less, "field 'buttonShowLess'", ImageView.class);
    target.buttonShowLessContainer = Utils.e(source, R.id.button_show_less_container, "field 'buttonShowLessContainer'", RelativeLayout.class);
    target.quoteDescriptionContainer = Utils.e(source, R.id.quote_description_container, "field 'quoteDescriptionContainer'", LinearLayout.class);
    // The divider is bound through findRequiredView with no class argument, so the field is typed
    // as a plain View rather than a specific widget.
    target.insuranceLogoDivider = Utils.findRequiredView(source, R.id.insurance_logo_divider, "field 'insuranceLogoDivider'");
    target.quoteBlankState = Utils.e(source, R.id.quote_blank_state, "field 'quoteBlankState'", TextView.class);
    target.quoteContainer = Utils.e(source, R.id.quote_container, "field 'quoteContainer'", LinearLayout.class);
    target.insuranceButtonContainer = Utils.e(source, R.id.insurance_button_container, "field 'insuranceButtonContainer'", LinearLayout.class);
    // The benefits list is bound here but only gets its layout manager and adapter later, in the
    // adapter's bindCompleteHolder.
    target.benefitsRecyclerView = Utils.e(source, R.id.benefits_recycler_view, "field 'benefitsRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderComplete target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields marks the binding as spent, so a repeated call hits
    // the check above and throws IllegalStateException.
    this.target = null;

    // After this, any holder code that reads these fields, such as the click handlers, would meet
    // null views.
    target.quoteCardView = null;
    target.insuranceProviderLogo = null;
    target.monthlyQuotePrice = null;
    target.deductibleTitle = null;
    target.deductibleValue = null;
    target.buttonDeductible = null;
    target.reimbursementTitle = null;
    target.reimbursementValue = null;
    target.buttonReimbursement = null;
    target.yearlyLimitTitle = null;
    target.yearlyLimitValue = null;
    target.buttonYearlyLimit = null;
    target.buttonInsurePet = null;
    target.buttonViewPolicy = null;
    target.buttonShowLess = null;
    target.buttonShowLessContainer = null;
    target.quoteDescriptionContainer = null;
    target.insuranceLogoDivider = null;
    target.quoteBlankState = null;
    target.quoteContainer = null;
    target.insuranceButtonContainer = null;
    target.benefitsRecyclerView = null;
  }
}
