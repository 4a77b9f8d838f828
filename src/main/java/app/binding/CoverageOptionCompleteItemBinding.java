/*
 * Gives typed access to the views of the coverage_option_complete_item layout, whose root is a
 * CardView. inflate creates the tree from that layout and passes it to bind. bind runs twenty-two
 * child lookups in a fixed order, casts the root once between them, and hands all references to
 * the private constructor. A missing child stops bind at once with an exception naming it. Only
 * the three-argument inflate exists, so every caller states the parent and whether to attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

/**
 * Binding class for the coverage_option_complete_item layout, whose root is a
 * CardView.
 */
public final class CoverageOptionCompleteItemBinding {
  /**
   * The CardView bind received; the same object is also exposed publicly as cardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView benefitsRecyclerView;

  @NonNull
  public final LinearLayout buttonDeductible;

  /**
   * findChildViewById casts to the declared type without checking, so a view of another class
   * under button_insure_a_pet fails with ClassCastException at the assignment in bind rather than
   * breaking out to the missing-id message.
   */
  @NonNull
  public final ShadowButton buttonInsureAPet;

  @NonNull
  public final LinearLayout buttonReimbursement;

  @NonNull
  public final ImageView buttonShowLess;

  @NonNull
  public final RelativeLayout buttonShowLessContainer;

  @NonNull
  public final ShadowButton buttonViewPolicy;

  @NonNull
  public final LinearLayout buttonYearlyLimit;

  /**
   * Public alias of the root: bind assigns it from the cast root rather than from a lookup, so it
   * always equals what getRoot returns.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView deductibleTitle;

  @NonNull
  public final TextView deductibleValue;

  @NonNull
  public final LinearLayout insuranceButtonContainer;

  /**
   * Typed only as View because bind needs no more than its existence; a caller needing a subtype
   * has to cast.
   */
  @NonNull
  public final View insuranceLogoDivider;

  /**
   * Found under insurance_provider_logo_quote_item; the field name drops that suffix, so search
   * the layout by the id, not by the field name.
   */
  @NonNull
  public final ImageView insuranceProviderLogo;

  @NonNull
  public final TextView monthlyQuotePrice;

  @NonNull
  public final TextView quoteBlankState;

  @NonNull
  public final LinearLayout quoteCardView;

  @NonNull
  public final LinearLayout quoteContainer;

  @NonNull
  public final LinearLayout quoteDescriptionContainer;

  @NonNull
  public final TextView reimbursementTitle;

  @NonNull
  public final TextView reimbursementValue;

  @NonNull
  public final TextView yearlyLimitTitle;

  @NonNull
  public final TextView yearlyLimitValue;

  /**
   * Only bind calls this, after every lookup has returned non-null; the root arrives twice, as
   * rootView and as cardView.
   */
  private CoverageOptionCompleteItemBinding(@NonNull CardView rootView,
      @NonNull RecyclerView benefitsRecyclerView, @NonNull LinearLayout buttonDeductible,
      @NonNull ShadowButton buttonInsureAPet, @NonNull LinearLayout buttonReimbursement,
      @NonNull ImageView buttonShowLess, @NonNull RelativeLayout buttonShowLessContainer,
      @NonNull ShadowButton buttonViewPolicy, @NonNull LinearLayout buttonYearlyLimit,
      @NonNull CardView cardView, @NonNull TextView deductibleTitle,
      @NonNull TextView deductibleValue, @NonNull LinearLayout insuranceButtonContainer,
      @NonNull View insuranceLogoDivider, @NonNull ImageView insuranceProviderLogo,
      @NonNull TextView monthlyQuotePrice, @NonNull TextView quoteBlankState,
      @NonNull LinearLayout quoteCardView, @NonNull LinearLayout quoteContainer,
      @NonNull LinearLayout quoteDescriptionContainer, @NonNull TextView reimbursementTitle,
      @NonNull TextView reimbursementValue, @NonNull TextView yearlyLimitTitle,
      @NonNull TextView yearlyLimitValue) {
    this.rootView = rootView;
    this.benefitsRecyclerView = benefitsRecyclerView;
    this.buttonDeductible = buttonDeductible;
    this.buttonInsureAPet = buttonInsureAPet;
    this.buttonReimbursement = buttonReimbursement;
    this.buttonShowLess = buttonShowLess;
    this.buttonShowLessContainer = buttonShowLessContainer;
    this.buttonViewPolicy = buttonViewPolicy;
    this.buttonYearlyLimit = buttonYearlyLimit;
    this.cardView = cardView;
    this.deductibleTitle = deductibleTitle;
    this.deductibleValue = deductibleValue;
    this.insuranceButtonContainer = insuranceButtonContainer;
    this.insuranceLogoDivider = insuranceLogoDivider;
    this.insuranceProviderLogo = insuranceProviderLogo;
    this.monthlyQuotePrice = monthlyQuotePrice;
    this.quoteBlankState = quoteBlankState;
    this.quoteCardView = quoteCardView;
    this.quoteContainer = quoteContainer;
    this.quoteDescriptionContainer = quoteDescriptionContainer;
    this.reimbursementTitle = reimbursementTitle;
    this.reimbursementValue = reimbursementValue;
    this.yearlyLimitTitle = yearlyLimitTitle;
    this.yearlyLimitValue = yearlyLimitValue;
  }

  @NonNull
  public CardView getRoot() {
    // Returns the view bind was given, which is the inflated root when inflate was used.
    return rootView;
  }

