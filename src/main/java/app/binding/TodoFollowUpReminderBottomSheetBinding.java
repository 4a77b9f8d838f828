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

/**
 * Only bind creates instances. The seven options appear twice, once as row layouts and once as
 * checkboxes, so adding an option takes a new field pair, two constructor parameters and two
 * lookups.
 */
public final class TodoFollowUpReminderBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the ID bodyConditionScoreURLTextView; the field and ID names differ.
   */
  @NonNull
  public final TextView bodyConditionScoreUrlView;

  /**
   * Found among rootView's children by ID like the other views; getRoot, not this field, returns
   * the top view.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final ImageView close;

  @NonNull
  public final CheckBox fifteenMinutesCheckbox;

  @NonNull
  public final LinearLayout itemFifteenMinutesFollowUpReminder;

  @NonNull
  public final LinearLayout itemNoneFollowUpReminder;

  @NonNull
  public final LinearLayout itemOneHourFollowUpReminder;

  /**
   * The three-, six- and twelve-hour rows use IDs without the follow_up_reminder suffix that the
   * none, minute and one-hour rows carry, and their field names follow those IDs.
   */
  @NonNull
  public final LinearLayout itemSixHourFollowUp;

  @NonNull
  public final LinearLayout itemThirtyMinutesFollowUpReminder;

  @NonNull
  public final LinearLayout itemThreeHourFollowUp;

  @NonNull
  public final LinearLayout itemTwelveHourFollowUp;

  /**
   * Bound on its own like the other six checkboxes; nothing in this class links it to
   * itemNoneFollowUpReminder.
   */
  @NonNull
  public final CheckBox noneCheckbox;

  @NonNull
  public final CheckBox oneHourCheckbox;

  @NonNull
  public final CheckBox sixHourCheckbox;

  @NonNull
  public final CheckBox thirtyMinutesCheckbox;

  @NonNull
  public final CheckBox threeHourCheckbox;

  @NonNull
  public final CheckBox twelveHourCheckbox;

  /**
   * Argument order must match the call in bind. Many neighbouring parameters share a type
   * (LinearLayout or CheckBox), so swapped arguments would still compile and store the wrong view
   * in a field.
   */
  private TodoFollowUpReminderBottomSheetBinding(@NonNull LinearLayout rootView,
      @NonNull TextView bodyConditionScoreUrlView, @NonNull LinearLayout bottomSheet,
      @NonNull ImageView close, @NonNull CheckBox fifteenMinutesCheckbox,
      @NonNull LinearLayout itemFifteenMinutesFollowUpReminder,
      @NonNull LinearLayout itemNoneFollowUpReminder,
      @NonNull LinearLayout itemOneHourFollowUpReminder,
      @NonNull LinearLayout itemSixHourFollowUp,
      @NonNull LinearLayout itemThirtyMinutesFollowUpReminder,
      @NonNull LinearLayout itemThreeHourFollowUp,
      @NonNull LinearLayout itemTwelveHourFollowUp, @NonNull CheckBox noneCheckbox,
      @NonNull CheckBox oneHourCheckbox, @NonNull CheckBox sixHourCheckbox,
      @NonNull CheckBox thirtyMinutesCheckbox, @NonNull CheckBox threeHourCheckbox,
      @NonNull CheckBox twelveHourCheckbox) {
    this.rootView = rootView;
    this.bodyConditionScoreUrlView = bodyConditionScoreUrlView;
    this.bottomSheet = bottomSheet;
    this.close = close;
    this.fifteenMinutesCheckbox = fifteenMinutesCheckbox;
    this.itemFifteenMinutesFollowUpReminder = itemFifteenMinutesFollowUpReminder;
    this.itemNoneFollowUpReminder = itemNoneFollowUpReminder;
    this.itemOneHourFollowUpReminder = itemOneHourFollowUpReminder;
    this.itemSixHourFollowUp = itemSixHourFollowUp;
    this.itemThirtyMinutesFollowUpReminder = itemThirtyMinutesFollowUpReminder;
    this.itemThreeHourFollowUp = itemThreeHourFollowUp;
    this.itemTwelveHourFollowUp = itemTwelveHourFollowUp;
    this.noneCheckbox = noneCheckbox;
    this.oneHourCheckbox = oneHourCheckbox;
    this.sixHourCheckbox = sixHourCheckbox;
    this.thirtyMinutesCheckbox = thirtyMinutesCheckbox;
    this.threeHourCheckbox = threeHourCheckbox;
    this.twelveHourCheckbox = twelveHourCheckbox;
  }

  /**
   * Returns the layout's top view, the one a caller attaches or shows.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true, parent must be non-null because addView is called on it; with false,
   * a non-null parent only supplies layout params.
   */
  @NonNull
  public static TodoFollowUpReminderBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed so the inflater returns the layout's own top view rather than parent, which
    // bind then expects as its root.
    View root = inflater.inflate(R.layout.todo_follow_up_reminder_bottom_sheet, parent, false);
    if (attachToParent) {
      // Adding the view happens before bind, so a bind failure leaves the view already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodoFollowUpReminderBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup leaves the block on a missing view, whose ID is then reported.
    int id;
    // Lookups run in the order of the fields. E.g. if bottom_sheet is absent, id was set to
    // R.id.bottom_sheet just before its null check, so the message names bottom_sheet even when
    // later views are missing too.
    missingId: {
      id = R.id.bodyConditionScoreURLTextView;
      TextView bodyConditionScoreURLTextView = ViewBindings.findChildViewById(rootView, id);
      if (bodyConditionScoreURLTextView == null) {
        break missingId;
      }

      id = R.id.bottom_sheet;
      LinearLayout bottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheet == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.fifteen_minutes_checkbox;
      CheckBox fifteenMinutesCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fifteenMinutesCheckbox == null) {
        break missingId;
      }

      id = R.id.item_fifteen_minutes_follow_up_reminder;
      LinearLayout itemFifteenMinutesFollowUpReminder = ViewBindings.findChildViewById(rootView, id);
      if (itemFifteenMinutesFollowUpReminder == null) {
        break missingId;
      }

      id = R.id.item_none_follow_up_reminder;
      LinearLayout itemNoneFollowUpReminder = ViewBindings.findChildViewById(rootView, id);
      if (itemNoneFollowUpReminder == null) {
        break missingId;
      }

      id = R.id.item_one_hour_follow_up_reminder;
      LinearLayout itemOneHourFollowUpReminder = ViewBindings.findChildViewById(rootView, id);
      if (itemOneHourFollowUpReminder == null) {
        break missingId;
      }

      id = R.id.item_six_hour_follow_up;
      LinearLayout itemSixHourFollowUp = ViewBindings.findChildViewById(rootView, id);
      if (itemSixHourFollowUp == null) {
        break missingId;
      }

      id = R.id.item_thirty_minutes_follow_up_reminder;
      LinearLayout itemThirtyMinutesFollowUpReminder = ViewBindings.findChildViewById(rootView, id);
      if (itemThirtyMinutesFollowUpReminder == null) {
        break missingId;
      }

      id = R.id.item_three_hour_follow_up;
      LinearLayout itemThreeHourFollowUp = ViewBindings.findChildViewById(rootView, id);
      if (itemThreeHourFollowUp == null) {
        break missingId;
      }

      id = R.id.item_twelve_hour_follow_up;
      LinearLayout itemTwelveHourFollowUp = ViewBindings.findChildViewById(rootView, id);
      if (itemTwelveHourFollowUp == null) {
        break missingId;
      }

      id = R.id.none_checkbox;
      CheckBox noneCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (noneCheckbox == null) {
        break missingId;
      }

      id = R.id.one_hour_checkbox;
      CheckBox oneHourCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (oneHourCheckbox == null) {
        break missingId;
      }

      id = R.id.six_hour_checkbox;
      CheckBox sixHourCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (sixHourCheckbox == null) {
        break missingId;
      }

      id = R.id.thirty_minutes_checkbox;
      CheckBox thirtyMinutesCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (thirtyMinutesCheckbox == null) {
        break missingId;
      }

      id = R.id.three_hour_checkbox;
      CheckBox threeHourCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (threeHourCheckbox == null) {
        break missingId;
      }

      id = R.id.twelve_hour_checkbox;
      CheckBox twelveHourCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (twelveHourCheckbox == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all seventeen lookups returned non-null, so a top
      // view of another type throws ClassCastException here rather than the missing-ID error.
      return new TodoFollowUpReminderBottomSheetBinding((LinearLayout) rootView,
          bodyConditionScoreURLTextView, bottomSheet, close, fifteenMinutesCheckbox,
          itemFifteenMinutesFollowUpReminder, itemNoneFollowUpReminder,
          itemOneHourFollowUpReminder, itemSixHourFollowUp, itemThirtyMinutesFollowUpReminder,
          itemThreeHourFollowUp, itemTwelveHourFollowUp, noneCheckbox, oneHourCheckbox,
          sixHourCheckbox, thirtyMinutesCheckbox, threeHourCheckbox, twelveHourCheckbox);
    }
    // getResourceName gives the package:id/name form, such as one ending in id/close; an ID these
    // resources do not know throws Resources.NotFoundException instead of this message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a layout lacking any of the seventeen views fails when bind runs, not when a
    // field is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
