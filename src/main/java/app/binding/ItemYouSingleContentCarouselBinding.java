/*
 * Binds a carousel item layout holding a header text view and one card. The card is a separate
 * layout, bound through CardItemBinding and kept as a nested binding. inflate produces the tree,
 * and bind checks both ids before building the instance.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class ItemYouSingleContentCarouselBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView header;

  @NonNull
  public final CardItemBinding singleCard;

  private ItemYouSingleContentCarouselBinding(@NonNull LinearLayout rootView,
      @NonNull TextView header, @NonNull CardItemBinding singleCard) {
    this.rootView = rootView;
    this.header = header;
    this.singleCard = singleCard;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemYouSingleContentCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_you_single_content_carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemYouSingleContentCarouselBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.singleCard;
      // Looked up as a plain View because the card is handed on whole to its own binding.
      View singleCard = ViewBindings.findChildViewById(rootView, id);
      if (singleCard == null) {
        break missingId;
      }
      // Reached only with a non-null card view. An exception thrown by CardItemBinding.bind leaves
      // this method directly, without the missing-id message.
      CardItemBinding binding_singleCard = CardItemBinding.bind(singleCard);

      return new ItemYouSingleContentCarouselBinding((LinearLayout) rootView, header,
          binding_singleCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
