/*
 * Gives typed access to the filter screen: a toolbar in an app bar, a scroll view, a coverage
 * radio group with two buttons, four help icons, three auto-complete inputs in text input layouts,
 * a restore text and an apply button. inflate builds the tree from R.layout.filter_fragment and
 * hands its root to bind. bind resolves twenty-two descendants by id in one fixed sequence and
 * either fills every field or throws on the first id it cannot find. The root itself must be a
 * CoordinatorLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.ShadowButton;

public final class FilterFragmentBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ShadowButton applyFilterButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final RelativeLayout applyContainer;

  @NonNull
  public final NestedScrollView filterScrollView;

  @NonNull
  public final Toolbar filterToolbar;

  @NonNull
  public final LinearLayout petInfoContainer;

  @NonNull
  public final ImageView annualCoverageHelp;

  @NonNull
  public final ImageView coverageTypeHelp;

  @NonNull
  public final ImageView deductibleTypeHelp;

  @NonNull
  public final ImageView reimbursementHelp;

  @NonNull
  public final RadioButton accidentsAndIllnessRadio;

  @NonNull
  public final RadioButton accidentsOnlyRadio;

  /**
   * The group is held separately from its two radio buttons. bind checks both buttons before the
   * group, so callers can reach the group and each button directly.
   */
  @NonNull
  public final RadioGroup coverageTypeGroup;

  @NonNull
  public final TextView reimbursementHeader;

  @NonNull
  public final TextView restoreOriginalQuote;

  @NonNull
  public final AppCompatAutoCompleteTextView annualCoverageInput;

  @NonNull
  public final AppCompatAutoCompleteTextView deductibleInput;

  @NonNull
  public final TextInputLayout annualCoverageLayout;

  @NonNull
  public final TextInputLayout deductibleLayout;

  @NonNull
  public final TextInputLayout reimbursementLayout;

  @NonNull
  public final AppCompatAutoCompleteTextView reimbursementInput;

  /**
   * Private, so instances come only from bind, either directly or through inflate, which passes
   * only views it has already checked for null.
   */
  private FilterFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ShadowButton applyFilterButton, @NonNull LinearLayout contentLayout,
      @NonNull AppBarLayout appBarLayout, @NonNull RelativeLayout applyContainer,
      @NonNull NestedScrollView filterScrollView, @NonNull Toolbar filterToolbar,
      @NonNull LinearLayout petInfoContainer, @NonNull ImageView annualCoverageHelp,
      @NonNull ImageView coverageTypeHelp, @NonNull ImageView deductibleTypeHelp,
      @NonNull ImageView reimbursementHelp, @NonNull RadioButton accidentsAndIllnessRadio,
      @NonNull RadioButton accidentsOnlyRadio, @NonNull RadioGroup coverageTypeGroup,
      @NonNull TextView reimbursementHeader, @NonNull TextView restoreOriginalQuote,
      @NonNull AppCompatAutoCompleteTextView annualCoverageInput,
      @NonNull AppCompatAutoCompleteTextView deductibleInput,
      @NonNull TextInputLayout annualCoverageLayout, @NonNull TextInputLayout deductibleLayout,
      @NonNull TextInputLayout reimbursementLayout,
      @NonNull AppCompatAutoCompleteTextView reimbursementInput) {
    this.rootView = rootView;
    this.applyFilterButton = applyFilterButton;
    this.contentLayout = contentLayout;
    this.appBarLayout = appBarLayout;
    this.applyContainer = applyContainer;
    this.filterScrollView = filterScrollView;
    this.filterToolbar = filterToolbar;
    this.petInfoContainer = petInfoContainer;
    this.annualCoverageHelp = annualCoverageHelp;
    this.coverageTypeHelp = coverageTypeHelp;
    this.deductibleTypeHelp = deductibleTypeHelp;
    this.reimbursementHelp = reimbursementHelp;
    this.accidentsAndIllnessRadio = accidentsAndIllnessRadio;
    this.accidentsOnlyRadio = accidentsOnlyRadio;
    this.coverageTypeGroup = coverageTypeGroup;
    this.reimbursementHeader = reimbursementHeader;
    this.restoreOriginalQuote = restoreOriginalQuote;
    this.annualCoverageInput = annualCoverageInput;
    this.deductibleInput = deductibleInput;
    this.annualCoverageLayout = annualCoverageLayout;
    this.deductibleLayout = deductibleLayout;
    this.reimbursementLayout = reimbursementLayout;
    this.reimbursementInput = reimbursementInput;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that this call returns the new root rather than the parent.
    // Attaching, when asked for, is done by hand on the next lines.
    View root = inflater.inflate(R.layout.filter_fragment, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterFragmentBinding bind(@NonNull View rootView) {
    // Breaks out of this block with the id of the first missing view.
    int id;
    // Field names do not always match ids. apply_filter feeds applyFilterButton and content feeds
    // contentLayout. The question_mark_* ids feed the *Help image views, and the text_input_* ids
    // feed the *Input and *Layout fields. Renaming an id in the layout means changing the matching
    // line here.
    missingId: {
      id = R.id.apply_filter;
      ShadowButton applyFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (applyFilterButton == null) {
        break missingId;
      }

      // content is a generic id. findChildViewById asks each child in turn and keeps the first
      // match, so if several descendants share this id, the one under the earliest child is bound.
      id = R.id.content;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.filter_app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.filter_apply_container;
      RelativeLayout applyContainer = ViewBindings.findChildViewById(rootView, id);
      if (applyContainer == null) {
        break missingId;
      }

      id = R.id.filter_nested_scroll_view;
      NestedScrollView filterScrollView = ViewBindings.findChildViewById(rootView, id);
      if (filterScrollView == null) {
        break missingId;
      }

      id = R.id.filter_toolbar;
      Toolbar filterToolbar = ViewBindings.findChildViewById(rootView, id);
      if (filterToolbar == null) {
        break missingId;
      }

      id = R.id.pet_info_container;
      LinearLayout petInfoContainer = ViewBindings.findChildViewById(rootView, id);
      if (petInfoContainer == null) {
        break missingId;
      }

      // The four help icons are resolved in the order annual coverage, coverage type, deductible,
      // reimbursement. A layout missing both the first and the last reports only
      // question_mark_annual_coverage.
      id = R.id.question_mark_annual_coverage;
      ImageView annualCoverageHelp = ViewBindings.findChildViewById(rootView, id);
      if (annualCoverageHelp == null) {
        break missingId;
      }

      id = R.id.question_mark_coverage_type;
      ImageView coverageTypeHelp = ViewBindings.findChildViewById(rootView, id);
      if (coverageTypeHelp == null) {
        break missingId;
      }

      id = R.id.question_mark_deductible_type;
      ImageView deductibleTypeHelp = ViewBindings.findChildViewById(rootView, id);
      if (deductibleTypeHelp == null) {
        break missingId;
      }

      id = R.id.question_mark_reimbursement;
      ImageView reimbursementHelp = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementHelp == null) {
        break missingId;
      }

      // Both radio buttons are checked before radio_group_coverage_type. A layout missing the
      // accidents-only button and the group therefore reports the button.
      id = R.id.radio_button_accidents_and_illness;
      RadioButton accidentsAndIllnessRadio = ViewBindings.findChildViewById(rootView, id);
      if (accidentsAndIllnessRadio == null) {
        break missingId;
      }

      id = R.id.radio_button_accidents_only;
      RadioButton accidentsOnlyRadio = ViewBindings.findChildViewById(rootView, id);
      if (accidentsOnlyRadio == null) {
        break missingId;
      }

      id = R.id.radio_group_coverage_type;
      RadioGroup coverageTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (coverageTypeGroup == null) {
        break missingId;
      }

      id = R.id.reimbursement_header;
      TextView reimbursementHeader = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementHeader == null) {
        break missingId;
      }

      id = R.id.restore_original_quote;
      TextView restoreOriginalQuote = ViewBindings.findChildViewById(rootView, id);
      if (restoreOriginalQuote == null) {
        break missingId;
      }

      // Each input and its TextInputLayout use separate ids, for example text_input_deductible for
      // deductibleInput and text_input_layout_deductible for deductibleLayout. Because all three
      // layouts are checked before reimbursementInput, that input is the last lookup of the
      // method.
      id = R.id.text_input_annual_coverage;
      AppCompatAutoCompleteTextView annualCoverageInput = ViewBindings.findChildViewById(rootView, id);
      if (annualCoverageInput == null) {
        break missingId;
      }

      id = R.id.text_input_deductible;
      AppCompatAutoCompleteTextView deductibleInput = ViewBindings.findChildViewById(rootView, id);
      if (deductibleInput == null) {
        break missingId;
      }

      id = R.id.text_input_layout_annual_coverage;
      TextInputLayout annualCoverageLayout = ViewBindings.findChildViewById(rootView, id);
      if (annualCoverageLayout == null) {
        break missingId;
      }

      id = R.id.text_input_layout_deductible;
      TextInputLayout deductibleLayout = ViewBindings.findChildViewById(rootView, id);
      if (deductibleLayout == null) {
        break missingId;
      }

      id = R.id.text_input_layout_reimbursement;
      TextInputLayout reimbursementLayout = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementLayout == null) {
        break missingId;
      }

      id = R.id.text_input_reimbursement;
      AppCompatAutoCompleteTextView reimbursementInput = ViewBindings.findChildViewById(rootView, id);
      if (reimbursementInput == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the lookup order above.
      // Several views share a type (four ImageViews, three inputs, three TextInputLayouts, two
      // RadioButtons, two TextViews, two LinearLayouts), so swapping two of them would still
      // compile but bind the wrong widgets.
      return new FilterFragmentBinding((CoordinatorLayout) rootView, applyFilterButton,
          contentLayout, appBarLayout, applyContainer, filterScrollView, filterToolbar,
          petInfoContainer, annualCoverageHelp, coverageTypeHelp, deductibleTypeHelp,
          reimbursementHelp, accidentsAndIllnessRadio, accidentsOnlyRadio, coverageTypeGroup,
          reimbursementHeader, restoreOriginalQuote, annualCoverageInput, deductibleInput,
          annualCoverageLayout, deductibleLayout, reimbursementLayout, reimbursementInput);
    }
    // Reached only through a break, so id holds the failing lookup. For example, if every view
    // exists except text_input_reimbursement, that is the name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