  @NonNull
  public static CoverageOptionCompleteItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false so the call returns the layout's own root, not parent, while
    // parent still supplies matching layout params; attaching happens below if asked.
    View root = inflater.inflate(R.layout.coverage_option_complete_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverageOptionCompleteItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Each null check breaks out of this labeled block to the throw below, skipping the return,
    // and id then names the first absent view in lookup order. For example, if only
    // deductible_title is missing, all eight button and list lookups pass and id holds
    // R.id.deductible_title.
    missingId: {
      id = R.id.benefits_recycler_view;
      RecyclerView benefitsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (benefitsRecyclerView == null) {
        break missingId;
      }

      id = R.id.button_deductible;
      LinearLayout buttonDeductible = ViewBindings.findChildViewById(rootView, id);
      if (buttonDeductible == null) {
        break missingId;
      }

      id = R.id.button_insure_a_pet;
      ShadowButton buttonInsureAPet = ViewBindings.findChildViewById(rootView, id);
      if (buttonInsureAPet == null) {
        break missingId;
      }

      id = R.id.button_reimbursement;
      LinearLayout buttonReimbursement = ViewBindings.findChildViewById(rootView, id);
      if (buttonReimbursement == null) {
        break missingId;
      }

      id = R.id.button_show_less;
      ImageView buttonShowLess = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowLess == null) {
        break missingId;
      }

      id = R.id.button_show_less_container;
      RelativeLayout buttonShowLessContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonShowLessContainer == null) {
        break missingId;
      }

      id = R.id.button_view_policy;
      ShadowButton buttonViewPolicy = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewPolicy == null) {
        break missingId;
      }

      id = R.id.button_yearly_limit;
      LinearLayout buttonYearlyLimit = ViewBindings.findChildViewById(rootView, id);
      if (buttonYearlyLimit == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so a root that is not a CardView fails with
      // ClassCastException before the fourteen lookups that follow, and no missing-id message is
      // produced for them.
      CardView cardView = (CardView) rootView;

      id = R.id.deductible_title;
      TextView deductibleTitle = ViewBindings.findChildViewById(rootView, id);
      if (deductibleTitle == null) {
        break missingId;
      }

      id = R.id.deductible_value;
      TextView deductibleValue = ViewBindings.findChildViewById(rootView, id);
      if (deductibleValue == null) {
        break missingId;
      }

      id = R.id.insurance_button_container;
      LinearLayout insuranceButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (insuranceButtonContainer == null) {
        break missingId;
      }

      id = R.id.insurance_logo_divider;
      View insuranceLogoDivider = ViewBindings.findChildViewById(rootView, id);
      if (insuranceLogoDivider == null) {
        break missingId;
      }

      id = R.id.insurance_provider_logo_quote_item;
      ImageView insuranceProviderLogo = ViewBindings.findChildViewById(rootView, id);
      if (insuranceProviderLogo == null) {
        break missingId;
      }

      id = R.id.monthly_quote_price;
      TextView monthlyQuotePrice = ViewBindings.findChildViewById(rootView, id);
      if (monthlyQuotePrice == null) {
        break missingId;
      }

      id = R.id.quote_blank_state;
      // bind checks only that each view exists, not its visibility, so this field and every other
      // one is set whether or not the view is shown.
      TextView quoteBlankState = ViewBindings.findChildViewById(rootView, id);
      if (quoteBlankState == null) {
        break missingId;
      }

      id = R.id.quote_card_view;
      LinearLayout quoteCardView = ViewBindings.findChildViewById(rootView, id);
      if (quoteCardView == null) {
        break missingId;
      }

      id = R.id.quote_container;
      LinearLayout quoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (quoteContainer == null) {
        break missingId;
      }

      id = R.id.quote_description_container;
      LinearLayout quoteDescriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (quoteDescriptionContainer == null) {
        break missingId;
      }

      id = R.id.reimbursement_title;
      TextView reimbursementTitle = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementTitle == null) {
        break missingId;
      }

      id = R.id.reimbursement_value;
      TextView reimbursementValue = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementValue == null) {
        break missingId;
      }

      id = R.id.yearly_limit_title;
      TextView yearlyLimitTitle = ViewBindings.findChildViewById(rootView, id);
      if (yearlyLimitTitle == null) {
        break missingId;
      }

      id = R.id.yearly_limit_value;
      TextView yearlyLimitValue = ViewBindings.findChildViewById(rootView, id);
      if (yearlyLimitValue == null) {
        break missingId;
      }

      // The root is cast a second time for rootView; it is the same object as cardView.
      return new CoverageOptionCompleteItemBinding((CardView) rootView, benefitsRecyclerView,
          buttonDeductible, buttonInsureAPet, buttonReimbursement, buttonShowLess,
          buttonShowLessContainer, buttonViewPolicy, buttonYearlyLimit, cardView, deductibleTitle,
          deductibleValue, insuranceButtonContainer, insuranceLogoDivider, insuranceProviderLogo,
          monthlyQuotePrice, quoteBlankState, quoteCardView, quoteContainer,
          quoteDescriptionContainer, reimbursementTitle, reimbursementValue, yearlyLimitTitle,
          yearlyLimitValue);
    }
    // Converts the recorded id to its resource name, in package:type/entry form, for the message;
    // getResourceName throws NotFoundException instead if the id is not known to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Only one id is reported even if several views are missing, since bind stops at the first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
