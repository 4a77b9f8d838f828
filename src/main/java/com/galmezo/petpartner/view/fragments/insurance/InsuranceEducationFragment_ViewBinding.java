/*
 * Binds the insurance education fragment's views from an inflated layout into the fragment's
 * fields, wires two click handlers, and undoes both in unbind. The constructor looks up each view
 * by its layout id inside the source view. The two clickable views are also kept in fields of this
 * class, so unbind can detach their listeners after the fragment's own references are gone. The
 * constructor must run first, and unbind may be called only once.
 */
package com.galmezo.petpartner.view.fragments.insurance;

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

import com.google.android.material.appbar.AppBarLayout;
import com.galmezo.petpartner.R;

public class InsuranceEducationFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the bindings. unbind sets it to null, and that is how a second unbind
   * call is detected.
   */
  private InsuranceEducationFragment target;

  /**
   * Kept so unbind can remove the close listener after the fragment's closeEducation field has
   * already been cleared.
   */
  private View viewCloseEducation;

  private View viewButtonFindAQuote;

  public InsuranceEducationFragment_ViewBinding(final InsuranceEducationFragment target,
      View source) {
    this.target = target;

    View view;
    target.insurance_app_bar_layout = Utils.e(source, R.id.insurance_app_bar_layout, "field 'insurance_app_bar_layout'", AppBarLayout.class);
    target.educationNestedScrollView = Utils.e(source, R.id.education_nested_scroll_view, "field 'educationNestedScrollView'", NestedScrollView.class);
    target.zipCodeContainer = Utils.e(source, R.id.button_find_a_quote_container, "field 'zipCodeContainer'", LinearLayout.class);
    // findRequiredView fails with this description if the layout lacks close_education. The same
    // view is then both bound to closeEducation and given the click handler.
    view = Utils.findRequiredView(source, R.id.close_education, "field 'closeEducation' and method 'onCloseEducationClicked'");
    target.closeEducation = Utils.b(view, R.id.close_education, "field 'closeEducation'", LinearLayout.class);
    viewCloseEducation = view;
    // DebouncingOnClickListener suppresses repeat clicks that arrive before the main thread
    // re-enables it, so a rapid double tap calls onCloseEducationClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseEducationClicked();
      }
    });
    target.contentWhatIsPetInsurance = Utils.e(source, R.id.content_what_is_pet_insurance, "field 'contentWhatIsPetInsurance'", TextView.class);
    target.contentReceiveTreatment = Utils.e(source, R.id.content_receive_treatment, "field 'contentReceiveTreatment'", TextView.class);
    target.contentGetReimbursed = Utils.e(source, R.id.content_get_reimbursed, "field 'contentGetReimbursed'", TextView.class);
    target.contentFileAClaim = Utils.e(source, R.id.content_file_a_claim, "field 'contentFileAClaim'", TextView.class);
    // Same pattern as the close button: the find-a-quote view is stored in buttonFindAQuote and
    // wired to onButtonFindAQuoteClicked.
    view = Utils.findRequiredView(source, R.id.button_find_a_quote, "field 'buttonFindAQuote' and method 'onButtonFindAQuoteClicked'");
    target.buttonFindAQuote = Utils.b(view, R.id.button_find_a_quote, "field 'buttonFindAQuote'", TextView.class);
    viewButtonFindAQuote = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonFindAQuoteClicked();
      }
    });
    target.insurance_title = Utils.e(source, R.id.insurance_title, "field 'insurance_title'", TextView.class);
    target.prinotecLogo = Utils.e(source, R.id.prinotec_logo, "field 'vendorLogo'", ImageView.class);
    target.contentTitle = Utils.e(source, R.id.content_title, "field 'contentTitle'", TextView.class);
    target.disclaimerCard = Utils.e(source, R.id.disclaimer_button, "field 'disclaimerCard'", CardView.class);
    target.headerImageView = Utils.e(source, R.id.expandedImage, "field 'headerImageView'", ImageView.class);
    // These three views are bound with TextView as the expected type, so the fragment's fields
    // must accept a TextView.
    target.insReceiveTreatmentImage = Utils.e(source, R.id.ins_ab_receive_treatment, "field 'insReceiveTreatmentImage'", TextView.class);
    target.insFileClaimImage = Utils.e(source, R.id.ins_ab_file_a_claim, "field 'insFileClaimImage'", TextView.class);
    target.insGetReimbursedImage = Utils.e(source, R.id.ins_ab_get_reimbursed, "field 'insGetReimbursedImage'", TextView.class);
    target.howItWorksContainerMain = Utils.e(source, R.id.how_it_works_container_main, "field 'howItWorksContainerMain'", LinearLayout.class);
    target.howItWorksContainerAB = Utils.e(source, R.id.how_it_works_container_ab, "field 'howItWorksContainerAB'", LinearLayout.class);
    target.mPetSelector = Utils.e(source, R.id.pet_selector, "field 'mPetSelector'", RecyclerView.class);
    target.mPetInsuranceContainer = Utils.e(source, R.id.pet_insurance_container, "field 'mPetInsuranceContainer'", LinearLayout.class);
    target.mTopZipCodeContainer = Utils.e(source, R.id.top_zipcode_container, "field 'mTopZipCodeContainer'", RelativeLayout.class);
    target.mBottomZipCodeContainer = Utils.e(source, R.id.bottom_zipcode_container, "field 'mBottomZipCodeContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    // Reads target into a local first, so the fields can still be nulled after this.target is
    // cleared. A second call finds null and throws IllegalStateException.
    InsuranceEducationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field drops the fragment's references into the view tree, so the views
    // can be collected once the fragment's view is destroyed.
    target.insurance_app_bar_layout = null;
    target.educationNestedScrollView = null;
    target.zipCodeContainer = null;
    target.closeEducation = null;
    target.contentWhatIsPetInsurance = null;
    target.contentReceiveTreatment = null;
    target.contentGetReimbursed = null;
    target.contentFileAClaim = null;
    target.buttonFindAQuote = null;
    target.insurance_title = null;
    target.prinotecLogo = null;
    target.contentTitle = null;
    target.disclaimerCard = null;
    target.headerImageView = null;
    target.insReceiveTreatmentImage = null;
    target.insFileClaimImage = null;
    target.insGetReimbursedImage = null;
    target.howItWorksContainerMain = null;
    target.howItWorksContainerAB = null;
    target.mPetSelector = null;
    target.mPetInsuranceContainer = null;
    target.mTopZipCodeContainer = null;
    target.mBottomZipCodeContainer = null;

    // Listeners are removed last, through the kept view references. The anonymous listeners
    // capture target and would otherwise keep the fragment reachable from the views.
    viewCloseEducation.setOnClickListener(null);
    viewCloseEducation = null;
    viewButtonFindAQuote.setOnClickListener(null);
    viewButtonFindAQuote = null;
  }
}
