/*
 * Holds typed references to the views of the medical records screen, so callers can use them
 * without repeated lookups. Either inflate overload builds the layout tree and hands it to bind.
 * bind can also be called directly on a tree inflated elsewhere; it resolves each required child
 * by id and passes the results to the private constructor. All fields are final and set once, so
 * an instance refers to one view tree for its whole life. A missing child stops construction with
 * an exception naming the absent id, so no instance ever holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galmezo.petpartner.R;

public final class ActivityMedicalRecordsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView medicalRecordsEmptyStateMessage;

  @NonNull
  public final RelativeLayout reminderDataContainer;

  /**
   * Same object as rootView. bind takes it from the root itself rather than looking it up, so it
   * can never trigger the missing-view error.
   */
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TextView reminderRecordsEmptyCta;

  @NonNull
  public final LinearLayout reminderRecordsEmptyState;

  @NonNull
  public final SwipeRefreshLayout reminderRecordsSwipeToRefresh;

  @NonNull
  public final TextView reminderRecordsTitle;

  @NonNull
  public final RecyclerView remindersRecyclerView;

  @NonNull
  public final FloatingActionButton shareRemindersFab;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMedicalRecordsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextView medicalRecordsEmptyStateMessage,
      @NonNull RelativeLayout reminderDataContainer, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull TextView reminderRecordsEmptyCta, @NonNull LinearLayout reminderRecordsEmptyState,
      @NonNull SwipeRefreshLayout reminderRecordsSwipeToRefresh,
      @NonNull TextView reminderRecordsTitle, @NonNull RecyclerView remindersRecyclerView,
      @NonNull FloatingActionButton shareRemindersFab, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.medicalRecordsEmptyStateMessage = medicalRecordsEmptyStateMessage;
    this.reminderDataContainer = reminderDataContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.reminderRecordsEmptyCta = reminderRecordsEmptyCta;
    this.reminderRecordsEmptyState = reminderRecordsEmptyState;
    this.reminderRecordsSwipeToRefresh = reminderRecordsSwipeToRefresh;
    this.reminderRecordsTitle = reminderRecordsTitle;
    this.remindersRecyclerView = remindersRecyclerView;
    this.shareRemindersFab = shareRemindersFab;
    this.toolbar = toolbar;
  }

  /**
   * Returns the CoordinatorLayout that bind received. Every other field is found beneath it,
   * except coordinatorLayout, which is this same view.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is not attached
   * anywhere; the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static ActivityMedicalRecordsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMedicalRecordsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with a real parent but attachToParent false lets the parent supply layout params
    // for the root while keeping it detached, so bind receives the layout root rather than the
    // parent. Attaching happens next through addView, which throws NullPointerException if
    // attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_medical_records, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMedicalRecordsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed and the code after the block can name it.
    int id;
    // Each lookup sets id first and breaks out on null, so the first missing view in this order
    // decides the message. With a complete layout the block returns, and the code after it never
    // runs.
    missingId: {
      id = R.id.medicalRecordsEmptyStateMessage;
      TextView medicalRecordsEmptyStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (medicalRecordsEmptyStateMessage == null) {
        break missingId;
      }

      id = R.id.reminderDataContainer;
      RelativeLayout reminderDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (reminderDataContainer == null) {
        break missingId;
      }

      // The cast assumes the layout root is a CoordinatorLayout; any other root type throws
      // ClassCastException here, before the remaining lookups. id is not updated because nothing
      // can be missing at this step.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.reminderRecordsEmptyCTA;
      TextView reminderRecordsEmptyCta = ViewBindings.findChildViewById(rootView, id);
      if (reminderRecordsEmptyCta == null) {
        break missingId;
      }

      id = R.id.reminderRecordsEmptyState;
      LinearLayout reminderRecordsEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (reminderRecordsEmptyState == null) {
        break missingId;
      }

      id = R.id.reminder_records_swipe_to_refresh;
      SwipeRefreshLayout reminderRecordsSwipeToRefresh =
          ViewBindings.findChildViewById(rootView, id);
      if (reminderRecordsSwipeToRefresh == null) {
        break missingId;
      }

      id = R.id.reminder_records_title;
      TextView reminderRecordsTitle = ViewBindings.findChildViewById(rootView, id);
      if (reminderRecordsTitle == null) {
        break missingId;
      }

      id = R.id.remindersRecyclerView;
      RecyclerView remindersRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (remindersRecyclerView == null) {
        break missingId;
      }

      id = R.id.shareRemindersFAB;
      FloatingActionButton shareRemindersFab = ViewBindings.findChildViewById(rootView, id);
      if (shareRemindersFab == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMedicalRecordsBinding((CoordinatorLayout) rootView,
          medicalRecordsEmptyStateMessage, reminderDataContainer, coordinatorLayout,
          reminderRecordsEmptyCta, reminderRecordsEmptyState, reminderRecordsSwipeToRefresh,
          reminderRecordsTitle, remindersRecyclerView, shareRemindersFab, toolbar);
    }
    // Example: the first lookups succeed and the swipe-to-refresh view is absent. id still equals
    // R.id.reminder_records_swipe_to_refresh, and the message ends with its full resource name in
    // package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
