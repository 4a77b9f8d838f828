/*
 * Holds typed references to the provider logo image and the find-a-quote button of the
 * coverage_option_provider_logo layout, whose root is a CardView. Both inflate overloads go
 * through bind, which looks the two views up by id and fails fast if either is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

/**
 * View binding for layout coverage_option_provider_logo.
 */
public final class CoverageOptionProviderLogoBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView providerLogo;

  @NonNull
  public final Button providerButton;

  private CoverageOptionProviderLogoBinding(@NonNull CardView rootView, @NonNull ImageView providerLogo, @NonNull Button providerButton) {
    this.rootView = rootView;
    this.providerLogo = providerLogo;
    this.providerButton = providerButton;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CoverageOptionProviderLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CoverageOptionProviderLogoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToParent false so that bind always receives the layout's own root. When
    // attachment is asked for, the root is added to parent afterwards, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.coverage_option_provider_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoverageOptionProviderLogoBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last id looked up, so after a break the exception names exactly the view that
    // was not found. For example, if the image is missing, the message carries the resource name
    // of provider_logo.
    missingId: {
      id = R.id.provider_logo;
      ImageView providerLogo = ViewBindings.findChildViewById(rootView, id);
      if (providerLogo == null) {
        break missingId;
      }

      id = R.id.button_find_a_quote;
      Button providerButton = ViewBindings.findChildViewById(rootView, id);
      if (providerButton == null) {
        break missingId;
      }

      return new CoverageOptionProviderLogoBinding((CardView) rootView, providerLogo, providerButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
