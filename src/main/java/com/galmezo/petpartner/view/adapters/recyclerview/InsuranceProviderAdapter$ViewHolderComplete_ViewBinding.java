/*
 * Fills the twenty-two view fields of an InsuranceProviderAdapter.ViewHolderComplete from a
 * complete quote card's item view, and unbind later nulls the same fields. The constructor stores
 * the holder as target and assigns every field from the source view by its layout id. unbind
 * clears target first and then resets the fields in the order they were assigned, so each binding
 * can be released exactly once.
 */
package com.galmezo.petpartner.view.adapters.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import m1.c_2;

public class InsuranceProviderAdapter$ViewHolderComplete_ViewBinding implements Unbinder {
  /**
   * Holds the holder whose fields were filled; it becomes null after unbind, which is how a
   * repeated unbind is detected.
   */
  private InsuranceProviderAdapter.ViewHolderComplete target;

  public InsuranceProviderAdapter$ViewHolderComplete_ViewBinding(
      InsuranceProviderAdapter.ViewHolderComplete target, View source) {
    this.target = target;

    // Every id below is looked up in the source view handed to the holder's ButterKnife.bind call.
    // The holder attaches click listeners to buttonShowLess, buttonInsurePet and buttonViewPolicy
    // straight after that call, so those three fields must already be set when this constructor
    // returns.
    target.quoteCardView = c_2.e(source, R.id.quote_card_view, "field 'quoteCardView'", LinearLayout.class);
    target.insuranceProviderLogo = c_2.e(source, R.id.insurance_provider_logo_quote_item, "field 'insuranceProviderLogo'", ImageView.class);
    target.monthlyQuotePrice = c_2.e(source, R.id.monthly_quote_price, "field 'monthlyQuotePrice'", TextView.class);
    target.deductibleTitle = c_2.e(source, R.id.deductible_title, "field 'deductibleTitle'", TextView.class);
    target.deductibleValue = c_2.e(source, R.id.deductible_value, "field 'deductibleValue'", TextView.class);
    target.buttonDeductible = c_2.e(source, R.id.button_deductible, "field 'buttonDeductible'", LinearLayout.class);
    target.reimbursementTitle = c_2.e(source, R.id.reimbursement_title, "field 'reimbursementTitle'", TextView.class);
    target.reimbursementValue = c_2.e(source, R.id.reimbursement_value, "field 'reimbursementValue'", TextView.class);
    target.buttonReimbursement = c_2.e(source, R.id.button_reimbursement, "field 'buttonReimbursement'", LinearLayout.class);
    target.yearlyLimitTitle = c_2.e(source, R.id.yearly_limit_title, "field 'yearlyLimitTitle'", TextView.class);
    target.yearlyLimitValue = c_2.e(source, R.id.yearly_limit_value, "field 'yearlyLimitValue'", TextView.class);
    target.buttonYearlyLimit = c_2.e(source, R.id.button_yearly_limit, "field 'buttonYearlyLimit'", LinearLayout.class);
    target.buttonInsurePet = c_2.e(source, R.id.button_insure_a_pet, "field 'buttonInsurePet'", TextView.class);
    target.buttonViewPolicy = c_2.e(source, R.id.button_view_policy, "field 'buttonViewPolicy'", TextView.class);
    target.buttonShowLess = c_2.e(source, R.id.button_show_less, "field 'buttonShowLess'", ImageView.class);
    target.buttonShowLessContainer = c_2.e(source, R.id.button_show_less_container, "field 'buttonShowLessContainer'", RelativeLayout.class);
    target.quoteDescriptionContainer = c_2.e(source, R.id.quote_description_container, "field 'quoteDescriptionContainer'", LinearLayout.class);
    // insuranceLogoDivider is declared as a plain View in the holder, so it is the one assignment
    // that passes no expected class.
    target.insuranceLogoDivider = c_2.d(source, R.id.insurance_logo_divider, "field 'insuranceLogoDivider'");
    target.quoteBlankState = c_2.e(source, R.id.quote_blank_state, "field 'quoteBlankState'", TextView.class);
    target.quoteContainer = c_2.e(source, R.id.quote_container, "field 'quoteContainer'", LinearLayout.class);
    target.insuranceButtonContainer = c_2.e(source, R.id.insurance_button_container, "field 'insuranceButtonContainer'", LinearLayout.class);
    // benefitsRecyclerView gets its layout manager and adapter later, on each bind, in the
    // adapter's bindCompleteViewHolder.
    target.benefitsRecyclerView = c_2.e(source, R.id.benefits_recycler_view, "field 'benefitsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    InsuranceProviderAdapter.ViewHolderComplete target = this.target;
    // Throws on a second call because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this point the holder no longer references the item's views, and any use of these
    // fields would dereference null.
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
