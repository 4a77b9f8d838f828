/*
 * Connects the fragment's annotated fields to views in the inflated layout by id, and wires clicks
 * on seven views to the fragment's handler methods. It has to be constructed after the layout is
 * inflated, which ButterKnife.bind does in onCreateView. It keeps the target and the clicked views
 * so that unbind can detach every listener and null every bound field. Apart from the apply
 * button, the views it uses only for clicks are not stored on the fragment.
 */
package com.galmezo.petpartner.view.fragments.insurance;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galmezo.petpartner.R;

/**
 * Holds the fragment reference until unbind. A second unbind is therefore detectable.
 */
public class FilterFragment_ViewBinding implements Unbinder {
  private FilterFragment target;

  /**
   * Each clickable view is stored so unbind can remove its listener.
   */
  private View applyFilterView;
  private View restoreOriginalQuoteView;
  private View closeFilterView;
  private View questionMarkCoverageTypeView;
  private View questionMarkReimbursementView;
  private View questionMarkDeductibleTypeView;
  private View questionMarkAnnualCoverageView;

  /**
   * Every lookup is required: if an id is missing from the layout, or the view has the wrong type,
   * ButterKnife throws while binding instead of leaving a null field.
   */
  public FilterFragment_ViewBinding(final FilterFragment target, View source) {
    this.target = target;

    target.filterToolbar = Utils.findRequiredViewAsType(
        source, R.id.filter_toolbar, "field 'filterToolbar'", Toolbar.class);
    target.filterApplyContainer = Utils.findRequiredViewAsType(
        source, R.id.filter_apply_container, "field 'filterApplyContainer'", RelativeLayout.class);
    target.filterNestedScrollView = Utils.findRequiredViewAsType(
        source, R.id.filter_nested_scroll_view, "field 'filterNestedScrollView'", NestedScrollView.class);
    target.radioButtonAccidentsOnly = Utils.findRequiredViewAsType(
        source, R.id.radio_button_accidents_only, "field 'radioButtonAccidentsOnly'", RadioButton.class);
    target.radioButtonAccidentsAndIllness = Utils.findRequiredViewAsType(
        source, R.id.radio_button_accidents_and_illness, "field 'radioButtonAccidentsAndIllness'", RadioButton.class);
    target.radioGroupCoverageType = Utils.findRequiredViewAsType(
        source, R.id.radio_group_coverage_type, "field 'radioGroupCoverageType'", RadioGroup.class);

    View view;
    // The apply button is both bound as the applyFilter field and wired to onApplyFilterClicked,
    // so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.apply_filter,
        "field 'applyFilter' and method 'onApplyFilterClicked'");
    target.applyFilter = Utils.castView(view, R.id.apply_filter,
        "field 'applyFilter'", TextView.class);
    applyFilterView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not start
    // two filter requests.
    applyFilterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onApplyFilterClicked();
      }
    });

    target.textInputReimbursement = Utils.findRequiredViewAsType(
        source, R.id.text_input_reimbursement,
        "field 'textInputReimbursement'", AppCompatAutoCompleteTextView.class);
    target.textInputDeductible = Utils.findRequiredViewAsType(
        source, R.id.text_input_deductible,
        "field 'textInputDeductible'", AppCompatAutoCompleteTextView.class);
    target.textInputAnnualCoverage = Utils.findRequiredViewAsType(
        source, R.id.text_input_annual_coverage,
        "field 'textInputAnnualCoverage'", AppCompatAutoCompleteTextView.class);

    // The ids for the restore and close actions are given only here; the fragment's annotations
    // for them list no ids.
    view = Utils.findRequiredView(source, R.id.restore_original_quote, "method 'setRestoreOriginalQuoteClicked'");
    restoreOriginalQuoteView = view;
    restoreOriginalQuoteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setRestoreOriginalQuoteClicked();
      }
    });

    view = Utils.findRequiredView(source, R.id.close_filter, "method 'closeFilterClicked'");
    closeFilterView = view;
    closeFilterView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.closeFilterClicked();
      }
    });

    // All four help icons pass the clicked view, because onViewClicked uses its id and its
    // NavController.
    view = Utils.findRequiredView(source, R.id.question_mark_coverage_type, "method 'onViewClicked'");
    questionMarkCoverageTypeView = view;
    questionMarkCoverageTypeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.question_mark_reimbursement, "method 'onViewClicked'");
    questionMarkReimbursementView = view;
    questionMarkReimbursementView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.question_mark_deductible_type, "method 'onViewClicked'");
    questionMarkDeductibleTypeView = view;
    questionMarkDeductibleTypeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.question_mark_annual_coverage, "method 'onViewClicked'");
    questionMarkAnnualCoverageView = view;
    questionMarkAnnualCoverageView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Clearing the target first makes a second call throw "Bindings already cleared." Bound fields
   * are nulled and then listeners removed, so the handlers stop running and the views no longer
   * reference the fragment.
   */
  @Override
  public void unbind() {
    FilterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterToolbar = null;
    target.filterApplyContainer = null;
    target.filterNestedScrollView = null;
    target.radioButtonAccidentsOnly = null;
    target.radioButtonAccidentsAndIllness = null;
    target.radioGroupCoverageType = null;
    target.applyFilter = null;
    target.textInputReimbursement = null;
    target.textInputDeductible = null;
    target.textInputAnnualCoverage = null;

    applyFilterView.setOnClickListener(null);
    applyFilterView = null;
    restoreOriginalQuoteView.setOnClickListener(null);
    restoreOriginalQuoteView = null;
    closeFilterView.setOnClickListener(null);
    closeFilterView = null;
    questionMarkCoverageTypeView.setOnClickListener(null);
    questionMarkCoverageTypeView = null;
    questionMarkReimbursementView.setOnClickListener(null);
    questionMarkReimbursementView = null;
    questionMarkDeductibleTypeView.setOnClickListener(null);
    questionMarkDeductibleTypeView = null;
    questionMarkAnnualCoverageView.setOnClickListener(null);
    questionMarkAnnualCoverageView = null;
  }
}
