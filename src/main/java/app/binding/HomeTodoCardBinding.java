/*
 * Binds a to-do card layout whose root is a CardView wrapping a MaterialCardView, exposing its
 * title, due date, status, pet image and action text views. The only entry point here is bind, so
 * callers obtain the card's root view themselves and pass it in. bind looks up nine children in a
 * fixed order and throws with the resource name of the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class HomeTodoCardBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Found by id home_todo_card. findChildViewById searches only below the root and never matches
   * the root itself, so this id has to sit on a descendant.
   */
  @NonNull
  public final MaterialCardView todoCard;

  @NonNull
  public final TextView createCta;

  @NonNull
  public final TextView dueDate;

  @NonNull
  public final CircleImageView petImage;

  /**
   * The status container and statusText are looked up separately, so both ids are required even
   * though they relate to the same status display.
   */
  @NonNull
  public final LinearLayout statusContainer;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView viewAllButton;

  @NonNull
  public final TextView viewMoreButton;

  private HomeTodoCardBinding(@NonNull CardView rootView, @NonNull MaterialCardView todoCard,
      @NonNull TextView createCta, @NonNull TextView dueDate, @NonNull CircleImageView petImage,
      @NonNull LinearLayout statusContainer, @NonNull TextView statusText, @NonNull TextView title,
      @NonNull TextView viewAllButton, @NonNull TextView viewMoreButton) {
    this.rootView = rootView;
    this.todoCard = todoCard;
    this.createCta = createCta;
    this.dueDate = dueDate;
    this.petImage = petImage;
    this.statusContainer = statusContainer;
    this.statusText = statusText;
    this.title = title;
    this.viewAllButton = viewAllButton;
    this.viewMoreButton = viewMoreButton;
  }

  @NonNull
  public static HomeTodoCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.home_todo_card;
      MaterialCardView todoCard = ViewBindings.findChildViewById(rootView, id);
      if (todoCard == null) {
        break missingId;
      }

      id = R.id.home_todo_create_cta;
      TextView createCta = ViewBindings.findChildViewById(rootView, id);
      if (createCta == null) {
        break missingId;
      }

      id = R.id.home_todo_due_date;
      TextView dueDate = ViewBindings.findChildViewById(rootView, id);
      if (dueDate == null) {
        break missingId;
      }

      id = R.id.home_todo_pet_image;
      CircleImageView petImage = ViewBindings.findChildViewById(rootView, id);
      if (petImage == null) {
        break missingId;
      }

      id = R.id.home_todo_status_container;
      LinearLayout statusContainer = ViewBindings.findChildViewById(rootView, id);
      if (statusContainer == null) {
        break missingId;
      }

      id = R.id.home_todo_status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.home_todo_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.home_todo_view_all_button;
      TextView viewAllButton = ViewBindings.findChildViewById(rootView, id);
      if (viewAllButton == null) {
        break missingId;
      }

      id = R.id.home_todo_view_more_button;
      TextView viewMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (viewMoreButton == null) {
        break missingId;
      }

      // The cast to CardView happens only after all nine children are found, so a root of another
      // type fails with ClassCastException, not the missing-view message.
      return new HomeTodoCardBinding((CardView) rootView, todoCard, createCta, dueDate, petImage,
          statusContainer, statusText, title, viewAllButton, viewMoreButton);
    }
    // getResourceName turns the stored id into its readable full name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
