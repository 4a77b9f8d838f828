/*
 * Binds FilterFragment to its inflated layout for ButterKnife. The constructor looks up each view,
 * assigns the fragment's bound fields and attaches debounced click listeners that call the
 * fragment's handlers. The clickable views are kept in fields so that unbind can detach their
 * listeners and null every reference. After that, a second unbind throws.
 */
package com.galmezo.petpartner.fragments.insurance;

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

public class FilterFragment_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind; a null target marks the bindings as already released.
     */
    private FilterFragment target;

    /**
     * These click targets are kept only so that unbind can remove their listeners.
     */
    private View applyFilterView;
    private View restoreOriginalQuoteView;
    private View closeFilterView;
    private View coverageTypeQuestionView;
    private View reimbursementQuestionView;
    private View deductibleQuestionView;
    private View annualCoverageQuestionView;

    /**
     * findRequiredView fails at once with the given description when an id is missing from the
     * bound layout, so each id here must exist there.
     */
    public FilterFragment_ViewBinding(final FilterFragment target, View source) {
        this.target = target;

        View view;
        target.filterToolbar = Utils.e(source, R.id.filter_toolbar, "field 'filterToolbar'", Toolbar.class);
        target.filterApplyContainer = Utils.e(source, R.id.filter_apply_container, "field 'filterApplyContainer'", RelativeLayout.class);
        target.filterNestedScrollView = Utils.e(source, R.id.filter_nested_scroll_view, "field 'filterNestedScrollView'", NestedScrollView.class);
        target.radioButtonAccidentsOnly = Utils.e(source, R.id.radio_button_accidents_only, "field 'radioButtonAccidentsOnly'", RadioButton.class);
        target.radioButtonAccidentsAndIllness = Utils.e(source, R.id.radio_button_accidents_and_illness, "field 'radioButtonAccidentsAndIllness'", RadioButton.class);
        target.radioGroupCoverageType = Utils.e(source, R.id.radio_group_coverage_type, "field 'radioGroupCoverageType'", RadioGroup.class);
        // apply_filter is both a bound field and a click target, so the same view is looked up
        // once and reused for both.
        view = Utils.findRequiredView(source, R.id.apply_filter, "field 'applyFilter' and method 'onApplyFilterClicked'");
        target.applyFilter = Utils.b(view, R.id.apply_filter, "field 'applyFilter'", TextView.class);
        applyFilterView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not post the
        // filter request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onApplyFilterClicked();
            }
        });
        target.textInputReimbursement = Utils.e(source, R.id.text_input_reimbursement, "field 'textInputReimbursement'", AppCompatAutoCompleteTextView.class);
        target.textInputDeductible = Utils.e(source, R.id.text_input_deductible, "field 'textInputDeductible'", AppCompatAutoCompleteTextView.class);
        target.textInputAnnualCoverage = Utils.e(source, R.id.text_input_annual_coverage, "field 'textInputAnnualCoverage'", AppCompatAutoCompleteTextView.class);
        view = Utils.findRequiredView(source, R.id.restore_original_quote, "method 'setRestoreOriginalQuoteClicked'");
        restoreOriginalQuoteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setRestoreOriginalQuoteClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.close_filter, "method 'closeFilterClicked'");
        closeFilterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeFilterClicked();
            }
        });
        // All four help icons route to the single onViewClicked handler, which switches on the
        // clicked view's id.
        view = Utils.findRequiredView(source, R.id.question_mark_coverage_type, "method 'onViewClicked'");
        coverageTypeQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.question_mark_reimbursement, "method 'onViewClicked'");
        reimbursementQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.question_mark_deductible_type, "method 'onViewClicked'");
        deductibleQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.question_mark_annual_coverage, "method 'onViewClicked'");
        annualCoverageQuestionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Clears the target first so that a second call throws. It then nulls the fragment's
        // fields and removes every listener, so the released views no longer reference the
        // fragment.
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
        coverageTypeQuestionView.setOnClickListener(null);
        coverageTypeQuestionView = null;
        reimbursementQuestionView.setOnClickListener(null);
        reimbursementQuestionView = null;
        deductibleQuestionView.setOnClickListener(null);
        deductibleQuestionView = null;
        annualCoverageQuestionView.setOnClickListener(null);
        annualCoverageQuestionView = null;
    }
}
