/*
 * Binds a terms and policy screen whose LinearLayout root holds three LinearLayout rows named as
 * buttons, plus a toolbar. The one-argument inflate creates a detached tree; the three-argument
 * form may add it to a parent. Both end in bind, which requires all four children and throws
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.galmezo.petpartner.R;

public final class FragmentInsuranceTermsOfServiceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout licensesButton;

  @NonNull
  public final LinearLayout privacyPolicyButton;

  @NonNull
  public final LinearLayout termsOfServiceButton;

  @NonNull
  public final Toolbar termsOfServiceToolbar;

  private FragmentInsuranceTermsOfServiceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout licensesButton, @NonNull LinearLayout privacyPolicyButton,
      @NonNull LinearLayout termsOfServiceButton, @NonNull Toolbar termsOfServiceToolbar) {
    this.rootView = rootView;
    this.licensesButton = licensesButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.termsOfServiceButton = termsOfServiceButton;
    this.termsOfServiceToolbar = termsOfServiceToolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInsuranceTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container supplies layout params for the root, and the false flag
    // keeps the three-argument overload from calling addView on null.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInsuranceTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so bind always gets the layout's own root; addView below
    // attaches it only on request.
    View root = inflater.inflate(R.layout.fragment_insurance_terms_of_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInsuranceTermsOfServiceBinding bind(@NonNull View rootView) {
    int id;
    // The four lookups run in field order; a null result breaks out with id still set to that
    // lookup's id.
    missingId: {
      id = R.id.licenses_button;
      LinearLayout licensesButton = ViewBindings.findChildViewById(rootView, id);
      if (licensesButton == null) {
        break missingId;
      }

      id = R.id.privacy_policy_button;
      LinearLayout privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.terms_of_service_button;
      LinearLayout termsOfServiceButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceButton == null) {
        break missingId;
      }

      id = R.id.terms_of_service_toolbar;
      Toolbar termsOfServiceToolbar = ViewBindings.findChildViewById(rootView, id);
      if (termsOfServiceToolbar == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // four children were found.
      return new FragmentInsuranceTermsOfServiceBinding((LinearLayout) rootView, licensesButton,
          privacyPolicyButton, termsOfServiceButton, termsOfServiceToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
