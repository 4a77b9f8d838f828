/*
 * Connects EducationFragment's annotated fields and click methods to views in the inflated layout.
 * The constructor looks up each view by id in the source view, assigns it to the matching field on
 * the target and attaches debouncing click listeners to the close and find-a-quote views. unbind
 * reverses this by setting each field to null and removing both listeners, and it can succeed only
 * once per instance.
 */
package com.galmezo.petpartner.fragments.insurance;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;

public class EducationFragment_ViewBinding implements Unbinder {

  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private EducationFragment target;

  /**
   * The two clickable views are kept so unbind can detach their listeners after the fragment's
   * fields are cleared.
   */
  private View closeEducationView;
  private View findQuoteView;

  public EducationFragment_ViewBinding(final EducationFragment target, View source) {
    this.target = target;

    target.insurance_app_bar_layout = Utils.e(source, R.id.insurance_app_bar_layout, "field 'insurance_app_bar_layout'", AppBarLayout.class);
    target.educationNestedScrollView = Utils.e(source, R.id.education_nested_scroll_view, "field 'educationNestedScrollView'", NestedScrollView.class);
    target.zipCodeTextInputLayout = Utils.e(source, R.id.zip_code_text_input_layout, "field 'zipCodeTextInputLayout'", TextInputLayout.class);
    target.zipCodeEditText = Utils.e(source, R.id.zip_code_edit_text, "field 'zipCodeEditText'", TextInputEditText.class);
    target.zipCodeContainer = Utils.e(source, R.id.zip_code_container, "field 'zipCodeContainer'", LinearLayout.class);
    // One lookup serves both the field assignment and the click listener, so the field and the
    // listener always refer to the same view.
    View closeEducation = Utils.findRequiredView(source, R.id.close_education, "field 'closeEducation' and method 'onCloseEducationClicked'");
    target.closeEducation = Utils.b(closeEducation, R.id.close_education, "field 'closeEducation'", LinearLayout.class);
    closeEducationView = closeEducation;
    // ButterKnife's DebouncingOnClickListener filters out rapid repeat clicks, so a double tap
    // closes the screen once.
    closeEducation.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onCloseEducationClicked();
      }
    });
    target.contentWhatIsPetInsurance = Utils.e(source, R.id.content_what_is_pet_insurance, "field 'contentWhatIsPetInsurance'", TextView.class);
    target.contentReceiveTreatment = Utils.e(source, R.id.content_receive_treatment, "field 'contentReceiveTreatment'", TextView.class);
    target.contentGetReimbursed = Utils.e(source, R.id.content_get_reimbursed, "field 'contentGetReimbursed'", TextView.class);
    target.contentFileAClaim = Utils.e(source, R.id.content_file_a_claim, "field 'contentFileAClaim'", TextView.class);
    View findQuote = Utils.findRequiredView(source, R.id.button_find_a_quote, "field 'buttonFindAQuote' and method 'onButtonFindAQuoteClicked'");
    target.buttonFindAQuote = Utils.b(findQuote, R.id.button_find_a_quote, "field 'buttonFindAQuote'", TextView.class);
    findQuoteView = findQuote;
    // Debouncing here keeps a quick double tap from calling onButtonFindAQuoteClicked twice, which
    // could start two breed lookups.
    findQuote.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onButtonFindAQuoteClicked();
      }
    });
    target.insurance_title = Utils.e(source, R.id.insurance_title, "field 'insurance_title'", TextView.class);
    target.contentTitle = Utils.e(source, R.id.content_title, "field 'contentTitle'", TextView.class);
    target.disclaimerCard = Utils.e(source, R.id.disclaimer_button, "field 'disclaimerCard'", CardView.class);
    target.headerImageView = Utils.e(source, R.id.expandedImage, "field 'headerImageView'", ImageView.class);
    target.insReceiveTreatmentImage = Utils.e(source, R.id.ins_ab_receive_treatment, "field 'insReceiveTreatmentImage'", TextView.class);
    target.insFileClaimImage = Utils.e(source, R.id.ins_ab_file_a_claim, "field 'insFileClaimImage'", TextView.class);
    target.insGetReimbursedImage = Utils.e(source, R.id.ins_ab_get_reimbursed, "field 'insGetReimbursedImage'", TextView.class);
    target.howItWorksContainerMain = Utils.e(source, R.id.how_it_works_container_main, "field 'howItWorksContainerMain'", LinearLayout.class);
    target.howItWorksContainerAB = Utils.e(source, R.id.how_it_works_container_ab, "field 'howItWorksContainerAB'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EducationFragment target = this.target;
    // A second unbind throws IllegalStateException because the first one already set target to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.insurance_app_bar_layout = null;
    target.educationNestedScrollView = null;
    target.zipCodeTextInputLayout = null;
    target.zipCodeEditText = null;
    target.zipCodeContainer = null;
    target.closeEducation = null;
    target.contentWhatIsPetInsurance = null;
    target.contentReceiveTreatment = null;
    target.contentGetReimbursed = null;
    target.contentFileAClaim = null;
    target.buttonFindAQuote = null;
    target.insurance_title = null;
    target.contentTitle = null;
    target.disclaimerCard = null;
    target.headerImageView = null;
    target.insReceiveTreatmentImage = null;
    target.insFileClaimImage = null;
    target.insGetReimbursedImage = null;
    target.howItWorksContainerMain = null;
    target.howItWorksContainerAB = null;

    // The anonymous listeners capture the target fragment, so removing them stops the views from
    // keeping that fragment reachable.
    closeEducationView.setOnClickListener(null);
    closeEducationView = null;
    findQuoteView.setOnClickListener(null);
    findQuoteView = null;
  }
}
