/*
 * Binds a list-item layout whose root is a CheckableLinearLayout holding a checked text view, an
 * image view and a description TextView. inflate creates the item under the given parent and
 * passes the root to bind. bind resolves the three children by ID and throws with the name of the
 * first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;
import com.galmezo.petpartner.view.custom.CheckableLinearLayout;

public final class ProviderServiceListItemBinding {
  /**
   * The root keeps its CheckableLinearLayout type, so callers get it from getRoot() without
   * casting.
   */
  @NonNull
  private final CheckableLinearLayout rootView;

  @NonNull
  public final AppCompatCheckedTextView providerServiceName;

  @NonNull
  public final AppCompatImageView serviceNewTag2;

  @NonNull
  public final TextView providerServiceDescription;

  private ProviderServiceListItemBinding(@NonNull CheckableLinearLayout rootView,
      @NonNull AppCompatCheckedTextView providerServiceName,
      @NonNull AppCompatImageView serviceNewTag2,
      @NonNull TextView providerServiceDescription) {
    this.rootView = rootView;
    this.providerServiceName = providerServiceName;
    this.serviceNewTag2 = serviceNewTag2;
    this.providerServiceDescription = providerServiceDescription;
  }

  @NonNull
  public CheckableLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProviderServiceListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and attachment is left to the flag.
    // attachToParent true requires a non-null parent, since addView is then called on it directly.
    View root = inflater.inflate(R.layout.providerservices_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProviderServiceListItemBinding bind(@NonNull View rootView) {
    // The first required view that is missing breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.checkedTextView_providerservice_name;
      AppCompatCheckedTextView providerServiceName = ViewBindings.findChildViewById(rootView, id);
      if (providerServiceName == null) {
        break missingId;
      }

      id = R.id.service_new_tag2;
      AppCompatImageView serviceNewTag2 = ViewBindings.findChildViewById(rootView, id);
      if (serviceNewTag2 == null) {
        break missingId;
      }

      // Lookups run in the order checkedTextView_providerservice_name, service_new_tag2,
      // textView_provider_service_description. If two views are absent, only the first in this
      // order is reported.
      id = R.id.textView_provider_service_description;
      TextView providerServiceDescription = ViewBindings.findChildViewById(rootView, id);
      if (providerServiceDescription == null) {
        break missingId;
      }

      // If the root is not a CheckableLinearLayout, the cast throws ClassCastException after all
      // three lookups succeed, rather than the missing-ID error.
      return new ProviderServiceListItemBinding((CheckableLinearLayout) rootView,
          providerServiceName, serviceNewTag2, providerServiceDescription);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
