/*
 * Binds a price-options layout with a question, two answers and three prices under a LinearLayout
 * root, plus a nested price container. Only bind is offered, so callers pass a view that has
 * already been inflated. bind checks for all seven children before building the holder and throws
 * with the name of the first missing one.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class PriceOptionsBinding {
  private final LinearLayout rootView;

  public final TextView answer1;

  public final TextView answer2;

  public final TextView price1;

  public final TextView price2;

  public final TextView price3;

  /**
   * Found separately from price1 to price3, so bind does not check that those prices sit inside
   * this container.
   */
  public final LinearLayout priceContainer;

  public final TextView question;

  private PriceOptionsBinding(LinearLayout rootView, TextView answer1,
      TextView answer2, TextView price1, TextView price2,
      TextView price3, LinearLayout priceContainer, TextView question) {
    this.rootView = rootView;
    this.answer1 = answer1;
    this.answer2 = answer2;
    this.price1 = price1;
    this.price2 = price2;
    this.price3 = price3;
    this.priceContainer = priceContainer;
    this.question = question;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PriceOptionsBinding bind(View rootView) {
    // On a missing view, break out with its id for the error message.
    int id;
    // Lookups run in field order, and id is set before each. If price2 and question were both
    // missing, the error would name price2.
    missingId: {
      id = R.id.answer1;
      TextView answer1 = ViewBindings.findChildViewById(rootView, id);
      if (answer1 == null) {
        break missingId;
      }

      id = R.id.answer2;
      TextView answer2 = ViewBindings.findChildViewById(rootView, id);
      if (answer2 == null) {
        break missingId;
      }

      id = R.id.price1;
      TextView price1 = ViewBindings.findChildViewById(rootView, id);
      if (price1 == null) {
        break missingId;
      }

      id = R.id.price2;
      TextView price2 = ViewBindings.findChildViewById(rootView, id);
      if (price2 == null) {
        break missingId;
      }

      id = R.id.price3;
      TextView price3 = ViewBindings.findChildViewById(rootView, id);
      if (price3 == null) {
        break missingId;
      }

      id = R.id.priceContainer;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.question;
      TextView question = ViewBindings.findChildViewById(rootView, id);
      if (question == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after every child was found; a root of another type
      // throws ClassCastException here.
      return new PriceOptionsBinding((LinearLayout) rootView, answer1, answer2, price1, price2,
          price3, priceContainer, question);
    }
    // id holds the id of the view that was not found when this line is reached.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
