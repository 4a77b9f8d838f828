/*
 * Wraps the item_you_action_carousel_card layout, whose root is itself a Chip, so the private root
 * and the public chip field hold the same view. inflate builds the view detached, adds it to the
 * parent if asked, and hands it to bind, which only checks for null and casts.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.galmezo.petpartner.R;

public final class ActionCarouselCardBinding {
  @NonNull
  private final Chip rootView;

  @NonNull
  public final Chip chip;

  private ActionCarouselCardBinding(@NonNull Chip rootView, @NonNull Chip chip) {
    this.rootView = rootView;
    this.chip = chip;
  }

  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionCarouselCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_you_action_carousel_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionCarouselCardBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root of the layout is not a Chip.
    Chip chip = (Chip) rootView;

    return new ActionCarouselCardBinding(chip, chip);
  }
}
