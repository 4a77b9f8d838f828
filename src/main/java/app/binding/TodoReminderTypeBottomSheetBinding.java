package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for layout todo_reminder_type_bottom_sheet.
 */
public final class TodoReminderTypeBottomSheetBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView closeReminderType;

  @NonNull
  public final RecyclerView reminderTypeRecyclerView;

  private TodoReminderTypeBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull ImageView closeReminderType, @NonNull RecyclerView reminderTypeRecyclerView) {
    this.rootView = rootView;
    this.closeReminderType = closeReminderType;
    this.reminderTypeRecyclerView = reminderTypeRecyclerView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TodoReminderTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container. Use the
    // three-argument form when the sheet is placed in a ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TodoReminderTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.todo_reminder_type_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TodoReminderTypeBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    // closeReminderType is looked up before reminderTypeRecyclerView. On a miss, id keeps the
    // failing id, and the thrown message is the fixed prefix plus that id's resource name.
    missingId: {
      id = R.id.closeReminderType;
      ImageView closeReminderType = ViewBindings.findChildViewById(rootView, id);
      if (closeReminderType == null) {
        break missingId;
      }

      id = R.id.reminderTypeRecyclerView;
      RecyclerView reminderTypeRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (reminderTypeRecyclerView == null) {
        break missingId;
      }

      // The cast expects the layout's LinearLayout root. The RecyclerView is handed over as found,
      // with no adapter or layout manager set here.
      return new TodoReminderTypeBottomSheetBinding((LinearLayout) rootView, closeReminderType, reminderTypeRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
