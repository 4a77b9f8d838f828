package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class TodoFrequencyBottomSheetBinding {
  /**
   * Outer root of the sheet. bottomSheet is a different view, a descendant found by id, because
   * findChildViewById does not match the root itself.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final CheckBox checkboxDaily;

  @NonNull
  public final CheckBox checkboxEveryTwoDays;

  @NonNull
  public final CheckBox checkboxMonthly;

  @NonNull
  public final ImageView close;

  @NonNull
  public final LinearLayout itemEveryTwoDays;

  @NonNull
  public final LinearLayout itemFrequencyCustom;

  @NonNull
  public final LinearLayout itemFrequencyDaily;

  @NonNull
  public final LinearLayout itemMonthly;

  @NonNull
  public final TextView itemTextValue;

  private TodoFrequencyBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull CheckBox checkboxDaily,
      @NonNull CheckBox checkboxEveryTwoDays, @NonNull CheckBox checkboxMonthly,
      @NonNull ImageView close, @NonNull LinearLayout itemEveryTwoDays,
      @NonNull LinearLayout itemFrequencyCustom, @NonNull LinearLayout itemFrequencyDaily,
      @NonNull LinearLayout itemMonthly, @NonNull TextView itemTextValue) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.checkboxDaily = checkboxDaily;
    this.checkboxEveryTwoDays = checkboxEveryTwoDays;
    this.checkboxMonthly = checkboxMonthly;
    this.close = close;
    this.itemEveryTwoDays = itemEveryTwoDays;
    this.itemFrequencyCustom = itemFrequencyCustom;
    this.itemFrequencyDaily = itemFrequencyDaily;
    this.itemMonthly = itemMonthly;
    this.itemTextValue = itemTextValue;
  }

  /**
   * Returns the outer LinearLayout passed to bind, which is not the same view as the bottomSheet
   * descendant.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodoFrequencyBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the
    // view. addView below attaches it only on request and needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.todo_frequency_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodoFrequencyBottomSheetBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Every failed lookup breaks out of this labeled block to the single exception path below.
    // Reaching the return means all ten lookups succeeded.
    missingId: {
      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.checkbox_daily;
      // findChildViewById returns a generic type that is cast on assignment. A descendant with
      // this id but of another class throws ClassCastException here rather than the
      // NullPointerException below.
      CheckBox checkboxDaily = ViewBindings.findChildViewById(rootView, id);
      if (checkboxDaily == null) {
        break missingId;
      }

      id = R.id.checkbox_every_two_days;
      CheckBox checkboxEveryTwoDays = ViewBindings.findChildViewById(rootView, id);
      if (checkboxEveryTwoDays == null) {
        break missingId;
      }

      id = R.id.checkbox_monthly;
      CheckBox checkboxMonthly = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMonthly == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.item_every_two_days;
      LinearLayout itemEveryTwoDays = ViewBindings.findChildViewById(rootView, id);
      if (itemEveryTwoDays == null) {
        break missingId;
      }

      id = R.id.item_frequency_custom;
      LinearLayout itemFrequencyCustom = ViewBindings.findChildViewById(rootView, id);
      if (itemFrequencyCustom == null) {
        break missingId;
      }

      id = R.id.item_frequency_daily;
      LinearLayout itemFrequencyDaily = ViewBindings.findChildViewById(rootView, id);
      if (itemFrequencyDaily == null) {
        break missingId;
      }

      id = R.id.item_monthly;
      LinearLayout itemMonthly = ViewBindings.findChildViewById(rootView, id);
      if (itemMonthly == null) {
        break missingId;
      }

      id = R.id.item_text_value;
      TextView itemTextValue = ViewBindings.findChildViewById(rootView, id);
      if (itemTextValue == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A root that is not a LinearLayout therefore
      // throws ClassCastException even when every child was found.
      return new TodoFrequencyBottomSheetBinding((LinearLayout) rootView, bottomSheet,
          checkboxDaily, checkboxEveryTwoDays, checkboxMonthly, close, itemEveryTwoDays,
          itemFrequencyCustom, itemFrequencyDaily, itemMonthly, itemTextValue);
    }
    // id still holds the id that failed. If the close view were absent, getResourceName would give
    // a name ending in :id/close, appended to the fixed message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
