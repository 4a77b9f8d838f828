/*
 * Gives typed access to the fragment_food_learn layout. inflate builds the tree, and bind checks
 * nine required children in a fixed order before calling the private constructor. The children are
 * four CardView articles, four ImageView icons paired with them by number, and one header image.
 * The root must be a NestedScrollView. The object is built only after every lookup succeeds, so no
 * field is left null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class FoodLearnBinding {
  /**
   * Private and exposed only through getRoot, which hands callers the scroll view already typed as
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Bound from the foodArticle1 id, not an id with "Card" in it; cards 2 to 4 follow the same
   * naming.
   */
  @NonNull
  public final CardView foodArticleCard1;

  @NonNull
  public final CardView foodArticleCard2;

  @NonNull
  public final CardView foodArticleCard3;

  @NonNull
  public final CardView foodArticleCard4;

  @NonNull
  public final ImageView foodArticleIcon1;

  @NonNull
  public final ImageView foodArticleIcon2;

  @NonNull
  public final ImageView foodArticleIcon3;

  @NonNull
  public final ImageView foodArticleIcon4;

  /**
   * Bound from the id named imageView, so renaming that id in the layout must be matched in bind.
   */
  @NonNull
  public final ImageView headerImage;

  private FoodLearnBinding(@NonNull NestedScrollView rootView,
      @NonNull CardView foodArticleCard1, @NonNull CardView foodArticleCard2,
      @NonNull CardView foodArticleCard3, @NonNull CardView foodArticleCard4,
      @NonNull ImageView foodArticleIcon1, @NonNull ImageView foodArticleIcon2,
      @NonNull ImageView foodArticleIcon3, @NonNull ImageView foodArticleIcon4,
      @NonNull ImageView headerImage) {
    this.rootView = rootView;
    this.foodArticleCard1 = foodArticleCard1;
    this.foodArticleCard2 = foodArticleCard2;
    this.foodArticleCard3 = foodArticleCard3;
    this.foodArticleCard4 = foodArticleCard4;
    this.foodArticleIcon1 = foodArticleIcon1;
    this.foodArticleIcon2 = foodArticleIcon2;
    this.foodArticleIcon3 = foodArticleIcon3;
    this.foodArticleIcon4 = foodArticleIcon4;
    this.headerImage = headerImage;
  }

  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FoodLearnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself, which bind expects; parent only
    // shapes the root's layout params until the optional addView below.
    View root = inflater.inflate(R.layout.fragment_food_learn, parent, false);
    // When true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FoodLearnBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The cards are checked first, then the icons, then the header. If several children are
      // missing, the message names the earliest in this order; for example, foodArticle3 is
      // reported before food_article_icon_1.
      id = R.id.foodArticle1;
      // The assignment casts the generic result to CardView, so a view of another type under this
      // id throws ClassCastException instead of breaking out.
      CardView foodArticleCard1 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleCard1 == null) {
        break missingId;
      }

      id = R.id.foodArticle2;
      CardView foodArticleCard2 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleCard2 == null) {
        break missingId;
      }

      id = R.id.foodArticle3;
      CardView foodArticleCard3 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleCard3 == null) {
        break missingId;
      }

      id = R.id.foodArticle4;
      CardView foodArticleCard4 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleCard4 == null) {
        break missingId;
      }

      id = R.id.food_article_icon_1;
      ImageView foodArticleIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleIcon1 == null) {
        break missingId;
      }

      id = R.id.food_article_icon_2;
      ImageView foodArticleIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleIcon2 == null) {
        break missingId;
      }

      id = R.id.food_article_icon_3;
      ImageView foodArticleIcon3 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleIcon3 == null) {
        break missingId;
      }

      id = R.id.food_article_icon_4;
      ImageView foodArticleIcon4 = ViewBindings.findChildViewById(rootView, id);
      if (foodArticleIcon4 == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView headerImage = ViewBindings.findChildViewById(rootView, id);
      if (headerImage == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeed; the cast requires the layout root to be a
      // NestedScrollView.
      return new FoodLearnBinding((NestedScrollView) rootView, foodArticleCard1, foodArticleCard2,
          foodArticleCard3, foodArticleCard4, foodArticleIcon1, foodArticleIcon2, foodArticleIcon3,
          foodArticleIcon4, headerImage);
    }
    // Reached only through a break, so id holds the lookup that returned null; getResourceName
    // turns it into a package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
