/*
 * Wraps a layout whose root view is itself a Chip. inflate builds that layout and attaches it to
 * parent only on request, then hands it to bind, which casts the root and stores it for getRoot().
 * No child views are looked up.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.chip.Chip;
import com.galmezo.petpartner.R;

public final class ArticleCardChipFilterContentBinding {
  @NonNull
  private final Chip rootView;

  private ArticleCardChipFilterContentBinding(@NonNull Chip rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public Chip getRoot() {
    return rootView;
  }

  @NonNull
  public static ArticleCardChipFilterContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_you_article_card_chip_filter_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ArticleCardChipFilterContentBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root view that is not a Chip fails here with ClassCastException.
    return new ArticleCardChipFilterContentBinding((Chip) rootView);
  }
}
