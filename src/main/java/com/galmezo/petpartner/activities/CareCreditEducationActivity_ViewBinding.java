/*
 * Looks up the activity's three text views and apply button in a source view, sends debounced
 * button clicks to onViewClicked, and on unbind clears every field and the listener.
 */
package com.galmezo.petpartner.activities;

import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

public class CareCreditEducationActivity_ViewBinding implements Unbinder {
  private CareCreditEducationActivity target;

  private View applyButtonView;

  public CareCreditEducationActivity_ViewBinding(final CareCreditEducationActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw when a view is missing or has the wrong type, so a layout without
    // these ids fails at bind time.
    target.careCreditEducationHeadline = Utils.findRequiredViewAsType(source, R.id.care_credit_education_headline, "field 'careCreditEducationHeadline'", AppCompatTextView.class);
    target.careCreditEducationBody = Utils.findRequiredViewAsType(source, R.id.care_credit_education_body, "field 'careCreditEducationBody'", AppCompatTextView.class);
    target.careCreditEducationFooter = Utils.findRequiredViewAsType(source, R.id.care_credit_education_footer, "field 'careCreditEducationFooter'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.care_credit_education_apply_button, "field 'careCreditEducationApplyButton' and method 'onViewClicked'");
    target.careCreditEducationApplyButton = Utils.castView(view, R.id.care_credit_education_apply_button, "field 'careCreditEducationApplyButton'", AppCompatButton.class);
    // Kept so that unbind can detach the listener from the same view.
    applyButtonView = view;
    // The debouncing listener ignores further clicks until it resets, so a fast double tap calls
    // onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    CareCreditEducationActivity target = this.target;
    // target doubles as the bound flag. It is nulled first, so a second unbind call throws instead
    // of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.careCreditEducationHeadline = null;
    target.careCreditEducationBody = null;
    target.careCreditEducationFooter = null;
    target.careCreditEducationApplyButton = null;

    applyButtonView.setOnClickListener(null);
    applyButtonView = null;
  }
}
