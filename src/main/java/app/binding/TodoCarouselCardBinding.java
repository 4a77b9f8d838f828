package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.galmezo.petpartner.R;

public final class TodoCarouselCardBinding {

  @NonNull

  private final LinearLayout root;

  @NonNull

  public final MaterialButton ctaButton;

  /**
   * Filled from the id cta_container.
   */
  @NonNull

  public final LinearLayout ctaContainer;

  @NonNull

  public final ImageView image;

  @NonNull

  public final TextView message;

  @NonNull

  public final TextView title;

  @NonNull

  public final MaterialCardView todoHeaderCard;

  private TodoCarouselCardBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton ctaButton,
      @NonNull LinearLayout ctaContainer, @NonNull ImageView image, @NonNull TextView message,
      @NonNull TextView title, @NonNull MaterialCardView todoHeaderCard) {
    this.root = rootView;
    this.ctaButton = ctaButton;
    this.ctaContainer = ctaContainer;
    this.image = image;
    this.message = message;
    this.title = title;
    this.todoHeaderCard = todoHeaderCard;
  }

  @NonNull

  public LinearLayout getRoot() {
    return root;
  }

  @NonNull

  public static TodoCarouselCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached, so it is what bind receives. A true attachToParent then
    // adds it by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.todo_carousel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull

  public static TodoCarouselCardBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it is the id reported in the exception.
    int id;
    missingId: {
      id = R.id.ctaButton;
      MaterialButton ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.cta_container;
      LinearLayout ctaContainer = ViewBindings.findChildViewById(rootView, id);
      if (ctaContainer == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.todoHeaderCard;
      MaterialCardView todoHeaderCard = ViewBindings.findChildViewById(rootView, id);
      if (todoHeaderCard == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here and throws ClassCastException for any other type. It
      // is reachable only through getRoot, with no second field.
      return new TodoCarouselCardBinding((LinearLayout) rootView, ctaButton, ctaContainer, image,
          message, title, todoHeaderCard);
    }
    // Reached only by a break, with id set to the first view not found.
    String missingResourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
  }
}
