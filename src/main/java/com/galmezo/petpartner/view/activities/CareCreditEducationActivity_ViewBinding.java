/*
 * Binds the CareCreditEducationActivity headline, body, footer and apply-button fields to views
 * under a given root and routes apply-button clicks to the activity's onViewClicked. unbind clears
 * those fields and the click listener, and it can succeed only once.
 */
package com.galmezo.petpartner.view.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;

import com.galmezo.petpartner.R;

import binding.ClickListener;
import binding.ViewBindingUtils;

public class CareCreditEducationActivity_ViewBinding implements Unbinder {
  private CareCreditEducationActivity target;

  private View applyButtonView;

  public CareCreditEducationActivity_ViewBinding(CareCreditEducationActivity target, View source) {
    this.target = target;

    target.careCreditEducationHeadline = ViewBindingUtils.findViewAsType(source, R.id.care_credit_education_headline, "field 'careCreditEducationHeadline'", AppCompatTextView.class);
    target.careCreditEducationBody = ViewBindingUtils.findViewAsType(source, R.id.care_credit_education_body, "field 'careCreditEducationBody'", AppCompatTextView.class);
    target.careCreditEducationFooter = ViewBindingUtils.findViewAsType(source, R.id.care_credit_education_footer, "field 'careCreditEducationFooter'", AppCompatTextView.class);
    // The apply button is looked up once and then cast, so the same view serves as both the field
    // and the click target.
    View view = ViewBindingUtils.findView(source, R.id.care_credit_education_apply_button, "field 'careCreditEducationApplyButton' and method 'onViewClicked'");
    target.careCreditEducationApplyButton = ViewBindingUtils.castView(view, R.id.care_credit_education_apply_button, "field 'careCreditEducationApplyButton'", AppCompatButton.class);
    // Kept here so unbind can remove the listener after the target's field has been cleared.
    applyButtonView = view;
    view.setOnClickListener(new ClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CareCreditEducationActivity target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.careCreditEducationHeadline = null;
    target.careCreditEducationBody = null;
    target.careCreditEducationFooter = null;
    target.careCreditEducationApplyButton = null;

    // Removing the listener drops the anonymous class that refers to the former target.
    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}
