/*
 * Copies each required view from a fragment's inflated layout into the matching field of that
 * fragment. Two of those views also get click listeners that forward to the fragment's handler
 * methods. The constructor must run once the views exist. unbind must run once afterwards: it
 * nulls every field and detaches both listeners, and the kept target reference marks whether the
 * bindings are still live.
 */
package com.galmezo.petpartner.view.fragments.insurance.market;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;
import com.google.android.material.appbar.AppBarLayout;

/**
 * The binding ButterKnife.bind looks up for InsuranceEducationFragment (the build runs no
 * annotation processor): its @BindView fields and its two @OnClick handlers.
 */
public class InsuranceEducationFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null, which is how a second unbind is
   * detected.
   */
  private InsuranceEducationFragment target;
  /**
   * Kept separately from the target's fields so unbind can still reach the view to clear its
   * listener after those fields are nulled.
   */
  private View viewButtonFindAQuote;
  private View viewCloseEducation;

  /**
   * source is the root of the fragment's layout. Each lookup fails with an error naming the quoted
   * field when the id is missing or the view has another type.
   */
  public InsuranceEducationFragment_ViewBinding(final InsuranceEducationFragment target, View source) {
    this.target = target;

    View view;
    target.zipCodeContainer = Utils.findRequiredViewAsType(source, R.id.zip_code_container, "field 'zipCodeContainer'", LinearLayout.class);
    target.educationNestedScrollView = Utils.findRequiredViewAsType(source, R.id.education_nested_scroll_view, "field 'educationNestedScrollView'", NestedScrollView.class);
    target.contentTitle = Utils.findRequiredViewAsType(source, R.id.content_title, "field 'contentTitle'", TextView.class);
    target.contentWhatIsPetInsurance = Utils.findRequiredViewAsType(source, R.id.content_what_is_pet_insurance, "field 'contentWhatIsPetInsurance'", TextView.class);
    // These three fields take the views with ids content_going_to_vet,
    // content_saving_for_a_rainy_day and content_max_coverage; the id, not the field name, decides
    // which view each field holds.
    target.contentFileAClaim = Utils.findRequiredViewAsType(source, R.id.content_going_to_vet, "field 'contentFileAClaim'", TextView.class);
    target.contentReceiveTreatment = Utils.findRequiredViewAsType(source, R.id.content_saving_for_a_rainy_day, "field 'contentReceiveTreatment'", TextView.class);
    target.contentGetReimbursed = Utils.findRequiredViewAsType(source, R.id.content_max_coverage, "field 'contentGetReimbursed'", TextView.class);
    target.headerImageView = Utils.findRequiredViewAsType(source, R.id.header_image, "field 'headerImageView'", ImageView.class);
    target.insurance_app_bar_layout = Utils.findRequiredViewAsType(source, R.id.insurance_app_bar_layout, "field 'insurance_app_bar_layout'", AppBarLayout.class);
    target.insurance_title = Utils.findRequiredViewAsType(source, R.id.insurance_title, "field 'insurance_title'", TextView.class);
    target.prinotecLogo = Utils.findRequiredViewAsType(source, R.id.brand_logo, "field 'prinotecLogo'", ImageView.class);
    target.mPetSelector = Utils.findRequiredViewAsType(source, R.id.pet_selector, "field 'mPetSelector'", RecyclerView.class);
    target.mPetInsuranceContainer = Utils.findRequiredViewAsType(source, R.id.pet_insurance_container, "field 'mPetInsuranceContainer'", LinearLayout.class);
    target.disclaimerCard = Utils.findRequiredViewAsType(source, R.id.disclaimer, "field 'disclaimerCard'", CardView.class);
    target.mTopZipCodeContainer = Utils.findRequiredViewAsType(source, R.id.top_zip_code_container, "field 'mTopZipCodeContainer'", RelativeLayout.class);
    target.mBottomZipCodeContainer = Utils.findRequiredViewAsType(source, R.id.bottom_zip_code_container, "field 'mBottomZipCodeContainer'", RelativeLayout.class);
    target.howItWorksContainerMain = Utils.findRequiredViewAsType(source, R.id.how_it_works_container_main, "field 'howItWorksContainerMain'", LinearLayout.class);
    target.howItWorksContainerAB = Utils.findRequiredViewAsType(source, R.id.how_it_works_container_ab, "field 'howItWorksContainerAB'", LinearLayout.class);
    // The three ins*Image fields are cast to TextView, so the views with these ids must be
    // TextViews or subclasses of it.
    target.insReceiveTreatmentImage = Utils.findRequiredViewAsType(source, R.id.ins_receive_treatment_image, "field 'insReceiveTreatmentImage'", TextView.class);
    target.insFileClaimImage = Utils.findRequiredViewAsType(source, R.id.ins_file_claim_image, "field 'insFileClaimImage'", TextView.class);
    target.insGetReimbursedImage = Utils.findRequiredViewAsType(source, R.id.ins_get_reimbursed_image, "field 'insGetReimbursedImage'", TextView.class);
    // Looked up untyped first because the same view is needed both as the typed field and as the
    // raw View that receives the listener.
    view = Utils.findRequiredView(source, R.id.button_find_a_quote, "field 'buttonFindAQuote' and method 'onButtonFindAQuoteClicked'");
    target.buttonFindAQuote = Utils.castView(view, R.id.button_find_a_quote, "field 'buttonFindAQuote'", TextView.class);
    viewButtonFindAQuote = view;
    // A debouncing listener, so a rapid second tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the target captured by the constructor; the listener is cleared in unbind, so it
        // cannot fire afterwards.
        target.onButtonFindAQuoteClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_education, "field 'closeEducation' and method 'onCloseEducationClicked'");
    target.closeEducation = Utils.castView(view, R.id.close_education, "field 'closeEducation'", LinearLayout.class);
    viewCloseEducation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseEducationClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // Read into a local because the field is cleared before the target's fields are nulled.
    InsuranceEducationFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the fragment's references to a view hierarchy that is being
    // destroyed.
    target.zipCodeContainer = null;
    target.educationNestedScrollView = null;
    target.contentTitle = null;
    target.contentWhatIsPetInsurance = null;
    target.contentFileAClaim = null;
    target.contentReceiveTreatment = null;
    target.contentGetReimbursed = null;
    target.headerImageView = null;
    target.insurance_app_bar_layout = null;
    target.insurance_title = null;
    target.prinotecLogo = null;
    target.mPetSelector = null;
    target.mPetInsuranceContainer = null;
    target.disclaimerCard = null;
    target.mTopZipCodeContainer = null;
    target.mBottomZipCodeContainer = null;
    target.howItWorksContainerMain = null;
    target.howItWorksContainerAB = null;
    target.insReceiveTreatmentImage = null;
    target.insFileClaimImage = null;
    target.insGetReimbursedImage = null;
    target.buttonFindAQuote = null;
    target.closeEducation = null;

    // The anonymous listeners capture the fragment; removing them stops the views from keeping it
    // reachable.
    viewButtonFindAQuote.setOnClickListener(null);
    viewButtonFindAQuote = null;
    viewCloseEducation.setOnClickListener(null);
    viewCloseEducation = null;
  }
}
