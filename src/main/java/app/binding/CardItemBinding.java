/*
 * Wraps a card layout's root and seven of its child views in final fields, so callers read each
 * view directly instead of looking it up. The static bind method is the only way to build an
 * instance. It searches the given root for each required child in a fixed order, then either
 * returns a fully populated object or throws an exception naming the first child it could not
 * find. The root is cast to CardView and stored twice, once in the private rootView and once in
 * the public cardView.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class CardItemBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView cardImageItem;

  @NonNull
  public final ImageView cardImagePlaceholder;

  @NonNull
  public final TextView cardItemMessage;

  @NonNull
  public final TextView cardItemTitle;

  /**
   * This is the same object as rootView; bind fills both fields from the root it was given.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView mainCta;

  @NonNull
  public final LinearLayout medicalDataContainer;

  @NonNull
  public final TextView secondaryCta;

  private CardItemBinding(@NonNull CardView rootView, @NonNull ImageView cardImageItem,
      @NonNull ImageView cardImagePlaceholder, @NonNull TextView cardItemMessage,
      @NonNull TextView cardItemTitle, @NonNull CardView cardView, @NonNull TextView mainCta,
      @NonNull LinearLayout medicalDataContainer, @NonNull TextView secondaryCta) {
    this.rootView = rootView;
    this.cardImageItem = cardImageItem;
    this.cardImagePlaceholder = cardImagePlaceholder;
    this.cardItemMessage = cardItemMessage;
    this.cardItemTitle = cardItemTitle;
    this.cardView = cardView;
    this.mainCta = mainCta;
    this.medicalDataContainer = medicalDataContainer;
    this.secondaryCta = secondaryCta;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the ID just tried, so
    // the code after the block can name that view.
    missingId: {
      id = R.id.card_image_item;
      ImageView cardImageItem = ViewBindings.findChildViewById(rootView, id);
      if (cardImageItem == null) {
        break missingId;
      }

      id = R.id.card_image_placeholder;
      ImageView cardImagePlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (cardImagePlaceholder == null) {
        break missingId;
      }

      id = R.id.card_item_message;
      TextView cardItemMessage = ViewBindings.findChildViewById(rootView, id);
      if (cardItemMessage == null) {
        break missingId;
      }

      id = R.id.card_item_title;
      TextView cardItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardItemTitle == null) {
        break missingId;
      }

      // This cast runs only after the first four children were found. If the root is not a
      // CardView and also lacks one of those four, the missing ID is reported, not a
      // ClassCastException.
      CardView cardView = (CardView) rootView;

      id = R.id.mainCTA;
      TextView mainCta = ViewBindings.findChildViewById(rootView, id);
      if (mainCta == null) {
        break missingId;
      }

      id = R.id.medicalDataContainer;
      LinearLayout medicalDataContainer = ViewBindings.findChildViewById(rootView, id);
      if (medicalDataContainer == null) {
        break missingId;
      }

      id = R.id.secondaryCTA;
      TextView secondaryCta = ViewBindings.findChildViewById(rootView, id);
      if (secondaryCta == null) {
        break missingId;
      }

      return new CardItemBinding((CardView) rootView, cardImageItem, cardImagePlaceholder,
          cardItemMessage, cardItemTitle, cardView, mainCta, medicalDataContainer, secondaryCta);
    }
    // getResourceName turns the numeric ID into its package-qualified name for the message. For
    // example, a missing title produces a name ending in id/card_item_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
