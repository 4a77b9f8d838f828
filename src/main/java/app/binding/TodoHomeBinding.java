/*
 * Binds a view tree rooted in a NestedScrollView and exposes thirteen of its children: six
 * MaterialCardViews, five TextViews, a LinearLayout blank-state canvas and an ImageView. Only bind
 * is provided, so callers pass a view they already hold. bind resolves the children in declaration
 * order and returns the binding only when all are present. The first absent id ends the sequence
 * and is reported by resource name in a NullPointerException, so one missing view hides any that
 * come after it.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class TodoHomeBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView badge;

  /**
   * Bound from the id blank_state_canvas_todos, not from an id matching the field name.
   */
  @NonNull
  public final LinearLayout blankStateCanvas;

  @NonNull
  public final MaterialCardView bookAnAppointment;

  @NonNull
  public final MaterialCardView createCustomReminder;

  /**
   * Declared as a TextView, so only TextView members are available through this field.
   */
  @NonNull
  public final TextView createToDoButton;

  @NonNull
  public final MaterialCardView giveMedications;

  @NonNull
  public final TextView message;

  @NonNull
  public final ImageView notepad;

  @NonNull
  public final MaterialCardView refillMedication;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView todoEmptyDescription;

  /**
   * One of the six MaterialCardView fields; a card reached through the wrong field would still
   * compile, since they share a type.
   */
  @NonNull
  public final MaterialCardView todoHeaderCard;

  @NonNull
  public final MaterialCardView trimNails;

  /**
   * Private; every instance comes from bind, which passes only views it has found, in this exact
   * parameter order.
   */
  private TodoHomeBinding(@NonNull NestedScrollView rootView, @NonNull TextView badge,
      @NonNull LinearLayout blankStateCanvas, @NonNull MaterialCardView bookAnAppointment,
      @NonNull MaterialCardView createCustomReminder, @NonNull TextView createToDoButton,
      @NonNull MaterialCardView giveMedications, @NonNull TextView message,
      @NonNull ImageView notepad, @NonNull MaterialCardView refillMedication,
      @NonNull TextView title, @NonNull TextView todoEmptyDescription,
      @NonNull MaterialCardView todoHeaderCard, @NonNull MaterialCardView trimNails) {
    this.rootView = rootView;
    this.badge = badge;
    this.blankStateCanvas = blankStateCanvas;
    this.bookAnAppointment = bookAnAppointment;
    this.createCustomReminder = createCustomReminder;
    this.createToDoButton = createToDoButton;
    this.giveMedications = giveMedications;
    this.message = message;
    this.notepad = notepad;
    this.refillMedication = refillMedication;
    this.title = title;
    this.todoEmptyDescription = todoEmptyDescription;
    this.todoHeaderCard = todoHeaderCard;
    this.trimNails = trimNails;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TodoHomeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out so its id can be reported.
    int id;
    // A break anywhere in this block leaves id holding the lookup that failed, which the code
    // after the block reports.
    missingId: {
      id = R.id.badge;
      TextView badge = ViewBindings.findChildViewById(rootView, id);
      if (badge == null) {
        break missingId;
      }

      id = R.id.blank_state_canvas_todos;
      LinearLayout blankStateCanvas = ViewBindings.findChildViewById(rootView, id);
      if (blankStateCanvas == null) {
        break missingId;
      }

      id = R.id.bookAnAppointment;
      MaterialCardView bookAnAppointment = ViewBindings.findChildViewById(rootView, id);
      if (bookAnAppointment == null) {
        break missingId;
      }

      id = R.id.createCustomReminder;
      MaterialCardView createCustomReminder = ViewBindings.findChildViewById(rootView, id);
      if (createCustomReminder == null) {
        break missingId;
      }

      id = R.id.createToDoButton;
      TextView createToDoButton = ViewBindings.findChildViewById(rootView, id);
      if (createToDoButton == null) {
        break missingId;
      }

      id = R.id.giveMedications;
      MaterialCardView giveMedications = ViewBindings.findChildViewById(rootView, id);
      if (giveMedications == null) {
        break missingId;
      }

      // Generic ids such as message and title resolve to the first matching view found below the
      // root, so a layout that reuses them gets whichever is found first.
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.notepad;
      ImageView notepad = ViewBindings.findChildViewById(rootView, id);
      if (notepad == null) {
        break missingId;
      }

      id = R.id.refillMedication;
      MaterialCardView refillMedication = ViewBindings.findChildViewById(rootView, id);
      if (refillMedication == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.todoEmptyDescription;
      TextView todoEmptyDescription = ViewBindings.findChildViewById(rootView, id);
      if (todoEmptyDescription == null) {
        break missingId;
      }

      id = R.id.todoHeaderCard;
      MaterialCardView todoHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (todoHeaderCard == null) {
        break missingId;
      }

      id = R.id.trimNails;
      MaterialCardView trimNails = ViewBindings.findChildViewById(rootView, id);
      if (trimNails == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups succeed; a wrong root type then raises
      // ClassCastException and not the missing-view message.
      return new TodoHomeBinding((NestedScrollView) rootView, badge, blankStateCanvas,
          bookAnAppointment, createCustomReminder, createToDoButton, giveMedications, message,
          notepad, refillMedication, title, todoEmptyDescription, todoHeaderCard, trimNails);
    }
    // For example, if trimNails, the last lookup, is absent, all twelve earlier views were found
    // and the message names the trimNails id in the form package:id/trimNails.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
