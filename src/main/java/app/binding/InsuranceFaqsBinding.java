/*
 * Holds typed references to the helpful and not-helpful image buttons of the insurance_faqs
 * layout, whose root is a LinearLayout. The inflate overloads delegate to bind, which resolves
 * both views by id and throws if either is missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for layout insurance_faqs.
 */
public final class InsuranceFaqsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView helpfulButton;

  @NonNull
  public final ImageView notHelpfulButton;

  private InsuranceFaqsBinding(@NonNull LinearLayout rootView, @NonNull ImageView helpfulButton, @NonNull ImageView notHelpfulButton) {
    this.rootView = rootView;
    this.helpfulButton = helpfulButton;
    this.notHelpfulButton = notHelpfulButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InsuranceFaqsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InsuranceFaqsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.insurance_faqs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InsuranceFaqsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order, helpfulButton then notHelpfulButton. The first miss breaks out with id
    // still set to that view, and the message joins the fixed text with its full resource name.
    missingId: {
      id = R.id.helpfulButton;
      ImageView helpfulButton = ViewBindings.findChildViewById(rootView, id);
      if (helpfulButton == null) {
        break missingId;
      }

      id = R.id.notHelpfulButton;
      ImageView notHelpfulButton = ViewBindings.findChildViewById(rootView, id);
      if (notHelpfulButton == null) {
        break missingId;
      }

      // The cast requires rootView to be the layout's root LinearLayout. Binding a different view
      // type throws ClassCastException here rather than the missing-id exception.
      return new InsuranceFaqsBinding((LinearLayout) rootView, helpfulButton, notHelpfulButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
