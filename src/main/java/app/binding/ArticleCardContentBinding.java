/*
 * Binds an article card whose root is a CardView containing an image, a placeholder image, a
 * message text and a LinearLayout container. inflate creates the card layout under an optional
 * parent and hands its root to bind. bind checks each child, then returns a binding or throws
 * naming the first absent view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ArticleCardContentBinding {
  private final CardView rootView;

  public final ImageView cardImageItem;

  public final ImageView cardImagePlaceholder;

  public final TextView cardItemMessage;

  /**
   * The same object as rootView: bind fills both from one cast, so the root card is also public
   * under this name.
   */
  public final CardView rootCardView;

  public final LinearLayout container;

  private ArticleCardContentBinding(CardView rootView, ImageView cardImageItem,
      ImageView cardImagePlaceholder, TextView cardItemMessage, CardView rootCardView,
      LinearLayout container) {
    this.rootView = rootView;
    this.cardImageItem = cardImageItem;
    this.cardImagePlaceholder = cardImagePlaceholder;
    this.cardItemMessage = cardItemMessage;
    this.rootCardView = rootCardView;
    this.container = container;
  }

  public CardView getRoot() {
    return rootView;
  }

  /**
   * Four of the five views are searched by ID. rootCardView is the root itself, taken by a cast
   * rather than a search, so it can never be reported missing. A root that is not a CardView
   * throws ClassCastException at that cast, before container is checked.
   */
  public static ArticleCardContentBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.card_image_item;
      ImageView cardImageItem = ViewBindings.findChildViewById(rootView, R.id.card_image_item);
      if (cardImageItem == null) {
        break missingId;
      }

      id = R.id.card_image_placeholder;
      ImageView cardImagePlaceholder = ViewBindings.findChildViewById(rootView, R.id.card_image_placeholder);
      if (cardImagePlaceholder == null) {
        break missingId;
      }

      id = R.id.card_item_message;
      TextView cardItemMessage = ViewBindings.findChildViewById(rootView, R.id.card_item_message);
      if (cardItemMessage == null) {
        break missingId;
      }

      CardView rootCardView = (CardView) rootView;

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, R.id.container);
      if (container == null) {
        break missingId;
      }

      return new ArticleCardContentBinding(rootCardView, cardImageItem, cardImagePlaceholder,
          cardItemMessage, rootCardView, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * parent may be null only when attachToParent is false, because otherwise addView is called on
   * it.
   */
  public static ArticleCardContentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_you_article_card_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
